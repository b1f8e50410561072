/*
 * Fades a task view out on request: the single static method builds an alpha animator that goes
 * linearly from fully opaque to transparent, waits before starting, starts it and logs its start,
 * end and cancel. No state is kept between calls, so each call starts its own animator on the
 * given view.
 */
package com.huawei.android.launcher.middleground;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * The MiddleGroundAnimationUtils class.
 *
 */
public class MiddleGroundAnimationUtils {
    private static final String TAG = "MiddleGroundAnimationUtils";

    // middleground window hide animation
    private static final int MIDDLE_GROUND_TASK_VIEW_ANIM_OUT_DURATION = 500;

    /**
     * The fade begins 300 ms after start() and lasts 500 ms, so the view is fully transparent
     * about 800 ms after the call.
     */
    private static final int MIDDLE_GROUND_TASK_VIEW_ANIM_OUT_DELAY = 300;

    /**
     * using taskView start hide animation
     *
     * @param taskView task view
     */
    public static void doMidGroundTaskViewAnimOut(TaskView taskView) {
        // A null view returns before any animator is created, so nothing is logged.
        if (taskView == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(taskView, View.ALPHA, 1.0f, 0.0f);
        animator.setDuration(MIDDLE_GROUND_TASK_VIEW_ANIM_OUT_DURATION);
        animator.setStartDelay(MIDDLE_GROUND_TASK_VIEW_ANIM_OUT_DELAY);
        animator.setInterpolator(new LinearInterpolator());
        // The listener only logs and never resets alpha, so after a cancel the view keeps whatever
        // partial alpha it had reached.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info(TAG, "doMidGroundTaskViewAnimOut, onAnimationStart.");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "doMidGroundTaskViewAnimOut, onAnimationEnd. duration: %d, delay: %d.",
                    MIDDLE_GROUND_TASK_VIEW_ANIM_OUT_DURATION,
                    MIDDLE_GROUND_TASK_VIEW_ANIM_OUT_DELAY));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info(TAG, "doMidGroundTaskViewAnimOut, onAnimationCancel.");
            }
        });
        animator.start();
    }
}
