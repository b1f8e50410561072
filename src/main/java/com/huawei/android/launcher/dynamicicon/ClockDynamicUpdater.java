/*
 * Draws the launcher icon for the desk clock app in one of two styles: an analog dial with
 * rotating hand drawables, or a background image with the current time written on it as text. The
 * constructor picks the dial style when the dial, hour and minute drawables all load. It then
 * sizes the canvas or background, builds the time broadcast receiver and filter, and starts the
 * per-second handler loop if the clock sits on the launcher's current page. Time broadcasts redraw
 * only the text style; the dial style is redrawn by the handler, which reschedules itself about
 * once a second. updateBitmap runs the chosen path, stores the result in mBitmap and pushes it to
 * the icon cache, and releaseBitmap marks the updater invalid and recycles pooled bitmaps.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ui.DrawableUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ClockDynamicUpdate, offering the clock bitmap
 */
public class ClockDynamicUpdater extends DynamicUpdater {
    /**
     * TAG
     */
    private static final String TAG = "ClockDynamicUpdater";
    /**
     * Resource key used both to load the text-style background for sizing and as the single entry
     * built by prepareData.
     */
    private static final String SOURCE_BG = "deskclock_bg";
    /**
     * Divides minutes so the hour hand moves between hour marks, e.g. 30 minutes adds 0.5 hour.
     */
    private static final float MINUTE_SENCOND_RATIO = 60.0f;
    /**
     * Degrees per hour on a 12-hour dial (360 / 12).
     */
    private static final float DEGREE_HOUR = 30.0f;
    /**
     * Degrees per minute or second (360 / 60).
     */
    private static final float DEGREE_MINUTE_SECOND = 6.0f;
    /**
     * Together with DELTA_DURATION, the handler alternates 1100 ms and 900 ms delays, averaging
     * one second per tick.
     */
    private static final int SECOND_UPDATE_DURATION = 1000;
    private static final int DELTA_DURATION = 100;
    /**
     * The text baseline sits at height / SIZE_SCALE_FACTOR plus the font height divided by this
     * factor.
     */
    private static final float FONT_SCALE_FACTOR = 3.0f;
    private static final float SIZE_SCALE_FACTOR = 2.0f;
    private static final int HALF_INT = 2;
    private static final int MSG_UPDATE_SECOND = 2;
    private static final String DYNAMIC_DIAL = "ic_deskclock_dial";
    private static final String DYNAMIC_HOUR = "ic_deskclock_hour";
    private static final String DYNAMIC_MINUTE = "ic_deskclock_minute";
    private static final String DYNAMIC_SECOND = "ic_deskclock_second";
    private static final String DYNAMIC_BACKGROUND = "ic_deskclock_background";
    /**
     * Pool size for dial result bitmaps; polling returns nothing until the pool holds this many.
     */
    private static final int BITMAP_BUFFER_SIZE = 3;
    /**
     * True only when the dial, hour and minute drawables all load and low-performance animation is
     * off.
     */
    private boolean mIsDialStyle = false;
    /**
     * Set when the themed background drawable exists; the dial is then composed as the foreground
     * of an adaptive icon.
     */
    private boolean mIsAdaptive = false;
    private Drawable mDialDrawable;
    private Drawable mHourHandDrawable;
    private Drawable mMinuteHandDrawable;
    private Drawable mSecondHandDrawable;
    private Drawable mBackgroundDrawable;
    /**
     * Backing bitmap of mCanvas, reused for every dial frame and cleared before each draw.
     */
    private Bitmap mDialBitmap;
    /**
     * Passed back into adaptiveIconToBitmap on each frame together with the new adaptive icon.
     */
    private Bitmap mOriginalBitmap;
    private Paint mTimePaint = new Paint();
    private Canvas mCanvas;
    private int mBgWidth = 0;
    private int mBgHeight = 0;
    /**
     * Flipped on each handler tick so the delays alternate between 900 and 1100 ms.
     */
    private boolean mIsTriggerDeltaDuration = false;
    /**
     * Last formatted time text; null until updateTime first runs, and prepareData returns no data
     * while it is null.
     */
    private String mTime = null;
    /**
     * Set when the current millisecond is at or past 900; the next dial draw then adds 100 ms and
     * clears it.
     */
    private boolean mIsNeedToFixTime = false;
    /**
     * Time of the last drawn dial frame, compared by hour, minute and second so that a frame is
     * drawn only once per second.
     */
    private Calendar mCalender;
    /**
     * Cleared by releaseBitmap so that later updateDialView calls draw nothing.
     */
    private AtomicBoolean mIsValid = new AtomicBoolean(true);
    private final BitmapQueue mBitmapQueue = new BitmapQueue(BITMAP_BUFFER_SIZE);
    private AdaptiveIconDrawable mAdaptiveIcon;
    private BitmapDrawable mForegroundDrawable;
    public static final String MAINACTIVITY = "com.android.deskclock.AlarmsMainActivity";
    public static final String NEW_PACKAGE = "com.huawei.deskclock";
    public static final String PACKAGE = "com.android.deskclock";

