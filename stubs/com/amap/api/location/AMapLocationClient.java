// Stand-in for AMap location SDK's AMapLocationClient (a device): the platform's last known fix, named from PoiData; answers once on the main thread after startLocation.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) { this.context = context; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    /**
     * Ignored here, unlike the real client, which applies the mode, once-only and address
     * settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {}

    /**
     * Answers once from the newest last-known location, where the real client gets a new fix.
     */
    public void startLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        boolean allowed = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (allowed) {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) fix = l;
            }
        }
        // AMap's codes: 12 = no location permission, 13 = no fix
        AMapLocation result = fix == null ? new AMapLocation(allowed ? 13 : 12, 0, 0, null)
                : new AMapLocation(0, fix.getLatitude(), fix.getLongitude(), place(fix));
        new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(result));
    }

    private static String[] place(Location fix) {
        String[] row = PoiData.nearest(fix.getLatitude(), fix.getLongitude(), Double.MAX_VALUE);
        return new String[]{row[2], row[3], row[4]};
    }
}
