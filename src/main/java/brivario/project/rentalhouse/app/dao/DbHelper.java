package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.UserInfo;

/** The one DaoConfig of the app's database; the seed data in assets and the signed-in user are loaded when it is created. */
public class DbHelper {
    private static final DbManager.DaoConfig CONFIG = new DbManager.DaoConfig()
            .setDbName("rentalhouse.db").setDbVersion(1).setDbOpenListener(DbHelper::seed);

    interface Query<T> {
        T run(DbManager db) throws DbException;
    }

    interface Write {
        void run(DbManager db) throws DbException;
    }

    public static DbManager db() throws DbException {
        return x.getDb(CONFIG);
    }

    /** The query's result, or orElse when it finds nothing or fails. */
    static <T> T get(Query<T> query, T orElse) {
        try {
            T result = query.run(db());
            return result == null ? orElse : result;
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
            return orElse;
        }
    }

    /** Runs the writes in one transaction; false when one fails. */
    static boolean write(Write write) {
        try {
            inTransaction(db(), write);
            return true;
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
            return false;
        }
    }

    private static void inTransaction(DbManager db, Write write) throws DbException {
        SQLiteDatabase sql = db.getDatabase();
        sql.beginTransaction();
        try {
            write.run(db);
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }
    }

    static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    private static void seed(DbManager db) throws DbException {
        if (db.getTable(Area.class).tableIsExists()) return;
        List<Object> rows = new ArrayList<>();
        for (String line : lines("facilities.txt")) {
            Facilities f = new Facilities();
            f.setFacilitiesName(line);
            rows.add(f);
        }
        for (String line : lines("fee_templates.txt")) {
            String[] s = line.split(" ");
            FeeTemplate t = new FeeTemplate();
            t.setFeeTempName(s[0]);
            t.setFeeTempType(Integer.parseInt(s[1]));
            rows.add(t);
        }
        // "code name"; the parent is derived: a province (xx0000) has -1, a city (xxyy00) its province, a
        // district (xxyyzz) its city, and a county-level city the province governs directly (xx90zz) its province.
        for (String line : lines("area.txt")) {
            int code = Integer.parseInt(line.substring(0, 6));
            int parent = code % 100 != 0 && code / 100 % 100 != 90 ? code / 100 * 100 : code / 10000 * 10000;
            Area a = new Area();
            a.setAreaCode(code);
            a.setParentCode(code % 10000 == 0 ? -1 : parent);
            a.setAreaName(line.substring(7));
            rows.add(a);
        }
        // Stands in for sign-in, which is not part of this code: the main account, as a sign-in leaves it.
        UserInfo user = new UserInfo();
        user.setNickName("房东");
        user.setMainAccount(true);
        rows.add(user);
        inTransaction(db, d -> {
            for (Object row : rows) d.save(row);
        });
    }

    private static List<String> lines(String asset) throws DbException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(x.app().getAssets().open(asset), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) if (!line.isEmpty()) lines.add(line);
        } catch (IOException e) {
            throw new DbException(e.getMessage(), e);
        }
        return lines;
    }
}
