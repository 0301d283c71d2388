package com.prinovio.pcooler.utils;

import java.io.File;

public class RootUtil {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

    /**
     * Whether an su binary stands in one of the usual system folders.
     */
    public static boolean isRootSystem() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
