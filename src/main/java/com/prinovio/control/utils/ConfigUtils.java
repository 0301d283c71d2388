/*
 * Reads per-id settings from a JSON array cached in SharedPreferences, and refreshes that cache
 * from the server. Each Pase method parses the whole cached string on every call and finds the
 * first object whose info_id equals the given id. It then reads the named key with the JSON opt
 * getter, falling back to false, 0 or "" when the cache is empty, no object matches, or parsing
 * fails. UpdateConfig writes the cache and its timestamp, which ControlUtils.CheckConfig compares
 * against the validity period.
 */
package com.prinovio.control.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prinovio.control.ControlSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置解析工具
 *
 */
public class ConfigUtils {
	
	/**
	 * Requires ControlSDK.init first, since the preferences come from the stored application
	 * context.
	 */
	public static boolean PaseBooleanAction(String info_id,String type){
		boolean result = false;
		if(!ControlUtils.isInit()){
    		throw new IllegalArgumentException("Must be init before perform");
    	}else{
			SharedPreferences sp = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
			String array_str = sp.getString(Constants.SP_CONFIG, "");
			boolean empty_flag = TextUtils.isEmpty(array_str);
			try {
				if(!empty_flag){
					JSONArray array = new JSONArray(array_str);
					if(array != null && array.length() > 0){
						for(int i = 0;i < array.length();i++){
							// An element that is not an object raises ClassCastException, which
							// the JSONException handler below does not catch.
							JSONObject job = (JSONObject) array.get(i);
							// An object without info_id throws JSONException, which ends the
							// search and leaves the default result.
							String info_id_local = job.getString("info_id");
							if(info_id_local.equals(info_id)){
								// optBoolean also accepts the strings "true" and "false"; a
								// missing key gives false.
								result = job.optBoolean(type);
								break;
							}
						}
					}
				}
				
			} catch (JSONException e) {
				Log.e("ConfigUtils", "pase-error");
				e.printStackTrace();
			}
    	}

		return result;
	}
	
	public static int PaseStrtusAction(String info_id,String type){
		int result = 0;
		if(!ControlUtils.isInit()){
    		throw new IllegalArgumentException("Must be init before perform");
    	}else{
			SharedPreferences sp = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
			String array_str = sp.getString(Constants.SP_CONFIG, "");
			boolean empty_flag = TextUtils.isEmpty(array_str);
			try {
				if(!empty_flag){
					JSONArray array = new JSONArray(array_str);
					if(array != null && array.length() > 0){
						for(int i = 0;i < array.length();i++){
							JSONObject job = (JSONObject) array.get(i);
							String info_id_local = job.getString("info_id");
							if(info_id_local.equals(info_id)){
								// A missing or non-numeric value gives 0; numeric strings such as
								// "3" are converted.
								result = job.optInt(type);
								break;
							}
						}
					}
				}
				
			} catch (JSONException e) {
				Log.e("ConfigUtils", "pase-error");
				e.printStackTrace();
			}
    	}

		return result;
	}
	
	public static String PaseStringAction(String info_id,String type){
		String result = "";
		if(!ControlUtils.isInit()){
    		throw new IllegalArgumentException("Must be init before perform");
    	}else{
			SharedPreferences sp = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
			String array_str = sp.getString(Constants.SP_CONFIG, "");
			if(!TextUtils.isEmpty(array_str)){
				try {
					JSONArray array = new JSONArray(array_str);
					if(array != null && array.length() > 0){
						for(int i = 0;i < array.length();i++){
							JSONObject job = (JSONObject) array.get(i);
							String info_id_local = job.getString("info_id");
							if(info_id_local.equals(info_id)){
								// A missing key gives ""; non-string values come back in their
								// string form.
								result = job.optString(type);
								break;
							}
						}
					}
				} catch (JSONException e) {
					Log.e("ConfigUtils", "pase-error");
					e.printStackTrace();
				}
				
			}
    	}

		return result;
	}
	
	/**
	 * 在后台线程获取广告配置
	 */
	public synchronized static void UpdateConfig(){
		new Thread(new Runnable(){
			public void run(){
				SharedPreferences sp = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
				String app_id = sp.getString(Constants.SP_APPID, "");
				// Nothing is fetched until FirstInit has stored a non-empty app id.
				if(!TextUtils.isEmpty(app_id)){
					try{
						JSONObject send_obj = new JSONObject();
						send_obj.put("app_id", app_id);
						String result = NetworkUtil.netPost(Constants.URL_PATH, send_obj.toString().getBytes("utf-8"));
						if(result != null){
							JSONObject response = new JSONObject(result.toString());
							// Only the string "0" matches; a numeric 0 parses as an Integer and
							// does not equal it. A missing error key throws and is logged by the
							// catch below.
							if(response.get("error").equals("0")){//请求成功
								JSONArray config_array = response.getJSONArray("data");
								// An empty data array leaves the old config and timestamp in
								// place, so the cache stays stale and the next lookup starts
								// another fetch.
								if(config_array != null && config_array.length() > 0){
									//开始存储到本地
									SharedPreferences.Editor sp_ed = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit();
									// The timestamp advances only after the config has been
									// committed.
									sp_ed.putString(Constants.SP_CONFIG, config_array.toString()).commit();
									Log.e("point", "[3]");
									sp_ed = ControlSDK.getBaseContext().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit();
									sp_ed.putLong(Constants.SP_LASTTIME, System.currentTimeMillis()).commit();
									Log.e("point", "[4]");
								}
							}
						}
					}catch(Exception e){
						Log.e("Control",ConfigUtils.class.getSimpleName()+"UpdateConfig error");
						e.printStackTrace();
					}
				}
			
			}
		}).start();
		
	}
}
