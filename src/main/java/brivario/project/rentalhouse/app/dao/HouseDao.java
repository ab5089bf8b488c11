/*
 * Reads and writes houses and the rows that hang off them (rooms, room items, pictures, bank
 * accounts, facilities), with reads going through DbHelper.get and writes through DbHelper.write.
 * Accounts, facilities and rooms point at a house by their houseId column, while room items and
 * pictures point at a room by roomId. save and update share replace, which swaps a house's
 * accounts or facilities only for a list that is not null. delete clears each room's items and
 * pictures before the rooms, accounts, facilities and the house itself.
 */
package brivario.project.rentalhouse.app.dao;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;

import static brivario.project.rentalhouse.app.dao.DbHelper.get;
import static brivario.project.rentalhouse.app.dao.DbHelper.write;

public class HouseDao {
    /** The facilities to choose from (rows of no house). */
    public static List<Facilities> getFacilities() {
        return getFacilitiesByHid(null);
    }

    /**
     * The facility rows of one house in id order; xUtils' WhereBuilder turns "= null" into IS
     * NULL, which is how getFacilities reaches the rows that belong to no house.
     */
    public static List<Facilities> getFacilitiesByHid(String hid) {
        return get(db -> db.selector(Facilities.class).where("houseId", "=", hid).orderBy("id").findAll(), null);
    }

    /**
     * The house id is a caller-assigned string key; null is the fallback passed to DbHelper.get.
     */
    public static House getById(String id) {
        return get(db -> db.findById(House.class, id), null);
    }

    /**
     * All houses in ascending orderNum, passed through DbHelper.orEmpty.
     */
    public static List<House> getHouseList() {
        return DbHelper.orEmpty(get(db -> db.selector(House.class).orderBy("orderNum").findAll(), null));
    }

    /** The areas under parentCode (-1 = provinces), or null when there are none. */
    public static List<Area> getAllAreaByCode(int parentCode) {
        // An empty list is turned into null here, so callers must test for null, not for size;
        // e.g. parentCode -1 asks for the provinces.
        List<Area> areas = get(db -> db.selector(Area.class).where("parentCode", "=", parentCode).orderBy("areaCode").findAll(), null);
        return areas == null || areas.isEmpty() ? null : areas;
    }

    /** Adds a new house with its rooms, accounts and facilities. */
    public static boolean save(House house, List<Room> rooms, List<BankAccount> accounts, List<Facilities> facilities) {
        return write(db -> {
            // The house id must already be set, because each room and account takes its houseId
            // from house.getId(); a null rooms list saves no rooms.
            db.save(house);
            if (rooms != null) for (Room room : rooms) RoomDao.save(db, house, room);
            replace(db, house.getId(), accounts, facilities);
        });
    }

    /** Adds or updates the house; a non-null list replaces the house's accounts or facilities. */
    public static boolean update(House house, List<BankAccount> accounts, List<Facilities> facilities) {
        return write(db -> {
            // Rooms are left untouched here; only the house row, and any list that is not null,
            // are written.
            db.saveOrUpdate(house);
            replace(db, house.getId(), accounts, facilities);
        });
    }

    public static boolean delete(House house) {
        return write(db -> {
            // One condition serves rooms, accounts and facilities, since all three hold the house
            // id in a houseId column.
            WhereBuilder ofHouse = WhereBuilder.b("houseId", "=", house.getId());
            // Items and pictures know only their roomId, so they are removed room by room while
            // the room rows still exist to list the ids.
            for (Room room : DbHelper.orEmpty(db.selector(Room.class).where(ofHouse).findAll())) {
                db.delete(RoomItem.class, WhereBuilder.b("roomId", "=", room.getId()));
                db.delete(Picture.class, WhereBuilder.b("roomId", "=", room.getId()));
            }
            db.delete(Room.class, ofHouse);
            db.delete(BankAccount.class, ofHouse);
            db.delete(Facilities.class, ofHouse);
            db.delete(house);
        });
    }

    /**
     * Delete-then-insert: for a list that is not null, every old row of the house goes first, so
     * an empty list leaves the house with none. The caller's account objects get the house id set
     * on them and are saved as they are. Each facility is instead copied into a new object
     * carrying only the name and house id, so a pick-list row passed in keeps its own id and stays
     * in the pick list.
     */
    private static void replace(DbManager db, String hid, List<BankAccount> accounts, List<Facilities> facilities) throws DbException {
        if (accounts != null) {
            db.delete(BankAccount.class, WhereBuilder.b("houseId", "=", hid));
            for (BankAccount account : accounts) {
                account.setHouseId(hid);
                db.save(account);
            }
        }
        if (facilities != null) {
            db.delete(Facilities.class, WhereBuilder.b("houseId", "=", hid));
            for (Facilities item : facilities) {
                Facilities copy = new Facilities();
                copy.setHouseId(hid);
                copy.setFacilitiesName(item.getFacilitiesName());
                db.save(copy);
            }
        }
    }
}
