/*
 * Runs ControlSDK and ConfigUtils under Robolectric against StubServer, which serves the JSON list
 * this test writes. The Application's init fetches that list in the background, and each test
 * waits for the fetch through SP_LASTTIME. The tests check lookups, the defaults for missing ids,
 * missing fields or broken JSON, refetching of a config older than VALIDITY_TIME, and refusals
 * while the SDK is not initialized.
 */
package com.prinovio.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.prinovio.control.utils.ConfigUtils;
import com.prinovio.control.utils.Constants;
import com.prinovio.control.utils.ControlUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** McApplication's ControlSDK.init and the lookups, served by the stand-in server from this test's config. */
@RunWith(RobolectricTestRunner.class)
public class ControlSDKTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mSp = mApp.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);

    @BeforeClass
    public static void startServer() throws Exception {
        // Three entries: a result entry that is enabled, with effect, status 2 and name fb; a
        // second, disabled result entry; and a setting entry with no fields. The file and the
        // stubserver.config property are in place before StubServer.start.
        Files.writeString(Paths.get("target/controlsdktest.json"), "[{\"info_id\":\"result\",\"enabled\":true,\"effect\":true,"
                + "\"status\":2,\"name\":\"fb\"},{\"info_id\":\"result\",\"enabled\":false},{\"info_id\":\"setting\"}]");
        System.setProperty("stubserver.config", "target/controlsdktest.json");
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        System.clearProperty("stubserver.config");
    }

    /** Waits (10 s at most) until a fetch saves its time (its last write), at or after since. */
    private boolean fetched(long since) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit; idling the main looper each round runs whatever
        // the fetch posted there.
        for (int i = 0; i < 200 && mSp.getLong(Constants.SP_LASTTIME, 0) < since; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return mSp.getLong(Constants.SP_LASTTIME, 0) >= since;
    }

    @Before
    public void appFetched() throws Exception {
        // A since of 1 accepts any saved fetch time, so each test starts only after the
        // Application's first fetch has been saved.
        assertTrue(fetched(1));
    }

    @Test
    public void initStoresAppIdAndFetchesConfig() {
        // init saved McApplication's app id under SP_APPID.
        assertEquals("YOUR_CONTROL_SDK_APP_ID", mSp.getString(Constants.SP_APPID, ""));
        assertTrue(ControlSDK.getEnabledByID("result"));
    }

    @Test
    public void lookupsAnswerFromFreshConfig() {
        // the first entry of an id wins
        assertTrue(ControlSDK.getEffectByID("result"));
        // setting exists but has no enabled field, and unknown has no entry; both give false.
        assertFalse(ControlSDK.getEnabledByID("setting") || ControlSDK.getEnabledByID("unknown"));
        assertEquals(2, ConfigUtils.PaseStrtusAction("result", "status"));
        // A missing status gives 0, and a missing entry gives an empty string.
        assertEquals(0, ConfigUtils.PaseStrtusAction("setting", "status"));
        assertEquals("fb", ConfigUtils.PaseStringAction("result", "name"));
        assertEquals("", ConfigUtils.PaseStringAction("unknown", "name"));
        // an entry without info_id ends the search; a config that is no JSON gives the default
        mSp.edit().putString(Constants.SP_CONFIG, "[{},{\"info_id\":\"result\",\"enabled\":true}]").commit();
        assertFalse(ConfigUtils.PaseBooleanAction("result", "enabled"));
        mSp.edit().putString(Constants.SP_CONFIG, "no json").commit();
        assertEquals("", ConfigUtils.PaseStringAction("result", "name"));
    }

    @Test
    public void staleConfigRefetches() throws Exception {
        String saved = "[{\"info_id\":\"result\",\"enabled\":false,\"effect\":false}]";
        long now = System.currentTimeMillis();
        // within VALIDITY_TIME the saved config answers
        mSp.edit().putString(Constants.SP_CONFIG, saved).putLong(Constants.SP_LASTTIME, now - Constants.VALIDITY_TIME + 60000).commit();
        assertFalse(ControlSDK.getEnabledByID("result"));
        // older: false at once, and a fetch replaces the saved config
        mSp.edit().putString(Constants.SP_CONFIG, "[{\"info_id\":\"result\",\"enabled\":true,\"effect\":true}]")
                .putLong(Constants.SP_LASTTIME, now - Constants.VALIDITY_TIME - 1).commit();
        // One ms past the window, the lookup answers false although the saved entry says enabled,
        // and the fetch brings back the server's list, whose first result entry has status 2.
        assertFalse(ControlSDK.getEnabledByID("result"));
        assertTrue(fetched(now));
        assertEquals(2, ConfigUtils.PaseStrtusAction("result", "status"));
        // A LASTTIME of 1 is long past: effect is false until the refetch, then true from the
        // server's entry.
        mSp.edit().putString(Constants.SP_CONFIG, saved).putLong(Constants.SP_LASTTIME, 1).commit();
        now = System.currentTimeMillis();
        assertFalse(ControlSDK.getEffectByID("result"));
        assertTrue(fetched(now));
        assertTrue(ControlSDK.getEffectByID("result"));
    }

    @Test
    public void refusesBeforeInit() throws Exception {
        // McApplication has run init in this process; a new process starts with the flag unset
        Field init = ControlUtils.class.getDeclaredField("init");
        init.setAccessible(true);
        init.setBoolean(null, false);
        // Before init, getEnabledByID and the three parsers throw IllegalArgumentException, while
        // getEffectByID answers false.
        assertThrows(IllegalArgumentException.class, () -> ControlSDK.getEnabledByID("result"));
        assertFalse(ControlSDK.getEffectByID("result"));
        assertThrows(IllegalArgumentException.class, () -> ConfigUtils.PaseBooleanAction("result", "enabled"));
        assertThrows(IllegalArgumentException.class, () -> ConfigUtils.PaseStrtusAction("result", "status"));
        assertThrows(IllegalArgumentException.class, () -> ConfigUtils.PaseStringAction("result", "name"));
        // init without an app id fails and leaves the SDK refusing
        assertThrows(IllegalArgumentException.class, () -> ControlSDK.init("", mApp));
        assertFalse(ControlUtils.isInit());
    }
}
