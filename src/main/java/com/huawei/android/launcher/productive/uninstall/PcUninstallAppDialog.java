/*
 * Builds and shows a system-level confirmation dialog for removing a launcher item, and reports
 * the user's choice through an UninstallProcessInterface callback. Callers set the message text,
 * the uninstall and admin-active flags and the callback before calling createDialog, because the
 * dialog reads them when it is built and when its buttons are clicked. createDialog fills the
 * inflated layout with the message, icon, an optional user-data checkbox and a clone-app notice.
 * It then picks one of four button sets from the flags, shows the dialog and attaches a dismiss
 * listener. Every button and the dismissal report through doCallback with a numeric action code.
 */
package com.huawei.android.launcher.productive.uninstall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.systemui.shared.system.PackageManagerWrapperEx;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.uninstall.UninstallDialogHelper;
import com.huawei.android.launcher.uninstall.UninstallProcessInterface;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PcUninstallAppDialog {
    /**
     * Message shown in the dialog body; it is read once, when createDialog fills the inflated
     * view.
     */
    private CharSequence mTextCharSequence;

    /**
     * When true, createDialog offers the remove/cancel pair, which takes precedence over both the
     * clone-app case and the admin-active case.
     */
    private boolean mIsUninstall;

    /**
     * Decides the button set only when mIsUninstall is false and the item is not a clone app.
     */
    private boolean mIsAdminActive;

    private UninstallProcessInterface mUninstallProcessInterface;

    public void setTextCharSequence(CharSequence textCharSequence) {
        mTextCharSequence = textCharSequence;
    }

    public void setIsUninstall(boolean isUninstall) {
        mIsUninstall = isUninstall;
    }

    public void setIsAdminActive(boolean isAdminActive) {
        mIsAdminActive = isAdminActive;
    }

    public void setCallbackFunc(UninstallProcessInterface func) {
        mUninstallProcessInterface = func;
    }

    /**
     * Forwards an action code, an optional list of affected items and the checkbox state to the
     * registered callback. If no callback has been set, the event is logged and dropped, so clicks
     * then have no effect beyond closing the dialog.
     */
    private void doCallback(int uninstallProcessAction, List<ShortcutInfo> arrayListApp, boolean isChecked) {
        if (mUninstallProcessInterface != null) {
            mUninstallProcessInterface.uninstallProcess(uninstallProcessAction, arrayListApp, isChecked);
        } else {
            Logger.err("PcUninstallAppDialog mUninstallProcessInterface null error ");
        }
    }

    /**
     * createDialog
     *
     * @param context     Context
     * @param appInfo     ShortcutInfo
     * @param cloneAppMan CloneAppManager
     * @param window      unused
     * @return Dialog, or null if an argument is null
     */
    public Dialog createDialog(Context context, ShortcutInfo appInfo, final CloneAppManager cloneAppMan,
                               boolean window) {
        // Returns null instead of a dialog when any required argument is null, so callers must
        // check the result before using it.
        if (appInfo == null || context == null || cloneAppMan == null) {
            Logger.warn("PcUninstallAppDialog ",
                    "createDialog input param uninstallShortcutInfo, context or cloneAppManager is null");
            return null;
        }
        Resources resources = context.getResources();
        final ShortcutInfo uninstallShortcutInfo = appInfo;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_delete, null);
        TextView tv = view.findViewById(R.id.delete_dialog_msg);
        tv.setText(mTextCharSequence);
        tv.setGravity(Gravity.START);

        final CheckBox checkBox = view.findViewById(R.id.delete_user_data_checkbox);
        // appInfo must be a ShortcutInfo, or this cast throws ClassCastException.
        ShortcutInfo workspaceItemInfo = uninstallShortcutInfo;
        // The component of the item's intent supplies the package name used to look up the
        // fragile-user-data status and the app data size.
        String pkgName = workspaceItemInfo.mIntent.getComponent().getPackageName();
        boolean isSupportDataDirSystemUser = PackageManagerWrapperEx.getInstance().getFragileUserDataStatus(pkgName);
        long appDataSize = UninstallDialogHelper.getAppDataSize(context,
                pkgName, uninstallShortcutInfo.getUser().getUser());
        // The checkbox is made visible only when the package reports fragile user data and has a
        // data size above zero. Otherwise it keeps the layout's default visibility, and its state
        // is still read on click.
        if (isSupportDataDirSystemUser && appDataSize > 0 && checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
            // Formatter turns the raw byte count into a readable size string with units, which is
            // inserted into the checkbox label.
            String userDataSize = Formatter.formatFileSize(context, appDataSize);
            checkBox.setText(resources.getString(R.string.delete_user_data, userDataSize));
        }

        // The clone notice is considered only when the build supports clone apps; otherwise it
        // keeps the layout's default visibility.
        if (Settings.IS_SUPPORT_CLONE_APP) {
            TextView cloneAppMsg = view.findViewById(R.id.clone_app_msg);
            ComponentName cmp = workspaceItemInfo.mIntent.getComponent();
            boolean isCloneAppByCmp = cloneAppMan.isCloneAppByCmp(cmp);
            // The notice is hidden when the package has no clone and this component is not itself
            // a clone.
            if ((cmp == null || !cloneAppMan.hasCloneAppByPkg(cmp.getPackageName())) && !isCloneAppByCmp) {
                cloneAppMsg.setVisibility(View.GONE);
            } else {
                cloneAppMsg.setVisibility(View.VISIBLE);
                // The text depends on which side of the pair this item is: the cloned copy or the
                // original app.
                if (cloneAppMan.isCloneAppByPkg(cmp.getPackageName(), uninstallShortcutInfo.getUser())
                        || isCloneAppByCmp) {
                    cloneAppMsg.setText(resources.getString(R.string.clone_del_data_app_cloned));
                } else {
                    cloneAppMsg.setText(resources.getString(R.string.clone_del_data_app_origin));
                }
            }
        }

        // set icon for dialog
        tv.setCompoundDrawables(null, PcUtilities.createIconDrawable(appInfo.mIcon), null, null);
        tv.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.pc_dialog_msg_image_padding));

        AlertDialog.Builder builder;
        // Exactly one button set is chosen, in this priority: uninstall, then clone app, then
        // admin-active, then a single cancel-labelled button.
        if (mIsUninstall) {
            builder = new AlertDialog.Builder(context)
                    .setPositiveButton(resources.getString(R.string.remove), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Action 1 passes the current checkbox state together with a null item
                            // list.
                            doCallback(1, null,
                                    UninstallDialogHelper.getCheckBoxStatus(checkBox));
                        }
                    }).setNegativeButton(resources.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doCallback(0, null, false);
                                }
                            });
        } else if (appInfo.isCloneApp) {
            builder = new AlertDialog.Builder(context).setPositiveButton(
                    resources.getString(R.string.delete_clone_action_delapp),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The callback fires before deleteCloneAppData runs, and the
                                    // checkbox state is ignored here and reported as false.
                                    doCallback(1, null, false);
                                    cloneAppMan.deleteCloneAppData(
                                            uninstallShortcutInfo.mIntent.getComponent(),
                                                    uninstallShortcutInfo.getUser());
                                }
                            }).setNegativeButton(resources.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            doCallback(0, null, false);
                                        }
                                    });
        } else if (mIsAdminActive) {
            builder = new AlertDialog.Builder(context)
                    .setPositiveButton(resources.getString(R.string.disable_deactive_apps_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The admin-active path is the only one that passes an item
                                    // list: a fresh one-element list holding this item, sent with
                                    // action 2 and the checkbox state.
                                    List<ShortcutInfo> arrayListApp = new ArrayList<>();
                                    arrayListApp.add(uninstallShortcutInfo);
                                    doCallback(2, arrayListApp,
                                            UninstallDialogHelper.getCheckBoxStatus(checkBox));
                                }
                            }).setNegativeButton(resources.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            doCallback(0, null, false);
                                        }
                                    });
        } else {
            // With none of the flags set, the only button is a positive one labelled cancel. It
            // sends the same action 0 as the other cancel buttons.
            builder = new AlertDialog.Builder(context).setPositiveButton(resources.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doCallback(0, null, false);
                                }
                            });
        }
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Window alertType = dialog.getWindow();
        if (alertType != null) {
            // The window type is set before show() because a window's type has to be fixed before
            // the window is added.
            alertType.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            alertType.setBackgroundDrawable(resources.getDrawable(-2147287022, null));
        }
        // Buttons exist only after show(), so styling them has to come after this call. Every
        // branch sets a positive button, so it is non-null here; the negative button is absent in
        // the fallback branch, hence the null check below.
        dialog.show();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(resources.getColor(R.color.dialog_button_color, context.getTheme()));
        button.setFocusable(false);
        button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setFocusable(false);
        }
        // An AlertDialog dismisses itself after a button click, so action 3 arrives after
        // whichever button action was sent. It also arrives alone when the dialog is dismissed
        // without a click.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doCallback(3, null, false);
            }
        });
        return dialog;
    }
}
