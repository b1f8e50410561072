/*
 * Routes fold animations between three display modes (main, full, global shell) by keeping one
 * BaseFoldAnim per unordered mode pair and delegating most calls to the active one.
 * switchMultiFoldAnim reads the new display mode into the shared StateChangeInfo, looks up the
 * pair's animation, and ends and releases the previous one before swapping. That same
 * StateChangeInfo instance is handed to MultiFoldAnimationCreator, which derives interpolator
 * ranges and a vertical offset from it when createFoldAnimation runs. Playing attaches a start
 * listener that reports the mode transition and whether a secondary page exists.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.RectF;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MultiFoldAnimation extends BaseFoldAnim {
    /**
     * Compared against HwFoldScreenManagerEx.getDisplayMode() values through StateChangeInfo.
     */
    static final int MODE_MAIN = 1;
    static final int MODE_FULL = 2;
    static final int MODE_GLOBAL_SHELL = 7;
    private static final String TAG = "MultiFoldAnimation";
    /**
     * Keys match in either direction because StateChangeInfo equality is symmetric, so three
     * entries cover all six ordered transitions.
     */
    private final HashMap<StateChangeInfo, BaseFoldAnim> mFoldAnimMap = new HashMap<>();
    /**
     * This single mutable instance is updated on every switch and used as the lookup key. The map
     * keys are separate instances, so mutating it never disturbs the map.
     */
    private final StateChangeInfo mStateChangeInfo;
    private final MultiFoldAnimationCreator mAnimCreator;

    private BaseFoldAnim mBaseFoldAnim;
    private int mIsSecondaryPageExist;
    /**
     * Written by switchMultiFoldAnim and read by isNeedExecuteEndRunnerDelay.
     */
    private boolean mIsStateChanged = false;

    public MultiFoldAnimation() {
        int displayMode = HwFoldScreenManagerEx.getDisplayMode();
        // Starting with pre equal to current means isStateChanged is false until the mode actually
        // differs.
        mStateChangeInfo = new StateChangeInfo(displayMode, displayMode);
        mAnimCreator = new MultiFoldAnimationCreator();
        mAnimCreator.setStateChange(mStateChangeInfo);

        // one animation per display mode pair, in either direction
        mFoldAnimMap.put(new StateChangeInfo(MODE_FULL, MODE_MAIN), new FoldAnimationFM(mAnimCreator));
        mFoldAnimMap.put(new StateChangeInfo(MODE_FULL, MODE_GLOBAL_SHELL), new FoldAnimationFG(mAnimCreator));
        mFoldAnimMap.put(new StateChangeInfo(MODE_MAIN, MODE_GLOBAL_SHELL), new FoldAnimationMG(mAnimCreator));
        // The full/global-shell animation is the active one before any mode switch.
        mBaseFoldAnim = mFoldAnimMap.get(new StateChangeInfo(MODE_FULL, MODE_GLOBAL_SHELL));
    }

    public void switchMultiFoldAnim() {
        // This shifts the old current mode into pre before storing the new one.
        mStateChangeInfo.setCurrentDisplayMode(HwFoldScreenManagerEx.getDisplayMode());
        mIsStateChanged = mStateChangeInfo.isStateChanged();
        // Captured even when the mode did not change, so the next report uses a fresh value.
        mIsSecondaryPageExist = FoldAnimationManager.getInstance().isSecondaryPageExist();
        if (!mIsStateChanged) {
            Logger.info(TAG, "not displayMode change on configurationChange");
            return;
        }
        // Example: pre 1 (main), current 2 (full) has hash 1^2 = 3 and equals the key (2, 1), so
        // FoldAnimationFM is found.
        BaseFoldAnim foldAnim = mFoldAnimMap.get(mStateChangeInfo);
        if (foldAnim == null) {
            Logger.err(TAG, "state error,%s", mStateChangeInfo);
            return;
        }
        // The old animation is ended and released before the swap. When the new pair maps to the
        // same instance, it is released and then reused, with its navigation bitmap rebuilt.
        mBaseFoldAnim.endAnimation();
        mBaseFoldAnim.releaseData();
        mBaseFoldAnim = foldAnim;
        foldAnim.createNavigationBitmap();
        Logger.info(TAG, "%s , foldAnim=%s", mStateChangeInfo, mBaseFoldAnim.getClass().getSimpleName());
    }

    @Override
    public void createFoldAnimation(int needClip) {
        // Pushes the latest modes to the creator so its interpolator range and Y offset match this
        // transition, and recomputes cell centers from the current layout.
        mAnimCreator.setStateChange(mStateChangeInfo);
        mAnimCreator.initCellPosCenterXRange();
        FoldAnimationManager.getInstance().setIsNeedWallpaperOffset(false);
        mBaseFoldAnim.createFoldAnimation(needClip);
    }

    @Override
    public void prepareFirstFrameForWallpaper(int isLoadingOver) {
        mBaseFoldAnim.prepareFirstFrameForWallpaper(isLoadingOver);
    }

    @Override
    public void playFoldAnimation(List<Runnable> endRunnerList) {
        addMultiFoldAnimationReportListener();
        mBaseFoldAnim.playFoldAnimation(endRunnerList);
    }

    private void addMultiFoldAnimationReportListener() {
        AnimatorSet animatorSet = mBaseFoldAnim.getFoldAnimSet();
        if (animatorSet == null) {
            return;
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The state is read when the set starts, so the report reflects the transition
                // current at that moment.
                StateChangeInfo stateChangeInfo = mAnimCreator.getStateChangeInfo();
                LauncherReporterUtils.reportMultiFoldAnimation(
                        stateChangeInfo.getPreDisplayMode(), stateChangeInfo.getCurrentDisplayMode(),
                        mIsSecondaryPageExist);
            }
        });
    }

    @Override
    public boolean isOrientationChange() {
        return mBaseFoldAnim.isOrientationChange();
    }

    @Override
    public boolean isNeedExecuteEndRunnerDelay(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        // Screen width in pixels of the current layout, compared with the width before the change.
        int displayWidth = LayoutUtil.getScreenSize(launcher, false, false, false).x;
        // workspace isn't loading, display width changed, display mode changed and orientation unchanged.
        if (!launcher.isWorkspaceLoading() && oldDisplayWidth != displayWidth && mIsStateChanged
                && !isOrientationChange()) {
            return true;
        }
        Logger.warn(TAG, "isWorkspaceLoading: %b, isOrientationChange: %b,"
                        + " displayWidth: %d, oldDisplayWidth: %d,isStateChanged: %b",
                launcher.isWorkspaceLoading(), isOrientationChange(), displayWidth, oldDisplayWidth, mIsStateChanged);
        return false;
    }

    @Override
    public boolean isNeedClipWallpaper() {
        return mBaseFoldAnim.isNeedClipWallpaper();
    }

    @Override
    public RectF getWallpaperAnimFrom() {
        return mBaseFoldAnim.getWallpaperAnimFrom();
    }

    @Override
    public RectF getWallpaperAnimTo() {
        return mBaseFoldAnim.getWallpaperAnimTo();
    }

    @Override
    public boolean isWallpaperOffsetCompensate() {
        return mBaseFoldAnim.isWallpaperOffsetCompensate();
    }

    @Override
    public void speedUpAnimation() {
        // Only the full/main animation is sped up; the other two ignore this call.
        if (mBaseFoldAnim instanceof FoldAnimationFM) {
            mBaseFoldAnim.speedUpAnimation();
        }
    }

    @Override
    public void releaseData() {
        mBaseFoldAnim.releaseData();
    }

    @Override
    public AnimatorSet getFoldAnimSet() {
        return mBaseFoldAnim.getFoldAnimSet();
    }

    /**
     * An unordered pair of display modes used both as the live transition state and as map keys.
     */
    static class StateChangeInfo {
        private int mCurrentDisplayMode;
        private int mPreDisplayMode;

        public StateChangeInfo(int preDisplayMode, int currentDisplayMode) {
            this.mCurrentDisplayMode = currentDisplayMode;
            this.mPreDisplayMode = preDisplayMode;
        }

        @Override
        public int hashCode() {
            // XOR makes the hash order-independent, matching equals. For example, (1, 7) and (7,
            // 1) both give 6.
            return Objects.hashCode(mPreDisplayMode) ^ Objects.hashCode(mCurrentDisplayMode);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof StateChangeInfo)) {
                return false;
            }
            StateChangeInfo stateChangeInfo = (StateChangeInfo) obj;
            // True for the same pair in either order, so (2, 7) equals (7, 2).
            return (mPreDisplayMode == stateChangeInfo.mPreDisplayMode
                    && mCurrentDisplayMode == stateChangeInfo.mCurrentDisplayMode)
                    || (mPreDisplayMode == stateChangeInfo.mCurrentDisplayMode
                    && mCurrentDisplayMode == stateChangeInfo.mPreDisplayMode);
        }

        @Override
        public String toString() {
            return "displayModeChange: " + mPreDisplayMode + "->" + mCurrentDisplayMode;
        }

        public int getCurrentDisplayMode() {
            return mCurrentDisplayMode;
        }

        public int getPreDisplayMode() {
            return mPreDisplayMode;
        }

        public boolean isStateChanged() {
            return mPreDisplayMode != mCurrentDisplayMode;
        }

        public void setCurrentDisplayMode(int currentDisplayMode) {
            // Assignment order matters: pre must take the old current before it is overwritten.
            this.mPreDisplayMode = this.mCurrentDisplayMode;
            this.mCurrentDisplayMode = currentDisplayMode;
        }
    }
}
