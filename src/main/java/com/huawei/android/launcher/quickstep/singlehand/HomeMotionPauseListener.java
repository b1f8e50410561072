/*
 * On the home screen, turns a confirmed pause into the single-hand animation. It builds a
 * SingleHandAnim with the optional callback and attaches a listener that unregisters the scale
 * receiver, notifies the callback and clears the gesture flag on end. The mode setting is written
 * before the animation runs; for the right side only the scale receiver is registered here, while
 * for the left the animator starts at once.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.utils.Logger;

/**
 * 处理桌面的单手切换
 *
 */
public class HomeMotionPauseListener extends BaseMotionPauseListener {
    private static final String TAG = "HomeMotionPauseListener ";

    public HomeMotionPauseListener(Context context) {
        super(context);
    }

    public void setAnimCallBack(SingleHandAnimCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void startSingleAnim(boolean isToRight) {
        super.startSingleAnim(isToRight);
        if (mContext == null) {
            Logger.err(TAG, "startSingleAnim mContext is null");
            return;
        }

        SingleHandAnim singleHandAnim = new SingleHandAnim(mContext);
        if (mCallBack != null) {
            singleHandAnim.setCallback(mCallBack);
        }
        AnimatorSet singleHandAnimator = singleHandAnim.getSingleHandAnim(isToRight, false);
        if (singleHandAnimator == null) {
            return;
        }

        // Completion callback handed to the adapter, together with 350 ms, that also clears the
        // gesture-in-progress flag.
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack completeCallBack =
                () -> LauncherAnimUtils.setIsSingleHandGestureDoing(false);
        singleHandAnimator.addListener(new LauncherAnimatorListenerAdapter(
                completeCallBack, 350L) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pairs with registerScaleReceiver on the right-side path below.
                singleHandAnim.unregisterScaleReceiver();
                Logger.info(TAG, "single hand onAnimationEnd");
                SingleHandAnimCallBack callBack = HomeMotionPauseListener.this.mCallBack;
                if (callBack != null) {
                    callBack.singleHandAnimEnd();
                }
                LauncherAnimUtils.setIsSingleHandGestureDoing(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(TAG, "single hand onAnimationStart");
            }
        });

        // Written before the animator starts, so the setting changes while the animation plays.
        goSingleHand(isToRight);

        // The right-side animator is not started here; only the scale receiver is registered.
        if (isToRight) {
            singleHandAnim.registerScaleReceiver();
        } else {
            singleHandAnimator.start();
        }
    }
}
