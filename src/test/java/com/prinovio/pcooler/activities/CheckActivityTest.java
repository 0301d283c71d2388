/*
 * Drives CheckActivity under Robolectric through its scan, the wait for its animation and the
 * hand-off to the next screen, with usage access switched through the AppOpsManager shadow.
 * Packages are installed into the shadow PackageManager with a cache file of the wanted length,
 * and their last use is added to the shadow UsageStatsManager, so the scan finds them. Each test
 * starts the activity through check(), which waits for one more "scan_end" log entry under tag
 * "mc", moves the main looper 15 s on and draws one frame. The test then checks the next started
 * activity and its "b" bundle. The static helpers used, useAgain, waitUntil, scan and draw are
 * shared with the other screen tests in this package.
 */
package com.prinovio.pcooler.activities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.bean.ConfigHelper;
import com.prinovio.pcooler.bean.TaskBean;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * CheckActivity scans the apps used lately while CheckView runs, then picks the next
 * screen; without usage access the choose dialog asks once. Also the helpers the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckActivityTest {

    /**
     * The Robolectric application, whose package manager, system services and preferences the
     * helpers and assertions work on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Usage stats that the scan gets only once the test lets it go on.
     */
    @Implements(UsageStatsManager.class)
    public static class HeldUsageStats extends ShadowUsageStatsManager {
        /**
         * Static because Robolectric creates the shadow instance itself; the test must set it
         * before the activity starts, since await is called on it directly.
         */
        static CountDownLatch sGo;

        @Implementation
        protected List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) {
            try {
                // Blocks whichever thread runs the query until the test counts down, so the scan
                // can be made to end after the 15 s animation.
                sGo.await();
            } catch (InterruptedException e) {
                // The overridden method cannot throw InterruptedException, so an interrupt becomes
                // an unchecked exception.
                throw new IllegalStateException(e);
            }
            // Once released, the records added by useAgain come back as the plain shadow returns
            // them.
            return super.queryUsageStats(intervalType, beginTime, endTime);
        }
    }

    /**
     * Installs a package with an APK of the given size, used at lastTime as usage stats tell it.
     */
    static void used(String pkg, long apkBytes, boolean system, long lastTime) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        // setLength gives the file its size without writing data; the scan reports this length as
        // the app's memory size (3000000 in, 3000000 out in checkFindsUsedAppsAndOpensResult).
        RandomAccessFile file = new RandomAccessFile(apk, "rw");
        file.setLength(apkBytes);
        file.close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the text after the last dot, so "com.example.game" becomes "game", the name
        // the scan reports.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = apk.getPath();
        // FLAG_SYSTEM makes it a system app, which the scan leaves out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Installing alone is not enough; the package also needs a usage record.
        useAgain(pkg, lastTime);
    }

    static void useAgain(String pkg, long lastTime) {
        // The record spans the minute before lastTime under INTERVAL_BEST. Calling it again with a
        // later time makes an already installed package count as used again, as after a clean in
        // CheckResultActivityTest.
        shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(lastTime - 60000).setLastTimeStamp(lastTime).build());
    }

    private void usageAccess(int mode) {
        // The op is set for this app's own uid and package. MODE_ALLOWED means usage access is
        // granted and the scan runs; MODE_IGNORED brings up the choose dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Idles the main looper until the condition holds, at most 10 s.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of idling plus a 20 ms sleep make about 10 s. Idling runs the callbacks
        // posted to the main looper, and the sleep gives other threads time to finish.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a state reached in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * ConfigHelper's scan, as CheckActivity runs it.
     */
    static List<TaskBean> scan() throws InterruptedException {
        // -1 means "no callback yet". The array lets the lambda write the size, and any size from
        // 0 up ends the wait, an empty scan included.
        final int[] size = {-1};
        ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).loadData(s -> size[0] = s);
        waitUntil(() -> size[0] >= 0);
        // The list is read back from getInstance, as the tests also do after CheckActivity's own
        // scan.
        return ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).getList();
    }

    /**
     * One frame: ViewRootImpl stamps the frame time that view animations run on, then the tree
     * draws (Robolectric's window has no surface, so it never draws by itself).
     */
    static void draw(View root) {
        // Pending main-looper work runs first, so layout and posted changes are in place before
        // the frame.
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // The bitmap is the root's size, so the root must already be laid out; createBitmap
        // rejects a zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static long scans() {
        // One "scan_end" entry is logged per finished scan. check() compares the count before and
        // after, so scans from earlier in the same test are not counted.
        return ShadowLog.getLogsForTag("mc").stream().filter(l -> l.msg.startsWith("scan_end")).count();
    }

    /**
     * Starts the check as MainActivity does, waits for the scan, then lets CheckView's 15 s run.
     */
    private CheckActivity check() throws InterruptedException {
        long before = scans();
        Bundle b = new Bundle();
        // The result screen gets this value back (40 in, 40 out).
        b.putInt("temp", 40);
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class,
                new Intent(app, CheckActivity.class).putExtra("b", b)).setup().get();
        // The wait is for the scan to end; only then is the 15 s animation let run, so both have
        // finished before the frame.
        waitUntil(() -> scans() > before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        draw(activity.getWindow().getDecorView());
        return activity;
    }

    private Bundle next(Class<?> screen) {
        // getNextStartedActivity removes the start it returns, so each call uses up one. A missing
        // start gives null, and the next line then fails with a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("b");
    }

    @Test
    public void checkFindsUsedAppsAndOpensResult() throws Exception {
        // One now serves both the usage record and the check on getLastTime.
        long now = System.currentTimeMillis();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        used("com.example.game", 3000000, false, now);
        // system apps and the app itself are left out
        used("com.example.launcher", 3000000, true, now);
        // The app's own package has a usage record but is not installed through used().
        useAgain(app.getPackageName(), now);
        CheckActivity activity = check();

        assertTrue(activity.findViewById(R.id.myView).isShown());
        Bundle b = next(CheckResultActivity.class);
        assertEquals(40, b.getInt("temp"));
        // A size of 1 shows that only the game was counted. "men" need not be a fixed number; the
        // test takes any value from 5 to 54.
        assertEquals(1, b.getInt("size"));
        assertTrue(b.getLong("men") >= 5 && b.getLong("men") <= 54);
        assertTrue(activity.isFinishing());
        TaskBean found = ConfigHelper.getInstance(app).getList().get(0);
        assertEquals("com.example.game", found.getPackName());
        assertEquals("game", found.getName());
        assertEquals(3000000, found.getMemSize());
        assertEquals(now, found.getLastTime());
        // Found apps start checked.
        assertTrue(found.getisCheck());
    }

    @Test
    @Config(shadows = HeldUsageStats.class)
    public void aScanEndingAfterTheAnimationOpensOneScreen() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Marks the choose dialog as already answered, as it is after the first answer in
        // withoutUsageAccessTheDialogAsksOnce.
        ShareprefrenceUtil.newInstance(app).putBoolean("checkshow", true);
        used("com.example.game", 3000000, false, System.currentTimeMillis());
        // Set before the activity starts, so the first query already blocks.
        HeldUsageStats.sGo = new CountDownLatch(1);
        Bundle b = new Bundle();
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class,
                new Intent(app, CheckActivity.class).putExtra("b", b)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        draw(activity.getWindow().getDecorView());
        // the animation is over, the scan is not: the check waits for it
        assertNull(shadowOf(app).getNextStartedActivity());
        // Releasing the query lets the scan end. The second null check below shows that exactly
        // one screen is opened.
        HeldUsageStats.sGo.countDown();
        waitUntil(activity::isFinishing);
        assertEquals(1, next(CheckResultActivity.class).getInt("size"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingFoundOpensDropped() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        CheckActivity activity = check();
        // Nothing is installed, so the size is 0 and DroppedActivity opens instead of
        // CheckResultActivity.
        assertEquals(0, next(DroppedActivity.class).getInt("size"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUsageAccessTheDialogAsksOnce() throws Exception {
        // Without usage access the dialog shows after check().
        usageAccess(AppOpsManager.MODE_IGNORED);
        used("com.example.game", 3000000, false, System.currentTimeMillis());
        CheckActivity activity = check();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_qx_mess), ((TextView) dialog.findViewById(R.id.tv_choose_mess)).getText().toString());
        // with AppRaiseView
        draw(dialog.getWindow().getDecorView());
        assertNull(shadowOf(app).getNextStartedActivity());

        // "Not now": kept, and the check goes on with what the scan found
        dialog.findViewById(R.id.btn_choose_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShareprefrenceUtil.newInstance(app).getBoolean("checkshow"));
        next(CheckResultActivity.class);
        assertTrue(activity.isFinishing());

        // the next check goes straight on
        used("com.example.game", 3000000, false, System.currentTimeMillis());
        check();
        // The count is still 1 after the second check, so that check showed no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        next(CheckResultActivity.class);
    }

    @Test
    public void allowOpensUsageAccessSettingsThenScansAgainOrCloses() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        // back without granting: the check closes
        assertTrue(allowIn(AppOpsManager.MODE_IGNORED).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Reset because the first allowIn left it true; without the reset the dialog would not ask
        // again.
        ShareprefrenceUtil.newInstance(app).putBoolean("checkshow", false);
        used("com.example.game", 3000000, false, System.currentTimeMillis());
        // granted: a new scan, then the result screen
        CheckActivity granted = allowIn(AppOpsManager.MODE_ALLOWED);
        waitUntil(granted::isFinishing);
        next(CheckResultActivity.class);
        // The scan after the grant finds the game as the single entry.
        assertEquals(1, ConfigHelper.getInstance(app).getList().size());
    }

    @Test
    public void usageAccessGrantedOnAndroid51ScansAgain() throws Exception {
        // Makes the device look like API 22 for the code that checks the grant.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        usageAccess(AppOpsManager.MODE_IGNORED);
        CheckActivity granted = allowIn(AppOpsManager.MODE_ALLOWED);
        waitUntil(granted::isFinishing);
        next(CheckResultActivity.class);
    }

    /**
     * "Allow", then back from the usage access settings with the given mode.
     */
    private CheckActivity allowIn(int mode) throws Exception {
        CheckActivity activity = check();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_ok).performClick();
        assertTrue(ShareprefrenceUtil.newInstance(app).getBoolean("checkshow"));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(settings.intent, shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The mode changes before onActivityResult, as if the user had changed it in settings.
        usageAccess(mode);
        // The settings screen returns no result, so RESULT_CANCELED is passed; the outcome depends
        // only on the app op read afterwards.
        activity.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        return activity;
    }
}
