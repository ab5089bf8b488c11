package brivario.project.rentalhouse.app;

import android.app.Application;

import org.xutils.x;

/**
 * The application: sets up xUtils (views, database, http) before any screen runs.
 */
public class RentalApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
