package com.prinovio.pcooler.utils;

/**
 * Ad ids (McApplication fills them from strings), the battery state that McService keeps, and the
 * info_id of each ad placement in ControlSDK's config.
 */
public class Constants {
    public static String COMBO_ID;
    public static String ADMOB_APP_ID;
    public static String FB_AD_UNII_ID1;
    public static String FB_AD_UNII_ID2;
    public static String FB_AD_UNII_ID3;
    public static String FB_AD_UNII_ID4;
    public static String FB_AD_UNII_ID5;
    public static String FB_AD_UNII_ID6;
    public static String FB_AD_UNII_ID7;

    // 电池温度(°C)、电量(%)、状态: 0 未充电, 1 充电中, 2 已充满
    public static int BATTRYTEMP;
    public static int BATTRYNUM;
    public static int BATTRYSTATUS;

    // 广告位 info_id
    public static final String CONTROL_SETTING = "setting";
    public static final String CONTROL_RESULT = "result";
    public static final String CONTROL_LOCKER_SCREENING = "locker_screening";
    public static final String CONTROL_SMART_LOCK = "smart_lock";
}
