package com.huawei.android.launcher.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.widget.Button;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

/**
 * 弹窗菜单基类
 *
 */
public abstract class PopupDeleteBaseHelper<T extends ItemInfo> {
    /**
     * Static and keyed by item type, so at most one dialog per type is tracked across all helper
     * instances, and clearAlertDialog can reach every one.
     */
    private static final SparseArray<AlertDialog> DIALOG_MAP = new SparseArray<>();

    /**
     * 取消所有弹窗
     */
    public static void clearAlertDialog() {
        // Only showing dialogs are dismissed, but the map is cleared afterwards either way, so
        // entries for dialogs that are no longer showing are also dropped.
        for (int i = 0; i < DIALOG_MAP.size(); i++) {
            AlertDialog alertDialog = DIALOG_MAP.get(DIALOG_MAP.keyAt(i));
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        DIALOG_MAP.clear();
    }

    /**
     * create dialog when click delete icon
     *
     * @param launcher Launcher
     * @param itemInfo ItemInfo
     */
    public void createDialog(Launcher launcher, T itemInfo) {
        if (launcher == null) {
            Logger.err("PopupDeleteBaseHelper ",
                "createDialog(Launcher launcher, T itemInfo) failed, the launcher is null.");
            return;
        }

        String positiveBtnText = Launcher.getLauncher().getString(R.string.icon_remove);
        String cancelBtnText = Launcher.getLauncher().getString(R.string.cancel);
        createDialog(launcher, itemInfo, positiveBtnText, cancelBtnText);
    }

    /**
     * create dialog
     *
     * @param launcher Launcher
     * @param itemInfo ItemInfo
     * @param positiveBtnText positive button text
     * @param cancelBtnText cancel button text
     */
    public void createDialog(Launcher launcher, T itemInfo, String positiveBtnText, String cancelBtnText) {
        // A null item returns before the map is touched, so any dialog already showing stays open.
        if (launcher == null || itemInfo == null) {
            Logger.info("PopupDeleteBaseHelper ", "The parameter itemInfo is null.");
            return;
        }
        final int type = itemInfo.getItemType();
        // The old dialog of this type must be dismissed before the new one is put in the map. Its
        // dismiss listener only removes the entry while it still holds that old dialog.
        dismissAlertDialog(type);
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        builder.setTitle(getTitle(launcher, itemInfo));
        builder.setMessage(getMessage(launcher, itemInfo));
        builder.setPositiveButton(positiveBtnText, getPositiveClickListener(launcher, itemInfo));
        builder.setNegativeButton(cancelBtnText, getNegativeClickListener(launcher, itemInfo));

        final AlertDialog alertDialog = builder.create();
        // Back can cancel the dialog, but an outside touch cannot.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.show();
        // Dialog buttons exist only once the dialog is shown, so the color is set after show().
        Button uninstallButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        uninstallButton.setTextColor(launcher.getResources().getColor(R.color.color_error, launcher.getTheme()));

        // Removes its own map entry on any close (button, back or clearAlertDialog), so the map never
        // keeps a dismissed dialog.
        alertDialog.setOnDismissListener(one -> {
            if (DIALOG_MAP.get(type) == alertDialog) {
                DIALOG_MAP.remove(type);
            }
        });
        DIALOG_MAP.put(type, alertDialog);
    }

    /**
     * get dialog's message
     *
     * @param context Launcher
     * @param itemInfo ItemInfo
     * @return String dialog's message
     */
    public abstract String getMessage(Context context, T itemInfo);

    /**
     * get dialog's title
     *
     * @param context Launcher
     * @param itemInfo ItemInfo
     * @return String dialog's title
     */
    public abstract String getTitle(Context context, T itemInfo);

    /**
     * get dialog's positive button click listener
     *
     * @param launcher Launcher
     * @param itemInfo ItemInfo
     * @return OnClickListener for positive button
     */
    public abstract DialogInterface.OnClickListener getPositiveClickListener(Launcher launcher, T itemInfo);

    /**
     * get dialog's negative button click listener
     *
     * @param launcher Launcher
     * @param itemInfo ItemInfo
     * @return OnClickListener for negative button
     */
    public abstract DialogInterface.OnClickListener getNegativeClickListener(Launcher launcher, T itemInfo);

    private void dismissAlertDialog(int type) {
        final AlertDialog alertDialog = DIALOG_MAP.get(type);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        DIALOG_MAP.remove(type);
    }
}
