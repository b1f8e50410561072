/*
 * Keeps the calendar app's launcher icon showing the current day of month and day of week. A
 * broadcast receiver handles time, date, timezone and locale changes, and a LauncherModel SIM-data
 * callback also triggers updateIcon. Through the overridden hooks, hasToUpdateBitmap decides
 * whether to redraw and stores the date via updateCalender. updateBitmap then turns that stored
 * date into text entries, draws them over the theme's calendar background, and pushes the result
 * into IconCache and the item icon. mDayOfMonth and mDayOfWeek are shared between these steps, and
 * the methods that read or write them are synchronized on the instance.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.ExposureAbilityFormUtils;
import com.huawei.android.launcher.utils.ui.DrawableUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalenderDynamicUpdater extends DynamicUpdater {
    public static final String MAINACTIVITY = "com.android.calendar.AllInOneActivity";
    public static final String NEW_PACKAGE = "com.huawei.calendar";
    public static final String PACKAGE = "com.android.calendar";
    /**
     * Two text entries are drawn on the icon: index 0 holds the day of month and index 1 holds the
     * day of week, both filled by prepareData.
     */
    private static final int DYNAMIC_DATA_SIZE = 2;
    private static final String CALENDAR_BACKGROUND = "calendar_background";
    private static final String CALENDAR_ADAPTIVE_BG = "ic_calendar_background";
    private static final String TAG = "CalenderDynamicUpdater";
    private static final String TAG_DAY_OF_WEEK = "day";
    private static final String TAG_DAY_OF_MONTH = "calendar";
    /**
     * Minute ticks may only redraw the icon during this hour of the day, and at most UPDATE_LIMIT
     * times within it.
     */
    private static final int UPDATE_HOUR = 0;
    private static final int UPDATE_LIMIT = RoPropConstant.CALENDER_UPDATE_LIMIT;
    private int mDayOfMonth;
    private int mDayOfWeek;
    /**
     * Set to true once the adaptive background resource is found, and not set back to false in
     * this class; it decides whether updateBitmap keeps the AdaptiveIconDrawable.
     */
    private boolean mIsAdaptive = false;
    private AdaptiveIconDrawable mAdaptiveIconDrawable = null;
    /**
     * Written only through setHasUpdateSuccess; this class reads it only for logging.
     */
    private AtomicBoolean mHasUpdateBitmap = new AtomicBoolean(false);
    private SimDataChangeCallback mSimDataChangeCallback;
    /**
     * Counts tick-driven redraws in the current hour-0 window; isNeedUpdate resets it to 0 on the
     * first tick of any other hour.
     */
    private int mUpdateCount = 0;

    /**
     * initMembers runs first so that mIntentReceiver and mFilter exist when
     * registerReceiver(context) is called; getLastBitmap is empty in this class.
     */
    public CalenderDynamicUpdater(Context context) {
        super(context);
        initMembers(context);
        getLastBitmap(context);
        registerReceiver(context);

        mSimDataChangeCallback = new SimDataChangeCallback();
        // The callback registered here is removed again in removeHander.
        LauncherModel.addSimDataChangeCallback(mSimDataChangeCallback);
        mShouldPerformanceLoad = true;
    }

    private void initMembers(Context context) {
        mContext = context;
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.warn(TAG, "onReceive the intent is null, just return !");
                    return;
                }
                doTimeOrDataChageAction(context, intent);
            }
        };
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mFilter.addAction(Intent.ACTION_TIME_TICK);

        // handle language change
        mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
    }

    private void doTimeOrDataChageAction(Context context, Intent intent) {
        String action = intent.getAction();
        boolean timeChanged = Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action);
        // On the change of date, time, timezone or locale, synchronize
        // the calender icon
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action) || timeChanged) {
            if (shouldUpdateDynamic()) {
                return;
            }
            // A tick redraws only in hour 0 and under the limit; if UPDATE_LIMIT were 3, the ticks
            // at 00:00, 00:01 and 00:02 would redraw, later hour-0 ticks would be dropped, and the
            // 01:00 tick would reset the count. The count rises only after isNeedUpdate has
            // passed.
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                if (!isNeedUpdate()) {
                    return;
                }
                mUpdateCount++;
            }
            updateIcon(context);
            Logger.info(TAG, "calender change date end");
        }
    }

    /**
     * Has a side effect: outside UPDATE_HOUR it clears mUpdateCount, so the next hour-0 window
     * starts again from zero.
     */
    private boolean isNeedUpdate() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Logger.info(TAG, String.format(Locale.ENGLISH, "isNeedUpdate %d,%d,%d", hour, UPDATE_LIMIT, mUpdateCount));
        if (hour != UPDATE_HOUR) {
            mUpdateCount = 0;
            return false;
        }
        return mUpdateCount < UPDATE_LIMIT;
    }

    /*
     * this function will return false when date is not changed during UI busy
     */
    private boolean isDateChanged() {
        Calendar now = Calendar.getInstance();
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // When the stored date still matches but the UI is not busy, this returns true, so the
        // icon is still redrawn even though the date has not moved.
        if (mDayOfMonth == dayOfMonth && mDayOfWeek == dayOfWeek
                && (LauncherAnimUtils.isUiThreadBusy() || LauncherAnimUtils.isFromThreeKey())) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "isDateChanged mHasUpdateBitmap: %b, mDayOfMonth: %d, mDayOfWeek: %d, dayOfMonth: %d, dayOfWeek: %d",
                    mHasUpdateBitmap.get(), mDayOfMonth, mDayOfWeek, dayOfMonth, dayOfWeek));
            return false;
        }
        return true;
    }

    /**
     * Always returns true. It stores the date read right now, and that stored date is what
     * prepareData later draws.
     */
    private synchronized boolean updateCalender() {
        Calendar now = Calendar.getInstance();
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "updateCalender mHasUpdateBitmap: %b, mDayOfMonth: %d, mDayOfWeek: %d, dayOfMonth: %d, dayOfWeek: %d",
                mHasUpdateBitmap.get(), mDayOfMonth, mDayOfWeek, dayOfMonth, dayOfWeek));
        updateDate(dayOfMonth,dayOfWeek);
        shouldUpdateFolder(true);
        return true;
    }

    /**
     * Builds the lookup keys from the stored date. For example, the 15th on a Tuesday
     * (Calendar.DAY_OF_WEEK 3, counting from Sunday as 1) gives "calendar15" and "day3_en", or
     * "day3_ch" when DynamicIcon.isChinaLocal() is true.
     */
    private synchronized DynamicIconData[] prepareData() {
        DynamicIconData[] dynamicData = new DynamicIconData[DYNAMIC_DATA_SIZE];
        dynamicData[0] = new DynamicIconData(TAG_DAY_OF_MONTH + mDayOfMonth, mDayOfMonth, 0, 0);
        String surfix = "_en";
        if (DynamicIcon.isChinaLocal()) {
            surfix = "_ch";
        }
        dynamicData[1] = new DynamicIconData(TAG_DAY_OF_WEEK + mDayOfWeek + surfix, mDayOfWeek, 0, 0);
        return dynamicData;
    }

    @Override
    protected boolean hasToUpdateBitmap() {
        if (!isDateChanged()) {
            return false;
        }
        return updateCalender();
    }

    @Override
    protected synchronized void updateBitmap(Context context) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "date is: mDayOfMonth: %d, mDayOfWeek: %d",
                mDayOfMonth, mDayOfWeek));
        DynamicIconData[] dynamicData = prepareData();
        Drawable background = getCalendarBackground(context);
        Drawable foreground = null;
        if (background != null) {
            foreground = DynamicIconDrawer.drawIconWithText(dynamicData, background, context);
        } else {
            Logger.info(TAG, "Failed to obtain the calendar background of theme, background is null!");
        }
        Bitmap newBmp = null;
        if (foreground != null) {
            AdaptiveIconDrawable adapter = new AdaptiveIconDrawable(background, foreground);
            newBmp = IconBitmapUtils.adaptiveIconToBitmap(adapter);
            // mAdaptiveIconDrawable is replaced only when the background came from the adaptive
            // resource; otherwise it keeps its earlier value (null until first set) for
            // setInfoIcon.
            if (mIsAdaptive) {
                mAdaptiveIconDrawable = adapter;
            }
        }
        if (newBmp == null) {
            newBmp = DynamicIconDrawer.createBitmap(context, PACKAGE, dynamicData);
        }
        if (newBmp != null) {
            Bitmap scaleBitmap = IconBitmapUtils.zoomIfNeed(newBmp, Utilities.getBigIconSize());
            BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), scaleBitmap);
            mBitmap = Utilities.createIconBitmap(bmpDrawable, context);
            Logger.info(TAG, "updateBitmap recycle");
            scaleBitmap.recycle();
        } else {
            mBitmap = IconCache.getInstace().getIcon(getIntent(), UserHandleCompat.myUserHandle());
            setHasUpdateSuccess(false);
            Logger.info(TAG, "newBmp is null, update bitmap failed");
        }
        mHasInitBitmap = true;
        // Both the cache and the item icon update are skipped when the intent carries no
        // component.
        if (getIntent().getComponent() != null) {
            IconCache.getInstace()
                    .updateIcon(getIntent(), mBitmap, UserHandleCompat.myUserHandle());
            setInfoIcon(mBitmap, mAdaptiveIconDrawable);
        }
        Logger.info(TAG, "calender update folder at CalenderDynamicUpdater");
    }

    /**
     * Prefers ic_calendar_background, optimizes it into a bitmap drawable and marks the icon
     * adaptive; otherwise falls back to calendar_background. The result may be null, which
     * updateBitmap handles by skipping the text drawing.
     */
    private Drawable getCalendarBackground(Context context) {
        Drawable addupBackground = DynamicIconData.getDrawable(
                context.getResources(), PACKAGE, CALENDAR_ADAPTIVE_BG);
        if (addupBackground != null) {
            Bitmap tmpBitmap = DrawableUtil.getOptimizationIcon(
                    IconBitmapUtils.drawableToBitmap(addupBackground), context);
            BitmapDrawable tmpDrawable = new BitmapDrawable(context.getResources(), tmpBitmap);
            mIsAdaptive = true;
            return tmpDrawable;
        }
        return DynamicIconData
                .getDrawable(context.getResources(), PACKAGE, CALENDAR_BACKGROUND);
    }

    /**
     * Intentionally empty here, so the constructor's call restores nothing.
     */
    @Override
    protected void getLastBitmap(Context context) {
    }

    /**
     * On a SIM data change it redraws the icon and then reports all exposure ability forms; a null
     * context skips both.
     */
    public class SimDataChangeCallback implements LauncherModel.ISimDataChangeCallback {
        @Override
        public void doAction(Context context) {
            if (context == null) {
                Logger.warn(TAG, "context is null");
                return;
            }
            updateIcon(context);

            ExposureAbilityFormUtils.getInstance().reportAllExposureAbilityForm();
        }
    }

    @Override
    public synchronized void removeHander() {
        mIntentReceiver = null;
        mBitmap = null;
        LauncherModel.removeSimDataChangeCallback(mSimDataChangeCallback);
        mSimDataChangeCallback = null;
    }

    @Override
    protected Intent getIntent() {
        // Built once and cached; both components use the same activity class, one under PACKAGE
        // and one under NEW_PACKAGE.
        if (null == mIntent) {
            ComponentName oldCompent = new ComponentName(PACKAGE, MAINACTIVITY);
            ComponentName newCompent = new ComponentName(NEW_PACKAGE, MAINACTIVITY);
            mIntent = generateIntentForComponentChanged(oldCompent, newCompent);
        }
        return mIntent;
    }

    @Override
    public synchronized void clearAllDynamicIcon() {
        super.clearAllDynamicIcon();
    }

    @Override
    public void setHasUpdateSuccess(boolean hasUpdateSucess) {
        mHasUpdateBitmap.set(hasUpdateSucess);
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "setHasUpdateSuccess, success: %b", hasUpdateSucess));
    }

    /**
     * Redraws only when the context is the Launcher, it has a model, and an icon from either
     * calendar package sits on screen currentScreenIndex.
     */
    public void updateIconIfExitInCurPage(Context context, int currentScreenIndex) {
        if (!(context instanceof Launcher)) {
            return;
        }
        Launcher launcher = (Launcher) context;
        LauncherModel mLauncherModel = launcher.getModel();
        if (mLauncherModel == null) {
            return;
        }
        boolean shouldUpdateIcon = mLauncherModel.isSameScreenByPackageNames(
                new String[] {CalenderDynamicUpdater.PACKAGE, CalenderDynamicUpdater.NEW_PACKAGE }, currentScreenIndex);
        if (shouldUpdateIcon) {
            updateIcon(context);
        }
    }

    private void updateDate(int dayOfMonth, int dayOfWeek) {
        mDayOfMonth = dayOfMonth;
        mDayOfWeek = dayOfWeek;
    }
}
