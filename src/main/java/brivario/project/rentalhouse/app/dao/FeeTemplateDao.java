package brivario.project.rentalhouse.app.dao;

import java.util.List;

import brivario.project.rentalhouse.app.entity.FeeTemplate;

public class FeeTemplateDao {
    /** The house's fee templates, or the system ones when hid is null or the house has none. */
    public static List<FeeTemplate> getFeeTemplateByHouseOrSys(String hid) {
        List<FeeTemplate> list = DbHelper.orEmpty(DbHelper.get(db -> db.selector(FeeTemplate.class).where("houseId", "=", hid).orderBy("id").findAll(), null));
        return list.isEmpty() && hid != null ? getFeeTemplateByHouseOrSys(null) : list;
    }
}
