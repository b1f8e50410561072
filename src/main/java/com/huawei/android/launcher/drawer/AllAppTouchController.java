package com.huawei.android.launcher.drawer;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.PendingAnimation;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.quickstep.util.uioverrides.DraglayerVerticalTouchController;

/**
 * The drawer follows the finger: a swipe up on the home screen opens the app drawer, a swipe down
 * in the drawer goes back to the home screen.
 */
public class AllAppTouchController extends DraglayerVerticalTouchController {
    private static final double SWIPE_ANGLE = Math.PI / 3;
    private final DrawerLauncher mLauncher;

    public AllAppTouchController(DrawerLauncher launcher) {
        super(launcher);
        mLauncher = launcher;
        mDetector = new SwipeDetector(ViewConfiguration.get(launcher).getScaledPagingTouchSlop(), this,
                SwipeDetector.VERTICAL, SWIPE_ANGLE);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        boolean isAnimating = mLauncher.animatingToAllApps() || mLauncher.animatingToWorkspace();
        // in the open list, the list takes a gesture that it can scroll (AllAppsContainerView.shouldScrollContainer)
        return !isAnimating && (mLauncher.isAppsViewVisible() ? mLauncher.getAppsView().shouldScrollContainer(ev)
                : mLauncher.isInState(LauncherState.NORMAL)) && super.canInterceptTouch(ev);
    }

    /** Up on the home screen, down in the drawer (as PortraitStatesTouchController ties it to its state). */
    @Override
    protected int figureOutDirection(MotionEvent ev) {
        return mLauncher.isAppsViewVisible() ? SwipeDetector.DIRECTION_NEGATIVE : SwipeDetector.DIRECTION_POSITIVE;
    }

    /** Going up opens the drawer, going down closes it. */
    @Override
    protected PendingAnimation getFollowUpAnimation(boolean isFollowUp, long duration) {
        return mLauncher.getAnimation(isFollowUp, duration);
    }
}
