/*
 * Answers connectivity questions through ConnectivityManager, WifiManager and TelephonyManager,
 * and keeps a last-known position in default shared preferences. Location tracking runs through
 * one static GPSListener: regLocationListener creates it once and registers it with the network
 * provider. Each fix writes longitude and latitude through writelocationToFile, unregisters the
 * listener, and calls regLocationListener again with a one-hour interval. removeLocationListener
 * unregisters it and clears the static field, so the next registration builds a fresh listener,
 * and readLocationFromFile reads the stored pair back.
 */
package com.prinovio.pcooler.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 */
public final class NetworkUtil {
	
	/**
	 * Preference keys shared by writelocationToFile and readLocationFromFile.
	 */
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	/**
	 * The single shared listener; it is non-null once created and until removeLocationListener
	 * clears it.
	 */
	private static LocationListener gpsListener;
	
	public static final int NETWORK_2G = 0;
	public static final int NETWORK_3G = 1;
	public static final int NETWORK_WIFI = 2;
	public static final int NETWORK_UNKNOW = 3;
	
	/**
	 * 获取手机当前使用的网络类型
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		// Returns -1 with no active network, 1 when it is WiFi, and 0 for any other type, such as
		// mobile.
		int result = -1;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null) {
			result = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
		}
		return result;
	}
	
    public static boolean isNetworkAvailable(final Context context) {
        boolean result = true;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            L.v("couldn't get connectivity manager");
            result = false;
        } else {
            // Only the presence of an active NetworkInfo is tested; its connected state is not
            // checked.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (null == activeNetworkInfo) {
                L.v("network is not available");
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Indicates whether the active network is connected and is a WiFi network.
     *
     * @param context the Context used to get the ConnectivityManager
     *
     * @return true if a WiFi connection is active, false otherwise
     */
    public static boolean isWifiNetworkAvailable(Context context) {
        boolean result = true;
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            L.v("couldn't get connectivity manager");
            result = false;
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // All three must hold: an active network exists, it reports connected, and its type is
            // WiFi.
            result = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return result;
    }
    
    /**
     * 判断用户的网络是否在漫游状态
     * @param context
     * @return true if the network is roaming, other false
     */
    public static boolean isNetworkRoaming(Context context) {
        boolean result = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            L.v("couldn't get connectivity manager");
        } else {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Roaming is reported only for an active mobile network; WiFi or no network leaves the
            // result false.
            if (null != activeNetworkInfo
                    && ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.getType()) {
                final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm && tm.isNetworkRoaming()) {
                    L.v("network is roaming");
                    result = true;
                }
            }
        }
        return result;
    }
	
	/**
	 * 写用户地理位置文件
	 * @param context
	 * @param longitude
	 * @param latitude
	 */
	public static void writelocationToFile(Context context, String longitude,
			String latitude) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// Both values go in one commit and are kept as strings.
		editor.putString(LONGITUDE, longitude).putString(LATITUDE, latitude)
				.commit();
	}

	/**
	 * 读取用户地理位置
	 * @param context
	 * @return
	 */
	public static String[] readLocationFromFile(Context context) {
		String[] rv = new String[2];
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Index 0 is longitude and index 1 is latitude, each "0" when nothing has been stored.
		rv[0] = sharedPref.getString(LONGITUDE, "0");
		rv[1] = sharedPref.getString(LATITUDE, "0");
		return rv;
	}
	
	/**
	 * @return MAC address of connected WiFi network. Empty string is returned if no connection found.
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiMan) {
			L.i("couldn't get wifi manager");
		} else {
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			// Returns "" when the WiFi manager or connection info is missing or has no address.
			if (null != wifiInf && null != wifiInf.getMacAddress()) {
				mac = wifiInf.getMacAddress();
			}
		}
		return mac;
	}
	
	public static void regLocationListener(Context context, long interval) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A thread without a Looper gets one, so location callbacks have one to deliver to.
		// loop() then blocks this thread. A thread that has one (the main thread, or a fix
		// re-registering on this listener's thread) keeps it and returns.
		boolean prepared = Looper.myLooper() == null;
		if (prepared) {
			Looper.prepare();
		}
		// Register the listener with the Location Manager to receive location
		// updates
		L.i("address", "[onRegLocationListener]");
		// The listener is created only once; later calls, including the re-registration made from
		// its own callback, reuse it.
		if(gpsListener == null){
			gpsListener = new GPSListener(context);
		}
		try{
			// Updates come from the network provider at the given interval in milliseconds with no
			// minimum distance. Any exception, such as a SecurityException without location
			// permission, is swallowed and nothing is registered.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, interval, 0,
					gpsListener);
		}catch(Exception e){
		}

		if (prepared) {
			Looper.loop();
		}
	}
	
	public static void removeLocationListener(Context context){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Does nothing if no listener exists; otherwise the listener is unregistered and dropped.
		if(gpsListener != null){
			try{
				locationManager.removeUpdates(gpsListener);
			}catch(Exception e){
			}
			gpsListener = null;
			L.i("address", "[onRemoveLocationListener]");
		}
	}
	
	
	/**
	 * Holds the context given at creation and its LocationManager, and reuses both in every
	 * callback.
	 */
	public static class GPSListener implements LocationListener {
		
		private Context mContext;
		private LocationManager mLocationManager;

		GPSListener(Context context) {
			mContext = context;
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		}

		@Override
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the network location
			// provider.
			L.i("address", "address: "+location.getLongitude()+"-"+location.getLatitude());
			// Saves the fix first, then removes this listener and registers it again with 3600000
			// ms, one hour, as the next requested interval; this repeats until
			// removeLocationListener is called.
			writelocationToFile(mContext,
					String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude()));
			mLocationManager.removeUpdates(this);
			//1小时候在重新定位
			NetworkUtil.regLocationListener(mContext, 3600000L);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			// When a provider becomes enabled, its last known location, if any, is stored right
			// away without waiting for a new fix.
			final Location loc = mLocationManager.getLastKnownLocation(provider);
			if(loc != null){
				writelocationToFile(mContext,
						String.valueOf(loc.getLongitude()),
						String.valueOf(loc.getLatitude()));
				L.i("address", "address: "+loc.getProvider()+"-"+loc.getLongitude()+"-"+loc.getLatitude());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
