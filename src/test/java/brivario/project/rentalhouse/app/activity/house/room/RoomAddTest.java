/*
 * Exercises RoomAddActivity and RoomUpdateActivity against the local server TestServer runs: a
 * room added with a new house, a room with a public item and a picture then released, a new room
 * whose house is picked first, and the checks made on save. house() builds an unsaved or a saved
 * house, open() starts the room screen for it, and every test records the HouseAdd and RoomAdd
 * local broadcasts in broadcasts. click() moves both the simulated and the real clock past
 * double-click guards before tapping, and await() alternates draining the main looper with short
 * real sleeps, since server calls finish on other threads.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.*;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseForRentSelectActivity;
import brivario.project.rentalhouse.app.appapi.*;
import brivario.project.rentalhouse.app.common.*;
import brivario.project.rentalhouse.app.dao.*;
import brivario.project.rentalhouse.app.entity.*;
import brivario.project.rentalhouse.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomAddTest {
    /**
     * Prefix of the local broadcast actions listened for and sent here.
     */
    private static final String ACT = "brivario.project.rentalhouse.app.common.Constants.";
    /**
     * JUnit makes a new instance per test, so this list starts empty in each one.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        AppUtils.isFastDoubleClick(); // its last click may be on an earlier test's clock
        IntentFilter filter = new IntentFilter(ACT + "HouseAdd");
        filter.addAction(ACT + "RoomAdd");
        // Registered on the application, so broadcasts sent from any screen in the test are
        // recorded.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { broadcasts.add(i.getAction()); }
        }, filter);
    }

    @After
    public void tearDown() { TestServer.stop(); }

    @Test
    public void newHouse() throws Exception {
        // The house is not saved beforehand; saving the first room also saves the house.
        RoomAddActivity a = open(house(false), true);
        type(a, R.id.et_room_name, "101");
        type(a, R.id.et_rent, "1500");
        click(a, R.id.tv_save);
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomListActivity.class.getName(), next.getComponent().getClassName());
        // A room saved together with a new house sends only HouseAdd, no RoomAdd.
        assertEquals(List.of(ACT + "HouseAdd"), broadcasts);
        RecyclerView rv = Robolectric.buildActivity(RoomListActivity.class, next).setup().get().findViewById(R.id.rv_rooms);
        await(() -> rv.getAdapter().getItemCount() == 1);
        // The rent typed as text is stored as the number 1500.
        assertEquals(1500, RoomDao.getRoomsByHid(((House) next.getSerializableExtra("house")).getId()).get(0).getRent(), 0);
    }

    @Test
    public void existingHouseThenRelease() throws Exception {
        House house = house(true);
        RoomAddActivity a = open(house, false);
        click(a, R.id.ll_add_item);
        Intent pick = shadowOf(a).getNextStartedActivity();
        RoomPublicItemSelectActivity sel = Robolectric.buildActivity(RoomPublicItemSelectActivity.class, pick).setup().get();
        ViewGroup chips = sel.findViewById(R.id.fbl_items);
        // The selectable items load asynchronously, so the test waits for the first chip.
        await(() -> chips.getChildCount() > 0);
        chips.getChildAt(0).performClick();
        click(sel, R.id.btn_head_right);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        // The value goes into the item row that the returned selection added.
        type(a, R.id.tv_item_value, "1台");

        click(a, R.id.ll_image);
        Intent pics = shadowOf(a).getNextStartedActivity();
        PictureListActivity pl = Robolectric.buildActivity(PictureListActivity.class, pics).setup().get();
        click(pl, R.id.tv_add);
        Uri uri = Uri.parse("content://media/1");
        // The picked image's content URI resolves to nine bytes, enough for the upload to read.
        shadowOf(pl.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[9]));
        shadowOf(pl).receiveResult(shadowOf(pl).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        Picture picture = ((List<Picture>) pics.getSerializableExtra("pictureList")).get(0);
        // Waits until the picture in the screen's list reports upLoadStatus 0 before confirming
        // the list.
        await(() -> picture.upLoadStatus == 0);
        click(pl, R.id.btn_head_right);
        shadowOf(a).receiveResult(pics, Activity.RESULT_OK, shadowOf(pl).getResultIntent());
        // The picture count shows as 1张 once the list comes back.
        assertEquals("1张", text(a, R.id.tv_picNum));

        type(a, R.id.et_room_name, "A201");
        type(a, R.id.et_rent, "1200");
        click(a, R.id.tv_total_floor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        click(a, R.id.tv_release);
        await(a::isFinishing);
        // The server's record reads TotalFloor 99, so releasing the room also sent the house
        // change.
        assertEquals(99, StandInServer.houses.get(house.getId()).getAsJsonObject("House").get("TotalFloor").getAsInt());
        // A room for an existing house sends only RoomAdd.
        assertEquals(List.of(ACT + "RoomAdd"), broadcasts);
        Intent release = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomUpdateActivity.class.getName(), release.getComponent().getClassName());
        Room room = RoomDao.getById(release.getStringExtra("roomId"));
        // The item value typed earlier is stored with the room.
        assertEquals("1台", room.itemList.get(0).getItemValue());

        RoomUpdateActivity upd = Robolectric.buildActivity(RoomUpdateActivity.class, release).setup().get();
        // The update screen fills the rent asynchronously, so the test waits for 1200 before
        // changing it.
        await(() -> text(upd, R.id.et_rent).equals("1200"));
        type(upd, R.id.et_rent, "1300");
        click(upd, R.id.tv_save);
        await(upd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upd).getResultCode());
        assertEquals(1300, RoomDao.getById(room.getId()).getRent(), 0);
    }

    @Test
    public void newRoomPicksItsHouseFirst() {
        House house = house(true);
        // Opened with no house, the update screen at once starts the house picker.
        RoomUpdateActivity upd = Robolectric.buildActivity(RoomUpdateActivity.class, new Intent().putExtra("currRoomStatus", 2)).setup().get();
        Intent pick = shadowOf(upd).getNextStartedActivity();
        assertEquals(HouseForRentSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(upd).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("house", house));
        type(upd, R.id.et_room_name, "B101");
        click(upd, R.id.tv_save);
        await(upd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upd).getResultCode());
        assertEquals("B101", RoomDao.getRoomsByHid(house.getId()).get(0).getRoomName());
    }

    @Test
    public void saveChecks() throws Exception {
        House house = house(true);
        RoomAddActivity a = open(house, false);
        house.setHouseName("和平新苑"); // edited elsewhere: the Update broadcast reloads it
        HouseDao.update(house, null, null);
        a.sendBroadcast(ACT + "Update");
        await(() -> text(a, R.id.tv_house_name).equals("和平新苑"));
        click(a, R.id.tv_save);
        // Saving without a room name shows the not_room_name toast.
        assertEquals(a.getString(R.string.not_room_name), ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_room_name, "301");
        click(a, R.id.ll_image);
        Picture up = new Picture(), local = new Picture();
        local.upLoadStatus = 1;
        up.path = local.path = "/sdcard/1.jpg";
        // Two entries with the same path: one uploaded, one marked local with upLoadStatus 1.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("pictureList", new ArrayList<>(List.of(up, local))));
        String server = Config.getApiServer();
        // Port 1 on localhost refuses the connection, so saving ends in a network error.
        Config.setApiServer("http://127.0.0.1:1");
        confirmLocalPictures(a);
        // The toast text is whatever AppApi.reason gives for NET_ERROR, and no room is stored.
        await(() -> AppApi.reason(new AppApi.AppApiResponse(AppApi.NET_ERROR, "")).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RoomDao.getRoomsByHid(house.getId()).isEmpty());

        Config.setApiServer(server);
        // Same steps with the server back: this time the room is stored.
        confirmLocalPictures(a);
        await(a::isFinishing);
        // The stored room holds a single picture.
        assertEquals(1, RoomDao.getById(RoomDao.getRoomsByHid(house.getId()).get(0).getId()).pics.size());
    }

    private void confirmLocalPictures(RoomAddActivity a) {
        click(a, R.id.tv_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static House house(boolean saved) {
        House house = new House();
        house.setHouseName("和平公寓");
        house.setAddress("人民路1号");
        house.setHouseType(1);
        house.setManageType(1); // its floors are set on the room screen
        if (saved) {
            // Added on the server first, then locally, so the house exists on both sides.
            HouseApi.parseHouseAdd(HouseApi.addHouse(house, null, null, null, null, "").content.toString(), house, null, null);
            assertTrue(HouseDao.save(house, null, null, null));
        }
        return house;
    }

    /** With a new house as the house screen opens it; to a saved house through the launcher's 添加房间. */
    private static RoomAddActivity open(House house, boolean isAddHouse) throws Exception {
        // A new house comes with isAddHouse; a saved one goes through TestApp.launch with the 添加房间
        // label.
        Intent intent = isAddHouse ? new Intent().putExtra("house", house).putExtra("isAddHouse", true) : TestApp.launch("添加房间", house);
        RoomAddActivity a = Robolectric.buildActivity(RoomAddActivity.class, intent).setup().get();
        // Returns only once the house name is shown, so the screen's data has loaded.
        await(() -> !text(a, R.id.tv_house_name).isEmpty());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Past AppUtils' (uptime) and xUtils @Event's (300 ms, wall clock) double-click guards. */
    private static void click(Activity a, int id) {
        // A minute on the simulated clock clears the uptime-based guard.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // 310 ms of real time, just over the 300 ms wall-clock guard.
        LockSupport.parkNanos(310_000_000);
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        // At most 250 rounds of about 20 ms, roughly five seconds, before the final assertion
        // fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);
        }
        assertTrue(done.getAsBoolean());
    }
}
