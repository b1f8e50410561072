package com.huawei.android.launcher.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.newhomescreen.NewHomeScreenManager;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import huawei.android.app.HwProgressDialog;

import java.util.Optional;

/**
 * This is common class to assist dialogActivity
 *
 */
public class DialogActivityHelper {
    /**
     * Paths stay null until the matching setter is called, and getAnimJsonFilePath then returns
     * null.
     */
    private static String sFoldAnimJson;
    private static String sFoldAnimRtlJson;
    private static String sPadAnimJson;
    private static String sPadAnimRtlJson;
    private static String sPhoneAnimJson;
    private static String sPhoneAnimRtlJson;

    /**
     * Get the Lottie animation file for the current device type and layout direction
     *
     * @param context context param
     * @return the animation name of Lottie API
     */
    public static String getAnimJsonFilePath(Context context) {
        if (context == null) {
            return null;
        }
        boolean rtl = RtlUtil.isRtl(context.getResources());
        // Foldable takes precedence over pad, and pad over phone; RTL only picks the variant.
        if (FoldDeviceManager.isFoldable()) {
            return rtl ? sFoldAnimRtlJson : sFoldAnimJson;
        } else if (Utilities.isPad()) {
            return rtl ? sPadAnimRtlJson : sPadAnimJson;
        } else {
            return rtl ? sPhoneAnimRtlJson : sPhoneAnimJson;
        }
    }

    /**
     * Generate the new home screen in background while a progress dialog is shown
     *
     * @param context context
     * @param isBackupRestore passed through to the new home screen generation
     */
    public static void changeToNewHome(Context context, boolean isBackupRestore) {
        if (context == null) {
            return;
        }
        // The dialog is shown on the calling thread and dismissed from the pool thread after
        // generation. When no dialog is created, generation still runs.
        HwProgressDialog progressDialog = showProgressDlg();
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            NewHomeScreenManager manager = new NewHomeScreenManager();
            manager.generateNewHomeScreen(context, true, isBackupRestore);
            dismissProgressDlg(progressDialog);
        }, "DialogActivityHelper.changeToNewHome"));
    }

    /**
     * Is the dialogInstance showing
     *
     * @param dialogInstance the dialogInstance to display
     * @return if the dialog instance is showing, the return value of this
     *         isDialogInstanceShowing() is true
     */
    public static boolean isDialogInstanceShowing(AlertDialog dialogInstance) {
        if (dialogInstance == null) {
            return false;
        }
        return dialogInstance.isShowing();
    }

    private static HwProgressDialog showProgressDlg() {
        // Built on Launcher.getLauncher(), not on the passed context.
        Optional<HwProgressDialog> progressDialog = NewHomeScreenUtil
            .createProgressDialog(Launcher.getLauncher(), R.string.new_home_screen_loading_new_home);
        if (progressDialog.isPresent()) {
            progressDialog.get().show();
        }
        // Returns null when no dialog could be created; dismissProgressDlg accepts that.
        return progressDialog.orElse(null);
    }

    private static void dismissProgressDlg(HwProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Record that the user agreed to switch to the new home screen
     *
     * @param context context
     */
    public static void writeAgreeUpgradeNewHomeSp(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only ever writes true, and apply() persists asynchronously.
        editor.putBoolean("user_choice_result_for_new_home", true);
        editor.apply();
    }

    public static void setFoldAnimJsonFilePath(String foldAnimJsonFilePath, String foldAnimRtlJsonFilePath) {
        sFoldAnimJson = foldAnimJsonFilePath;
        sFoldAnimRtlJson = foldAnimRtlJsonFilePath;
    }

    public static void setPadAnimJsonFilePath(String padAnimJsonFilePath, String padAnimRtlJsonFilePath) {
        sPadAnimJson = padAnimJsonFilePath;
        sPadAnimRtlJson = padAnimRtlJsonFilePath;
    }

    public static void setPhoneAnimJsonFilePath(String phoneAnimJsonFilePath, String phoneAnimRtlJsonFilePath) {
        sPhoneAnimJson = phoneAnimJsonFilePath;
        sPhoneAnimRtlJson = phoneAnimRtlJsonFilePath;
    }
}
