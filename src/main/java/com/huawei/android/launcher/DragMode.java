/*
 * Holds one process-wide drag mode value that any code can read or set.
 */
package com.huawei.android.launcher;

/**
 * 主要修改drag mode 并提供接口给到外部使用..
 *
 */
public abstract class DragMode {
    private static int sDragMode;

    public static int getDragMode() {
        return sDragMode;
    }

    public static void setDragMode(int mode) {
        sDragMode = mode;
    }

}
