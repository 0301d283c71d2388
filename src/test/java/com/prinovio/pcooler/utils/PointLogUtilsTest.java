/*
 * Checks that a cleaning pass which leaves no running tasks sends exactly one statistics point
 * with code 1001 to StubServer, which runs for the whole class. The points are read back from
 * pointstatistic.log in the stub server's directory. Counts are compared before and after, so
 * points logged earlier in the same log do not affect the result. One installed package with
 * recent usage stats gives the first scan something to find, and the scan after killing it finds
 * nothing.
 */
package com.prinovio.pcooler.utils;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.prinovio.pcooler.bean.TaskBean;
import com.prinovio.pcooler.http.OkHttp3Utils;
import com.prinovio.pcooler.utils.killprocess.TaskUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointLogUtilsTest {

    /**
     * The log lives in the directory named by the stubserver.dir system property, or in
     * target/stubserver when that property is not set.
     */
    private static final Path LOG = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"), "pointstatistic.log");

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The points with code 1001 the stats server has got. */
    private static List<String> points() throws Exception {
        // A missing log counts as no points, so a first run starts from zero.
        List<String> found = new ArrayList<>();
        if (Files.exists(LOG)) {
            for (String line : Files.readAllLines(LOG, StandardCharsets.UTF_8)) {
                if (line.contains("\"code\":1001")) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    @Test
    public void scanFindingNothingSendsPointToStatsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the package an existing file to use as its sourceDir.
        File apk = File.createTempFile("game", ".apk");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        long now = System.currentTimeMillis();
        // The usage runs from 5 s to 4 s ago and ends before the kill, which is what makes the
        // package count as not used since the kill.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(game.packageName)
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now - 4000).build());
        // Counted before the scan, so that only points this test causes are compared.
        int before = points().size();

        // the scan finds the game: no point; once cleaned (and not used since) it finds nothing
        List<TaskBean> found = TaskUtil.getAllRunningTaskInfos(app);
        assertEquals(1, found.size());
        TaskUtil.killRunningApp(app, found);
        assertEquals(0, TaskUtil.getAllRunningTaskInfos(app).size());

        // until the posts are done: then the server has logged all that were sent
        Dispatcher posts = ((OkHttpClient) ReflectionHelpers.getField(OkHttp3Utils.getInstance(app), "mClient")).dispatcher();
        // Waits for up to 200 rounds of 50 ms, ten seconds in all, while no new point has been
        // logged or a call is still running. The main looper is idled each round so that callbacks
        // posted to it run.
        for (int i = 0; i < 200 && (points().size() == before || posts.runningCallsCount() > 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> sent = points();
        assertEquals(before + 1, sent.size());
        // The point carries the device model.
        assertTrue(sent.get(before).contains(Build.MODEL));
    }
}
