package com.huawei.android.launcher.foldable.animation;

import android.animation.AnimatorSet;
import android.graphics.RectF;

import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * play fold animation base
 *
 */
public class BaseFoldAnim {
    /**
     * return the wallpaper range of visibility animation start
     */
    protected RectF mWallpaperAnimFrom = new RectF();

    /**
     * return the wallpaper range of visibility animation end
     */
    protected RectF mWallpaperAnimTo = new RectF();

    /**
     * wallpaper offset compensation
     */
    protected boolean isWallpaperOffsetCompensate = false;

    /**
     * The animation of the fold being played, null while none is built.
     */
    protected AnimatorSet mFoldAnimSet;

    /**
     * Default only logs and ignores the multiplier.
     */
    public void prepareFirstFrameForWallpaper(int wallpaperPosMultiplier) {
        Logger.info("BaseFoldAnim", "prepareFirstFrameForWallpaper");
    }

    /**
     * A negative duration falls back to 500 ms; zero is passed through unchanged.
     */
    public void doWallpaperAnim(int duration) {
        if (duration < 0) {
            duration = 500;
        }
        HwWallpaperAnimation.startWallpaperAnimation("move", duration);
    }

    public void createFoldAnimation(int animJudge) {
        Logger.info("BaseFoldAnim", "createFoldAnimation");
    }

    public void playFoldAnimation(List<Runnable> endRunners) {
        Logger.info("BaseFoldAnim", "playFoldAnimation");
    }

    /**
     * Returns the field itself, so a caller that edits the rectangle changes this object's state.
     */
    public RectF getWallpaperAnimFrom() {
        return mWallpaperAnimFrom;
    }

    public RectF getWallpaperAnimTo() {
        return mWallpaperAnimTo;
    }

    public boolean isWallpaperOffsetCompensate() {
        return isWallpaperOffsetCompensate;
    }

    /**
     * release Data
     */
    public void releaseData() {
        Logger.dbg("BaseFoldAnim", "releaseData");
    }

    /**
     * is need clip wallpaper
     * @return true/false
     */
    public boolean isNeedClipWallpaper() {
        // Default never asks for the wallpaper to be clipped.
        return false;
    }

    /**
     * is need execute endrunner delay
     *
     * @param delay delay time
     * @return true/false
     */
    public boolean isNeedExecuteEndRunnerDelay(int delay) {
        // Default never delays the end runners; the delay argument is ignored.
        return false;
    }

    public AnimatorSet getFoldAnimSet() {
        return mFoldAnimSet;
    }

    public void clearFoldAnimSet() {
        mFoldAnimSet = null;
    }

    /**
     * Ends a running fold animation at its final state.
     */
    public void endAnimation() {
        if (mFoldAnimSet != null && mFoldAnimSet.isRunning()) {
            mFoldAnimSet.end();
        }
    }

    /**
     * Default has no animation to hurry; the full-to-main animation overrides it.
     */
    public void speedUpAnimation() {
        Logger.info("BaseFoldAnim", "speedUpAnimation");
    }

    /**
     * Default reports no orientation change with the fold.
     */
    public boolean isOrientationChange() {
        return false;
    }

    /**
     * Default draws no navigation bar snapshot; animations that move the bar override it.
     */
    public void createNavigationBitmap() {
        Logger.info("BaseFoldAnim", "createNavigationBitmap");
    }
}
