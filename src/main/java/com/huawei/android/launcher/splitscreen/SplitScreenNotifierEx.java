/*
 * Receives split-screen change notifications as a Bundle and records them in SplitScreenMgr. It
 * then adjusts the workspace, quick navigation view and hotseat on the main executor. On a
 * fold-screen dual display, a split at position 1 or 2 shifts those views sideways, right or left,
 * by a dimension resource. Otherwise any existing shift on the workspace is animated back to zero
 * over 400 ms.
 */
package com.huawei.android.launcher.splitscreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

public class SplitScreenNotifierEx extends IHwActivityNotifierEx {

    public void call(Bundle extras) {
        if (extras == null) {
            Logger.warn("SplitNotifierEx", "extras is null");
            return;
        }
        // Missing keys fall back to state 2 and position -1, the same defaults SplitScreenMgr
        // starts with.
        int state = extras.getInt("state", 2);
        int oneStepSlitScreenPosition = extras.getInt("oneStepSlitScreenPosition", -1);
        Logger.warn("SplitNotifierEx",
                "Split screen state is " + state + " , keyOneStepSlitScreenPosition= " + oneStepSlitScreenPosition);
        SplitScreenMgr.getInstance().changeSpliteStaus(state, oneStepSlitScreenPosition);

        // The state is stored synchronously, while the view changes are posted to the main
        // executor so they run on the UI thread.
        Executors.MAIN_EXECUTOR.execute(() -> workspaceAndHotseatDoTranslationX(state, oneStepSlitScreenPosition));
    }

    private void workspaceAndHotseatDoTranslationX(int state, int splitPosition) {
        if (Launcher.getLauncher() == null) {
            return;
        }
        // Stops any running animation registered under the same key that
        // resetWorkspaceAndHotseatTranslationX uses, so a new shift or reset does not overlap an
        // earlier one.
        AnimationManager.interrupt(8192);
        Launcher launcher = Launcher.getLauncher();
        if (TwoPanelSettings.isFoldScreenDualScreenDisplay()) {
            int workspaceMoveDistance = 0;
            // Position 1 gives +d and position 2 gives -d, where d is
            // split_screen_workspace_translation_x; any other position leaves 0.
            if (splitPosition == 1) {
                workspaceMoveDistance =
                        launcher.getResources().getDimensionPixelSize(R.dimen.split_screen_workspace_translation_x);
            } else if (splitPosition == 2) {
                workspaceMoveDistance =
                        -launcher.getResources().getDimensionPixelSize(R.dimen.split_screen_workspace_translation_x);
            }
            // Shifts are applied at once, not animated, and null views are skipped.
            if (state != 2) {
                if (launcher.getWorkspace() != null) {
                    launcher.getWorkspace().setTranslationX(workspaceMoveDistance);
                }
                if (launcher.getQuickNaviView() != null) {
                    launcher.getQuickNaviView().setTranslationX(workspaceMoveDistance);
                }
                if (launcher.getHotseat() != null) {
                    launcher.getHotseat().setTranslationX(workspaceMoveDistance);
                }
            }
            // A nonzero shift has just been applied, so no reset follows. With a zero shift or a
            // state of 2, a moved workspace is animated back.
            if (state != 2 && workspaceMoveDistance != 0) {
                return;
            }
        }
        if (launcher.getWorkspace() != null) {
            // Reached when not on a dual display, on state 2, or with a zero shift; for example,
            // state 2 while the workspace sits at +d animates it back to 0.
            if (Float.compare(Math.abs(launcher.getWorkspace().getTranslationX()), 0.0f) != 0) {
                resetWorkspaceAndHotseatTranslationX(launcher);
            }
        }
    }

    private void resetWorkspaceAndHotseatTranslationX(Launcher launcher) {
        AnimatorSet animatorSet = new AnimatorSet();
        createTanslationXAnimation(animatorSet, launcher.getWorkspace());
        createTanslationXAnimation(animatorSet, launcher.getQuickNaviView());
        createTanslationXAnimation(animatorSet, launcher.getHotseat());
        // The set is registered with interrupt type END, and the duration and curve set below
        // apply to all three animators.
        AnimationManager.registerAnim(animatorSet, 8192, AnimationManager.InterruptType.END);
        animatorSet.setInterpolator(Curves.FRICTION_CURVES);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    private void createTanslationXAnimation(AnimatorSet animatorSet, View targetView) {
        if (targetView == null || animatorSet == null) {
            return;
        }

        float toX = 0;
        // Each animator runs from the view's current translation to 0, so a view already at 0 gets
        // an animation that does not move it.
        float fromX = targetView.getTranslationX();
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_X, fromX, toX);
        animatorSet.play(translationXAnim);
    }
}
