package brivario.project.rentalhouse.app.dao;

import java.util.List;

import brivario.project.rentalhouse.app.entity.Remind;

public class RemindDao {
    /** The reminders due at the minute (minutes since the epoch). */
    public static List<Remind> getReminds(int minute) {
        return DbHelper.orEmpty(DbHelper.get(db -> db.selector(Remind.class).where("minute", "=", minute).findAll(), null));
    }
}
