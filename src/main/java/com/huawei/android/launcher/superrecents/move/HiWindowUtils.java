package com.huawei.android.launcher.superrecents.move;

import android.content.ComponentName;

import com.android.systemui.shared.recents.model.Task;

/**
 * Helpers for HiWindow tasks.
 */
public class HiWindowUtils {
    /**
     * Checks whether the task's top component belongs to the HiWindow window shell.
     *
     * @param task Task
     * @return true if hiwindowTask
     */
    public static boolean isHiWindowTask(Task task) {
        // A null task, a null top component or another package all return false.
        ComponentName topComponent = task == null ? null : task.getTopComponent();
        if (!"com.huawei.ohos.hiwindow".equals(topComponent == null ? null : topComponent.getPackageName())) {
            return false;
        }
        // Within the package, only classes under the windowshell prefix count.
        String className = topComponent.getClassName();
        return className != null && className.startsWith("com.huawei.ohos.hiwindow.windowshell");
    }
}
