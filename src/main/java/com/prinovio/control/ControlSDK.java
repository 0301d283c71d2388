/*
 * Public entry point of the SDK. init stores the application context and hands the app id to
 * ControlUtils, which saves the id and starts a config fetch. The getters then answer per-id flags
 * from the cached config.
 */
package com.prinovio.control;

import android.content.Context;
import android.util.Log;

import com.prinovio.control.utils.ConfigUtils;
import com.prinovio.control.utils.ControlUtils;

/**
 * SDK入口类
 *
 */
public class ControlSDK {
	
	private static Context appContext;
	
	
	public static Context getBaseContext(){
		return appContext;
	}
	/**
	 * SDK的接口
	 */
	public static void init(String app_id,Context context){
		// Stored before FirstInit runs, because FirstInit rejects a null base context.
		appContext = context.getApplicationContext();
		ControlUtils.FirstInit(app_id);
	}
	
	
	/**
	 * 获取广告启用状态
	 */
    public static boolean getEnabledByID(String info_id){
    	if(!ControlUtils.isInit()){
    		throw new IllegalArgumentException("Must be init before perform");
    	}else{
    		boolean enabled = false;
    		// When the cache is stale or was never written, a background refresh starts and this
    		// call returns false without waiting for it, so queries made before a fetch completes
    		// yield false.
    		if(ControlUtils.CheckConfig()){
    			Log.i("choice", "[1]");
    			enabled = ConfigUtils.PaseBooleanAction(info_id,"enabled");
    		}else{
    			Log.i("choice", "[2]");
    			ConfigUtils.UpdateConfig();
    		}
    		return enabled;
    	}
    	
    }
    
    
    /**
     * 获取广告特效状态
     */
    public static boolean getEffectByID(String info_id){
    	// Unlike getEnabledByID, an uninitialized SDK returns false here instead of throwing.
    	if(ControlUtils.isInit()){
    		boolean effect = false;
    		if(ControlUtils.CheckConfig()){
    			effect = ConfigUtils.PaseBooleanAction(info_id,"effect");
    			
    		}else{
    			ConfigUtils.UpdateConfig();
    		}
    		return effect;
    	}else{
    		return false;
    	}
    	
    }
}
