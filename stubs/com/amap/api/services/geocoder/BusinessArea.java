// Stand-in for AMap search SDK's BusinessArea: a named business area.
package com.amap.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessArea implements Parcelable {
    /**
     * Holds only a name; the AMap class also carries a centre point.
     */
    private final String name;

    BusinessArea(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel p, int flags) { p.writeString(name); }

    public static final Creator<BusinessArea> CREATOR = new Creator<BusinessArea>() {
        public BusinessArea createFromParcel(Parcel p) { return new BusinessArea(p.readString()); }

        public BusinessArea[] newArray(int n) { return new BusinessArea[n]; }
    };
}
