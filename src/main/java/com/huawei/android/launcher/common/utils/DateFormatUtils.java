package com.huawei.android.launcher.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date Format Utils
 *
 */
public class DateFormatUtils {
    /**
     * Single M and d give no zero padding for month and day.
     */
    private static final String YMD_DATE_FORMAT  = "yyyy-M-d";

    /**
     * Get the ymdDateFormat of the current date
     *
     * @return String
     */
    public static String getCurrentDate() {
        Date date = new Date();
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // default locale and time zone apply.
        SimpleDateFormat dateFormat = new SimpleDateFormat(YMD_DATE_FORMAT );
        return dateFormat.format(date);
    }

    /**
     * Get the ymdDateFormat of the time
     *
     * @param time time
     * @return String
     */
    public static String getDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(YMD_DATE_FORMAT );
        return dateFormat.format(time);
    }
}
