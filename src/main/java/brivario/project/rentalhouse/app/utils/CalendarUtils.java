package brivario.project.rentalhouse.app.utils;

public class CalendarUtils {
    /** The current minute, counted from the epoch. */
    public static int getCurMinute() {
        return (int) (System.currentTimeMillis() / 60000);
    }
}
