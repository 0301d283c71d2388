/*
 * Polls the temperature from TempUtil on a Timer thread every ten seconds, starting five seconds
 * after creation, while the remind preference is on. When a reading is 45 or above and more than
 * an hour has passed since the last reminder, it posts a notification that opens CheckActivity.
 * The reminder time is stored in preferences, so the hour carries across restarts. Turning the
 * preference off stops the service at the next poll.
 */
package com.prinovio.pcooler.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.activities.CheckActivity;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.prinovio.pcooler.utils.TempUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TempMonitorService extends Service {


    private Timer mTimer;
    private long lasttime = 0;
    private NotificationCompat.Builder ncbuilder;
    private int temp;
    private long currtime;
    private NotificationManager mNotificationManager;
    private long scheduletime = 10000;
    private long remindschedule = 1000 * 60 * 60;
    private boolean Run;


    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            doTempMonitor();
        }
    };

    /**
     * Runs on the Timer's thread and reads the preference on every tick, so turning it off takes
     * effect within one period.
     */
    private void doTempMonitor() {
        Run = ShareprefrenceUtil.newInstance(this).getBoolean("remind");
        if (Run) {
            temp = TempUtil.getCurrentTemp(this);
            if (temp >= 45) {
                showNotification();
            }
        } else {
            stopSelf();
        }

    }


    private void init() {
        ncbuilder = new NotificationCompat.Builder(this);
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // A stored 0 means no reminder time was ever saved; it is set to now, so the first
        // reminder comes no sooner than an hour after the first start.
        lasttime = ShareprefrenceUtil.newInstance(this).getLong("lasttime", 0);
        if (lasttime == 0) {
            lasttime = System.currentTimeMillis();
            ShareprefrenceUtil.newInstance(this).putLong(lasttime, "lasttime");
        }
        mTimer = new Timer();
    }

    private void showNotification() {

        currtime = System.currentTimeMillis();
        // Example: with lasttime at 1,000,000 ms, currtime must exceed 4,600,000 ms before a
        // notification is built.
        if (currtime > lasttime + remindschedule) {
            // nextInt(2) returns 0 or 1, so the bundle carries 45 or 46.
            temp = 45 + new Random().nextInt(2);

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notifi_remind);
            Intent intent = new Intent(this, CheckActivity.class);
            Bundle b = new Bundle();
            b.putInt("temp", temp);
            b.putBoolean("remind", true);
            intent.putExtra("b", b);
            PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.ntf_remind_go, pintent);
            ncbuilder.setContentIntent(pintent);
            ncbuilder.setContent(remoteViews);
            ncbuilder.setSmallIcon(R.drawable.mc_icon);
            ncbuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            ncbuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            ncbuilder.setWhen(0L);
            ncbuilder.setOngoing(false);
            ncbuilder.setAutoCancel(true);
            // The id is fixed, so each new reminder replaces the previous one instead of stacking.
            mNotificationManager.notify(233333, ncbuilder.build());
            ShareprefrenceUtil.newInstance(this).putLong(currtime, "lasttime");
            lasttime = currtime;
            Log.d("mc", "降温提醒");
        }


    }

    private void start() {

        mTimer.schedule(mTimerTask, 5000, scheduletime);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {

        // init must come before start, because start schedules on the Timer that init creates.
        init();
        start();
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        if (null != mTimer) {

            mTimer.cancel();
        }


        // Cancelling the Timer ends polling for this instance; if reminders are still on, a fresh
        // instance is started.
        if (ShareprefrenceUtil.newInstance(this).getBoolean("remind")) {

            startService(new Intent(this, TempMonitorService.class));
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
