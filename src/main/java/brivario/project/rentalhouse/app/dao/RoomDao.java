package brivario.project.rentalhouse.app.dao;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.List;

import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;

public class RoomDao {
    /** Adds the room with its items and pictures and stores the house as the room screen changed it. */
    public static boolean save(House house, Room room) {
        return DbHelper.write(db -> {
            db.saveOrUpdate(house);
            save(db, house, room);
        });
    }

    /** The house's rooms in their sort order. */
    public static List<Room> getRoomsByHid(String hid) {
        return DbHelper.orEmpty(DbHelper.get(db -> db.selector(Room.class).where("houseId", "=", hid).orderBy("orderNum").findAll(), null));
    }

    /** The room with its items and pictures, or null. */
    public static Room getById(String id) {
        return DbHelper.get(db -> {
            Room room = db.findById(Room.class, id);
            if (room != null) {
                room.itemList = DbHelper.orEmpty(db.selector(RoomItem.class).where("roomId", "=", id).findAll());
                room.pics = DbHelper.orEmpty(db.selector(Picture.class).where("roomId", "=", id).findAll());
            }
            return room;
        }, null);
    }

    /** Stores the room's own details (not its items or pictures). */
    public static boolean update(Room room) {
        return DbHelper.write(db -> db.update(room));
    }

    static void save(DbManager db, House house, Room room) throws DbException {
        room.setHouseId(house.getId());
        db.save(room);
        if (room.itemList != null) for (RoomItem item : room.itemList) {
            item.setRoomId(room.getId());
            db.save(item);
        }
        if (room.pics != null) for (Picture pic : room.pics) {
            pic.setRoomId(room.getId());
            db.save(pic);
        }
    }
}
