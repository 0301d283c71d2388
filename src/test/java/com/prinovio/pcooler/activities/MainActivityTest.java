/*
 * Robolectric tests of the app's start: the Application as built from the manifest, then
 * MainActivity launched over a sticky battery broadcast, so that its temperature text, chart and
 * Cool button all work from a known 40 °C. start() sends the broadcast before it builds the
 * activity, because a sticky broadcast is handed to any receiver that registers later. It then
 * idles the main looper and draws the window before any view is read. The first test checks the
 * Application's setup, walks the menu and presses back. The second stores the Fahrenheit flag
 * first, so every value comes out in °F.
 */
package com.prinovio.pcooler.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovio.control.utils.ControlUtils;
import com.prinovio.pcooler.R;
import com.prinovio.pcooler.app.CatchHandler;
import com.prinovio.pcooler.services.DyService;
import com.prinovio.pcooler.utils.Constants;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, from the Application to the launcher screen and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The Robolectric application is shared with the app code, and shadowOf(app) records each
     * service and activity it starts, in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * "temperature" is in tenths of a degree, so 400 is 40.0 °C, and level 80 of scale 100 is 80
     * %; status 2 is BatteryManager.BATTERY_STATUS_CHARGING.
     */
    private MainActivity start() {
        // the phone's battery at 40 °C
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 400)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted on the main looper during setup, so the views read below already hold
        // their first values.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the decor view once, so that drawing code has run before sizes and texts are
        // checked.
        CheckActivityTest.draw(activity.getWindow().getDecorView());
        return activity;
    }

    @Test
    public void startShowsTemperatureChartMemoryAndMenu() {
        // McApplication, made from the manifest
        assertEquals(app.getString(R.string.COMBO_ID), Constants.COMBO_ID);
        // The string resources and the Constants fields must agree.
        assertEquals(app.getString(R.string.FB_AD_UNII_ID7), Constants.FB_AD_UNII_ID7);
        // The Application installs CatchHandler as the default uncaught exception handler when it
        // is created.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CatchHandler.getInstance());
        assertTrue(ControlUtils.isInit());
        // getNextStartedService pops the oldest recorded start, so this must be the first service
        // the Application started.
        assertEquals(DyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        MainActivity activity = start();
        // the chart's first reading, 16 to 20 below the battery's 40 °C
        String temp = ((TextView) activity.findViewById(R.id.tv_main_temp)).getText().toString();
        // The pattern takes a single decimal digit and the °C suffix, so "22.7°C" passes but
        // "22°C" does not.
        assertTrue(temp, temp.matches("2[0-4]\\.\\d°C"));
        assertTrue(activity.findViewById(R.id.main_drawchart).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.main_progress).isShown());

        activity.findViewById(R.id.btn_main_cool).performClick();
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        // The bundle "b" carries whole degrees: the battery's 400 tenths arrive as 40.
        assertEquals(40, check.getBundleExtra("b").getInt("temp"));

        ListView menu = (ListView) activity.findViewById(R.id.list_main_menu);
        // There are five rows: the first four open screens, and the fifth shows a dialog.
        assertEquals(5, menu.getAdapter().getCount());
        Class<?>[] screens = {SettingActivity.class, SmartLockSettingActivity.class, AboutActivity.class, ShowActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each click records one start, which getNextStartedActivity consumes, so the screens
            // array must follow the row order, 0 to 3.
            shadowOf(menu).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(menu).performItemClick(4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back on the main screen finishes the activity instead of being ignored.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fahrenheitFromSettings() {
        // A "temptype" of true selects Fahrenheit; SettingActivityTest shows the switch that
        // stores it.
        ShareprefrenceUtil.newInstance(app).putBoolean("temptype", true);
        MainActivity activity = start();
        String temp = ((TextView) activity.findViewById(R.id.tv_main_temp)).getText().toString();
        // 20.0 to 24.9 °C is 68 to 76 °F
        assertTrue(temp, temp.matches("(6[89]|7[0-6])°F"));
        // the chart's scale, 25 and 20 °C
        final List<String> labels = new ArrayList<String>();
        // Only the drawText calls are recorded, so a 1 × 1 bitmap is enough and nothing is really
        // painted.
        activity.findViewById(R.id.main_drawchart).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // 25 × 9 / 5 + 32 = 77 and 20 × 9 / 5 + 32 = 68, and the labels carry a bare "F".
        assertTrue(labels.toString(), labels.contains("77F") && labels.contains("68F"));
        // Cool down hands on the battery's 40 °C in °F
        activity.findViewById(R.id.btn_main_cool).performClick();
        // 40 × 9 / 5 + 32 = 104.
        assertEquals(104, shadowOf(app).getNextStartedActivity().getBundleExtra("b").getInt("temp"));
    }
}
