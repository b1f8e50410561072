/*
 * Customization hooks for the launcher. They hide preinstalled link apps once a mapped app is
 * installed, offer a disable dialog for configured system apps, open device admin settings and
 * launch a start-up package once. For hiding, handleHidingOfCustApps parses a "key:value;..." list
 * into mCustomizeMap, and loadListOfInstalledPackages takes a snapshot of installed launcher
 * packages. needToHideCustApp then compares the two, and uninstall paths mark keys SKIP and write
 * the list back. The disable path stores its preferences, drop bar and drag state in fields so
 * that the dialog listeners can restore the dragged icon on cancel or back.
 */
package com.huawei.android.launcher;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance keeps the customization map, the installed-package snapshot, the reload flag and
 * the dialog state between calls, so the order of calls on the same instance matters.
 */
public class HwCustLauncherImpl extends HwCustLauncher {
    /**
     * Key used in both secure and system settings for a list such as "com.a:com.b;com.c:com.d".
     */
    private static final String HW_MAP_CUSTOMIZED_APP = "hw_map_customized_app";

    /**
     * Integer values written to and compared against the secure setting
     * IS_NEED_TO_LAUNCH_STARTONE.
     */
    private static final int TRUE = 1;

    private static final int FALSE = 0;

    private static final String VDF_PKG_NAME = "com.vodafone.vodafone360updates";

    private static final String TAG = "HwCustLauncherImpl";

    /**
     * An entry is accepted only if splitting on ":" gives exactly two parts; other entries are
     * silently dropped.
     */
    private static final int KEY_VALUE_PAIR = 2;

    /**
     * Value that updateForUninstallation stores for a key, which makes needToHideCustApp hide that
     * key whatever is installed; it is compared ignoring case.
     */
    static final String SKIP_IDENTIFIER = "SKIP";

    private static final String SHOW_OEM_SETUP_WIZARD = "show_oem_setup_wizard";

    private static final String IS_NEED_TO_LAUNCH_STARTONE = "is_need_to_launch_startone";

    /**
     * Makes showPermissonDialog return false on its first qualifying call and only consult the
     * preference from the second call on.
     */
    private boolean mIsSecond = false;

    /**
     * Set by getCustPackageName and needToShowAfterUninstall, and read back through isNeedReload.
     */
    private boolean mIsNeedReload = false;

    /**
     * Only handleHidingOfCustApps sets this true. It gates loadListOfInstalledPackages,
     * needToHideCustApp and getCustPackageName.
     */
    private boolean mIsNeedToHideCustApps = false;

    /**
     * Maps a link-app package to the package that replaces it, or to SKIP. handleHidingOfCustApps
     * never clears it, so repeated calls merge entries into it.
     */
    private Map<String, String> mCustomizeMap = new HashMap<String, String>();

    /**
     * Snapshot filled only by loadListOfInstalledPackages; it is not refreshed when packages
     * change.
     */
    private List<String> mListOfInstalledPackages = new ArrayList<String>();

    private Context mContext;

    /**
     * Saved by showAppDisableDialog so that CheckBoxOnClickListener can write the don't-remind
     * flag after the method returns.
     */
    private SharedPreferences mSharedPreference;

    /**
     * Saved so the cancel and back listeners can animate the drop bar out.
     */
    private HatDropTargetBar mHatDropTargetBar;

    /**
     * Drag state saved by setDragObjectRestoreValues and consumed by
     * backToOriginalPositionOnCancel.
     */
    private ShortcutInfo mUninstallShortcutInfo;

    private DropTarget.DragObject mUninstallDragObject;

    private Launcher mLauncher;

    public HwCustLauncherImpl(Context context) {
        super(context);
        mContext = context;
        // The config singleton is shared, so only the first instance created performs init.
        if (!HwCustLauncherConfigUtilsEx.getInstance().isInitDone()) {
            HwCustLauncherConfigUtilsEx.getInstance().init(mContext);
        }
    }

    @Override
    public boolean isNeedReload() {
        return mIsNeedReload;
    }

    @Override
    public void flagDeleteWorkspaceDb(Context context) {
        HwCustLauncherProviderImpl.setTmeFlagInit(context);
    }

