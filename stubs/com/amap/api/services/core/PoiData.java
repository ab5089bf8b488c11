// Stand-in for AMap's search servers' data: the places of poi.txt.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PoiData {
    /** name, type code, province, city, district, township, address, latitude, longitude, business areas ("," separated) */
    public static final List<String[]> ROWS = new ArrayList<>();

    static {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(PoiData.class.getResourceAsStream("poi.txt"), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) ROWS.add(l.split("\t"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Metres from the place to the point. */
    public static double meters(String[] row, double lat, double lon) {
        double d = Math.PI / 180, la = Double.parseDouble(row[7]);
        return 6371000 * Math.hypot((Double.parseDouble(row[8]) - lon) * d * Math.cos((la + lat) / 2 * d), (la - lat) * d);
    }

    /** The place nearest the point within radius metres, or null. */
    public static String[] nearest(double lat, double lon, double radius) {
        String[] best = null;
        for (String[] row : ROWS) {
            if (meters(row, lat, lon) <= radius && (best == null || meters(row, lat, lon) < meters(best, lat, lon))) best = row;
        }
        return best;
    }
}
