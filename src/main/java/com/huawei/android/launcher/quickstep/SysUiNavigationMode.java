/*
 * Tracks whether the system uses gesture or three-button navigation and tells registered listeners
 * when that changes. The constructor reads the secure setting once, then registers a settings
 * observer that re-reads it and dispatches to the listener list only when the derived mode differs
 * from the previous one. Callers either query the mode through the shared instance or register a
 * listener, which also returns the current mode so they can sync immediately.
 */
package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SettingsObserver;
import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SysUiNavigationMode {

    private static final String TAG = "SysUINavigationMode ";

    private static final String SECURE_GESTURE_NAVIGATION = "secure_gesture_navigation";

    /**
     * Instance holder for singleton pattern.
     */
    public static final MainThreadInitializedObject<SysUiNavigationMode> INSTANCE =
            new MainThreadInitializedObject<>(SysUiNavigationMode::new);
    /**
     * Duplicates are not filtered, so a listener added twice is called twice per change and must
     * be removed twice.
     */
    private final List<NavigationModeChangeListener> mChangeListeners = new ArrayList<>();
    private final Context mContext;
    private final SettingsObserver.Secure mGestureNavObserver;
    /**
     * Written by initializeMode, first in the constructor and then on each observed setting
     * change.
     */
    private Mode mMode;

    /**
     * constructor
     *
     * @param context Context
     */
    public SysUiNavigationMode(Context context) {
        mContext = context;
        // Runs before the observer is created so mMode is set before any callback or query can
        // read it.
        initializeMode(context);
        mGestureNavObserver = new SettingsObserver.Secure(context.getContentResolver()) {
            @Override
            public void onSettingChanged(boolean isEnabled) {
                // The previous mode is kept so a setting write that does not change the mode, such
                // as 1 rewritten as 1, sends no callbacks.
                Mode old = mMode;
                initializeMode(mContext);
                Logger.info(TAG, "onSettingChanged mMode=" + mMode + " old=" + old + " isEnabled="
                        + isEnabled);
                if (mMode != old) {
                    dispatchModeChange();
                }
            }
        };
        mGestureNavObserver.register(SECURE_GESTURE_NAVIGATION, 0);
    }

    /**
     * initialize mode value
     *
     * @param context Context
     */
    private void initializeMode(Context context) {
        for (Mode mode : Mode.values()) {
            boolean isEnabled = Settings.Secure.getInt(context.getContentResolver(),
                    SECURE_GESTURE_NAVIGATION, 0) == 1;
            if (mode.hasGestures() == isEnabled) {
                mMode = mode;
                Logger.info(TAG, "initializeMode mMode=" + mMode);
            }
        }
    }

    /**
     * dispatch mode change
     */
    private void dispatchModeChange() {
        for (NavigationModeChangeListener listener : mChangeListeners) {
            listener.onNavigationModeChanged(mMode);
        }
    }


    /**
     * add listener
     *
     * @param listener NavigationModeChangeListener
     * @return return navigation mode
     */
    public Mode addModeChangeListener(NavigationModeChangeListener listener) {
        if (listener != null) {
            mChangeListeners.add(listener);
            Logger.info(TAG, String.format(Locale.ENGLISH, "after add listener, size is %s",
                    mChangeListeners.size()));
        }
        return mMode;
    }

    /**
     * remove listener
     *
     * @param listener NavigationModeChangeListener
     */
    public void removeModeChangeListener(NavigationModeChangeListener listener) {
        if (listener == null) {
            return;
        }
        mChangeListeners.remove(listener);
    }

    /**
     * get mode
     *
     * @param context Context
     * @return mode value
     */
    public static Mode getMode(Context context) {
        return INSTANCE.get(context).getMode();
    }

    private Mode getMode() {
        return mMode;
    }

    public enum Mode {
        /**三段式虚拟键导航模式 */
        THREE_BUTTONS(false, 0),
        /** 非按键导航 */
        NO_BUTTON(true, 2);
        /**
         * Gesture is enabled.
         */
        private final boolean hasGestures;
        private final int resValue;

        Mode(boolean hasGestures, int resValue) {
            this.hasGestures = hasGestures;
            this.resValue = resValue;
        }

        /**
         * return is has gestures
         *
         * @return true is has gestures
         */
        public boolean hasGestures() {
            return hasGestures;
        }
    }

    /**
     * listener for navigation mode changes
     */
    public interface NavigationModeChangeListener {
        /**
         * callback when mode change
         *
         * @param newMode new mode value
         */
        void onNavigationModeChanged(Mode newMode);
    }
}
