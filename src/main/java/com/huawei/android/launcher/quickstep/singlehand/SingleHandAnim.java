/*
 * Builds the animator set that plays when the screen enters single-hand mode: a 0-to-1 window
 * progress animator reported to SingleHandAnimCallBack, a background alpha animator for the home
 * gesture, and, for compact or home gestures, a slide of one recents card off screen.
 * getSingleHandAnim rebuilds the shared animator list and stores the new set in mAnimatorSet
 * without starting it. Once registerScaleReceiver has run, each change of the global
 * "single_hand_scales" setting starts the most recently built set if it is not already running, so
 * the set should be built before that setting changes. unregisterScaleReceiver removes that link.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class SingleHandAnim {
    private Context mContext;

    // 单手模式动效 animatorSet
    private AnimatorSet mAnimatorSet;

    /**
     * The fast_out_slow_in curve, shared by the window progress animator and the card slide.
     */
    private Interpolator mInterpolator;

    /**
     * Holds the animators for the current build. It is reused across builds and is cleared, with
     * listeners removed, at the start of each one.
     */
    private List<Animator> mAnimators = new ArrayList<>(16);

    // Call Back
    private SingleHandAnimCallBack mCallback;

    // 屏幕宽
    private int mScreenWidth;

    private ContentResolver mContentResolver;

    // 单手缩放比例变化监听
    private ContentObserver mScaleObserver;

    /**
     * The resolver is cached here for later setting reads and for observer registration.
     */
    SingleHandAnim(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        init(context);
    }

    private void init(Context context) {
        // Real screen width in pixels along x, used as the distance a recents card slides. It is
        // read once here and not refreshed.
        mScreenWidth = LayoutUtil.getScreenRealSize(context).x;
        mInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
    }

    /**
     * Each call replaces mAnimatorSet, so the scale observer will start only the newest set.
     */
    AnimatorSet getSingleHandAnim(boolean isCompactGesture, boolean isHomeGesture) {
        mAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        createGoSingleHandAnim(isCompactGesture, isHomeGesture);
        return mAnimatorSet;
    }

    private void createGoSingleHandAnim(boolean isCompactGesture, boolean isHomeGesture) {
        // 1.移除监听，清除动画list
        for (final Animator animator : mAnimators) {
            animator.removeAllListeners();
        }
        mAnimators.clear();
        Logger.info("SingleHandAnim ", "go single hand mode:" + (isCompactGesture ? "right" : "left"));

        // 2.创建窗口缩放动画
        addWindowAnimation(isCompactGesture);

        // 3.created bg anim (maybe blur)
        addBgAnimation(isHomeGesture);

        // 4.created recentview disappear anim
        if (isCompactGesture || isHomeGesture) {
            addFadeOutRecentsView(isCompactGesture, isHomeGesture);
        }

        // 5.添加动画
        if (isHomeGesture) {
            // AnimatorSet.setDuration applies to every child and overrides their own durations:
            // 400 ms for the home gesture, 350 ms otherwise.
            mAnimatorSet.setDuration(400);
        } else {
            mAnimatorSet.setDuration(350);
        }
        // All animators run in parallel. With neither flag set, only the window animator is in the
        // list.
        mAnimatorSet.playTogether(mAnimators);
    }

    private void addWindowAnimation(final boolean isCompactGesture) {
        // 屏幕缩放,添加窗口缩放动画
        final ValueAnimator appWindowAnim = LauncherAnimUtils.ofFloat(0, 1f);
        appWindowAnim.setInterpolator(mInterpolator);
        // Progress is the interpolated 0..1 value. It is forwarded with the gesture flag on every
        // frame and dropped while no callback is set.
        appWindowAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            if (mCallback != null) {
                mCallback.updateCurrentWindow(progress, isCompactGesture);
            }
        });
        mAnimators.add(appWindowAnim);
    }

    private void addBgAnimation(final boolean isHomeGesture) {
        if (isHomeGesture) {
            ValueAnimator bgAlpha = LauncherAnimUtils.ofFloat(0, 1f);
            bgAlpha.setInterpolator(Curves.FRICTION_CURVES);
            bgAlpha.addUpdateListener(animation -> {
                // The launcher is looked up on every frame, so any frame where it or its drag
                // layer is gone is skipped.
                Launcher launcher = Launcher.getLauncher();
                if (launcher == null || launcher.getDragLayer() == null) {
                    return;
                }
                float animValue = (float) animation.getAnimatedValue();
                launcher.getDragLayer().setBackgroundAlpha(animValue);
                // With recent blur, launcher content fades opposite to the background: at a value
                // of 0.25 the background alpha is 0.25, while the workspace, quick navigation view
                // and hotseat are at 0.75.
                if (UnifiedBlurUtils.isSupportRecentBlur()) {
                    Optional.ofNullable(launcher.getWorkspace())
                            .ifPresent(workspace -> workspace.setAlpha(1.0f - animValue));
                    Optional.ofNullable(launcher.getQuickNaviView())
                            .ifPresent(quickNavigationView -> quickNavigationView.setAlpha(1.0f - animValue));
                    Optional.ofNullable(launcher.getHotseat())
                            .ifPresent(launcherHotseat -> launcherHotseat.setAlpha(1.0f - animValue));
                }
            });
            mAnimators.add(bgAlpha);
        } else {
            Logger.info("SingleHandAnim ", "addBgAnimation is from home,no bg animation");
        }
    }

    public void registerScaleReceiver() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; onChange is delivered on that thread.
        Handler handler = new Handler();
        // Call unregisterScaleReceiver before registering again: the field holds only the latest
        // observer, so only that one can be unregistered.
        mScaleObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean isFlag) {
                doSigleHandScaleDataChange();
            }
        };
        Logger.info("SingleHandAnim ", "registerScaleReceiver");
        ContentObserverUtil.registerContentObserver(mContentResolver,
                Settings.Global.getUriFor("single_hand_scales"), true,
                mScaleObserver);
    }

    private void doSigleHandScaleDataChange() {
        try {
            // The scale is only logged; its value does not change the animation. A missing setting
            // throws, and the set is not started.
            float scale = Settings.Global.getFloat(mContentResolver, "single_hand_scales");
            Logger.info("SingleHandAnim ",
                    String.format(Locale.ENGLISH, "single_hand_scales is %f", scale));

            // Starts the last set built by getSingleHandAnim. Nothing happens before any set is
            // built or while one is running; a finished set starts again on the next change.
            if (mAnimatorSet != null && !mAnimatorSet.isRunning()) {
                mAnimatorSet.start();
                Logger.info("SingleHandAnim ", "home fade animator start");
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.err("SingleHandAnim ", "single_hand_scales setting not found");
        }
    }

    public void unregisterScaleReceiver() {
        if (mContentResolver != null && mScaleObserver != null) {
            ContentObserverUtil.unregisterContentObserver(mContentResolver, mScaleObserver);
            Logger.info("SingleHandAnim ", "unregisterScaleReceiver");
            // Clearing the field makes a second call a no-op.
            mScaleObserver = null;
        }
    }

    /**
     * Slides one card off screen by a full screen width. For the home gesture the card is the
     * previous page (compact) or the next page (otherwise). For other gestures it is the last
     * child. No animator is added when recents is missing or empty. When no such card exists, an
     * animator that only restores the recents view and current card is added.
     */
    private void addFadeOutRecentsView(final boolean isCompactGesture, final boolean isHomeGesture) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView) {
            final RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
            if (recentsView.getChildCount() == 0) {
                return;
            } else {
                // The card on the current page. When it is a TaskView, it is marked as the current
                // task by its id.
                View currentTask = recentsView.getChildAt(recentsView.getCurrentPage());
                if (currentTask instanceof TaskView) {
                    recentsView.setCurrentTask(((TaskView) currentTask).getTaskId());
                }
                // A neighbour lookup that yields null ends up in the restore-only branch below.
                View otherView = recentsView.getLastChildView();
                if (isHomeGesture) {
                    if (isCompactGesture) {
                        otherView = recentsView.getChildAt(recentsView.getCurrentPage() - 1);
                    } else {
                        otherView = recentsView.getChildAt(recentsView.getCurrentPage() + 1);
                    }
                }
                // Recents is raised above its siblings and forced opaque and visible so the slide
                // can be seen; FadeAnimListener sets it INVISIBLE when the animator ends.
                recentsView.bringToFront();
                Logger.info("SingleHandAnim ", "addFadeOutRecentsView set recentsView visibility");
                recentsView.setAlpha(1.0f);
                recentsView.setVisibility(View.VISIBLE);
                if (otherView == null) {
                    if (currentTask != null) {
                        // A FadeAnimListener on a plain animator restores the hidden current card
                        // to alpha 1 at the end.
                        if (isHomeGesture) {
                            Logger.info("SingleHandAnim ", "addFadeOutRecentsView current alpha 0");
                            // The card is hidden right away, before the animator starts, so it is
                            // not seen in between.
                            currentTask.setAlpha(0.0f);
                        }
                    }
                    ValueAnimator restoreAnim = LauncherAnimUtils.ofFloat(0, 1f);
                    restoreAnim.addListener(new FadeAnimListener(isHomeGesture, currentTask, recentsView));
                    mAnimators.add(restoreAnim);
                    return;
                }
                // Example with translationX 0 and width 1080: a home, non-compact gesture targets
                // 1080 (slide right), and every other case targets -1080 (slide left).
                float otherViewX = 0f;
                if (isHomeGesture) {
                    if (!isCompactGesture) {
                        otherViewX = otherView.getTranslationX() + mScreenWidth;
                    } else {
                        otherViewX = otherView.getTranslationX() - mScreenWidth;
                    }
                } else {
                    otherViewX = otherView.getTranslationX() - mScreenWidth;
                }
                // The slide starts from the card's present translationX, so a card that is already
                // offset still moves one full width.
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(otherView, "translationX",
                        otherView.getTranslationX(), otherViewX);
                fadeAnim.setInterpolator(mInterpolator);
                fadeAnim.addListener(new FadeAnimListener(isHomeGesture, currentTask, recentsView));
                mAnimators.add(fadeAnim);
            }
        }
    }

    public void setCallback(SingleHandAnimCallBack callback) {
        mCallback = callback;
    }

    /**
     * Ties the recents state to one animator's lifetime. For home gestures, the current card is
     * hidden at start and shown again at the end; recents is hidden at the end for every gesture.
     */
    private static class FadeAnimListener extends AnimatorListenerAdapter {
        private boolean mIsHomeGesture;
        private View mCurrentTask;
        private RecentsView mRecentsView;

        FadeAnimListener(boolean isHomeGesture, View currentTask, RecentsView recentsView) {
            mIsHomeGesture = isHomeGesture;
            mCurrentTask = currentTask;
            mRecentsView = recentsView;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (mCurrentTask != null && mIsHomeGesture) {
                Logger.info("SingleHandAnim ", "onAnimationStart currentTask set alpha 0");
                mCurrentTask.setAlpha(0.0f);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (mRecentsView != null) {
                mRecentsView.setVisibility(View.INVISIBLE);
            }
            if (mCurrentTask != null && mIsHomeGesture) {
                Logger.info("SingleHandAnim ", "onAnimationEnd currentTask set alpha 1");
                mCurrentTask.setAlpha(1.0f);
            }
        }
    }
}
