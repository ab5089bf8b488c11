/*
 * Drives the address screens under Robolectric: nearby and keyword search, city switching and
 * manual entry on AddressSearchActivity; the map picker AddressAMapActivity with a given point, a
 * granted location fix or no fix; region picking in LocationProvinceAcitivty; and
 * AMapLocationManager's broadcasts. Location is steered through the shadow LocationManager's last
 * known network location via fix(), screens are built through start(), which drains the main
 * looper, and results are read back from result intents, Config and local broadcasts. Each test
 * starts from TestApp.fresh(); only regionReturnsOrSavesCity also runs the local server, and stops
 * it before its last assertion.
 */
package brivario.project.rentalhouse.app.activity.house;

import static org.junit.Assert.*;
import static brivario.project.rentalhouse.app.TestApp.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.Looper;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.*;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.*;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.*;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.widgets.SearchView;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        TestApp.fresh();
    }

    /**
     * A latitude of exactly 0 means "no fix": the last known location is set to null instead of a
     * Location at (0, 0).
     */
    void fix(double lat, double lon) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("network", lat == 0 ? null : l);
        // Coarse location permission is granted on every call, so the no-fix case comes from the
        // missing location, not from a refused permission.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
    }

    <T extends Activity> T start(Class<T> c, Intent i) {
        // setClass points the given intent at the activity class; setup() runs create, start and
        // resume, and idle() then runs whatever those posted.
        T a = Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
        idle();
        return a;
    }

    /**
     * Every search here uses searchType HOUSE in 北京市; only the coordinates change between tests.
     */
    static Intent point(double lat, double lon) {
        return new Intent().putExtra("searchType", "HOUSE").putExtra("city", "北京市").putExtra("latitude", lat).putExtra("longitude", lon);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String titles(Activity a) {
        List<String> t = new ArrayList<>();
        // Reads the adapter's data list rather than the visible rows, so the order in the string
        // is the adapter's order.
        for (Object o : ((BaseQuickAdapter) rv(a).getAdapter()).getData()) t.add(((PoiItem) o).getTitle());
        return t.toString();
    }

    static void type(Activity a, String text) {
        ((SearchView) a.findViewById(R.id.sh_search)).setText(text);
    }

    static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.rv_sites);
    }

    @Test
    public void searchNearbyNarrowsPicks() {
        AddressSearchActivity a = start(AddressSearchActivity.class, point(39.996, 116.47));
        // The five nearby picks for the start point, in the order the adapter holds them.
        assertEquals("[望京花园, 望京西园三区, 望京SOHO, 花家地小区, 万科星园]", titles(a));
        type(a, "万科");
        idle();
        assertEquals("[万科星园, 万科青青家园]", titles(a));
        // The second row after filtering, so the pick is 万科青青家园.
        rv(a).getChildAt(1).performClick();
        idle();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("万科青青家园小红门地区小红门", ((PoiItem) r.getParcelableExtra("poiItem")).getTitle() + r.getStringExtra("townShip")
                + ((BusinessArea) r.getParcelableArrayListExtra("businessAreas").get(0)).getName());
        // The last city and latitude come from the picked place, not the start point: the latitude
        // reads 39.839, while the screen was opened at 39.996.
        assertEquals("北京市39.839", Config.getLastCity() + Config.getLastLatitude());
    }

    @Test
    public void searchCityStaleNotFound() {
        AddressSearchActivity a = start(AddressSearchActivity.class, point(39.996, 116.47));
        // Opens the city picker; its intent is kept so its result can be delivered after the
        // keyword is typed.
        a.findViewById(R.id.tv_city).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        type(a, "万科");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", "杭州市"));
        // the first answer, for 北京, is stale by now and changes nothing
        String before = titles(a);
        while (titles(a).equals(before)) shadowOf(Looper.getMainLooper()).runOneTask();
        // Runs one main-looper task at a time until the list changes, so the result asserted is
        // the first change after the city switch.
        assertEquals("[万科良渚文化村]", titles(a));
        type(a, "湖滨路");
        idle();
        // Taps the add button in the first row after typing 湖滨路; the result carries the typed text
        // as the house name with isNotFindAddress true.
        rv(a).getChildAt(0).findViewById(R.id.tv_add).performClick();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals("湖滨路true", r.getStringExtra("houseName") + r.getBooleanExtra("isNotFindAddress", false));
    }

    static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    @Test
    public void mapWithPointShowsAndReturnsAddress() {
        AddressAMapActivity a = start(AddressAMapActivity.class, point(39.9955, 116.4732));
        String ad = "朝阳区望京街道广顺北大街16号";
        // Joins camera latitude, first marker longitude and the address label into one string so a
        // single assertion covers all three.
        assertEquals("39.9955116.4732" + ad, map(a).getCameraPosition().target.latitude + ""
                + map(a).getMapScreenMarkers().get(0).getPosition().longitude + text(a, R.id.tv_address));
        a.findViewById(R.id.tv_sure).performClick();
        Intent r = shadowOf(a).getResultIntent();
        // The returned regeocodeAddress's formatted address starts with the city, while the
        // address extra holds only the shorter form shown on screen.
        assertEquals("北京市" + ad + ad + 39.9955 + 116.4732, ((RegeocodeAddress) r.getParcelableExtra("regeocodeAddress")).getFormatAddress()
                + r.getStringExtra("address") + r.getDoubleExtra("latitude", 0) + r.getDoubleExtra("longitude", 0));
    }

    @Test
    public void mapWithoutPointLocatesOrFallsBack() {
        AddressAMapActivity a = start(AddressAMapActivity.class, new Intent());
        // The fix is set after the screen opens, so it is only read once the dialog's positive
        // button is tapped.
        fix(30.286, 120.137);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals("30.286西湖区翠苑街道文三路371号", map(a).getCameraPosition().target.latitude + text(a, R.id.tv_address));
        // With no fix, a second screen opened without a point falls back to a map center whose
        // longitude is 116.38.
        fix(0, 0);
        a = start(AddressAMapActivity.class, new Intent());
        assertEquals("116.38西城区椿树街道宣武门西大街28号", map(a).getCameraPosition().target.longitude + text(a, R.id.tv_address));
    }

    /**
     * The receiver is never unregistered, so every listen() keeps collecting until the application
     * is torn down.
     */
    List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { heard.add(i); }
        }, new IntentFilter(action));
        return heard;
    }

    static List<String> names(ListView lv) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) n.add(((Area) lv.getItemAtPosition(i)).getAreaName());
        return n;
    }

    /**
     * With a null name nothing is tapped; the call only waits for next to appear in the list.
     */
    static void pick(ListView lv, String name, String next) throws Exception {
        if (name != null) lv.performItemClick(null, names(lv).indexOf(name), 0);
        // until comes from TestApp and keeps polling the condition, so lists filled asynchronously
        // are waited for.
        until(() -> names(lv).contains(next));
    }

    @Test
    public void regionReturnsOrSavesCity() throws Exception {
        fix(30.286, 120.137);
        // isUpdateInfo false makes the screen return the chosen city as a result.
        LocationProvinceAcitivty a = start(LocationProvinceAcitivty.class, new Intent().putExtra("isUpdateInfo", false));
        ListView lv = a.findViewById(R.id.lv_province);
        pick(lv, null, "北京市");
        // The last row is 海外, and the location label shows the located province and city.
        assertEquals("海外浙江省杭州市", names(lv).get(lv.getCount() - 1) + text(a, R.id.tv_location));
        pick(lv, "北京市", "朝阳区"); // via 市辖区
        lv.performItemClick(null, names(lv).indexOf("朝阳区"), 0);
        assertEquals("朝阳区", shadowOf(a).getResultIntent().getStringExtra("city"));

        // The second half saves the pick to the user profile, so it needs the server and listens
        // for the user-info broadcast.
        TestServer.start();
        List<Intent> heard = listen("brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate");
        fix(0, 0);
        // No isUpdateInfo extra here, and this time the pick is saved instead of returned.
        a = start(LocationProvinceAcitivty.class, new Intent());
        lv = a.findViewById(R.id.lv_province);
        pick(lv, null, "浙江省");
        assertEquals("定位失败", text(a, R.id.tv_location));
        pick(lv, "浙江省", "杭州市");
        lv.performItemClick(null, names(lv).indexOf("杭州市"), 0);
        // Waits for the broadcast before stopping the server, so the save has finished before the
        // area is read back.
        until(() -> !heard.isEmpty());
        TestServer.stop();
        // The stored area joins the province and the city: 浙江省杭州市.
        assertEquals("浙江省杭州市", UserDao.getUser().getArea());
    }

    @Test
    public void locationFillsConfigAndBroadcasts() {
        // The success listener stays registered for the rest of the test, so its count also covers
        // the second init().
        List<Intent> heard = listen("brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess");
        fix(39.996, 116.47);
        new AMapLocationManager().init(app);
        idle();
        AMapLocation l = heard.get(0).getParcelableExtra("aMapLocation");
        assertEquals("北京市朝阳区39.996", l.getCity() + l.getDistrict() + l.getLatitude());
        // The district also lands in the "config" shared preferences under "district".
        assertEquals("朝阳区", app.getSharedPreferences("config", 0).getString("district", null));
        // Registered only now, so failed counts only the second, fix-less run.
        List<Intent> failed = listen("brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
        fix(0, 0);
        new AMapLocationManager().init(app);
        idle();
        assertEquals(List.of(1, 1), List.of(heard.size(), failed.size())); // no fix: only the failure is told
    }
}
