package brivario.project.rentalhouse.app.dao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.xutils.DbManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RemindUtils;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.service.CheckRemindService;
import brivario.project.rentalhouse.app.service.RemindService;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/** In package dao to store reminders (nothing in the app writes them yet). */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication started = shadowOf(app);

    /** The service without onCreate, whose thread never ends: only the field checkService reads is set. */
    private static <T extends Service> T service(Class<T> cls) throws Exception {
        T service = Robolectric.buildService(cls).get();
        Field context = cls.getDeclaredField("context");
        context.setAccessible(true);
        context.set(service, service);
        return service;
    }

    private String nextStarted() {
        return started.getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void appStartsRemindServiceAndEachServiceRestartsTheOther() throws Exception {
        assertEquals(RemindService.class.getName(), nextStarted());
        RemindService remind = service(RemindService.class);
        CheckRemindService check = service(CheckRemindService.class);
        remind.checkService();
        assertEquals(CheckRemindService.class.getName(), nextStarted());
        check.checkService();
        assertEquals(RemindService.class.getName(), nextStarted());

        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : new Class<?>[]{RemindService.class, CheckRemindService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        remind.checkService();
        check.checkService();
        assertNull(started.getNextStartedService());
    }

    private static void store(int minute, String content) {
        Remind r = new Remind();
        r.minute = minute;
        r.content = content;
        assertTrue(DbHelper.write(db -> db.save(r)));
    }

    /** One pass of RemindService's loop (its thread never ends, so the test runs the pass itself). */
    private void loopPass() {
        int curMinute = CalendarUtils.getCurMinute();
        if (curMinute == Config.getNoticeNowId()) return;
        Config.setNoticeMinute(curMinute);
        new RemindUtils(app).loadRemind();
    }

    @Test
    public void reminderDueThisMinuteNotifiesOnceWithItsText() throws Exception {
        DbManager db = DbHelper.db();
        db.dropDb();
        db.close();
        while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(500);
        int now = CalendarUtils.getCurMinute();
        store(now, "302房 收房租");
        store(now + 1, "下一分钟");
        Config.setBillIsVibrate(true);
        Config.setNoticeMinute(now - 1);
        loopPass();
        store(now, "同一分钟再处理就会出现");
        loopPass();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("302房 收房租", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(nm.getNotificationChannel(shown.get(0).getChannelId()).shouldVibrate());
    }
}
