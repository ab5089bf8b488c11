// Stand-in for AMap search SDK's PoiItem: one place of the POI data (see PoiData).
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final String[] row;

    /**
     * The AMap class is built from an id, point, title and snippet; this one wraps a PoiData row,
     * and each getter reads a fixed column of it.
     */
    public PoiItem(String[] row) { this.row = row; }

    public String getTitle() { return row[0]; }

    public String getProvinceName() { return row[2]; }

    public String getCityName() { return row[3]; }

    public String getAdName() { return row[4]; }

    public String getSnippet() { return row[6]; }

    /**
     * Parses a new point from the row on each call, rather than returning one stored point.
     */
    public LatLonPoint getLatLonPoint() { return new LatLonPoint(Double.parseDouble(row[7]), Double.parseDouble(row[8])); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel p, int flags) { p.writeStringArray(row); }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        public PoiItem createFromParcel(Parcel p) { return new PoiItem(p.createStringArray()); }

        public PoiItem[] newArray(int n) { return new PoiItem[n]; }
    };
}
