package com.prinovio.pcooler.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prinovio.pcooler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9 (About) and job 10 (Show).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void aboutShowsVersionName() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_about_version)).getText().toString());
        shadowOf((View) activity.findViewById(R.id.iv_about_back)).checkedPerformClick();
        assertTrue(activity.isFinishing());
    }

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

        shadowOf((View) activity.findViewById(R.id.iv_show_back)).checkedPerformClick();
        assertTrue(activity.isFinishing());
    }
}
