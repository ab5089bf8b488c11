package brivario.project.rentalhouse.app.appapi;

public class GoldApi {
    /** Content: {"GoldInfo": {"Gold", "RoomMax", "ResidualCount"}}, read with GetGoldInfo. */
    public static AppApi.AppApiResponse getGoldInfo() {
        return AppApi.post("Gold/Info");
    }
}
