/*
 * Stand-in for the vendor framework's fold screen manager (com.huawei.android.fsm.HwFoldScreenManagerEx):
 * the display mode of a foldable device (full, main or sub screen) and listeners for its changes.
 * The fold hardware and its service are not here: the display mode is unknown (0), as on a device
 * that does not fold, until the host (a test playing the device) folds or unfolds it with
 * setDisplayMode, which the service reports to the registered display mode listeners, and reports
 * the screen's thaw after it (reportExtraState).
 */
package com.huawei.android.fsm;

import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class HwFoldScreenManagerEx {
    private static final int FOLD_DISPLAY_MODE_UNKNOWN = 0;
    private static final CopyOnWriteArrayList<Object> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile int sDisplayMode = FOLD_DISPLAY_MODE_UNKNOWN;

    /**
     * Hears display mode changes (full, main, sub, coordination).
     */
    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int mode);
    }

    /**
     * Hears fold state changes of a multi-fold device, as a bundle with "fold_state".
     */
    public interface FoldableStateListener {
        void onStateChange(Bundle state);
    }

    /**
     * Hears the screen's frozen / unfrozen state around a fold.
     */
    public interface FoldExtraStateListener {
        void onStateChange(int stateType);
    }

    public static int getDisplayMode() {
        return sDisplayMode;
    }

    /**
     * The host's side: the device is folded or unfolded into a display mode (1 full, 2 main, 3 sub);
     * a change is reported to the display mode listeners, as the fold service does.
     */
    public static void setDisplayMode(int mode) {
        if (mode == sDisplayMode) {
            return;
        }
        sDisplayMode = mode;
        for (Object listener : LISTENERS) {
            if (listener instanceof FoldDisplayModeListener) {
                ((FoldDisplayModeListener) listener).onScreenDisplayModeChange(mode);
            }
        }
    }

    /**
     * The host's side: the fold service reports the screen's state around a fold (1: the screen,
     * frozen while the device folded, thawed) to the extra state listeners.
     */
    public static void reportExtraState(int stateType) {
        for (Object listener : LISTENERS) {
            if (listener instanceof FoldExtraStateListener) {
                ((FoldExtraStateListener) listener).onStateChange(stateType);
            }
        }
    }

    public static boolean registerFoldDisplayMode(FoldDisplayModeListener listener) {
        return LISTENERS.addIfAbsent(listener);
    }

    public static boolean unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        return LISTENERS.remove(listener);
    }

    public static boolean registerFoldableState(FoldableStateListener listener, int type) {
        return LISTENERS.addIfAbsent(listener);
    }

    public static boolean unregisterFoldableState(FoldableStateListener listener) {
        return LISTENERS.remove(listener);
    }

    public static boolean registerFoldExtraStateListener(FoldExtraStateListener listener) {
        return LISTENERS.addIfAbsent(listener);
    }

    public static boolean unregisterFoldExtraStateListener(FoldExtraStateListener listener) {
        return LISTENERS.remove(listener);
    }
}
