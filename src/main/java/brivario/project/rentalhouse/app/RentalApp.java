package brivario.project.rentalhouse.app;

import android.app.Application;
import android.content.Intent;

import org.xutils.x;

import brivario.project.rentalhouse.app.service.RemindService;

/**
 * The application: sets up xUtils (views, database, http) before any screen runs.
 */
public class RentalApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        startService(new Intent(this, RemindService.class));
    }
}
