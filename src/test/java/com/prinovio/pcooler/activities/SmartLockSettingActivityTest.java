/*
 * Robolectric tests of SmartLockSettingActivity. Its one switch stores the "smartlock" flag and
 * starts or stops McService. Its ad area follows the "smart_lock" placement, saved with the config
 * helpers from SettingActivityTest. Ad cases store the config and serve content, then build a
 * fresh activity and idle the main looper so the ad callbacks have run before the views are read.
 * The last cases also show a click on the ad swapping in the Taboola widget.
 */
package com.prinovio.pcooler.activities;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.services.McService;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.taboola.android.TaboolaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.prinovio.pcooler.activities.SettingActivityTest.placement;
import static com.prinovio.pcooler.activities.SettingActivityTest.storeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The smart lock setting's switch and its ad area.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLockSettingActivityTest {

    @Test
    public void switchStoresSmartlockAndRunsMcService() {
        Application app = RuntimeEnvironment.getApplication();
        SmartLockSettingActivity activity = Robolectric.buildActivity(SmartLockSettingActivity.class).setup().get();
        CompoundButton lockSwitch = activity.findViewById(R.id.btn_set_setsmartlock);
        // With no stored flag, the switch opens unchecked.
        assertFalse(lockSwitch.isChecked());
        // Drops starts from setup, so the checks below see only the switch's McService start and
        // stop.
        shadowOf(app).clearStartedServices();

        // On stores "smartlock" as true and starts McService; off stores false and stops it.
        shadowOf(lockSwitch).checkedPerformClick();
        assertTrue(ShareprefrenceUtil.newInstance(app).getBoolean("smartlock"));
        assertEquals(McService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(lockSwitch).checkedPerformClick();
        assertFalse(ShareprefrenceUtil.newInstance(app).getBoolean("smartlock"));
        assertEquals(McService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // a stored "smartlock" comes back checked
        ShareprefrenceUtil.newInstance(app).putBoolean("smartlock", true);
        activity = Robolectric.buildActivity(SmartLockSettingActivity.class).setup().get();
        // The screen reads the stored flag as it opens.
        assertTrue(((CompoundButton) activity.findViewById(R.id.btn_set_setsmartlock)).isChecked());
    }

    @Test
    public void adShownWhenEnabledAndSwappedForTaboolaOnClick() {
        // placement off (only another screen's is on): no ad area
        storeConfig("[" + placement("setting", true) + "," + placement("smart_lock", false) + "]");
        SmartLockSettingActivity activity = Robolectric.buildActivity(SmartLockSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_taboola).getVisibility());

        // placement on, an ad served; a click on it swaps in Taboola
        storeConfig("[" + placement("smart_lock", true) + "]");
        // The text still binds when the icon URL names a file that does not exist and no cover is
        // given.
        NativeAd.serve("Ad title", "Ad text", "file:/nonexistent.png", null);
        activity = Robolectric.buildActivity(SmartLockSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals("Ad title", ((TextView) activity.findViewById(R.id.tv_fb_title)).getText().toString());
        assertEquals("Ad text", ((TextView) activity.findViewById(R.id.tv_fb_desc)).getText().toString());
        // Served before the click, so the Taboola widget has an item to show once it replaces the
        // ad.
        TaboolaWidget.serve("Taboola item");
        shadowOf((View) activity.findViewById(R.id.bt_fb_install)).checkedPerformClick();
        // Runs the callbacks posted by the click before the areas are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_taboola).getVisibility());
        assertEquals("Taboola item", ((TextView) activity.findViewById(R.id.taboola_widget)).getText().toString());

        // no fill: Taboola in its place
        activity = Robolectric.buildActivity(SmartLockSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_taboola).getVisibility());
    }
}
