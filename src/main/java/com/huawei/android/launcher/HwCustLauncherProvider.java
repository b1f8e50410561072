/*
 * Default provider customization hooks that do nothing. Both path lookups return null, so callers
 * get no custom XML file, and the workspace database hooks only log at verbose level.
 */
package com.huawei.android.launcher;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

import java.io.File;

public class HwCustLauncherProvider {
    private static final String TAG = "HwCustLauncherProvider";

    public File getMatchVirtualNetXmlPath(Context context, String key, int id) {
        return null;
    }

    public File getTmeMatchCardXmlPath(Context context, String key, int id) {
        return null;
    }

    public void deleteWorkspaceDb(Context context, DatabaseHelper dbHelper) {
        Logger.verbose(TAG, "deleteWorkspaceDb");
    }

    public void changeWorkspaceCurrentStateInDb(Context context) {
        Logger.verbose(TAG, "changeWorkspaceCurrentStateInDb");
    }
}
