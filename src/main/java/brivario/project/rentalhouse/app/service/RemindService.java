/*
 * Foreground service that runs reminder checks on a background loop while holding a partial wake
 * lock, so the CPU keeps running with the screen off. Each pass also makes sure CheckRemindService
 * is running. The loop calls RemindUtils.loadRemind at most once per minute by comparing the
 * current minute with the one stored in Config. onDestroy releases the lock, stops the loop and
 * starts the service again.
 */
package brivario.project.rentalhouse.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RemindUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class RemindService extends Service {
    private Context context;
    private boolean started;
    private RemindUtils remindUtils;
    /**
     * Acquired in onCreate and held until onDestroy; null whenever no lock is held.
     */
    PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate() {
        super.onCreate();
        requestWakeLock();//加入唤醒锁
        RemindUtils.startForeground(this);
        context = this;
        started = false;
        remindUtils = new RemindUtils(this);
        synchronized (this) {
            new Thread(() -> {
                started = true;
                while (started) {
                    try {
                        // A minute already handled sleeps 40 seconds and skips. If the stored
                        // minute is 14 and the clock reads 15, 15 is stored and reminders load;
                        // later passes within minute 15 only sleep.
                        int curMinute = CalendarUtils.getCurMinute();
                        checkService();
                        if (curMinute == Config.getNoticeMinute()) {
                            Thread.sleep(40 * 1000);
                            continue;
                        }
                        // Stored before loadRemind, so a failing load is not retried within the
                        // same minute.
                        Config.setNoticeMinute(curMinute);
                        remindUtils.loadRemind();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // The lock is released before the restart request; a restarted instance acquires its own
        // lock in onCreate.
        closeWakeLock();
        started = false;
        Intent intent = new Intent(RemindService.this, RemindService.class);
        serverStart(intent);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void checkService() {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo one : myManager.getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by fully qualified class name, like the mirror check in
            // CheckRemindService.
            if ("brivario.project.rentalhouse.app.service.CheckRemindService".equals(one.service.getClassName())) {
                isWork = true;
            }
        }
        if (!isWork) {
            Intent intent = new Intent(context, CheckRemindService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serverStart(intent);
        }
    }

    //唤醒锁的激活
    public void requestWakeLock() {
        PowerManager pManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // A partial lock keeps the CPU on while letting the screen and keyboard turn off; the
        // class name serves as the lock's tag.
        wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RemindService.class.getName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    //关闭唤醒锁
    public void closeWakeLock() {
        // Set to null after release, so a second call does nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void serverStart(Intent intent) {
        //8.0以上 service启动使用这种方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0, starting from the background needs startForegroundService, and the
            // started service then calls startForeground in onCreate through RemindUtils.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
