/*
 * Robolectric tests of the About screen and of the Show screen's chart. The chart test sends a
 * sticky battery broadcast at 40.0 °C before it builds ShowActivity, then draws the whole window
 * onto a bitmap-backed canvas, whose shadow records each text and each path. It then reaches into
 * the chart's reading list by reflection, sets the two newest readings, redraws, and compares
 * where two of the curve's paths start. Both tests end by clicking the screen's back image and
 * checking that the activity finishes.
 */
package com.prinovio.pcooler.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinovio.pcooler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About and Show screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void aboutShowsVersionName() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About screen shows the package's version name, which is "1.0" in this build.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_about_version)).getText().toString());
        // checkedPerformClick fails if the view or a parent is hidden, or if the view is disabled,
        // so it also proves the back image is usable.
        shadowOf((View) activity.findViewById(R.id.iv_about_back)).checkedPerformClick();
        assertTrue(activity.isFinishing());
    }

    /** Where the canvas's i-th path starts. */
    private static float y(Canvas canvas, int i) {
        // Screen y grows downward, so a smaller value means a point higher up.
        return shadowOf(shadowOf(canvas).getDrawnPath(i)).getPoints().get(0).getY();
    }

    /**
     * LEGACY graphics mode keeps the shadow canvas's history of drawn text and paths, and
     * getTextHistoryCount and getDrawnPath rely on that history.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void showDrawsChartAndGoesBack() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra("temperature", 400);
        battery.putExtra("level", 80);
        battery.putExtra("scale", 100);
        battery.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        ShowActivity activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out window, so the draw covers every view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // DrawChartNew: the axis labels around the battery's 40 °C and the curve's six segments (stroke and fill)
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        assertTrue(texts.toString(), texts.contains("43\u00baC") && texts.contains("38\u00baC"));
        assertEquals(12, shadowOf(canvas).getPathPaintHistoryCount());
        // the curve: the newest reading at the top line's 43 °C stands above the one before, at 38 °C
        View chart = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // getField returns the view's own list, not a copy, so the edits below change what the
        // next draw shows.
        LinkedList<Integer> temps = ReflectionHelpers.getField(chart, "plistorign");
        // Indices 5 and 6 are the two newest readings, so the list must hold at least seven
        // entries.
        temps.set(5, 38);
        temps.set(6, 43);
        // A fresh canvas starts an empty history, so path index 0 belongs to the redraw.
        canvas = new Canvas(bitmap);
        root.draw(canvas);
        assertTrue(y(canvas, 0) < y(canvas, 2));

        shadowOf((View) activity.findViewById(R.id.iv_show_back)).checkedPerformClick();
        assertTrue(activity.isFinishing());
    }
}
