package com.huawei.android.launcher.drawer;

/**
 * A view that takes part in the switch between the home screen and the drawer and is told when it
 * ends.
 */
public interface LauncherTransitionable {
    void onLauncherTransitionEnd(boolean animated);
}
