/*
 * Checks the device, network, location, package, memory and hashing helpers against values set on
 * Robolectric shadows of system services, permissions, secure settings and preferences. PhoneInfo
 * keeps its instance in the static field self, so regJson clears that field before each read so
 * the permission set just before it applies. Several tests read real host files (/proc/meminfo,
 * /proc/cpuinfo and /proc/self/fd) or write to the app's cache and files directories, so they need
 * a host that has /proc.
 */
package com.prinovio.pcooler.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The utilities on a device whose values the test gives. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The IMEI that the telephony shadow reports and the tests expect back.
     */
    private static final String IMEI = "356938035643809";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final TelephonyManager mTm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
    private final ConnectivityManager mCm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final LocationManager mLm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Returns the registration JSON from a newly built PhoneInfo, with READ_PHONE_STATE granted or
     * denied. Setting self to null makes getInstance build the instance again under the permission
     * set here.
     */
    private JSONObject regJson(boolean phoneState) throws Exception {
        Field self = PhoneInfo.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, null);
        if (phoneState) {
            shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(mApp).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        return PhoneInfo.getInstance(mApp).getRegPhoneInfoJson();
    }

    @Test
    public void phoneInfoJson() throws Exception {
        shadowOf(mTm).setSubscriberId("310260000000000");
        shadowOf(mTm).setDeviceId(IMEI);
        // ANDROID_ID is written to secure settings so that the JSON's android_id can be compared
        // with it.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // without READ_PHONE_STATE: no SIM values, an IMEI made from the build
        JSONObject reg = regJson(false);
        assertEquals("", reg.getString("imsi"));
        // 35 followed by 13 digits, 15 digits in all.
        assertTrue(reg.getString("imei").matches("35\\d{13}"));
        reg = regJson(true);
        assertEquals("310260000000000", reg.getString("imsi"));
        assertEquals(IMEI, reg.getString("imei"));
        assertEquals(Build.MODEL, reg.getString("model"));
        // getScreenSize gives width*height, and the JSON writes x in place of the asterisk.
        assertEquals(DeviceUtil.getScreenSize(mApp).replace('*', 'x'), reg.getString("resolution"));
        assertEquals("9774d56d682e549c", reg.getString("android_id"));
        // For these three keys only their presence is checked, not their values.
        assertTrue(reg.has("ram") && reg.has("cpu_core") && reg.has("google_advertising_id"));
        // the model, not the "processor : 0" index line that /proc/cpuinfo starts with
        assertFalse(reg.getString("cpu"), reg.getString("cpu").trim().matches("\\d+"));
        // The update JSON repeats the identifiers and the Android release but leaves out the
        // hardware fields.
        JSONObject update = PhoneInfo.getInstance(mApp).getUpdatePhoneInfoJson();
        assertEquals(IMEI, update.getString("imei"));
        assertEquals(Build.VERSION.RELEASE, update.getString("android_version"));
        assertFalse(update.has("ram") || update.has("cpu") || update.has("resolution") || update.has("android_id"));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-hdpi")
    public void deviceUtilHelpers() {
        // hdpi is 240 dpi. 640 by 360 dp times 1.5 gives 960 by 540 pixels, width first in
        // landscape.
        assertEquals(240, DeviceUtil.getScreenDensityDpi(mApp));
        assertEquals("960*540", DeviceUtil.getScreenSize(mApp));
        assertTrue(DeviceUtil.isScreenChange(mApp));
        // the device's IMEI is kept in preferences and imei.txt, and wins afterwards
        shadowOf(mTm).setDeviceId(IMEI);
        assertEquals(IMEI, DeviceUtil.getIMEI(mApp));
        // A different device id is ignored once the first one has been saved.
        shadowOf(mTm).setDeviceId("990000862471854");
        assertEquals(IMEI, DeviceUtil.getIMEI(mApp));
        // With preferences cleared, the IMEI is read back from imei.txt and written to preferences
        // again.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().clear().commit();
        assertEquals(IMEI, DeviceUtil.getImeiFromFile(mApp));
        assertEquals(IMEI, PreferenceManager.getDefaultSharedPreferences(mApp).getString("imei", ""));
        // canMakeSmores takes an Activity, so a plain Activity is built and taken through setup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(DeviceUtil.checkSelfPermission(mApp) || DeviceUtil.canMakeSmores(activity));
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(DeviceUtil.checkSelfPermission(mApp) && DeviceUtil.canMakeSmores(activity));
    }

    /**
     * Sets an active network of the given type, marked available, whose isConnected equals
     * connected; its detailed state is CONNECTED either way.
     */
    private void network(int type, boolean connected) {
        shadowOf(mCm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, connected));
    }

    @Test
    public void networkTypeStateAndMac() {
        shadowOf(mTm).setIsNetworkRoaming(true);
        network(ConnectivityManager.TYPE_WIFI, true);
        // Wi-Fi maps to 1, mobile to 0, and no active network to -1.
        assertEquals(1, NetworkUtil.getNetworkType(mApp));
        assertTrue(NetworkUtil.isWifiNetworkAvailable(mApp));
        // Roaming stays set on the telephony shadow throughout, yet isNetworkRoaming is false on
        // Wi-Fi and true only on mobile.
        assertFalse(NetworkUtil.isNetworkRoaming(mApp));
        network(ConnectivityManager.TYPE_WIFI, false);
        // isNetworkAvailable needs only an active network, whether connected or not, while Wi-Fi
        // availability also needs it connected.
        assertTrue(NetworkUtil.isNetworkAvailable(mApp));
        assertFalse(NetworkUtil.isWifiNetworkAvailable(mApp));
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(0, NetworkUtil.getNetworkType(mApp));
        assertFalse(NetworkUtil.isWifiNetworkAvailable(mApp));
        assertTrue(NetworkUtil.isNetworkRoaming(mApp));
        shadowOf(mCm).setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtil.getNetworkType(mApp));
        assertFalse(NetworkUtil.isNetworkAvailable(mApp));
        // The MAC address is read from the Wi-Fi manager's connection info.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:1a:11:f0:00:01");
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("02:1a:11:f0:00:01", NetworkUtil.getMacAddress(mApp));
    }

    @Test
    public void savedLocationAndListener() throws Exception {
        // a phone lets the app locate only with the permissions that the manifest asks for
        assertTrue(Arrays.asList(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
        // With nothing saved, the stored location reads as "0", "0".
        assertArrayEquals(new String[]{"0", "0"}, NetworkUtil.readLocationFromFile(mApp));
        // Removing first means the registration below starts from no listener.
        NetworkUtil.removeLocationListener(mApp);
        NetworkUtil.regLocationListener(mApp, 1000);
        // A network location at longitude 116.5 and latitude 39.25, read back in that order.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.5);
        fix.setLatitude(39.25);
        shadowOf(mLm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"116.5", "39.25"}, NetworkUtil.readLocationFromFile(mApp));
        // still registered (again, for an hour) after the fix, until removed
        assertEquals(1, shadowOf(mLm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        NetworkUtil.removeLocationListener(mApp);
        assertTrue(shadowOf(mLm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        // from a thread of its own: the fix comes on that thread, which registers again for an hour
        Thread thread = new Thread(() -> NetworkUtil.regLocationListener(mApp, 1000));
        thread.setDaemon(true);
        thread.start();
        // Waits for up to 500 rounds of 20 ms, ten seconds in all, for the thread's request to
        // appear before the location is sent.
        for (int i = 0; i < 500 && shadowOf(mLm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(mLm).simulateLocation(fix);
        for (int i = 0; i < 500 && !hourly(); i++) {
            Thread.sleep(20);
        }
        assertTrue(hourly());

        // PhoneInfo asks for one fix a call, and keeps no listener after it
        PhoneInfo.getLocation(mApp);
        PhoneInfo.getLocation(mApp);
        // One GPS location answers both calls, and no GPS listener remains after it.
        shadowOf(mLm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(mLm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * True when exactly one network request is held and its interval is 3600000 ms, one hour.
     */
    private boolean hourly() {
        List<LocationRequest> requests = shadowOf(mLm).getLocationRequests(LocationManager.NETWORK_PROVIDER);
        return requests.size() == 1 && requests.get(0).getIntervalMillis() == 3600000L;
    }

    /**
     * Installs a package whose sourceDir is a file of size zero bytes in the cache directory, with
     * the given ApplicationInfo flags.
     */
    private void install(String name, int size, int flags) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.sourceDir = new File(mApp.getCacheDir(), name).getPath();
        pi.applicationInfo.flags = flags;
        Files.write(Paths.get(pi.applicationInfo.sourceDir), new byte[size]);
        shadowOf(mApp.getPackageManager()).installPackage(pi);
    }

    @Test
    public void packageSizesSavedAndLookedUp() throws Exception {
        // Before anything is saved, an unknown package gives 0.
        assertEquals(0L, PackageUtils.GetAppMenInfosByPackName(mApp, "com.user.app"));
        install("com.user.app", 1234, 0);
        install("com.system.app", 99, ApplicationInfo.FLAG_SYSTEM);
        // Saving writes info.dat in the files directory. Afterwards the user app reads as its file
        // size, 1234, and the system app reads as 0.
        assertTrue(PackageUtils.SaveAppMenInfosToFile(mApp));
        assertTrue(new File(mApp.getFilesDir(), "info.dat").exists());
        assertEquals(1234L, PackageUtils.GetAppMenInfosByPackName(mApp, "com.user.app"));
        assertEquals(0L, PackageUtils.GetAppMenInfosByPackName(mApp, "com.system.app"));
    }

    @Test
    public void memorySizes() throws Exception {
        // The first line of /proc/meminfo holds the total in kB. Stripping the non-digits and
        // multiplying by 1024 gives bytes.
        long total = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "")) * 1024;
        assertEquals(total, MemoryUtil.getTotalMemory());
        assertEquals(total, MemoryUtil.getTotalMemory(mApp));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 25.5% free: 74.5% used, clear of a whole number whatever the host's total
        mi.availMem = total / 4 + total / 200;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertEquals(mi.availMem, MemoryUtil.getAvailMemSize(mApp));
        // Used is 100 minus 25.5, which is 74.5, reported as 74.
        assertEquals(74, MemoryUtil.getUsedPercentValue(mApp));
    }

    @Test
    public void md5OfStringsAndFiles() throws Exception {
        // The string hash comes back as upper-case hex and the file hash as lower-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5("abc"));
        File file = new File(mApp.getCacheDir(), "a");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getFileMD5(file.getPath()));
        // more than one 10240-byte buffer
        byte[] big = new byte[20000];
        Arrays.fill(big, (byte) 'a');
        Files.write(file.toPath(), big);
        assertEquals("9bb57f821953f3c232116e38badc8e96", Md5Utils.getFileMD5(file.getPath()));
        // A file that does not exist gives an empty string.
        assertEquals("", Md5Utils.getFileMD5(file.getPath() + "x"));
        // each file is let go
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            Md5Utils.getFileMD5(file.getPath());
        }
        // 100 hashes would add 100 descriptors if each file stayed open. The allowance of 50
        // covers descriptors opened elsewhere in the meantime.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    /**
     * Joins the priority of every item logged under tag, in order; for example, ERROR, WARN and
     * INFO give "654".
     */
    private static String levels(String tag) {
        String s = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            s += item.type;
        }
        return s;
    }

    @Test
    public void leveledLogging() {
        try {
            L.e("a", "m"); L.w("a", "m"); L.i("a", "m"); L.d("a", "m"); L.v("a", "m");
            assertEquals("" + Log.ERROR + Log.WARN + Log.INFO, levels("a"));
            L.setLogLevel(4);
            L.d("b", "m"); L.v("m");
            assertEquals("" + Log.DEBUG, levels("b"));
            assertTrue(levels("Moblie Cooler Pro").endsWith("" + Log.VERBOSE));
            L.setLogLevel(-1);
            L.e("c", "m");
            assertEquals("", levels("c"));
        } finally {
            // Runs in finally, so that a failed assertion does not leave another level in place
            // for later tests.
            L.setLogLevel(2);
        }
    }
}
