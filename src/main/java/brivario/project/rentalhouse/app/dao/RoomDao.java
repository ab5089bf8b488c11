package brivario.project.rentalhouse.app.dao;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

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
