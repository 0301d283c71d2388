package com.prinovio.pcooler.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CoreUtil {

    /**
     * The external cache folder when external storage is mounted, else the internal one.
     */
    public static File getDiskCacheDirFile(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }
}
