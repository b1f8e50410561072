/*
 * Holds the controller and target set of a running recents animation, finishes that animation, and
 * routes the input events that arrive while it runs. setController stores the controller, targets
 * and set, applies the remembered window-threshold state, and then runs the callbacks that
 * runOnInit queued while no set was present. Once enableInputProxy registers onInputConsumerEvent,
 * each motion sequence is checked for down/up order, converted in landscape, used to choose an
 * input consumer, and forwarded with a no-gesture edge flag. finish clears the target set and
 * finishes its controller. When it finishes to recents during a touch, disabling the input proxy
 * waits until that touch ends.
 */
package com.huawei.android.launcher.quickstep.anim;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.quickstep.util.Preconditions;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RecentsAnimationWrapper {
    /**
     * setController assigns these three fields together and clears them together when given null.
     * finishAndClear nulls only mTargetSet and leaves the controller and targets in place.
     */
    RecentsAnimationControllerCompat mController;
    RemoteAnimationTargetCompat[] mTargets;
    RemoteAnimationTargetSet mTargetSet;
    /**
     * Holds callbacks that runOnInit queued while mTargetSet was null. Each setController call
     * runs and clears them, including a call with null.
     */
    private final List<Runnable> mCallbacks = new ArrayList<Runnable>(8);


    private InputConsumerController mInputConsumerController;
    /**
     * Creates the consumer for key events, for every down when the spring switch is off, and for
     * clicks outside the animating view.
     */
    private Supplier<InputConsumer> mInputProxySupplier;
    /**
     * Set through setInputConsumer and used only while mInputConsumer is still null.
     */
    private Supplier<InputConsumer> mInputSamePostionSupplier;

    /**
     * This class only ever replaces the consumer and never sets it back to null.
     */
    private InputConsumer mInputConsumer;
    /**
     * Set when finishing to recents during a touch. The next up or cancel clears it and calls
     * disableInputProxy.
     */
    private boolean mIsDisableInputProxyPending;
    private boolean mIsTouchInProgress;
    /**
     * Static, so all instances share it. finishAndDisableInputProxy sets it and enableInputProxy
     * clears it, so an enable that happens before the deferred clear callback turns that
     * callback's disable into a log line.
     */
    private static boolean sIsDisableInputProxy;

    /**
     * Remembered even without a target set so that setController can apply it to the next set.
     */
    private boolean mIsHasCrossedWindowThreshold = false;

    /**
     * True when the down landed within touch slop of the exit-animating icon or form view.
     */
    private boolean mIsTouchSameIconDown = false;
    /**
     * Raw down position. It is reset to (0,0) once an up or cancel has been compared against it.
     */
    private final Point mPointDown = new Point(0, 0);

    private static final String TAG = "RecentsAnimationWrapper ";

    // Edge flag that marks a motion event as not to be handled as a gesture
    private static final int FLAG_NO_GESTURES = 0x200;

    // set once a landscape touch sequence needs coordinate conversion, kept until the sequence ends
    private boolean mIsFirstLandEvent = false;


    /**
     * The same-position supplier stays null until setInputConsumer is called, and no listener is
     * registered until enableInputProxy runs.
     */
    public RecentsAnimationWrapper(InputConsumerController inputConsumerController, Supplier<InputConsumer> inputProxySupplier) {
        mInputConsumerController = inputConsumerController;
        mInputProxySupplier = inputProxySupplier;
    }

    /**
     * Synchronized together with runOnInit, so every callback is either queued before this call
     * drains the queue or run immediately once the set is stored.
     */
    public synchronized void setController(RemoteAnimationTargetSet targetSet) {
        if (targetSet != null) {
            mController = targetSet.getController();
            mTargets = targetSet.getUnfilteredApps();
            mTargetSet = targetSet;
            // Applies a threshold that was crossed before this set arrived.
            mTargetSet.setWindowThresholdCrossed(mIsHasCrossedWindowThreshold, mController);
        } else {
            mController = null;
            mTargets = null;
            mTargetSet = null;
        }

        postActionSetController();
    }

    private void postActionSetController() {
        if (!mCallbacks.isEmpty()) {
            // Runs over a copy so that adding to mCallbacks during a callback cannot break the
            // iteration.
            Iterator iterator = (new ArrayList<Runnable>(mCallbacks)).iterator();

            while(iterator.hasNext()) {
                Runnable callback = (Runnable)iterator.next();
                callback.run();
            }

            mCallbacks.clear();
        }
    }

    public void finish(boolean toRecents, Runnable runnable) {
        finish(toRecents, false, runnable);
    }

    /**
     * Must run on the UI thread. After either finish path, the end of the gesture animation is
     * reported through one of two channels, chosen by the application's forced-FPS-limit flag.
     */
    public void finish(boolean toRecents, boolean sendUserLeaveHint, Runnable runnable) {
        Preconditions.assertUiThread();
        // Keeps the proxy registered so the rest of the gesture still reaches the consumer. The up
        // or cancel handler disables it once the pending flag is set.
        if (toRecents && mIsTouchInProgress) {
            mIsDisableInputProxyPending = true;
            finishAndClear(toRecents, runnable, sendUserLeaveHint);
        } else {
            finishAndDisableInputProxy(toRecents, runnable, sendUserLeaveHint);

        }
        if (LauncherApplication.getActiveInstance().isAppForcedLmitFpsEnable()) {
            ApsServiceHelper.notifyAnimationEnd("APP_BACK_ANIMATION", 0);
        } else {
            LauncherAnimUtils.notifyGestureAnimationState(false);
        }
    }

    public void enableInputConsumer() {
        RemoteAnimationTargetSet targetSet = mTargetSet;
        if (targetSet != null) {
            targetSet.enableInputConsumer();
        }
    }

    /**
     * A null callback is ignored. When a target set is already present, the callback runs at once
     * on the caller's thread.
     */
    public synchronized void runOnInit(Runnable callback) {
        if (callback == null) {
            return;
        }

        if (mTargetSet == null) {
            mCallbacks.add(callback);
        } else {
            callback.run();
        }
    }

    public boolean hasTargets() {
        // Reads the field once, so a concurrent finishAndClear cannot null it between the check
        // and the call.
        RemoteAnimationTargetSet targetSet = mTargetSet;
        return targetSet != null && targetSet.hasTargets();
    }

    public void setWindowThresholdCrossed(boolean crossed) {
        if (mIsHasCrossedWindowThreshold != crossed) {
            mIsHasCrossedWindowThreshold = crossed;
            RemoteAnimationTargetSet targetSet = mTargetSet;
            if (targetSet != null) {
                targetSet.setWindowThresholdCrossed(crossed, mController);
            }
        }
    }

    public synchronized RecentsAnimationControllerCompat getController() {
        return mController;
    }

    /**
     * Returns a copy, or an empty array rather than null.
     */
    public synchronized RemoteAnimationTargetCompat[] getTargets() {
        if (mTargets != null) {
            return mTargets.clone();
        }
        return new RemoteAnimationTargetCompat[0];
    }

    public synchronized RemoteAnimationTargetSet getTargetSet() {
        return mTargetSet;
    }

    /**
     * The registered state is only logged; the listener is set either way.
     */
    public void enableInputProxy() {
        sIsDisableInputProxy = false;
        boolean isRegistered = mInputConsumerController.isRegistered();
        Logger.info(TAG, "enableInputProxy, isRegistered = " + isRegistered);
        mInputConsumerController.setInputListener(this::onInputConsumerEvent);
    }

    private void disableInputProxy() {
        // Sends a synthetic cancel at (0,0) so the consumer can end a gesture that is still in
        // progress before the listener is removed.
        if (mInputConsumer != null && mIsTouchInProgress) {
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent cancelEv = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            mInputConsumer.onMotionEvent(cancelEv);
            cancelEv.recycle();
        }
        mInputConsumerController.setInputListener(null);
        Logger.info(TAG, "disableInputProxy");
    }

    /**
     * Key events create the consumer on first use and report handled. Motion events go through
     * onInputConsumerMotionEvent, whose result is not returned, so they return false like unknown
     * events do.
     */
    private boolean onInputConsumerEvent(InputEvent ev) {
        if (ev instanceof MotionEvent) {
            onInputConsumerMotionEvent((MotionEvent) ev);
        } else if (ev instanceof KeyEvent) {
            if (mInputConsumer == null) {
                mInputConsumer = mInputProxySupplier.get();
            }
            if (mInputConsumer != null) {
                mInputConsumer.onKeyEvent((KeyEvent) ev);
            }
            return true;
        } else {
            Logger.warn(TAG, "Invalid input consumer event.");
        }
        return false;

    }

    private boolean onInputConsumerMotionEvent(MotionEvent motionEvent) {
        TouchMonitor.dumpTouchEvent(motionEvent, TAG, "onInputConsumerMotionEvent");
        // In landscape without launcher rotation, moves are dropped while the back-home animation
        // runs.
        boolean isLand = !Settings.getLauncherRotate() && DisplayRotationListener.isLandscape()
                && LauncherAnimUtils.getBackHomeAnimatioStatus();
        int action = motionEvent.getAction();
        if (isLand && action == MotionEvent.ACTION_MOVE) {
            Logger.ii(TAG, "onInputConsumerMotionEvent land and animating, cant move");
            return false;
        }
        // Action 0 is ACTION_DOWN. A move with no touch in progress is rejected, and so is a
        // second down during a touch.
        if (!mIsTouchInProgress && action != 0) {
            Logger.err(TAG, "Received non-down motion before down motion: " + action);
            return false;
        } else if (mIsTouchInProgress && action == 0) {
            Logger.err(TAG, "Received down motion while touch was already in progress");
            return false;
        } else {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                // The event is converted first, so both choosing the consumer and forwarding see
                // the converted coordinates.
                transformMotionEvent(launcher, motionEvent); // launcherRotate and accord for coordinate system conversion
                processInputConsumer(launcher, motionEvent);
            }

            if (action == 0) {
                mIsTouchInProgress = true;
                LauncherAnimUtils.setIsTouchInProgress(true);
            } else if (action == 3 || action == 1) {
                mIsTouchInProgress = false;
                LauncherAnimUtils.setIsTouchInProgress(false);
                if (mIsDisableInputProxyPending) {
                    mIsDisableInputProxyPending = false;
                    disableInputProxy();
                }
            }
            handleEvent(motionEvent);// no_gestuse
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // reset when action up of touch_cancel
                mIsFirstLandEvent = false;
            }
            return true;
        }
    }

    /**
     * Example: edge flags 0x1 become 0x201 during the consumer call and are then restored to 0x1,
     * so the event keeps the flags it arrived with. Neither interrupt mode adds the flag.
     */
    private void handleEvent(MotionEvent motionEvent) {
        if (mInputConsumer != null) {
            int tmp = motionEvent.getEdgeFlags();
            if (HwSpringAnimationManager.isCanInterruptRecentAnim2()
                    && HwSpringAnimationUtils.getCurrentTaskView(motionEvent) != null) {
                Logger.warn(TAG, "Is InHwSpring Recent Interrupt Mode, Dose not set FLAG_NO_GESTURES");
            } else if (RecentsAnimUtils.isNormalState() && LauncherAnimUtils.getBackHomeAnimatioStatus()) {
                Logger.warn(TAG, "Is In Back Home Interrupt Mode, Dose not set FLAG_NO_GESTURES");
            } else {
                motionEvent.setEdgeFlags(tmp | FLAG_NO_GESTURES);
            }
            mInputConsumer.onMotionEvent(motionEvent);
            motionEvent.setEdgeFlags(tmp);
        }
    }

    private void transformMotionEvent(Launcher launcher, MotionEvent motionEvent) {
        // mIsFirstLandEvent keeps converting a sequence that started in landscape even if the
        // orientation check changes mid-gesture. The flag is set only when a RecentsView with an
        // orientation handler exists.
        final boolean needTransform = (!Settings.getLauncherRotate() && DisplayRotationListener.isLandscape()) || mIsFirstLandEvent;
        if (needTransform) {
            RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
            if (recentsView != null && recentsView.getOrientationHandler() != null) {
                mIsFirstLandEvent = true;
                recentsView.getOrientationHandler().transFormMotionEvent(motionEvent, launcher.getWindowWidth(), launcher.getWindowHeigth());
            } else {
                Logger.err(TAG, "recentsView is null");
            }
        }
    }

    private void processInputConsumer(Launcher launcher, MotionEvent motionEvent) {
        int launMode = motionEvent.getAction();
        // Only down, up and cancel affect consumer selection.
        if (launcher.getApplicationContext() == null || launMode == MotionEvent.ACTION_MOVE) {
            return;
        }
        ExitAnimationInfo currentAnimationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        // An exit animation from a combination shortcut takes the plain per-down path below.
        boolean isCombinationShortcutView = currentAnimationInfo != null
                && currentAnimationInfo.getView() instanceof BubbleTextView
                && currentAnimationInfo.getView().getTag() instanceof CombinationShortcutInfo;
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && !isCombinationShortcutView) {
            View animView = null;
            ExitAnimationInfo exitAnimationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
            if (exitAnimationInfo != null) {
                animView = exitAnimationInfo.getView();
            }

            ViewConfiguration configuration = ViewConfiguration.get(launcher.getApplicationContext());
            int touchSlop = configuration.getScaledTouchSlop();
            // True when the touch is within slop of the exit-animating view and that view is an
            // icon or a form host.
            boolean isSickedSameIcon = ViewUtils.isPointInView(animView, motionEvent.getRawX(), motionEvent.getRawY(), touchSlop)
                    && (animView instanceof BubbleTextView || animView instanceof AbilityFormHostView);
            Logger.info(TAG, "processInputConsumer: action = " + launMode + ", isClickSameIcon = " + isSickedSameIcon);
            if (launMode == MotionEvent.ACTION_DOWN) {
                mIsTouchSameIconDown = isSickedSameIcon;
                mPointDown.set((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                RecentsAnimUtils.endAllStateElementAnim();

                if (mInputConsumer == null && mInputSamePostionSupplier != null) {
                    mInputConsumer = mInputSamePostionSupplier.get();
                }
            } else if (isNeedToCancelAnim(launMode)) {
                // Only horizontal travel is compared. Example: with slop 24, a down at x=100 and
                // an up at x=130 gives 30 > 24, so the consumer is not switched.
                boolean isMovedBeyondSlop = Math.abs(mPointDown.x - motionEvent.getRawX()) > touchSlop;
                mPointDown.set(0, 0);

                // Switches to the proxy consumer for a click on a launcher item that did not both
                // start and end on the animating icon.
                if ((!mIsTouchSameIconDown || !isSickedSameIcon)
                        && !isMovedBeyondSlop
                        && mInputProxySupplier != null && ViewUtils.isClickItemInLauncher(motionEvent, touchSlop)) {
                    mInputConsumer = mInputProxySupplier.get();
                    Logger.info(TAG, "processInputConsumer: click outside to cancel anim");
                    checkOpenFolder();
                }
            } else {
                Logger.info(TAG, "processInputConsumer: action else");
            }
        } else {
            // With springs off or a combination shortcut, every down takes a fresh proxy consumer.
            if (mInputProxySupplier == null) {
                return;
            }
            if (launMode == MotionEvent.ACTION_DOWN) {
                mInputConsumer = mInputProxySupplier.get();
            }
        }
    }

    /**
     * Has no effect beyond the log line.
     */
    private void checkOpenFolder() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        if (launcher.getWorkspace().getOpenFolder() != null) {
            Logger.info(TAG, "checkOpenFolder: exist openFolder");
        }
    }

    /**
     * Only up and cancel qualify. With the recent-interrupt switch on, they do not qualify while
     * the recents speed-up is active.
     */
    private boolean isNeedToCancelAnim(int action) {
        boolean needToCancel = action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP;
        if (!HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return needToCancel;
        }

        return needToCancel && !HwSpringAnimationManager.getInstance().isRecentSpeedUp();
    }

    private void finishAndClear(boolean toRecents, Runnable finishResult, boolean sendUserLeaveHint) {
        finishAndClear(toRecents, finishResult, null, sendUserLeaveHint);
    }

    /**
     * mTargetSet is cleared before finishing, so hasTargets and enableInputConsumer see no set.
     * Without a set, the clear callback runs before the result callback.
     */
    private void finishAndClear(boolean toRecents, Runnable finishResult, Runnable finishClearResult, boolean sendUserLeaveHint) {
        final RemoteAnimationTargetSet targetSet = mTargetSet;
        mTargetSet = null;
        if (targetSet != null) {
            targetSet.finishController(toRecents, finishResult, finishClearResult, sendUserLeaveHint);
        } else {
            if (finishClearResult != null) {
                finishClearResult.run();
            }
            if (finishResult != null) {
                finishResult.run();
            }
            Logger.warn(TAG, "finishAndClear null controller isToRecents="
                    + toRecents + " isSendUserLeaveHint=" + sendUserLeaveHint);
        }
    }

    private void finishAndDisableInputProxy(boolean toRecents, Runnable finishResult, boolean sendUserLeaveHint) {
        // The clear callback below disables the proxy only if enableInputProxy has not reset this
        // flag in the meantime.
        sIsDisableInputProxy = true;
        finishAndClear(toRecents, finishResult, () -> {
                // Finish controller can be called multiple times, disable proxy only once
                if (toRecents && mIsTouchInProgress) {
                    mIsDisableInputProxyPending = true;
                } else if (sIsDisableInputProxy) {
                    disableInputProxy();
                } else {
                    Logger.info(TAG, "finishAndDisableInputProxy: has enable proxy");
                }
        }, sendUserLeaveHint);
    }

    /**
     * Does nothing without a target set, and uses the set's controller rather than mController.
     */
    public void setCancelWithDeferredScreenshot(boolean defer, boolean screenshot) {
        RemoteAnimationTargetSet targetSet = mTargetSet;
        if (targetSet != null) {
            targetSet.getController().setDeferCancelUntilNextTransition(defer, screenshot);
        }
    }

    public void initInputConsumer() {
        if (mInputConsumer == null && mInputSamePostionSupplier != null) {
            mInputConsumer = mInputSamePostionSupplier.get();
        }
    }

    /**
     * Stores the supplier that the spring-path down handling and initInputConsumer use when no
     * consumer exists.
     */
    public void setInputConsumer(Supplier<InputConsumer> inputConsumer) {
        mInputSamePostionSupplier = inputConsumer;
    }

    public void setSplitScreenMinimizedForTransaction(boolean splitScreenMinimized) {
        // A true value latches: a later false leaves the field true.
        if (!mIsSplitScreenMinimized && splitScreenMinimized) {
            mIsSplitScreenMinimized = splitScreenMinimized;
        }
    }

    private boolean mIsSplitScreenMinimized = false;
}
