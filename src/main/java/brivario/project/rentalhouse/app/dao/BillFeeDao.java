/*
 * Reads bill fees through DbHelper; get yields null on failure or no rows, and orEmpty turns that
 * into an empty list.
 */
package brivario.project.rentalhouse.app.dao;

import org.xutils.db.table.DbModel;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.BillFee;

public class BillFeeDao {
    /** The distinct names of the meter fees (type 1) on bills. */
    public static List<String> getAllMeterFees() {
        List<String> names = new ArrayList<>();
        // groupBy on feeName leaves one DbModel per distinct name, holding only the feeName
        // column.
        for (DbModel m : DbHelper.orEmpty(DbHelper.get(db -> db.selector(BillFee.class).where("feeType", "=", 1)
                .groupBy("feeName").select("feeName").findAll(), null))) names.add(m.getString("feeName"));
        return names;
    }
}
