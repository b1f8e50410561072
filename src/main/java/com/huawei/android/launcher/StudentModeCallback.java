package com.huawei.android.launcher;

import java.util.List;

/**
 * A callback interface for StudentModeObserver.
 */
public interface StudentModeCallback {

    /**
     * Update prompt icon callback.
     *
     * @param changedList child mode restricted app list
     */
    void updateStudentModeRestrictAppIcon(List<ShortcutInfo> changedList);
}
