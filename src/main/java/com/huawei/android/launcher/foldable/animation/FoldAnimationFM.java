/*
 * Builds the fold animation on top of InwardFoldAnimation: workspace children and the navigation
 * view slide horizontally by a fraction of mDisplayWidth, and hotseat children fade in from zero
 * alpha. When the set is created in full display mode, the manager's scene flag is set. While that
 * flag is set, the set's start blocks system fold changes, and its end or cancel clears the flag
 * and lifts the block 70 ms later. speedUpAnimation lets a caller cut the set short, ending it at
 * the 150 ms mark of playback, or at once if playback is already past it.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;

public class FoldAnimationFM extends InwardFoldAnimation {
    private static final String TAG = FoldAnimationFM.class.getSimpleName();

    private final MultiFoldAnimationCreator mAnimCreator;

    public FoldAnimationFM(MultiFoldAnimationCreator creator) {
        // A null creator is replaced with a new default one, so later calls use mAnimCreator
        // without checks.
        mAnimCreator = creator == null ? new MultiFoldAnimationCreator() : creator;
    }

    @Override
    protected AnimatorSet createAnimSet() {
        // The flag is recorded at set creation, before playback, so onAnimationStart and
        // speedUpAnimation can see whether the set began in full display mode.
        FoldAnimationManager.getInstance().setIsF2MAnimScene(FoldDeviceManager.isFullDisplayModeSafe());
        return AnimationManager.createInterruptAnimSet("fold_animation", 4112, AnimationManager.InterruptType.END);
    }

    @Override
    public void speedUpAnimation() {
        if (!FoldAnimationManager.getInstance().isF2MAnimScene()) {
            Logger.warn(TAG, "not f2m anim scene, not need speed up");
            return;
        }
        if (mFoldAnimSet == null) {
            Logger.warn(TAG, "anim set is null");
            return;
        }
        // Playback past 150 ms ends now; earlier, the end is deferred to the 150 ms mark. For
        // example, 40 ms played gives a 110 ms delay.
        final long currentPlayTime = mFoldAnimSet.getCurrentPlayTime();
        if (currentPlayTime > 150L) {
            Logger.info(TAG, "end anim immediately");
            endAnimAndNotifyNotBlock(0, true);
        } else {
            final long interval = 150L - currentPlayTime;
            Logger.info(TAG, "end anim after " + interval + "ms");
            endAnimAndNotifyNotBlock(interval, true);
        }
    }

    /**
     * Both tasks run on the main executor. The end step is skipped when isNeedEnd is false, as
     * when called from the end listener after the set has finished.
     */
    private void endAnimAndNotifyNotBlock(long delay, boolean isNeedEnd) {
        // Negative delays are treated as zero before the cap below.
        final long sendMessageDelay = (delay < 0) ? 0 : delay;
        // the delay is capped at 150 ms; the unblock notification follows 70 ms after the end
        final long finalDelay = Math.min(sendMessageDelay, 150L);
        if (isNeedEnd) {
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (mFoldAnimSet != null) {
                    mFoldAnimSet.end();
                }
            }, finalDelay);
        }
        Executors.MAIN_EXECUTOR.execute(() -> {
            // The unblock is sent only while a block is active, so a later end call sends no extra
            // unblock once the first has lifted it.
            if (FoldAnimationManager.getInstance().isBlockSystemFoldChange()) {
                FoldAnimationManager.getInstance().notifyBlockSysFoldChange(false);
            }
        }, finalDelay + 70L);
    }

    @Override
    public void createFoldAnimation(int foldType) {
        super.createFoldAnimation(foldType);
        // Relies on super having built mFoldAnimSet.
        mFoldAnimSet.addListener(createAnimationListener());
    }

    private Animator.AnimatorListener createAnimationListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FoldAnimationManager.getInstance().setIsF2MAnimScene(false);
                endAnimAndNotifyNotBlock(0, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancel reuses the end handling, so the scene flag is cleared and the block
                // lifted either way.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // System fold changes are blocked only for a set created in full display mode. The
                // block stays until the end listener schedules its release.
                if (FoldAnimationManager.getInstance().isF2MAnimScene()) {
                    FoldAnimationManager.getInstance().notifyBlockSysFoldChange(true);
                }
            }
        };
    }

    @Override
    protected void createNavigationAnim(Launcher launcher) {
        if (launcher == null || launcher.getQuickNaviView() == null || mFoldAnimSet == null) {
            Logger.warn(TAG, "createNavigationAnim failed");
            return;
        }
        final View view = launcher.getQuickNaviView();
        // The navigation view is placed at the offset before playback, with the creator's
        // translation animator built for that same offset.
        final PointF transParam = getAnimTrans(view);
        final ValueAnimator animator = mAnimCreator.createIconTransAnim(view, transParam);
        view.setTranslationX(transParam.x);
        recordAnimPropChange(view, AnimationProperty.TRANSLATION_X);
        mFoldAnimSet.play(animator);
    }

    /**
     * Requires mFoldAnimSet to exist. The view is hidden at alpha 0 before its alpha animator
     * plays.
     */
    protected void addChildAlphaAnim(View view) {
        if (view == null) {
            Logger.warn(TAG, "addChildAlphaAnim, view is null");
            return;
        }
        final Animator animator = mAnimCreator.createIconAlphaAnim(view, true);
        view.setAlpha(0.0f);
        recordAnimPropChange(view, AnimationProperty.ALPHA);
        mFoldAnimSet.play(animator);
    }

    @Override
    protected void addChildTransAnim(View child, int originX, int toX) {
        final PointF transParam = getAnimTrans(child);
        float oriX;
        // ImageView children take their center from their layout params; other views use their
        // on-screen center.
        if (child instanceof ImageView) {
            oriX = ViewUtils.getViewCenterFromLayoutParam(child).x;
        } else {
            oriX = ViewUtils.getViewCenterOnScreen(child).x;
        }
        final ValueAnimator animator = mAnimCreator.createIconTransAnim(child, oriX, transParam);
        mFoldAnimSet.play(animator);
    }

    private PointF getAnimTrans(View view) {
        // Full display mode shifts left by half the display width, and other modes shift right by
        // three quarters. For example, a width of 2000 gives -1000 or 1500; y is always 0.
        final float xScale = FoldDeviceManager.isFullDisplayModeSafe() ? -0.5f : 0.75f;
        return new PointF(mDisplayWidth * xScale, 0f);
    }

    @Override
    protected String getAnimTraceTag() {
        return FoldDeviceManager.isFullDisplayModeSafe() ? "multiFoldAnimF2M" : "multiFoldAnimM2F";
    }

    @Override
    protected void createHotSeatIconAlphaAnim(Launcher launcher) {
        // Both the regular and the recent hotseat children fade in; each list is skipped when its
        // param is null.
        if (mHotSeatParam != null) {
            mHotSeatParam.mAnimChildList.forEach(this::addChildAlphaAnim);
        }
        if (mHotSeatRecentParam != null) {
            mHotSeatRecentParam.mAnimChildList.forEach(this::addChildAlphaAnim);
        }
    }
}
