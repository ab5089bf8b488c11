// Stand-in for AMap 3D map SDK's UiSettings.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
