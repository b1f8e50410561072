/*
 * Draws a folder icon image as a fixed square, optionally over a real-time blurred wallpaper
 * background, and overlays a clip-drawable progress ring while items in the folder are downloading
 * or installing. setShortCutInfo stores the folder's items and calls refreshDownloadStatus, which
 * counts active downloads, picks a status and a target level between 0 and 10000, and can call
 * startAnimate to post a runnable that spawns a background thread. That thread's loop in run steps
 * mCurrentLevel toward mModifyLevel and posts invalidations, while onDraw paints the ring and
 * install glow from the shared drawable; notifyDownloading recomputes the target as progress
 * changes. When every install is done the loop fills the ring, starts a radius-expanding animation
 * on the main executor and stops, setting mCurrentLevel to 10001 so onDraw drops the overlay and
 * its hardware layer. The blur background is refreshed on a wallpaper executor and the view is
 * invalidated on the main executor afterwards.
 */
package com.huawei.android.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.android.launcher.animutils.InstallGlowAnimation;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimation;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.animations.drawable.HwScaledRoundEclipseClipDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * run() is the body of the animation thread created by mAnimateRunnable, so the fields below are
 * read and written from both that thread and the UI thread; the only locking shown is on this, in
 * setShortCutInfo, getAllDownloadInfos and the list clear in refreshDownloadStatus.
 */
