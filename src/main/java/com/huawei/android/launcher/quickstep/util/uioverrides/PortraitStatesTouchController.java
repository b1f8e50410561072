package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.PendingAnimation;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;

/**
 * On the home screen a swipe up opens the recents overview; in the overview a swipe down goes back
 * home. The launcher's state follows once the animation reaches its end.
 */
public class PortraitStatesTouchController extends DraglayerVerticalTouchController {
    private static final double SWIPE_ANGLE = Math.PI / 3;
    protected final Launcher mLauncher;
    private LauncherState mTargetState = LauncherState.OVERVIEW;

    public PortraitStatesTouchController(Launcher launcher) {
        super(launcher);
        mLauncher = launcher;
        mDetector = new SwipeDetector(ViewConfiguration.get(launcher).getScaledPagingTouchSlop(), this,
                getSwipeDirection(), SWIPE_ANGLE);
    }

    protected SwipeDetector.Direction getSwipeDirection() {
        return SwipeDetector.VERTICAL;
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        // On the drawer home a swipe up on the page opens the drawer (AllAppTouchController).
        return (mLauncher.isInState(LauncherState.NORMAL) && !(mLauncher instanceof DrawerLauncher) && !isOverItem(ev)
                || mLauncher.isInState(LauncherState.OVERVIEW)) && super.canInterceptTouch(ev);
    }

    /**
     * A swipe that starts on an item of a page shown is the item's (an icon's swipe up opens its card), and
     * one over a card sheet or the combination editor the sheet's (the card picker's pager turns its cards by a
     * vertical swipe, the editor's card list scrolls).
     */
    private boolean isOverItem(MotionEvent ev) {
        if (mLauncher.getDragLayer() != null && (mLauncher.getDragLayer().isAnyCardSheetOpen()
                || com.huawei.android.launcher.AbstractFloatingView.getTopOpenViewWithType(mLauncher, 318)
                instanceof com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView)) {
            return true;
        }
        if (mLauncher.getWorkspace() == null || mLauncher.getDragLayer() == null) {
            return false;
        }
        // The pages shown: the left one, and on two panels the right one beside it.
        for (CellLayout page : new CellLayout[] {mLauncher.getWorkspace().getLeftCellLayout().orElse(null),
                mLauncher.getWorkspace().getRightCellLayout().orElse(null)}) {
            ShortcutAndWidgetContainer items = page == null ? null : page.getShortcutsAndWidgets();
            for (int i = 0; items != null && i < items.getChildCount(); i++) {
                if (mLauncher.getDragLayer().isEventOverView(items.getChildAt(i), ev)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Up from the home, down from the overview (a pull down on the home is the search's). */
    @Override
    protected int figureOutDirection(MotionEvent ev) {
        return mLauncher.isInState(LauncherState.OVERVIEW) ? SwipeDetector.DIRECTION_NEGATIVE
                : SwipeDetector.DIRECTION_POSITIVE;
    }

    @Override
    protected PendingAnimation getFollowUpAnimation(boolean isFollowUp, long duration) {
        // By the direction: the state moves at the start of its animation, so it can't tell the way.
        mTargetState = isFollowUp ? LauncherState.OVERVIEW : LauncherState.NORMAL;
        return new PendingAnimation(mLauncher.getStateManager()
                .createAnimationToNewWorkspace(mTargetState, duration).getTarget());
    }

    @Override
    protected void onCurrentAnimationEnd(boolean goingToEnd, int endState) {
        super.onCurrentAnimationEnd(goingToEnd, endState);
        if (goingToEnd) {
            mLauncher.getStateManager().goToState(mTargetState, false);
        }
    }
}
