package brivario.project.rentalhouse.app.appapi;

import java.util.List;

public class BillApi {
    /** Stores the fee names hidden on bills: prices (isPrice) or meter readings. */
    public static AppApi.AppApiResponse updHideMeter(List<String> names, boolean isPrice) {
        return AppApi.post("Bill/UpdHideMeter", "Names", names, "IsPrice", isPrice);
    }
}