public class BubbleImageView extends AppCompatImageView implements Runnable {
    /**
     * Set on the canvas before super.onDraw so the icon bitmap is drawn with bitmap filtering and
     * anti-aliasing; the first argument 0 clears no flags.
     */
    private static final PaintFlagsDrawFilter PAINT_FLAGS = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
            | Paint.ANTI_ALIAS_FLAG);

    // whether the thread is running
    private boolean mIsThreadIsRunning = false;

    // whether the hardware type is set
    private boolean mIsHardwareTypeSet = false;

    // the current level for draw the animate graphic
    private float mCurrentLevel = 0.0f;

    // the number of the all  downloading  task
    private int mDownloadNum = 0;

    // the scale of the blur background
    private float mBlurScale = 1.0f;

    // the handler for the animate
    private Handler mAnimateHanlder = new Handler();

    // the thread is ready to animate the icons
    private Thread mAnimateThread = null;

    // all the download info collections(app ids)
    private List<String> mDownloadList = new ArrayList<>(8);

    // the target level computed from the download progress
    private float mModifyLevel;

    // the download status of the shortcut info collections
    private int mDownloadStatus = 0;

    // the clip drawable showing the download progress
    private HwScaledRoundEclipseClipDrawable mEclipseDrawable;

    // the color of the eclipse drawable
    private int mEclipseColor;

    // whether the download completed animation is being performed
    private boolean mIsDownloadCompleteAnimating = false;

    /**
     * Created in the constructor only when real-time blur is on, otherwise lazily by
     * drawBlurBackgroundOnCanvas; updateBackground replaces it with a new instance.
     */
    private BlurFolderBackground mBlurFolderBackground;

    /**
     * One array is reused for every draw, and getLocation returns it directly, so callers see it
     * change on the next blur draw.
     */
    private int[] mLocation = new int[2];

    /**
     * Refreshed from the parent FolderIcon during each blur draw, but read earlier in that same
     * draw, so the edit-mode check uses the value from the previous frame.
     */
    private boolean mIsInHotseat = false;

    // the icon size
    private int mIconSize;

    /**
     * Null until the first setShortCutInfo; the helpers below treat null as an error and stop the
     * animation. Once created it is a CopyOnWriteArrayList, so the animation thread can iterate it
     * while setShortCutInfo clears and refills it.
     */
    private List<ShortcutInfo> mShortcutInfos;

    /**
     * App ids of the DownloadCutInfo items now in the folder; getAllDownloadInfos uses it to drop
     * ids that left the folder from mDownloadList.
     */
    private List<String> mPackageInfos;

    // helper for the install glow animation
    private InstallGlowAnimation mInstallGlowAnimationHelper;

    // starts the thread for animating the icons
    private Runnable mAnimateRunnable = () -> {
        // With no items there is nothing to track, so no thread is created.
        if (mShortcutInfos == null || mShortcutInfos.size() == 0) {
            Logger.warn("BubbleImageView ", "shortcutInfos is invalid and do not start animate");
        } else {
            // A new thread is made only if none exists or the previous loop has cleared the flag;
            // the flag is set before start so the loop condition in run holds on entry.
            if (mAnimateThread == null || !mIsThreadIsRunning) {
                mAnimateThread = new Thread(BubbleImageView.this);
                mAnimateThread.setName("new_folder_animate");
                mIsThreadIsRunning = true;
                // Rebuilds the eclipse drawable and refreshes status before the thread starts; if
                // that refresh calls stopAnimate, the flag is cleared again and the new thread's
                // loop exits at once.
                initDownLoadPara();
                mAnimateThread.start();
            } else {
                Logger.warn("BubbleImageView ", "Animate already started");
            }
        }
    };

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleTextView, defStyle, 0);

        // Falls back to the size from CellNumCalculator when the styled attribute is absent.
        mIconSize = a.getDimensionPixelSize(1, (int) CellNumCalculator.getInstance(getContext()).getIconSize(true));

        // The blur background is only prepared when real-time blur is enabled; loadBackground
        // returns at once and the bitmap arrives asynchronously.
        if (WallpaperUtil.isUseRealtimeBlur()) {
            mBlurFolderBackground = new BlurFolderBackground();
            loadBackground();
        }

        // The TypedArray is read only for the icon size, so it can be recycled before the
        // remaining setup.
        a.recycle();
        mEclipseColor = context.getResources().getColor(R.color.bubble_dark_background);
        // mShortcutInfos is still null here, so refreshDownloadStatus logs an error and calls
        // stopAnimate, leaving mCurrentLevel at 10001 and the overlay hidden until items are set.
        initDownLoadPara();
    }

    private void initDownLoadPara() {
        // Each call builds a fresh drawable from the current icon size and colour, dropping any
        // level or radius ratio left by an earlier animation.
        mEclipseDrawable = IconViewAnimateHelper.createEclipseDrawable(mIconSize, mEclipseColor, 0);
        refreshDownloadStatus();
    }

    /**
     * update icon size and relayout if is changed
     *
     * @param iconSize icon size
     */
    public void setIconSize(int iconSize) {
        // Non-positive sizes are rejected so onMeasure never reports a zero or negative square.
        if (iconSize <= 0) {
            Logger.warn("BubbleImageView ", "set the invalid iconSize to BubbleImageView");
            return;
        }
        // onMeasure forces the size, so a relayout is needed only when the value really changes.
        boolean needRelayout = mIconSize != iconSize;
        mIconSize = iconSize;
        if (needRelayout) {
            Logger.info("BubbleImageView ", "relayout while mIconSize update");
            requestLayout();
        }
        // The glow helper is reset on every valid call, even when the size is unchanged.
        if (mInstallGlowAnimationHelper != null) {
            mInstallGlowAnimationHelper.reset(mIconSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored; the view is always mIconSize by mIconSize.
        setMeasuredDimension(mIconSize, mIconSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher and workspace nothing is drawn, not even the icon image.
        if (launcher == null || canvas == null || launcher.getWorkspace() == null) {
            return;
        }

        if (WallpaperUtil.isUseRealtimeBlur()) {
            drawBlurBackgroundOnCanvas(canvas, launcher);
        }

        canvas.setDrawFilter(PAINT_FLAGS);
        super.onDraw(canvas);

        // mCurrentLevel exceeds 10000 once stopAnimate has set it to 10001; only then, with status
        // 0, is the overlay skipped and a hardware layer set by this view removed.
        if (mDownloadStatus == 0 && mCurrentLevel > 10000.0f) {
            // download finished, no progress animation needed
            if (mIsHardwareTypeSet) {
                mIsHardwareTypeSet = false;
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            // The hardware layer is set once and recorded, so the finished branch only removes a
            // layer this view added.
            if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mIsHardwareTypeSet = true;
            }
            // The drawable's level is written by the animation thread; this only paints its
            // current state.
            IconViewAnimateHelper.drawEclipseAnimate(this, canvas, mEclipseDrawable, false, mIconSize);
            drawGlowAnimation(canvas);
        }
    }

    private void loadBackground() {
        // The refresh runs on the blur wallpaper executor; invalidate is then run on the main
        // executor so the next frame uses the new bitmap.
        CompletableFuture.runAsync(() -> {
            // The field is read again inside the task because updateBackground may have replaced
            // it meanwhile.
            if (mBlurFolderBackground != null) {
                mBlurFolderBackground.refreshBlurBackground("ABILITY_FORM");
            }
        }, ExecutorsEx.GET_BLUR_WALLPAPER_EXECUTOR).thenRunAsync(this::invalidate, Executors.MAIN_EXECUTOR);
    }

    /**
     * update background
     */
    public void updateBackground() {
        // The new instance is filled off to the side, so the current one keeps drawing until the
        // swap, which runs on the main executor only after the refresh finishes; the old one is
        // released at that point.
        BlurFolderBackground newBlurFolderBackground = new BlurFolderBackground();
        CompletableFuture.runAsync(() -> {
            newBlurFolderBackground.refreshBlurBackground("ABILITY_FORM");
        }, ExecutorsEx.GET_BLUR_WALLPAPER_EXECUTOR).thenRunAsync(() -> {
            if (mBlurFolderBackground != null) {
                mBlurFolderBackground.releaseResource();
            }
            mBlurFolderBackground = newBlurFolderBackground;
            invalidate();
        }, Executors.MAIN_EXECUTOR);
    }

    private void drawBlurBackgroundOnCanvas(Canvas canvas, Launcher launcher) {
        // A running edit animation counts as edit mode, so the scaled path is used during the
        // transition as well.
        boolean isInEditMode = launcher.isInEditMode() || launcher.getWorkspace().getIsEditAniRun();
        // Inset is a rounded fraction of the width; for a width of 192 it is 192 × 0.052083332 ≈
        // 10.
        float inset = Math.round(getMeasuredWidth() * 0.052083332f);
        // In edit mode outside the hotseat, or while the workspace scrolls, the location is taken
        // with the false flag and shifted by the workspace's recorded delta X; this is skipped
        // while the card-folder animation runs.
        if ((isInEditMode && !mIsInHotseat) || launcher.getWorkspace().isScrollingOrSliding()) {
            if (!CardFolderAnimation.getInstance().isAnimRunning()) {
                ViewUtils.getSelfLocationInScreen(this, false, mLocation);
                mLocation[0] -= launcher.getWorkspace().getRecordDeltaX();
            }
        } else{
            ViewUtils.getSelfLocationInScreen(this, true, mLocation);
        }

        // In edit mode the inset follows the blur scale, e.g. 10 × 0.9 = 9.
        inset *= isInEditMode ? mBlurScale : 1.0f;
        // Offset location to correct blur background position
        mLocation[0] += inset;
        mLocation[1] += inset;

        // Covers the case where the constructor did not create the background; the new one draws
        // nothing useful until the async load completes.
        if (mBlurFolderBackground == null) {
            mBlurFolderBackground = new BlurFolderBackground();
            loadBackground();
        }
        ViewParent parent = this.getParent();
        if (parent instanceof FolderIcon) {
            // -101 is the hotseat container
            mIsInHotseat = (((FolderIcon) parent).mInfo.getContainer() == -101L);
            if (mBlurFolderBackground != null) {
                mBlurFolderBackground.setIsInHotseat(mIsInHotseat);
            }
        }

        // Width is the measured width minus an inset on each side; for 192 and an inset of 10 it
        // is 172, giving a corner radius of 172 × 0.2173913 ≈ 37.4.
        float width = getMeasuredWidth() - 2.0f * inset;
        float radius = width * 0.2173913f;
        // In edit mode the canvas is scaled down by 1/mBlurScale while the sizes are scaled up by
        // mBlurScale, so the background keeps its unscaled size in the scaled space. Translate and
        // scale are then undone in reverse order so super.onDraw later sees the original canvas.
        if (isInEditMode) {
            canvas.scale(1.0f / mBlurScale, 1.0f / mBlurScale);
            canvas.translate(inset, inset);
            if (mBlurFolderBackground != null) {
                mBlurFolderBackground.draw(canvas, mLocation, width * mBlurScale, width * mBlurScale, radius * mBlurScale);
            }
            canvas.translate(-inset, -inset);
            canvas.scale(mBlurScale, mBlurScale);
        } else {
            canvas.translate(inset, inset);
            if (mBlurFolderBackground != null) {
                mBlurFolderBackground.draw(canvas, mLocation, width, width, radius);
            }
            canvas.translate(-inset, -inset);
        }
    }

    /**
     * used to judging whether the icon is an installation icon.
     *
     * @param canvas canvas
     */
    private void drawGlowAnimation(Canvas canvas) {
        // check input parameter boundary
        if (mEclipseDrawable == null) {
            // Null after releaseResources.
            return;
        }
        // verify that the installation of the complete at the same time rotation animation has ended
        if (mEclipseDrawable.getLevel() != 10000 ||
                Float.compare(mEclipseDrawable.getCircleRadiusRatio(), 0.7f) != 0) {
            // Glow shows only when the ring is full and the radius ratio is still exactly 0.7,
            // i.e. before startDownloadCompleteAnim has begun enlarging it.
            return;
        }
        // draw installation of the icon glowing light
        if (mInstallGlowAnimationHelper != null && mInstallGlowAnimationHelper.isAnimatorRunning()) {
            // The animator is started and stopped by startInstallingAnimation on the animation
            // thread; this only draws its current frame.
            mInstallGlowAnimationHelper.drawGlowAnimation(canvas, true, this);
        }
    }

    @Override
    public void run() {
        // The loop ends when stopAnimate clears the flag, when the status becomes 1 (all paused),
        // or when the context is no longer a Launcher with a drag controller and workspace; each
        // pass sleeps inside doDownloadAnimation.
        while (mIsThreadIsRunning && mDownloadStatus != 1 && isContextValid()) {
            doDownloadAnimation();
        }

        Logger.info("BubbleImageView ", String.format(Locale.ROOT, "new_folder_animate exit "
                + "mIsThreadIsRunning is %b.downloadStatus is %d", mIsThreadIsRunning, mDownloadStatus));
        // Cleared on every exit so mAnimateRunnable can start a new thread later.
        mIsThreadIsRunning = false;
    }

    private boolean isContextValid() {
        // Any context that is not a Launcher counts as invalid and ends the loop.
        if (this.getContext() instanceof Launcher) {
            Launcher launcher = (Launcher) getContext();

            return launcher.getDragController() != null && launcher.getWorkspace() != null;
        }

        return false;
    }

    /**
     * startAnimate
     *
     * @param delayTime timeDelayed
     */
    public void startAnimate(long delayTime) {
        Logger.info("BubbleImageView ", "startAnimate() timeDelayed =" + delayTime);
        // A zero or negative delay posts at once without removing pending posts; a positive delay
        // replaces any pending post, so only the latest delayed start runs.
        if (delayTime <= 0) {
            mAnimateHanlder.post(mAnimateRunnable);
        } else {
            mAnimateHanlder.removeCallbacks(mAnimateRunnable);
            mAnimateHanlder.postDelayed(mAnimateRunnable, delayTime);
        }
    }

    private void doDownloadAnimation() {
        // mCurrentLevel will increase 50 every loop
        mCurrentLevel = mCurrentLevel < mModifyLevel ? mCurrentLevel + 50 : mModifyLevel;
        if (mEclipseDrawable != null) {
            // The float level is truncated to the drawable's int level.
            mEclipseDrawable.setLevel((int) mCurrentLevel);
        }
        // Glow start or stop is decided anew on every frame from the drawable's level and radius
        // ratio.
        startInstallingAnimation();
        // postInvalidate, because this runs on the animation thread.
        postInvalidate();
        // Completion is checked after the frame is drawn, so the last partial level is shown once
        // before the ring jumps to full.
        if (isAllDownloadComplete()) {
            // The flag set by startDownloadCompleteAnim stops a second completion animation from
            // being queued.
            if (!mIsDownloadCompleteAnimating) {
                if (mEclipseDrawable != null) {
                    mEclipseDrawable.setLevel(10000);
                }
                // The ValueAnimator is started on the main executor rather than on this worker
                // thread.
                Executors.MAIN_EXECUTOR.execute(() -> {
                    startDownloadCompleteAnim(mEclipseDrawable);
                });
            }
            try {
                // The 300 ms sleep matches the completion animator's duration, so the expansion
                // can play before stopAnimate hides the overlay.
                TimeUnit.MILLISECONDS.sleep(300L);
            } catch (InterruptedException e) {
                Logger.warn("BubbleImageView ", "doDownloadAnimation do complete animation sleep interrupted.");
            }
            stopAnimate();
        } else {
            // Reset while installs are in progress so a later completion can animate again.
            mIsDownloadCompleteAnimating = false;
            try {
                // About one step per 16 ms; going from 0 to 10000 at 50 per step takes 200 steps,
                // roughly 3.2 s.
                TimeUnit.MILLISECONDS.sleep(16L);
            } catch (InterruptedException e) {
                Logger.info("BubbleImageView ", "DownloadAnimation sleep interrupted.");
            }
        }
    }

    /**
     * notifyDownloading
     */
    public void notifyDownloading() {
        // Refresh first so mDownloadNum and the status match the current items before the progress
        // is read.
        refreshDownloadStatus();
        float percent = getDownloadProgress();
        // Progress fraction to drawable level, e.g. 0.35 becomes 3500.
        mModifyLevel = percent * 10000.0f;
        Logger.info("BubbleImageView ", String.format(Locale.ROOT, "setModifyLevel percent is %f."
                + "current staus is %d.mModifyLevel is %f.mDownloadNum is %d", percent, mDownloadStatus, mModifyLevel,
                mDownloadNum));
        // With no counted downloads and status 0 the target is forced to full.
        if (mDownloadStatus == 0 && mDownloadNum == 0) {
            mModifyLevel = 10000.0f;
        }
        refreshCircleRadiusRatio();
    }

    private void refreshCircleRadiusRatio() {
        // While the target is below full, a radius ratio left above 0.7 by a completion animation
        // (up to 1.4) is pulled back so the ring and glow checks work again.
        if (mModifyLevel < 10000.0f && mEclipseDrawable != null
                && Float.compare(mEclipseDrawable.getCircleRadiusRatio(), 0.7f) > 0) {
            mEclipseDrawable.setCircleRadiusRatio(0.7f);
        }
    }

    private void stopAnimate() {
        Logger.verbose("BubbleImageView ", "stopAnimate");
        // 10001 is above the full level 10000, which is how onDraw recognises the finished state.
        mCurrentLevel = 10001.0f;
        if (mInstallGlowAnimationHelper != null) {
            // The glow helper is released and dropped; refreshDownloadStatus creates a new one the
            // next time it runs.
            mInstallGlowAnimationHelper.stopAnimatorFromDownloadAnimThread();
            mInstallGlowAnimationHelper.releaseResource();
            mInstallGlowAnimationHelper = null;
        }
        postInvalidate();
        mAnimateHanlder.removeCallbacks(mAnimateRunnable);
        // The animation loop ends at its next condition check.
        mIsThreadIsRunning = false;
    }

    private void pauseAnimate() {
        Logger.verbose("BubbleImageView ", "pauseAnimate");
        // make the cliping drawable level to 0
        if (mEclipseDrawable != null) {
            // The ring is emptied; the loop itself ends because refreshDownloadStatus has set the
            // status to 1.
            mEclipseDrawable.setLevel(0);
        }
        postInvalidate();
        mAnimateHanlder.removeCallbacks(mAnimateRunnable);
    }

    /**
     * setShortCutInfo
     *
     * @param shortcutInfos shortcutInfos
     */
    public synchronized void setShortCutInfo(List<ShortcutInfo> shortcutInfos) {
        // The lists are created lazily, once, as copy-on-write lists for use by both threads.
        if (mShortcutInfos == null) {
            mShortcutInfos = new CopyOnWriteArrayList<>();
        }
        if (mPackageInfos == null) {
            mPackageInfos = new CopyOnWriteArrayList<>();
        }
        // The contents are replaced wholesale; passing null leaves both lists empty.
        mShortcutInfos.clear();
        mPackageInfos.clear();
        if (shortcutInfos != null) {
            mShortcutInfos.addAll(shortcutInfos);
            for (ShortcutInfo info : shortcutInfos) {
                if (info instanceof DownloadCutInfo) {
                    // Only DownloadCutInfo items contribute app ids.
                    mPackageInfos.add(((DownloadCutInfo) info).getDownloadAppId());
                }
            }
        }
        refreshDownloadStatus();
        // With nothing downloading the overlay is hidden at once.
        if (mDownloadStatus == 0 && mDownloadNum == 0) {
            stopAnimate();
        }
    }

    /**
     * the download progress
     *
     * @return totalForReturn
     */
    private float getDownloadProgress() {
        // Zero counted downloads means complete, which also keeps the division below from being by
        // zero.
        if (mDownloadNum == 0) {
            return 1.0f;
        }
        // Each counted download starts as a full share and each item still downloading swaps its
        // share for its progress; with two counted and one at 0.4 the result is (2 − 1 + 0.4) / 2
        // = 0.7. Counted ids no longer downloading stay as full shares.
        float totalPercent = mDownloadNum;
        if (mShortcutInfos == null) {
            Logger.err("BubbleImageView ", "getDownloadProgress shortcutInfos is null");
            stopAnimate();
            return 1.0f;
        }
        for (ShortcutInfo info : mShortcutInfos) {
            if (!(info instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
            // replace the full share of a downloading app with its actual progress
            if (downloadCutInfo.isInDownloadstatus()) {
                totalPercent = totalPercent - 1.0f + downloadCutInfo.getDownloadProgress();
            }
        }
        float totalForReturn = totalPercent / mDownloadNum;
        Logger.info("BubbleImageView ", String.format(Locale.ENGLISH, "mCurrentLevel is totalPercent=%f",
                totalForReturn));
        return totalForReturn;
    }

    /**
     * Get all download information, based on the download app id.
     *
     * @return the total number.
     */
    private int getAllDownloadInfos() {
        // mDownloadList is a plain ArrayList used from both threads, so it is read and changed
        // only under this lock.
        synchronized (this) {
            if (mShortcutInfos == null) {
                Logger.err("BubbleImageView ", "getAllDownloadInfos shortcutInfos is null");
                return 0;
            } else {
                // Remove data that is not in the current folder from the downList.
                mDownloadList.removeIf(
                        text -> !mPackageInfos.contains(text));
                // Ids are added when seen downloading and kept until they leave the folder or
                // refreshDownloadStatus clears the list, so the count covers every download seen
                // since the last clear, not only current ones.
                for (ShortcutInfo info : mShortcutInfos) {
                    if (!(info instanceof DownloadCutInfo)) {
                        continue;
                    }
                    DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
                    // get download info from dowmloadCutInfo
                    if (downloadCutInfo.isInDownloadstatus()) {
                        // get download app id
                        String packageName = downloadCutInfo.getDownloadAppId();
                        if (!mDownloadList.contains(packageName)) {
                            mDownloadList.add(packageName);
                        }
                    }
                }
                // This count is the denominator used by getDownloadProgress.
                return mDownloadList.size();
            }
        }
    }

    private boolean isInstallingAppInProgress() {
        if (mShortcutInfos == null) {
            Logger.err("BubbleImageView ", "isInstallingAppInProgress shortcutInfos is null");
            stopAnimate();
            return false;
        }
        for (ShortcutInfo info : mShortcutInfos) {
            // Any single item in install status makes the result true.
            if (info instanceof DownloadCutInfo && ((DownloadCutInfo) info).isInstallStatus()) {
                return true;
            }
        }
        return false;
    }

    private void refreshDownloadStatus() {
        if (mShortcutInfos == null) {
            Logger.err("BubbleImageView ", "refreshDownloadStatus shortcutInfos is null");
            stopAnimate();
            return;
        }
        // Recreated after stopAnimate or releaseResources has dropped the helper.
        if (mInstallGlowAnimationHelper == null) {
            mInstallGlowAnimationHelper = new InstallGlowAnimation(mIconSize);
            mInstallGlowAnimationHelper.createGlowAnimator();
        }
        int totalDownloadNum = getAllDownloadInfos();
        // When the count changes, the current level jumps to the recomputed progress instead of
        // animating from a base computed with the old count.
        if (totalDownloadNum != mDownloadNum) {
            mDownloadNum = totalDownloadNum;
            mCurrentLevel = getDownloadProgress() * 10000.0f;
        }

        // Checks run in this order: all paused gives status 1, any install in progress gives
        // status 2, every item at status 100 gives 0 with target 0 and a stop, and otherwise 0
        // with a full target.
        if (isAllDownloadPause()) {
            mDownloadStatus = 1;
            pauseAnimate();
        } else if (isInstallingAppInProgress()) {
            mDownloadStatus = 2;
            mModifyLevel = getDownloadProgress() * 10000.0f;
        } else if (isAllNoDownload()) {
            mDownloadStatus = 0;
            mModifyLevel = 0.0f;
            stopAnimate();
        } else {
            mDownloadStatus = 0;
            mModifyLevel = 10000.0f;
            synchronized (this) {
                // Clearing the list makes the next count start from the items downloading at that
                // time.
                mDownloadList.clear();
            }
        }
        // Ensure that animations are executed
        if (mDownloadStatus == 2 && !mIsThreadIsRunning) {
            startAnimate(0);
        }
        if (mDownloadStatus == 0
                && mDownloadNum == 0 && !mIsThreadIsRunning) {
            stopAnimate();
        }
        if (mDownloadNum > 0) {
            Logger.info("BubbleImageView ", String.format(Locale.ROOT, "getAllDownloadInfos mDownloadNum is %d."
                    + "downloadStatus is %d.mIsThreadIsRunning is %b", mDownloadNum, mDownloadStatus,
                    mIsThreadIsRunning));
        }
    }

    /**
     * Returns false as soon as an item whose status is neither 4 nor 0 is in install status;
     * otherwise true only if some item has status 4 or 0. A folder without download items gives
     * false.
     */
    private boolean isAllDownloadPause() {
        boolean isAllDownloadPause = false;
        for (ShortcutInfo info : mShortcutInfos) {
            if (!(info instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
            if (downloadCutInfo.getDownloadStatus() == 4
                    || downloadCutInfo.getDownloadStatus() == 0) {
                isAllDownloadPause = true;
            } else if (downloadCutInfo.isInstallStatus()) {
                return false;
            }
        }
        return isAllDownloadPause;
    }

    /**
     * A folder without download items gives true.
     */
    private boolean isAllNoDownload() {
        if (mShortcutInfos == null) {
            Logger.err("BubbleImageView ", "isAllNoDownload shortcutInfos is null");
            stopAnimate();
            return false;
        }
        for (ShortcutInfo info : mShortcutInfos) {
            if (!(info instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
            if (downloadCutInfo.getDownloadStatus() != 100) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no item is in install status, ignoring low-frequency apps already at status 10 or
     * 12; an empty folder gives true.
     */
    private boolean isAllDownloadComplete() {
        if (mShortcutInfos == null) {
            Logger.err("BubbleImageView ", "isAllDownloadComplete shortcutInfos is null");
            stopAnimate();
            return false;
        }
        for (ShortcutInfo info : mShortcutInfos) {
            if (!(info instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
            if (!isLowFrequencyInstalled(downloadCutInfo) && downloadCutInfo.isInstallStatus()) {
                return false;
            }
        }
        return true;
    }

    private boolean isLowFrequencyInstalled(DownloadCutInfo info) {
        // Only apps registered with LowFrequencyAppManager can count as installed here.
        if (!LowFrequencyAppManager.getInstance().isLowFrequencyApp(info.getDownloadAppId())) {
            return false;
        }
        return info.getDownloadStatus() == 10
                || info.getDownloadStatus() == 12;
    }

    /**
     * Runs on the animation thread each frame, so the FromDownloadAnimThread stop variant is used
     * here.
     */
    private void startInstallingAnimation() {
        if (mInstallGlowAnimationHelper == null) {
            return;
        }
        if (mEclipseDrawable == null) {
            mInstallGlowAnimationHelper.stopAnimatorFromDownloadAnimThread();
            return;
        }
        // verify that the installation of the complete at the same time rotation animation has ended
        if (mEclipseDrawable.getLevel() == 10000
                && Float.compare(mEclipseDrawable.getCircleRadiusRatio(), 0.7f)
                == 0) {
            if (mInstallGlowAnimationHelper.isAnimatorRunning()) {
                return;
            }
            mInstallGlowAnimationHelper.startAnimator();
        } else {
            mInstallGlowAnimationHelper.stopAnimatorFromDownloadAnimThread();
        }
    }

    /**
     * Runs on the main executor; over 300 ms the radius ratio grows from 0.7 to 1.4 with an
     * invalidate each frame, and once it is above 0.7 the glow conditions no longer hold.
     */
    private void startDownloadCompleteAnim(final HwScaledRoundEclipseClipDrawable clipDrawable) {
        if (clipDrawable == null) {
            Logger.err("BubbleImageView ", "startDownloadCompleteAnim drawable is null");
            return;
        }
        float startRadius = 0.7f;
        float endRadius = 1.4f;
        // Set before the animator starts so doDownloadAnimation does not queue another one.
        mIsDownloadCompleteAnimating = true;
        if (mInstallGlowAnimationHelper != null) {
            // The plain stopAnimator is used here because this runs on the main executor.
            mInstallGlowAnimationHelper.stopAnimator();
        }
        final ValueAnimator valueAnimator = LauncherAnimUtils.ofFloat(startRadius, endRadius);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) valueAnimator.getAnimatedValue();
            clipDrawable.setCircleRadiusRatio(value);
            invalidate();
        });
        valueAnimator.start();
    }

    /**
     * release resource
     */
    public void releaseResources() {
        Logger.info("BubbleImageView ", "releaseResources");
        // After this the drawable is null, so drawable updates in doDownloadAnimation and the glow
        // code are skipped through their null checks.
        setImageDrawable(null);
        mEclipseDrawable = null;
        if (mInstallGlowAnimationHelper != null) {
            mInstallGlowAnimationHelper.releaseResource();
            mInstallGlowAnimationHelper = null;
        }
    }

    /**
     * Set blur background scale
     * @param blurScale background scale
     * @param alpha background alpha
     */
    public void setBlurBackgroundChange(float blurScale, float alpha) {
        // The scale takes effect on the next blur draw in edit mode; the alpha is forwarded only
        // when a background exists.
        mBlurScale = blurScale;
        if (mBlurFolderBackground != null) {
            mBlurFolderBackground.setEditAlpha(alpha);
        }
    }

    /**
     * May be null when real-time blur is not in use.
     */
    public BlurFolderBackground getFolderIconBlurBackground() {
        return mBlurFolderBackground;
    }

    /**
     * get icon location in screen
     * @return position
     */
    public int[] getLocation() {
        // Screen position plus the inset offset from the last blur draw.
        return mLocation;
    }
}
