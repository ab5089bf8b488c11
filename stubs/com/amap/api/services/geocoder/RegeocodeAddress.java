// Stand-in for AMap search SDK's RegeocodeAddress: the structured address of a place of the POI data.
package com.amap.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress implements Parcelable {
    private final String[] row;

    RegeocodeAddress(String[] row) { this.row = row; }

    public String getProvince() { return row[2]; }

    public String getCity() { return row[3]; }

    public String getDistrict() { return row[4]; }

    public String getTownship() { return row[5]; }

    /** The address split before its first digit: "望京街9号" -> 望京街, 9号. */
    public StreetNumber getStreetNumber() {
        String[] s = row[6].split("(?=\\d)", 2);
        return new StreetNumber(s[0], s.length > 1 ? s[1] : "");
    }

    public List<BusinessArea> getBusinessAreas() {
        List<BusinessArea> areas = new ArrayList<>();
        for (String name : row[9].split(",")) areas.add(new BusinessArea(name));
        return areas;
    }

    public String getFormatAddress() {
        // Built from the row, leaving out a city equal to the province; the real class returns the
        // server's formatted address.
        return row[2] + (row[3].equals(row[2]) ? "" : row[3]) + row[4] + row[5] + row[6];
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel p, int flags) { p.writeStringArray(row); }

    public static final Creator<RegeocodeAddress> CREATOR = new Creator<RegeocodeAddress>() {
        public RegeocodeAddress createFromParcel(Parcel p) { return new RegeocodeAddress(p.createStringArray()); }

        public RegeocodeAddress[] newArray(int n) { return new RegeocodeAddress[n]; }
    };
}
