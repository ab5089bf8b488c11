package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

public class HouseApi {
    /** New house with its rooms (configs = the same rooms' settings, in the same order); any list may be null.
     *  Content: {"HouseId", "SortNo", "Rooms": [{"RoomId", "SortNo"}, ...] in the order of rooms}. */
    public static AppApi.AppApiResponse addHouse(House house, List<BankAccount> accounts, List<Facilities> facilities,
                                                 List<Room> rooms, List<Room> configs, String buildingNo) {
        return AppApi.post("House/Add", "House", house, "Accounts", accounts, "Facilities", facilities,
                "Rooms", rooms, "Configs", configs, "BuildingNo", buildingNo);
    }

    /** Writes the ids and sort numbers of addHouse's content into the house and the rooms of both lists. */
    public static void parseHouseAdd(String content, House house, List<Room> rooms, List<Room> configs) {
        JsonObject c = JsonParser.parseString(content).getAsJsonObject();
        house.setId(c.get("HouseId").getAsString());
        house.setOrderNum(c.get("SortNo").getAsLong());
        JsonArray ids = c.getAsJsonArray("Rooms");
        for (List<Room> list : Arrays.asList(rooms, configs)) {
            for (int i = 0; list != null && i < list.size(); i++) {
                JsonObject r = ids.get(i).getAsJsonObject();
                Room room = list.get(i);
                room.setId(r.get("RoomId").getAsString());
                room.setOrderNum(r.get("SortNo").getAsInt());
            }
        }
    }

    /** Null lists are left as the server has them. */
    public static AppApi.AppApiResponse updateHouse(House house, List<BankAccount> accounts, List<Facilities> facilities) {
        return AppApi.post("House/Update", "HouseId", house.getId(), "House", house, "Accounts", accounts, "Facilities", facilities);
    }

    /** Deletes the house with its rooms. */
    public static AppApi.AppApiResponse deleteHouse(House house) {
        return AppApi.post("House/Delete", "HouseId", house.getId());
    }
}
