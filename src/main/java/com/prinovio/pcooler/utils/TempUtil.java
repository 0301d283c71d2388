package com.prinovio.pcooler.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TempUtil {

    /**
     * Battery temperature in whole °C from the sticky battery broadcast ("temperature" is in
     * tenths), 0 when there is none. Needs no receiver, so any thread may call it.
     */
    public static int getCurrentTemp(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra("temperature", 0) / 10;
    }
}
