package brivario.project.rentalhouse.app.activity.house;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.manager.AMapLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    static final String ACT = "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMap";
    final Application app = RuntimeEnvironment.getApplication();

    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationFillsConfigAndBroadcastsOrFails() {
        List<Intent> heard = new ArrayList<>();
        IntentFilter f = new IntentFilter(ACT + "Success");
        f.addAction(ACT + "Faile");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { heard.add(i); }
        }, f);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        new AMapLocationManager().init(app);
        assertTrue(heard.isEmpty());
        idle();
        assertEquals(ACT + "Faile", heard.get(0).getAction());
        fix(39.9960, 116.4700);
        new AMapLocationManager().init(app);
        idle();
        AMapLocation l = heard.get(1).getParcelableExtra("aMapLocation");
        assertEquals("北京市朝阳区39.996", l.getCity() + l.getDistrict() + l.getLatitude());
        assertEquals("朝阳区", app.getSharedPreferences("config", 0).getString("district", null));
        assertEquals("北京市", AMapLocationManager.getCity());
    }
}
