package com.huawei.android.launcher;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * create card folder end listener, call when card page card folder end
 *
 */
public interface CreateCardFolderEndListener {
    /**
     * create card folder end
     *
     * @param oldDesktopViews if add into workspace desktop view list
     * @param value card folder data value object
     * @param isTokenMode is surport token mode
     */
    default void createCardFolderEnd(List<Integer> oldDesktopViews, FolderAdd value,
                                     boolean isTokenMode) {
        // Default only logs, so implementers override it only when they need the callback.
        Logger.verbose("createCardFolderEnd");
    }
}
