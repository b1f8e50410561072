/*
 * Gives press feedback by scaling a view: a press shrinks it from 1 towards 0.9, and a release,
 * outside touch or cancel brings it back to 1. Only the press animator is stored, and each handled
 * event cancels it first.
 */
package com.huawei.android.launcher.devices;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.animutils.SpringAnimationHelper;

/**
 * 设备点击缩放动画类
 *
 */
public class DeviceClickAnimator {
    // 点击名字缩放动画
    private Animator mClickAnimator;

    public DeviceClickAnimator() {
    }

    /**
     * 监听触摸事件
     *
     * @param view  view
     * @param event event
     */
    public void handleTouchEvent(View view, MotionEvent event) {
        if (view == null || event == null) {
            return;
        }
        // Move events match neither branch and leave the scale as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startDownAnimation(view);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            startUpAnimation(view);
        }
    }

    private void startDownAnimation(View view) {
        if (view == null) {
            return;
        }
        cancelClickAnimation();
        mClickAnimator = SpringAnimationHelper.clickForScaleAnim(view, 1F, 0.9F, 250);
    }

    private void startUpAnimation(View view) {
        if (view == null) {
            return;
        }
        cancelClickAnimation();
        // The release starts from the current scaleX, so a release midway through the shrink
        // returns from that point without a jump.
        SpringAnimationHelper.clickForScaleAnim(view, view.getScaleX(), 1f, 250);
    }

    private void cancelClickAnimation() {
        if (mClickAnimator != null) {
            mClickAnimator.cancel();
            mClickAnimator = null;
        }
    }
}
