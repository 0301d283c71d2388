/*
 * Drives McService under Robolectric through sticky battery broadcasts and screen on and off
 * broadcasts, then reads the static battery fields in Constants and the activities and services
 * the shadow application records as started. A receiver only handles a broadcast once the main
 * looper is idled, so every send is followed by idle() before any assertion. The second test
 * checks what destroying the service does under each value of the "smartlock" preference, both for
 * restarting and for the receivers it leaves registered.
 */
package com.prinovio.pcooler.services;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.prinovio.pcooler.activities.SmartLockActivity;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class McServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a sticky ACTION_BATTERY_CHANGED carrying the temperature in tenths of a degree, the
     * level, the scale and the status. It then runs the main looper so the service's receiver has
     * handled it before the caller asserts.
     */
    private void battery(int tenths, int level, int scale, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenths)
                .putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsBatteryStateAndOpensSmartLockWhenScreenGoesOff() {
        Robolectric.buildService(McService.class).create();
        // 367 tenths is 36.7 degrees, stored as 36. A level of 57 out of 100 stays 57, and
        // charging is stored as status 1.
        battery(367, 57, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(36, Constants.BATTRYTEMP);
        assertEquals(57, Constants.BATTRYNUM);
        assertEquals(1, Constants.BATTRYSTATUS);

        // status: full -> 2, not charging -> unchanged, discharging / unknown -> 0; level is of scale
        battery(400, 100, 200, BatteryManager.BATTERY_STATUS_FULL);
        // A level of 100 out of a scale of 200 is stored as 50.
        assertEquals(50, Constants.BATTRYNUM);
        assertEquals(2, Constants.BATTRYSTATUS);
        battery(400, 100, 200, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        assertEquals(2, Constants.BATTRYSTATUS);
        battery(400, 100, 200, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(0, Constants.BATTRYSTATUS);
        // Charging first sets the status back to 1, so the unknown case that follows shows a real
        // change to 0 rather than a value left over from discharging.
        battery(400, 100, 200, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(400, 100, 200, BatteryManager.BATTERY_STATUS_UNKNOWN);
        assertEquals(0, Constants.BATTRYSTATUS);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen-on starts no activity; only screen-off opens SmartLockActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartLockActivity.class.getName(), lock.getComponent().getClassName());
        // The activity is started from a service context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void restartsWhenDestroyedWithSmartLockOnElseStopsListening() {
        ShareprefrenceUtil.newInstance(app).putBoolean("smartlock", true);
        // Clears earlier starts, so the next started service seen is the one that destroy() asked
        // for.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(McService.class).create().destroy();
        assertEquals(McService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShareprefrenceUtil.newInstance(app).putBoolean("smartlock", false);
        ServiceController<McService> off = Robolectric.buildService(McService.class).create();
        // Receivers are counted while the service runs. The drop of exactly one after destroy
        // shows that, with smartlock off, the service unregisters its receiver instead of
        // restarting.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        off.destroy();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
    }
}
