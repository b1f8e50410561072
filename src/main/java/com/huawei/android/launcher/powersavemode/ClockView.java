/*
 * Concrete clock for the power-save screen. After inflation it finds the time and date views,
 * applies fonts and creates a default-zone calendar. While attached, it listens for time, date,
 * zone and locale broadcasts and for system settings changes, and each of these redraws through
 * updateTime. The receiver and the observer hold the view weakly and unregister themselves once it
 * is collected. Detaching unregisters both and clears them, so the next attach registers them
 * again.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * real time view for saving power fragment.
 *
 */
public class ClockView extends AbsClockView {
    /**
     * for handler.
     */
    private final Handler mHandler = new Handler();

    /**
     * for broadcast.
     */
    private BroadcastReceiver mIntentReceiver;

    /**
     * for register content observer.
     */
    private ContentObserver mFormatChangeObserver;
    private static final String TAG = "ClockView";

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory is created here, so updateTime can call mFactory without a null check.
        setFactory(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // get time view and apply text font.
        mTimeView = (TextView) findViewById(R.id.power_save_modle_clock);
        // A typeface is applied only when Typefaces returns one and the view was found.
        Typeface timeTypeFace = Typefaces.get(ANDROID_CLOCK_FONT_FILE2);
        if (timeTypeFace != null && mTimeView != null) {
            mTimeView.setTypeface(timeTypeFace);
        }
        // Created in the default zone; a subclass or a caller of updateTime(Calendar) can replace
        // it.
        mCalendar = Calendar.getInstance();
        // get date view and apply text font.
        mDateView = (TextView) findViewById(R.id.power_save_modle_date);
        Typeface dateTypeFace = Typefaces.get("/system/fonts/slim.ttf");
        if (dateTypeFace != null && mDateView != null) {
            mDateView.setTypeface(dateTypeFace);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only when no receiver is held, so a second attach without a detach does not
        // register twice.
        if (mIntentReceiver == null) {
            mIntentReceiver = new TimeChangedReceiver(this);

            IntentFilter filter = new IntentFilter();
            if (getContext() != null) {
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_LOCALE_CHANGED);
                // A null scheduler delivers broadcasts on the main thread.
                getContext().registerReceiver(mIntentReceiver, filter, null, null);
            }
        }

        if (getContext() != null && mFormatChangeObserver == null) {
            mFormatChangeObserver = new FormatChangeObserver(this);
            // Descendant URIs are included, so a change to any system setting, such as the
            // 12/24-hour switch, triggers a redraw.
            ContentObserverUtil.registerContentObserver(
                getContext().getContentResolver(), Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        }

        // Draws at once instead of waiting for the next tick.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mIntentReceiver != null) {
            getContext().unregisterReceiver(mIntentReceiver);
        }
        if (mFormatChangeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        }
        // Clearing both lets the next attach register fresh instances.
        mFormatChangeObserver = null;
        mIntentReceiver = null;
    }

    /**
     * updata time for time view.
     *
     * @param calendar data calendar
     */
    public void updateTime(Calendar calendar) {
        // Replacing the calendar changes the displayed zone, since the factory reads only its time
        // zone.
        mCalendar = calendar;
        updateTime();
    }

    /**
     * updata time for time view.
     */
    public void updateTime() {
        // The factory reads the current time itself and uses the calendar only for its zone.
        if (mCalendar != null) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        mFactory.updateHwTimeStyle();
        mFactory.refreshDate();
    }

    /**
     * Time Changed Receiver.
     */
    private static class TimeChangedReceiver extends BroadcastReceiver {
        private Context mContext;

        private WeakReference<ClockView> mClock;

        /**
         * The weak reference keeps a registered receiver from holding a detached view. The context
         * is kept so the receiver can unregister itself. With a null clock, both fields stay null.
         */
        TimeChangedReceiver(ClockView clock) {
            if (clock != null) {
                mClock = new WeakReference<>(clock);
                mContext = clock.getContext();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn(TAG, "onReceive: the intent is null");
                return;
            }
            String action = intent.getAction();

            // Covers TIME_SET, TIME_TICK and TIMEZONE_CHANGED. dateChanged adds DATE_CHANGED and
            // LOCALE_CHANGED, so every action in the filter leads to a redraw.
            boolean timezoneChanged =
                "android.intent.action.TIME_SET".equals(action)
                    || "android.intent.action.TIME_TICK".equals(action)
                    || "android.intent.action.TIMEZONE_CHANGED".equals(action);
            boolean dateChanged =
                Intent.ACTION_DATE_CHANGED.equals(action) || timezoneChanged
                    || Intent.ACTION_LOCALE_CHANGED.equals(action);
            // Only a real zone change asks the runnable to rebuild the calendar.
            boolean timezoneIntentChanged = Intent.ACTION_TIMEZONE_CHANGED.equals(action);
            if (dateChanged) {
                ClockView clockView = mClock.get();
                if (clockView != null) {
                    // Posted to the view's handler, which runs on the thread that built the view.
                    clockView.mHandler.post(new UpdateTimeRunnable(clockView, timezoneIntentChanged));
                } else {
                    try {
                        // The view has been collected, so the receiver removes itself; any failure
                        // is only logged.
                        mContext.unregisterReceiver(this);
                    } catch (Exception e) {
                        Logger.warn(TAG, "TimeChangedReceiver exception when receive.");
                    }
                }
            }
        }
    }

    /**
     * Format Change Observer.
     */
    private static class FormatChangeObserver extends ContentObserver {
        private WeakReference<ClockView> mClock;

        private Context mContext;

        FormatChangeObserver(ClockView clock) {
            // The Handler binds to the constructing thread, so onChange runs there.
            super(new Handler());
            mClock = new WeakReference<>(clock);
            mContext = clock.getContext();
        }

        @Override
        public void onChange(boolean selfChange) {
            ClockView clockView = mClock.get();
            if (clockView != null) {
                clockView.updateTime();
            } else {
                // The view has been collected, so the observer removes itself; any failure is only
                // logged.
                try {
                    mContext.getContentResolver().unregisterContentObserver(this);
                } catch (Exception e) {
                    Logger.warn(TAG, "FormatChangeObserver exception when receive.");
                }
            }
        }
    }

    /**
     * Holds the clock strongly only until it runs.
     */
    private static class UpdateTimeRunnable implements Runnable {
        private ClockView mClock;

        private boolean mIsTimezoneChanged;

        UpdateTimeRunnable(ClockView clock, boolean isTimezoneChanged) {
            mClock = clock;
            mIsTimezoneChanged = isTimezoneChanged;
        }

        @Override
        public void run() {
            // A new Calendar picks up the new default zone. Example: when the device moves from
            // zone A to zone B and the zone is not fixed, the calendar becomes B. When the zone is
            // fixed, the previous calendar and its zone are kept.
            if (mIsTimezoneChanged && !mClock.getFixedTimeZone()) {
                mClock.mCalendar = Calendar.getInstance();
            }
            mClock.updateTime();
        }
    }
}
