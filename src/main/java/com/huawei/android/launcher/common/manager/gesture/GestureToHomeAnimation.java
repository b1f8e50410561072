/*
 * Wraps one element animator in an animator set. When that animator starts, any external callbacks
 * run once, with the application as context.
 */
package com.huawei.android.launcher.common.manager.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.huawei.android.launcher.common.ui.animation.AbsAnimatorSetHolder;
import com.huawei.android.launcher.common.ui.animation.IExternalAnimationCallback;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;

/**
 * 手势返回桌面动画
 *
 */
public class GestureToHomeAnimation extends AbsAnimatorSetHolder {
    /**
     * Null until addExternalCallbacks is called, and set back to null once the callbacks have run.
     */
    private List<IExternalAnimationCallback> mAnimationCallbacks;

    public GestureToHomeAnimation(Animator elementAnim) {
        mAnimatorSet.play(elementAnim);
        elementAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Callbacks fire when the element animation starts, not when it ends.
                executeCallBack();
            }
        });
    }

    private void executeCallBack() {
        // Covers both a null list and an empty one.
        if (CollectionUtil.isListEmpty(mAnimationCallbacks)) {
            return;
        }
        for (IExternalAnimationCallback callback : mAnimationCallbacks) {
            callback.doBusinessOnStart(AbsBaseLauncherApplication.getApplication());
        }
        // Clears the very list object the caller passed in, then drops the reference, so a second
        // start runs nothing.
        mAnimationCallbacks.clear();
        mAnimationCallbacks = null;
    }

    @Override
    public String getKey() {
        return "common_gesture_to_home_animation";
    }

    @Override
    public void addExternalCallbacks(List<IExternalAnimationCallback> animationCallbacks) {
        // Replaces any earlier list; it is kept by reference, not copied.
        mAnimationCallbacks = animationCallbacks;
    }
}
