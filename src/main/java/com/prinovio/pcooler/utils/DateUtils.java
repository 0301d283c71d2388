/*
 * Formats epoch milliseconds as 24-hour "HH:mm" in the device's default time zone.
 */
package com.prinovio.pcooler.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }
}
