package brivario.project.rentalhouse.app.appapi;

import android.util.Base64;

import org.xutils.common.util.IOUtil;

import java.io.FileInputStream;
import java.io.IOException;

import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

public class RoomApi {
    /** Also keeps the house as the room screen left it; content: {"RoomId", "SortNo"}. */
    public static AppApi.AppApiResponse addRoom(House house, Room room) {
        return AppApi.post("Room/Add", "HouseId", house.getId(), "House", house, "Room", room);
    }

    public static AppApi.AppApiResponse updateRoom(Room room) {
        return AppApi.post("Room/Update", "RoomId", room.getId(), "Room", room);
    }

    /** Uploads the picture file at path; content: {"PicId", "Url"}. */
    public static AppApi.AppApiResponse uploadPicture(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return AppApi.post("Picture/Upload", "Data", Base64.encodeToString(IOUtil.readBytes(in), Base64.NO_WRAP));
        } catch (IOException e) {
            return new AppApi.AppApiResponse("FileError", "图片读取失败");
        }
    }
}
