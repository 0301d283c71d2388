/*
 * Reads device identity, screen, navigation and telephony facts from Android system services and
 * build constants, returning plain strings, ints or booleans. The IMEI lookup is layered: getIMEI
 * calls getImeiFromFile, which checks default shared preferences under "imei" and then an imei.txt
 * file in the directory CoreUtil.getDiskCacheDirFile gives. Only when both are empty does it ask
 * TelephonyManager, and a non-empty result is written back to both stores through setImeiFromFile.
 * getNavigationBarHeight depends on checkDeviceHasNavigationBar, and canMakeSmores ends in
 * checkSelfPermission for READ_PHONE_STATE.
 */
package com.prinovio.pcooler.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 手机设备工具类
 */
public final class DeviceUtil {
    /**
     * Maps null to the empty string so callers such as getIccid never return null; any other value
     * passes through unchanged.
     */
    private static String makeSafe(String str) {
        return null != str ? str : "";
    }
	
	/**
	 * 获取手机制造商
	 * @return
	 */
	public static String getDeviceManufacturer(){
		return android.os.Build.MANUFACTURER;
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	
	/**
	 * 获取手机SDK版本
	 * @return
	 */
	public static String getSDKVersion(){
		// Build.VERSION.SDK holds the API level as a decimal string, for example "15";
		// getSDKVersionInt parses it.
		String version = android.os.Build.VERSION.SDK;
		return version;
	}
	
	/**
	 * 获取SDK版本名
	 * @return
	 */
	public static String getSDKVerName() {
		String versionName = android.os.Build.VERSION.RELEASE;
		return versionName;
	}
	
	/**
	 * API level numbers for the release named in each constant, for example 4 for 1.6 and 15 for
	 * 4.0.3, comparable with getSDKVersionInt.
	 */
	public final static int SDK_VERSION_1_6 = 4;
	public final static int SDK_VERSION_2_2 = 8;
	public final static int SDK_VERSION_2_3 = 9;
	public final static int SDK_VERSION_2_1 = 7;
	public static final int SDK_VERSION_1_5 = 3;
	public static final int SDK_VERSION_4_0_3 = 15;
	public static final int SDK_VERSION_4_0 = 14;
	public static final int SDK_VERSION_2_3_3 = 10;
	public static final int SDK_VERSION_2_0_1 = 6;
	public static final int SDK_VERSION_2_0 = 5;
	public static final int SDK_VERSION_3_0 = 11;
	public static final int SDK_VERSION_3_1 = 12;
	public static final int SDK_VERSION_3_2 = 13;
	
	/**
	 * 获取SDK版本号
	 * @return
	 */
	public static int getSDKVersionInt(){
		int version = 0;
		try{
			// A string that fails to parse leaves the result at 0.
			version = Integer.valueOf(getSDKVersion());
		}catch(Exception e){
			
		}
		return version;
	}
	
	
	/**
	 * Get screen size, may be different than actual screen size if virtual
	 * system navigation buttons are enabled
	 *
	 * @param context the context from which get the window manager
	 *
	 * @return the screen size, never null
	 */
	@SuppressWarnings("deprecation")
	public static Rect getScreenRect(Context context) {
		final WindowManager wm = (WindowManager)context.getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();

		// Width and height come from the deprecated Display getters, and the rectangle always
		// starts at the origin (0,0).
		final int width = display.getWidth();
		final int height = display.getHeight();
		return new Rect(0, 0, width, height);
	}

	public static int getScreenDensityDpi(Context context) {
		// Scales the density factor by the 160 dpi baseline and truncates, so 1.5 gives 240 and
		// 2.625 gives 420.
		return (int) (getScreenDensity(context) * 160);
	}
	
	/**
	 * 获取屏幕密度
	 * @return
	 */
	public static float getScreenDensity(Context context) {
		final Resources resources = context.getApplicationContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.density;
	}
	
	/**
	 * 获取屏幕分辨率，如：480*800
	 * @param context
	 * @return
	 */
	public static String getScreenSize(final Context context) {
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		// Fills the default display's metrics; width comes before height, so a display 480 wide
		// and 800 tall gives "480*800".
		display.getMetrics(displayMetrics);
		
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		StringBuffer sb = new StringBuffer();
		sb.append(width)
			.append("*")
			.append(height);
		
		return sb.toString();
	}
	
	/**
	 * 获取设备的Imei
	 * @param context
	 * @return
	 */
	public static String getIMEI(final Context context) {
		// A null context yields the empty string before any lookup is made.
		if (null == context) {
            return "";
        }
		
		String imei = "";
		// Cached values win: preferences or the file are used first, and the telephony service is
		// only asked when both are empty; its result can be null, which is returned as is.
		imei = getImeiFromFile(context);
		if(imei==null||"".equals(imei)){
			imei  = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(imei!=null&&!"".equals(imei)){
				// Only a non-empty id is persisted, so a null or empty result is looked up again
				// on the next call.
				setImeiFromFile(context, imei);
			}
		}
		return imei;
	}
	
	
	/**
	 * 获取设备的subscriberId
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(final Context context) {
		try {
			// Null from the telephony service becomes "", while an exception makes the method
			// return null, so callers can see two different empty results.
			String subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			if (null == subscriberId) {
				subscriberId = "";
			}
			return subscriberId;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取Iccid
	 * @param context
	 * @return
	 */
	public static String getIccid(Context context){
		// The SIM serial number goes through makeSafe, so null comes back as "".
		return makeSafe(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
	}

	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		// The dimension is looked up by name in the framework's "android" package; 0 is returned
		// when that resource id is missing or checkDeviceHasNavigationBar reports no bar.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0 && checkDeviceHasNavigationBar(context)) {
			return resources.getDimensionPixelSize(resourceId);
		} else {
			return 0;
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		// The top edge of the visible display frame is used as the status bar height when it is
		// positive.
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		int titleBarHeight = 0;
		if (rectangle.top > 0) {
			titleBarHeight = rectangle.top;
		} else {
			// Fallback pixel heights by density bucket: density 0.75 gives 120 dpi (DENSITY_LOW)
			// and 24, 1.0 gives 160 (DENSITY_MEDIUM) and 32, and any other value gives 48.
			final int densityDpi = getScreenDensityDpi(activity);
			if (densityDpi == DisplayMetrics.DENSITY_LOW) {
				titleBarHeight = 24;
			} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				titleBarHeight = 32;
			} else {
				titleBarHeight = 48;
			}
		}

		return titleBarHeight;
	}

	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		// Starts from the framework boolean config_showNavigationBar, staying false if that
		// resource is absent.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			// Reads the qemu.hw.mainkeys system property by reflection, because SystemProperties
			// is not public API. "1" forces false and "0" forces true; any other value, or a
			// reflection failure, keeps the resource value.
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
		}
		return hasNavigationBar;
	}
	
	/**
	 * 获取设备的Imei
	 * @param context
	 * @return
	 */
	public static String getImeiFromFile(Context context) {
		String imei = "";
		// Preferences are checked first, so a stored value means the file is never opened.
		imei = PreferenceManager.getDefaultSharedPreferences(context).getString("imei", "");
		if (imei != null && !"".equals(imei)) {
			return imei;
		}

		FileInputStream fis = null;
		try {
			int len;

			// The file lives in the directory returned by CoreUtil.getDiskCacheDirFile; if it does
			// not exist, the empty string is returned.
			File f = new File(CoreUtil.getDiskCacheDirFile(context) + File.separator + "imei.txt");
			if (!f.exists()) {
				return imei;
			}

			byte[] receive = new byte[100];
			fis = new FileInputStream(f);
			// A single read of at most 100 bytes. An empty file (read returns -1 or 0) gives "",
			// and anything past 100 bytes is not read.
			len = fis.read(receive, 0, 100);
			if(len <= 0 || len > 100){
                return imei;
            }
			String imeiContext = new String(receive, 0, len, "utf-8");
			// tabIndex is -1 only when the decoded text is empty, and in that case "" is returned.
			int tabIndex = imeiContext.equals("") ? -1 : 0;
			if (tabIndex == -1) {
				return imei;
			}
			
			try {
				//缓存IMEI
				imei = imeiContext;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putString("imei", imei).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imei;
	}
	
	/**
	 * 设置Imei
	 * @param context
	 * @param imei
	 */
	public static void setImeiFromFile(final Context context, String imei) {
		// A null or empty id is ignored entirely.
		if (!TextUtils.isEmpty(imei)) {
			// Preferences are written before the file, so they keep the id even when the directory
			// cannot be created and the method returns early.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("imei", imei).commit();
			FileOutputStream fos = null;
			boolean success = false;
			try {
				File dirs = new File(CoreUtil.getDiskCacheDirFile(context) + File.separator);
				if (!dirs.exists()) {
					success = dirs.mkdirs();
				} else {
					success = true;
				}
				if (!success) {
					return;
				}
				File f = new File(CoreUtil.getDiskCacheDirFile(context) + File.separator + "imei.txt");
				
				// Any old file is deleted and recreated so that only the new UTF-8 bytes remain in
				// it.
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
				fos = new FileOutputStream(f);
				fos.write(imei.getBytes("utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 手机获取手机上的电话号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number is passed through unchanged and can be null or empty.
		String phoneNumber = tm.getLine1Number();

		return phoneNumber;
	}
	
	public static String getReleaseVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * 判断当前是否为横屏
	 */
	public static boolean isScreenChange(Context context){

		// Only ORIENTATION_LANDSCAPE yields true; portrait and any other orientation value leave
		// it false.
		boolean isChange = false;
		
		Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息		
		int ori = mConfiguration.orientation; // 获取屏幕方向

		if (ori == Configuration.ORIENTATION_LANDSCAPE) {

			isChange = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			isChange  = false;
		}
		return isChange;
		
	}
	
	
	/**
	 * GPS是否支持
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSupportGPS(Context context){
		boolean supportGPS = false;
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return supportGPS;
		}
		// True only when the manager and provider list exist, the list contains the GPS provider,
		// and that provider is enabled; an exception from isProviderEnabled gives false.
		List<String> providers = lm.getAllProviders();
		if (providers == null) {
			return supportGPS;
		}
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			try {
				supportGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
				supportGPS = false;
			}
		}
		return supportGPS;
	}

	/**
	 * target与系统版本均大于22时检查权限
	 * @param context
	 * @return
     */
	public static boolean canMakeSmores(Context context) {

		// There are three cases by API level, where LOLLIPOP_MR1 is 22. If both target and device
		// are above 22, READ_PHONE_STATE is checked at run time. If the device is above 22 and the
		// target is 22 or lower, the result is true, for example target 21 on a device at 26. If
		// the device is at 22 or lower, the result is false whatever the target.
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int targetSdkVersion = applicationInfo.targetSdkVersion;
		//版本判断
		Log.i("AfPlatform", "[canMakeSmores]"  + Build.VERSION.SDK_INT);
		Log.i("AfPlatform", "[canMakeSmores]"  + targetSdkVersion);
		// getSDK>  Build.VERSION_CODES.LOLLIPOP_MR1
		if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			// check self Permission
			return   checkSelfPermission((Activity)context);

		} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

			return true;

		}else{
			return false;
		}
	}

	/**
	 * 检查权限
	 * @param activity
     * @return
     */
	public static boolean checkSelfPermission(Context activity) {

		// ContextCompat's result is compared with PERMISSION_GRANTED; any other result, such as
		// denied, gives false.
		int hasReadPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

		return hasReadPhonePermission == PackageManager.PERMISSION_GRANTED;


	}

}
