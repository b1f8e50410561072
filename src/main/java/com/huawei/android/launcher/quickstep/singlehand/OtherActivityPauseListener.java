/*
 * Handles single-hand switching on screens other than the home screen. checkPause adds the
 * requirement that the shared swipe state does not report the gesture as continued. When quick
 * switch is needed and direct mode is off, an animation plays and on its end writes either the
 * single-hand setting or the quick-switch side and type settings; otherwise the single-hand
 * setting is written at once with no animation.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.animutils.HwEaHelper;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.hwanimation.ExtremeAnimationEx;

/**
 * 桌面状态以外的其他界面执行单手切换
 */
public class OtherActivityPauseListener extends BaseMotionPauseListener {
    private static final String TAG = "OtherActivityPauseListener ";

    /**
     * Chooses between writing the single-hand setting at once and playing the quick-switch
     * animation first.
     */
    private boolean mIsGoSingleHandDirectly = false;

    public OtherActivityPauseListener(Context context) {
        super(context);
    }

    public void setAnimCallBack(SingleHandAnimCallBack callBack) {
        mCallBack = callBack;
    }

    public void setGoSingleHandDirectly(boolean isGoSingleHandDirectly) {
        mIsGoSingleHandDirectly = isGoSingleHandDirectly;
    }

    @Override
    protected void startSingleAnim(boolean isToRight) {
        super.startSingleAnim(isToRight);
        // Both conditions are needed for the animated path; if either fails the setting is written
        // immediately.
        if (RecentsAnimUtils.isNeedQuickSwitch() && !mIsGoSingleHandDirectly) {
            processGoLazyMode(isToRight);
        } else {
            goSingleHand(isToRight);
        }
    }

    @Override
    protected boolean checkPause(boolean pause) {
        // Rejects the pause while the shared swipe state reports the gesture as continued.
        return super.checkPause(pause) &&
                !TouchInteractionService.getSwipeSharedState().isGestureBeContinued();
    }

    private void processGoLazyMode(boolean isToRight) {
        if (mContext == null) {
            Logger.err(TAG, "startBackAnimation mContext is null");
            return;
        }
        SingleHandAnim singleHandAnim = new SingleHandAnim(mContext);
        if (mCallBack != null) {
            singleHandAnim.setCallback(mCallBack);
        }
        AnimatorSet singleHandAnimator = singleHandAnim.getSingleHandAnim(isToRight, true);
        if (singleHandAnimator == null) {
            return;
        }
        // Completion callback handed to the adapter, with 450 ms, that clears the
        // animation-in-progress flag.
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack completeCallBack =
                () -> LauncherAnimUtils.setIsSingleHandAnimDoing(false);
        singleHandAnimator.addListener(new LauncherAnimatorListenerAdapter(
                completeCallBack, 450L) {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info(TAG, "single hand onAnimationStart");
                // Set at start and cleared both at end and by the completion callback.
                LauncherAnimUtils.setIsSingleHandAnimDoing(true);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "single hand onAnimationEnd");
                LauncherAnimUtils.setIsSingleHandAnimDoing(false);
                SingleHandAnimCallBack callBack = OtherActivityPauseListener.this.mCallBack;
                if (callBack != null) {
                    callBack.singleHandAnimEnd();
                }
                // The flag is read when the animation ends, not when it started, so a change in
                // between picks the branch.
                if (mIsGoSingleHandDirectly) {
                    OtherActivityPauseListener.this.goSingleHand(isToRight);
                } else {
                    // Stores the side under launcher_quick_switch_single_hand_mode and the type
                    // "app" under launcher_quick_switch_single_hand_type.
                    String status = isToRight ? "right" : "left";
                    Settings.Global.putString(OtherActivityPauseListener.this.mContext.getContentResolver(),
                            "launcher_quick_switch_single_hand_mode", status);
                    Settings.Global.putString(OtherActivityPauseListener.this.mContext.getContentResolver(),
                            "launcher_quick_switch_single_hand_type", "app");
                }
                if (ExtremeAnimationEx.isEaOn()) {
                    HwEaHelper.getInstance().clearSwipeInfo();
                }
                // Resets the shared detector, including its listener, so the next gesture starts
                // clean.
                MotionSingleHandDetector.getInstance().clear();
                super.onAnimationEnd(animation);
            }
        });
        singleHandAnimator.start();
    }
}
