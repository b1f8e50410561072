package com.huawei.android.launcher.layout.controller;

import com.huawei.android.launcher.utils.Logger;

/**
 * Decides whether a cell layout's grid may be resized. By default, onGridSizeChanged only writes a
 * verbose log.
 */
public interface CellViewController {
    /**
     * Returns whether the grid size of the assigned cell layout may be modified.
     *
     * @return True if the grid size may be modified, false otherwise.
     */
    boolean isGridSizeModifiable();

    /**
     * This function is invoked when the grid size of the assigned cell layout is changed.
     */
    default void onGridSizeChanged() {
        Logger.verbose("onGridSizeChanged");
    }
}
