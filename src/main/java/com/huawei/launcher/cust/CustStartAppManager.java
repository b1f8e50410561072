/*
 * Runs up to three startup actions for the launcher each time startCustAppOrDialog is called.
 * First it opens a fixed update activity when a global settings flag reports a new version. Then
 * it launches an app configured as "package:class" in a system setting. Last it shows a two-line
 * manual dialog. All state lives in the one instance from getInst, so flags cached in its fields
 * last for the process, while global settings keys persist the "launched" and "clicked" outcomes
 * across restarts.
 */
package com.huawei.launcher.cust;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Settings.Global;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public class CustStartAppManager {
    private static final String HW_HWOUC_PKG = "com.huawei.android.hwouc";

    private static final String HW_HWOUC_COTA_CLASS = "com.huawei.android.hwouc.ui.activities.JumpCotaActivity";

    private static final String HW_LAUNCHER_SHOW_ELECTRONIC_MANUAL_DIALOG = "hw_launcher_show_electronic_manual_dialog";

    private static final String ELECTRONIC_MANUAL_DIALOG_CLICKED = "electronic_manual_dialog_click";

    private static final String AUTO_START_CONTROLED_PKGCALSS = "auto_start_pkgcls";

    private static final String CONTROLED_APP_LAUNCHED = "controlled_app_launched";

    private static final String TAG = "CustStartAppManager ";

    private static final String HW_COTA_NEWVERSION_FLAG = "hw_cota_newversion_flag";

    /**
     * Created lazily by the synchronized getInst, so concurrent first calls still share a single
     * instance and its cached flags.
     */
    private static CustStartAppManager mInstance;

    /**
     * -1 means the global flag has not been read yet; after a read it holds the value seen, and
     * only 0 makes startHwOuc stop reading the setting.
     */
    private int mNewVersionFlag = -1;

    /**
     * Set after the first startControlledApp pass whatever its outcome, so later calls in this
     * process skip the settings read entirely.
     */
    private boolean mIsControlledAppLaunched = false;

    /**
     * Also set when the dialog is disabled by the system setting or already confirmed in global
     * settings; once true, this instance never shows the dialog again.
     */
    private boolean mHasUserClickQsgDialog = false;

    /**
     * Keeps a second dialog from stacking on one already up; cleared by recordQsgDialogFlag or
     * dismissQsgDialog.
     */
    private boolean mIsQsgDialogShowing = false;

    private AlertDialog mQsgDialog = null;

    private CustStartAppManager() {
    }

    public static synchronized CustStartAppManager getInst() {
        if (mInstance == null) {
            mInstance = new CustStartAppManager();
        }
        return mInstance;
    }

    /**
     * Each step checks its own cached and persisted flags, so repeated calls only redo the steps
     * whose flags still allow it.
     */
    public void startCustAppOrDialog(final Context context) {
        if (context == null) {
            Logger.warn(TAG, "startCustAppOrDialog failed for null context.");
            return;
        }
        startHwOuc(context);
        startControlledApp(context);
        showQsgDialog(context);
    }

    private void startHwOuc(final Context context) {
        // If the version has been judged before, no longer decision.
        if (mNewVersionFlag != 0) {
            // A missing setting reads as 0, the same as "no new version".
            int newVersionFlag = Global.getInt(context.getContentResolver(), HW_COTA_NEWVERSION_FLAG, 0);
            Logger.info(TAG, "startHwOuc cota newversion flag is " + newVersionFlag);
            // When the start fails, the method returns before caching, so the next call reads the
            // setting again. A nonzero value is cached after a successful start, and since only 0
            // is skipped, each later call re-reads it and may open the activity again.
            if (newVersionFlag != 0) {
                // A new version exists, jump to the COTA activity
                final Intent jumpIntent = new Intent();
                jumpIntent.setComponent(new ComponentName(HW_HWOUC_PKG, HW_HWOUC_COTA_CLASS));
                try {
                    context.startActivity(jumpIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.err(TAG, "CotaActivity is not found ");
                    return;
                }
            }
            mNewVersionFlag = newVersionFlag;
        }
    }

    private void showQsgDialog(final Context context) {
        if (!isShouldShowQsgDialog(context)) {
            return;
        }
        Logger.info(TAG, "Begin to display QSG dialog.");
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.electronic_manual_dialog_title);
        // Locale.ROOT keeps the numbers 1 and 2 formatted the same under every device locale; the
        // two lines are joined with the platform line separator.
        String firstLineStr = String.format(Locale.ROOT, context.getString(R.string.electronic_manual_code_scanner),
                1, "");
        String secondLineStr =
                String.format(Locale.ROOT, context.getString(R.string.electronic_warranty_terms), 2);
        String dialogStr = firstLineStr + System.lineSeparator() + secondLineStr;
        dialog.setMessage(dialogStr);
        dialog.setPositiveButton(R.string.electronic_manual_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordQsgDialogFlag(context);
            }
        }).setCancelable(true);

        // Back is handled here rather than through plain cancel, so pressing it records the
        // clicked flag just like the confirm button; returning true consumes the key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    recordQsgDialogFlag(context);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        mQsgDialog = dialog.create();
        // Touching outside cannot close the dialog, so the user must confirm or press back, both
        // of which record the flag.
        mQsgDialog.setCanceledOnTouchOutside(false);
        mQsgDialog.setCancelable(true); // back key can dimiss
        mQsgDialog.show();
        mIsQsgDialogShowing = true;
    }

    /**
     * Closes the dialog without recording the clicked flag, so a later startCustAppOrDialog can
     * show it again.
     */
    public void dismissQsgDialog() {
        if (mQsgDialog != null) {
            mQsgDialog.dismiss();
            mQsgDialog = null;
            mIsQsgDialogShowing = false;
        }
    }

    private boolean isShouldShowQsgDialog(Context context) {
        if (mHasUserClickQsgDialog || mIsQsgDialogShowing) {
            return false;
        }
        // System setting decides whether the QSG dialog is configured to show.
        String dialogVersion =
                Settings.System.getString(context.getContentResolver(), HW_LAUNCHER_SHOW_ELECTRONIC_MANUAL_DIALOG);
        // Only the exact string "true" enables the dialog; null or any other value, "TRUE"
        // included, disables it and caches that, so the setting is not read again.
        if (!Boolean.TRUE.toString().equals(dialogVersion)) {
            mHasUserClickQsgDialog = true;
            Logger.info(TAG, "Don't show dialog showQsgDialog: " + dialogVersion);
            return false;
        }
        // Global.electronic_manual_dialog_click flag whether user click OK.
        String dialogClicked = Global.getString(context.getContentResolver(), ELECTRONIC_MANUAL_DIALOG_CLICKED);
        if (Boolean.TRUE.toString().equals(dialogClicked)) {
            // Click dialog does not show again.
            mHasUserClickQsgDialog = true;
            Logger.info(TAG, "Don't show dialog dialogClicked: " + dialogClicked);
            return false;
        }
        return true;
    }

    /**
     * The field stops rechecks in this process, while the global settings write keeps the dialog
     * from showing after a restart.
     */
    private void recordQsgDialogFlag(final Context context) {
        mHasUserClickQsgDialog = true;
        mIsQsgDialogShowing = false;
        // User has click show dialog which just show on first start.
        Global.putString(context.getContentResolver(), ELECTRONIC_MANUAL_DIALOG_CLICKED, Boolean.TRUE.toString());
    }

    private void startControlledApp(final Context context) {
        if (mIsControlledAppLaunched) {  // One boot only start once
            return;
        }

        // The global flag persists the launch across restarts, and it is written even when no app
        // is configured, so a value set later is not acted on.
        final String alreadLaunched = Global.getString(context.getContentResolver(), CONTROLED_APP_LAUNCHED);
        if (!Boolean.TRUE.toString().equals(alreadLaunched)) {
            final ComponentName component = getControlledApp(context);
            if (component != null) {
                Intent intent = new Intent();
                intent.setComponent(component);
                // CLEAR_TASK only takes effect together with NEW_TASK; combined, they start the
                // app in a fresh task that replaces any existing task for it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Logger.info(TAG, "startControlledApp begin, component: " + component);
                ActivityUtil.startActivityCommon(context, intent);
            }
            Global.putString(context.getContentResolver(), CONTROLED_APP_LAUNCHED, Boolean.TRUE.toString());
        }
        mIsControlledAppLaunched = true;
    }

    private ComponentName getControlledApp(final Context context) {
        final String autoStartcontroledPackageClass =
                Settings.System.getString(context.getContentResolver(), AUTO_START_CONTROLED_PKGCALSS);
        if (TextUtils.isEmpty(autoStartcontroledPackageClass)) {
            Logger.info(TAG, "Controlled app is not configured.");
            return null;
        }
        // split drops trailing empty parts. "pkg:" gives one part and is rejected here, ":Cls"
        // gives two with an empty package caught below, and "a:b:c" gives three and is rejected.
        final String[] appStr = autoStartcontroledPackageClass.split(":");
        if (appStr.length != 2) { // Controlled app config: packageName:className
            Logger.info(TAG, "Controlled app is configured invalid.");
            return null;
        }
        final String pkgName = appStr[0];
        final String clsName = appStr[1];
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(clsName)) { // Both package and class name are required
            Logger.info(TAG, "Getting failed for lack params, package: " + pkgName + ", class: " + clsName);
            return null;
        }

        return new ComponentName(pkgName, clsName);
    }
}
