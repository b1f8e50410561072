/*
 * Keeps the desk clock's launcher icon showing the current time on the PC launcher. It draws
 * either an analog dial from themed dial and hand drawables, or, when those are missing or on
 * low-performance builds, a background with the time painted on as text. The constructor loads
 * resources and sizes the drawing surface, then sets up a receiver for time, date and locale
 * broadcasts. It also starts a self-rescheduling handler that redraws the dial about once a
 * second. Each new bitmap goes into IconCache and into every registered dynamic icon whose
 * component class matches the clock's activity. releaseBitmap clears mIsValid, so later dial
 * redraws are skipped.
 */
package com.huawei.android.launcher.productive.dynamicicon;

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

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamicicon.DynamicIconData;
import com.huawei.android.launcher.dynamicicon.DynamicIconDrawer;
import com.huawei.android.launcher.dynamicicon.DynamicUpdater;
import com.huawei.android.launcher.dynamicicon.IDynamicable;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcClockDynamicUpdater extends DynamicUpdater {
    /**
     * One hour step turns the hour hand 30 degrees, since 12 hours cover 360.
     */
    private static final float DEGREE_HOUR = 30.0f;
    /**
     * One minute or second turns its hand 6 degrees, since 60 steps cover 360.
     */
    private static final float DEGREE_MINUTE_SECOND = 6.0f;
    private static final int DELTA_DURATION = 100;
    private static final String DYNAMIC_BACKGROUND = "ic_deskclock_background";
    private static final String DYNAMIC_DIAL = "ic_deskclock_dial";
    private static final String DYNAMIC_HOUR = "ic_deskclock_hour";
    private static final String DYNAMIC_MINUTE = "ic_deskclock_minute";
    private static final String DYNAMIC_SECOND = "ic_deskclock_second";
    private static final float FONT_SCALE_FACTOR = 3.0f;
    private static final int HALF_INT = 2;
    private static final int INITIAL_ICON_LIST_SIZE = 8;
    public static final String MAINACTIVITY = "com.android.deskclock.AlarmsMainActivity";
    private static final float MINUTE_SENCOND_RATIO = 60.0f;
    private static final int MSG_UPDATE_SECOND = 2;
    public static final String NEW_PACKAGE = "com.huawei.deskclock";
    public static final String PACKAGE = "com.android.deskclock";
    private static final int SECOND_UPDATE_DURATION = 1000;
    private static final float SIZE_SCALE_FACTOR = 2.0f;
    private static final String SOURCE_BG = "deskclock_bg";
    private static final String TAG = "PcClockDynamicUpdater";
    /**
     * Last adaptive icon built by createDialClockBitmap; updateBitmap passes it to setInfoIcon
     * together with the bitmap.
     */
    private AdaptiveIconDrawable mAdaptiveIcon;
    private Drawable mBackgroundDrawable;
    /**
     * Draws into mDialBitmap. It is sized from the background drawable when adaptive, otherwise
     * from the dial drawable, and stays null when that drawable is missing.
     */
    private Canvas mCanvas;
    private Bitmap mDialBitmap;
    private Drawable mDialDrawable;
    private Drawable mHourHandDrawable;
    private Drawable mMinuteHandDrawable;
    private Drawable mSecondHandDrawable;
    /**
     * Holds the bitmap that updateDialView replaced, until releaseBitmap recycles it.
     */
    private Bitmap mTempBitmap;
    private boolean mIsDialStyle = false;
    private boolean mIsAdaptive = false;
    private Paint mTimePaint = new Paint();
    private int mBgHeight = 0;
    private int mBgWidth = 0;
    private boolean mIsTriggerDeltaDuration = false;
    /**
     * Set when a check lands 900 ms or more into a second. createDialClockBitmap then advances its
     * clock by 100 ms and clears the flag.
     */
    private boolean mIsNeedToFixTime = false;
    /**
     * Last formatted "hh:mm:ss" string. It stays null until the first updateTime, and prepareData
     * returns an empty array while it is null.
     */
    private String mTime = null;
    /**
     * Cleared by releaseBitmap, so updateDialView stops drawing once the bitmaps are recycled.
     */
    private AtomicBoolean mIsValid = new AtomicBoolean(true);
    /**
     * Drives the per-second redraw in dial style.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Logger.warn(PcClockDynamicUpdater.TAG, "handleMessage input param msg is null.");
                return;
            }
            // Each tick redraws the icon only when a context is set, but it always schedules the
            // next tick.
            if (msg.what == MSG_UPDATE_SECOND) {
                if (PcClockDynamicUpdater.this.mContext != null) {
                    PcClockDynamicUpdater pcClockDynamicUpdater = PcClockDynamicUpdater.this;
                    pcClockDynamicUpdater.updateIcon(pcClockDynamicUpdater.mContext);
                }
                // Removing pending ticks before posting keeps a single tick queued, even when a
                // resume method has already posted one.
                removeMessages(MSG_UPDATE_SECOND);
                // Alternate the delay so the ticks average out to one second.
                sendEmptyMessageDelayed(MSG_UPDATE_SECOND, PcClockDynamicUpdater.this.mIsTriggerDeltaDuration ? 900 : 1100);
                PcClockDynamicUpdater pcClockDynamicUpdater2 = PcClockDynamicUpdater.this;
                pcClockDynamicUpdater2.mIsTriggerDeltaDuration = !pcClockDynamicUpdater2.mIsTriggerDeltaDuration;
            }
        }
    };
    private boolean mShouldUpdateFolder = false;
    private final Object sLock = new Object();

    /**
     * Order matters here. initDialRes decides the style before the canvas or background size is
     * computed. initMenbers sets mContext and mFilter, which initTimePaint, registerReceiver and
     * the handler rely on.
     */
    public PcClockDynamicUpdater(Context context) {
        super(context);
        Resources res = context.getResources();
        initDialRes(res);
        if (this.mIsDialStyle) {
            initCanvas();
        } else {
            // In text style only the background's minimum size is kept, and the drawable itself is
            // released right away.
            Drawable background = DynamicIconData.getDrawable(res, PACKAGE, SOURCE_BG);
            setBySize(background);
            releaseDrawable(background);
        }
        initMenbers(context);
        registerReceiver(context);
        if (context instanceof PcHomeLauncher) {
            resumeUpdateSecondHand(context, ((PagedView) ((PcHomeLauncher) context).getWorkspace()).getCurrentPage());
        }
    }

    /**
     * Logging is turned off because the dial redraws about every second.
     */
    private void initCanvas() {
        super.mIsForbiddenLog = true;
        Drawable tempDrawable = this.mIsAdaptive ? this.mBackgroundDrawable : this.mDialDrawable;
        setBySize(tempDrawable);
        if (tempDrawable != null) {
            this.mDialBitmap = Bitmap.createBitmap(tempDrawable.getIntrinsicWidth(), tempDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            this.mCanvas = new Canvas(this.mDialBitmap);
        }
    }

    /**
     * Dial style needs the dial, hour and minute drawables; a missing second hand is only skipped
     * when drawn. A background drawable switches on adaptive mode: it is rasterized and passed
     * through ResourcesEx.getOptimizationIcon first.
     */
    private void initDialRes(Resources res) {
        if (RoPropConstant.LOW_PERF_ANIM) {
            this.mIsDialStyle = false;
            return;
        }
        this.mBackgroundDrawable = DynamicIconData.getDrawable(res, NEW_PACKAGE, "ic_deskclock_background");
        Drawable drawable = this.mBackgroundDrawable;
        if (drawable != null) {
            Bitmap drawableToBitmap = IconBitmapUtils.drawableToBitmap(drawable);
            drawableToBitmap = ResourcesEx.getOptimizationIcon(res, drawableToBitmap);
            this.mBackgroundDrawable = new BitmapDrawable(res, drawableToBitmap);
            this.mIsAdaptive = true;
        }
        this.mDialDrawable = DynamicIconData.getDrawable(res, NEW_PACKAGE, "ic_deskclock_dial");
        this.mHourHandDrawable = DynamicIconData.getDrawable(res, NEW_PACKAGE, "ic_deskclock_hour");
        this.mMinuteHandDrawable = DynamicIconData.getDrawable(res, NEW_PACKAGE, "ic_deskclock_minute");
        this.mSecondHandDrawable = DynamicIconData.getDrawable(res, NEW_PACKAGE, "ic_deskclock_second");
        this.mIsDialStyle = this.mDialDrawable != null && this.mHourHandDrawable != null && this.mMinuteHandDrawable != null;
    }

    public boolean getIsDialStyle() {
        return this.mIsDialStyle;
    }

    /**
     * Minimum sizes are stored only so updateLegalView can check that a usable background exists.
     */
    private void setBySize(Drawable themeDrawable) {
        if (themeDrawable != null) {
            setBgWidth(themeDrawable.getMinimumWidth());
            setBgHeight(themeDrawable.getMinimumHeight());
            return;
        }
        Logger.err(TAG, "static block: the theme drawable is null.");
    }

    private synchronized void setBgWidth(int width) {
        this.mBgWidth = width;
    }

    private synchronized int getBgWidth() {
        return this.mBgWidth;
    }

    private synchronized int getBgHeight() {
        return this.mBgHeight;
    }

    private synchronized void setBgHeight(int height) {
        this.mBgHeight = height;
    }

    /**
     * Cancels queued ticks without posting a new one.
     */
    public void stopUpdateSecondHand() {
        Handler handler;
        if (!this.mIsDialStyle || (handler = this.mHandler) == null) {
            Logger.warn(TAG, "mIsDialStyle is false, or mHandler is null.");
        } else {
            handler.removeMessages(MSG_UPDATE_SECOND);
        }
    }

    /**
     * Ticks only while the clock (either package) is on page pageIndex. If the model is null, the
     * clock is treated as being on that page and ticking restarts. Example: clock on page 1,
     * pageIndex 0, so ticks are cancelled and none are posted.
     */
    public final void resumeUpdateSecondHand(Context context, int pageIndex) {
        if (!this.mIsDialStyle || this.mHandler == null || !(context instanceof PcHomeLauncher)) {
            return;
        }
        PcLauncherModel model = Optional.ofNullable((PcHomeLauncher) context).map(PcHomeLauncher::getModel).orElse(null);
        if (model != null && !model.isSameScreenByPackageNames(new String[]{PACKAGE, NEW_PACKAGE}, pageIndex)) {
            this.mHandler.removeMessages(MSG_UPDATE_SECOND);
        } else {
            this.mHandler.removeMessages(MSG_UPDATE_SECOND);
            this.mHandler.sendEmptyMessage(MSG_UPDATE_SECOND);
        }
    }

    /**
     * Restarts ticking whatever page is shown, as long as the dial style is active.
     */
    public final void resumeUpdateSecondHandAllApps() {
        Handler handler = this.mHandler;
        if (handler != null && this.mIsDialStyle) {
            handler.removeMessages(MSG_UPDATE_SECOND);
            this.mHandler.sendEmptyMessage(MSG_UPDATE_SECOND);
        }
    }

    /**
     * Sets the shared context, the broadcast receiver and the intent filter. The receiver handles
     * exactly the five actions added to mFilter below.
     */
    private void initMenbers(Context context) {
        super.mContext = context;
        super.mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Logger.warn(PcClockDynamicUpdater.TAG, "The onReceive intent is null");
                    return;
                }
                String action = intent.getAction();
                boolean isTimeAction = true;
                // isTimeAction marks the time-related actions; together with date and locale changes they
                // refresh the icon.
                if (!"android.intent.action.TIME_SET".equals(action) && !"android.intent.action.TIMEZONE_CHANGED".equals(action) && !"android.intent.action.TIME_TICK".equals(action)) {
                    isTimeAction = false;
                }
                if ("android.intent.action.DATE_CHANGED".equals(action) || "android.intent.action.LOCALE_CHANGED".equals(action) || isTimeAction) {
                    // When shouldUpdateDynamic() returns true, the broadcast is ignored.
                    if (PcClockDynamicUpdater.this.shouldUpdateDynamic()) {
                        return;
                    }
                    Logger.info(PcClockDynamicUpdater.TAG, "date changed begin");
                    // In dial style the per-second handler already redraws, so broadcasts only
                    // refresh the text style.
                    if (!PcClockDynamicUpdater.this.mIsDialStyle) {
                        PcClockDynamicUpdater.this.updateIcon(context);
                    }
                    Logger.info(PcClockDynamicUpdater.TAG, "date changed end");
                }
            }
        };
        super.mFilter = new IntentFilter();
        super.mFilter.addAction("android.intent.action.DATE_CHANGED");
        super.mFilter.addAction("android.intent.action.TIME_SET");
        super.mFilter.addAction("android.intent.action.TIME_TICK");
        super.mFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        super.mFilter.addAction("android.intent.action.LOCALE_CHANGED");
        initTimePaint();
    }

    /**
     * Center alignment makes the x given to drawText the text's horizontal middle.
     */
    private void initTimePaint() {
        Resources res = super.mContext.getResources();
        this.mTimePaint.setColor(res.getColor(2131099743));
        this.mTimePaint.setTextSize((float) res.getDimensionPixelSize(2131165558));
        this.mTimePaint.setTypeface(Typeface.create("roboto", 0));
        this.mTimePaint.setTextAlign(Paint.Align.CENTER);
        this.mTimePaint.setAntiAlias(true);
    }

    /**
     * Returns true when the formatted time changed or a dial fix is due, and raises the folder
     * flag that updateFolder consumes. "hh" is a 12-hour clock. Two calls within the same second
     * return false the second time, unless the dial-style millisecond check triggers.
     */
    private synchronized boolean updateTime() {
        Date now = new Date();
        String newTime = new SimpleDateFormat("hh:mm:ss").format(now).trim();
        if (newTime.equals(this.mTime) && !isNeedFixTime()) {
            return false;
        }
        this.mTime = newTime;
        shouldUpdateFolder(true);
        return true;
    }

    /**
     * Calendar.get(14) reads the milliseconds within the current second. Once set, the flag stays
     * true until createDialClockBitmap clears it.
     */
    private boolean isNeedFixTime() {
        if (!this.mIsDialStyle) {
            return false;
        }
        if (((float) Calendar.getInstance().get(14)) >= 900.0f) {
            this.mIsNeedToFixTime = true;
        }
        return this.mIsNeedToFixTime;
    }

    /**
     * A single entry naming the clock background at offset 0,0 feeds
     * DynamicIconDrawer.createBitmap.
     */
    private DynamicIconData[] prepareData() {
        if (this.mTime == null) {
            Logger.err(TAG, "prepareData - the time is invalidate");
            return new DynamicIconData[0];
        }
        return new DynamicIconData[]{new DynamicIconData(SOURCE_BG, 0, 0)};
    }

    private void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        } else {
            Logger.err(TAG, "the quick navigation view is null !");
        }
    }

    /**
     * Delegates to updateTime, so the time-string check both decides and records each update.
     */
    protected boolean hasToUpdateBitmap() {
        return updateTime();
    }

    protected void getLastBitmap(Context context) {
    }

    /**
     * Needs mCanvas and mDialDrawable, so it only works in dial style. The canvas is fully cleared
     * first, so each frame starts empty.
     */
    public Bitmap createDialClockBitmap() {
        this.mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Calendar now = Calendar.getInstance();
        if (this.mIsDialStyle && this.mIsNeedToFixTime) {
            // Adds 100 ms. Example: a tick at 12:00:05.950 draws 12:00:06.050, so the second hand
            // shows 6 rather than the second that is about to end.
            now.add(14, 100);
            this.mIsNeedToFixTime = false;
        }
        // Adaptive dials stretch to the whole canvas; otherwise the dial keeps its intrinsic size.
        if (this.mIsAdaptive) {
            this.mDialDrawable.setBounds(0, 0, this.mCanvas.getWidth(), this.mCanvas.getHeight());
        } else {
            this.mDialDrawable.setBounds(0, 0, this.mDialDrawable.getIntrinsicWidth(), this.mDialDrawable.getIntrinsicHeight());
        }
        this.mDialDrawable.draw(this.mCanvas);
        int centerY = this.mCanvas.getHeight() / 2;
        int centerX = this.mCanvas.getWidth() / 2;
        Point pivot = new Point(centerX, centerY);
        // Calendar fields 11, 12 and 13 give hour of day, minute and second. At 14:30 the hour
        // hand turns (14 + 0.5) * 30 = 435 degrees, the same as 75, and the minute hand turns 30 *
        // 6 = 180.
        float hour = (float) now.get(11);
        float minute = (float) now.get(12);
        float second = (float) now.get(13);
        paintClockHand(this.mCanvas, this.mHourHandDrawable, pivot, hour + (minute / 60.0f), DEGREE_HOUR);
        paintClockHand(this.mCanvas, this.mMinuteHandDrawable, pivot, minute, DEGREE_MINUTE_SECOND);
        paintClockHand(this.mCanvas, this.mSecondHandDrawable, pivot, second, DEGREE_MINUTE_SECOND);
        // In non-adaptive mode the canvas's own bitmap is returned, and the next call draws over
        // it again.
        if (!this.mIsAdaptive) {
            return this.mDialBitmap;
        }
        // The dial frame becomes the foreground layer over the optimized background.
        this.mAdaptiveIcon = new AdaptiveIconDrawable(this.mBackgroundDrawable, new BitmapDrawable(super.mContext.getResources(), this.mDialBitmap));
        return IconBitmapUtils.adaptiveIconToBitmap(this.mAdaptiveIcon);
    }

    /**
     * Adaptive hands cover the whole canvas (twice the pivot); others are centered on the pivot at
     * intrinsic size. save and restore keep each hand's rotation from carrying over to the next
     * hand.
     */
    private void paintClockHand(Canvas canvas, Drawable drawable, Point pivot, float time, float deriction) {
        if (drawable == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "paintClockHand drawable is null, mIsDialStyle : %b", Boolean.valueOf(this.mIsDialStyle)));
            return;
        }
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        if (this.mIsAdaptive) {
            drawable.setBounds(0, 0, pivot.x * 2, pivot.y * 2);
        } else {
            drawable.setBounds(new Rect(pivot.x - (width / 2), pivot.y - (height / 2), pivot.x + (width / 2), pivot.y + (height / 2)));
        }
        canvas.save();
        canvas.rotate(time * deriction, (float) pivot.x, (float) pivot.y);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Chooses the renderer by style. When getIntent has a component, the result then goes to
     * IconCache and to the item info.
     */
    protected synchronized void updateBitmap(Context context) {
        if (this.mIsDialStyle) {
            updateDialView(context);
        } else {
            updateLegalView(context);
        }
        super.mHasInitBitmap = true;
        if (getIntent().getComponent() != null) {
            IconCache.getInstace().updateIcon(getIntent(), super.mBitmap, UserHandleCompat.myUserHandle());
            setInfoIcon(super.mBitmap, this.mAdaptiveIcon);
        }
        if (!super.mIsForbiddenLog) {
            Logger.info(TAG, "clock update folder at PcClockDynamicUpdater");
        }
    }

    /**
     * Skips drawing once mIsValid is cleared. If scaleThemeDrawable does not return a
     * BitmapDrawable, mBitmap keeps its old value. The replaced bitmap is parked in mTempBitmap,
     * and each call overwrites the one parked before.
     */
    public synchronized void updateDialView(Context context) {
        if (this.mIsValid == null || this.mIsValid.get()) {
            if (context != null) {
                Bitmap tempBitmap = super.mBitmap;
                Drawable icon = PcUtils.scaleThemeDrawable(context, new BitmapDrawable(context.getResources(), createDialClockBitmap()));
                if (icon instanceof BitmapDrawable) {
                    super.mBitmap = ((BitmapDrawable) icon).getBitmap();
                }
                this.mTempBitmap = tempBitmap;
            }
            return;
        }
        Logger.warn(TAG, "updateDialView Launcher has been destroyed!");
    }

    /**
     * Falls back to the cached launcher icon when no background bitmap is produced or the
     * background size is not positive.
     */
    private void updateLegalView(Context context) {
        Bitmap bitmap = DynamicIconDrawer.createBitmap(context, PACKAGE, prepareData());
        int bgHeight = getBgHeight();
        int bgWidth = getBgWidth();
        if (bitmap == null || bgWidth <= 0 || bgHeight <= 0) {
            super.mBitmap = IconCache.getInstace().getIcon(getIntent(), UserHandleCompat.myUserHandle());
            return;
        }
        Bitmap source = IconBitmapUtils.zoomIfNeed(bitmap, Utilities.getBigIconSize());
        int height = source.getHeight();
        Canvas canvas = new Canvas(source);
        int bottomToAscent = getFontbottomToAscentHeight(this.mTimePaint);
        // Text is centered horizontally, with its baseline a third of the font height below the
        // middle. Example: a 192 px icon with a 30 px font height puts the baseline at 96 + 10 =
        // 106.
        canvas.drawText(this.mTime, ((float) source.getWidth()) / SIZE_SCALE_FACTOR, (((float) height) / SIZE_SCALE_FACTOR) + (((float) bottomToAscent) / FONT_SCALE_FACTOR), this.mTimePaint);
        super.mBitmap = Utilities.createIconBitmap(new BitmapDrawable(context.getResources(), source), context);
    }

    /**
     * Ascent is negative, so bottom minus ascent is the full font height, rounded up. Example:
     * ascent -22.4 and bottom 6.1 give 28.5, so 29.
     */
    private int getFontbottomToAscentHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil((double) (fm.bottom - fm.ascent));
    }

    /**
     * Drops the receiver and bitmap references and every pending handler message.
     */
    @Override
    public synchronized void removeHander() {
        super.mIntentReceiver = null;
        super.mBitmap = null;
        this.mTempBitmap = null;
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setHasUpdateSuccess(boolean hasUpdateSuccess) {
    }

    /**
     * Built once and then reused. It covers the activity under both the old and the new clock
     * package names.
     */
    protected Intent getIntent() {
        if (super.mIntent == null) {
            super.mIntent = generateIntentForComponentChanged(new ComponentName(PACKAGE, MAINACTIVITY), new ComponentName(NEW_PACKAGE, MAINACTIVITY));
        }
        return super.mIntent;
    }

    /**
     * Stops ticking before the receiver is unregistered.
     */
    @Override
    public boolean unregisterReceiver() {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(MSG_UPDATE_SECOND);
        }
        return super.unregisterReceiver();
    }

    /**
     * mIsValid is cleared first, so updateDialView stops drawing. mTempBitmap is recycled under
     * this object's lock because updateDialView, which also holds that lock, writes it.
     */
    @Override
    public void releaseBitmap() {
        if (this.mIsValid != null) {
            this.mIsValid.set(false);
        }
        super.releaseBitmap();
        if (!(this.mDialBitmap == null || this.mDialBitmap.isRecycled())) {
            this.mDialBitmap.recycle();
            this.mDialBitmap = null;
        }
        synchronized (this) {
            if (!(this.mTempBitmap == null || this.mTempBitmap.isRecycled())) {
                this.mTempBitmap.recycle();
                this.mTempBitmap = null;
            }
        }
        this.mDialDrawable = null;
        this.mHourHandDrawable = null;
        this.mMinuteHandDrawable = null;
        this.mSecondHandDrawable = null;
        this.mBackgroundDrawable = null;
    }

    @Override
    public void shouldUpdateFolder(boolean should) {
        this.mShouldUpdateFolder = should;
    }

    /**
     * The flag is cleared whether or not a refresh ran, so each raised flag causes at most one
     * refresh.
     */
    protected void updateFolder() {
        if (this.mShouldUpdateFolder) {
            if (!super.mIsForbiddenLog) {
                Logger.info(TAG, "call updateFolder");
            }
            updateDynamicIconFolder();
        }
        shouldUpdateFolder(false);
    }

    /**
     * Icons whose host class matches the clock activity get the new bitmap. If they sit on a
     * PcHomeLauncher, their host's container is also refreshed. All other entries, including those
     * with no resolvable class, are collected and removed after the loop.
     */
    private void updateDynamicIconFolder() {
        synchronized (this.sLock) {
            boolean isLegalLauncher = this.mContext instanceof PcHomeLauncher;
            List<String> keyList = new ArrayList<>(8);
            for (Map.Entry<String, IDynamicable> entry : this.mDynamicIconList.entrySet()) {
                String key = entry.getKey();
                IDynamicable dynamicIcon = entry.getValue();
                // Only the class name is compared, and both clock packages share MAINACTIVITY. An
                // empty Optional becomes null here, which never matches.
                if (getIntent().getComponent().getClassName().equals(getDynamicIconClassName(dynamicIcon).orElse(null))) {
                    dynamicIcon.update(super.mBitmap);
                    ItemInfo folder = dynamicIcon.getHostInfo();
                    if (folder == null || !isLegalLauncher) {
                        // Only the folder refresh is skipped; the remaining entries and the removal
                        // step still run.
                        continue;
                    }
                    ((PcHomeLauncher) super.mContext).updateFolder(folder.getContainer());
                    continue;
                }
                keyList.add(key);
            }
            removeDynamicIconLocked(keyList);
        }
    }

    /**
     * Callers hold sLock while this removes the keys.
     */
    private void removeDynamicIconLocked(List<String> keyList) {
        if (!super.mIsForbiddenLog) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "removeDynamicIcon mDynamicIconList remove keyList size() = %d", Integer.valueOf(keyList.size())));
        }
        int size = keyList.size();
        for (int i = 0; i < size; i++) {
            super.mDynamicIconList.remove(keyList.get(i));
        }
    }

    /**
     * Empty when the host info, its intent or the intent's component is missing.
     */
    private Optional<String> getDynamicIconClassName(IDynamicable dynamicIcon) {
        ShortcutInfo info = dynamicIcon.getHostInfo();
        if (info == null) {
            return Optional.empty();
        }
        Intent intent = info.getIntent();
        if (intent == null) {
            return Optional.empty();
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return Optional.empty();
        }
        return Optional.of(componentName.getClassName());
    }
}
