package brivario.project.rentalhouse.app.common;

import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class AppUtils {
    private static long lastClickTime;

    /** True when called again within 800 ms of the last call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < 800;
        lastClickTime = now;
        return fast;
    }

    /** Reads a key of a JSON object given as its text (or anything whose toString() is that text). */
    public static String getStrByJson(Object json, String key) {
        JsonElement value = JsonParser.parseString(String.valueOf(json)).getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static int getIdByJson(Object json, String key) {
        String value = getStrByJson(json, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
