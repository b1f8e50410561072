/*
 * Stand-in for the vendor framework's fold screen manager (com.huawei.android.fsm.HwFoldScreenManagerEx):
 * the display mode of a foldable device (full, main or sub screen) and listeners for its changes.
 * The fold hardware and its service are not here: the display mode is unknown (0) and no change is
 * ever reported, as on a device that does not fold; registered listeners are kept until removed.
 */
package com.huawei.android.fsm;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HwFoldScreenManagerEx {
    private static final int FOLD_DISPLAY_MODE_UNKNOWN = 0;
    private static final List<Object> LISTENERS = new CopyOnWriteArrayList<>();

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
        return FOLD_DISPLAY_MODE_UNKNOWN;
    }

    public static boolean registerFoldDisplayMode(FoldDisplayModeListener listener) {
        return LISTENERS.add(listener);
    }

    public static boolean unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        return LISTENERS.remove(listener);
    }

    public static boolean registerFoldableState(FoldableStateListener listener, int type) {
        return LISTENERS.add(listener);
    }

    public static boolean unregisterFoldableState(FoldableStateListener listener) {
        return LISTENERS.remove(listener);
    }

    public static boolean registerFoldExtraStateListener(FoldExtraStateListener listener) {
        return LISTENERS.add(listener);
    }

    public static boolean unregisterFoldExtraStateListener(FoldExtraStateListener listener) {
        return LISTENERS.remove(listener);
    }
}