    @Override
    public void handleHidingOfCustApps() {
        if (Logger.isLoggable(3)) {
            Logger.dbg(TAG, "#handleHidingOfCustApps() " + "ro.config.hide_custlink_apps " +
                SystemPropertiesEx.getBoolean("ro.config.hide_custlink_apps", false));
        }
        // With the property off, the method returns before touching the map and leaves the hide
        // flag as it was.
        if (!SystemPropertiesEx.getBoolean("ro.config.hide_custlink_apps", false)) {
            return;
        }

        if (Logger.isLoggable(3)) {
            Logger.info(TAG, "#handleHidingOfCustApps will suppress customized download apps");
        }
        mIsNeedToHideCustApps = true;

        // the list lives in secure settings once initialized; on first use it is copied there
        // from system settings
        String customization = android.provider.Settings.Secure.getString(
                mContext.getContentResolver(), HW_MAP_CUSTOMIZED_APP);

        // On first use the list is copied from system settings into secure settings, so later
        // updates written by updateForUninstallation take precedence.
        if (customization == null) {
            customization = android.provider.Settings.System.getString(mContext.getContentResolver(),
                    HW_MAP_CUSTOMIZED_APP);
            android.provider.Settings.Secure.putString(mContext.getContentResolver(), HW_MAP_CUSTOMIZED_APP,
                    customization);
        }
        if (Logger.isLoggable(3)) {
            Logger.dbg(TAG, "#handleHidingOfCustApps customization: " + customization);
        }
        // No list in either settings table disables hiding for this instance.
        if (customization == null) {
            mIsNeedToHideCustApps = false;
            if (Logger.isLoggable(3)) {
                Logger.warn(TAG, "#handleHidingOfCustApps since no list is provided"
                        + " supressing feature");
            }
            return;
        }
        // For example, "com.a:com.b;com.c:com.d" gives two entries. An empty string gives one
        // empty entry, which fails the pair check and adds nothing.
        String[] pairArray = customization.split(";");
        if (pairArray.length <= 0) {
            mIsNeedToHideCustApps = false;
            if (Logger.isLoggable(3)) {
                Logger.warn(TAG, "#handleHidingOfCustApps since list not provided"
                        + " in proper format or is empty");
            }
            return;
        }

        for (String entryset : pairArray) {
            if (entryset == null) {
                continue;
            }
            // "com.a:com.b" stores com.a mapped to com.b, while "com.a" or "a:b:c" are skipped.
            String[] entry = entryset.split(":");
            if (entry.length == KEY_VALUE_PAIR) {
                mCustomizeMap.put(entry[0], entry[1]);
                if (Logger.isLoggable(3)) {
                    Logger.dbg(TAG, "#handleHidingOfCustApps adding" + " key: " + entry[0]
                            + " value: " + entry[1]);
                }
            }
        }
    }

    @Override
    public void updateForUninstallation(String pkgName) {
        // Only a package that is already a key is marked SKIP; any other name leaves the map
        // unchanged, but the map is still written back.
        if (mCustomizeMap.get(pkgName) != null) {
            mCustomizeMap.put(pkgName, SKIP_IDENTIFIER);
        }

        StringBuilder updateList = new StringBuilder();
        // Rebuilds the same "key:value;" format with a trailing ";", for example {com.a=SKIP}
        // becomes "com.a:SKIP;", which handleHidingOfCustApps parses back. HashMap order is
        // unspecified, so entry order may change.
        for (Map.Entry<String, String> it : mCustomizeMap.entrySet()) {
            if (it == null) {
                continue;
            }
            updateList.append(it.getKey());
            updateList.append(":");
            updateList.append(it.getValue());
            updateList.append(";");
        }
        if (Logger.isLoggable(3)) {
            Logger.dbg(TAG, "#updateForUninstallation customization: " + updateList.toString());
        }
        // Persisted to secure settings, so the SKIP marker survives and is reloaded by the next
        // handleHidingOfCustApps.
        android.provider.Settings.Secure.putString(mContext.getContentResolver(), HW_MAP_CUSTOMIZED_APP,
                    updateList.toString());
    }

