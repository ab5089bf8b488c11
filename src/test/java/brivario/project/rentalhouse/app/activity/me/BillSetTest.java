/*
 * Tests BillSetActivity with the local server running: the rows reflect Config, toggles and the
 * send-type dialog write Config right away, and BillHideFeesActivity saves the hidden fees in row
 * order only after the server accepts them. setUp sets the send type and hidden prices before
 * building the screen so its rows read them at creation. open() taps a row, keeps the started
 * intent in opened for delivering the result later, and builds the fee screen from it; await()
 * sleeps and drains the main looper because the list and the save finish asynchronously.
 */
package brivario.project.rentalhouse.app.activity.me;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.xutils.db.sqlite.SqlInfo;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.*;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.DbHelper;
import brivario.project.rentalhouse.app.entity.BillFee;

@RunWith(RobolectricTestRunner.class)
public class BillSetTest {
    private BillSetActivity set;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Config.setBillTxtSend(true);
        Config.setHidePrices("[\"电费\",\"网费\",\"卫生费\",\"物业费\"]");
        set = Robolectric.buildActivity(BillSetActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private CharSequence right(int id) {
        // Each setting row keeps its value label as its second child.
        return ((TextView) ((ViewGroup) set.findViewById(id)).getChildAt(1)).getText();
    }

    /** xUtils drops a click within 300 ms of the last. */
    private static void click(View v) throws Exception {
        Thread.sleep(300);
        v.performClick();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 50 ms, about five seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void settingsShowConfigAndSaveEachChange() throws Exception {
        assertEquals("App通知+短信", right(R.id.stv_change_send_type));
        // Four hidden fees show as the first three joined by 、 followed by ...
        assertEquals("电费、网费、卫生费、...", right(R.id.stv_hide_price));
        click(set.findViewById(R.id.stv_vibrate));
        assertTrue(Config.getBillIsVibrate());
        // The switch is the row's third child, and it follows Config.
        assertTrue(((Switch) ((ViewGroup) set.findViewById(R.id.stv_vibrate)).getChildAt(2)).isChecked());
        click(set.findViewById(R.id.stv_change_send_type));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertFalse(Config.getBillTxtSend());
        assertEquals("仅App通知", right(R.id.stv_change_send_type));
    }

    private RecyclerView open(int rowId) throws Exception {
        click(set.findViewById(rowId));
        // Kept in opened so receiveResult can answer this exact request later.
        opened = shadowOf(set).getNextStartedActivityForResult().intent;
        RecyclerView rv = Robolectric.buildActivity(BillHideFeesActivity.class, opened).setup().get().findViewById(R.id.rv_fees);
        await(() -> rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void hiddenFeesStoredInDisplayOrderOnServerSuccess() throws Exception {
        DbHelper.db().getTable(BillFee.class).createTableIfNotExists();
        // Two meter fees and one of type 0 are inserted; only the meter fees show as rows.
        DbHelper.db().execNonQuery(new SqlInfo("INSERT INTO billFee (feeName, feeType) VALUES ('热水费', 1), ('水费', 1), ('停车费', 0)"));
        RecyclerView rv = open(R.id.stv_hide_price);
        // meter fee templates by pinyin, then the bills' other meter fees
        String[] names = {"电费", "燃气费", "水费", "热水费"};
        assertEquals(4, rv.getChildCount());
        for (int i = 0; i < 4; i++) {
            CheckBox row = (CheckBox) rv.getChildAt(i);
            assertEquals(names[i], row.getText());
            // Only 电费 starts checked; the other saved names have no row.
            assertEquals(i == 0, row.isChecked());
        }
        rv.getChildAt(3).performClick();
        rv.getChildAt(1).performClick();
        Activity hide = (Activity) rv.getContext();
        click(hide.findViewById(R.id.btn_head_right));
        await(hide::isFinishing);
        // Stored in row order, not click order: 热水费 was tapped before 燃气费, and the names without a
        // row are dropped.
        assertEquals(Arrays.asList("电费", "燃气费", "热水费"), Config.getHidePrices());
        // A null result intent is enough for the settings screen to redraw the row from Config.
        shadowOf(set).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("电费、燃气费、热水费", right(R.id.stv_hide_price));

        // no server: the list stays as it was, the screen stays open
        rv = open(R.id.stv_hide_num);
        rv.getChildAt(0).performClick();
        // Port 0 cannot be connected to, so the save fails.
        Config.setApiServer("http://127.0.0.1:0");
        // Cleared so the wait sees only the toast this failed save shows.
        ShadowToast.reset();
        hide = (Activity) rv.getContext();
        click(hide.findViewById(R.id.btn_head_right));
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(Config.getHideNum().isEmpty());
        assertFalse(hide.isFinishing());
    }
}
