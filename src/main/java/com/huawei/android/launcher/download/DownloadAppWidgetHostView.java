/*
 * Draws a launcher widget for an app that is being downloaded: the background, a moving wave whose
 * level line tracks download progress, and the app icon centred on top. Progress setters store a
 * target level line in the DownloadAppWidgetInfo, and a background thread eases the current level
 * toward that target every 10 ms, shifts the wave points sideways and calls postInvalidate so
 * onDraw repaints the wave. The thread is started through mAnimateRunnable, either directly or
 * posted on a main-looper Handler, from draw, focus changes and page switches. It stops when
 * stopAnimate sets the volatile pause flag or the info state no longer allows animation. When it
 * ends with status 11, a status broadcast is sent at most once per view.
 */
package com.huawei.android.launcher.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A {@link LauncherAppWidgetHostView} that provides
 * a widget for download .
 */
public class DownloadAppWidgetHostView extends LauncherAppWidgetHostView
    implements View.OnClickListener, Runnable {

    private static final String TAG = "DownloadAppWidgetHostView ";

    /**
     * Milliseconds the animation thread sleeps between ticks.
     */
    private static final int DURATION_OF_FRESH_TIMES = 10;

    /**
     * Wave amplitude as a fraction of view height, used when the view is taller than it is wide.
     */
    private static final float DIMEN_JUMP_VALUE = 0.04f;

    /**
     * Wave amplitude as a fraction of view height, used when the view is at least as wide as it is
     * tall.
     */
    private static final float JUMP_VALUE_RATIO = 0.075f;

    /**
     * Horizontal shift per tick as a fraction of the wave width; with width 300 the wave moves 3
     * px per tick.
     */
    private static final float UPDATE_VALUE_RATIO = 0.01f;

    /**
     * Slower horizontal shift per tick, used for status 4.
     */
    private static final float SLOW_VALUE_RATIO = 0.005f;

    /**
     * Numerator of the per-tick level step for status 11; the step is viewHeight * 0.5 / iconSize.
     */
    private static final float COLLECT_VALUE_RATIO = 0.5f;

    /**
     * Numerator of the per-tick level step for other statuses; the step is viewHeight * 0.1 /
     * iconSize.
     */
    private static final float FAST_VALUE_RATIO = 0.1f;

    /**
     * Share of the view height that full progress can fill, so the level line at progress 1 stops
     * 20% below the top.
     */
    private static final float PERCENT_MORE = 0.8f;

    private static final float FLOAT_MAX_VALUE = 1.0f;

    private static final float FLOAT_MIN_VALUE = 0.0f;

    /**
     * Number of points per wave period: base, crest, base, trough.
     */
    private static final int PROPORTION = 4;

    /**
     * Rounded to 2 in initDownloadPara, which gives 2 * 4 + 4 + 1 = 13 wave points.
     */
    private static final float OFFSET = 1.5f;

    /**
     * Only the initial capacity of mPointsList; the list actually holds 13 points.
     */
    private static final int MAX_LENGTH = 8;

    /**
     * Delay in milliseconds (1500) before the animation restarts after window focus returns.
     */
    private static final int SECOND_TO_MILLIS = 1500;

    /**
     * Delay in milliseconds before the animation starts after a page switch to this widget's
     * screen.
     */
    private static final int ANIMATE_START_DELAY = 500;

    /**
     * Shared by all instances; animateForDownload sets its xfermode and colour before each path
     * draw and clears the xfermode afterwards.
     */
    private static Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Adds anti-aliasing and bitmap filtering to every draw on the canvas in onDraw.
     */
    private static PaintFlagsDrawFilter sPaintFlags = new PaintFlagsDrawFilter(0,
        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Icon edge length in pixels, taken from the cell calculator; it sizes the scaled icon, the
     * icon clip and the level step sizes.
     */
    private final int mIconSize;

    /**
     * Preferred source of download state; getDownloadWidgetInfo falls back to the view tag when
     * this is not a DownloadAppWidgetInfo.
     */
    private final LauncherAppWidgetInfo mInfo;

    /**
     * Same drawable as the view background, captured in init so draw can paint it with its own
     * bounds handling.
     */
    private Drawable mBackground;

    private Bitmap mIcon;

    /**
     * Paint for the icon bitmap; null when init returned early.
     */
    private Paint mPaint;

    /**
     * Receives clicks from the default view; the setOnClickListener override stores it here
     * instead of registering it with View.
     */
    private OnClickListener mClickListener;

    /**
     * Wave points from x = -width to 2 * width in quarter-width steps, written by the animation
     * thread and read by onDraw.
     */
    private List<PointExtra> mPointsList;

    private Path mWavePath;

    /**
     * Default only; initDownloadPara replaces it with a share of the view height.
     */
    private float mWaveHeight = 80.0f;

    /**
     * Set to mViewWidth in initDownloadPara, so one wave period spans the widget width.
     */
    private float mWaveWidth = 120.0f;

    /**
     * x of the first wave point; it closes the path back along the top edge.
     */
    private float mLeftSide;

    /**
     * Widget height from cell height times spanY, not from the measured view size.
     */
    private int mViewHeight;

    private int mViewWidth;

    /**
     * Distance the wave has shifted since the last reset; at one wave width the points jump back
     * by a full period.
     */
    private float mMoveLen;

    private Thread mAnimateThread = null;

    /**
     * True while no animation should run; it starts true and is volatile because the animation
     * thread reads it on each tick.
     */
    private volatile boolean mIsPausedAnimate = true;

    private View mDefaultView;

    private final Handler mAnimateHandler = new Handler(Looper.getMainLooper());

    /**
     * Level-line distance that full progress covers: 0.8 * mViewHeight.
     */
    private float mMaxDownloadLevelLine;

    /**
     * Set once animation has been started through startDownloadThread; this class never clears it.
     */
    private boolean mIsAlreadyDraw = false;

    /**
     * Set in onSizeChanged so draw recomputes the background bounds only after a real size change.
     */
    private boolean isBackgroundSizeChanged;

    /**
     * True from just before the animation thread starts until its loop has ended; guarded together
     * with mAnimateThread by synchronized (this).
     */
    private volatile boolean isThreadRunning = false;

    /**
     * Latches after the status broadcast is sent, so it is sent once and both the wave and new
     * thread starts are suppressed.
     */
    private boolean isHasInstalled = false;

    /**
     * download host view
     * @param context Context
     * @param info download info
     */
    public DownloadAppWidgetHostView(Context context, LauncherAppWidgetInfo info) {
        super(context);
        mInfo = info;
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(getContext());
        mIconSize = (int) cellNumCalculator.getIconSize(true);
        // Must precede init, which captures this drawable via getBackground().
        setBackgroundResource(R.drawable.pending_widget_bg);
        // ViewGroups skip onDraw by default; this enables the wave and icon drawing.
        setWillNotDraw(false);
        // A null RemoteViews makes AppWidgetHostView show the layout from getDefaultView.
        updateAppWidget(null);
        setOnClickListener(Launcher.getLauncher(context));
        init();
    }

    /**
     * Sizes the view from the cell grid, sets both level lines to the bottom edge (empty) and
     * builds the initial wave. If no DownloadAppWidgetInfo is found it returns before creating the
     * paint, list or path; the drawing and animation paths check the info first and also return
     * early.
     */
    private void init() {
        DownloadAppWidgetInfo info = getDownloadWidgetInfo();
        if (info == null) {
            return;
        }
        mBackground = getBackground();
        CellNumCalculator instance = CellNumCalculator.getInstance(getContext());
        int cellWidth = (int) instance.getWidgetCellWidth();
        int cellHeight = (int) instance.getWidgetCellHeight();
        mViewWidth = cellWidth * info.getSpanX();
        mViewHeight = cellHeight * info.getSpanY();
        // The target and current level lines both start at mViewHeight, the bottom edge, meaning
        // nothing is filled yet.
        info.downloadLastModifiedlevelline = mViewHeight;
        info.downloadCurrentLevelLine = mViewHeight;
        // Example: height 200 gives 160, so full progress puts the level line at y = 40.
        mMaxDownloadLevelLine = mViewHeight * PERCENT_MORE;
        Bitmap orignIcon = info.downloadOrignIcon;
        if (orignIcon != null) {
            setIcon(orignIcon);
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setFadingEdgeLength(0);
        mPointsList = new ArrayList<>(MAX_LENGTH);
        // -1 for both arguments means: base line at the bottom and the default wave height.
        initDownloadPara(-1, -1);
        mWavePath = new Path();
    }

    /**
     * set icon
     * @param icon icon bitmap
     */
    public void setIcon(Bitmap icon) {
        // A null icon keeps the previous mIcon.
        if (icon != null) {
            mIcon = Utilities.createScaledIconBitmap(icon, mIconSize, mIconSize);
        }
    }

    /**
     * get default view when hasn't been init
     * @return View
     */
    @Override
    protected View getDefaultView() {
        // Inflated lazily once and reused; its clicks reach onClick, which forwards them to
        // mClickListener with this view as the source.
        if (mDefaultView == null) {
            Launcher launcher = Launcher.getLauncher();
            mDefaultView = LayoutInflater.from(launcher)
                .inflate(R.layout.appwidget_not_ready, this, false);
            mDefaultView.setOnClickListener(this);
        }
        return mDefaultView;
    }

    /**
     * overwrite onclick event
     * @param v Click View
     */
    @Override
    public void onClick(View v) {
        // Passes this host view rather than the clicked child, so the listener sees the widget
        // itself.
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }

    /**
     * widget size changed,inherit from View, so need overwrite
     * @param w view current width
     * @param h view current height
     * @param oldw view before width
     * @param oldh view before height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only flags the change; draw applies the new background bounds on the next frame.
        if (w != oldw || h != oldh) {
            isBackgroundSizeChanged = true;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Rebuilds the 13 wave points, with base line levelLine and amplitude height; -1 for either
     * argument selects mViewHeight or the ratio-based mWaveHeight. Example: width 300, height 200,
     * levelLine -1, height -1 gives amplitude 15, and points at x = -300, -225, ... 600 with y
     * cycling 200, 215, 200, 185.
     */
    private void initDownloadPara(int levelLine, int height) {
        mPointsList.clear();
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "real view width:%d,"
                        + "real view height:%d,view width:%d,view height:%d,levelLine:%d,"
                        + "waveHeight:%d",
            getWidth(), getHeight(), mViewWidth, mViewHeight, levelLine, height));
        // Wide or square widgets get the larger 7.5% amplitude; tall ones get 4%.
        if (mViewWidth >= mViewHeight) {
            mWaveHeight = mViewHeight * JUMP_VALUE_RATIO;
        } else {
            mWaveHeight = mViewHeight * DIMEN_JUMP_VALUE;
        }
        float baseLine = levelLine != -1 ? levelLine : mViewHeight;
        float waveHeight = height != -1 ? height : mWaveHeight;
        mWaveWidth =  mViewWidth;
        mLeftSide = -mWaveWidth;
        // Math.round(1.5) is 2, so the loop runs 2 * 4 + 4 + 1 = 13 times and the last point sits
        // at 2 * width.
        int round = Math.round(OFFSET);
        // every quarter wave width one point: base, crest, base, trough
        for (int waveWidthSize = 0; waveWidthSize < round * PROPORTION + PROPORTION
                + 1; waveWidthSize++) {
            int waveCount = waveWidthSize % PROPORTION;
            float waveValue = 0;
            switch (waveCount) {
                case 0:
                    waveValue = baseLine;
                    break;
                case 1:
                    waveValue = baseLine + waveHeight;
                    break;
                case 2:
                    waveValue = baseLine;
                    break;
                case 3:
                    waveValue = baseLine - waveHeight;
                    break;
                default:
                    break;
            }
            // The first point starts one full width left of the view, so shifting the wave right
            // never exposes an empty edge before resetPoints.
            mPointsList.add(new PointExtra(waveWidthSize * mWaveWidth / PROPORTION - mWaveWidth,
                waveValue));
        }
    }

    /**
     * start Download Thread
     * @param delayTime delay fresh delayTime
     */
    public void startDownloadThread(long delayTime) {
        // Starts the wave animation when the global pause is off, the broadcast has not been sent
        // and an info exists. In every other case, and when animation is already active but no
        // thread runs, it tries the status broadcast instead, which only acts on status 11.
        DownloadAppWidgetInfo info = getDownloadWidgetInfo();
        if ((!DownloadCutManager.isPause(getContext())) && !isHasInstalled && info != null) {
            if (mIsPausedAnimate) {
                // The animation invalidates every 10 ms, so the view is put on a hardware layer
                // first.
                if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                // Statuses 0 and 4 are drawn statically by animateForDownload, so no thread is
                // started.
                int downloadStatus = info.downloadStatus;
                if (downloadStatus == 0) {
                    return;
                }
                if (downloadStatus == 4) {
                    return;
                }
                boolean shouldAnimate = DownloadCutManager.shouldAnimate(info);
                if (shouldAnimate) {
                    mIsAlreadyDraw = true;
                    mIsPausedAnimate = false;
                    // A delay of 0 or less starts the thread immediately on the caller's thread.
                    // Otherwise any pending start is removed first, so only one delayed start is
                    // queued.
                    if (delayTime <= 0) {
                        mAnimateRunnable.run();
                    } else {
                        mAnimateHandler.removeCallbacks(mAnimateRunnable);
                        mAnimateHandler.postDelayed(mAnimateRunnable, delayTime);
                    }
                } else {
                    sendInstallSuccessBroadCast();
                }
            } else if (!isThreadRunning) {
                // The animation is marked active but its thread has already finished, so the
                // broadcast is attempted here.
                sendInstallSuccessBroadCast();
            }
            return;
        }
        // Reached when globally paused, already broadcast or info is missing; the broadcast is
        // tried only when no thread is still running, since run sends it itself on exit.
        if (!isThreadRunning) {
            sendInstallSuccessBroadCast();
        }
    }

    /**
     * Checked by the animation thread on each tick. It returns true once stopAnimate was called,
     * when the manager reports moving, edit mode, location app or pause, when info is missing, for
     * status 0 or 4, or when shouldAnimate refuses.
     */
    private boolean isNeedPauseAnimate() {
        if (mIsPausedAnimate) {
            return true;
        }
        if (DownloadCutManager.isMoving(getContext()) || DownloadCutManager.isEditMode(getContext())
            || DownloadCutManager.isLocationApp(getContext())
            || DownloadCutManager.isPause(getContext())) {
            return true;
        }
        DownloadAppWidgetInfo info = getDownloadWidgetInfo();
        if (info == null) {
            return true;
        }
        if (info.downloadStatus == 0) {
            return true;
        }
        if (info.downloadStatus == 4) {
            return true;
        }
        return !DownloadCutManager.shouldAnimate(info);
    }

    /**
     * One animation tick: moves the current level line toward the target, shifts every point right
     * and recomputes each point's y from the current level. Example with height 200 and icon 100:
     * a normal step is 200 * 0.1 / 100 = 0.2 px per tick, and for status 11 it is 1 px per tick.
     */
    private void prepareDownloadAppWidgetInfo(DownloadAppWidgetInfo appWidgetInfo) {
        if (appWidgetInfo == null) {
            return;
        }
        float updateValue = mWaveWidth * UPDATE_VALUE_RATIO;
        int status = appWidgetInfo.downloadStatus;
        // Status 11 only ever rises toward its target; a current line already above the target
        // stays put.
        if (status == 11) {
            if (appWidgetInfo.downloadCurrentLevelLine
                > appWidgetInfo.downloadLastModifiedlevelline) {
                appWidgetInfo.downloadCurrentLevelLine =
                        appWidgetInfo.downloadCurrentLevelLine
                            - mViewHeight * COLLECT_VALUE_RATIO / mIconSize;
            }
        } else if (status == 4) {
            // Status 4 snaps straight to the target and drifts at half speed.
            updateValue = mWaveWidth * SLOW_VALUE_RATIO;
            appWidgetInfo.downloadCurrentLevelLine =
                    appWidgetInfo.downloadLastModifiedlevelline;
        } else {
            // Other statuses rise smoothly but snap down at once when the target is lower on
            // screen than the current line.
            if (appWidgetInfo.downloadCurrentLevelLine
                > appWidgetInfo.downloadLastModifiedlevelline) {
                appWidgetInfo.downloadCurrentLevelLine =
                        appWidgetInfo.downloadCurrentLevelLine
                            - mViewHeight * FAST_VALUE_RATIO / mIconSize;
            } else if (appWidgetInfo.downloadCurrentLevelLine
                < appWidgetInfo.downloadLastModifiedlevelline) {
                appWidgetInfo.downloadCurrentLevelLine = appWidgetInfo.downloadLastModifiedlevelline;
            }
        }
        // mMoveLen and mLeftSide advance by the same amount as every point, so point 0 stays at
        // mLeftSide.
        mMoveLen = mMoveLen + updateValue;
        float dy = mWaveHeight;
        // Clamps at the top edge. For status 11 the amplitude also drops to 0, so the wave
        // flattens when fully filled.
        if (appWidgetInfo.downloadCurrentLevelLine <= 0) {
            appWidgetInfo.downloadCurrentLevelLine = FLOAT_MIN_VALUE;
            if (status == 11) {
                dy = FLOAT_MIN_VALUE;
            }
        }
        // Points follow the crest, base, trough pattern by index, matching initDownloadPara.
        mLeftSide = mLeftSide + updateValue;
        int len = mPointsList.size();
        for (int i = 0; i < len; i++) {
            PointExtra point = mPointsList.get(i);
            point.setX(point.getX() + updateValue);
            switch (i % PROPORTION) {
                case 0:
                case 2:
                    point.setY(appWidgetInfo.downloadCurrentLevelLine);
                    break;
                case 1:
                    point.setY(appWidgetInfo.downloadCurrentLevelLine + dy);
                    break;
                case 3:
                    point.setY(appWidgetInfo.downloadCurrentLevelLine - dy);
                    break;
                default:
                    break;
            }
        }
        // After one full period the shifted wave looks the same as the original, so the points
        // return to their initial x values.
        if (mMoveLen >= mWaveWidth) {
            mMoveLen = 0f;
            resetPoints();
        }
    }

    /**
     * Animation thread body: ticks until a pause condition holds, or until status 11 reaches the
     * top, then clears the running flag and attempts the status broadcast. postInvalidate is used
     * because this runs off the UI thread.
     */
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            if (isNeedPauseAnimate()) {
                mIsPausedAnimate = true;
                postInvalidate();
                break;
            }
            DownloadAppWidgetInfo appWidgetInfo = getDownloadWidgetInfo();
            prepareDownloadAppWidgetInfo(appWidgetInfo);
            postInvalidate();
            // A filled status-11 wave has nothing left to animate, so the loop ends without a
            // pause-condition check.
            if (appWidgetInfo != null
                && appWidgetInfo.downloadCurrentLevelLine
                == FLOAT_MIN_VALUE
                && appWidgetInfo.downloadStatus
                == 11) {
                mIsPausedAnimate = true;
                break;
            }
            // The exception is logged and the loop continues; stopping relies on the pause flag
            // rather than interruption.
            try {
                Thread.sleep(DURATION_OF_FRESH_TIMES);
            } catch (InterruptedException e) {
                Logger.err("run exception has occured:" + e.getMessage());
            }
        }
        // isThreadRunning is cleared before the broadcast, so a later draw can start a new thread
        // if the state allows. A start requested while this loop was ending is run again.
        synchronized (this) {
            isThreadRunning = false;
            if (!mIsPausedAnimate) {
                mAnimateHandler.post(mAnimateRunnable);
            }
        }
        // Runs after the running flag is cleared, so startDownloadThread and this exit path do not
        // both treat the thread as active.
        sendInstallSuccessBroadCast();
    }

    /**
     * Same lookup as getDownloadWidgetInfo, mInfo first and then the view tag, differing only in
     * the log text.
     */
    private DownloadAppWidgetInfo getDownloadAppWidgetInfo() {
        if (mInfo instanceof DownloadAppWidgetInfo) {
            return (DownloadAppWidgetInfo) mInfo;
        }
        Object tag = getTag();
        if (tag instanceof DownloadAppWidgetInfo) {
            return (DownloadAppWidgetInfo) tag;
        }
        Logger.warn("DownloadAppWidgetInfo return null!");
        return null;
    }

    /**
     * Widgets of type 1 or 5 become unclickable; all other types become clickable. The result does
     * not depend on the status.
     */
    private void setClickStatus() {
        DownloadAppWidgetInfo downloadAppWidgetInfo = getDownloadAppWidgetInfo();
        if (downloadAppWidgetInfo == null) {
            return;
        }
        setClickable(
             (getDownloadAppWidgetInfo().downloadWidgetType != 1) && (
                    getDownloadAppWidgetInfo().downloadWidgetType
                          != 5));
    }

    /**
     * refresh bottom height
     * @param value  per
     */
    public void setBasicLevelLine(float value) {
        // Sets the current level line directly to a fraction value of the fillable height,
        // bypassing the easing in prepareDownloadAppWidgetInfo. Example: height 200, value 0.5
        // gives 200 - 160 * 0.5 = 120.
        DownloadAppWidgetInfo downloadInfo = getDownloadAppWidgetInfo();
        if (downloadInfo == null) {
            return;
        }
        downloadInfo.downloadCurrentLevelLine = mViewHeight - mMaxDownloadLevelLine * value;
        int downloadStatus = downloadInfo.downloadStatus;
        // Only statuses 0 and 4 need an explicit redraw, since no animation thread runs for them.
        if (downloadStatus == 0
             || downloadStatus == 4) {
            postInvalidate();
        }
    }

    /**
     * set download status
     * @param status download status
     */
    public void setDownloadStatus(int status) {
        DownloadAppWidgetInfo downloadInfo = getDownloadAppWidgetInfo();
        if (downloadInfo == null) {
            Logger.warn("while setDownloadStatusAndTitle getDownloadInfo return null!");
            return;
        }
        // Runs before the new status is stored; it reads only the widget type.
        setClickStatus();
        downloadInfo.downloadStatus = status;
        if (status == 0
            || status == 4) {
            postInvalidate();
        }
    }

    /**
     * set download progress
     * @param downloadProgress download progress
     */
    public void setDownloadPercentAndLevelLine(float downloadProgress) {
        DownloadAppWidgetInfo downloadInfo = getDownloadAppWidgetInfo();
        if (downloadInfo == null) {
            Logger.warn("while setDownloadPercentAndLevelLine "
                + "getDownloadAppWidgetInfo return null!");
            return;
        }
        float progress = downloadProgress;
        // Clamps progress at 1. Float.compare also ranks NaN above 1, so NaN is clamped too, and
        // the widget stops being clickable.
        if (Float.compare(progress, FLOAT_MAX_VALUE) >= 0) {
            progress = FLOAT_MAX_VALUE;
            setClickable(false);
        }
        int viewHeight = mViewHeight;
        float maxDownloadLevelLine = mMaxDownloadLevelLine;
        int downloadStatus = downloadInfo.downloadStatus;
        // Sets only the target level. Status 2 targets full height whatever the progress, status
        // 11 targets the top edge (0), and others use height - 0.8 * height * progress, e.g. 200 -
        // 160 * 0.25 = 160. The animation thread then eases the current line toward it.
        downloadInfo.downloadLastModifiedlevelline = downloadStatus
            == 2
            ? (viewHeight - maxDownloadLevelLine)
            : (downloadStatus == 11
            ? FLOAT_MIN_VALUE
            : (viewHeight - maxDownloadLevelLine * progress));
        downloadInfo.downloadProgress = progress;
        Logger.info(TAG, String
            .format(Locale.ENGLISH, "setDownloadPercentAndLevelLine downloadProgress:%f",
                progress));
    }

    /**
     * Lets invalidations from the captured background drawable be accepted.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mBackground || super.verifyDrawable(who);
    }

    /**
     * Empty body, so size option updates never reach the superclass handling.
     */
    @Override
    public void updateAppWidgetSize(Bundle newOptions, int minWidth, int minHeight, int maxWidth,
        int maxHeight) {
    }

    /**
     * draw download view
     * @param canvas Canvas
     */
    @Override
    public void draw(Canvas canvas) {
        if (mBackground != null) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // Background bounds are refreshed lazily after onSizeChanged, to the full view size.
            if (isBackgroundSizeChanged) {
                mBackground.setBounds(0, 0, getRight() - getLeft(),
                    getBottom() - getTop());
                isBackgroundSizeChanged = false;
            }
            // When scrolled, the canvas is shifted so the background stays fixed to the view
            // rather than the content.
            if ((scrollX | scrollY) == 0) {
                mBackground.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                mBackground.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }
        super.draw(canvas);
        // Runs on every frame; once animation is active this only attempts the broadcast if the
        // thread has ended.
        startDownloadThread(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(sPaintFlags);
        super.onDraw(canvas);
        // Without download info there are no wave points, so only the superclass content is drawn.
        if (getDownloadWidgetInfo() == null) {
            return;
        }
        animateForDownload(canvas);
        // Copied to a local so one consistent bitmap is used for the whole draw.
        Bitmap icon = mIcon;
        if (icon != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // Centres the icon; e.g. width 300 and icon 100 gives left = scrollX + 100.
            int left = scrollX + (viewWidth - mIconSize) / 2;
            int top = scrollY + (viewHeight - mIconSize) / 2;
            canvas.save();
            canvas.translate(left, top);
            int width = mIconSize;
            int height = mIconSize;
            canvas.clipRect(0, 0, width, height);
            canvas.translate(0, 0);
            canvas.drawBitmap(icon, 0, 0, mPaint);
            canvas.restore();
        }
    }

    /**
     * Called when the window containing the view changed focus status.
     * @param hasWindowFocus The new focus status of the window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.dbg(TAG, String.format(Locale.ENGLISH,
            "onWindowFocusChanged. hasWindowFocus:%b,h:%d,w:%d", hasWindowFocus, getHeight(),
            getWidth()));
        if (getDownloadWidgetInfo() != null) {
            // Losing focus pauses the animation; regaining it restarts after 1500 ms.
            if (!hasWindowFocus) {
                stopAnimate();
            } else {
                startDownloadThread(SECOND_TO_MILLIS);
            }
        }
    }

    /**
     * page switch listener function
     * @param fromPage the view's page before switching
     * @param toPage the view's page after switching
     */
    public void onPageSwitch(int fromPage, int toPage) {
        ItemInfo item = getDownloadWidgetInfo();
        // Only items whose container id is -100 animate on page switches; anything else is
        // stopped.
        if (item == null || item.getContainer() != -100L) {
            stopAnimate();
            return;
        }
        List<Long> screenOrder = LauncherModel.getBgScreenOrder();
        // Page index of this item's screen; indexOf gives -1 when the screen is not in the order
        // list.
        final int changeValue = screenOrder.indexOf(item.getScreenId());
        // Starts after 500 ms only when arriving on this widget's page; leaving the page does not
        // stop it here.
        if (toPage == changeValue && fromPage != toPage) {
            startDownloadThread(ANIMATE_START_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches this view as the drawable callback and stops the animation loop.
        if (mBackground != null) {
            mBackground.setCallback(null);
        }
        stopAnimate();
    }

    /**
     * Resolves the download info from mInfo, then from the view tag; returns null with a warning
     * when neither is a DownloadAppWidgetInfo.
     */
    private DownloadAppWidgetInfo getDownloadWidgetInfo() {
        if (mInfo instanceof DownloadAppWidgetInfo) {
            return (DownloadAppWidgetInfo) mInfo;
        }
        Object tag = getTag();
        if (tag instanceof DownloadAppWidgetInfo) {
            return (DownloadAppWidgetInfo) tag;
        }
        Logger.warn("getDownloadWidgetInfo return null!");
        return null;
    }

    /**
     * Restores each point's x to i * width / 4 - width and mLeftSide to -width; y values are left
     * for the next tick.
     */
    private void resetPoints() {
        int len = mPointsList.size();
        mLeftSide = -mWaveWidth;
        for (int i = 0; i < len; i++) {
            PointExtra point = mPointsList.get(i);
            point.setX(i * mWaveWidth / PROPORTION - mWaveWidth);
        }
    }

    /**
     * Builds and paints the wave path in the view's padded area, clipped to mViewWidth by
     * mViewHeight. Nothing is drawn once the broadcast has been sent.
     */
    private void animateForDownload(Canvas canvas) {
        if (isHasInstalled) {
            return;
        }
        if (getDownloadWidgetInfo() == null) {
            return;
        }
        // With no thread running, status 0 rebuilds a resting wave at the bottom and status 4 a
        // flat line at the current level.
        if (getDownloadWidgetInfo().downloadStatus == 0
            && (!isThreadRunning)) {
            initDownloadPara(-1, -1);
        }
        if (getDownloadWidgetInfo().downloadStatus == 4
            && (!isThreadRunning)) {
            initDownloadPara((int) getDownloadWidgetInfo().downloadCurrentLevelLine, 0);
        }
        mWavePath.reset();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        canvas.save();
        // Translating by the scroll and padding keeps the wave fixed to the visible area.
        canvas.translate(scrollX + paddingLeft, scrollY + paddingTop);
        canvas.clipRect(0, 0, mViewWidth, mViewHeight);
        canvas.translate(0, 0);
        int edgeColor = getContext().getResources().getColor(R.color.bubble_dark_background,
            null);
        sPaint.setFilterBitmap(false);
        // SRC_ATOP paints only where pixels already exist, so the tint covers drawn content
        // between the wave and the top.
        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        sPaint.setColor(edgeColor);
        mWavePath.moveTo(mPointsList.get(0).getX(), mPointsList.get(0).getY());
        // With 13 points this is 11. Each quadTo uses the odd point as control and the next even
        // point as end, leaving i = 12 after the loop.
        int icount = mPointsList.size() - 2;
        int icountStep = 2;
        int i = 0;
        for (; i < icount; i += icountStep) {
            mWavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(),
                mPointsList.get(i + icountStep).getX(),
                mPointsList.get(i + icountStep).getY());
        }
        // Closes the shape along the top edge back to mLeftSide, so the area from the wave up to y
        // = 0 is filled.
        mWavePath.lineTo(mPointsList.get(i).getX(), 0);
        mWavePath.lineTo(mLeftSide, 0);
        mWavePath.close();
        canvas.drawPath(mWavePath, sPaint);
        sPaint.setXfermode(null);
        canvas.restore();
    }

    /**
     * Sends status code 15 for the app once the download info reaches status 11, at most once per
     * view. Widget type 1 uses the app market model, type 5 the game box model, and other types
     * send nothing but still latch isHasInstalled.
     */
    private void sendInstallSuccessBroadCast() {
        DownloadAppWidgetInfo info = getDownloadWidgetInfo();
        if (info == null) {
            return;
        }
        if (getDownloadWidgetInfo().downloadStatus
            != 11) {
            return;
        }
        if (!isHasInstalled) {
            isHasInstalled = true;
            if (info.downloadWidgetType == 1) {
                HwAppMarketDownloadModel.sendDownloadStatusBroadCast(getContext(), 15,
                    info.downloadAppid, info.getUser());
            } else if (info.downloadWidgetType == 5) {
                HwGameBoxDownloadModel.sendDownloadStatusBroadCast(getContext(),
                    15, info.downloadAppid,
                    info.getUser());
            }
        }
    }

    /**
     * Starts a new animation thread unless one is already marked running. `this` here is the
     * enclosing view, so it shares the lock with the exit block in run.
     */
    private final Runnable mAnimateRunnable = () -> {
        synchronized (this) {
            if (mAnimateThread != null && isThreadRunning) {
                Logger.warn(TAG,
                    "Animate already started");
                return;
            }
            mAnimateThread = new Thread(this);
            mAnimateThread.setName("download_widget_animate");
            // Set before start so a racing call sees the thread as running even before it is
            // scheduled.
            isThreadRunning = true;
            mAnimateThread.start();
        }
    };

    /**
     * stop Animate
     */
    public void stopAnimate() {
        // Does not interrupt the thread; it sees the flag on its next tick and exits, and any
        // delayed start still queued is dropped.
        mAnimateHandler.removeCallbacks(mAnimateRunnable);
        mIsPausedAnimate = true;
    }

    /**
     * @return the mIsAlreadyDraw
     */
    public boolean isAlreadyDraw() {
        return mIsAlreadyDraw;
    }

    /**
     * setOnClickListener
     * @param listener OnClickListener
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Replaces View's registration; clicks on this host reach mClickListener only through
        // onClick from the default view.
        this.mClickListener = listener;
    }

    /**
     * Mutable x/y pair, so wave points are updated in place each tick instead of being
     * reallocated.
     */
    static class PointExtra {
        private float mPointX;

        private float mPointY;

        PointExtra(float pointX, float pointY) {
            mPointX = pointX;
            mPointY = pointY;
        }

        public float getX() {
            return mPointX;
        }

        public float getY() {
            return mPointY;
        }

        public void setX(float pointx) {
            mPointX = pointx;
        }

        public void setY(float pointy) {
            mPointY = pointy;
        }
    }
}
