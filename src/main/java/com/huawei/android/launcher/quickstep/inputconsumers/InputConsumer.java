package com.huawei.android.launcher.quickstep.inputconsumers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

/**
 * The input consumer interface
 */
@TargetApi(Build.VERSION_CODES.O)
public interface InputConsumer {
    /**
     * NO_OP
     */
    InputConsumer NO_OP = () -> 1;

    /**
     * getType
     *
     * @return int
     */
    int getType();

    /**
     * onConsumerAboutToBeSwitched
     */
    default void onConsumerAboutToBeSwitched() {
        Logger.verbose("onConsumerAboutToBeSwitched");
    }

    /**
     * Callback when a new motion event is detected
     *
     * @param event event
     */
    default void onMotionEvent(MotionEvent event) {
        Logger.verbose("onMotionEvent");
    }

    /**
     * Callback when a key event is detected
     *
     * @param event KeyEvent
     */
    default void onKeyEvent(KeyEvent event) {
        Logger.verbose("onKeyEvent");
    }

    /**
     * Get name
     *
     * @return name
     */
    default String getName() {
        // The name is looked up from getType(), so a type value must be one that
        // InputConsumerHelper can map.
        return InputConsumerHelper.getName(getType());
    }

    /**
     * Whether this consumer should use the shared gesture state
     *
     * @return true/false
     */
    default boolean useSharedSwipeState() {
        return false;
    }

    /**
     * Check if the event handled by this InputConsumer can intercept by other sub-components
     *
     * @return true
     */
    default boolean allowInterceptByParent() {
        return true;
    }

    /**
     * Get the active consumer for the current input event
     *
     * @return this
     */
    default InputConsumer getActiveConsumerInHierarchy() {
        return this;
    }

    /**
     * Whether the gesture goes to the overview state
     *
     * @return true/false
     */
    default boolean isGoToOverviewState() {
        return false;
    }

    /**
     * Whether the displacement height is from the bottom of the launcher to the upper part of the screen
     *
     * @return true/false
     */
    default boolean isFromLauncherBottom() {
        return true;
    }

    /**
     * updateFullScreenButton
     *
     * @param sysUiProxy sysUiProxy
     * @param isDarkTheme isDarkTheme
     */
    default void updateFullScreenButton(ISystemUiProxy sysUiProxy, boolean isDarkTheme) {
        // A missing proxy is only logged and the button update is skipped; nothing is thrown.
        if (sysUiProxy == null) {
            Logger.warn(" mSysUiProxy null");
        } else {
            try {
                sysUiProxy.updateFullScreenButton(isDarkTheme);
            } catch (RemoteException e) {
                // A failed remote call is logged and swallowed, so callers never see
                // RemoteException.
                Logger.warn(" updateFullScreenButton fail" + e.getMessage());
            }
        }
    }

    /**
     * runUpdateFsbRunnable
     *
     * @param proxy proxy
     * @param isDarkTheme isDarkTheme
     */
    default void runUpdateFsbRunnable(ISystemUiProxy proxy, boolean isDarkTheme) {
        // The update runs on the shared thread pool rather than on the calling thread. Both Error
        // and Exception are caught, so a failure only produces a log line and never escapes the
        // pool task.
        ThreadPoolManager.executeRunnable(() -> {
            try {
                updateFullScreenButton(proxy, isDarkTheme);
            } catch (Error e) {
                Logger.info(" updateFullScreenButton fail");
            } catch (Exception e) {
                Logger.info(" updateFullScreenButton no found");
            }
        }, "InputConsumer.runUpdateFsbRunnable");
    }
}
