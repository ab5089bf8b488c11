// Stand-in for AMap 3D map SDK's BitmapDescriptorFactory: the default marker in a given hue.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(hue); }
}
