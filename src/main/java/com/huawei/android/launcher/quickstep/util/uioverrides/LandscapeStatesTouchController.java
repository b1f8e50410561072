package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;

/**
 * The state swipes of a launcher whose dock stands on the side: the swipe runs across the screen,
 * from the dock towards the middle, instead of up.
 */
public class LandscapeStatesTouchController extends PortraitStatesTouchController {
    public LandscapeStatesTouchController(Launcher launcher) {
        super(launcher);
    }

    @Override
    protected SwipeDetector.Direction getSwipeDirection() {
        return SwipeDetector.HORIZONTAL;
    }

    /** On the home the swipe starts on the dock; one across the pages turns them. */
    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        return (!mLauncher.isInState(LauncherState.NORMAL)
                || mLauncher.getDragLayer().isEventOverView(mLauncher.getHotseat(), ev)) && super.canInterceptTouch(ev);
    }
}
