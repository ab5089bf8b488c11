// Stand-in for AMap search SDK's LatLonPoint: a latitude/longitude pair.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLonPoint implements Parcelable {
    /**
     * Both values are final and the class has no setters, unlike the AMap class, whose point can
     * be changed after it is built.
     */
    private final double latitude, longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeDouble(latitude);
        p.writeDouble(longitude);
    }

    public static final Creator<LatLonPoint> CREATOR = new Creator<LatLonPoint>() {
        public LatLonPoint createFromParcel(Parcel p) { return new LatLonPoint(p.readDouble(), p.readDouble()); }

        public LatLonPoint[] newArray(int n) { return new LatLonPoint[n]; }
    };
}
