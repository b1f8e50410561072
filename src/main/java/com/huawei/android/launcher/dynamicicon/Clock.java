/*
 * Turns mCalendar's time into clock text in the pattern the device's 12- or 24-hour setting calls
 * for. The pattern comes from fixed seconds patterns, or else from locale data read by reflection,
 * then system string resources, then hard-coded defaults. getSmallTime caches the SimpleDateFormat
 * and rebuilds it when the pattern or the locale country changes. For any AM/PM style other than
 * normal, the marker is wrapped between two private-use characters before formatting, and
 * getCharSequence then removes, shrinks or unwraps that section. mAmPmStyle keeps its initial GONE
 * value in this class, so the marker and the whitespace before it are removed.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;

import com.huawei.android.launcher.LauncherHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Clock {
    private static final String LOCALEDATA_CLASSNAME = "libcore.icu.LocaleData";
    private static final String SYSTEM_STRING_CLASSNAME = "com.android.internal.R$string";
    private static final int AM_PM_STYLE_GONE = 2;
    private static final int AM_PM_STYLE_NORMAL = 0;
    private static final int AM_PM_STYLE_SMALL = 1;
    /**
     * Relative text size applied to the AM/PM section in the small style.
     */
    private static final float CHARACTER_PROPOTION = 0.85f;
    /**
     * Means no unquoted 'a' was found in the pattern.
     */
    private static final int START_CHARACTER_INDEX = -1;
    private static final String TAG = "Clock ";
    /**
     * Static, so every Clock instance shares the same AM/PM handling.
     */
    private static int mAmPmStyle = AM_PM_STYLE_GONE;

    private Context mContext;
    private String mClockFormatString;
    private SimpleDateFormat mClockFormat;
    private Calendar mCalendar;
    private String mCountry;
    private boolean mIsNeedSecond;

    public Clock(Context context, boolean isNeedSecond) {
        mContext = context;
        mIsNeedSecond = isNeedSecond;
        mCalendar = Calendar.getInstance(TimeZone.getDefault());
    }

    final CharSequence getSmallTime() {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance(TimeZone.getDefault());
        }
        String newFormatString = getDataFormat(mContext);
        String localCountry = Locale.getDefault().getCountry();
        // Reuse the cached format unless the pattern or the country changed.
        SimpleDateFormat sdf;
        // The first call always rebuilds, because mClockFormatString starts null and getDataFormat
        // never returns null.
        if (!newFormatString.equals(mClockFormatString) || !localCountry.equals(mCountry)) {
            if (mAmPmStyle != AM_PM_STYLE_NORMAL) {
                mClockFormatString = getClockFormatString('\uef00','\uef01', newFormatString);
            } else {
                mClockFormatString = newFormatString;
            }
            // The time zone comes from mCalendar, which holds the default zone from when it was
            // created.
            mClockFormat = sdf = new SimpleDateFormat(mClockFormatString);
            mClockFormat.setTimeZone(mCalendar.getTimeZone());
            mCountry = localCountry;
        } else {
            sdf = mClockFormat;
        }

        return getCharSequence('\uef00', '\uef01', sdf.format(mCalendar.getTime()));
    }

    /**
     * Finds the first 'a' outside a quoted literal, since each quote toggles flag. It then moves
     * the start back over whitespace so the space belongs to the wrapped section. For example,
     * "h:mm a" gives amPmStart 5 and beginIndex 4, producing "h:mm" + start char + " a" + end
     * char.
     */
    private String getClockFormatString(char amPmStartCharArg, char amPmEndCharArg, String dateFormat) {
        int amPmStart = START_CHARACTER_INDEX;
        int flag = 0;
        int count = dateFormat.length();
        for (int i = 0; i < count; i++) {
            char currentCharArg = dateFormat.charAt(i);
            if (currentCharArg == '\'') {
                flag ^= 1;
            }
            if (flag == 0 && currentCharArg == 'a') {
                amPmStart = i;
                break;
            }
        }
        if (amPmStart >= 0) {
            int beginIndex = amPmStart;
            while (beginIndex > 0 && Character.isWhitespace(dateFormat.charAt(beginIndex - 1))) {
                beginIndex--;
            }
            String format = dateFormat.substring(0, beginIndex) + amPmStartCharArg +
                dateFormat.substring(beginIndex, amPmStart) + 'a' + amPmEndCharArg;
            if (amPmStart < dateFormat.length() - 1) {
                format += dateFormat.substring(amPmStart + 1);
            }
            return format;
        } else {
            return dateFormat;
        }
    }

    /**
     * In the GONE style, "3:07" + start char + " PM" + end char loses everything from the start
     * marker to the end marker, leaving "3:07".
     */
    private CharSequence getCharSequence(char amPmStartCharArg, char amPmEndCharArg, String dataFormat) {
        if (TextUtils.isEmpty(dataFormat)) {
            return "";
        }
        if (mAmPmStyle != AM_PM_STYLE_NORMAL) {
            int amPmStart = dataFormat.indexOf(amPmStartCharArg);
            int amPmEnd = dataFormat.indexOf(amPmEndCharArg);
            // Patterns without a wrapped marker, such as 24-hour ones, are returned unchanged.
            if (amPmStart < 0 || amPmEnd <= amPmStart) {
                return dataFormat;
            }
            SpannableStringBuilder format = new SpannableStringBuilder(dataFormat);
            if (mAmPmStyle == AM_PM_STYLE_GONE) {
                format.delete(amPmStart, amPmEnd + 1);
            } else {
                if (mAmPmStyle == AM_PM_STYLE_SMALL) {
                    format.setSpan(new RelativeSizeSpan(CHARACTER_PROPOTION), amPmStart, amPmEnd, 34);
                } else {
                    // Deleting the end marker first keeps amPmStart pointing at the start marker.
                    format.delete(amPmEnd, amPmEnd + 1);
                    format.delete(amPmStart, amPmStart + 1);
                }
            }
            return format;
        }
        return dataFormat;
    }

    /**
     * Calls the static LocaleData.get(Locale) by reflection and reads its timeFormat24 or
     * timeFormat12 field. A missing method or field, a failed call, or a non-String value returns
     * null so getDataFormat falls back.
     */
    private String getLocaleDataFormat(Context context, boolean is24Hour) {
        Object localeData = null;
        Class<?> localeDataClass = ReflectUtils.getClass(LOCALEDATA_CLASSNAME);
        Method method = ReflectUtils.getMethod(localeDataClass, "get", Locale.class);
        if (method == null) {
            return null;
        }
        try {
            // The locale comes from the resources configuration, while getSmallTime watches
            // Locale.getDefault() for country changes.
            localeData = method.invoke(null, new Object[] {context.getResources().getConfiguration().locale });
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, " illegalArgumentException:" + e.getMessage());
            localeData = null;
        } catch (IllegalAccessException e) {
            Logger.warn(TAG, " IllegalAccessException:" + e.getMessage());
            localeData = null;
        } catch (InvocationTargetException e) {
            Logger.warn(TAG, " InvocationTargetException:" + e.getMessage());
            localeData = null;
        }
        if (localeData == null) {
            return null;
        }
        String fieldName;
        if (is24Hour) {
            fieldName = "timeFormat24";
        } else {
            fieldName  = "timeFormat12";
        }
        Field field = ReflectUtils.getField(localeDataClass, fieldName);
        if (field == null) {
            return null;
        }
        Object timeFormat = null;
        try {
            timeFormat = field.get(localeData);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, " illegalArgumentException:" + e.getMessage());
            timeFormat = null;
        } catch (IllegalAccessException e) {
            Logger.warn(TAG, " IllegalAccessException:" + e.getMessage());
            timeFormat = null;
        }
        if (timeFormat == null) {
            return null;
        }
        if (timeFormat instanceof String) {
            return (String) timeFormat;
        }
        return null;
    }

    /**
     * Reads the framework's internal time-format string resources by name; getDataFormat treats
     * null as not found.
     */
    private String getSystemTimeFormat(Context context, boolean is24Hour) {
        if (is24Hour) {
            return LauncherHelper.getSystemString(context, SYSTEM_STRING_CLASSNAME, "twenty_four_hour_time_format");
        } else {
            return LauncherHelper.getSystemString(context, SYSTEM_STRING_CLASSNAME, "twelve_hour_time_format");
        }
    }

    /**
     * The seconds patterns skip every locale lookup. Otherwise the order is locale data, then
     * system resources, then the fixed patterns, so the result is never null.
     */
    private String getDataFormat(Context context) {
        boolean is24Hour = DateFormat.is24HourFormat(context);
        if (mIsNeedSecond) {
            if (is24Hour) {
                return "HH:mm:ss";
            } else {
                return "h:mm:ss a";
            }
        }
        String timeFormat = getLocaleDataFormat(context, is24Hour);
        if (timeFormat != null) {
            return timeFormat;
        }
        timeFormat = getSystemTimeFormat(context, is24Hour);
        if (timeFormat != null) {
            return timeFormat;
        }

        // If getSystemString did not find the resource, fall back to the
        // hard-coded formats.
        Logger.warn(TAG, "getDataFormat the getSystemString failed.");
        if (is24Hour) {
            return "HH:mm";
        } else {
            return "h:mm a";
        }
    }
}
