/*
 * Every entry point builds a fresh WorkspaceStateTransitionAnimation from the current Launcher and
 * hands it a property setter. setState and setAlphaAndScale use the no-animation setter, so the
 * pages jump straight to the state's values. setStateWithAnimation uses the setter that the state
 * manager's config gives for its builder. getWorkSpaceAnimator fills a builder of its own. When no
 * Launcher exists, the pages are left alone, and getWorkSpaceAnimator still returns an empty set.
 */
package com.huawei.android.launcher.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.WorkspaceStateTransitionAnimation;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;

/**
 * Brings the home screen's pages to the look of a launcher state (alpha and scale), at once or
 * animated with the state change.
 */
public class WorkspaceHandler implements LauncherStateManager.StateHandler {
    /**
     * No transition object is kept between calls. This returns null when no Launcher exists, and
     * every caller checks for that.
     */
    private WorkspaceStateTransitionAnimation getTransition() {
        Launcher launcher = Launcher.getLauncher();
        return launcher == null ? null : new WorkspaceStateTransitionAnimation(launcher);
    }

    @Override
    public void setState(LauncherState state) {
        setAlphaAndScale(state);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
            LauncherStateManager.AnimationConfig config) {
        WorkspaceStateTransitionAnimation transition = getTransition();
        if (transition != null) {
            // The workspace properties go through the setter the config supplies for this builder,
            // so they are set as part of this state change.
            transition.setWorkspaceProperty(toState, config.getProperSetter(builder));
        }
    }

    /** The home screen is not part of the recents view. */
    @Override
    public void setRecentsViewInvisible(LauncherState state) {
    }

    public void setAlphaAndScale(LauncherState state) {
        WorkspaceStateTransitionAnimation transition = getTransition();
        if (transition != null) {
            transition.setWorkspaceProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
        }
    }

    public Animator getWorkSpaceAnimator(LauncherState state, int duration, Interpolator interpolator) {
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        WorkspaceStateTransitionAnimation transition = getTransition();
        if (transition != null) {
            transition.setWorkspaceProperty(state, new PropertySetter.AnimatedPropertySetter(duration, builder),
                    interpolator);
        }
        // The set is built even when there is no transition, so the caller always gets an
        // Animator. The duration is applied to the whole set.
        AnimatorSet set = builder.build();
        set.setDuration(duration);
        return set;
    }
}
