/*
 * Starts DroppedActivity with the "temp", "size" and "men" values a clean hands on, then moves the
 * shadow clock and draws frames to follow its animations and read the texts they leave. dropped()
 * lets one choreographer frame delay pass and draws. frames() repeats 100 ms steps with a draw
 * each, so view animations see the clock move. The ad area depends on the placement config stored
 * under Constants' keys and on what NativeAd.serve or TaboolaWidget.serve set up before the screen
 * opens.
 */
package com.prinovio.pcooler.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import static com.prinovio.pcooler.activities.CheckActivityTest.draw;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * DroppedActivity's scan circle, snow, shrink and countdown, the "nothing" variant with the
 * remind button, its memory and temperature figures and its ad area.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroppedActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each dropped() call; the helpers read from the latest screen.
     */
    private DroppedActivity activity;

    /**
     * Opens the screen as CheckResultActivity does after a clean.
     */
    private void dropped(int temp, long size, long men) {
        Bundle b = new Bundle();
        b.putInt("temp", temp);
        b.putLong("size", size);
        b.putLong("men", men);
        activity = Robolectric.buildActivity(DroppedActivity.class,
                new Intent(app, DroppedActivity.class).putExtra("b", b)).setup().get();
        // its first frame
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        draw(activity.getWindow().getDecorView());
    }

    /**
     * Frames 100 ms apart for the given time.
     */
    private void frames(long ms) {
        // Steps ms / 100 times, rounded up: 3200 ms gives 32 frames.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity.getWindow().getDecorView());
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The number before unit in the view's text, which must lie between low and high.
     */
    private void number(int id, String unit, int low, int high) {
        String text = text(id);
        assertTrue(text, text.endsWith(unit));
        // The unit is cut off the end, so "6°C" with unit "°C" leaves 6.
        int n = Integer.parseInt(text.substring(0, text.length() - unit.length()));
        // The text is the failure message, so a failure shows what was on screen.
        assertTrue(text, low <= n && n <= high);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The result placement, stored fresh as ControlSDK's fetch stores it.
     */
    private void placement(boolean enabled) {
        // commit() writes at once, so the screen started next finds the config. It holds one
        // entry, for "result", with its enabled flag.
        app.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.SP_CONFIG, "[{\"info_id\":\"result\",\"enabled\":" + enabled + "}]")
                .putLong(Constants.SP_LASTTIME, System.currentTimeMillis()).commit();
    }

    @Test
    public void scanSnowShrinkThenCountdownToTheDroppedTemperature() {
        // frames only as the test's clock moves, so that the scan takes its time
        ShadowChoreographer.setPaused(true);
        // 50 °C, three apps cleaned, "men" 0.
        dropped(50, 3, 0);
        assertTrue(activity.findViewById(R.id.circleView).isShown());
        assertTrue(activity.findViewById(R.id.snowView).isShown());
        // The countdown starts at 30 s but stays hidden during the scan.
        assertEquals("30 s", text(R.id.tv_drooped_time));
        assertFalse(activity.findViewById(R.id.tv_drooped_time).isShown());

        // the 3 s scan, laid out anew on its way, the shrink and the snow's fade
        frames(2000);
        View circle = activity.findViewById(R.id.circleView);
        // The right edge moves in by one pixel, so the circle gets a new size mid-scan.
        circle.layout(circle.getLeft(), circle.getTop(), circle.getRight() - 1, circle.getBottom());
        frames(3000);
        assertEquals(View.GONE, visibility(R.id.circleView));
        assertEquals(View.GONE, visibility(R.id.snowView));
        assertEquals(View.VISIBLE, visibility(R.id.iv_drop_fz));
        assertTrue(activity.findViewById(R.id.tv_drooped_time).isShown());
        number(R.id.tv_drooped_time, " s", 1, 29);

        ShadowChoreographer.setPaused(false);
        // Unpaused, 30 s of clock runs out the countdown; the same view then shows the dropped
        // temperature, 5 to 7 for 50 °C and three apps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        number(R.id.tv_drooped_time, "°C", 5, 7);
        assertEquals(app.getString(R.string.dropped), text(R.id.tv_drooped_tips));
        assertEquals(View.VISIBLE, visibility(R.id.iv_dropped_ic));
        activity.findViewById(R.id.iv_drop_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memoryAndTemperatureFollowTheCleanedCount() {
        // temperature, size; shown temperature from, to; memory from, to
        int[][] cases = {{50, 12, 5, 7, 150, 269}, {42, 8, 2, 4, 100, 163}, {35, 3, 3, 4, 20, 43}, {30, 1, 30, 30, 20, 27}};
        for (int[] c : cases) {
            dropped(c[0], c[1], 0);
            number(R.id.tv_dropped_men, " M", c[4], c[5]);
            // 3.2 s covers the scan, and 31 s more end the 30 s countdown.
            frames(3200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            number(R.id.tv_drooped_time, "°C", c[2], c[3]);
        }
    }

    @Test
    public void nothingCleanedShowsTheRemindButton() {
        // A size of 0 gives the "nothing" variant, without the circle or the snow.
        dropped(40, 0, 0);
        assertEquals(View.GONE, visibility(R.id.circleView));
        assertEquals(View.GONE, visibility(R.id.snowView));
        // no countdown
        assertNull(activity.findViewById(R.id.tv_drooped_time));

        // the result slides in, the remind button rises, "nothing" fades
        frames(3200);
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_drop_anm_show)).getChildAt(0).isShown());
        assertEquals(View.VISIBLE, visibility(R.id.activity_dropped_remind));
        assertEquals(View.INVISIBLE, visibility(R.id.activity_dropped_nothing));
        View remind = activity.findViewById(R.id.iv_dropped_remind);
        remind.performClick();
        // Clicking remind stores "remind", starts TempMonitorService as the last started service
        // and makes the button unclickable.
        assertTrue(ShareprefrenceUtil.newInstance(app).getBoolean("remind"));
        List<Intent> services = shadowOf(app).getAllStartedServices();
        assertEquals(TempMonitorService.class.getName(), services.get(services.size() - 1).getComponent().getClassName());
        assertFalse(remind.isClickable());

        // reminding already: no button
        dropped(40, 0, 20);
        assertFalse(activity.findViewById(R.id.iv_dropped_remind).isClickable());
        frames(3200);
        assertEquals(View.INVISIBLE, visibility(R.id.activity_dropped_remind));
        assertEquals(View.VISIBLE, visibility(R.id.activity_dropped_nothing));
    }

    @Test
    public void servedAdShowsAfterTheScanOnlyWhenThePlacementIsEnabled() {
        // Serves an ad with a title, a description and an image for the screens opened next.
        NativeAd.serve("Fan", "Cools your phone", "file:/fan.png", null);
        // off: no ad is asked for
        placement(false);
        dropped(50, 3, 0);
        frames(5000);
        assertEquals(View.GONE, visibility(R.id.ll_fb));
        assertEquals(View.GONE, visibility(R.id.ll_taboola));
        // With the placement off no ad is asked for, so the title stays empty.
        assertEquals("", text(R.id.tv_fb_title));

        // on: the served ad fills the block, which shows once the scan has ended
        placement(true);
        dropped(50, 3, 0);
        assertEquals("Fan", text(R.id.tv_fb_title));
        assertEquals("Cools your phone", text(R.id.tv_fb_desc));
        // An AdChoicesView is put into the choices container as its first child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_fb_ad_choices)).getChildAt(0) instanceof AdChoicesView);
        // The ad is filled in but hidden until the scan ends.
        assertEquals(View.GONE, visibility(R.id.ll_fb));
        frames(5000);
        assertEquals(View.VISIBLE, visibility(R.id.ll_fb));
        assertEquals(View.GONE, visibility(R.id.taboola_widget));
        // The bottom area turns white when the ad shows.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.ll_drop_anm_buttom).getBackground()).getColor());
    }

    @Test
    public void noAdFillShowsTaboolaInItsPlace() {
        placement(true);
        // No native ad is served here, so the Taboola widget fills the ad area.
        TaboolaWidget.serve("Ten ways to cool down");
        dropped(40, 0, 0);
        assertEquals(View.GONE, visibility(R.id.ll_fb));
        assertEquals(View.VISIBLE, visibility(R.id.ll_taboola));
        assertEquals("Ten ways to cool down", text(R.id.taboola_widget));
        // The bottom area is white here too.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.ll_drop_anm_buttom).getBackground()).getColor());
    }
}
