/*
 * Static helpers shared by the screens: finishing or starting an activity (the bundle goes in as
 * an intent extra), turning off list over-scroll, converting dp to pixels, and reading the saved
 * user token through ShareprefrenceUtil.
 */
package com.prinovio.pcooler.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class SysUtils {

    public static void finish(Activity activity) {
        activity.finish();
    }

    /**
     * The bundle travels under "b", where every screen reads it.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("b", bundle);
        activity.startActivity(intent);
    }

    public static void setOverScrollMode(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The stored user token ("usertoken"), empty when none is stored.
     */
    public static String getUserToken(Context context) {
        return ShareprefrenceUtil.newInstance(context).getString("usertoken");
    }
}
