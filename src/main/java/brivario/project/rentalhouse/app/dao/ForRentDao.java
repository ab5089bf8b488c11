/*
 * Lists rooms for the rent screen, filtered by a keyword on the room's name or its house's name.
 * Each room is tagged with its house name and ordered by house.
 */
package brivario.project.rentalhouse.app.dao;

import org.xutils.db.Selector;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.StringUtils;

import static brivario.project.rentalhouse.app.dao.DbHelper.orEmpty;

public class ForRentDao {
    /** Rooms whose room or house name holds the keyword (all when it is empty), with houseName, by house. */
    public static List<Room> getRentRooms(String keyword) {
        // On a database failure DbHelper.get returns the empty list passed as its default.
        return DbHelper.get(db -> {
            Selector<Room> selector = db.selector(Room.class).orderBy("orderNum");
            if (!StringUtils.isEmpty(keyword)) {
                String like = "%" + keyword + "%";
                List<String> hids = new ArrayList<>();
                for (House h : orEmpty(db.selector(House.class).where("houseName", "like", like).findAll())) hids.add(h.getId());
                // A house-name match is first turned into house ids, so a room qualifies when its
                // own name matches or its house is among those ids.
                selector.where("roomName", "like", like).or("houseId", "in", hids);
            }
            List<Room> rooms = orEmpty(selector.findAll()), result = new ArrayList<>();
            // Houses come in HouseDao.getHouseList order and rooms in orderNum order within each
            // house; a room whose house is not in that list is left out.
            for (House house : HouseDao.getHouseList())
                for (Room room : rooms)
                    if (house.getId().equals(room.getHouseId())) {
                        room.setHouseName(house.getHouseName());
                        result.add(room);
                    }
            return result;
        }, new ArrayList<>());
    }
}
