// Stand-in for AMap search SDK's PoiSearch (a server): searches PoiData by keyword, "|"-separated types, city or district and radius; answers on the main thread after the call.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    /**
     * Only these five top-level categories are known by name, so other category names match
     * nothing here, unlike the real server.
     */
    private static final Map<String, String> CATEGORIES = Map.of("05", "餐饮服务", "07", "生活服务", "10", "住宿服务", "12", "商务住宅", "14", "科教文化服务");
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, types, city;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public PoiSearch(Context context, Query query) { this.query = query; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    /**
     * Matching is a substring test on name or address; without a bound rows keep file order, with
     * no server ranking.
     */
    public void searchPOIAsyn() {
        List<String[]> found = new ArrayList<>();
        for (String[] row : PoiData.ROWS) {
            if ((row[0].contains(query.keyword) || row[6].contains(query.keyword)) && isType(row[1])
                    && (query.city == null || row[3].startsWith(query.city) || row[4].startsWith(query.city))
                    && (bound == null || distance(row) <= bound.radius)) found.add(row);
        }
        // nearest first within a bound; the first page of 20
        if (bound != null) found.sort(Comparator.comparingDouble(this::distance));
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (String[] row : found.subList(0, Math.min(20, found.size()))) pois.add(new PoiItem(row));
        new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(new PoiResult(query, pois), 1000));
    }

    private boolean isType(String code) {
        for (String t : query.types.split("\\|")) {
            if (code.startsWith(t) || t.equals(CATEGORIES.get(code.substring(0, 2)))) return true;
        }
        return false;
    }

    private double distance(String[] row) {
        return PoiData.meters(row, bound.center.getLatitude(), bound.center.getLongitude());
    }
}
