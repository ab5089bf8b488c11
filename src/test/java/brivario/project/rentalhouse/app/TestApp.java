package brivario.project.rentalhouse.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseForRentSelectActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.DbHelper;
import brivario.project.rentalhouse.app.entity.House;

/**
 * xUtils keeps the first Application of the JVM, so settings and the database would outlive a
 * Robolectric test: fresh() hands it the current test's application and a new, seeded database.
 * The clock restarts with each test too, so the double-click guard forgets the last click, and the
 * local broadcasts forget the receivers of the earlier tests' screens, which are never destroyed.
 */
public class TestApp {
    public static void fresh() throws Exception {
        DbHelper.db().close();
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        Field last = AppUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Runs the main looper until done holds, giving background work up to 5 s. */
    public static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Taps the launcher's row, picks the house and returns the screen that the launcher then starts. */
    public static Intent launch(String row, House house) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = main.findViewById(R.id.ll_rows);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (row.contentEquals(((TextView) rows.getChildAt(i)).getText())) rows.getChildAt(i).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        HouseForRentSelectActivity select = Robolectric.buildActivity(HouseForRentSelectActivity.class, pick).setup().get();
        RecyclerView houses = select.findViewById(R.id.rv_houses);
        for (int t = 0; !select.isFinishing() && t < 250; t++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < houses.getChildCount(); i++) {
                View item = houses.getChildAt(i);
                if (house.getHouseName().contentEquals(((TextView) item.findViewById(R.id.tv_house_name)).getText())) item.findViewById(R.id.main).performClick();
            }
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }
}
