/*
 * Robolectric tests of the feedback dialog. Each test reaches it as a user would: `send` opens the
 * rate dialog through RateDialogTest's helpers, taps "not good", fills in both fields and taps
 * send. The class starts StubServer once so that posts reach it, and the server appends each
 * request body to feedback.log. `posted` reads that log back, and `stored` reads what the app
 * saved in its preferences. The tests check three cases: empty text only closes the dialog; with
 * no token set, the text and a trimmed email are stored locally; with a token set, the post
 * carries the token and the stored content is cleared, while a failed post keeps the text.
 */
package com.prinovio.pcooler.view;

import android.app.Dialog;
import android.widget.EditText;

import com.prinovio.pcooler.R;
import com.prinovio.pcooler.http.OkHttp3Utils;
import com.prinovio.pcooler.utils.ShareprefrenceUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static com.prinovio.pcooler.view.RateDialogTest.openRateDialog;
import static com.prinovio.pcooler.view.RateDialogTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The feedback dialog, opened from the rate dialog's "not good".
 */
@RunWith(RobolectricTestRunner.class)
public class FeelbackDialogTest {

    /**
     * This is StubServer's default `stubserver.dir` joined with the Recorder's `feedback.log`. If
     * that property points elsewhere, `posted` never finds a line.
     */
    private static final Path LOG = Paths.get("target/stubserver/feedback.log");

    /**
     * StubServer.start returns at once when the server is already running, so starting it here and
     * again at the end of the last test is harmless.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * This frees port 20160 for the next test class that starts the server.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Opens the feedback dialog as the app does, fills it in and taps send.
     */
    private static Dialog send(String text, String email) {
        // Every call builds a new MainActivity, so right after each tap the dialog it opens is the
        // latest one.
        openRateDialog();
        tap(ShadowDialog.getLatestDialog(), R.id.bt_dialog_NG);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.ed_fb_text)).setText(text);
        ((EditText) feedback.findViewById(R.id.ed_fb_email)).setText(email);
        tap(feedback, R.id.btn_feelback_send);
        return feedback;
    }

    private static String stored(String key) {
        // This reads the keys the dialog writes: `feelback_Content` and `feelback_Email`.
        return ShareprefrenceUtil.newInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /**
     * The feedback.log line holding the text, waiting up to 10 s for the post and its answer; null if none.
     */
    private static String posted(String text) throws Exception {
        // The private field `mClient` is read by reflection to get OkHttp's dispatcher. If that
        // field is renamed in OkHttp3Utils, this line breaks.
        Dispatcher posts = ((OkHttpClient) ReflectionHelpers.getField(
                OkHttp3Utils.getInstance(RuntimeEnvironment.getApplication()), "mClient")).dispatcher();
        // The loop waits at most 200 × 50 ms = 10 s.
        for (int i = 0; i < 200; i++) {
            // Reading only when no call is running means the post and the handling of its answer
            // have finished first.
            if (Files.exists(LOG) && posts.runningCallsCount() == 0) {
                List<String> lines = Files.readAllLines(LOG, StandardCharsets.UTF_8);
                for (String line : lines) {
                    // The log is only appended to and never cleared. The `nanoTime` in the text
                    // keeps lines from earlier runs from matching.
                    if (line.contains(text)) {
                        return line;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void emptyTextJustCloses() {
        // With empty text nothing is sent or shown, and the email is not stored, even though one
        // was typed.
        Dialog feedback = send("", "me@mail.example");
        assertFalse(feedback.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", stored("feelback_Email"));
    }

    @Test
    public void keptLocallyWithoutUserToken() {
        // The spaces around the email check that it is trimmed before it is stored (see the
        // assertion at 108).
        Dialog feedback = send("Runs hot " + System.nanoTime(), " me@mail.example ");
        assertFalse(feedback.isShowing());
        assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
        assertEquals(((EditText) feedback.findViewById(R.id.ed_fb_text)).getText().toString(), stored("feelback_Content"));
        assertEquals("me@mail.example", stored("feelback_Email"));
    }

    @Test
    public void postedWithUserTokenAndKeptWhenPostFails() throws Exception {
        // Setting a user token is what makes the dialog post the feedback instead of only keeping
        // it.
        ShareprefrenceUtil.newInstance(RuntimeEnvironment.getApplication()).putString("tok-1", "usertoken");
        String text = "Gets warm " + System.nanoTime();
        Dialog feedback = send(text, "me@mail.example");
        assertFalse(feedback.isShowing());
        assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
        String line = posted(text);
        assertNotNull(line);
        // The Recorder turns newlines into spaces, so the whole request body sits on one line and
        // parses as one JSON object.
        JSONObject body = new JSONObject(line);
        assertEquals("tok-1", body.getString("user_token"));
        assertEquals("com.prinovio.pcooler", body.getString("package"));
        assertEquals("me@mail.example", body.getString("email"));
        // After a successful post the stored content is empty again.
        assertEquals("", stored("feelback_Content"));

        // the server is down: the post fails and the text is kept here
        StubServer.stop();
        try {
            text = "Still warm " + System.nanoTime();
            // The server was stopped just before this send, so the post fails and its failure
            // callback has to store the text.
            send(text, "");
            // OkHttp reports the failure on its own thread; wait up to 10 s
            for (int i = 0; i < 200 && !text.equals(stored("feelback_Content")); i++) {
                Thread.sleep(50);
            }
            assertEquals(text, stored("feelback_Content"));
        } finally {
            // The server is restarted even if an assertion fails, so `stopServer` and later tests
            // find it running.
            StubServer.start();
        }
    }
}
