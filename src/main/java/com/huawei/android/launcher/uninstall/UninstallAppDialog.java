/*
 * Builds and shows the confirmation dialog for a single launcher item. Before createDialog, the
 * caller sets the callback, the uninstall and admin flags, and the message text through the
 * setters. createDialog then picks one button set in priority order: uninstall, close clone app,
 * deactivate admin, or cancel only. When uninstalling the com.android.stk package while another
 * entry of that package exists, it builds a two-icon dialog instead. Button presses and dismissal
 * are reported through doCallback as integer commands.
 */
package com.huawei.android.launcher.uninstall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.systemui.shared.system.PackageManagerWrapperEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.VersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * used for uninstall app UI
 */
public class UninstallAppDialog {
    private static final String TAG = "UninstallAppDialog ";

    /**
     * When this flag is set, the uninstall buttons are chosen even if the item is a clone app or
     * has an active admin.
     */
    private boolean mIsUninstall;
    private boolean mIsAdminActive;
    /**
     * createUninstallStkDialog overwrites this text with the combined message, and it stays that
     * way for later createDialog calls until setTextCharSequence runs again.
     */
    private CharSequence mTextCharSequence;

    private UninstallProcessInterface mUninstallProcessInterface;

    /**
     * Forwards a command to the callback set through setCallbackFunc; without one, the command is
     * only logged.
     */
    private void doCallback(int callbackCmd, List<ShortcutInfo> uninstallPackageList, boolean isKeepData) {
        if (mUninstallProcessInterface != null) {
            mUninstallProcessInterface.uninstallProcess(callbackCmd, uninstallPackageList, isKeepData);
        } else {
            Logger.err(TAG, "mUninstallProcessInterface null error ");
        }
    }

    /**
     * create uninstall dialog
     *
     * @param context              context used to build the dialog
     * @param info                 app to uninstall
     * @param cloneAppManager      clone app manager
     * @param isMarktUninstallIcon selects the reported event id
     * @return the shown dialog, or null
     */
    public Dialog createDialog(Context context, ShortcutInfo info,
        CloneAppManager cloneAppManager, boolean isMarktUninstallIcon) {
        // No dialog is built without an item, a context and a clone manager.
        if (info == null || context == null || cloneAppManager == null) {
            return null;
        }
        String pkgName = info.getInfoPackageName();
        // The special path needs all three conditions: the uninstall flag, the com.android.stk
        // package, and VersionUtil.isOversea returning false. If no second entry is found, the
        // normal dialog is built. If the second entry exists but its dialog cannot be built, the
        // method returns null.
        if (mIsUninstall && "com.android.stk".equals(pkgName) && !VersionUtil.isOversea()) {
            ShortcutInfo next = findAnotherStkInfo(info).orElse(null);
            if (next != null) {
                return createUninstallStkDialog(context, info, next, isMarktUninstallIcon).orElse(null);
            }
        }
        Resources res = context.getResources();
        View messageContent = View.inflate(context, R.layout.uninstall_app, null);
        TextView messageText = messageContent.findViewById(R.id.delete_item);
        messageText.setText(mTextCharSequence);
        messageText.setGravity(Gravity.START);

        CheckBox keepData = messageContent.findViewById(R.id.keepData);
        // Both the fragile status and the data size are queried for every item, even when the
        // chosen button set ignores the checkbox.
        boolean hasFragileStatus = PackageManagerWrapperEx.getInstance()
            .getFragileUserDataStatus(pkgName);
        long userDataSize = UninstallDialogHelper.getAppDataSize(context, pkgName, info.getUser().getUser());
        // The delete-data box is shown only when the package reports fragile data and its size is
        // positive.
        if (hasFragileStatus && userDataSize > 0) {
            keepData.setVisibility(View.VISIBLE);
            keepData.setText(res.getString(R.string.uninstall_keep_data,
                Formatter.formatFileSize(context, userDataSize)));
        }

        // Shows or hides the clone-app note before the buttons are chosen.
        adaptCloneApp(info, cloneAppManager, res, messageContent);

        Drawable icon = Utilities.createIconDrawable(info.mIcon);
        messageText.setCompoundDrawables(null, icon, null, null);
        messageText.setCompoundDrawablePadding(
            res.getDimensionPixelSize(R.dimen.uninstall_app_dialog_padding));

        AlertDialog.Builder builder;
        // Example: with mIsUninstall false, a clone item gets the close-clone buttons even if
        // mIsAdminActive is also true.
        if (mIsUninstall) {
            builder = createUninstallDialog(context, info, isMarktUninstallIcon, res, keepData);
        } else if (info.isCloneApp) {
            builder = createCloneAppDialog(context, info, cloneAppManager, res, keepData);
        } else if (mIsAdminActive) {
            builder = createActiveAdminDialog(context, info, res, keepData);
        } else {
            builder = createCancelDialog(context, res);
        }
        return getDialog(context, res, messageContent, builder);
    }

