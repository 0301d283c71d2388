/*
 * Robolectric tests of DyService's start command. The command restarts McService and
 * TempMonitorService according to the stored "smartlock" and "remind" flags. It also sends a crash
 * report saved in catch/report.log to the stub server as {"code":10000,"msg":...}. Each test
 * clears the recorded starts first, and next() then reads the service starts back in the order
 * they were made.
 */
package com.prinovio.pcooler.services;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes through sp land in the same shared preferences that the service reads.
     */
    private final ShareprefrenceUtil sp = ShareprefrenceUtil.newInstance(app);

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        shadowOf(app).clearStartedServices();
    }

    /**
     * Pops the oldest start not yet read; it fails on a null intent if none is left.
     */
    private String next() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void startRestoresMonitorsAndSendsSavedCrashReport() throws Exception {
        sp.putBoolean("smartlock", true);
        sp.putBoolean("remind", true);
        String marker = "report-" + System.nanoTime();
        // This is the directory CatchHandler writes its report to; mkdirs creates it when no crash
        // has happened yet.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + app.getPackageName() + "/catch/");
        dir.mkdirs();
        Files.write(new File(dir, "report.log").toPath(), ("java.lang.IllegalStateException: " + marker + "\n").getBytes(StandardCharsets.UTF_8));

        // create() then onStartCommand with flags 0 and startId 1; the service starts McService
        // before TempMonitorService.
        Robolectric.buildService(DyService.class).create().startCommand(0, 1);
        assertEquals(McService.class.getName(), next());
        assertEquals(TempMonitorService.class.getName(), next());

        Path log = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"), "pointstatistic.log");
        String sent = "";
        for (int i = 0; i < 200 && !sent.contains(marker); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
        }
        // The "\\n" in the Java string is a backslash and an n, so the report's final newline must
        // arrive JSON-escaped inside msg.
        assertTrue(sent.contains("{\"code\":10000,\"msg\":\"java.lang.IllegalStateException: " + marker + "\\n\"}"));
    }

    @Test
    public void startRestoresOnlyWhatSwitchesAskFor() {
        sp.putBoolean("remind", true);
        Robolectric.buildService(DyService.class).create().startCommand(0, 1);
        assertEquals(TempMonitorService.class.getName(), next());
        // A null here shows that McService is not started while "smartlock" is unset.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
