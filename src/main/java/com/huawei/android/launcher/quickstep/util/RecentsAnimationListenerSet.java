/*
 * Receives the system's recents animation callbacks on a binder thread. It wraps the app windows
 * and the controller in a RemoteAnimationTargetSet and hands that to each registered swipe
 * listener on the main thread. A cancel, from the system or from cancelListener, tells each
 * listener once and then empties the set. Only cancelListener sets mIsCancelled; after that,
 * addListener ignores new listeners and a start still pending finishes the controller instead of
 * reaching anyone.
 */
package com.huawei.android.launcher.quickstep.util;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.IRecentsAnimationController;
import android.view.IRecentsAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.window.TaskSnapshot;

import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The runner of one recents animation that the system starts with the recents (home) activity: it
 * hands the app windows and the animation controller to its swipe listeners on the main thread, and
 * tells them when the system cancels the animation.
 */
public class RecentsAnimationListenerSet extends IRecentsAnimationRunner.Stub {
    private static final String TAG = "RecentsAnimationListenerSet";
    /**
     * Copy-on-write lets a listener add or remove itself from inside a callback while forEach is
     * iterating, and a listener added twice is held once.
     */
    private final Set<RemoteAnimationTargetSet.SwipeAnimationListener> mListeners = new CopyOnWriteArraySet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final boolean mIsShouldMinimizeSplitScreen;
    private final Consumer<RemoteAnimationTargetSet> mOnFinishListener;
    private boolean mIsCancelled;

    public RecentsAnimationListenerSet(boolean isShouldMinimizeSplitScreen,
            Consumer<RemoteAnimationTargetSet> onFinishListener) {
        mIsShouldMinimizeSplitScreen = isShouldMinimizeSplitScreen;
        mOnFinishListener = onFinishListener;
    }

    public void addListener(RemoteAnimationTargetSet.SwipeAnimationListener listener) {
        if (!mIsCancelled) {
            mListeners.add(listener);
        }
    }

    public void removeListener(RemoteAnimationTargetSet.SwipeAnimationListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onAnimationStart(IRecentsAnimationController controller, RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, Rect homeContentInsets, Rect minimizedHomeBounds, Bundle extras) {
        // A null apps array gives an empty target array, so listeners still get a target set, just
        // with no windows.
        RemoteAnimationTargetCompat[] targets = new RemoteAnimationTargetCompat[apps == null ? 0 : apps.length];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = new RemoteAnimationTargetCompat(apps[i]);
        }
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(
                new RecentsAnimationControllerCompat(controller), targets, homeContentInsets, minimizedHomeBounds,
                mIsShouldMinimizeSplitScreen, mOnFinishListener);
        mMainHandler.post(() -> {
            if (mIsCancelled) {
                // No listener will take this animation, so the controller is finished here rather
                // than left waiting on the system side.
                targetSet.finishController(false, null, false);
                return;
            }
            mListeners.forEach(listener -> listener.onRecentsAnimationStart(targetSet));
        });
    }

    @Override
    public void onAnimationCanceled(int[] taskIds, TaskSnapshot[] taskSnapshots) {
        // Posting to the same main handler as onAnimationStart keeps the order: a start already
        // posted reaches listeners before this cancel does.
        mMainHandler.post(this::notifyCanceled);
    }

    @Override
    public void onTasksAppeared(RemoteAnimationTarget[] apps) {
        // Windows that appear during the animation are only logged; listeners are not told of
        // them.
        Logger.info(TAG, "onTasksAppeared " + (apps == null ? 0 : apps.length));
    }

    /** Ends the set: its listeners hear a cancel and no later start reaches them. */
    public void cancelListener() {
        // The flag is set first, so a start posted but not yet run finishes the controller; unlike
        // a system cancel, listeners hear it at once on the caller's thread.
        mIsCancelled = true;
        notifyCanceled();
    }

    private void notifyCanceled() {
        mListeners.forEach(RemoteAnimationTargetSet.SwipeAnimationListener::onRecentsAnimationCanceled);
        // Clearing after notifying means each listener hears at most one cancel; after a system
        // cancel new listeners can still be added, since the flag stays false.
        mListeners.clear();
    }
}
