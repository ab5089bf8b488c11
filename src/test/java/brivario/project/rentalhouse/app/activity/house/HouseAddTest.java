/*
 * Covers HouseAddActivity against the server TestServer runs: a name is required, a separately
 * added house goes on to RoomAddActivity, a unified add builds rooms through RoomsSelectActivity,
 * editing updates server then local database, and deleting depends on the user's rights. saved()
 * creates a house on the server and then in the local database with one bank account; edit() opens
 * the screen for a new or saved house. click() moves the looper clock and drains it around each
 * tap, and until() polls for results that arrive asynchronously.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.app.activity.house.room.*;
import brivario.project.rentalhouse.app.activity.me.BankAccountListActivity;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.dao.*;
import brivario.project.rentalhouse.app.entity.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static brivario.project.rentalhouse.app.TestApp.until;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseAddTest {
    @Before
    public void up() throws Exception {
        // Each test gets a fresh app and its own server, stopped in down().
        TestServer.start();
    }

    @After
    public void down() {
        TestServer.stop();
    }

    private static void click(Activity a, int id) {
        // Runs the main looper forward one second, including delayed tasks due in that time,
        // before the tap; idle() afterwards runs what the tap posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** A new house as the launcher's 添加房产 opens it; a saved one through 编辑房产. */
    private static HouseAddActivity edit(House h) throws Exception {
        // A saved house is opened through TestApp.launch with the 编辑房产 label rather than a
        // hand-built intent.
        return open(HouseAddActivity.class, h == null ? new Intent() : TestApp.launch("编辑房产", h));
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /** A house the server and the local database hold, with one account. */
    private static House saved(String name) {
        House h = new House();
        h.setHouseName(name);
        h.setHouseType(1);
        h.setTotalFloor(9);
        h.setPrefix("B");
        h.setTownShip("西湖街道");
        // The house is first added on the server and the reply is parsed into h, then saved
        // locally, so server and database refer to the same house.
        HouseApi.parseHouseAdd(HouseApi.addHouse(h, null, null, null, null, null).content.toString(), h, null, null);
        BankAccount b = new BankAccount();
        b.setBankName("工商银行");
        b.setPayee("张三");
        // The save must report success, or later lookups by id would test nothing.
        assertTrue(HouseDao.save(h, null, List.of(b), null));
        return h;
    }

    @Test
    public void separateAdd_nameRequired() throws Exception {
        HouseAddActivity a = edit(null);
        click(a, R.id.btn_head_right);
        // With no name, no screen opens and a dialog shows the message instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("请输入房产名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        text(a, R.id.tv_house_name).setText("阳光小区");
        click(a, R.id.btn_head_right);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(RoomAddActivity.class.getName(), i.getComponent().getClassName());
        // A house added separately is passed on unsaved with isAddHouse, to be saved with its
        // first room.
        assertTrue(i.getBooleanExtra("isAddHouse", false));
        assertEquals("阳光小区", ((House) i.getSerializableExtra("house")).getHouseName());
    }

    @Test
    public void unifiedAdd_roomNamesFromPrefixFloorNumber() throws Exception {
        HouseAddActivity a = edit(null);
        text(a, R.id.tv_house_name).setText("阳光小区");
        ((ToggleButton) a.findViewById(R.id.tb_addMore)).setChecked(true);
        ((EditText) a.findViewById(R.id.tv_floor_prefix)).setText("A");
        click(a, R.id.btn_head_right);
        Intent i = shadowOf(a).getNextStartedActivity();
        // With the default settings the room selection gets six floors.
        assertEquals(6, i.getIntExtra("floorCount", 0));
        RoomsSelectActivity s = open(RoomsSelectActivity.class, i);
        ViewGroup floors = s.findViewById(R.id.ll_rooms);
        // The fourth row's third box is checked to be A203, built from prefix, floor and number.
        CheckBox a203 = (CheckBox) ((ViewGroup) floors.getChildAt(3)).getChildAt(2);
        assertEquals("A203", a203.getText().toString());
        a203.setChecked(false);
        click(s, R.id.btn_head_right);
        until(s::isFinishing);
        // Finishing the room selection also finishes the house screen.
        assertTrue(a.isFinishing());
        Intent list = shadowOf(s).getNextStartedActivity();
        assertEquals(RoomListActivity.class.getName(), list.getComponent().getClassName());
        House h = (House) list.getSerializableExtra("house");
        assertNotNull(HouseDao.getById(h.getId()));
        // The unified add saved 29 rooms locally for the new house after the one box was cleared.
        assertEquals(29, RoomDao.getRoomsByHid(h.getId()).size());
    }

    @Test
    public void edit_serverThenLocal_failureKeepsLocal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        House h = saved("旧名");
        HouseAddActivity a = edit(h);
        assertEquals("旧名", text(a, R.id.tv_house_name).getText().toString());
        // The account list loads after the screen opens, so the test polls for the combined bank
        // name and payee.
        until(() -> "工商银行 张三".equals(text(a, R.id.tv_bank_name).getText().toString()));
        click(a, R.id.ll_bank_account); // drop the account, add another
        Intent bi = shadowOf(a).getNextStartedActivity();
        BankAccountListActivity bl = open(BankAccountListActivity.class, bi);
        ((ViewGroup) bl.findViewById(R.id.ll_accounts)).getChildAt(0).findViewById(R.id.tv_delete).performClick();
        text(bl, R.id.et_bank_account).setText("6222");
        click(bl, R.id.btn_add);
        click(bl, R.id.btn_head_right);
        // Feeds the account screen's result back to the house screen by hand, as Robolectric does
        // not route results between activities.
        shadowOf(a).receiveResult(bi, Activity.RESULT_OK, shadowOf(bl).getResultIntent());
        assertEquals("6222", text(a, R.id.tv_bank_num).getText().toString());
        int[] got = {0};
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got[0]++; }
        }, new IntentFilter("brivario.project.rentalhouse.app.common.Constants.Update"));
        click(a, R.id.ll_house); // a name alone, as the search screen's 手动添加 returns it
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("houseName", "新名"));
        click(a, R.id.btn_head_right);
        until(a::isFinishing);
        House l = HouseDao.getById(h.getId());
        // Only the name changes; township, total floors and prefix from the saved house are kept.
        assertEquals("新名", l.getHouseName());
        assertEquals("西湖街道", l.getTownShip());
        assertEquals(9, l.getTotalFloor());
        assertEquals("B", l.getPrefix());
        // Exactly one Update broadcast is sent for the edit.
        assertEquals(1, got[0]);
        // The replaced account is stored locally for the house.
        assertEquals("6222", UserDao.getAccountByHid(h.getId()).get(0).getBankAccount());
        // The server refuses a house it no longer holds: the local one stays as it was.
        House x = saved("本地");
        // Removing the house on the server alone leaves the local copy for the next edit to run
        // into.
        HouseApi.deleteHouse(x);
        HouseAddActivity b = edit(x);
        text(b, R.id.tv_house_name).setText("改名");
        click(b, R.id.btn_head_right);
        // The server's refusal shows as a toast, and the screen stays open with the local name
        // unchanged.
        until(() -> "房产不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
        assertEquals("本地", HouseDao.getById(x.getId()).getHouseName());
    }

    @Test
    public void delete_byMainAccountOrWithHouseDRight() throws Exception {
        House h = saved("待删");
        HouseAddActivity a = edit(h);
        click(a, R.id.tv_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(a::isFinishing);
        assertNull(HouseDao.getById(h.getId()));
        // The server now reports HouseNotExist, so the delete reached the server as well as the
        // local database.
        assertEquals("HouseNotExist", HouseApi.deleteHouse(h).resultCode);
        UserInfo u = UserDao.getUser(); // a sub-account
        u.setMainAccount(false);
        // Without D in the House rights, a sub-account sees no delete button.
        u.setAuthority("House:CRU");
        UserDao.update(u);
        House k = saved("留");
        assertEquals(View.GONE, edit(k).findViewById(R.id.tv_delete).getVisibility());
        // With House:CRUD among semicolon-separated rights, the button shows again.
        u.setAuthority("Room:R;House:CRUD");
        UserDao.update(u);
        assertEquals(View.VISIBLE, edit(k).findViewById(R.id.tv_delete).getVisibility());
    }
}
