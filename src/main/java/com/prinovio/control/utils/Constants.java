/*
 * Shared settings: the preference file and key names used by ControlUtils and ConfigUtils, the
 * cache validity period, and the config endpoint.
 */
package com.prinovio.control.utils;

public class Constants {
	/***
	 * 配置的本地存储
	 */
	//默认广告配置有效期1小时
	public static int VALIDITY_TIME = 3600*1000;
	//广告在sp中的存储名
	public static final String SP_NAME = "AdControlSDK";
	//应用ID
	public static final String SP_APPID = "control_appid";
	//广告配置
	public static final String SP_CONFIG = "control_config";
	//最后一次更新配置的时间
	public static final String SP_LASTTIME = "control_last_time";
	

	/**
	 * 网络相关
	 */
	//广告配置接口
	public static final String URL_PATH = "https://api.config.example:20160/sdk/getAdConfig";
}
