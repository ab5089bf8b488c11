// Stand-in for AMap location SDK's AMapLocation: a fix and its place names, or an error code.
package com.amap.api.location;

import android.os.Parcel;
import android.os.Parcelable;

public class AMapLocation implements Parcelable {
    private final int errorCode;
    private final double latitude, longitude;
    private final String[] place;

    AMapLocation(int errorCode, double latitude, double longitude, String[] place) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.place = place;
    }

    public int getErrorCode() { return errorCode; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /**
     * Always returns the same fixed country name whatever the fix, unlike the real class, which
     * reports the country of the located place.
     */
    public String getCountry() { return "中国"; }

    public String getProvince() { return place[0]; }

    public String getCity() { return place[1]; }

    public String getDistrict() { return place[2]; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(errorCode);
        p.writeDouble(latitude);
        p.writeDouble(longitude);
        p.writeStringArray(place);
    }

    public static final Creator<AMapLocation> CREATOR = new Creator<AMapLocation>() {
        public AMapLocation createFromParcel(Parcel p) {
            return new AMapLocation(p.readInt(), p.readDouble(), p.readDouble(), p.createStringArray());
        }

        public AMapLocation[] newArray(int n) { return new AMapLocation[n]; }
    };
}
