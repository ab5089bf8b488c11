package brivario.project.rentalhouse.app;

import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.dao.DbHelper;

/**
 * xUtils keeps the first Application of the JVM, so settings and the database would outlive a
 * Robolectric test: fresh() hands it the current test's application and a new, seeded database.
 */
public class TestApp {
    public static void fresh() throws Exception {
        DbHelper.db().close();
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
    }
}
