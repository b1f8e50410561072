/*
 * Builds and shows one alert dialog that confirms removing several launcher items at once.
 * initBatchUninstallDialog must run first, because createBatchUninstallDialog reads the stored
 * checked, uninstall and admin lists and the callback. From those lists it picks a title, fills
 * the grid view, decides whether to offer a delete-data checkbox, and chooses between admin-notice
 * buttons and plain uninstall buttons. Button presses, the dialog being shown and the dialog being
 * dismissed are each reported through doCallback to the UninstallProcessInterface, as an integer
 * command with an optional list and the checkbox state.
 */
package com.huawei.android.launcher.uninstall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.systemui.shared.system.PackageManagerWrapperEx;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.LocaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * used for batch uninstall multi apps UI
 */
public class BatchUninstallDialog {
    private static final String TAG = "BatchUninstallDialog ";

    /**
     * These lists are set only by initBatchUninstallDialog. mCheckedList is what the grid and the
     * title count show. mUninstallList only drives the delete-data size. mAdminList decides which
     * buttons the dialog gets.
     */
    private List<ShortcutInfo> mCheckedList;
    private List<ShortcutInfo> mAdminList;
    private List<ShortcutInfo> mUninstallList;
    private UninstallProcessInterface mUninstallProcessInterface;

    /**
     * Forwards a command to the callback stored by initBatchUninstallDialog. If no callback was
     * stored, the command is only logged and nothing else happens.
     */
    private void doCallback(int callbackCmd, List<ShortcutInfo> uninstallList, boolean isKeepData) {
        if (mUninstallProcessInterface != null) {
            mUninstallProcessInterface.uninstallProcess(callbackCmd, uninstallList, isKeepData);
        } else {
            Logger.err(TAG, "mUninstallProcessInterface null error ");
        }
    }

