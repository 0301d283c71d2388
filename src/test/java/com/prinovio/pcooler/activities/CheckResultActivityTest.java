/*
 * Opens CheckResultActivity on a 360×640 dp screen after a scan built with CheckActivityTest's
 * helpers, then reads the list rows, the temperature block and the Clean button. result() starts
 * the screen with a temperature in bundle "b" and draws once, so the ListView's rows exist.
 * clean() clicks Clean, moves the clock and draws frames until the activity finishes, then returns
 * the bundle sent to DroppedActivity. Killed packages are read from the ActivityManager shadow,
 * and bar and button colors from their GradientDrawable fill.
 */
package com.prinovio.pcooler.activities;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.adpter.MyAdapter;
import com.prinovio.pcooler.dao.TaskDao;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.prinovio.pcooler.activities.CheckActivityTest.draw;
import static com.prinovio.pcooler.activities.CheckActivityTest.scan;
import static com.prinovio.pcooler.activities.CheckActivityTest.useAgain;
import static com.prinovio.pcooler.activities.CheckActivityTest.used;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * CheckResultActivity's found apps with memory bars and boxes (MyAdapter), the temperature,
 * and Clean.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CheckResultActivityTest {

    /**
     * Bytes in one MiB, used for the APK sizes given to used().
     */
    private static final int MB = 1024 * 1024;
    /**
     * Colors the test expects: the Clean button's normal fill, its fill when no box is checked,
     * and a lit memory bar.
     */
    private static final int NORMAL = 0xFF1E88E5, GRAY = 0xFF757575, HOT = 0xFFFF7043;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each result() call; row, button and clean read from the latest screen.
     */
    private CheckResultActivity activity;

    /**
     * Opens the screen as CheckActivity does after a scan.
     */
    private CheckResultActivity result(int temp) {
        Bundle b = new Bundle();
        b.putInt("temp", temp);
        activity = Robolectric.buildActivity(CheckResultActivity.class,
                new Intent(app, CheckResultActivity.class).putExtra("b", b)).setup().get();
        // Without this frame the list has no laid-out children, and row() returns null.
        draw(activity.getWindow().getDecorView());
        return activity;
    }

    private View row(int i) {
        // getChildAt counts only the rows that are laid out, so row(i) works just for rows on
        // screen. All five rows fit this screen's height.
        return ((ListView) activity.findViewById(R.id.list_clear_list)).getChildAt(i);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(Drawable drawable) {
        // The drawable must be a single-color GradientDrawable. The StateListDrawable the button
        // has when only some boxes are checked would throw a ClassCastException here.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private int button() {
        return color(activity.findViewById(R.id.btn_check_clear).getBackground());
    }

    private String killed() {
        // The name of the package last passed to killBackgroundProcesses, or null if nothing has
        // been killed.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    /**
     * Clean, then frames until the rows have slid out and the screen moved on (at most 10 s).
     */
    private Bundle clean() {
        activity.findViewById(R.id.btn_check_clear).performClick();
        // 200 rounds of 50 ms are 10 s of clock. Each draw stamps the new time, so the slide-out
        // animations advance.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(activity.getWindow().getDecorView());
        }
        Intent dropped = shadowOf(app).getNextStartedActivity();
        assertEquals(DroppedActivity.class.getName(), dropped.getComponent().getClassName());
        return dropped.getBundleExtra("b");
    }

    @Test
    public void cleanKillsTheFoundAppsAndOpensDropped() throws Exception {
        long now = System.currentTimeMillis();
        // 1, 120, 80, 60 and 10 MiB sort by size into video, maps, game, chat, notes.
        used("com.example.notes", MB, false, now);
        used("com.example.video", 120 * MB, false, now);
        used("com.example.maps", 80 * MB, false, now);
        used("com.example.game", 60 * MB, false, now);
        used("com.example.chat", 10 * MB, false, now);
        scan();
        result(40);

        // largest first, 5 to 1 bars lit, all checked
        String[] names = {"video", "maps", "game", "chat", "notes"};
        int[] bars = {R.id.iv_clear_view1, R.id.iv_clear_view2, R.id.iv_clear_view3, R.id.iv_clear_view4, R.id.iv_clear_view5};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(i), R.id.tv_clear_appname));
            for (int bar = 0; bar < 5; bar++) {
                // Row i lights 5 - i bars: the first row all five, the fifth row one. Bars past
                // that count must not be HOT.
                assertEquals(bar < 5 - i, color(row(i).findViewById(bars[bar]).getBackground()) == HOT);
            }
            assertTrue(((CheckBox) row(i).findViewById(R.id.cb_clear_check)).isChecked());
        }
        View root = activity.getWindow().getDecorView();
        assertEquals("40", text(root, R.id.tv_clear_Tp_show));
        assertEquals(app.getString(R.string.celsius), text(root, R.id.tv_clear_temptype));
        // 40 °C is not red, unlike the 50 °C case in the Fahrenheit test.
        assertNotEquals(Color.RED, ((TextView) root.findViewById(R.id.tv_clear_state)).getCurrentTextColor());

        Bundle b = clean();
        assertTrue(activity.isFinishing());
        // All five rows went to the clean, and "men" arrives as 0.
        assertEquals(5, b.getLong("size"));
        assertEquals(0, b.getLong("men"));
        assertEquals(40, b.getInt("temp"));
        // Notes, the last and smallest row, is the last package killed.
        assertEquals("com.example.notes", killed());
        // TaskDao keeps each cleaned package with its last-use time.
        assertEquals(now, (long) new TaskDao(app).selecttime("com.example.video").getLasttime());

        // the cleaned apps stay out of the next scan until used again
        assertEquals(0, scan().size());
        // A use newer than the stored time brings the game back into the scan.
        useAgain("com.example.game", System.currentTimeMillis());
        assertEquals("com.example.game", scan().get(0).getPackName());

        // within 45 s of a full clean the screen goes straight on
        assertTrue(result(40).isFinishing());
        // "men" is taken from any value from 5 to 9.
        long men = shadowOf(app).getNextStartedActivity().getBundleExtra("b").getLong("men");
        assertTrue(men >= 5 && men <= 9);
    }

    @Test
    public void fahrenheitWarningAndTheButtonFollowingTheBoxes() throws Exception {
        used("com.example.video", 120 * MB, false, System.currentTimeMillis());
        used("com.example.chat", 10 * MB, false, System.currentTimeMillis());
        scan();
        // temptype true makes the screen read and show the temperature in Fahrenheit.
        ShareprefrenceUtil.newInstance(app).putBoolean("temptype", true);
        View root = result(122).getWindow().getDecorView();
        // 122 °F is 50 °C: too hot
        assertEquals("122", text(root, R.id.tv_clear_Tp_show));
        assertEquals(app.getString(R.string.Fahrenheit), text(root, R.id.tv_clear_temptype));
        assertEquals(app.getString(R.string.temp_des_d), text(root, R.id.tv_clear_state));
        assertEquals(Color.RED, ((TextView) root.findViewById(R.id.tv_clear_state)).getCurrentTextColor());
        // CanClick follows whether any box is checked.
        MyAdapter adapter = (MyAdapter) ((ListView) activity.findViewById(R.id.list_clear_list)).getAdapter();

        // one box off: the button keeps its look
        row(0).findViewById(R.id.cb_clear_check).performClick();
        assertEquals(NORMAL, button());
        assertTrue(adapter.CanClick);
        // all off: gray, and Clean does nothing
        row(1).findViewById(R.id.cb_clear_check).performClick();
        assertEquals(GRAY, button());
        assertFalse(adapter.CanClick);
        activity.findViewById(R.id.btn_check_clear).performClick();
        // A full second of clock after the click still starts nothing and kills nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(killed());
        // a row tapped on: some checked
        row(1).performClick();
        assertTrue(((CheckBox) row(1).findViewById(R.id.cb_clear_check)).isChecked());
        // With some boxes checked the button has a StateListDrawable, so color() can't read it.
        assertTrue(activity.findViewById(R.id.btn_check_clear).getBackground() instanceof StateListDrawable);
        assertTrue(adapter.CanClick);
        // all on: the normal look
        row(0).findViewById(R.id.cb_clear_check).performClick();
        assertEquals(NORMAL, button());

        // Unchecks video again, so only chat goes to the clean.
        row(0).findViewById(R.id.cb_clear_check).performClick();
        assertEquals(1, clean().getLong("size"));
        assertEquals("com.example.chat", killed());
        // The unchecked video is not stored.
        assertNull(new TaskDao(app).selecttime("com.example.video"));
        // not a full clean: no way straight on next time
        assertEquals(0, ShareprefrenceUtil.newInstance(app).getLong("time", 0));
    }

    @Test
    public void anEmptyScanGoesOnAndAnOldCleanShowsTheList() throws Exception {
        // nothing found, as after usage access was granted in CheckActivity
        assertEquals(0, scan().size());
        // An empty scan makes the screen finish at once and hand on.
        assertTrue(result(40).isFinishing());
        Bundle b = shadowOf(app).getNextStartedActivity().getBundleExtra("b");
        assertEquals(0, b.getLong("size"));
        assertTrue(b.getLong("men") >= 5 && b.getLong("men") <= 9);

        // within 45 s of a full clean: on once, with the reading in °C
        ShareprefrenceUtil.newInstance(app).putLong(System.currentTimeMillis(), "time");
        ShareprefrenceUtil.newInstance(app).putBoolean("temptype", true);
        assertTrue(result(122).isFinishing());
        // 122 °F is handed on as 50 °C: (122 - 32) × 5 / 9 = 50.
        assertEquals(50, shadowOf(app).getNextStartedActivity().getBundleExtra("b").getInt("temp"));
        // Only one screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a full clean more than 45 s ago: the list shows
        ShareprefrenceUtil.newInstance(app).putLong(System.currentTimeMillis() - 46 * 1000, "time");
        used("com.example.video", 120 * MB, false, System.currentTimeMillis());
        scan();
        // With the full clean 46 s back and a package found, the screen stays open and starts
        // nothing.
        assertFalse(result(40).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
