/*
 * Tests the local DAOs against a fresh database before each test. They cover saving, updating and
 * deleting a house together with its rooms, room items, pictures, accounts and facilities,
 * including failed writes that must leave nothing behind. They also cover the region tree from
 * provinces down to districts, rent-room search by house or room name, and fee templates and meter
 * fee names.
 */
package brivario.project.rentalhouse.app.dao;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.db.sqlite.SqlInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    @Before
    public void fresh() throws Exception {
        TestApp.fresh();
    }

    private static House house(String id, String name, long order) {
        House h = new House();
        h.setId(id);
        h.setHouseName(name);
        h.setOrderNum(order);
        return h;
    }

    /**
     * Each room carries one RoomItem and one Picture, so row counts show whether a room's children
     * were written and later removed.
     */
    private static Room room(String id, String name) {
        Room r = new Room();
        r.setId(id);
        r.setRoomName(name);
        r.itemList = Arrays.asList(new RoomItem());
        r.pics = Arrays.asList(new Picture());
        return r;
    }

    /**
     * Rooms become "houseName/id" and areas their name. Any other object is cast to Facilities, so
     * a list of some other type throws ClassCastException.
     */
    private static List<String> names(List<?> list) {
        List<String> names = new ArrayList<>();
        for (Object o : list) names.add(o instanceof Room ? ((Room) o).getHouseName() + "/" + ((Room) o).getId()
                : o instanceof Area ? ((Area) o).getAreaName() : ((Facilities) o).getFacilitiesName());
        return names;
    }

    private static long count(Class<?> table) throws Exception {
        return DbHelper.db().selector(table).count();
    }

    @Test
    public void houseIsSavedUpdatedAndDeletedWithItsParts() throws Exception {
        List<Facilities> all = HouseDao.getFacilities();
        assertEquals(14, all.size());
        House h = house("H1", "阳光小区", 1);
        // Saves two rooms, one account and the first two of the 14 preloaded facilities; the list
        // of all facilities stays at 14.
        assertTrue(HouseDao.save(h, Arrays.asList(room("R1", "101"), room("R2", "102")),
                Arrays.asList(new BankAccount()), all.subList(0, 2)));
        assertEquals("阳光小区", HouseDao.getById("H1").getHouseName());
        assertEquals(1, HouseDao.getHouseList().size());
        assertEquals(1, UserDao.getAccountByHid("H1").size());
        assertEquals(Arrays.asList("床", "衣柜"), names(HouseDao.getFacilitiesByHid("H1")));
        assertEquals(14, HouseDao.getFacilities().size());
        assertEquals(2, count(RoomItem.class));

        // A failed write returns false and leaves nothing behind: the room id R1 is taken.
        assertFalse(HouseDao.save(house("H2", "锦绣花园", 2), Arrays.asList(room("R1", "201")), null, null));
        // R2 already exists, so adding it again fails too.
        assertFalse(RoomDao.save(h, room("R2", "102")));
        assertNull(HouseDao.getById("H2"));
        // Still two rooms: the failed save of H2 left no R1 copy and no house.
        assertEquals(2, count(Room.class));

        h.setHouseName("阳光新城");
        // Update replaces rather than adds: two accounts, not three, and only the third facility.
        // The call with nulls right after keeps them, as the following assertions show.
        assertTrue(HouseDao.update(h, Arrays.asList(new BankAccount(), new BankAccount()), all.subList(2, 3)));
        assertTrue(HouseDao.update(h, null, null));
        assertEquals("阳光新城", HouseDao.getById("H1").getHouseName());
        assertEquals(2, UserDao.getAccountByHid("H1").size());
        assertEquals(Arrays.asList("空调"), names(HouseDao.getFacilitiesByHid("H1")));
        // Updating an unknown house inserts it, so the list grows to two.
        assertTrue(HouseDao.update(house("H3", "新房", 3), null, null));
        assertEquals(2, HouseDao.getHouseList().size());

        assertTrue(HouseDao.delete(h));
        assertNull(HouseDao.getById("H1"));
        assertEquals(1, HouseDao.getHouseList().size());
        // Deleting the house also removes its rooms, room items, pictures and accounts, so the
        // four counts add up to 0.
        assertEquals(0, count(Room.class) + count(RoomItem.class) + count(Picture.class) + count(BankAccount.class));
        assertTrue(HouseDao.getFacilitiesByHid("H1").isEmpty());
        // With H1 gone, room id R1 is free to be saved again.
        assertTrue(RoomDao.save(h, room("R1", "101")));
    }

    @Test
    public void regionsDrillFromProvincesToDistricts() {
        // Code -1 asks for the top level: 34 entries, the first being 北京市. Each level's codes lead
        // to the next level down.
        List<Area> provinces = HouseDao.getAllAreaByCode(-1);
        assertEquals(34, provinces.size());
        assertEquals("北京市", provinces.get(0).getAreaName());
        assertFalse(provinces.get(0).isForeign());
        // An Area with no fields set counts as foreign.
        assertTrue(new Area().isForeign());
        List<Area> beijing = HouseDao.getAllAreaByCode(provinces.get(0).getAreaCode());
        assertEquals(Arrays.asList("市辖区"), names(beijing));
        List<Area> districts = HouseDao.getAllAreaByCode(beijing.get(0).getAreaCode());
        assertEquals(16, districts.size());
        assertTrue(names(districts).contains("海淀区"));
        assertTrue(names(HouseDao.getAllAreaByCode(440000)).contains("深圳市"));
        assertTrue(names(HouseDao.getAllAreaByCode(410000)).contains("济源市"));
        // An unmatched code gives null here, not an empty list.
        assertNull(HouseDao.getAllAreaByCode(710000));
    }

    @Test
    public void rentRoomsMatchRoomOrHouseNameByHouse() {
        HouseDao.save(house("H2", "锦绣花园", 2), Arrays.asList(room("R3", "阳光房")), null, null);
        HouseDao.save(house("H1", "阳光小区", 1), Arrays.asList(room("R1", "101"), room("R2", "102")), null, null);
        // "阳光" matches H1's name and the room name 阳光房 under H2. Rows are ordered by house order,
        // so H1's two rooms come first although H2 was saved earlier.
        assertEquals(Arrays.asList("阳光小区/R1", "阳光小区/R2", "锦绣花园/R3"), names(ForRentDao.getRentRooms("阳光")));
        assertEquals(Arrays.asList("阳光小区/R2"), names(ForRentDao.getRentRooms("102")));
        assertEquals(3, ForRentDao.getRentRooms(null).size());
        // A lone quote yields no rows instead of a failed query.
        assertEquals(0, ForRentDao.getRentRooms("'").size());
    }

    @Test
    public void feeTemplatesAndMeterFees() throws Exception {
        // A null house gives the six system templates, and a house with none of its own (H1) gets
        // the same six.
        List<FeeTemplate> sys = FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
        assertEquals(6, sys.size());
        assertEquals("水费", sys.get(0).getFeeTempName());
        assertEquals(1, sys.get(0).getFeeTempType());
        assertEquals(6, FeeTemplateDao.getFeeTemplateByHouseOrSys("H1").size());
        // The fresh database may lack the billFee table, so it is created before raw rows go in.
        DbHelper.db().getTable(brivario.project.rentalhouse.app.entity.BillFee.class).createTableIfNotExists();
        DbHelper.db().execNonQuery(new SqlInfo("INSERT INTO billFee (feeName, feeType) VALUES ('水费', 1), ('水费', 1), ('卫生费', 0)"));
        // Of the three rows, the duplicate 水费 is listed once and the type-0 fee is left out.
        assertEquals(Arrays.asList("水费"), BillFeeDao.getAllMeterFees());
    }
}
