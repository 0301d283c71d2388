/*
 * Robolectric tests of SettingActivity. Its unit and reminder switches store flags through
 * ShareprefrenceUtil and start or stop TempMonitorService. Its ad area follows the ad-control
 * config saved in shared preferences. storeConfig and placement build and save that config, and
 * SmartLockSettingActivityTest reuses them. Each ad case stores the config and serves content
 * before it builds a new activity, then idles the main looper so the ad callbacks have run before
 * any visibility is read.
 */
package com.prinovio.pcooler.activities;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.prinovio.control.utils.Constants;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.services.TempMonitorService;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;
import com.taboola.android.TaboolaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen's two switches and its ad area.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Stores the ad-control config the way ConfigUtils.UpdateConfig does after a fetch.
     */
    static void storeConfig(String array) {
        // commit() writes at once, so the config is in place before the next activity is built;
        // SP_LASTTIME is set to the current time.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.SP_CONFIG, array)
                .putLong(Constants.SP_LASTTIME, System.currentTimeMillis()).commit();
    }

    /**
     * Builds one placement object; for example, placement("setting", true) gives
     * {"info_id":"setting","enabled":true,"effect":false}, and storeConfig takes a JSON array of
     * these.
     */
    static String placement(String id, boolean enabled) {
        return "{\"info_id\":\"" + id + "\",\"enabled\":" + enabled + ",\"effect\":false}";
    }

    @Test
    public void switchesStoreUnitAndMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView unit = activity.findViewById(R.id.tv_set_temptype);
        View unitSwitch = activity.findViewById(R.id.btn_set_tempstyle);
        View remindSwitch = activity.findViewById(R.id.btn_set_tempRemind);
        assertEquals("°C", unit.getText().toString());
        // Drops the services started during setup, such as DyService from the Application, so the
        // checks below see only the switch's start and stop.
        shadowOf(app).clearStartedServices();

        // The first click selects Fahrenheit, showing °F and storing "temptype" as true; the
        // second click restores °C and false.
        shadowOf(unitSwitch).checkedPerformClick();
        assertEquals("°F", unit.getText().toString());
        assertTrue(ShareprefrenceUtil.newInstance(app).getBoolean("temptype"));
        shadowOf(unitSwitch).checkedPerformClick();
        assertEquals("°C", unit.getText().toString());
        assertFalse(ShareprefrenceUtil.newInstance(app).getBoolean("temptype"));

        // Turning on the reminder stores "remind" and starts TempMonitorService; turning it off
        // clears the flag and stops the same service.
        shadowOf(remindSwitch).checkedPerformClick();
        assertTrue(ShareprefrenceUtil.newInstance(app).getBoolean("remind"));
        assertEquals(TempMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(remindSwitch).checkedPerformClick();
        assertFalse(ShareprefrenceUtil.newInstance(app).getBoolean("remind"));
        assertEquals(TempMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // the stored switches come back when the screen opens again
        ShareprefrenceUtil.newInstance(app).putBoolean("temptype", true);
        ShareprefrenceUtil.newInstance(app).putBoolean("remind", true);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("°F", ((TextView) activity.findViewById(R.id.tv_set_temptype)).getText().toString());
        // The screen reads both flags as it opens and checks the matching switches.
        assertTrue(((CompoundButton) activity.findViewById(R.id.btn_set_tempstyle)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.btn_set_tempRemind)).isChecked());
    }

    @Test
    public void adAreaFollowsControlAndFill() throws Exception {
        // placement off (only another screen's is on): no ad area
        storeConfig("[" + placement("smart_lock", true) + "," + placement("setting", false) + "]");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The ad load answers through the main looper, so the areas are read only after it has
        // been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_taboola).getVisibility());

        // placement on, no fill: Taboola takes the place and fetches
        storeConfig("[" + placement("setting", true) + "]");
        // Sets the item the widget shows once it fetches, which the text check below reads back.
        TaboolaWidget.serve("Taboola item");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_taboola).getVisibility());
        assertEquals("Taboola item", ((TextView) activity.findViewById(R.id.taboola_widget)).getText().toString());

        // placement on, an ad served: bound into the ad area
        String png = new File("src/main/res/drawable/gou.png").toURI().toString();
        // The arguments are the title, the body text and two image URLs, bound below into
        // tv_fb_title, tv_fb_desc, iv_fb_icon and iv_fb_content.
        NativeAd.serve("Ad title", "Ad text", png, png);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fb).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_taboola).getVisibility());
        assertEquals("Ad title", ((TextView) activity.findViewById(R.id.tv_fb_title)).getText().toString());
        assertEquals("Ad text", ((TextView) activity.findViewById(R.id.tv_fb_desc)).getText().toString());
        // The AdChoices view is added once into its own container.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_fb_ad_choices)).getChildCount());
        // the AdChoices icon leaves room for the title, and the Install button fits on the screen
        assertTrue(activity.findViewById(R.id.tv_fb_title).getWidth() > 0);
        assertTrue(activity.findViewById(R.id.bt_fb_install).getHeight() > 0);
        // the images load off the main thread; wait up to 10 s
        ImageView icon = activity.findViewById(R.id.iv_fb_icon);
        ImageView cover = activity.findViewById(R.id.iv_fb_content);
        // Each round moves the main looper's clock on by 50 ms so posted callbacks run, and sleeps
        // 50 ms of real time for the background loads; the loop ends as soon as both drawables are
        // set, or after 200 rounds.
        for (int i = 0; i < 200 && (icon.getDrawable() == null || cover.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(icon.getDrawable());
        assertNotNull(cover.getDrawable());
    }
}
