/*
 * Base view for the power-saving clock. It holds a time view, a date view and a calendar whose
 * time zone selects the zone to display. Subclasses fill in the views and the calendar and call
 * setFactory. The inner factory then formats the current time, shifted from the default zone into
 * the calendar's zone, and writes it to the views. In 12-hour mode the time is cut down to its
 * digits by a regex.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * real time view for saving power fragment.
 *
 */
public class AbsClockView extends LinearLayout {
    /**
     * font file for the clock text.
     */
    protected static final String ANDROID_CLOCK_FONT_FILE2 = "/system/fonts/Roboto-Thin.ttf";

    /**
     * factory that renders time and date.
     */
    protected Factory mFactory;

    /**
     * calendar holding the displayed time zone.
     */
    protected Calendar mCalendar;

    /**
     * date text view.
     */
    protected TextView mDateView;

    /**
     * time text view.
     */
    protected TextView mTimeView;

    /**
     * whether the time zone is fixed.
     */
    protected final AtomicBoolean mFixedTimeZone = new AtomicBoolean();

    /**
     * content pattern for sys time string.
     */
    private static final Pattern CHARSET_REG = Pattern.compile("\\D*(\\d+.\\d+).*");

    public AbsClockView(Context context) {
        this(context, null);
    }

    public AbsClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first call creates the factory. HwClockView is an inner class, so it reads this
     * view's mCalendar, mTimeView and mDateView directly.
     */
    public void setFactory(Context context) {
        if (mFactory == null) {
            mFactory = new HwClockView(context);
        }
    }

    /**
     * When true, ClockView's handling of a time-zone broadcast keeps the current calendar instead
     * of replacing it.
     */
    public void setFixedTimeZone(boolean flag) {
        mFixedTimeZone.set(flag);
    }

    public boolean getFixedTimeZone() {
        return mFixedTimeZone.get();
    }

    public Factory getFactory() {
        return mFactory;
    }

    /**
     * Renders time and date.
     */
    public interface Factory {
        void updateHwTimeStyle();

        void refreshDate();
    }

    // display view.
    private class HwClockView implements Factory {
        private static final String TAG = "HwClockView";

        protected Context mContext;

        HwClockView(Context context) {
            mContext = context;
        }

        @Override
        public void updateHwTimeStyle() {
            // mCalendar must be non-null here; unlike refreshDate, this method does not check it.
            TimeZone tz = mCalendar.getTimeZone();
            SimpleDateFormat formatter = new SimpleDateFormat();
            formatter.setTimeZone(tz);
            if (mTimeView != null) {
                mTimeView.setText(getTime());
            }
        }

        /**
         * formatDateTime formats in the default zone, so the clock is shifted by the zone
         * difference first. Example: calendar zone UTC+8 and default zone UTC+1 give an offset of
         * 25,200,000 ms, so the default-zone text shows UTC+8 wall time.
         */
        private String getTime() {
            Calendar calendar = mCalendar;
            TimeZone timezone = calendar.getTimeZone();
            // Read from the system 12/24-hour setting each time.
            boolean is24 = DateFormat.is24HourFormat(mContext);
            long timeMillis = System.currentTimeMillis();
            int timeZoneOffset = 0;
            String sysTimeStr;
            if (timezone != null) {
                timeZoneOffset = timezone.getOffset(timeMillis) -
                    TimeZone.getDefault().getOffset(timeMillis);
            }
            timeMillis += timeZoneOffset;
            sysTimeStr = DateUtils.formatDateTime(mContext, timeMillis, DateUtils.FORMAT_SHOW_TIME);
            if (is24) {
                return sysTimeStr;
            } else {
                // The pattern skips leading non-digits, captures digits, any one character and
                // more digits, and drops the rest: "AM 9:05" and "9:05 AM" both become "9:05".
                // With no match, the full string is kept.
                Matcher matcher = CHARSET_REG.matcher(sysTimeStr);
                if (matcher.find()) {
                    sysTimeStr = matcher.group(1);
                }
                Logger.info(TAG, String.format(Locale.ENGLISH, "getTime: sysTimeStr is %s", sysTimeStr));
                return sysTimeStr;
            }
        }

        @Override
        public void refreshDate() {
            if (mDateView == null || mCalendar == null) {
                Logger.warn(TAG, "refreshDate fail mDateView is null or mCalendar is null");
                return;
            }
            CharSequence charSequence = getDateString(mCalendar.getTimeZone());
            mDateView.setText(charSequence.toString());
        }

        /**
         * Uses the same zone shift as getTime. Any locale whose language is Chinese gets the
         * month-day and the weekday from two separate format calls, joined by a space. Other
         * locales get one combined format. The year is omitted in both cases.
         */
        private CharSequence getDateString(TimeZone timeZone) {
            long timeMillis = System.currentTimeMillis();
            int timeZoneOffset = 0;
            if (timeZone != null) {
                timeZoneOffset = timeZone.getOffset(timeMillis) - TimeZone.getDefault().getOffset(timeMillis);
            }
            timeMillis += timeZoneOffset;
            CharSequence charSequence;
            Locale locale = mContext.getResources().getConfiguration().locale;
            if (locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                charSequence =
                    DateUtils.formatDateTime(getContext(), timeMillis,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR) + " "
                    + DateUtils.formatDateTime(getContext(), timeMillis,
                        DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
            } else {
                charSequence =
                    DateUtils.formatDateTime(getContext(), timeMillis,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            }
            return charSequence;
        }
    }
}