    /**
     * Drives the per-second dial redraw; each message redraws the icon, then queues the next one
     * unless shouldUpdateDynamic returns true.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_UPDATE_SECOND) {
                return;
            }
            if (mContext != null) {
                updateIcon(mContext);
            }
            // Drops any other pending tick so that only one chain of messages runs.
            removeMessages(MSG_UPDATE_SECOND);
            if (shouldUpdateDynamic()) {
                Logger.info(TAG, "launcher is stop,not refresh dynamic icon");
                return;
            }
            // Delay alternates with the flag: a false flag gives 1100 ms, then the flag flips and
            // the next tick waits 900 ms.
            sendEmptyMessageDelayed(MSG_UPDATE_SECOND,
                mIsTriggerDeltaDuration ? (SECOND_UPDATE_DURATION - DELTA_DURATION) : (SECOND_UPDATE_DURATION +
                DELTA_DURATION));
            mIsTriggerDeltaDuration = !mIsTriggerDeltaDuration;
        }
    };

    /**
     * the constructor
     *
     * @param context
     *            the application Context
     */
    public ClockDynamicUpdater(Context context) {
        super(context);
        Resources resources = context.getResources();

        // Must run before the style check below, because it sets mIsDialStyle and mIsAdaptive.
        initDialRes(resources);

        if (mIsDialStyle) {
            initCanvas();
        } else {
            // The text style loads the background only to record its minimum size, then detaches
            // its callback.
            Drawable drawable = DynamicIconData.getDrawable(resources, PACKAGE, SOURCE_BG);
            setBySize(drawable);
            releaseDrawable(drawable);
        }

        // Must come before registerReceiver, which relies on the receiver and filter built there.
        initMenbers(context);

        getLastBitmap(context);

        registerReceiver(context);

        // The second-hand loop starts here only when the context is a Launcher, since the page
        // check needs its workspace.
        if (context instanceof Launcher) {
            int pageId = ((Launcher) context).getWorkspace().getCurrentPage();
            resumeUpdateSecondHand(context, pageId);
        }
    }

