/*
 * Robolectric test of CatchHandler, the default uncaught exception handler that the Application
 * installs. A crash on a background thread must be written to catch/report.log under the app's
 * external data directory and then passed on to the handler that was in place before init.
 * PointLogUtils.Reportlog must then send it to the stub server, whose log file the test reads
 * back. The stub server runs for the whole class. A recording handler is swapped in for the test,
 * and the installed one is put back in finally so later tests keep it.
 */
package com.prinovio.pcooler.app;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.prinovio.pcooler.utils.PointLogUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatchHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheReportReportlogSendsAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // McApplication installed it
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // assertSame demands the very instance getInstance() returns, not an equal one.
        assertSame(CatchHandler.getInstance(), installed);

        final List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is set before init, so init takes it as the previous handler to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        try {
            CatchHandler.getInstance().init(app);
            // a second start keeps the first previous handler
            CatchHandler.getInstance().init(app);
            // nanoTime makes the message unique, so the report and the sent log can only match
            // this run's crash.
            final RuntimeException crash = new RuntimeException("crash-" + System.nanoTime());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            thread.start();
            // Waits up to 10 s for the thread and the handler it triggers to finish.
            thread.join(10000);
            // Exactly one entry shows the crash reached the recording handler once, even after two
            // calls to init.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            String report = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory()
                    + "/Android/data/" + app.getPackageName() + "/catch/report.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(report.contains("java.lang.RuntimeException: " + crash.getMessage()));
            // The report carries the stack trace, whose frames include this test's anonymous
            // Runnable class.
            assertTrue(report.contains("CatchHandlerTest"));

            PointLogUtils.Reportlog(app);
            // The stub server's log directory comes from the "stubserver.dir" property, which
            // defaults to target/stubserver.
            Path log = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"), "pointstatistic.log");
            String sent = "";
            // The report is sent off the test thread, so this polls up to 200 × 50 ms = 10 s,
            // idling the main looper each round for callbacks posted back to it.
            for (int i = 0; i < 200 && !sent.contains(crash.getMessage()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sent = Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
            }
            // The sent body pairs code 10000 with the crash message.
            assertTrue(sent.contains("\"code\":10000"));
            assertTrue(sent.contains(crash.getMessage()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
