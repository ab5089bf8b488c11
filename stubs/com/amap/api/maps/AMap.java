// Stand-in for AMap 3D map SDK's AMap (a renderer): keeps camera, markers and UI settings; tells the camera listener after a move.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener listener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { this.listener = listener; }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = camera = update.position;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCameraChange(p);
                listener.onCameraChangeFinish(p);
            }
        });
    }

    public void clear() { markers.clear(); }

    public Marker addMarker(MarkerOptions options) {
        // The icon is dropped; the real map draws it.
        Marker m = new Marker(options.getPosition());
        markers.add(m);
        return m;
    }

    /**
     * Gives every added marker, not only those on screen as the real map does.
     */
    public List<Marker> getMapScreenMarkers() { return markers; }
}
