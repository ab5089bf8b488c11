/*
 * Holds the goldInfo object that Gson, through the shared AppApi.GSON, fills by field name from a
 * JSON string.
 */
package brivario.project.rentalhouse.app.entity;

import brivario.project.rentalhouse.app.appapi.AppApi;

/** The content of GoldApi.getGoldInfo(). */
public class GetGoldInfo {
    private GoldInfo goldInfo;

    public static GetGoldInfo objectFromData(String str) {
        return AppApi.GSON.fromJson(str, GetGoldInfo.class);
    }

    public GoldInfo getGoldInfo() {
        return goldInfo;
    }
}
