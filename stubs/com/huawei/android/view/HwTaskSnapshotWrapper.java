/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.view.HwTaskSnapshotWrapper (not served by any
 * registry): holds a task snapshot.
 */
package com.huawei.android.view;

import android.window.TaskSnapshot;

public class HwTaskSnapshotWrapper {
    private final TaskSnapshot mTaskSnapshot;

    public HwTaskSnapshotWrapper(TaskSnapshot taskSnapshot) {
        mTaskSnapshot = taskSnapshot;
    }

    public TaskSnapshot getTaskSnapshot() {
        return mTaskSnapshot;
    }
}
