/*
 * Robolectric tests for the quick for-rent screens: adding and editing a house, picking a house
 * (including one added on the spot), room lists grouped under houses with search, and the room
 * quota check. TestServer runs around every test. Small static helpers click with the waits the
 * click filters need, answer the picker an activity opened, and wait for an activity to finish and
 * return its result. tearDown puts back the room quota statics that addRoomQuotaPopup changes.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import static org.junit.Assert.*;
import static brivario.project.rentalhouse.app.TestApp.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import brivario.project.rentalhouse.app.*;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.*;
import brivario.project.rentalhouse.app.entity.*;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForRentTest {
    @Before
    public void setUp() throws Exception { TestServer.start(); }

    @After
    public void tearDown() {
        TestServer.stop();
        StandInServer.roomMax = 200;
        StandInServer.freeRooms = 10;
    }

    static <T extends Activity> T start(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    // xUtils and the save button drop quick repeat clicks
    static void click(Activity a, int id) throws Exception {
        Thread.sleep(300);
        AppUtils.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Must follow the click that opened the picker: it takes that started activity and delivers
     * RESULT_OK with data, as if the picker had returned.
     */
    static void answer(Activity a, Intent data) { shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data); }

    /**
     * Blocks through TestApp.until until the activity is finishing, so the result intent it
     * returns is the one set before finish.
     */
    static Intent result(Activity a) throws Exception {
        until(a::isFinishing);
        return shadowOf(a).getResultIntent();
    }

    static void toast(Activity a, int res) { assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast()); }

    static String id(Intent i) { return ((House) i.getSerializableExtra("house")).getId(); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * The order number is a char widened to a number, so "H1" gives '1' = 49 and "H2" gives 50,
     * and H1 sorts ahead of H2 whatever order they were saved in. Saving goes through
     * HouseDao.update with no accounts or facilities.
     */
    static House house(String id, String name) {
        House h = new House();
        h.setId(id);
        h.setHouseName(name);
        h.setHouseType(2);
        h.setAddress(name + " Rd 1");
        h.setOrderNum(id.charAt(1));
        HouseDao.update(h, null, null);
        return h;
    }

    @Test
    public void houseEditAddsAndEdits() throws Exception {
        var a = start(HouseEditActivity.class);
        // Saving with no name and then with no address each shows its own toast and keeps the
        // screen open. Only after both pickers answer does the save finish the activity.
        click(a, R.id.btn_head_right);
        toast(a, R.string.not_house_name);
        click(a, R.id.ll_house);
        answer(a, new Intent().putExtra("houseName", "Sun"));
        click(a, R.id.btn_head_right);
        toast(a, R.string.not_house_address);
        click(a, R.id.ll_address);
        answer(a, new Intent().putExtra("address", "Rd 9"));
        click(a, R.id.btn_head_right);
        Intent r = result(a);
        assertTrue(r.getBooleanExtra("isAdd", false));
        House h = HouseDao.getById(id(r));
        assertEquals("Rd 9", h.getAddress());
        // The new house is the first one, so its serialized OrderNum is 1.
        assertEquals(1, AppApi.GSON.toJsonTree(h).getAsJsonObject().get("OrderNum").getAsInt());

        // Opening with a "house" extra switches the screen to edit mode, so the result carries
        // isAdd false.
        a = Robolectric.buildActivity(HouseEditActivity.class, new Intent().putExtra("house", h)).setup().get();
        click(a, R.id.ll_house);
        answer(a, new Intent().putExtra("houseName", "Moon"));
        click(a, R.id.btn_head_right);
        assertFalse(result(a).getBooleanExtra("isAdd", true));
        assertEquals("Moon", HouseDao.getById(h.getId()).getHouseName());
    }

    @Test
    public void houseSelectReturnsHouse() throws Exception {
        // Moon (H2) is saved first, yet Sun (H1) is the first row, because rows follow the order
        // number.
        house("H2", "Moon");
        house("H1", "Sun");
        var a = start(HouseForRentSelectActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_houses);
        until(() -> rv.getChildCount() == 2);
        View row = rv.getChildAt(0);
        assertEquals("Sun", text(row, R.id.tv_house_name));
        assertEquals("公寓  Sun Rd 1", text(row, R.id.tv_address));
        // Event codes 0 and 2 are ACTION_DOWN and ACTION_MOVE; x = 300 - e * 100 gives 300 then
        // 100, a 200-pixel drag to the left within the row.
        for (int e : new int[]{0, 2}) // swipe left
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, 300 - e * 100, row.getTop() + 9, 0));
        assertTrue(row.findViewById(R.id.main).getTranslationX() < 0);
        // Even with the row swiped open, clicking its main part still returns that house.
        row.findViewById(R.id.main).performClick();
        assertEquals("H1", id(result(a)));

        a = start(HouseForRentSelectActivity.class);
        click(a, R.id.ll_send);
        answer(a, new Intent().putExtra("isAdd", true).putExtra("house", house("H3", "New")));
        assertEquals("H3", id(result(a)));
    }

    @Test
    public void roomSearchGroupsUnderHouses() throws Exception {
        // A101 goes under Sun (H1), and B201 and B202 under Moon (H2).
        House b = house("H2", "Moon"), a = house("H1", "Sun");
        for (String id : new String[]{"B201", "A101", "B202"}) {
            Room r = new Room();
            r.setId(id);
            r.setRoomName(id);
            RoomDao.save(id.charAt(0) == 'A' ? a : b, r);
        }
        var act = start(RoomForRentSelectActivity.class);
        RecyclerView rv = act.findViewById(R.id.rv_rooms);
        var ad = act.mAdapter;
        // Five items are two house headers plus three rooms in the order Sun, A101, Moon, B201,
        // B202, so child 2 is the Moon header. Clicking it folds the list to three items, and
        // clicking it again unfolds it.
        until(() -> ad.getItemCount() == 5);
        assertEquals("Sun", ((GroupInfo) ad.getData().get(0)).name);
        rv.getChildAt(2).performClick();
        until(() -> ad.getItemCount() == 3);
        rv.getChildAt(2).performClick();
        until(() -> ad.getItemCount() == 5);
        // Child 1 is room A101, and clicking it opens RoomUpdateActivity for that house and room.
        rv.getChildAt(1).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertTrue(i.getComponent().getClassName().endsWith("RoomUpdateActivity"));
        assertEquals("H1", i.getStringExtra("houseId"));
        assertEquals("A101", i.getStringExtra("roomId"));
        assertEquals(3, i.getIntExtra("currRoomStatus", 0));
        ((SearchView) act.findViewById(R.id.view_search)).setText("202");
        until(() -> ad.getItemCount() == 2);
    }

    /**
     * Waits until the screen has either loaded gold info or started an activity, and returns that
     * activity, or null when none was started.
     */
    static Intent addRoom() throws Exception {
        var a = start(RoomForRentSelectActivity.class);
        click(a, R.id.ll_send);
        until(() -> a.goldInfo != null || shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void addRoomQuotaPopup() throws Exception {
        // With no free rooms and a zero maximum, the add click opens the room screen with status 2
        // straight away. With the maximum back at 200 but no free rooms, nothing opens and a popup
        // window is added instead.
        StandInServer.roomMax = StandInServer.freeRooms = 0;
        assertEquals(2, addRoom().getIntExtra("currRoomStatus", 0));
        StandInServer.roomMax = 200;
        assertNull(addRoom());
        List<View> w = WindowManagerGlobal.getInstance().getWindowViews();
        assertTrue(text(w.get(w.size() - 1), R.id.tv_content).contains("100"));
    }
}
