/*
 * Robolectric tests of SmartLockActivity, the lock screen drawn over the wallpaper. setUp sets a
 * small wallpaper bitmap and fixes the battery state kept in static Constants fields (status,
 * percent and °C), which the screen shows. The clock is driven through SystemClock and the main
 * looper, so the screen's per-second refresh runs only when a test idles the looper. swipe sends a
 * four-event horizontal gesture through the root view. The tests cover the clock and battery text,
 * the unlock swipe, the back key, the settings icon, closing when BATTRYSTATUS is 0, and the ad
 * area with its two kinds of content.
 */
package com.prinovio.pcooler.activities;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.ShadowWallpaper;
import com.prinovio.pcooler.services.McService;
import com.prinovio.pcooler.utils.Constants;
import com.taboola.android.TaboolaWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ShadowWallpaper is registered for every test here; setUp relies on it to set the 6 × 9 wallpaper
 * that the background check reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaper.class)
public class SmartLockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and read by text(), so each start() moves text() to the newest screen.
     */
    private SmartLockActivity activity;

    @Before
    public void setUp() throws Exception {
        // The odd 6 × 9 size lets the background check prove the wallpaper itself was used.
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(6, 9, Bitmap.Config.ARGB_8888));
        // These statics outlive a test, and the tests change them (to 2, 100 and 41, or to status
        // 0), so each test resets them here.
        Constants.BATTRYSTATUS = 1;
        Constants.BATTRYNUM = 57;
        Constants.BATTRYTEMP = 36;
        // Clears earlier starts, so the McService check sees only the lock screen's own start.
        shadowOf(app).clearStartedServices();
    }

    private SmartLockActivity start() {
        activity = Robolectric.buildActivity(SmartLockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the phone's clock (local time) and lets the pending refresh run. */
    private void at(int year, int month, int day, int hour, int minute) {
        // GregorianCalendar counts months from zero, hence month - 1: at(2025, 3, 5, 9, 5) means 5
        // March 2025 at 09:05.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipe(View root, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        // Down at fromX, then two moves through the midpoint, then up at toX, all at mid-height
        // and 10 ms apart; the last argument is the meta state.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void showsClockBatteryTempAndCpuEachSecondOverWallpaper() {
        // The clock is set before start(), so the first render already reads 09:05; 5 March 2025
        // is a Wednesday.
        at(2025, 3, 5, 9, 5);
        start();
        assertEquals("09:05", text(R.id.tv_smartlock_time));
        // The date is the weekday, then day/month with two digits each.
        assertEquals("Wednesday, 05/03", text(R.id.tv_smartlock_date));
        assertEquals("57%", text(R.id.tv_battery));
        assertEquals(app.getString(R.string.batty_in), text(R.id.tv_battery_stub));
        assertEquals("36°C", text(R.id.tv_smartlock_temp));
        // The CPU text stays empty until the first refresh tick.
        assertEquals("", text(R.id.tv_smartlock_cpu));
        Bitmap bg = ((BitmapDrawable) activity.findViewById(R.id.ll_smartlock_bg).getBackground()).getBitmap();
        assertEquals(6, bg.getWidth());
        assertEquals(9, bg.getHeight());
        assertEquals(McService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With no placement stored, neither ad area is shown.
        assertFalse(activity.findViewById(R.id.ll_fb).isShown());
        assertFalse(activity.findViewById(R.id.ll_taboola).isShown());

        // a second later: new battery state and the CPU use
        Constants.BATTRYSTATUS = 2;
        Constants.BATTRYNUM = 100;
        Constants.BATTRYTEMP = 41;
        // Moving the looper on one second runs the refresh once, which picks up the new static
        // values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("100%", text(R.id.tv_battery));
        assertEquals(app.getString(R.string.batty_full), text(R.id.tv_battery_stub));
        // Status 2 at 100 % gives the "full" label and the iv_battery_full image.
        assertEquals(R.drawable.iv_battery_full,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_smartlock_battery)).getDrawable()).getCreatedFromResId());
        assertEquals("41°C", text(R.id.tv_smartlock_temp));
        // The CPU use is one to three digits followed by %.
        assertTrue(text(R.id.tv_smartlock_cpu).matches("\\d{1,3}%"));

        // zero padding: hours, minutes, day and month each on their own
        at(2025, 3, 16, 9, 30);
        assertEquals("09:30", text(R.id.tv_smartlock_time));
        assertEquals("Sunday, 16/03", text(R.id.tv_smartlock_date));
        at(2025, 11, 8, 10, 7);
        assertEquals("10:07", text(R.id.tv_smartlock_time));
        assertEquals("Saturday, 08/11", text(R.id.tv_smartlock_date));
        at(2025, 12, 22, 14, 47);
        assertEquals("14:47", text(R.id.tv_smartlock_time));
        assertEquals("Monday, 22/12", text(R.id.tv_smartlock_date));
    }

    @Test
    public void longSwipeUnlocksShortSwipeDoesNot() {
        start();
        View root = activity.findViewById(R.id.ll_smartlock_linearlayout);
        int w = root.getWidth();
        assertTrue(w > 0);
        // The short swipe moves left by a tenth of the width and leaves the screen open; the long
        // one moves 80 % and unlocks.
        swipe(root, w * 0.5f, w * 0.4f);
        assertFalse(activity.isFinishing());
        swipe(root, w * 0.9f, w * 0.1f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsIgnoredSettingsOpensAndNotChargingCloses() {
        start();
        // onKeyDown returns true for back, so the key is consumed and the screen stays.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // The settings icon opens SmartLockSettingActivity and closes the lock screen in the same
        // step.
        activity.findViewById(R.id.iv_smartlock_setting).performClick();
        assertEquals(SmartLockSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With BATTRYSTATUS at 0, the new screen finishes while it starts.
        Constants.BATTRYSTATUS = 0;
        assertTrue(start().isFinishing());
    }

    @Test
    public void showsAdWhenEnabledAndClosesOnItsClick() {
        // The config is written through the control package's own Constants, under the
        // "locker_screening" placement, with the current time as SP_LASTTIME.
        app.getSharedPreferences(com.prinovio.control.utils.Constants.SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(com.prinovio.control.utils.Constants.SP_CONFIG, "[{\"info_id\":\"locker_screening\",\"enabled\":true}]")
                .putLong(com.prinovio.control.utils.Constants.SP_LASTTIME, System.currentTimeMillis()).commit();
        // Only a title is served; the body text and both image URLs are null.
        NativeAd.serve("Cool deal", null, null, null);
        start();
        assertTrue(activity.findViewById(R.id.ll_fb).isShown());
        assertEquals("Cool deal", text(R.id.tv_fb_title));
        // Clicking the ad's button also closes the lock screen.
        activity.findViewById(R.id.bt_fb_install).performClick();
        assertTrue(activity.isFinishing());

        // no native ad: the Taboola widget instead
        TaboolaWidget.serve("Taboola item");
        start();
        assertFalse(activity.findViewById(R.id.ll_fb).isShown());
        assertTrue(activity.findViewById(R.id.taboola_widget).isShown());
        assertEquals("Taboola item", text(R.id.taboola_widget));
        // When the Taboola widget shows, the ad container's background is white.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.ll_smartlock_ad_all).getBackground()).getColor());
        // A click on the widget closes the lock screen too.
        activity.findViewById(R.id.taboola_widget).performClick();
        assertTrue(activity.isFinishing());
    }
}