    private Dialog getDialog(Context context, Resources res,
        View messageContent, AlertDialog.Builder builder) {
        // Runs the same show sequence for every variant: attach the content, create, block outside
        // touches, show, recolour the positive button, then attach the dismiss listener.
        builder.setView(messageContent);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.
            getColor(R.color.color_error, context.getTheme()));
        // Every dismissal, including the one that follows a button press, reports command 3 with
        // no list.
        dialog.setOnDismissListener(dialogInteface -> doCallback(3,
            null, false));
        return dialog;
    }

    private Optional<Dialog> createUninstallStkDialog(Context context, ShortcutInfo info,
        ShortcutInfo next, boolean isMarktUninstallIcon) {
        if (context == null || info == null || next == null) {
            return Optional.empty();
        }
        View messageContent = View.inflate(context, R.layout.uninstall_app_stk, null);
        if (messageContent == null) {
            return Optional.empty();
        }
        TextView messageText = messageContent.findViewById(R.id.delete_item);
        ImageView imageLeft = messageContent.findViewById(R.id.stk_left_icon);
        ImageView imageRight = messageContent.findViewById(R.id.stk_right_icon);
        Resources res = context.getResources();
        if (messageText == null || imageLeft == null || imageRight == null || res == null) {
            return Optional.empty();
        }
        // Locale.ROOT keeps the formatting independent of the device locale. The tapped item's
        // title fills the first slot and the other entry's title fills the second.
        mTextCharSequence = String.format(Locale.ROOT,
            res.getString(R.string.uninstall_stk_checked), info.getTitle(), next.getTitle());
        messageText.setText(mTextCharSequence);

        Drawable leftIcon = Utilities.createIconDrawable(info.mIcon);
        Drawable rightIcon = Utilities.createIconDrawable(next.mIcon);
        imageLeft.setImageDrawable(leftIcon);
        imageRight.setImageDrawable(rightIcon);
        // The STK dialog has no delete-data box, so null is passed as the checkbox.
        AlertDialog.Builder builder = createUninstallDialog(context, info, isMarktUninstallIcon, res, null);
        return Optional.of(getDialog(context, res, messageContent, builder));
    }

    /**
     * Returns the first non-null com.android.stk entry in the model whose component is non-null
     * and differs from the tapped item's component. The result is empty when the application
     * instance or its model is missing.
     */
    private Optional<ShortcutInfo> findAnotherStkInfo(ShortcutInfo info) {
        if (info != null && LauncherApplication.getActiveInstance() != null
            && LauncherApplication.getActiveInstance().getModel() != null) {
            for (ShortcutInfo next : LauncherApplication.getActiveInstance().getModel().getAllShortcutInfos()) {
                if (next != null && "com.android.stk".equals(next.getInfoPackageName())
                    && next.getComponentName() != null
                    && !next.getComponentName().equals(info.getComponentName())) {
                    return Optional.of(next);
                }
            }
        }
        return Optional.empty();
    }

    private void adaptCloneApp(ShortcutInfo info, CloneAppManager cloneAppManager,
        Resources res, View messageContent) {
        // When clone support is off or an argument is null, the note keeps whatever visibility the
        // layout gives it.
        if (info == null || cloneAppManager == null || res == null
                || messageContent == null || !Settings.IS_SUPPORT_CLONE_APP) {
            return;
        }
        TextView cloneText = messageContent.findViewById(R.id.alert_delete_clone_app);
        ComponentName componentName = info.mIntent.getComponent();
        boolean isSupportNotify = cloneAppManager.isCloneAppByCmp(componentName);
        // The note is needed when this component is a clone or when its package has a clone. For
        // example, an original app whose package has a clone shows the note.
        boolean needNotify = (componentName != null
                && cloneAppManager.hasCloneAppByPkg(componentName.getPackageName()))
                || isSupportNotify;
        if (needNotify) {
            cloneText.setVisibility(View.VISIBLE);
            // The open-clone text is used when this entry itself is a clone, by package and user
            // or by component; otherwise the delete-clone text is used.
            if(cloneAppManager.isCloneAppByPkg(componentName.getPackageName(), info.getUser())
            || isSupportNotify) {
                cloneText.setText(res.getString(R.string.alert_open_clone_app_text));
            } else {
                cloneText.setText(res.getString(R.string.alert_delete_clone_app_text));
            }
        } else {
            cloneText.setVisibility(View.GONE);
        }
    }

    private AlertDialog.Builder createCancelDialog(Context context, Resources res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancel occupies the positive slot here, so getDialog gives it the error colour like a
        // confirm button.
        builder.setPositiveButton(res.getString(R.string.cancel_action),
            (dialog, which) -> doCallback(0, null, false));
        return builder;
    }

    private AlertDialog.Builder createActiveAdminDialog(Context context,
        ShortcutInfo info, Resources res, CheckBox keepData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Allow wraps the single item in a new list and reports command 2 with the checkbox state.
        builder.setPositiveButton(res.getString(R.string.about_allow), (dialog, which) -> {
            List<ShortcutInfo> list = new ArrayList<>();
            list.add(info);
            doCallback(
                2, list,
                    UninstallDialogHelper.getCheckBoxStatus(keepData));
        });
        builder.setNegativeButton(res.getString(R.string.cancel_action),
            (dialog, which) -> doCallback(0, null, false));
        return builder;
    }

    private AlertDialog.Builder createCloneAppDialog(Context context,
        ShortcutInfo info, CloneAppManager cloneAppManager, Resources res, CheckBox keepData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(res.getString(R.string.close_clone_app_label_new), (dialog, which) -> {
            // The callback runs first, and the clone's data is then deleted for the item's
            // component and user.
            doCallback(1, null,
                UninstallDialogHelper.getCheckBoxStatus(keepData));
            cloneAppManager.deleteCloneAppData(info.mIntent.getComponent(), info.getUser());
        });
        builder.setNegativeButton(res.getString(R.string.cancel_action),
            (dialog, which) -> doCallback(0, null, false));
        return builder;
    }

    private AlertDialog.Builder createUninstallDialog(Context context,
        ShortcutInfo info, boolean isMarktUninstallIcon, Resources res, CheckBox keepData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(res.getString(R.string.delete_target_uninstall_label),
            (dialog, which) -> {
                doCallback(1, null,
                    UninstallDialogHelper.getCheckBoxStatus(keepData));
                // The reported event id depends on isMarktUninstallIcon. The payload fills the
                // component and the fixed word uninstall into the JSON template.
                LauncherReporter.reportData(context, isMarktUninstallIcon ? 1053 : 2034,
                    "{\"component\":\"%s\", \"uninstall\":\"%s\"}", info.componentName, "uninstall");
            });
        builder.setNegativeButton(res.getString(R.string.cancel_action),
            (dialog, which) -> doCallback(0, null, false));
        return builder;
    }

    /**
     * set callback function
     *
     * @param uninstallProcessInterface callback for the user's choice
     */
    public void setCallbackFunc(UninstallProcessInterface uninstallProcessInterface) {
        mUninstallProcessInterface = uninstallProcessInterface;
    }

    /**
     * if active then unregister admin
     *
     * @param isAdminActive whether the app has an active device admin
     */
    public void setIsAdminActive(boolean isAdminActive) {
        mIsAdminActive = isAdminActive;
    }

    /**
     * Makes createDialog use the uninstall buttons and allows the com.android.stk two-icon path.
     */
    public void setIsUninstall(boolean isUninstall) {
        mIsUninstall = isUninstall;
    }

    public void setTextCharSequence(CharSequence textCharSequence) {
        mTextCharSequence = textCharSequence;
    }
}
