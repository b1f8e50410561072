package com.huawei.android.launcher;

/**
 * An operation on the launcher's items, as the operation records table keeps it.
 */
public class LauncherOpRecord {
    /**
     * The kinds of operation that are recorded.
     */
    public enum LauncherOpTypes {
        /** an item was added */
        OP_INSERT,
        /** an item was changed */
        OP_UPDATE,
        /** the home-screen style was switched */
        OP_SWITCH_STYLE,
        /** a new layout of the home screen was applied */
        OP_SWITCH_LAYOUT,
        /** a cloned app's data was kept */
        OP_CLONE
    }
}