    @Override
    public void loadListOfInstalledPackages() {
        if (!mIsNeedToHideCustApps) {
            return;
        }
        // Cleared first so that packages removed since the last call drop out of the snapshot.
        mListOfInstalledPackages.clear();

        // Only packages with a launcher main activity are listed; a package with several such
        // activities is added once per activity.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> installedAppsList = LauncherPackageManager.queryIntentActivities(
                mainIntent, mContext.getPackageManager(), 0);

        for (ResolveInfo thisInfo : installedAppsList) {
            mListOfInstalledPackages.add(thisInfo.activityInfo.packageName);
        }
    }

    @Override
    public boolean needToHideCustApp(ComponentName component) {
        boolean result = false;
        if (component == null) {
            Logger.warn(TAG, "needToHideCustApp. Component is null.");
            return result;
        }

        if (!mIsNeedToHideCustApps) {
            return result;
        }

        // Looks up by the link app's package; the value is its replacement package or SKIP.
        String custApkName = mCustomizeMap.get(component.getPackageName());
        if (custApkName == null) {
            return result;
        }

        if (SKIP_IDENTIFIER.equalsIgnoreCase(custApkName)) {
            result = true;
            Logger.info(TAG, "Downloaded app uninstalled, so hiding shortcut app");
        } else {
            // Hides only if the replacement appears in the last snapshot, compared ignoring case.
            // An empty or stale snapshot leaves the app shown.
            for (String pkgname : mListOfInstalledPackages) {
                if (pkgname.equalsIgnoreCase(custApkName)) {
                    result = true;
                    Logger.info(TAG, "Hidding " + component.getPackageName() + " in favour of "
                            + custApkName);
                    break;
                }
            }
        }
        if (Logger.isLoggable(3)) {
            Logger.info(TAG, "needToHideCustApp return " + result);
        }
        return result;
    }

    @Override
    public String getCustPackageName(String comp_name) {
        if (mIsNeedToHideCustApps) {
            if (comp_name != null) {
                if (Logger.isLoggable(3)) {
                    Logger.dbg(TAG, "Looking for : " + comp_name);
                }
                // Reverse lookup from a replacement package to its link-app key. With
                // {com.a=com.b}, "com.b" returns "com.a" and sets the reload flag. If several keys
                // share a value, HashMap iteration order decides which key is returned.
                for (Map.Entry<String, String> it : mCustomizeMap.entrySet()) {
                    if (it == null) {
                        continue;
                    }
                    if (comp_name.equalsIgnoreCase(it.getValue())) {
                        mIsNeedReload = true;
                        return it.getKey();
                    }
                }
            }
        }
        // A miss, a null name or the feature being off all return "" and clear the reload flag.
        mIsNeedReload = false;
        return "";
    }

    @Override
    public boolean needToShowAfterUninstall(String packgname) {
        boolean result = false;
        if (Logger.isLoggable(4)) {
            Logger.info(TAG, "needToShowAfterUninstall "
                    + "ro.config.show_custlink_apps return "
                    + SystemPropertiesEx.getBoolean("ro.config.show_custlink_apps", false));
        }
        // When the property is true, the app stays shown and a reload is requested. When it is
        // false, the package is marked SKIP and persisted, and no reload is requested.
        result = SystemPropertiesEx.getBoolean("ro.config.show_custlink_apps", false);

        if (result) {
            mIsNeedReload = true;
        } else {
            mIsNeedReload = false;
            updateForUninstallation(packgname);
        }

        return result;
    }

    @Override
    public void startReload(LauncherModel launcherModel) {
        if (launcherModel == null) {
            return;
        }
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
                "force reload the loaderTask in HwCustLauncher");
        // Skipped when no model is given.
        launcherModel.forceReload();
    }

    @Override
    public boolean showPermissonDialog() {
        String showOemSetupWizard = android.provider.Settings.System.getString(mContext.getContentResolver(),
                SHOW_OEM_SETUP_WIZARD);
        // Only the exact string "true" enables the dialog; null or any other value returns false.
        if (!Boolean.TRUE.toString().equals(showOemSetupWizard)) {
            return false;
        }

        // The first qualifying call only sets mIsSecond. Later calls return true while
        // "isshowPermissonDialog" is true and write false through the app Settings object.
        if (mIsSecond) {
            SharedPreferences sp = mContext.getSharedPreferences("LAUNCHER_SETTINGS",
                    Context.MODE_PRIVATE);
            boolean ispermissonDialog = sp.getBoolean("isshowPermissonDialog", true);
            if (ispermissonDialog) {
                LauncherApplication app = LauncherApplication.getActiveInstance();
                Settings settings = app.getSettings();
                if (settings != null) {
                    settings.saveKey("isshowPermissonDialog", false);
                }
                return true;
            }
        } else {
            mIsSecond = true;
        }
        return false;
    }

    @Override
    public boolean isOpenDeviceAdminSettings() {
        if (mContext == null) {
            return false;
        }
        String openDeviceAdminSettings = android.provider.Settings.System.getString(mContext.getContentResolver(),
                    "hw_launcher_protect_device_admin");
        // True only when the system setting is exactly "true".
        return Boolean.TRUE.toString().equals(openDeviceAdminSettings);
    }

    @Override
    public void openDeviceAdminSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // Explicit component for the system Settings device admin screen. NEW_TASK lets a
        // non-activity context start it.
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.DeviceAdminSettings"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        ActivityUtil.startActivityCommon(context, intent);
    }

    private void disableApplication(String pkgName) {
        if (mContext == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Disabling is handed to HwCustAppDisablerImpl through execute(); an empty package name
        // does nothing.
        HwCustAppDisablerImpl custAppDisabler = new HwCustAppDisablerImpl(mContext, pkgName);
        custAppDisabler.execute();
    }

    /**
     * Returns true when it has handled the drop, either by disabling at once or by showing the
     * dialog. False lets the caller continue with its own handling.
     */
    @Override
    public boolean showAppDisableMessage(ItemInfo item, Launcher launcher,
            HatDropTargetBar hatDropTargetBar, int systemApp,
            DropTarget.DragObject dragObject) {
        // check for possible null values
        if (mContext == null || launcher == null || hatDropTargetBar == null || dragObject == null) {
            return false;
        }

        // Only shortcut infos beyond this
        if (!(item instanceof ShortcutInfo)) {
            return false;
        }

        // return if the feature is not enabled
        if (!HwCustLauncherConfigUtilsEx.getInstance().isDisabledialogVisible()) {
            return false;
        }

        // return when the launcher is paused
        if (launcher.getPauseStatus()) {
            return false;
        }

        // If the app isn't a system app return
        if (systemApp != 0) {
            // Only a systemApp value of 0 continues.
            return false;
        }

        // Check if this is set in the config
        String pkgName = "";
        ComponentName componentName = ((ShortcutInfo) item).componentName;
        if (componentName != null) {
            pkgName = componentName.getPackageName();
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // The package must be listed as disableable in the customization config.
        if (!HwCustLauncherConfigUtilsEx.getInstance().canDisableApp(pkgName)) {
            return false;
        }

        // Application can be disabled - leave edit mode
        hatDropTargetBar.setDeferOnDragEnd(true);
        // The drop bar is told to defer its drag end before edit mode is left, because the dialog
        // outcome decides the animation that follows.
        launcher.exitEditMode();

        // Get preference where we save the don't remind me again flag
        SharedPreferences sharedPreference = mContext.getSharedPreferences(
                "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);

        // check if user has already checked don't remind me again option
        boolean deactivateByDefault = sharedPreference.getBoolean(
                "disable_by_default", false);

        // "disable_by_default" is set by CheckBoxOnClickListener. Once true, later drops disable
        // the app at once with no dialog, and nothing here resets it.
        if (deactivateByDefault) {
            // skip the dialog and disable the application
            disableApplication(pkgName);
            hatDropTargetBar.startSwingAnimation(true);
        } else {
            // Must run before the dialog is shown so that cancel or back can put the icon back.
            setDragObjectRestoreValues((ShortcutInfo) item, dragObject, launcher);
            // show dialog and disable the application when prompted
            showAppDisableDialog(mContext, pkgName, sharedPreference,
                    hatDropTargetBar);
            FolderManager.getInstance().setNeedEmptyFolder(true);
        }
        return true;
    }

    @Override
    public boolean canAppBeDisabled(String pkgName) {
        // Same config checks as showAppDisableMessage, without the item, launcher, pause and
        // systemApp checks.
        return mContext != null
                && !TextUtils.isEmpty(pkgName)
                && HwCustLauncherConfigUtilsEx.getInstance()
                .isDisabledialogVisible()
                && HwCustLauncherConfigUtilsEx.getInstance().canDisableApp(
                        pkgName);
    }

    private void showAppDisableDialog(Context context, final String pkgName,
            SharedPreferences sharedPreference, final HatDropTargetBar hatDropTargetBar) {
        // check for possible null values
        if (context == null || TextUtils.isEmpty(pkgName)
                || sharedPreference == null || hatDropTargetBar == null) {
            return;
        }
        // Stored in fields because the inner listeners run after this method returns. A later
        // dialog overwrites them, so the listeners only see the latest dialog's state.
        mSharedPreference = sharedPreference;
        mHatDropTargetBar = hatDropTargetBar;
        // inflate the custom dialog layout
        LayoutInflater li = LayoutInflater.from(context);
        View disableDialogView = li.inflate(R.layout.fragment_edit_app_dialog, null);

        // get elements of custom layout view
        CharSequence disableDescription = context.getResources().getText(
                R.string.disable_description);

        // If getApplicationIcon throws NameNotFoundException, the icon is left unset but the
        // dialog is still built and shown. If the application info is null, the text keeps the
        // layout's default.
        try {
            TextView pkgNameTextView = (TextView) disableDialogView.findViewById(R.id.text_pkg_name);

            CheckBox disableAppCheckBox = (CheckBox) disableDialogView.findViewById(R.id.checkPrompt);
            disableAppCheckBox.setOnClickListener(new CheckBoxOnClickListener());

            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // application info to fetch the name of the application
                ApplicationInfo info = PackageManagerHelper.getApplicationInfo(packageManager,
                    pkgName, PackageManager.GET_META_DATA);
                if (pkgNameTextView != null && info != null) {
                    // get the formatted disable message
                    CharSequence application_disable_message = TextUtils.expandTemplate(
                        disableDescription, packageManager.getApplicationLabel(info));
                    pkgNameTextView.setText(application_disable_message);
                }
                ImageView appIcon = (ImageView) disableDialogView.findViewById(R.id.appIcon);
                Drawable appIconDrawable = packageManager.getApplicationIcon(pkgName);
                appIcon.setImageDrawable(appIconDrawable);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err(TAG, "Package name not found ");
        }

        // create dialog
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.delete_target_uninstall_label)
                .setView(disableDialogView)
                .setPositiveButton(R.string.disable_ok_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming disables the app and plays the same swing animation
                                // as the no-dialog path.
                                disableApplication(pkgName);
                                hatDropTargetBar.startSwingAnimation(true);
                            }
                        }).setNegativeButton(R.string.disable_cancel_label,
                        new DialogNegativeButtonClickListener()).create();
        // The back key goes through DialogOnKeyListener so that it restores the icon like Cancel.
        alertDialog.setOnKeyListener(new DialogOnKeyListener());
        alertDialog.show();
    }

    /**
     * set original icon location values in case of cancellation of the action
     */
    private void setDragObjectRestoreValues(ShortcutInfo item,
            DropTarget.DragObject dragObject, Launcher launcher) {
        // Overwrites any earlier saved state; only the most recent drag can be restored.
        mUninstallShortcutInfo = item;
        mUninstallDragObject = dragObject;
        mLauncher = launcher;
    }

    /**
     * Handles restoring of the icon back to its original location in the
     * workspace in case of cancel action selected from the delete dialog for
     * the app being dragged from the workspace
     */
    private void backToOriginalPositionOnCancel() {
        // does not make any sense to proceed if the mUninstallShortcutInfo is
        // null
        if (mUninstallShortcutInfo == null || mUninstallDragObject == null
                || mLauncher == null) {
            // Nothing is restored unless setDragObjectRestoreValues ran first.
            return;
        }

        // if the item was dragged from folder, we will need to add it back to
        // its original folder
        // if not, then just show the item which was dragged to its previous
        // location
        if (mUninstallDragObject.dragSource != null
                && mUninstallDragObject.dragSource instanceof Folder) {
            // The shortcut's container id is used as the folder id.
            FolderInfo folderInfo = LauncherModel
                    .findFolderById(mUninstallShortcutInfo.getContainer());
            // The item goes back into the folder only if the folder has room and the drag info is
            // a ShortcutInfo; otherwise the failure is only logged and nothing is restored.
            if (folderInfo != null
                    && folderInfo.getFolderShortcutCount() < folderInfo
                            .getFolderMaxItems(mLauncher)
                    && mUninstallDragObject.dragInfo instanceof ShortcutInfo) {
                // Re-adds the drag object's info, not mUninstallShortcutInfo.
                ShortcutInfo item = (ShortcutInfo) mUninstallDragObject.dragInfo;
                folderInfo.addToOriginal(item);
            } else {
                Logger.err(TAG,
                 "backToOriginalPositionOnCancel, dragSource is folder, but failed, something is wrong");
            }
        } else {
            if (mLauncher.getWorkspace() == null) {
                return;
            }
            CellLayout cellLayout = mLauncher.getWorkspace()
                    .getParentCellLayoutForView(mUninstallShortcutInfo);
            if (cellLayout != null) {
                // The view at the shortcut's saved cell stays in place but hidden after the drag.
                // Making it visible and re-marking its cells occupied returns it to the grid.
                View view = cellLayout.getChildAt(
                        mUninstallShortcutInfo.getCellX(),
                        mUninstallShortcutInfo.getCellY());
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    cellLayout.markCellsAsOccupiedForView(view);
                }
            }
        }
    }

    /**
     * Listener to handle click events on don't remind me again option of dialog
     */
    private class CheckBoxOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!(view instanceof CheckBox)) {
                return;
            }
            CheckBox checkBox = (CheckBox) view;
            // Only checking the box writes the flag; unchecking it later does not clear it. commit
            // writes synchronously.
            if (checkBox.isChecked()) {
                SharedPreferences.Editor editor = mSharedPreference.edit();
                // set the don't remind me again flag
                editor.putBoolean("disable_by_default", true);
                editor.commit();
            }
        }
    }

    /**
     * Listener for Cancel button of the disable dialog
     */
    private class DialogNegativeButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // handle movement of item back to original position if cancelled
            backToOriginalPositionOnCancel();
            // Restore runs before the drop bar animates out.
            mHatDropTargetBar.animateOutHatDropTarget();
        }
    }

    /**
     * Handles onKey of AlertDialog when back key is pressed
     */
    private class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                backToOriginalPositionOnCancel();
                mHatDropTargetBar.animateOutHatDropTarget();
            }
            // Returning true consumes every key event the dialog receives, not only back.
            return true;
        }
    }

    @Override
    public void launchVdfStartOne(Context context) {
        if (context == null) {
            Logger.info(TAG, "context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String showOemSetupWizard = android.provider.Settings.System.getString(contentResolver,
                SHOW_OEM_SETUP_WIZARD);
        if (!Boolean.TRUE.toString().equals(showOemSetupWizard)) {
            Logger.info(TAG, "showOemSetupWizard is not true");
            return;
        }

        // Requires the secure integer to equal TRUE (1); a missing setting defaults to 0 and stops
        // here.
        int isNeedToLaunchStartOne = android.provider.Settings.Secure.getInt(contentResolver,
                IS_NEED_TO_LAUNCH_STARTONE, 0);
        if (isNeedToLaunchStartOne != TRUE) {
            Logger.info(TAG, "isNeedToLaunchStartOne is not true");
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(VDF_PKG_NAME);
        if (intent == null) {
            Logger.info(TAG, "no intent found for vdf pkg");
            return;
        }

        // CLEAR_TASK together with NEW_TASK starts the package in a fresh task, replacing any
        // existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage(VDF_PKG_NAME);
        Logger.info(TAG, "launch vdf start one use intent:" + intent);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "vdf start one not found");
        }
        // The flag is reset whether or not the start succeeded, so the launch happens at most once
        // until something sets it back to 1.
        android.provider.Settings.Secure.putInt(contentResolver, IS_NEED_TO_LAUNCH_STARTONE, FALSE);
    }
}
