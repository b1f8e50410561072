/*
 * Fades the form stack guide view in or out by animating its alpha over 250 ms with the SHARP
 * curve. A fade-out ends by asking FormStackGuideManager to remove the guide from the window, so a
 * later show needs a newly added view. A fade-in only changes alpha.
 */
package com.huawei.android.launcher.abilityform.view.formstackguide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.android.launcher.animutils.Curves;

public class FormStackGuideAnimationManager {
    private static ObjectAnimator getViewAnimation(View target, boolean isAppear) {
        float from = isAppear ? 0.0f : 1.0f;
        float to = isAppear ? 1.0f : 0.0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, from, to);
        animator.setDuration(250);
        animator.setInterpolator(Curves.SHARP);
        return animator;
    }

    public static void startGuideViewAnimation(FormStackGuideView guideView, boolean isAppear) {
        if (guideView == null) {
            return;
        }
        ObjectAnimator objectAnimator = getViewAnimation(guideView, isAppear);
        // Removal waits for the end of the fade, so the view stays on screen while it fades.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 消失的场景需要移除guide view，下次进入需要重新添加view显示
                if (!isAppear) {
                    FormStackGuideManager.getInstance().hideFormStackGuide();
                }
            }
        });
        objectAnimator.start();
    }
}
