/*
 * Robolectric tests of the house, room and gold APIs against TestServer, which is started before
 * each test and stopped after it. One test adds a house with two rooms, checks the ids and order
 * numbers that come back, and tracks the free room quota as rooms are added and the house is
 * deleted. The other checks the error codes for an unknown house and room. It then points the API
 * at a closed port to get a network error and checks the toast that MainActivity.handleError shows
 * for each case.
 */
package brivario.project.rentalhouse.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Remaining free room quota, parsed from the gold info response.
     */
    private static int residual() {
        return GetGoldInfo.objectFromData(GoldApi.getGoldInfo().content.toString()).getGoldInfo().getResidualCount();
    }

    /**
     * Serializes the entity with the app's Gson and reads its OrderNum property as a string.
     */
    private static String orderNum(Object entity) {
        return AppApi.GSON.toJsonTree(entity).getAsJsonObject().get("OrderNum").getAsString();
    }

    @Test
    public void addHouseAndRoomGetServerIdsAndUseTheFreeQuota() {
        House house = new House();
        // rooms and configs pair up by index, and parseHouseAdd gives each pair the same id.
        List<Room> rooms = Arrays.asList(new Room(), new Room()), configs = Arrays.asList(new Room(), new Room());
        int before = residual();
        AppApi.AppApiResponse res = HouseApi.addHouse(house, null, null, rooms, configs, "1");
        assertEquals("SUCCESS", res.resultCode);
        HouseApi.parseHouseAdd(res.content.toString(), house, rooms, configs);
        assertEquals(AppUtils.getStrByJson(res.content, "HouseId"), house.getId());
        assertEquals("1", orderNum(house));
        for (int i = 0; i < 2; i++) {
            assertEquals(rooms.get(i).getId(), configs.get(i).getId());
            assertEquals(String.valueOf(i + 1), orderNum(rooms.get(i)));
            assertEquals(String.valueOf(i + 1), orderNum(configs.get(i)));
        }
        assertNotEquals(rooms.get(0).getId(), rooms.get(1).getId());
        // Each of the two new rooms used one unit of quota.
        assertEquals(before - 2, residual());

        res = RoomApi.addRoom(house, new Room());
        // A room added afterwards gets sort number 3, after the two rooms already there.
        assertEquals(3, AppUtils.getIdByJson(res.content, "SortNo"));
        assertEquals(before - 3, residual());
        assertEquals("SUCCESS", HouseApi.deleteHouse(house).resultCode);
        // Deleting the house gives back the quota of all three rooms.
        assertEquals(before, residual());
    }

    @Test
    public void unknownHouseOrRoomIsRefusedAndNoServerIsANetworkFailure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        House unknown = new House();
        unknown.setId("none");
        AppApi.AppApiResponse res = HouseApi.updateHouse(unknown, null, null);
        assertEquals("HouseNotExist", res.resultCode);
        activity.handleError(res);
        // The toast is posted to the main looper, which must run before the latest toast can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("房产不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("HouseNotExist", HouseApi.deleteHouse(unknown).resultCode);
        assertEquals("HouseNotExist", RoomApi.addRoom(unknown, new Room()).resultCode);
        assertEquals("RoomNotExist", RoomApi.updateRoom(new Room()).resultCode);

        // Binding port 0 takes a free port, and closing it at once leaves a port with nothing
        // listening, so the next call fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            Config.setApiServer("http://127.0.0.1:" + s.getLocalPort());
        }
        res = GoldApi.getGoldInfo();
        assertEquals(AppApi.NET_ERROR, res.resultCode);
        activity.handleError(res);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
