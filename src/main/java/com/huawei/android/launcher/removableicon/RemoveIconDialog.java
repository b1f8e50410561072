/*
 * Builds the confirmation dialog for removing a launcher icon. The dialog shows the icon and a
 * message chosen by package and by the private flag. Confirming runs the supplied task, and
 * cancelling only logs. A static helper closes the dialog through the Activity managed-dialog id
 * 1000.
 */
package com.huawei.android.launcher.removableicon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.Logger;

import java.util.Objects;

/**
 * remove icon Dialog
 *
 */
public class RemoveIconDialog {
    private static final String TAG = "RemoveIconDialog";

    private final Context mContext;
    private final ShortcutInfo mShortcutInfo;
    private final Runnable mConfirmTask;

    /**
     * constructor
     *
     * @param context app context
     * @param shortcutInfo ShortcutInfo
     * @param confirmTask Runnable
     */
    public RemoveIconDialog(Context context, ShortcutInfo shortcutInfo,
            Runnable confirmTask) {
        mContext = context;
        mShortcutInfo = shortcutInfo;
        mConfirmTask = confirmTask;
    }

    /**
     * create remove icon dialog
     * @return dialog
     */
    public Dialog onCreateDialog() {
        // A null confirm task leaves the positive button with nothing to do beyond closing the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
            .setView(createCustomView())
            .setPositiveButton(R.string.icon_remove, (dlg, which) -> {
                if (mConfirmTask != null) {
                    mConfirmTask.run();
                }
            })
            .setNegativeButton(R.string.cancel_action, (dlg, which) -> Logger.dbg(TAG, "onNegative: "))
            .create();
        // AlertDialog buttons exist only once the dialog is shown, so the recolouring waits for
        // the show event. The listener then removes itself, so it runs only on the first show.
        dialog.setOnShowListener(dlg -> {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(mContext.getResources()
                .getColor(R.color.color_error, mContext.getTheme()));
            dialog.setOnShowListener(null);
        });
        return dialog;
    }

    private View createCustomView() {
        View dialogContentView = LayoutInflater.from(mContext).inflate(
                R.layout.remove_icon_dialog, null);
        Resources resources = mContext.getResources();
        TextView item = dialogContentView.findViewById(R.id.remove_item);
        // The system-manager package gets its own message. Any other package gets the card-removal
        // text when it is private, and the generic text otherwise. All three messages are
        // formatted with the shortcut title.
        String removeTips = Objects.equals(mShortcutInfo.getInfoPackageName(),
                "com.huawei.systemmanager")
                ? resources.getString(R.string.desktop_remove_app_tips_content_systemmanager,
                mShortcutInfo.getTitle())
                : isPrivate()
                ? resources.getString(R.string.form_stack_remove_card, mShortcutInfo.getTitle())
                : resources.getString(R.string.desktop_remove_app_tips_content, mShortcutInfo.getTitle());
        item.setText(removeTips);

        item.setCompoundDrawables(null, Utilities.createIconDrawable(mShortcutInfo.mIcon), null, null);
        item.setCompoundDrawablePadding(
                resources.getDimensionPixelSize(R.dimen.uninstall_app_dialog_padding));

        return dialogContentView;
    }

    /**
     * Tests bit 0x10, the private flag that RemovableIconXmlParser sets as 16. It returns false
     * when the manager has no info for the package.
     */
    private boolean isPrivate() {
        return RemovableIconManager.getInstance(mContext)
                .getIconInfo(mShortcutInfo.getInfoPackageName())
                .map(iconInfo -> (iconInfo.getFlags() & 0x10) != 0)
                .orElse(false);
    }

    /**
     * dismiss remove icon dialog
     *
     * @param launcher Activity
     */
    public static void dismissDialog(Activity launcher) {
        if (launcher == null) {
            Logger.warn(TAG, "dismissDialog return by invalid launcher");
            return;
        }

        // 1000 must match the id the dialog was shown with.
        dismissDialog(launcher, 1000);
    }

    private static void dismissDialog(Activity launcher, int id) {
        if (launcher == null) {
            Logger.warn(TAG, "dismissDialog will invalid launcher");
            return;
        }
        // Activity.dismissDialog throws IllegalArgumentException when no dialog with that id was
        // shown. The exception is caught and logged, so dismissing an absent dialog does nothing.
        try {
            launcher.dismissDialog(id);
            Logger.verbose(TAG, "dismissDialog id = " + id);
        } catch (IllegalArgumentException ex) {
            Logger.dbg(TAG, "dismissDialog " + ex.getMessage());
        }
    }
}
