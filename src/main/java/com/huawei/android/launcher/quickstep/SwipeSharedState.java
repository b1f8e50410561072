package com.huawei.android.launcher.quickstep;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.quickstep.util.RecentsAnimationListenerSet;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.utils.Logger;

/**
 * What one swipe gesture hands to the next: the running recents animation (its listener set and
 * targets), and whether the next gesture continues this one towards the launcher.
 */
public class SwipeSharedState implements RemoteAnimationTargetSet.SwipeAnimationListener {
    private static final String TAG = "SwipeSharedState";
    private RecentsAnimationListenerSet mRecentsAnimationListener;
    private RemoteAnimationTargetSet mLastAnimationTarget;
    private boolean mIsLastAnimationRunning;
    private boolean mIsLastAnimationCancelled;
    private boolean mIsGoingToLauncher;
    private boolean mIsGestureBeContinued;
    private boolean mIsRecentsAnimationInterrupted;
    private boolean mIsLastInputConsumerDisabled;
    private View mWinSnapshotView;

    @Override
    public void onRecentsAnimationStart(RemoteAnimationTargetSet targetSet) {
        mLastAnimationTarget = targetSet;
        mIsLastAnimationCancelled = false;
        mIsLastAnimationRunning = true;
    }

    @Override
    public void onRecentsAnimationCanceled() {
        mLastAnimationTarget = null;
        mIsLastAnimationCancelled = true;
        mIsLastAnimationRunning = false;
        mIsRecentsAnimationInterrupted = true;
        // No gesture continues a cancelled animation: the window picture handed on to the next one goes.
        if (mWinSnapshotView != null && mWinSnapshotView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWinSnapshotView.getParent()).removeView(mWinSnapshotView);
        }
        mWinSnapshotView = null;
    }

    /** A new recents animation: the old one is given up. */
    public RecentsAnimationListenerSet newRecentsAnimationListenerSet() {
        if (mRecentsAnimationListener != null) {
            clearAllState(true);
        }
        mIsLastInputConsumerDisabled = false;
        mRecentsAnimationListener = new RecentsAnimationListenerSet(true, this::onSwipeAnimationFinished);
        mRecentsAnimationListener.addListener(this);
        return mRecentsAnimationListener;
    }

    /** The set of the running recents animation; none once the system cancelled it: the next gesture starts its own. */
    public RecentsAnimationListenerSet getActiveListener() {
        return mIsLastAnimationCancelled ? null : mRecentsAnimationListener;
    }

    /** Hands the running animation to a handler that joins it. */
    public void applyActiveRecentsAnimationState(RemoteAnimationTargetSet.SwipeAnimationListener handler) {
        if (mLastAnimationTarget != null) {
            handler.onRecentsAnimationStart(mLastAnimationTarget);
        } else if (mIsLastAnimationCancelled) {
            handler.onRecentsAnimationCanceled();
        }
    }

    private void onSwipeAnimationFinished(RemoteAnimationTargetSet targetSet) {
        if (mLastAnimationTarget == targetSet) {
            mIsLastAnimationRunning = false;
            clearListenerState();
        }
    }

    private void clearListenerState() {
        if (mRecentsAnimationListener != null) {
            mRecentsAnimationListener.removeListener(this);
            mRecentsAnimationListener.cancelListener();
        }
        mRecentsAnimationListener = null;
        mLastAnimationTarget = null;
        mIsLastAnimationCancelled = false;
        mIsLastAnimationRunning = false;
        mIsGestureBeContinued = false;
        mIsGoingToLauncher = false;
        mIsRecentsAnimationInterrupted = false;
        mWinSnapshotView = null;
    }

    /** Ends the shared state; with finishAnimation a running recents animation is finished back to the app. */
    public void clearAllState(boolean finishAnimation) {
        Logger.info(TAG, "clearAllState finishAnimation=" + finishAnimation);
        if (finishAnimation && mLastAnimationTarget != null && mIsLastAnimationRunning) {
            mLastAnimationTarget.finishController(false, null, false);
        }
        clearListenerState();
    }

    /** The consumer waiting for the last gesture stops taking events. */
    public void disableLastInputConsumer() {
        mIsLastInputConsumerDisabled = true;
    }

    public boolean isLastInputConsumerDisabled() {
        return mIsLastInputConsumerDisabled;
    }

    public boolean getIsGoingToLauncher() {
        return mIsGoingToLauncher;
    }

    public void setIsGoingToLauncher(boolean isGoingToLauncher) {
        mIsGoingToLauncher = isGoingToLauncher;
    }

    public boolean isGestureBeContinued() {
        return mIsGestureBeContinued;
    }

    public void setIsGestureBeContinued(boolean isGestureBeContinued) {
        mIsGestureBeContinued = isGestureBeContinued;
    }

    public boolean getIsRecentsAnimationInterrupted() {
        return mIsRecentsAnimationInterrupted;
    }

    public View getWinSnapshotView() {
        return mWinSnapshotView;
    }

    public void setWinSnapshotView(View winSnapshotView) {
        mWinSnapshotView = winSnapshotView;
    }
}
