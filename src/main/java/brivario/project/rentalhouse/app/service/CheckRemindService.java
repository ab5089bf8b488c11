/*
 * Watchdog service that, every 20 seconds on a background thread, looks for RemindService among
 * the running services and starts it if absent. It runs in the foreground from onCreate and starts
 * itself again when destroyed. RemindService watches this service the same way, so each of the
 * pair restarts the other.
 */
package brivario.project.rentalhouse.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import brivario.project.rentalhouse.app.common.RemindUtils;

public class CheckRemindService extends Service {

    private boolean started;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        RemindUtils.startForeground(this);
        context = this;
        started = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                started = true;
                // Exceptions from a check are caught inside the loop so one failure does not end
                // the thread; the loop stops only when onDestroy clears started.
                while (started) {
                    try {
                        checkService();
                        Thread.sleep(20 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void checkService() {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo one : myManager.getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by fully qualified class name, so moving or renaming RemindService makes
            // this check never succeed.
            if ("brivario.project.rentalhouse.app.service.RemindService".equals(one.service.getClassName())) {
                isWork = true;
            }
        }
        if (!isWork) {
            Intent intent = new Intent(context, RemindService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts RemindService only when no running entry matched.
            serverStart(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        started = false;
        // Requests a new start of this service while it is being torn down.
        Intent intent = new Intent(CheckRemindService.this, CheckRemindService.class);
        serverStart(intent);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void serverStart(Intent intent){
        //8.0以上 service启动使用这种方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        }else {
            startService(intent);
        }
    }
}
