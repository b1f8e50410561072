/*
 * Wraps the remote animation targets handed over for a recents or remote animation, keeping the
 * full array and a copy filtered by mode. The main constructor does the filtering and records
 * whether any target has activity type 3; the other constructors delegate to it. Controller work
 * (finish, input consumer, system bar layering) is posted to the UI helper executor.
 * finishController notifies the finish listener on the calling thread before posting the finish.
 * release() waits behind each queued dependent transaction applier in turn and releases the
 * targets only once that queue is empty.
 */
package com.huawei.android.launcher.quickstep.util;

import android.graphics.Rect;

import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Wrapper class that provides functionality to manipulate a set of {@link RemoteAnimationTargetCompat}
 *
 */
public class RemoteAnimationTargetSet {
    private static final String TAG = "RemoteAnimationTargetSet ";

    /**
     * Initial capacity of the filtered list; most sets hold one or two matching targets, and the
     * list grows past this if needed.
     */
    private static final int INIT_APP_TARGET_SET_SIZE = 2;

    /**
     * Delay handed to the main executor for the delayed callback in finishController, counted from
     * when the controller finish returns.
     */
    private static final int DELAY_FINISH_CONTROL = 50;

    /**
     * Only the targets whose mode equals mTargetMode, in input order; never null, but empty when
     * nothing matched or the input was null.
     */
    private final RemoteAnimationTargetCompat[] mApps;

    // The unfiltered set of apps in RecentsAnimationTargets
    private final RemoteAnimationTargetCompat[] mUnfilteredApps;

    // Determines the type of animation, either {@link RemoteAnimationTargetCompat#MODE_OPENING} or
    // {@link RemoteAnimationTargetCompat#MODE_CLOSING}.
    private final int mTargetMode;

    private final RecentsAnimationControllerCompat mController;

    private final Rect mHomeContentInsets;
    private final Rect mMinimizedHomeBounds;
    private final boolean mIsShouldMinimizeSplitScreen;

    private final Consumer<RemoteAnimationTargetSet> mOnFinishListener;

    /**
     * FIFO of appliers whose pending transactions must be applied before the targets are released;
     * release() takes them off one per pass.
     */
    private final Queue<SyncRtSurfaceTransactionApplierCompat> mDependentTransactionAppliers =
            new ArrayDeque<>(1);

    /**
     * True if any unfiltered target has activity type 3, whatever its mode; fixed once the
     * constructor finishes.
     */
    private boolean mIsHasRecents;

    public RemoteAnimationTargetSet(RecentsAnimationControllerCompat recentsAnimationControllerCompat,
            RemoteAnimationTargetCompat[] unfilteredApps, Rect homeContentInsets, Rect minimizedHomeBounds,
            boolean isShouldMinimizeSplitScreen, Consumer<RemoteAnimationTargetSet> onFinishListener) {
        // mode 1: closing targets
        this(unfilteredApps, 1, recentsAnimationControllerCompat, homeContentInsets, minimizedHomeBounds,
                isShouldMinimizeSplitScreen, onFinishListener);
    }

