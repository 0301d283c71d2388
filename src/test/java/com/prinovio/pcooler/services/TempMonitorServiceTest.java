/*
 * Tests TempMonitorService, which on creation starts a java.util.Timer whose task reads the sticky
 * battery temperature. The task posts a reminder with notification id 233333 when the temperature
 * is at least 45 degrees and more than an hour has passed since "lasttime". The tests reach the
 * private fields mTimerTask, mTimer and lasttime by reflection, so that checks can run on the test
 * thread at chosen times. The "remind" preference decides whether a check keeps the service
 * running and whether destroying it restarts it.
 */
package com.prinovio.pcooler.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.activities.CheckActivity;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TempMonitorServiceTest {

    /**
     * One hour in milliseconds, the least time allowed between two reminders.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShareprefrenceUtil sp = ShareprefrenceUtil.newInstance(app);
    /**
     * Holds the service under test so tearDown can destroy it; it is left null when a test has
     * already destroyed the service itself.
     */
    private ServiceController<TempMonitorService> controller;

    @After
    public void tearDown() {
        // stops the service's Timer thread
        sp.putBoolean("remind", false);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Only the temperature extra is set, in tenths: 450 is 45.0 degrees and 449 is 44.9, just
     * under the threshold.
     */
    private void battery(int tenths) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenths));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** One check, as the service's Timer runs it. */
    private void check() {
        ((TimerTask) ReflectionHelpers.getField(controller.get(), "mTimerTask")).run();
    }

    @Test
    public void timerPostsReminderWhenHotAtMostOncePerHour() throws Exception {
        sp.putBoolean("remind", true);
        // Puts the last reminder two hours back, so the one-hour gap does not hold back the first
        // Timer check.
        sp.putLong(System.currentTimeMillis() - 2 * HOUR, "lasttime");
        battery(450);
        long start = System.currentTimeMillis();
        controller = Robolectric.buildService(TempMonitorService.class).create();

        // the Timer's first check comes on its own thread
        Notification n = null;
        // (its time is stored, then kept in the field that check() reads, just after the notification is posted)
        for (int i = 0; i < 200 && (n == null || (long) ReflectionHelpers.getField(controller.get(), "lasttime") < start); i++) {
            // Polls for up to 200 rounds of 50 ms, ten seconds in all, for the Timer thread to
            // post the notification and store its time.
            Thread.sleep(50);
            n = notifications().getNotification(233333);
        }
        // no more checks on the Timer's thread: the steps below run them
        ((Timer) ReflectionHelpers.getField(controller.get(), "mTimer")).cancel();
        assertNotNull(n);
        assertEquals(R.layout.notifi_remind, n.contentView.getLayoutId());
        assertEquals(R.drawable.mc_icon, n.getSmallIcon().getResId());
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CheckActivity.class.getName(), click.getComponent().getClassName());
        Bundle b = click.getBundleExtra("b");
        assertTrue(b.getBoolean("remind"));
        // Both 45 and 46 are accepted, so the test does not depend on how the service rounds 45.0.
        assertTrue(b.getInt("temp") >= 45 && b.getInt("temp") <= 46);
        assertTrue(sp.getLong("lasttime", 0) >= start);

        // within the hour: nothing
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The first post has just set lasttime, so this check sees less than an hour gone and
        // posts nothing.
        check();
        assertEquals(0, notifications().size());

        // an hour later: below 45 nothing, at 45 again
        ReflectionHelpers.setField(controller.get(), "lasttime", System.currentTimeMillis() - HOUR - 1000);
        battery(449);
        check();
        assertEquals(0, notifications().size());
        battery(450);
        check();
        assertNotNull(notifications().getNotification(233333));
    }

    @Test
    public void firstStartWaitsAnHourStopsWhenOffRestartsWhenOn() {
        sp.putBoolean("remind", true);
        battery(500);
        long start = System.currentTimeMillis();
        controller = Robolectric.buildService(TempMonitorService.class).create();
        // Nothing was stored before creation, so the service writes the current time. The check
        // below therefore finds less than an hour gone and posts nothing, even at 50 degrees.
        assertTrue(sp.getLong("lasttime", 0) >= start);
        check();
        assertEquals(0, notifications().size());
        // With remind on, a check leaves the service running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // destroyed while on: starts itself again
        shadowOf(app).clearStartedServices();
        controller.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(TempMonitorService.class.getName(), restart.getComponent().getClassName());

        // "remind" off: the next check stops it, and it stays stopped
        controller = Robolectric.buildService(TempMonitorService.class).create();
        sp.putBoolean("remind", false);
        check();
        // isStoppedBySelf is true only if the service called stopSelf, here during the check after
        // remind was turned off.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Nulled so that tearDown does not destroy the service a second time.
        controller = null;
        assertNull(shadowOf(app).getNextStartedService());
    }
}
