/*
 * Holds the process-wide init flag and the cache freshness check. FirstInit checks the context and
 * app id, then saves the id and starts the first fetch before it sets the flag.
 */
package com.prinovio.control.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prinovio.control.ControlSDK;

/**
 * controlsdk工具类
 *
 */
public class ControlUtils {
	private static boolean init = false;
	
	public static boolean CheckConfig(){
		SharedPreferences sp = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
		// A missing timestamp reads as 0, so now minus 0 exceeds the hour and a cache that was
		// never fetched counts as stale.
		long last_time = sp.getLong(Constants.SP_LASTTIME, 0);
		Log.i("control", "[lasttime]"+last_time);
		long now_time = System.currentTimeMillis();
		if(now_time - last_time > Constants.VALIDITY_TIME){
			return false;
		}else{
			return true;
		}
	}
	
	public static void FirstInit(String app_id){
		if(ControlSDK.getBaseContext() == null || TextUtils.isEmpty(app_id)){
			throw new IllegalArgumentException("Must be init before perform");
		}else{
			// The app id is committed before UpdateConfig starts, because the fetch thread reads
			// it back from preferences and skips the request when it is empty.
			init(app_id);
			init = true;
		}
	}
	
	private static void init(String app_id){
		//应用ID保存到本地
		SharedPreferences.Editor sp_ed = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit();
		sp_ed.putString(Constants.SP_APPID, app_id).commit();
		//开始数据更新
		ConfigUtils.UpdateConfig();
	}
	
	public static boolean isInit(){
		return init;
	}
}
