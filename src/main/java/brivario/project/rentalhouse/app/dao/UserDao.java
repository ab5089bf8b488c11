/*
 * Gives access to the userInfo and bankAccount tables through DbHelper: the user is the first
 * userInfo row, update inserts or overwrites it by id, and a house's accounts come back in id
 * order.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.UserInfo;

public class UserDao {
    /** The signed-in user (the row sign-in leaves), or null. */
    public static UserInfo getUser() {
        return DbHelper.get(db -> db.findFirst(UserInfo.class), null);
    }

    public static boolean update(UserInfo user) {
        return DbHelper.write(db -> db.saveOrUpdate(user));
    }

    public static List<BankAccount> getAccountByHid(String hid) {
        return DbHelper.orEmpty(DbHelper.get(db -> db.selector(BankAccount.class).where("houseId", "=", hid).orderBy("id").findAll(), null));
    }
}
