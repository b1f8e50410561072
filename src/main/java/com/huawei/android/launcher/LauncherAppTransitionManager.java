package com.huawei.android.launcher;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.view.View;

/**
 * The window animations between the home screen and the apps it starts: the options an app is
 * started with, the remote animations registered with the system, and the animations of the home
 * screen's own elements while its state changes.
 */
public abstract class LauncherAppTransitionManager {
    /**
     * Options for starting an app from a view of the launcher: the app's window grows out of the
     * view's bounds.
     *
     * @param launcher the launcher
     * @param view the view the app starts from
     * @return the options, or null without a view
     */
    public ActivityOptions getActivityLaunchOptions(Launcher launcher, View view) {
        return BaseActivity.makeClipRevealOptions(view);
    }

    /** Registers the animations that the system runs for the launcher's windows. */
    public abstract void registerRemoteAnimations();

    /** Unregisters the animation of going back home. */
    public abstract void unregisterBackHomeRemoteAnimation();

    /** How many element animations a state change of the launcher has. */
    public abstract int getStateElementAnimationsCount();

    /**
     * The animation of one element during a state change.
     *
     * @param index the element
     * @param values the values the animation goes through
     * @return the animation
     */
    public abstract Animator createStateElementAnimation(int index, float... values);
}
