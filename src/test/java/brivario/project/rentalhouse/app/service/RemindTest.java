/*
 * Tests the two reminder services and the notice loop. RemindService and CheckRemindService each
 * start the other when it is not listed as running. Both go to the foreground on create, and
 * destroying them clears their started flag. A reminder stored for the current minute is notified
 * exactly once. Services are built without onCreate where the loop thread would never end, and
 * loopPass repeats the loop's per-minute step by hand.
 */
package brivario.project.rentalhouse.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.common.*;
import brivario.project.rentalhouse.app.dao.DbHelper;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        TestApp.fresh();
    }

    /** Without onCreate, whose thread never ends. */
    private static <T extends Service> T service(Class<T> cls) throws Exception {
        T service = Robolectric.buildService(cls).get();
        // Since onCreate is skipped, the private field named context is set to the service itself
        // before any method reads it.
        Field context = cls.getDeclaredField("context");
        context.setAccessible(true);
        context.set(service, service);
        return service;
    }

    /**
     * Throws NullPointerException if no service start is queued.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private RunningServiceInfo running(Class<?> cls) {
        RunningServiceInfo info = new RunningServiceInfo();
        info.service = new ComponentName(app, cls);
        return info;
    }

    @Test
    public void appStartsRemindServiceAndEachServiceStartsTheOther() throws Exception {
        // The app has already queued a RemindService start before the test body runs.
        assertEquals(RemindService.class.getName(), nextStarted());
        RemindService remind = service(RemindService.class);
        CheckRemindService check = service(CheckRemindService.class);
        remind.checkService();
        assertEquals(CheckRemindService.class.getName(), nextStarted());
        check.checkService();
        assertEquals(RemindService.class.getName(), nextStarted());
        // Once both services are listed as running, neither check starts anything.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(
                Arrays.asList(running(RemindService.class), running(CheckRemindService.class)));
        remind.checkService();
        check.checkService();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** RemindService's loop sleeps out this minute, CheckRemindService's between its checks. */
    @Test
    public void servicesRunInForegroundAndEndTheirLoopsOnDestroy() throws Exception {
        // Marking the current minute as handled keeps RemindService from loading reminders while
        // the test waits on its flag.
        Config.setNoticeMinute(CalendarUtils.getCurMinute());
        for (Class<? extends Service> cls : List.of(RemindService.class, CheckRemindService.class)) {
            ServiceController<? extends Service> c = Robolectric.buildService(cls).create();
            assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
            Field started = cls.getDeclaredField("started");
            started.setAccessible(true);
            // Waits up to 100 × 20 ms = 2 s for the loop thread to set started.
            for (int i = 0; i < 100 && !started.getBoolean(c.get()); i++) Thread.sleep(20);
            c.destroy();
            assertFalse(started.getBoolean(c.get()));
        }
    }

    private static void store(int minute, String content) throws Exception {
        Remind r = new Remind();
        r.minute = minute;
        r.content = content;
        DbHelper.db().save(r);
    }

    /** One pass of RemindService's loop. */
    private void loopPass() {
        // A pass in a minute already handled returns at once, so only the first pass in a minute
        // loads reminders.
        int curMinute = CalendarUtils.getCurMinute();
        if (curMinute == Config.getNoticeMinute()) return;
        Config.setNoticeMinute(curMinute);
        new RemindUtils(app).loadRemind();
    }

    @Test
    public void reminderDueNowNotifiesOnce() throws Exception {
        while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(500);
        int now = CalendarUtils.getCurMinute();
        store(now, "收房租");
        store(now + 1, "later");
        loopPass();
        // Stored after the first pass in the same minute, so the second pass returns early and
        // never shows it. The reminder for now + 1 is not due, which leaves one notification.
        store(now, "again");
        loopPass();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("收房租", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
