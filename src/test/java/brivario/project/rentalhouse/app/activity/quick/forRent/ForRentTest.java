package brivario.project.rentalhouse.app.activity.quick.forRent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForRentTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
        StandInServer.freeRooms = 10;
        StandInServer.roomMax = 200;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** xUtils drops a click within 300 ms (wall clock) of the last, the save button one within 800 ms (uptime) */
    static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(300);
        AppUtils.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent result(Activity a) throws InterruptedException {
        waitFor(a::isFinishing);
        return shadowOf(a).getResultIntent();
    }

    static House house(String id, String name, int type) {
        House h = new House();
        h.setId(id);
        h.setHouseName(name);
        h.setHouseType(type);
        h.setAddress(name + "路1号");
        h.setOrderNum(id.charAt(1));
        HouseDao.update(h, null, null);
        return h;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void houseEditAddsWithServerIdsThenEditsAndNeedsNameAndAddress() throws Exception {
        HouseEditActivity a = Robolectric.buildActivity(HouseEditActivity.class).setup().get();
        click(a, R.id.btn_head_right);
        assertEquals(a.getString(R.string.not_house_name), ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_house);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("houseName", "阳光小区"));
        click(a, R.id.btn_head_right);
        assertEquals(a.getString(R.string.not_house_address), ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_address);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", "望京街1号"));
        click(a, R.id.btn_head_right);
        Intent r = result(a);
        assertTrue(r.getBooleanExtra("isAdd", false));
        House saved = HouseDao.getById(((House) r.getSerializableExtra("house")).getId());
        assertEquals("望京街1号", saved.getAddress());
        assertEquals(1, AppApi.GSON.toJsonTree(saved).getAsJsonObject().get("OrderNum").getAsInt());

        a = Robolectric.buildActivity(HouseEditActivity.class, new Intent().putExtra("house", saved)).setup().get();
        click(a, R.id.ll_house);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("houseName", "明月花园"));
        click(a, R.id.btn_head_right);
        assertFalse(result(a).getBooleanExtra("isAdd", true));
        assertEquals("明月花园", HouseDao.getById(saved.getId()).getHouseName());
        assertEquals(1, HouseDao.getHouseList().size());
    }

    @Test
    public void houseSelectListsReturnsARowOrTheAddedHouseAndSwipeShowsEdit() throws Exception {
        house("H2", "明月花园", 1);
        house("H1", "阳光小区", 2);
        HouseForRentSelectActivity a = Robolectric.buildActivity(HouseForRentSelectActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_houses);
        waitFor(() -> rv.getChildCount() == 2);
        View row = rv.getChildAt(0);
        assertEquals("阳光小区", text(row, R.id.tv_house_name));
        assertEquals("公寓  阳光小区路1号", text(row, R.id.tv_address));

        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
        assertTrue(row.findViewById(R.id.main).getTranslationX() < 0);
        row.findViewById(R.id.tv_edit).performClick();
        assertEquals("H1", ((House) shadowOf(a).getNextStartedActivity().getSerializableExtra("house")).getId());

        row.findViewById(R.id.main).performClick();
        assertEquals("H1", ((House) result(a).getSerializableExtra("house")).getId());

        a = Robolectric.buildActivity(HouseForRentSelectActivity.class).setup().get();
        click(a, R.id.ll_send);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertNull(edit.getExtras());
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("isAdd", true).putExtra("house", house("H3", "新房", 1)));
        assertEquals("H3", ((House) result(a).getSerializableExtra("house")).getId());
    }

    static void room(House h, String id) {
        Room r = new Room();
        r.setId(id);
        r.setRoomName(id);
        RoomDao.save(h, r);
    }

    @Test
    public void roomSearchGroupsByHouseInHouseOrderAndOpensTheRoom() throws Exception {
        House b = house("H2", "明月花园", 1), a = house("H1", "阳光小区", 1);
        room(b, "B201");
        room(a, "A101");
        room(b, "B202");
        RoomForRentSelectActivity act = Robolectric.buildActivity(RoomForRentSelectActivity.class).setup().get();
        RecyclerView rv = act.findViewById(R.id.rv_rooms);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("阳光小区", ((GroupInfo) act.mAdapter.getData().get(0)).name);
        assertEquals("B202", ((Room) act.mAdapter.getData().get(4)).getId());

        rv.getChildAt(2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        rv.getChildAt(2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        rv.getChildAt(1).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(RoomUpdateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("H1", i.getStringExtra("houseId"));
        assertEquals("A101", i.getStringExtra("roomId"));
        assertEquals(3, i.getIntExtra("currRoomStatus", 0));

        ((SearchView) act.findViewById(R.id.view_search)).setText("202");
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    static Intent addRoom() throws Exception {
        RoomForRentSelectActivity a = Robolectric.buildActivity(RoomForRentSelectActivity.class).setup().get();
        click(a, R.id.ll_send);
        waitFor(() -> a.goldInfo != null || shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void addRoomShowsTheQuotaPopupOnlyWhenFreeRoomsAreUsedUpBelowTheMaximum() throws Exception {
        assertEquals(2, addRoom().getIntExtra("currRoomStatus", 0));
        StandInServer.roomMax = 0;
        StandInServer.freeRooms = 0;
        assertEquals(2, addRoom().getIntExtra("currRoomStatus", 0));
        StandInServer.roomMax = 200;
        assertNull(addRoom());
        View pop = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews())
            if (v.findViewById(R.id.tv_content) != null) pop = v;
        assertTrue(text(pop, R.id.tv_content).contains("100"));
    }
}
