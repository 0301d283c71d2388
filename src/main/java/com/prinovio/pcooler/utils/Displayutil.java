/*
 * Gives the screen size in pixels from the context's display metrics, which follow the current
 * orientation.
 */
package com.prinovio.pcooler.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Displayutil {

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
