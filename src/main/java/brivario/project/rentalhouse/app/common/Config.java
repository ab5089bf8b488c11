/*
 * Reads and writes the app's settings in a private SharedPreferences file named "config": the API
 * server, the located area, the last city and coordinates, the hidden bill fees and the reminder
 * switches. Every write goes through the put helpers, which use apply, so the value reaches the
 * in-memory map at once and a read right after a write sees it. Doubles are kept as text and lists
 * as JSON text, and both are parsed back on each read.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Config {
    /**
     * Looked up on each call; Android hands back the same cached instance for the same file name,
     * so this stays cheap.
     */
    private static SharedPreferences sp() {
        return x.app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    private static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** Base URL of the API server (AppApi); by default the stand-in server on this machine. */
    public static String getApiServer() {
        return sp().getString("apiServer", "http://127.0.0.1:8080");
    }

    public static void setApiServer(String url) {
        put("apiServer", url);
    }

    public static void setCountry(String country) {
        put("country", country);
    }

    public static void setProvince(String province) {
        put("province", province);
    }

    public static void setCity(String city) {
        put("city", city);
    }

    public static void setDistrict(String district) {
        put("district", district);
    }

    public static String getLastCity() {
        return sp().getString("lastCity", "");
    }

    public static void setLastCity(String city) {
        put("lastCity", city);
    }

    public static double getLastLongitude() {
        // Stored as text by setLastLongitude; with nothing saved the default "0" gives 0.0, and
        // the latitude works the same way.
        return Double.parseDouble(sp().getString("lastLongitude", "0"));
    }

    public static void setLastLongitude(double longitude) {
        put("lastLongitude", String.valueOf(longitude));
    }

    public static double getLastLatitude() {
        return Double.parseDouble(sp().getString("lastLatitude", "0"));
    }

    public static void setLastLatitude(double latitude) {
        put("lastLatitude", String.valueOf(latitude));
    }

    /** House types are 1-based: type n is element n - 1. */
    public static String[] getHouseTypeNames() {
        return x.app().getResources().getStringArray(R.array.house_type_names);
    }

    public static List<String> getHidePrices() {
        return getList("hidePrices");
    }

    public static void setHidePrices(String json) {
        put("hidePrices", json);
    }

    public static List<String> getHideNum() {
        return getList("hideNum");
    }

    public static void setHideNum(String json) {
        put("hideNum", json);
    }

    private static List<String> getList(String key) {
        // The stored text is the JSON array given to setHidePrices or setHideNum; with no entry
        // "[]" gives an empty list, and a stored JSON null makes Gson return null, which is
        // replaced by a new empty list.
        List<String> list = new Gson().fromJson(sp().getString(key, "[]"), new TypeToken<List<String>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static boolean getBillTxtSend() {
        // Both bill switches read false until they are first set.
        return sp().getBoolean("billTxtSend", false);
    }

    public static void setBillTxtSend(boolean send) {
        put("billTxtSend", send);
    }

    public static boolean getBillIsVibrate() {
        return sp().getBoolean("billIsVibrate", false);
    }

    public static void setBillIsVibrate(boolean vibrate) {
        put("billIsVibrate", vibrate);
    }

    /** The minute whose reminders were last handled. */
    public static void setNoticeMinute(int minute) {
        sp().edit().putInt("noticeMinute", minute).apply();
    }

    public static int getNoticeMinute() {
        // Returns -1 when no minute has been stored yet.
        return sp().getInt("noticeMinute", -1);
    }
}
