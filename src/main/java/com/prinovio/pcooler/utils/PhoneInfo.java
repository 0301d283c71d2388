/*
 * Collects a one-time snapshot of device, SIM, CPU, memory, storage, network and display
 * properties into public fields inside the private constructor. getInstance keeps one static
 * instance, so the values and the Context come from the first call and are never refreshed. Most
 * readers are static helpers that read /proc or /sys files, system services or Build constants. On
 * failure they fall back to empty strings, zero or "N/A". getRegPhoneInfoJson and
 * getUpdatePhoneInfoJson serialize different subsets of the fields, and the first also adds the
 * Android ID and advertising ID, read at call time.
 */
package com.prinovio.pcooler.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneInfo {

    /**
     * NETWORK_NONE : -1 NETWORK_WIFI : 1,2g 2,3g 3,4g 4
     */
    private static final int NETWORK_NONE = -1;
    /**
     * Codes that getNetType returns and mNet stores. NETWORK_NONE (-1) covers no active network as
     * well as any type that is neither mobile nor Wi-Fi.
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_LTE = 4;

    public String mImsi;
    public String mTeleNumber;
    public String mImsi2;
    public String mTele2Number;
    public String mImei;
    public String mCpu;
    public int mCpuCore;
    public String mCpuFreq;
    public String mManufacturer;
    public String mModel;
    /**
     * 1 when RootUtil reports a rooted system, otherwise 0.
     */
    public int mRooted;
    /**
     * 1 when the active network reports roaming, otherwise 0.
     */
    public int mIsRoam;
    public int mNet;
    public String mMac;
    /**
     * The constructor always sets this to "0x0" and never calls getLocation.
     */
    public String mLocation;
    public String mLbsKey;
    public String mDisplay;
    public String mLanguage;
    public String mSmcCenter;
    public String mAndroidVersion;
    /**
     * Total RAM in bytes, taken from /proc/meminfo.
     */
    public long mRam;
    /**
     * mInStorage and mExStorage are in MiB, unlike mRam, which is in bytes.
     */
    public long mInStorage;
    public long mExStorage;
    public String mResolution;
    public String mOpenglEs;
    public String mLcdSize;

    private Context mContext;
    /**
     * Assigned both in the constructor and in getInstance, and it points to the same object both
     * times.
     */
    private static PhoneInfo self;

    /**
     * Shared by every getLocation call. When neither GPS nor the network provider is enabled, it
     * keeps the provider from an earlier call, which may be null.
     */
    private static String locationProvider;

    /**
     * These constants are the JSON keys used by the two builder methods. ad_id writes the key
     * google_advertising_id.
     */
    private static final String imsi = "imsi";
    private static final String imsi2 = "imsi2";
    private static final String tele_number = "tele_number";
    private static final String tele2_number = "tele2_number";
    private static final String imei = "imei";
    private static final String cpu = "cpu";
    private static final String cpu_core = "cpu_core";
    private static final String cpu_freq = "cpu_freq";
    private static final String manufacturer = "manufacturer";
    private static final String model = "model";
    private static final String ram = "ram";
    private static final String in_storage = "in_storage";
    private static final String ex_storage = "ex_storage";
    private static final String rooted = "rooted";
    private static final String net = "net";
    private static final String mac = "mac";
    private static final String location = "location";
    private static final String lbs_key = "lbs_key";
    private static final String display = "display";
    private static final String language = "language";
    private static final String smc_center = "smc_center";
    private static final String android_version = "android_version";
    private static final String is_roam = "is_roam";
    private static final String resolution = "resolution";
    private static final String opengl_es = "opengl_es";
    private static final String lcd_size = "lcd_size";
    private static final String android_id = "android_id";
    private static final String ad_id = "google_advertising_id";

    private PhoneInfo(Context context) {
	mContext = context;
	self = this;
	String[] version = getVersion();
	// getVersion fills [1] with the release, [2] with the model and [3] with the display build;
	// the kernel string in [0] is not stored.
	mAndroidVersion = version[1];
	mModel = version[2];
	mDisplay = version[3];

	mManufacturer = DeviceUtil.getDeviceManufacturer();
	// When the permission check fails, the SIM fields stay empty and mImei gets the value built
	// from Build strings by fetchImei.
	if (DeviceUtil.checkSelfPermission(mContext)) {
	    String[] simInfo = getSimInfo(mContext);
	    mImsi = simInfo[0];
	    mTeleNumber = simInfo[1];
	    mImsi2 = simInfo[2];
	    mTele2Number = simInfo[3];
	    mImei = getImeiInfo(mContext);
	} else {
		mImsi = "";
		mTeleNumber = "";
		mImsi2 = "";
		mTele2Number = "";
		mImei = fetchImei();
	}

	String[] cpuinfo = getCpuInfo();
	mCpu = cpuinfo[0];
	mCpuCore = getCpuCoreNum();
	mCpuFreq = getMaxCpuFreq();
	mNet = getNetType(mContext);
	mIsRoam = checkIsRoam(mContext);
	mRooted = RootUtil.isRootSystem() ? 1 : 0;
	mMac = getWifiMacAddr(mContext);
	mLanguage = getPhoneLanguage();
	mLbsKey = "";
	mLocation = "0x0";

	mLbsKey = "";
	// mLanguage is assigned again here, so its final value is a language-country pair such as
	// "en-US" rather than the bare "en" set above.
	mLanguage = getLocaleLanguage();
	// org.json's put with a null value removes the key, so smc_center never appears in either JSON
	// payload.
	mSmcCenter = null;

	mRam = getTotalMemory();
	long[] romMemory = getRomMemory();
	mInStorage = romMemory[0];
	long[] sdMemory = getSDCardMemory();
	mExStorage = sdMemory[0];
	// For example, a 1080 by 1920 pixel display gives "1080x1920".
	mResolution = getLcdWidthPixel(mContext) + "x"
		+ getLcdHeightPixel(mContext);
	mOpenglEs = getOpenGLVersion(mContext);
	float lcdWidth = getLcdPhysicsWidth(mContext);
	float lcdHeight = getLcdPhysicsHeight(mContext);
	// The diagonal in inches. With 1080 px at 420 xdpi (about 2.57 in) and 1920 px at 420 ydpi
	// (about 4.57 in), the result is about 5.24.
	double lcd = Math.sqrt(lcdWidth * lcdWidth + lcdHeight
		* lcdHeight);
	mLcdSize = String.valueOf(lcd);
    }

    /**
     * Not synchronized, so two threads calling it at the same time can each build an instance.
     */
    public static PhoneInfo getInstance(Context context) {
	if (null == self) {
	    self = new PhoneInfo(context);
	}

	return self;
    }

    /**
     * version[0] is the third whitespace-separated token of /proc/version: "Linux version 4.14.1
     * ..." gives "4.14.1". It stays empty if the file cannot be read.
     */
    public static String[] getVersion() {
	String[] version = { "", "", "", "" };
	String path = "/proc/version";
	String line;
	String[] parts;
	try {
	    FileReader fileReader = new FileReader(path);
	    BufferedReader bufferedReader = new BufferedReader(
		    fileReader, 8192);
	    line = bufferedReader.readLine();
	    if (line != null) {
		parts = line.split("\\s+");
		version[0] = parts[2];
	    }
	    bufferedReader.close();
	} catch (IOException e) {
	}

	version[1] = android.os.Build.VERSION.RELEASE;
	version[2] = android.os.Build.MODEL;
	version[3] = android.os.Build.DISPLAY;
	return version;
    }

    public static String[] getCpuInfo() {
	String[] cpuInfo = { "", "" };
	String path = "/proc/cpuinfo";
	String line = "";
	String[] parts;
	try {
	    FileReader fr = new FileReader(path);
	    BufferedReader bufferedReader = new BufferedReader(fr, 8192);
	    line = bufferedReader.readLine();
	    // Many kernels start with "processor : 0" index lines; the model stands on the
	    // "Processor", "model name" or "Hardware" line.
	    while (line != null && !line.matches("(Processor|model name|Hardware)\\s*:.*")) {
		line = bufferedReader.readLine();
	    }
	    if (line != null) {
		cpuInfo[0] = line.substring(line.indexOf(':') + 1).trim();
	    }
	    // Reads the line after the model line and appends its third token. "BogoMIPS : 38.40"
	    // splits into BogoMIPS, ":" and "38.40", which gives "38.40".
	    line = bufferedReader.readLine();
	    if (line != null) {
		parts = line.split("\\s+");
		cpuInfo[1] += parts[2];
	    }
	    bufferedReader.close();
	} catch (IOException e) {
	}
	return cpuInfo;
    }

    /**
     * Fills only slots 0 and 1, with the subscriber ID and the line number; slots 2 and 3 stay "".
     * A getter that returns null leaves null in its slot.
     */
    public static String[] getSimInfo(Context context) {
	String[] simInfo = { "", "", "", "" };
	try {
	    TelephonyManager teleManager = (TelephonyManager) context
		    .getSystemService(Context.TELEPHONY_SERVICE);
	    simInfo[0] = teleManager.getSubscriberId();
	    simInfo[1] = teleManager.getLine1Number(); // 取出获取Simcard的手机号码
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return simInfo;
    }

    /**
     * Uses the value from DeviceUtil first. The TelephonyManager device ID is tried only when that
     * value is null or empty, and an exception there gives "".
     */
    public static String getImeiInfo(Context context) {
	String imei = DeviceUtil.getIMEI(context);
	if (null == imei || "".equals(imei)) {
	    try {
		TelephonyManager teleManager = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
		imei = teleManager.getDeviceId();
	    } catch (Exception e) {
		e.printStackTrace();
		imei = "";
	    }
	}
	return imei;
    }

    /**
     * Counts entries under /sys/devices/system/cpu named "cpu" plus exactly one digit, so cpu0 to
     * cpu7 gives 8 and cpu10 and above are not counted. Any exception, such as listFiles returning
     * null, gives 1.
     */
    public static int getCpuCoreNum() {
	try {
	    // Get directory containing CPU info
	    File dir = new File("/sys/devices/system/cpu/");
	    // Filter to only list the devices we care about
	    File[] files = dir.listFiles(new FileFilter() {
		public boolean accept(File pathname) {
		    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
			return true;
		    }
		    return false;
		}
	    });

	    // Return the number of cores
	    return files.length;

	} catch (Exception e) {
	    // Default to return 1 core
	}
	return 1;
    }

    /**
     * Returns {latitude, longitude} of the last known fix from the chosen provider, or {0, 0} when
     * there is no fix.
     */
    public static double[] getLocation(Context context) {
	double[] location = { 0, 0 };
	double latitude = 0;
	double longitude = 0;
	try {
	    LocationManager locationManager;
	    locationManager = (LocationManager) (context
		    .getSystemService(Context.LOCATION_SERVICE));

	    // 获取所有可用的位置提供器
	    List<String> providers = locationManager.getProviders(true);
	    // GPS is preferred whenever it is enabled; the network provider is used only when GPS is
	    // not.
	    if (providers.contains(LocationManager.GPS_PROVIDER)) {
		locationProvider = LocationManager.GPS_PROVIDER;// 如果是GPS
	    } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
		locationProvider = LocationManager.NETWORK_PROVIDER;// 如果是网络定位
	    }

	    Location loacation = locationManager
		    .getLastKnownLocation(locationProvider);
	    if (null != loacation) {
		latitude = loacation.getLatitude();
		longitude = loacation.getLongitude();
	    }
	    // one fix, after which the listener is dropped, so calls leave none behind
	    locationManager.requestSingleUpdate(locationProvider,
		    new LocationListener() {

			@Override
			public void onStatusChanged(String provider,
				int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {

			}
		    }, null);
	} catch (Exception e) {
	    location[0] = 0;
	    location[1] = 0;
	}

	// These assignments run after the catch, so a fix read before an exception is still returned
	// rather than the zeros set in the handler.
	location[0] = latitude;
	location[1] = longitude;
	return location;
    }

    /**
     * Builds a 15-character string: "35" followed by 13 digits, each being the length mod 10 of
     * one Build field. For example, a BRAND of "google" (length 6) gives the digit 6. The result
     * is the same on every call, and for devices with identical Build strings.
     */
    public String fetchImei() {
	int bl = android.os.Build.BOARD.length() % 10;
	int bdl = android.os.Build.BRAND.length() % 10;
	int cpl = android.os.Build.CPU_ABI.length() % 10;
	int dvl = android.os.Build.DEVICE.length() % 10;
	int dsl = android.os.Build.DISPLAY.length() % 10;
	int hsl = android.os.Build.HOST.length() % 10;
	int idl = android.os.Build.ID.length() % 10;
	int mfl = android.os.Build.MANUFACTURER.length() % 10;
	int mdl = android.os.Build.MODEL.length() % 10;
	int pdl = android.os.Build.PRODUCT.length() % 10;
	int tgl = android.os.Build.TAGS.length() % 10;
	int tpl = android.os.Build.TYPE.length() % 10;
	int usl = android.os.Build.USER.length() % 10;
	String imeistring = "35" + bl + bdl + cpl + dvl + dsl + hsl + idl + mfl
		+ mdl + pdl + tgl + tpl + usl;
	return imeistring;
    }

    /**
     * The first line of /proc/meminfo looks like "MemTotal: 3825472 kB". Stripping letters, colons
     * and spaces leaves 3825472, and multiplying by 1024 gives the size in bytes.
     */
    public static long getTotalMemory() {
	long ret = 0;
	String path = "/proc/meminfo";
	String line;
	try {
	    FileReader fileReader = new FileReader(path);
	    BufferedReader bufferedReader = new BufferedReader(
		    fileReader, 8192);
	    line = bufferedReader.readLine();
	    if (line != null) {
		ret = Long.parseLong(line.replaceAll("[a-z]|[A-Z]|:| ", "").trim());
		ret *= 1024;
	    }
	    bufferedReader.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return ret;
    }

    /**
     * Returns the bytes that ActivityManager reports as available, or 0 if the lookup throws.
     */
    public static long getAvailMemory(Context context) {
	long ret = 0;
	try {
	    ActivityManager manager = (ActivityManager) context
		    .getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	    manager.getMemoryInfo(info);
	    ret = info.availMem;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return ret;
    }

    /**
     * Reports the size of the data partition in MiB. For example, 4096-byte blocks times
     * 15,000,000 blocks is 61,440,000,000 bytes, which gives 58593 after the two integer
     * divisions.
     */
    public static long getTotalInternalMemorySize() {
	File path = Environment.getDataDirectory();
	StatFs stat = new StatFs(path.getPath());
	long blockSize = stat.getBlockSize();
	long totalBlocks = stat.getBlockCount();
	long Memory = blockSize * totalBlocks / 1024 / 1024;
	return Memory;
    }

    /**
     * Returns {total, available} for the data partition, both in MiB.
     */
    public static long[] getRomMemory() {
	long[] romInfo = { 0, 0 };
	romInfo[0] = getTotalInternalMemorySize();
	File path = Environment.getDataDirectory();
	StatFs stat = new StatFs(path.getPath());
	long blockSize = stat.getBlockSize();
	// blockSize is a long, so the product is computed in long arithmetic before the division.
	romInfo[1] = stat.getAvailableBlocks() * blockSize / 1024 / 1024;
	return romInfo;
    }

    /**
     * Returns {total, available} for primary external storage in MiB. Both stay 0 unless the state
     * is MEDIA_MOUNTED or an error occurs.
     */
    public static long[] getSDCardMemory() {
	long[] sdCardInfo = { 0, 0 };
	try {
	    if (android.os.Environment.MEDIA_MOUNTED
		    .equals(android.os.Environment.getExternalStorageState())) {
		File path = android.os.Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		sdCardInfo[0] = blockSize * blockCount / 1024 / 1024;
		sdCardInfo[1] = blockSize * availCount / 1024 / 1024;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return sdCardInfo;
    }

    /**
     * On mobile, GPRS and EDGE map to 2G, LTE maps to 4, and every other subtype maps to 3G. Wi-Fi
     * gives 1, and any other type, or an exception, gives -1.
     */
    public static int getNetType(Context context) {
	try {
	    ConnectivityManager cm = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    if (null == info) {
		return NETWORK_NONE;
	    }
	    int type = info.getType();
	    if (type == ConnectivityManager.TYPE_MOBILE) {
		int subType = info.getSubtype();
		if (subType == TelephonyManager.NETWORK_TYPE_GPRS
			|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
		    return NETWORK_2G;
		} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
		    return NETWORK_LTE;
		} else {
		    return NETWORK_3G;
		}
	    } else if (type == ConnectivityManager.TYPE_WIFI) {
		return NETWORK_WIFI;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return NETWORK_NONE;
    }

    /**
     * Runs cat as a child process and reads its output in 24-byte chunks. Each chunk is decoded as
     * a whole buffer, and the final trim strips the newline and the zero padding left after a
     * short read.
     */
    public static String getMinCpuFreq() {
	String result = "";
	ProcessBuilder cmd;
	try {
	    String[] args = { "/system/bin/cat",
		    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
	    cmd = new ProcessBuilder(args);
	    Process process = cmd.start();
	    InputStream in = process.getInputStream();
	    byte[] re = new byte[24];
	    while (in.read(re) != -1) {
		result = result + new String(re);
	    }
	    in.close();
	} catch (IOException ex) {
	    ex.printStackTrace();
	    result = "N/A";
	}
	return result.trim();
    }

    /**
     * Works the same way as getMinCpuFreq but also destroys the process. The cpufreq value is in
     * kHz, so "2841600" means about 2.84 GHz.
     */
    public static String getMaxCpuFreq() {
	String result = "";
	ProcessBuilder cmd;
	try {
	    String[] args = { "/system/bin/cat",
		    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
	    cmd = new ProcessBuilder(args);
	    Process process = cmd.start();
	    InputStream in = process.getInputStream();
	    byte[] re = new byte[24];
	    while (in.read(re) != -1) {
		result = result + new String(re);
	    }
	    in.close();
	    process.destroy();
	} catch (IOException ex) {
	    ex.printStackTrace();
	    result = "N/A";
	}
	return result.trim();
    }

    /**
     * Reads the first line of the scaling_cur_freq file directly, and returns "N/A" if the file is
     * missing or unreadable.
     */
    public static String getCurCpuFreq() {
	String result = "";
	try {
	    FileReader fr = new FileReader(
		    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
	    BufferedReader br = new BufferedReader(fr);
	    String text = br.readLine();

	    if (null != text) {
		result = text.trim();
	    }
	    br.close();
	} catch (FileNotFoundException ex) {
	    ex.printStackTrace();
	    result = "N/A";
	} catch (IOException ex) {
	    ex.printStackTrace();
	    result = "N/A";
	}
	return result;
    }

    /**
     * Returns the MAC address from the current Wi-Fi connection info, or "" when it is null or the
     * lookup throws.
     */
    public static String getWifiMacAddr(Context context) {
	String[] macInfo = { "", "" };
	try {
	    WifiManager wifiManager = (WifiManager) context
		    .getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    if (null != wifiInfo.getMacAddress()) {
		macInfo[0] = wifiInfo.getMacAddress();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	macInfo[1] = getTimes();
	return macInfo[0];
    }

    /**
     * Language code only, such as "en".
     */
    public static String getPhoneLanguage() {
	return Locale.getDefault().getLanguage();
    }

    public static int getLcdWidthPixel(Context context) {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	display.getMetrics(dm);
	return dm.widthPixels;
    }

    public static int getLcdHeightPixel(Context context) {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	display.getMetrics(dm);
	return dm.heightPixels;
    }

    /**
     * Pixels divided by dots per inch gives inches. For example, 1920 px at 420 ydpi is about
     * 4.57.
     */
    public static float getLcdPhysicsHeight(Context context) {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	display.getMetrics(dm);
	return dm.heightPixels / dm.ydpi;
    }

    public static float getLcdPhysicsWidth(Context context) {
	DisplayMetrics dm = new DisplayMetrics();
	WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	display.getMetrics(dm);
	return dm.widthPixels / dm.xdpi;
    }

    /**
     * Returns the GL ES version string from the device configuration, for example "3.2".
     */
    public static String getOpenGLVersion(Context context) {
	ActivityManager mgr = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
	ConfigurationInfo info = mgr.getDeviceConfigurationInfo();
	return info.getGlEsVersion();
    }

    /**
     * Produces "language-country", so a locale with no country gives something like "en-".
     */
    public String getLocaleLanguage() {
	Locale l = Locale.getDefault();
	return String.format("%s-%s", l.getLanguage(), l.getCountry());
    }

    /**
     * Builds the registration payload. Fields holding null are left out by put, and any exception
     * stops the puts at that point while the partly filled object is still returned.
     */
    public JSONObject getRegPhoneInfoJson() {
	JSONObject json = new JSONObject();
	try {
	    json.put(android_version, mAndroidVersion);
	    json.put(imsi, mImsi);
	    json.put(imsi2, mImsi2);
	    json.put(imei, mImei);
	    json.put(cpu, mCpu);
	    json.put(cpu_core, mCpuCore);
	    json.put(cpu_freq, mCpuFreq);
	    json.put(manufacturer, mManufacturer);
	    json.put(model, mModel);
	    json.put(rooted, mRooted);
	    json.put(is_roam, mIsRoam);
	    json.put(net, mNet);
	    json.put(mac, mMac);
	    json.put(location, mLocation);
	    json.put(lbs_key, mLbsKey);
	    json.put(display, mDisplay);
	    json.put(language, mLanguage);
	    json.put(smc_center, mSmcCenter);
	    json.put(tele_number, mTeleNumber);
	    json.put(tele2_number, mTele2Number);
	    json.put(ram, mRam);
	    json.put(in_storage, mInStorage);
	    json.put(ex_storage, mExStorage);
	    json.put(resolution, mResolution);
	    json.put(opengl_es, mOpenglEs);
	    String id = getAndroidId();
	    json.put(android_id, id);
	    String adId = getAdId();
	    json.put(ad_id, adId);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return json;
    }

    /**
     * A shorter payload without CPU, memory, storage, MAC or the Android and advertising IDs. It
     * also leaves out fields that hold null.
     */
    public JSONObject getUpdatePhoneInfoJson() {
	JSONObject json = new JSONObject();
	try {
	    json.put(android_version, mAndroidVersion);
	    json.put(imei, mImei);
	    json.put(imsi, mImsi);
	    json.put(imsi2, mImsi2);
	    json.put(manufacturer, mManufacturer);
	    json.put(model, mModel);
	    json.put(rooted, mRooted);
	    json.put(is_roam, mIsRoam);
	    json.put(net, mNet);
	    json.put(display, mDisplay);
	    json.put(language, mLanguage);
	    json.put(smc_center, mSmcCenter);
	    json.put(tele_number, mTeleNumber);
	    json.put(tele2_number, mTele2Number);
	    json.put(opengl_es, mOpenglEs);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return json;
    }

    /**
     * Formats uptime as hours and minutes. 3725 seconds gives mm = 62 % 60 = 2 and hh = 1, so the
     * result is "1 h2 m" with no space before the minutes.
     */
    private static String getTimes() {
	long ss = SystemClock.elapsedRealtime() / 1000;
	int mm = 0;
	int hh = 0;
	if (ss == 0)
	    ss = 1;
	mm = (int) ((ss / 60) % 60);
	hh = (int) (ss / 3600);
	return new StringBuilder().append(hh).append(" h").append(mm).append(" m")
		.toString();
    }

    public static int checkIsRoam(Context context) {
	ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	if (networkInfo != null && networkInfo.isRoaming()) {
	    return 1;
	}
	return 0;
    }

    /**
     * Read from secure settings on every call, with no caching.
     */
    private String getAndroidId() {
	return Settings.Secure.getString(mContext.getContentResolver(),
		Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取AdvertisingId
     */
    private String getAdId() {
	// Stays "" when the lookup throws or returns null.
	String adid = "";
	try {
	    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
	    if (null != adInfo) {
		adid = adInfo.getId();
	    }
	} catch (Exception e) {
	}
	return adid;
    }
}