    /**
     * Sizes the reusable dial canvas from the background when adaptive, otherwise from the dial
     * drawable. mIsForbiddenLog suppresses the per-update log in updateBitmap, which would
     * otherwise fire every second.
     */
    private void initCanvas() {
        mIsForbiddenLog = true;
        Drawable drawable = mIsAdaptive ? mBackgroundDrawable : mDialDrawable;
        setBySize(drawable);
        mDialBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mDialBitmap);
    }

    private void initDialRes(Resources resources) {
        // In low-performance mode no dial drawables are loaded and the text style is used.
        if (RoPropConstant.LOW_PERF_ANIM) {
            mIsDialStyle = false;

            return;
        }

        /* deal with the custom theme */
        mBackgroundDrawable = DynamicIconData.getDrawable(resources, NEW_PACKAGE, DYNAMIC_BACKGROUND);
        // A themed background is converted through getOptimizationIcon and rewrapped as a
        // BitmapDrawable, and its presence switches on the adaptive path.
        if (mBackgroundDrawable != null) {
            Bitmap original =
                DrawableUtil.getOptimizationIcon(IconBitmapUtils.drawableToBitmap(mBackgroundDrawable), mContext);
            mBackgroundDrawable = new BitmapDrawable(resources, original);
            mIsAdaptive = true;
        }

        mDialDrawable = DynamicIconData.getDrawable(resources, NEW_PACKAGE, DYNAMIC_DIAL);
        mHourHandDrawable = DynamicIconData.getDrawable(resources, NEW_PACKAGE, DYNAMIC_HOUR);
        mMinuteHandDrawable = DynamicIconData.getDrawable(resources, NEW_PACKAGE, DYNAMIC_MINUTE);
        mSecondHandDrawable = DynamicIconData.getDrawable(resources, NEW_PACKAGE, DYNAMIC_SECOND);

        // The second hand is optional; paintClockHand skips it when it is null.
        mIsDialStyle = mDialDrawable != null && mHourHandDrawable != null && mMinuteHandDrawable != null;
    }

    /**
     * With a null drawable the sizes stay 0, which makes updateLegalView fall back to the cached
     * icon.
     */
    private void setBySize(Drawable drawable) {
        if (drawable != null) {
            setBgWidth(drawable.getMinimumWidth());
            setBgHeight(drawable.getMinimumHeight());
        } else {
            Logger.err(TAG, "static block: the theme drawable is null.");
        }
    }

    private synchronized void setBgWidth(int width) {
        mBgWidth = width;
    }

    private synchronized int getBgWidth() {
        return mBgWidth;
    }

    private synchronized void setBgHeight(int height) {
        mBgHeight = height;
    }

    private synchronized int getBgHeight() {
        return mBgHeight;
    }

    private void initMenbers(Context context) {
        // mContext must be set before initTimePaint reads resources from it.
        mContext = context;

        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                if (intent1 == null) {
                    Logger.warn(TAG, "The onReceive intent is null");

                    return;
                }
                doTimeOrDataChageAction(context, intent1);
            }
        };

        // Listens for time, tick, date, timezone and locale changes.
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction(Intent.ACTION_TIME_TICK);
        mFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        initTimePaint();
    }

    private void doTimeOrDataChageAction(Context context, Intent intent) {
        String action = intent.getAction();
        boolean timeChanged = Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
            || Intent.ACTION_TIME_TICK.equals(action);

        // Any of the five filtered actions leads to a redraw, unless shouldUpdateDynamic returns
        // true.
        if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_LOCALE_CHANGED.equals(action) || timeChanged) {
            if (shouldUpdateDynamic()) {
                return;
            }

            Logger.info(TAG, "clock date changed begin");

            // The dial style ignores broadcasts because the handler loop already redraws it each
            // second.
            if (!mIsDialStyle) {
                updateIcon(context);
            }

            Logger.info(TAG, "clock date changed end.");
        }
    }

    /**
     * stopUpdateSecondHand
     */
    public void stopUpdateSecondHand() {
        // The text style never starts the handler, so there is nothing to cancel.
        if (!mIsDialStyle) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_SECOND);
        }
    }

    /**
     * resumeUpdateSecondHand
     *
     * @param context
     *            the application Context
     * @param pageId
     *            the launcher screen page
     */
    public final void resumeUpdateSecondHand(Context context, int pageId) {
        if (!mIsDialStyle) {
            return;
        }
        if (mHandler == null) {
            return;
        }
        if (!(context instanceof Launcher)) {
            return;
        }

        // Keeps ticking only if an icon from either clock package is on the given page; otherwise
        // it cancels any pending tick.
        if (!((Launcher) context).getModel().isSameScreenByPackageNames(new String[] {PACKAGE, NEW_PACKAGE}, pageId)) {
            mHandler.removeMessages(MSG_UPDATE_SECOND);

            return;
        }

        // Removing before sending keeps a single tick chain and redraws at once.
        mHandler.removeMessages(MSG_UPDATE_SECOND);
        mHandler.sendEmptyMessage(MSG_UPDATE_SECOND);
    }

    /**
     * resumeUpdateSecondHandAllApps
     */
    public final void resumeUpdateSecondHandAllApps() {
        // Unlike resumeUpdateSecondHand, this restarts the loop without any page check.
        if (!mIsDialStyle) {
            return;
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_SECOND);
            mHandler.sendEmptyMessage(MSG_UPDATE_SECOND);
        }
    }

    private void initTimePaint() {
        mTimePaint.setColor(mContext.getResources().getColor(R.color.clock_dynamic_icon_color));
        mTimePaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.clock_dynamic_icon_size));
        mTimePaint.setTypeface(Typeface.create("roboto", Typeface.NORMAL));
        // Centered alignment lets updateLegalView pass the bitmap's horizontal middle as the text
        // x.
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.setAntiAlias(true);
    }

    private synchronized boolean updateTime() {
        String oldTime = mTime;

        // get the new time , remove the space before or after time.
        mTime = (new Clock(mContext, mSecondHandDrawable != null)).getSmallTime().toString().trim();
        // Returns true on the first call, because mTime.equals(null) is false, and also whenever
        // the text changes or the dial needs the 100 ms fix.
        if (!mTime.equals(oldTime) || isNeedFixTime()) {
            // the time need to redraw.
            shouldUpdateFolder(true);

            return true;
        }

        return false;
    }

    /**
     * Only the dial style uses the fix. The flag stays set until updateDialView consumes it, e.g.
     * at 12:00:05.950 the frame is drawn as 12:00:06.050, so it shows second 6.
     */
    private boolean isNeedFixTime() {
        if (!mIsDialStyle) {
            return false;
        }

        // Get the millisecond value of current system time
        float mmSecond = Calendar.getInstance().get(Calendar.MILLISECOND);
        if (mmSecond >= (SECOND_UPDATE_DURATION - DELTA_DURATION)) {
            mIsNeedToFixTime = true;
        }

        return mIsNeedToFixTime;
    }

    private DynamicIconData[] prepareData() {
        if (mTime == null) {
            Logger.err(TAG, "prepareData - the time is invalidate");

            return new DynamicIconData[0];
        }

        // A single entry at offset 0, 0 for the background resource.
        return new DynamicIconData[]{new DynamicIconData(SOURCE_BG, 0, 0)};
    }

    private void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        } else {
            Logger.err(TAG, "the quick navigation view is null !");
        }
    }

    @Override
    protected boolean hasToUpdateBitmap() {
        // Also refreshes mTime as a side effect, which updateLegalView then draws.
        return updateTime();
    }

    /**
     * create the dial clock bitmap
     *
     * @param calendar
     *            java calendar
     * @return dial clock bitmap
     */
    private Bitmap createDialClockBitmap(Calendar calendar) {
        // The canvas bitmap is reused, so the previous frame is wiped to transparent first.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // In adaptive mode the dial is stretched to the canvas, which was sized from the
        // background; otherwise it keeps its own intrinsic size.
        if (mIsAdaptive) {
            mDialDrawable.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
        } else {
            mDialDrawable.setBounds(0, 0, mDialDrawable.getIntrinsicWidth(), mDialDrawable.getIntrinsicHeight());
        }

        mDialDrawable.draw(mCanvas);

        int centerX = mCanvas.getWidth() / HALF_INT;
        int centerY = mCanvas.getHeight() / HALF_INT;
        Point screenCenter = new Point(centerX, centerY);

        // Hour position in hours, e.g. 15:30 gives 15 + 30/60 = 15.5, and 15.5 × 30 = 465°, which
        // is the same as 105° on the dial.
        float hourDegree = calendar.get(Calendar.HOUR_OF_DAY)
            + calendar.get(Calendar.MINUTE) / MINUTE_SENCOND_RATIO;
        float minuteDegree = calendar.get(Calendar.MINUTE);
        float secondDegree = calendar.get(Calendar.SECOND);

        float tmpSecondDegree = secondDegree;

        paintClockHand(mCanvas, mHourHandDrawable, screenCenter, hourDegree, DEGREE_HOUR);
        paintClockHand(mCanvas, mMinuteHandDrawable, screenCenter, minuteDegree, DEGREE_MINUTE_SECOND);
        paintClockHand(mCanvas, mSecondHandDrawable, screenCenter, tmpSecondDegree, DEGREE_MINUTE_SECOND);

        // The dial frame becomes the foreground over the themed background; the foreground
        // drawable is created once and then only given the bitmap.
        if (mIsAdaptive) {
            if (mForegroundDrawable == null) {
                mForegroundDrawable = new BitmapDrawable(mContext.getResources(), mDialBitmap);
            } else {
                mForegroundDrawable.setBitmap(mDialBitmap);
            }
            mAdaptiveIcon = new AdaptiveIconDrawable(mBackgroundDrawable, mForegroundDrawable);
            mOriginalBitmap = (Bitmap) IconBitmapUtils.adaptiveIconToBitmap(mAdaptiveIcon, mOriginalBitmap).orElse(null);
            return mOriginalBitmap;
        } else {
            return mDialBitmap;
        }
    }

    /**
     * paint clock hand
     *
     * @param canvas
     *            java canvas
     * @param clockHand
     *            clock hand drawable
     * @param screenCenter
     *            The center of the screen
     * @param degree
     *            hour degree
     * @param ratio
     *            the number of hour
     */
    private void paintClockHand(Canvas canvas, Drawable clockHand, Point screenCenter, float degree, float ratio) {
        // A missing hand is skipped with a warning, so a clock without a second hand still draws.
        if (clockHand == null) {
            String errorInfo = String.format(Locale.ENGLISH,
                    "paintClockHand drawable is null, mIsDialStyle : %b",
                mIsDialStyle);
            Logger.warn(TAG, errorInfo);
            return;
        }
        int width = clockHand.getIntrinsicWidth();
        int height = clockHand.getIntrinsicHeight();

        // Adaptive hands cover the whole canvas (center × 2). Otherwise a hand is centered at its
        // intrinsic size, e.g. center (48,48) with a 10×80 hand gives Rect(43, 8, 53, 88).
        if (mIsAdaptive) {
            int centerX = screenCenter.x * HALF_INT;
            int centerY = screenCenter.y * HALF_INT;
            clockHand.setBounds(0, 0, centerX, centerY);
        } else {
            Rect clockHandRect = new Rect(screenCenter.x - width / HALF_INT,
                screenCenter.y - height / HALF_INT,
                screenCenter.x + width / HALF_INT,
                screenCenter.y + height / HALF_INT);
            clockHand.setBounds(clockHandRect);
        }

        // save and restore keep each hand's rotation from affecting the next hand.
        canvas.save();
        // Rotates around the center by position × degrees per unit, e.g. second 15 × 6 = 90°.
        canvas.rotate(degree * ratio, screenCenter.x, screenCenter.y);
        clockHand.draw(canvas);
        canvas.restore();
    }

    /**
     * update Dial View
     *
     * @param context
     *            the application Context object
     */
    public synchronized void updateDialView(Context context) {
        if (!mIsValid.get()) {
            Logger.warn(TAG, "updateDialView Launcher has been destroyed!");

            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Consumes the flag from isNeedFixTime: the 100 ms shift lets a tick that runs just before
        // a second boundary show the coming second.
        if (mIsNeedToFixTime) {
            // the 100 is the delta duration
            calendar.add(Calendar.MILLISECOND, DELTA_DURATION);
            mIsNeedToFixTime = false;
        }

        // Skips drawing when a bitmap exists and the hour, minute and second match the last frame.
        if (mBitmap != null && mCalender != null && isCalenderEquals(calendar, mCalender)) {
            return;
        }

        if (context == null || mDialDrawable == null) {
            return;
        }

        // Returns null until the pool holds three bitmaps, so the first three frames each get a
        // fresh bitmap. After that, the oldest pooled bitmap is handed on and the newest stays as
        // mBitmap.
        Bitmap dialBitmap = mBitmapQueue.pollFirst();
        int size = (int) CellNumCalculator.getInstance(context).getIconSize(false);
        // A pooled bitmap whose width no longer matches the current icon size is dropped.
        if (size > 0 && dialBitmap != null && dialBitmap.getWidth() != size) {
            dialBitmap = null;
        }
        dialBitmap = IconSettingsHelper.isNeedReload() ? null : dialBitmap;
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), createDialClockBitmap(calendar));
        // The polled bitmap, or null, is passed to createIconBitmap along with the new dial
        // drawable.
        Bitmap result = Utilities.createIconBitmap(drawable, context, 0, dialBitmap);
        // Refills the slot freed by pollFirst; it is ignored while the pool is already full.
        mBitmapQueue.addLast(result);

        mBitmap = result;
        mCalender = calendar;
    }

    /**
     * Compares only hour, minute and second, so dates are ignored; two nulls count as equal.
     */
    private boolean isCalenderEquals(Calendar first, Calendar second) {
        if (first == null && second == null) {
            return true;
        }
        if (first != null && second != null) {
            return first.get(Calendar.HOUR_OF_DAY) == second.get(Calendar.HOUR_OF_DAY)
                && first.get(Calendar.MINUTE) == second.get(Calendar.MINUTE)
                && first.get(Calendar.SECOND) == second.get(Calendar.SECOND);
        }
        return false;
    }

    private void updateLegalView(Context context) {
        /* deal with the traditional DeskClock */
        Bitmap clock = DynamicIconDrawer.createBitmap(context, PACKAGE, prepareData());

        int bgWidth = getBgWidth();
        int bgHeight = getBgHeight();
        // Text is drawn only when the background was found and sized; otherwise the cached app
        // icon is used.
        if (clock != null && bgWidth > 0 && bgHeight > 0) {
            clock = IconBitmapUtils.zoomIfNeed(clock, Utilities.getBigIconSize());

            int width = clock.getWidth();
            int height = clock.getHeight();
            Canvas canvas = new Canvas(clock);

            int fontBottomToAscentHeight = getFontbottomToAscentHeight(mTimePaint);

            // Baseline example: height 96 with a font height of 30 gives 48 + 10 = 58.
            canvas.drawText(mTime,
                width / SIZE_SCALE_FACTOR,
                height / SIZE_SCALE_FACTOR + fontBottomToAscentHeight / FONT_SCALE_FACTOR,
                mTimePaint);

            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), clock);
            mBitmap = Utilities.createIconBitmap(drawable, context);
        } else {
            int size = (int) CellNumCalculator.getInstance(context).getIconSize(false);
            Bitmap icon = IconCache.getInstace().getIcon(getIntent(), UserHandleCompat.myUserHandle());
            // A cached icon whose width differs from the current icon size is cleared, reloaded
            // and zoomed to that size; a null icon is stored as it is.
            if (icon != null && icon.getWidth() != size) {
                Logger.info(TAG, "icon size changed,remove cache");
                IconCache.getInstace().clearIcon(getIntent(), UserHandleCompat.myUserHandle());
                icon = IconCache.getInstace().getIcon(getIntent(), UserHandleCompat.myUserHandle());
                icon = IconBitmapUtils.zoomIfNeed(icon, size);
            }
            mBitmap = icon;
        }
    }

    @Override
    protected void getLastBitmap(Context context) {
    }

    @Override
    protected synchronized void updateBitmap(Context context) {
        if (mIsDialStyle) {
            updateDialView(context);
        } else {
            updateLegalView(context);
        }
        // Set even when the drawing path returned early and left mBitmap unchanged.
        mHasInitBitmap = true;

        // The cache is updated only when the intent resolves to a component; mAdaptiveIcon stays
        // null unless the adaptive dial path has drawn.
        if (getIntent().getComponent() != null) {
            IconCache.getInstace().updateIcon(getIntent(), mBitmap, UserHandleCompat.myUserHandle());
            setInfoIcon(mBitmap, mAdaptiveIcon);
        }

        // Silent in dial style, because initCanvas sets mIsForbiddenLog.
        if (!mIsForbiddenLog) {
            Logger.info(TAG, "clock update folder at ClockDynamicUpdater");
        }
    }

    private int getFontbottomToAscentHeight(Paint timePaint) {
        Paint.FontMetrics fm = timePaint.getFontMetrics();
        // Ascent is negative, so this is the full height, e.g. bottom 7.4 and ascent -28.2 give
        // ceil(35.6) = 36.
        return (int) Math.ceil(fm.bottom - fm.ascent);
    }

    @Override
    public synchronized void removeHander() {
        mIntentReceiver = null;
        mBitmap = null;
        mBitmapQueue.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setHasUpdateSuccess(boolean hasUpdateSuccess) {
        Logger.verbose("setHasUpdateSuccess");
    }

    @Override
    protected boolean unregisterReceiver() {
        // Remove update second hand message when unregisterReceiver.
        mHandler.removeMessages(MSG_UPDATE_SECOND);
        return super.unregisterReceiver();
    }

    @Override
    public void releaseBitmap() {
        // Cleared first, so an updateDialView call made while releasing draws nothing.
        mIsValid.set(false);
        super.releaseBitmap();

        if (mDialBitmap != null && !mDialBitmap.isRecycled()) {
            mDialBitmap.recycle();
            mDialBitmap = null;
        }

        // Recycles pooled bitmaps but not the one currently held in mBitmap.
        mBitmapQueue.clear(true, mBitmap);

        mDialDrawable = null;
        mHourHandDrawable = null;
        mMinuteHandDrawable = null;
        mSecondHandDrawable = null;
        mBackgroundDrawable = null;
    }

    /**
     * get app intent
     *
     * @return the intent of the clock app
     */
    @Override
    protected Intent getIntent() {
        // Built once from both the old and new package component names, then cached.
        if (mIntent == null) {
            mIntent = generateIntentForComponentChanged(new ComponentName(PACKAGE, MAINACTIVITY),
                new ComponentName(NEW_PACKAGE, MAINACTIVITY));
        }

        return mIntent;
    }

    /**
     * the icon style is dial or legal
     *
     * @return mIsDialStyle
     */
    public boolean getIsDialStyle() {
        return mIsDialStyle;
    }

    /**
     * Bounded pool of recent dial result bitmaps, backed by a concurrent queue; it gives out its
     * oldest entry only once it is full.
     */
    private static class BitmapQueue {
        private final Queue<Bitmap> mBitmaps = new ConcurrentLinkedQueue<>();
        private final int mCapacity;

        private BitmapQueue(int capacity) {
            mCapacity = capacity;
        }

        private Bitmap pollFirst() {
            if (mBitmaps.size() < mCapacity) {
                return null;
            }

            return mBitmaps.poll();
        }

        private void addLast(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            // A full pool ignores additions; removing before offering keeps any one bitmap in the
            // queue only once, at the tail.
            if (mBitmaps.size() >= mCapacity) {
                return;
            }

            mBitmaps.remove(bitmap);
            mBitmaps.offer(bitmap);
        }

        private void clear() {
            clear(false, null);
        }

        /**
         * Recycling is optional and skips null, already recycled and excluded bitmaps; the queue
         * is always emptied.
         */
        private void clear(boolean isNeedRecycleBitmap, Bitmap excludeBitmap) {
            if (isNeedRecycleBitmap) {
                mBitmaps.forEach(bitmap -> {
                    if (bitmap != null && !bitmap.isRecycled() && bitmap != excludeBitmap) {
                        bitmap.recycle();
                    }
                });
            }
            mBitmaps.clear();
        }
    }
}
