/*
 * Sends a request to add a form to the hi-board, reports the result code and shows a toast on the
 * main thread. invokeAdd2Piflow copies the form's identity and dimension into a Bundle and calls
 * the provider method "addFormToHiBoard" on the hi-board content provider from a pool thread. It
 * reports the returned code, or 6 when there is no result, and then passes the result to
 * dealInvokeAdd2PiflowInterface. That method chooses the toast from the code and posts it through
 * MAIN_EXECUTOR.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;

public final class PiFlowActionUtils {
    /**
     * A null info is logged and ignored. Otherwise the method returns at once, because the
     * provider call, reporting and toast all happen later on other threads. isEnable only chooses
     * which success string is shown.
     */
    public static void invokeAdd2Piflow(final LauncherAbilityFormInfo info, final boolean isEnable) {
        if (info == null) {
            Logger.err("PiFlowActionUtils ", "invokeAdd2Piflow method param is null.");
            return;
        }
        String callMethod = "addFormToHiBoard";

        Bundle data = new Bundle();
        data.putString("bundleName", info.getBundleName());
        data.putString("moduleName", info.getModelName());
        data.putString("abilityName", info.getAbilityName());
        data.putString("formName", info.getFormName());
        data.putInt("dimension", info.getFormDimension());
        final Uri uri = Uri.parse("content://com.huawei.provider.hiboard");
        // The provider call runs on the pool so the caller is not blocked. Launcher.getLauncher()
        // is read when the task runs, not when it is queued.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            Bundle result = ProviderCallUtils.
                    providerCall(Launcher.getLauncher(), uri, callMethod, null, data).orElse(null);
            // 6 is reported when the provider returned no result
            int errorCode = 6;
            if (result != null) {
                // Bundle.getInt returns 0 when the key is absent, so a result bundle with no
                // "code" is reported and handled as code 0.
                errorCode = result.getInt("code");
            }
            // Reporting happens for every outcome, including a missing result, and it comes before
            // the toast handling.
            AbilityFormReporterUtil.reportAddFormToHiBoard(Launcher.getLauncher(), info, errorCode);
            dealInvokeAdd2PiflowInterface(result, isEnable);
        });
    }

    /**
     * Handles the result of adding a form to the hi-board.
     *
     * @param result   result bundle returned by the hi-board provider
     * @param isEnable whether the success toast should report the hi-board as enabled
     */
    private static void dealInvokeAdd2PiflowInterface(Bundle result, boolean isEnable) {
        Launcher launcher = Launcher.getLauncher();
        // A null result stops here, so the code-6 case is reported but shows no toast. A null
        // launcher also suppresses the toast.
        if (launcher == null || result == null) {
            Logger.warn("PiFlowActionUtils ", "params error, launcher " + launcher + " result " + result);
            return;
        }
        int code = result.getInt("code");
        Logger.info("PiFlowActionUtils ", "dealInvokeAdd2PiflowInterface:" + code);
        // The toast is shown on the main executor because this method is called from the pool
        // thread.
        Executors.MAIN_EXECUTOR.execute(() -> {
            // Codes 1 and 2 are only logged and 0 shows a success toast. Any other value,
            // including negative ones, shows the failure toast.
            if (code == 1 || code == 2) {
                Logger.warn("PiFlowActionUtils ", "errorCode " + code);
            } else if (code == 0) {
                int resId = isEnable
                        ? R.string.ability_form_enable_hi_board_succeed
                        : R.string.ability_form_add_to_hi_board_succeed;
                LauncherApplication.showToast(launcher.getResources().getString(resId), Toast.LENGTH_SHORT);
            } else {
                // to hi-board failed
                LauncherApplication.showToast(launcher.getResources()
                        .getString(R.string.ability_form_add_to_hi_board_failed), Toast.LENGTH_SHORT);
            }
        });
    }
}
