/*
 * Shows an alert dialog at startup when the system setting
 * hw_launcher_show_electronic_manual_dialog is "true" and the global setting
 * electronic_manual_dialog_click is not yet "true". Confirming or pressing back stores that global
 * flag and sets mHasUserClickQsgDialog, so the dialog is offered only until the user answers it
 * once. doCleanUp dismisses a dialog still on screen and clears the showing flag before passing
 * cleanup down the chain.
 */
package com.huawei.launcher.cust.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.KeyEvent;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * QsgDialogStartHelper.
 */
public class QsgDialogStartHelper extends AbsStartupHelper {
    /**
     * Also set when either setting rules the dialog out, so after the first negative check
     * canStart stops reading settings.
     */
    private boolean mHasUserClickQsgDialog = false;
    /**
     * Prevents a second dialog while one is already on screen.
     */
    private boolean mIsQsgDialogShowing = false;
    private AlertDialog mQsgDialog = null;

    @Override
    public boolean canStart(Context context) {
        if (context == null) {
            return false;
        }
        if (mHasUserClickQsgDialog || mIsQsgDialogShowing) {
            return false;
        }
        String showQsgDialog = Settings.System
            .getString(context.getContentResolver(), "hw_launcher_show_electronic_manual_dialog");
        // Any value other than exactly "true", including null, disables the dialog.
        if (!Boolean.TRUE.toString().equals(showQsgDialog)) {
            mHasUserClickQsgDialog = true;
            Logger.info("QsgDialogStartHelper", "Don't show dialog showQsgDialog: " + showQsgDialog);
            return false;
        }

        String dialogClicked = Settings.Global.getString(context.getContentResolver(),
            "electronic_manual_dialog_click");
        if (Boolean.TRUE.toString().equals(dialogClicked)) {
            mHasUserClickQsgDialog = true;
            Logger.info("QsgDialogStartHelper", "Don't show dialog dialogClicked: " + dialogClicked);
            return false;
        }

        return true;
    }

    @Override
    protected void doStart(Context context) {
        if (context == null) {
            Logger.err("QsgDialogStartHelper", "doStart context null");
            return;
        }
        Logger.info("QsgDialogStartHelper", "Begin to display QSG dialog.");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.electronic_manual_dialog_title);
        // Formats with Locale.ROOT, so the numbers passed in render the same whatever the device
        // locale.
        String strCodeScanner = String.format(Locale.ROOT,
            context.getString(R.string.electronic_manual_code_scanner), 1, "");
        String strElectronicWarrantyTerms =
            String.format(Locale.ROOT, context.getString(R.string.electronic_warranty_terms), 2);
        builder.setMessage(strCodeScanner + System.lineSeparator() + strElectronicWarrantyTerms);
        builder.setPositiveButton(R.string.electronic_manual_dialog_confirm,
            (dialog, which) -> recordQsgDialogFlag(context)).setCancelable(true);
        setBackKeyListener(builder, context);
        mQsgDialog = builder.create();
        // Touching outside cannot close it, so it is closed through the confirm button, the
        // back-key listener or doCleanUp.
        mQsgDialog.setCanceledOnTouchOutside(false);
        mQsgDialog.setCancelable(true);
        mQsgDialog.show();
        // Reset by doCleanUp, so a dialog closed from outside can be offered again.
        mIsQsgDialogShowing = true;
    }

    private void setBackKeyListener(AlertDialog.Builder builder, Context context) {
        // Returning true for back consumes the event, so the dialog's own cancel handling does not
        // run; other keys return false and keep their default behavior.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }

            recordQsgDialogFlag(context);
            dialog.dismiss();
            return true;
        });
    }

    /**
     * Shared by the confirm button and the back key; the stored global setting makes canStart
     * refuse even in a new process.
     */
    private void recordQsgDialogFlag(Context context) {
        mHasUserClickQsgDialog = true;
        mIsQsgDialogShowing = false;
        Settings.Global.putString(context.getContentResolver(), "electronic_manual_dialog_click",
            Boolean.TRUE.toString());
    }

    @Override
    public void doCleanUp() {
        if (mQsgDialog != null) {
            mQsgDialog.dismiss();
            mQsgDialog = null;
            mIsQsgDialogShowing = false;
        }
        // Runs after the local dismissal, so the rest of the chain is cleaned up whether or not a
        // dialog existed.
        super.doCleanUp();
    }
}