    /**
     * Builds a set for filtering and queries only: controller, insets, bounds and finish listener
     * are all null.
     */
    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] unfilteredApps, int mode) {
        this(unfilteredApps, mode, null /* controller */, null /* homeContentInsets */, null /* minimizedHomeBounds */,
                false /* isShouldMinimizeSplitScreen */, null /* onFinishListener */);
    }

    /**
     * Example: targets with modes [0, 1, 1] and mode 1 give mApps holding the last two in their
     * original order, while mIsHasRecents may still be set by the first. A null array leaves mApps
     * empty and mUnfilteredApps null, so hasTargets() is false.
     */
    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] unfilteredApps, int mode,
            RecentsAnimationControllerCompat controller, Rect homeContentInsets, Rect minimizedHomeBounds,
            boolean isShouldMinimizeSplitScreen, Consumer<RemoteAnimationTargetSet> onFinishListener) {
        List<RemoteAnimationTargetCompat> filteredApps = new ArrayList<>(INIT_APP_TARGET_SET_SIZE);
        if (unfilteredApps != null) {
            for (RemoteAnimationTargetCompat app : unfilteredApps) {
                if (app.mode == mode) {
                    filteredApps.add(app);
                }
                // activity type 3: recents
                mIsHasRecents |= app.activityType == 3;
            }
        }
        // The caller's array is kept as given and later released as a whole by release().
        mUnfilteredApps = unfilteredApps;
        mApps = filteredApps.toArray(new RemoteAnimationTargetCompat[filteredApps.size()]);
        mTargetMode = mode;
        mController = controller;
        mHomeContentInsets = homeContentInsets;
        mMinimizedHomeBounds = minimizedHomeBounds;
        mIsShouldMinimizeSplitScreen = isShouldMinimizeSplitScreen;
        mOnFinishListener = onFinishListener;
    }

    /**
     * @return The app with the given task id in the set, or null.
     */
    public RemoteAnimationTargetCompat findTask(int taskId) {
        // Linear scan over the filtered targets only; with duplicate task ids the earliest one is
        // returned.
        for (RemoteAnimationTargetCompat app : mApps) {
            if (app.taskId == taskId) {
                return app;
            }
        }
        return null;
    }

    /**
     * Looks only at filtered targets, so a home target whose mode differs from mTargetMode does
     * not count.
     */
    public boolean isAnimatingHome() {
        for (RemoteAnimationTargetCompat app : mApps) {
            // activity type 2: home
            if (app.activityType == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the unfiltered array, so this is true even when no target matched the mode and mApps
     * is empty.
     */
    public boolean hasTargets() {
        return mUnfilteredApps != null && mUnfilteredApps.length != 0;
    }

    /**
     * The parameter shadows the field, so the controller passed in is used, not this set's own.
     * Targets are placed behind the system bars only while the threshold is not crossed.
     */
    public void setWindowThresholdCrossed(boolean hasControllerCross, RecentsAnimationControllerCompat mController) {
        if (mController == null) {
            return;
        }
        ExecutorsEx.UI_HELPER_EXECUTOR.execute(new TaskWrapper(() ->
                mController.setAnimationTargetsBehindSystemBars(!hasControllerCross),
                        "RemoteAnimationTargetSet.setWindowThresholdCrossed"));
    }

    public void addDependentTransactionApplier(SyncRtSurfaceTransactionApplierCompat dependentApplier) {
        mDependentTransactionAppliers.add(dependentApplier);
    }

    /**
     * Each call polls one applier; if there was one, release is registered to run again after that
     * applier applies, so two queued appliers mean the targets are released on the third pass. A
     * null array is logged and skipped.
     */
    public void release() {
        SyncRtSurfaceTransactionApplierCompat dependentApplier = mDependentTransactionAppliers.poll();
        if (dependentApplier == null) {
            if (mUnfilteredApps == null) {
                Logger.warn(TAG, "mUnfilteredApps is null.");
                return;
            }

            Logger.info(TAG, "target has released.");
            for (RemoteAnimationTargetCompat appTarget : mUnfilteredApps) {
                if (appTarget == null) {
                    Logger.warn(" release target is null");
                    continue;
                }
                // Both Exception and Error are caught per target so one failing release does not
                // stop the rest of the loop.
                try {
                    appTarget.release();
                } catch (Exception e) {
                    Logger.err(" release throw Exception");
                } catch (Error e) {
                    Logger.err(" release throw Error");
                }
            }
        } else {
            dependentApplier.addAfterApplyCallback(this::release);
        }
    }

    /**
     * Copy with an empty target array: mApps is empty, hasTargets() is false and mIsHasRecents is
     * false, and mode is always 1 through the delegating constructor, while controller, insets,
     * bounds and listener are shared.
     */
    public RemoteAnimationTargetSet cloneWithoutTargets() {
        return new RemoteAnimationTargetSet(mController, new RemoteAnimationTargetCompat[0], mHomeContentInsets,
                mMinimizedHomeBounds, mIsShouldMinimizeSplitScreen, mOnFinishListener);
    }

    /**
     * Same as the four-argument form with no delayed callback.
     */
    public void finishController(boolean toRecents, Runnable callback, boolean sendUserLeaveHint) {
        finishController(toRecents, callback, null, sendUserLeaveHint);
    }

    /**
     * Finishing the recents animation using the controller, and run callback on UI thread
     * @param toRecents Whether we are returning to the Recents activity.
     */
    public void finishController(boolean toRecents, Runnable callback, Runnable delayedCallback, boolean sendUserLeaveHint) {
        // The listener runs synchronously on the caller's thread before the finish is posted, so
        // this path needs a non-null listener and controller.
        mOnFinishListener.accept(this);
        ExecutorsEx.UI_HELPER_EXECUTOR.execute(new TaskWrapper(() -> {
            Logger.info(TAG, "finish begin isToRecents=" + toRecents + " isSendUserLeaveHint=" + sendUserLeaveHint);
            mController.finish(toRecents, sendUserLeaveHint);
            Logger.info(TAG, "finish end");
            // Callbacks go to the main executor only after controller.finish has returned on the
            // helper thread; the delayed one waits DELAY_FINISH_CONTROL longer.
            if (callback != null) {
                Executors.MAIN_EXECUTOR.execute(callback);
            }
            if (delayedCallback != null) {
                Executors.MAIN_EXECUTOR.execute(delayedCallback, DELAY_FINISH_CONTROL);
            }
        }, "RemoteAnimationTargetSet.finishController"));
    }

    /**
     * Unlike the other overloads this finishes synchronously on the caller's thread, returns to
     * recents without a user-leave hint, and skips the finish listener.
     */
    public void finishController() {
        if (mController != null) {
            mController.finish(true, false);
        }
    }

    public void enableInputConsumer() {
        ExecutorsEx.UI_HELPER_EXECUTOR.submit(new TaskWrapper(() -> {
            // The input method is hidden even when no launcher exists; only enabling the input
            // consumer depends on the launcher.
            mController.hideCurrentInputMethod();
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            mController.setInputConsumerEnabled(true);
            Logger.info(TAG, "enableInputConsumer");
        }, "enableInputConsumer"));
    }

    public void disableInputConsumer() {
        ExecutorsEx.UI_HELPER_EXECUTOR.submit(new TaskWrapper(() -> {
            mController.setInputConsumerEnabled(false);
            Logger.info(TAG, "disableInputConsumer");
        }, "disableInputConsumer"));
    }

    /**
     * Finishes without returning to recents, with no callback or user-leave hint.
     */
    public void cancelAnimation() {
        finishController(false, null, false);
    }

    /**
     * Finishes back to recents, with no callback or user-leave hint.
     */
    public void finishAnimation() {
        finishController(true, null, false);
    }

    public interface SwipeAnimationListener {
        void onRecentsAnimationStart(RemoteAnimationTargetSet targetSet);
        void onRecentsAnimationCanceled();
    }

    /**
     * Returns the internal array itself, so changes made by callers are seen by findTask and
     * isAnimatingHome.
     */
    public RemoteAnimationTargetCompat[] getApps() {
        return mApps;
    }

    public RecentsAnimationControllerCompat getController() {
        return mController;
    }

    public Rect getMinimizedHomeBounds() {
        return mMinimizedHomeBounds;
    }

    public int getTargetMode() {
        return mTargetMode;
    }

    public RemoteAnimationTargetCompat[] getUnfilteredApps() {
        return mUnfilteredApps;
    }

    public boolean isHasRecents() {
        return mIsHasRecents;
    }
}
