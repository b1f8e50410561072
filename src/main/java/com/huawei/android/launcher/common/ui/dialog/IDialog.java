package com.huawei.android.launcher.common.ui.dialog;

/**
 * Dialog interface, letting {@link DialogControlCenter} control the dialog.
 */
public interface IDialog {
    /**
     * dismiss the dialog
     */
    void dismissDialog();
}
