package brivario.project.rentalhouse.app.dao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.app.activity.me.BillHideFeesActivity;
import brivario.project.rentalhouse.app.activity.me.BillSetActivity;
import brivario.project.rentalhouse.app.common.Config;

/** In package dao to put bills into the database (BillFee has no writer yet). */
@RunWith(RobolectricTestRunner.class)
public class BillSetTest {
    private BillSetActivity set;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        DbManager db = DbHelper.db();
        db.dropDb();
        db.close();
        TestServer.start();
        Config.setBillITxtSend(true);
        Config.setBillIsVibrate(false);
        Config.setHidePrices("[\"电费\",\"网费\",\"卫生费\",\"物业费\"]");
        Config.setHideNum("[]");
        set = Robolectric.buildActivity(BillSetActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static ViewGroup row(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String right(Activity a, int id) {
        return ((TextView) row(a, id).getChildAt(1)).getText().toString();
    }

    /** xUtils drops a click that comes within 300 ms of the one before. */
    private static void click(View v) throws InterruptedException {
        Thread.sleep(300);
        v.performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void settingsShowConfigAndSaveEachChange() throws Exception {
        assertEquals("App通知+短信", right(set, R.id.stv_change_send_type));
        assertEquals("电费、网费、卫生费、...", right(set, R.id.stv_hide_price));
        assertEquals("", right(set, R.id.stv_hide_num));
        click(row(set, R.id.stv_vibrate));
        assertTrue(Config.getBillIsVibrate());
        assertTrue(((CompoundButton) row(set, R.id.stv_vibrate).getChildAt(2)).isChecked());
        click(row(set, R.id.stv_change_send_type));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertFalse(Config.getBillTxtSend());
        assertEquals("仅App通知", right(set, R.id.stv_change_send_type));
    }

    /** Opens the hidden-fees screen from the row; returns it loaded and the names of its rows. */
    private BillHideFeesActivity open(int rowId, List<String> names) throws Exception {
        click(row(set, rowId));
        opened = shadowOf(set).getNextStartedActivityForResult().intent;
        BillHideFeesActivity hide = Robolectric.buildActivity(BillHideFeesActivity.class, opened).setup().get();
        RecyclerView rv = hide.findViewById(R.id.rv_fees);
        await(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) names.add(((TextView) rv.getChildAt(i)).getText().toString());
        return hide;
    }

    private static void tick(BillHideFeesActivity hide, int position) {
        ((RecyclerView) hide.findViewById(R.id.rv_fees)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void hiddenFeesListedTickedAndStoredInDisplayOrderOnlyOnServerSuccess() throws Exception {
        DbHelper.db().getTable(brivario.project.rentalhouse.app.entity.BillFee.class).createTableIfNotExists();
        DbHelper.db().execNonQuery(new SqlInfo("INSERT INTO billFee (feeName, feeType) VALUES ('热水费', 1), ('水费', 1), ('停车费', 0)"));
        Config.setHidePrices("[\"电费\",\"网费\"]");
        List<String> names = new ArrayList<>();
        BillHideFeesActivity hide = open(R.id.stv_hide_price, names);
        // templates (type 1) in pinyin order, then the bills' other meter fees
        assertEquals(Arrays.asList("电费", "燃气费", "水费", "热水费"), names);
        RecyclerView rv = hide.findViewById(R.id.rv_fees);
        for (int i = 0; i < 4; i++) assertEquals(i == 0, ((CompoundButton) rv.getChildAt(i)).isChecked());
        tick(hide, 3);
        tick(hide, 1);
        click(hide.findViewById(R.id.btn_head_right));
        await(hide::isFinishing);
        assertEquals(Arrays.asList("电费", "燃气费", "热水费"), Config.getHidePrices());
        shadowOf(set).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("电费、燃气费、热水费", right(set, R.id.stv_hide_price));

        // server unreachable: the count list stays as it was and the screen stays open
        hide = open(R.id.stv_hide_num, new ArrayList<>());
        tick(hide, 0);
        try (ServerSocket s = new ServerSocket(0)) {
            Config.setApiServer("http://127.0.0.1:" + s.getLocalPort());
        }
        ShadowToast.reset();
        click(hide.findViewById(R.id.btn_head_right));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Arrays.asList(), Config.getHideNum());
        assertFalse(hide.isFinishing());
    }
}
