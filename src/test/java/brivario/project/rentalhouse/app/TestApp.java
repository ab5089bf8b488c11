package brivario.project.rentalhouse.app;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.DbHelper;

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
}
