package com.huawei.android.launcher.superrecents.move;

/**
 * Receives the user's decision when a business conflict has to be resolved.
 */
public interface ConflictCallback {
    /**
     * Called when the user confirms the operation despite the conflict.
     */
    void onConfirm();

    /**
     * Called when the user cancels the operation.
     */
    void onCancel();
}
