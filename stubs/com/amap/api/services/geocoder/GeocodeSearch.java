// Stand-in for AMap search SDK's GeocodeSearch (a server): the nearest place of PoiData within the radius; answers on the main thread after the call.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public void getFromLocationAsyn(RegeocodeQuery q) {
        String[] row = PoiData.nearest(q.point.getLatitude(), q.point.getLongitude(), q.radius);
        RegeocodeResult result = new RegeocodeResult(row == null ? null : new RegeocodeAddress(row));
        new Handler(Looper.getMainLooper()).post(() -> listener.onRegeocodeSearched(result, 1000));
    }
}
