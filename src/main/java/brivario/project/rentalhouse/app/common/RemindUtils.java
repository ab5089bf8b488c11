/*
 * Posts a notification for each reminder RemindDao returns for the current minute, and gives a
 * foreground service the notification it must show. loadRemind reads the vibrate switch from
 * Config and picks one of two channel ids, so each channel keeps its own vibration setting. It
 * creates that channel on API 26 and later, then notifies each reminder under its own id.
 */
package brivario.project.rentalhouse.app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/** Shows the reminders stored on the phone that fall due at the current minute. */
public class RemindUtils {
    private final Context context;

    public RemindUtils(Context context) {
        this.context = context;
    }

    /** Each service started with startForegroundService must show a notification, from API 26. */
    public static void startForeground(Service service) {
        // Below API 26 there are no channels and no such requirement, so nothing is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("remind_service", "账单提醒服务", NotificationManager.IMPORTANCE_MIN));
        // Integer.MAX_VALUE is this notification's id; a reminder notified with that same id would
        // replace it.
        service.startForeground(Integer.MAX_VALUE, new NotificationCompat.Builder(service, "remind_service")
                .setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle("账单提醒").build());
    }

    public void loadRemind() {
        List<Remind> list = RemindDao.getReminds(CalendarUtils.getCurMinute());
        boolean vibrate = Config.getBillIsVibrate();
        // A channel's vibration can't be changed by the app once the channel exists, so vibrating
        // and silent reminders use separate channel ids.
        String channel = vibrate ? "remind_vibrate" : "remind";
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel c = new NotificationChannel(channel, "账单提醒", NotificationManager.IMPORTANCE_HIGH);
            c.enableVibration(vibrate);
            nm.createNotificationChannel(c);
        }
        for (Remind r : list) {
            // Notifying again with the same r.id replaces that reminder's earlier notification;
            // setVibrate only takes effect below API 26, where channels don't apply.
            nm.notify(r.id, new NotificationCompat.Builder(context, channel).setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle("账单提醒").setContentText(r.content)
                    .setVibrate(vibrate ? new long[]{0, 400, 200, 400} : null).setAutoCancel(true).build());
        }
    }
}
