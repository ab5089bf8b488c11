package brivario.project.rentalhouse.app.common;

import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;

/** The signed-in user's rights, kept in UserInfo.authority as "Module:ops" pairs split by ';' (e.g. "House:CRU;Room:R"). */
public class AuthorityUtil {
    public static boolean haveAuthority(String module, String op) {
        UserInfo user = UserDao.getUser();
        if (user == null) return false;
        if (user.isMainAccount()) return true;
        for (String pair : String.valueOf(user.getAuthority()).split(";")) {
            String[] kv = pair.split(":");
            if (kv.length == 2 && kv[0].equals(module) && kv[1].contains(op)) return true;
        }
        return false;
    }
}
