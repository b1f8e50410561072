/*
 * Shows a confirmation dialog for switching from the simple launcher to the standard home when the
 * system setting "hw_launcher_simple_to_standard" reads "true". The constructor reads the setting
 * and, only if it is set, builds the dialog. The launcher then calls showCustomConfirmationDialog,
 * which shows the dialog and returns whether it did. A positive answer dismisses the dialog and
 * switches homes through HomeSwitcher; a negative one only dismisses it.
 */
package com.huawei.android.launcher.simpleui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.huawei.android.launcher.HomeSwitcher;
import com.huawei.android.launcher.R;

public class HwCustSimpleUILauncherImpl extends HwCustSimpleUILauncher {
    private SimpleUILauncher mActivity;

    private AlertDialog mAlertDialog;

    private boolean mIsShowStandConfirm;

    public HwCustSimpleUILauncherImpl(SimpleUILauncher simpleUILauncher) {
        mActivity = simpleUILauncher;
        if (null != mActivity) {
            // Comparing from the constant side makes an absent setting, read as null, count as
            // false.
            mIsShowStandConfirm = Boolean.TRUE
                    .toString()
                    .equals(Settings.System.getString(mActivity.getContentResolver(),
                            "hw_launcher_simple_to_standard"));
        }
        // With a null activity the flag stays false, so no dialog is built.
        if (mIsShowStandConfirm) {
            createConfirmationDialogToChangeToSimpleUi();
        }
    }

    @Override
    public boolean showCustomConfirmationDialog() {
        // mAlertDialog exists only when the flag is true, because the constructor builds it under
        // the same condition.
        if (mIsShowStandConfirm) {
            mAlertDialog.show();
        }
        // A true result means the dialog is now showing.
        return mIsShowStandConfirm;
    }

    /**
     * Create the dialog asking whether to switch to the standard home.
     */
    private void createConfirmationDialogToChangeToSimpleUi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        PositiveButtonListener positiveButtonListener =
                new PositiveButtonListener();
        NegativeButtonListener negativeButtonListener =
                new NegativeButtonListener();
        builder.setMessage(R.string.switch_to_standard_home_confirm);
        builder.setPositiveButton(R.string.about_sure,
                positiveButtonListener);
        builder.setNegativeButton(R.string.cancel, negativeButtonListener);
        mAlertDialog = builder.create();
    }

    /**
     * Listener for accepting the switch to the standard home.
     */
    private class PositiveButtonListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Dismissed before the switch so the dialog does not stay attached to the activity
            // being left.
            dialog.dismiss();
            if (null != mActivity) {
                HomeSwitcher.changeToUnihome(mActivity);
            }
        }
    }

    /**
     * Listener for cancelling the switch.
     */
    private class NegativeButtonListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
