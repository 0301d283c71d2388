/*
 * Wraps the private "pcooler" preferences file. Each newInstance makes a new wrapper over the same
 * file, so values written through one are seen by all. The put methods use commit, which writes
 * synchronously, so the value is stored when they return.
 */
package com.prinovio.pcooler.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's switches and stamps, all in one preferences file.
 */
public class ShareprefrenceUtil {

    private static final String SP_NAME = "pcooler";
    private SharedPreferences mSp;

    private ShareprefrenceUtil(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static ShareprefrenceUtil newInstance(Context context) {
        return new ShareprefrenceUtil(context);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false, so every switch starts off.
        return mSp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    /**
     * The value comes before the key here and in putString, the reverse of putBoolean.
     */
    public void putLong(long value, String key) {
        mSp.edit().putLong(key, value).commit();
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public void putString(String value, String key) {
        mSp.edit().putString(key, value).commit();
    }
}
