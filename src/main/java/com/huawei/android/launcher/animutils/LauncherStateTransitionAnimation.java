package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.quickstep.util.PendingAnimation;
import com.huawei.android.launcher.utils.Logger;

/**
 * Switches a drawer launcher between the home screen and the all-apps drawer: the drawer slides
 * up and fades in over the blurred, dimmed wallpaper (the drag layer's) while the home screen fades
 * out, and the reverse. It knows whether the drawer is shown and which way a switch is running.
 */
public class LauncherStateTransitionAnimation {
    private static final String TAG = "LauncherStateTransitionAnimation";
    private static final long WORKSPACE_ANIM_DURATION = 300L;
    // the drag layer's dim behind the drawer, so that its light text reads on a white wallpaper
    // (5:1 or more, the blurred wallpaper unread or not)
    private static final float APPS_BACKGROUND_ALPHA = 0.75f;

    private final DrawerLauncher mLauncher;
    private boolean mIsShowing;
    private boolean mIsAnimateToAllApps;
    private boolean mIsAnimateToWorkSpace;
    private AnimatorSet mOutAnimation;
    private UserControlledAnimationConfig mUserControlledAnimation;

    /**
     * A switch that the user's gesture drives (its play time follows the finger) instead of a
     * timed run.
     */
    public static class UserControlledAnimationConfig {
        private final AnimatorSet mAnimatorSet;

        public UserControlledAnimationConfig(AnimatorSet animatorSet) {
            mAnimatorSet = animatorSet;
        }

        public AnimatorSet getAnimatorSet() {
            return mAnimatorSet;
        }
    }

    public LauncherStateTransitionAnimation(DrawerLauncher launcher) {
        mLauncher = launcher;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public boolean isAnimateToAllApps() {
        return mIsAnimateToAllApps;
    }

    public boolean isAnimateToWorkSpace() {
        return mIsAnimateToWorkSpace;
    }

    public boolean isOutAnimStarted() {
        return mOutAnimation != null && mOutAnimation.isStarted();
    }

    public AnimatorSet getOutAnimation() {
        return mOutAnimation;
    }

    public void setCurrentUserControlledAnimation(UserControlledAnimationConfig config) {
        mUserControlledAnimation = config;
    }

    /**
     * The switch to (or from) the drawer, for the caller to play.
     */
    public PendingAnimation getAppAnimation(boolean isAnimateToAllApps, long duration) {
        return new PendingAnimation(createAnimation(isAnimateToAllApps, duration));
    }

    /**
     * Shows the drawer at once, as after a rotation while it was open.
     */
    public void goToAllAppsWithoutAnimation(AllAppsContainerView appsView) {
        cancelUserControlledAnimation();
        setShownState(true, appsView);
    }

    /**
     * Leaves the drawer for a home screen in the given state (normal, or edit while an app is
     * dragged out of the drawer).
     */
    public void startAnimationToWorkspace(GridPagedWorkspace.State toState, boolean animated) {
        Logger.info(TAG, "startAnimationToWorkspace " + toState + " animated " + animated);
        cancelUserControlledAnimation();
        if (animated) {
            createAnimation(false, WORKSPACE_ANIM_DURATION).start();
        } else {
            setShownState(false, mLauncher.getAppsView());
            mLauncher.onStateAnimationTransitionEnd();
        }
    }

    /**
     * Leaves the drawer for the home screen's edit mode while an app is dragged out of it.
     */
    public void animateToSpringLoaded(GridPagedWorkspace.State toState) {
        startAnimationToWorkspace(toState, true);
    }

    private void cancelUserControlledAnimation() {
        if (mUserControlledAnimation != null) {
            mUserControlledAnimation.getAnimatorSet().cancel();
            mUserControlledAnimation = null;
        }
    }

    private AnimatorSet createAnimation(boolean toAllApps, long duration) {
        AllAppsContainerView appsView = mLauncher.getAppsView();
        View workspace = mLauncher.getWorkspace();
        View hotseat = mLauncher.getHotseat();
        DragLayer dragLayer = mLauncher.getDragLayer();
        float shift = appsView.getResources().getDisplayMetrics().heightPixels * 0.1f;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(appsView, View.ALPHA, toAllApps ? 0f : 1f, toAllApps ? 1f : 0f),
                ObjectAnimator.ofFloat(appsView, View.TRANSLATION_Y, toAllApps ? shift : 0f, toAllApps ? 0f : shift),
                ObjectAnimator.ofFloat(workspace, View.ALPHA, toAllApps ? 0f : 1f),
                ObjectAnimator.ofFloat(hotseat, View.ALPHA, toAllApps ? 0f : 1f),
                ObjectAnimator.ofFloat(dragLayer, "backgroundAlpha", toAllApps ? 0f : APPS_BACKGROUND_ALPHA,
                        toAllApps ? APPS_BACKGROUND_ALPHA : 0f));
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(Curves.FRICTION_CURVES);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimateToAllApps = toAllApps;
                mIsAnimateToWorkSpace = !toAllApps;
                appsView.setVisibility(View.VISIBLE);
                workspace.setVisibility(View.VISIBLE);
                hotseat.setVisibility(View.VISIBLE);
                if (toAllApps) {
                    dragLayer.setBlurEffect(Utilities.getBlurDrawable(mLauncher), true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimateToAllApps = false;
                mIsAnimateToWorkSpace = false;
                if (mOutAnimation == animation) {
                    mOutAnimation = null;
                }
                if (!mIsCancelled) {
                    setShownState(toAllApps, appsView);
                    appsView.onLauncherTransitionEnd(true);
                    mLauncher.onStateAnimationTransitionEnd();
                }
            }
        });
        if (!toAllApps) {
            mOutAnimation = animatorSet;
        }
        return animatorSet;
    }

    private void setShownState(boolean isShowing, AllAppsContainerView appsView) {
        mIsShowing = isShowing;
        appsView.setAlpha(1f);
        appsView.setTranslationY(0f);
        appsView.setVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
        mLauncher.getWorkspace().setAlpha(isShowing ? 0f : 1f);
        mLauncher.getHotseat().setAlpha(isShowing ? 0f : 1f);
        mLauncher.getDragLayer().setBackgroundAlpha(isShowing ? APPS_BACKGROUND_ALPHA : 0f);
        mLauncher.getDragLayer().setBlurEffect(isShowing ? Utilities.getBlurDrawable(mLauncher) : null, false);
        mLauncher.refreshNavAfterAppShowStatusChanged(isShowing);
    }
}
