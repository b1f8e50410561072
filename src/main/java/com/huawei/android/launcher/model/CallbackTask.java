/*
 * A unit of UI work that receives the model's current callbacks when it runs.
 */
package com.huawei.android.launcher.model;

import com.huawei.android.launcher.LauncherModel;

public interface CallbackTask {
    void execute(LauncherModel.Callbacks callbacks);
}