    /**
     * create batch uninstall dialog
     *
     * @param context context used to build the dialog
     * @return the shown dialog, or null if there is nothing to show
     */
    public Dialog createBatchUninstallDialog(Context context) {
        Logger.info(TAG, "createBatchUninstallDialog");
        // Nothing is built when the context is missing, nothing is checked, or the admin list is
        // null. A null mUninstallList does not block the dialog; it only keeps the delete-data box
        // hidden, because hasFragileUserData then returns false.
        if (context == null || mCheckedList == null
            || mCheckedList.isEmpty() || mAdminList == null) {
            return null;
        }

        // add title
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        // The chosen title id is also passed to setupUninstallButton as the confirm label, so on
        // the plain path the title and the positive button read the same.
        int dialogTitleResId = getDialogTitleResId();
        setUninstallDialogTitle(builder, dialogTitleResId, res);

        // add View
        BatchUninstallDialogView view = BatchUninstallDialogView.fromXml(context);
        // The grid view takes its resources and inflater from the launcher. With any other
        // context, update logs a warning and returns, leaving the grid empty.
        if (context instanceof HwLauncher) {
            view.setLauncher((HwLauncher) context);
        }
        view.update(mCheckedList);
        builder.setView(view);

        // add KeepData Button
        CheckBox keepData = view.findViewById(R.id.batchKeepData);
        // The delete-data box is shown only if at least one package reports fragile data and the
        // summed size is positive. The size is summed over every entry, not only the fragile ones.
        // For example, entries of 3 MB and 0 bytes show 3 MB.
        if (hasFragileUserData()) {
            // The size is queried only after the fragile check passes, so no data-size lookups
            // happen when no package reports fragile data.
            long totalSize = getUserDataSize(context);
            if (totalSize > 0) {
                keepData.setVisibility(View.VISIBLE);
                keepData.setText(res.getString(R.string.uninstall_keep_data,
                    Formatter.formatFileSize(context, totalSize)));
            }
        }

        // set notice
        TextView unregisterNotice = view.findViewById(R.id.unregister_notice);
        unregisterNotice.setCompoundDrawablePadding(res
            .getDimensionPixelSize(R.dimen.uninstall_app_dialog_padding));

        // set button
        if (mAdminList.size() != 0) {
            setupUnregisterNotice(context, builder, res, keepData, unregisterNotice);
        } else {
            setupUninstallButton(context, builder, mCheckedList, dialogTitleResId, keepData);
        }

        // create and show dialog
        Dialog dialog = createAndShowDialog(context, builder);
        // Touching outside does not close the dialog, but the back key does, and that path also
        // reaches the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Starts from the remove label and switches to the uninstall label as soon as one checked
     * entry passes isSupportUninstall. A list made only of download entries therefore keeps the
     * remove title.
     */
    private int getDialogTitleResId() {
        int dialogTitleResId = R.string.icon_remove;
        for (ShortcutInfo info : mCheckedList) {
            if (isSupportUninstall(info)) {
                dialogTitleResId = R.string.delete_target_uninstall_label;
                break;
            }
        }
        return dialogTitleResId;
    }

    private boolean isSupportUninstall(ShortcutInfo info) {
        // Download entries and item types 1, 7 and 14 are treated as not uninstallable; every
        // other non-null entry is treated as uninstallable.
        if (info == null || (info instanceof DownloadCutInfo)) {
            return false;
        }
        final int itemType = info.getItemType();
        switch (itemType) {
            case 1:
            case 7:
            case 14:
                return false;
            default:
                return true;
        }
    }

    private void setUninstallDialogTitle(AlertDialog.Builder builder, int dialogTitleResId, Resources res) {
        // The count uses locale digits; for example, 3 checked items give the label followed by "
        // (3)" in the current locale's numerals.
        StringBuilder uninstallTitle =
            new StringBuilder(res.getString(dialogTitleResId))
                .append(" (")
                .append(LocaleUtil.getLocaleNumber(mCheckedList.size()))
                .append(")");
        builder.setTitle(uninstallTitle.toString());
    }

    private void setupUnregisterNotice(Context context, AlertDialog.Builder builder,
        Resources res, CheckBox keepData, TextView unregisterNotice) {
        // The notice view is made visible only on this admin path; on the plain path it keeps its
        // layout visibility.
        unregisterNotice.setVisibility(View.VISIBLE);
        // Builder setters replace earlier values. So the last entry of mAdminList decides the
        // notice text and the negative button. A restricted entry clears any positive button set
        // while handling an earlier unrestricted entry.
        for (ShortcutInfo info : mAdminList) {
            // The restriction is checked per entry, so whether the Allow button appears depends on
            // the last entry processed.
            if (Utilities.hasUserRestriction(context, info)) {
                unregisterNotice.setText(res.getString(R.string.afw_cannot_uninstall_aplication));
                // Passing null text removes the positive button, so the dialog offers only Cancel.
                builder.setPositiveButton((CharSequence) null, null);
                builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doCallback(0, null, false);
                    }
                });
            } else {
                // The text depends on the counts only. For example, 3 admin entries out of 3
                // checked give the all-deactivated text, and 1 out of 3 gives the
                // partly-deactivated text.
                if (mAdminList.size() == mCheckedList.size()) {
                    unregisterNotice.setText(res.getString(R.string.batch_uninstall_all_deactivated_apps));
                } else {
                    unregisterNotice.setText(res.getString(R.string.batch_uninstall_part_deactivated_apps));
                }
                builder.setPositiveButton(res
                        .getString(R.string.about_allow),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Allow reports command 2 with only mAdminList, not every checked
                                // entry, together with the delete-data checkbox state.
                                doCallback(2,
                                    mAdminList, UninstallDialogHelper.getCheckBoxStatus(keepData));
                            }
                        });
                builder.setNegativeButton(res.getString(R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doCallback(0, null, false);
                            }
                        });
            }
        }
    }

    /**
     * Cancel reports command 0. Confirm records the batch package names and then reports command
     * 1.
     */
    private void setupUninstallButton(Context context, AlertDialog.Builder builder,
        List<ShortcutInfo> uinstallingList, int dialogTitleResId, CheckBox keepData) {
        builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "Cancel batch-uninstall apps.");
                doCallback(0, null, false);
            }
        });

        // The positive label reuses the title resource, so it shows either the uninstall or the
        // remove wording.
        builder.setPositiveButton(dialogTitleResId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "Confirm batch-uninstall apps.");
                // Package names are handed to RemovableIconManager as a batch before the callback
                // runs. This step is skipped for a null or empty list.
                if (context != null && uinstallingList != null && !uinstallingList.isEmpty()) {
                    RemovableIconManager.getInstance(context).setBatchUninstall((uinstallingList.stream().
                        map(ShortcutInfo::getInfoPackageName)).collect(Collectors.toList()));
                }
                // Command 1 carries no list, unlike the admin path, which passes mAdminList with
                // command 2.
                doCallback(1, null,
                    UninstallDialogHelper.getCheckBoxStatus(keepData));
            }
        });
    }

    /**
     * The dialog is created, given layout parameters and shown before the positive button is
     * recoloured. AlertDialog creates its buttons only once the dialog is built.
     */
    private AlertDialog createAndShowDialog(Context context, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        Utilities.setDialogLayoutParam(context, dialog);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            context.getResources().getColor(R.color.color_error, context.getTheme()));
        // Command 4 is sent immediately after show, before the dismiss listener exists.
        doCallback(4, null, false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // AlertDialog dismisses itself after a button press, so command 5 with
                // mCheckedList follows the button's own callback as well as a back-key dismissal.
                doCallback(5, mCheckedList, false);
            }
        });
        return dialog;
    }

    /**
     * Returns true at the first package that reports fragile user data. Entries whose package name
     * resolves to empty are skipped: null entries, entries without a component, and clone apps.
     */
    private boolean hasFragileUserData() {
        if (mUninstallList == null || mUninstallList.isEmpty()) {
            Logger.err(TAG, "hasFragileUserData with mUninstallList empty");
            return false;
        }

        for (ShortcutInfo info : mUninstallList) {
            String pkgName = getPackageNameFromInfo(info);
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            if (PackageManagerWrapperEx.getInstance().getFragileUserDataStatus(pkgName)) {
                Logger.info(TAG, "hasFragileUserData with valid for pkgName : " + pkgName);
                return true;
            }
        }
        return false;
    }

    private long getUserDataSize(Context context) {
        if (context == null || mUninstallList == null || mUninstallList.isEmpty()) {
            Logger.err(TAG, "getUserDataSize with mUninstallList empty");
            return 0;
        }
        long totalSize = 0;
        for (ShortcutInfo info : mUninstallList) {
            String pkgName = getPackageNameFromInfo(info);
            // Each entry is queried under its own user handle and the results are added up. For
            // example, 2 MB and 1 MB give 3 MB for the checkbox text.
            totalSize += UninstallDialogHelper.getAppDataSize(context, pkgName, info.getUser().getUser());
        }
        return totalSize;
    }

    private String getPackageNameFromInfo(ShortcutInfo info) {
        // An empty string, rather than null, tells both callers that there is no usable package.
        if (info == null || info.mIntent == null || info.mIntent.getComponent() == null) {
            return "";
        }

        // Clone apps also yield an empty name, so they neither trigger nor affect the fragile-data
        // check.
        if (getCloneAppStatus(info.mIntent.getComponent(), info.getUser())) {
            Logger.err(TAG, "getPackageNameFromInfo return for clone app!");
            return "";
        }
        return info.mIntent.getComponent().getPackageName();
    }

    private boolean getCloneAppStatus(ComponentName componentName, UserHandleCompat user) {
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        // An entry counts as a clone if either the component check or the package-and-user check
        // says so.
        boolean cloneStatusByCmp = cloneAppManager.isCloneAppByCmp(componentName);
        boolean cloneStatusByPkg = cloneAppManager.isCloneAppByPkg(componentName.getPackageName(), user);

        return cloneStatusByCmp || cloneStatusByPkg;
    }

    /**
     * init batch uninstall dialog
     *
     * @param checkedList      apps chosen by the user
     * @param uninstallList    apps that will be uninstalled
     * @param adminList        apps with an active device admin
     * @param uninstallProcess callback for the user's choice
     */
    public void initBatchUninstallDialog(List<ShortcutInfo> checkedList, List<ShortcutInfo> uninstallList,
        ArrayList<ShortcutInfo> adminList, UninstallProcessInterface uninstallProcess) {
        // The lists are stored by reference, not copied, so later changes to them show up in the
        // button and dismiss handlers. Calling createBatchUninstallDialog before this method
        // returns null.
        mCheckedList = checkedList;
        mUninstallList = uninstallList;
        mAdminList = adminList;
        mUninstallProcessInterface = uninstallProcess;
    }
}
