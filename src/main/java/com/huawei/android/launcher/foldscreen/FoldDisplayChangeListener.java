package com.huawei.android.launcher.foldscreen;

/**
 * Interface definition for a callback to be invoked when a fold screen configuration changed.
 */
public interface FoldDisplayChangeListener {
    /**
     * Called when the display mode changed.
     *
     * @param preMode pre mode
     * @param foldMode fold mode
     */
    void onDisplayModeChanged(int preMode, int foldMode);
}
