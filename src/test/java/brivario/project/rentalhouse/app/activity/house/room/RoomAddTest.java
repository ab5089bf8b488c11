package brivario.project.rentalhouse.app.activity.house.room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomAddTest {
    private static final String ACTIONS = "brivario.project.rentalhouse.app.common.Constants.";
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        AppUtils.isFastDoubleClick(); // its last click may be from another test's clock
        IntentFilter filter = new IntentFilter(ACTIONS + "HouseAdd");
        filter.addAction(ACTIONS + "RoomAdd");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { broadcasts.add(i.getAction()); }
        }, filter);
    }

    @After
    public void tearDown() { TestServer.stop(); }

    @Test
    public void newHouseIsCreatedWithTheRoomAndItsRoomListOpens() {
        House house = house("阳光花园");
        RoomAddActivity a = open(house, true);
        type(a, R.id.et_room_name, "101");
        type(a, R.id.et_rent, "1500");
        click(a, R.id.tv_save);
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomListActivity.class.getName(), next.getComponent().getClassName());
        String hid = ((House) next.getSerializableExtra("house")).getId();
        assertEquals("阳光花园", HouseDao.getById(hid).getHouseName());
        assertEquals(List.of(ACTIONS + "HouseAdd"), broadcasts);
        RecyclerView rv = Robolectric.buildActivity(RoomListActivity.class, next).setup().get().findViewById(R.id.rv_rooms);
        await(() -> rv.getAdapter().getItemCount() == 1);
        Room room = RoomDao.getRoomsByHid(hid).get(0);
        assertEquals("101", room.getRoomName());
        assertEquals(1500, room.getRent(), 0);
    }

    @Test
    public void roomIsAddedToAHouseThenReleasedAndUpdated() {
        RoomAddActivity a = open(savedHouse(), false);
        click(a, R.id.ll_add_item);
        Intent pick = shadowOf(a).getNextStartedActivity();
        RoomPublicItemSelectActivity select = Robolectric.buildActivity(RoomPublicItemSelectActivity.class, pick).setup().get();
        FlexboxLayout chips = select.findViewById(R.id.fbl_items);
        await(() -> chips.getChildCount() > 0);
        chips.getChildAt(0).performClick();
        click(select, R.id.btn_head_right);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        LinearLayoutCompat rows = a.findViewById(R.id.ll_equipment);
        type(rows.getChildAt(0), R.id.tv_item_value, "1台");

        click(a, R.id.ll_image);
        Intent pics = shadowOf(a).getNextStartedActivity();
        PictureListActivity picker = Robolectric.buildActivity(PictureListActivity.class, pics).setup().get();
        click(picker, R.id.tv_add);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        Picture picture = ((List<Picture>) pics.getSerializableExtra("pictureList")).get(0);
        await(() -> picture.upLoadStatus == 0);
        click(picker, R.id.btn_head_right);
        shadowOf(a).receiveResult(pics, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("1张", ((TextView) a.findViewById(R.id.tv_picNum)).getText().toString());

        type(a, R.id.et_room_name, "A201");
        type(a, R.id.et_rent, "1200");
        click(a, R.id.tv_release);
        await(a::isFinishing);
        assertEquals(List.of(ACTIONS + "RoomAdd"), broadcasts);
        Intent release = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomUpdateActivity.class.getName(), release.getComponent().getClassName());
        Room room = RoomDao.getById(release.getStringExtra("roomId"));
        assertEquals("A201", room.getRoomName());
        assertEquals("1台", room.itemList.get(0).getItemValue());
        assertTrue(room.pics.get(0).url.startsWith(Config.getApiServer()));

        RoomUpdateActivity update = Robolectric.buildActivity(RoomUpdateActivity.class, release).setup().get();
        await(() -> ((TextView) update.findViewById(R.id.et_rent)).getText().toString().equals("1200"));
        type(update, R.id.et_rent, "1300");
        click(update, R.id.tv_save);
        await(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals(1300, RoomDao.getById(room.getId()).getRent(), 0);
    }

    @Test
    public void saveStopsWithoutNameAsksAboutLocalPicturesAndShowsServerFailure() {
        House house = savedHouse();
        RoomAddActivity a = open(house, false);
        click(a, R.id.tv_save);
        assertEquals(a.getString(R.string.not_room_name), ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_room_name, "301");
        click(a, R.id.ll_image);
        ArrayList<Picture> pictures = new ArrayList<>();
        for (int status = 0; status < 2; status++) {
            Picture p = new Picture();
            p.upLoadStatus = status;
            p.path = "/sdcard/" + status + ".jpg";
            pictures.add(p);
        }
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("pictureList", pictures));
        String server = Config.getApiServer();
        Config.setApiServer("http://127.0.0.1:1");
        confirmLocalPictures(a);
        await(() -> ShadowToast.getTextOfLatestToast().equals(AppApi.reason(new AppApi.AppApiResponse(AppApi.NET_ERROR, ""))));
        assertTrue(RoomDao.getRoomsByHid(house.getId()).isEmpty());
        assertFalse(a.isFinishing());

        Config.setApiServer(server);
        confirmLocalPictures(a);
        await(a::isFinishing);
        assertEquals(1, RoomDao.getById(RoomDao.getRoomsByHid(house.getId()).get(0).getId()).pics.size());
    }

    private void confirmLocalPictures(RoomAddActivity a) {
        click(a, R.id.tv_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dlg_otherPhoto_desrict), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static House house(String name) {
        House house = new House();
        house.setHouseName(name);
        house.setAddress("人民路1号");
        house.setHouseType(1);
        house.setManageType(0);
        house.setTotalFloor(6);
        return house;
    }

    private static House savedHouse() {
        House house = house("和平公寓");
        AppApi.AppApiResponse r = HouseApi.addHouse(house, new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), "");
        HouseApi.parseHoseAdd(r.content.toString(), house, new ArrayList<>(), new ArrayList<>());
        assertTrue(HouseDao.save(house, null, null, null));
        return house;
    }

    private static RoomAddActivity open(House house, boolean isAddHouse) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomAddActivity.class)
                .putExtra("house", house).putExtra("isAddHouse", isAddHouse).putParcelableArrayListExtra("accounts", new ArrayList<>());
        RoomAddActivity a = Robolectric.buildActivity(RoomAddActivity.class, intent).setup().get();
        await(() -> ((TextView) a.findViewById(R.id.tv_house_name)).getText().length() > 0);
        return a;
    }

    private static void type(Object parent, int id, String text) {
        EditText et = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((android.view.View) parent).findViewById(id);
        et.setText(text);
    }

    /** Clicks as a user would, past AppUtils' double-click guard. */
    private static void click(Activity a, int id) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }
}
