/*
 * Declares one callback that takes a user id, the affected shortcuts and a flag for removing app
 * data.
 */
package com.huawei.android.launcher.uninstall;

import com.huawei.android.launcher.ShortcutInfo;

import java.util.List;

/**
 * Interface for simulate uninstallProcess on desktop
 *
 */
public interface UninstallProcessInterface {
    void uninstallProcess(final int userId, List<ShortcutInfo> applicationsList, boolean removeAppdata);
}
