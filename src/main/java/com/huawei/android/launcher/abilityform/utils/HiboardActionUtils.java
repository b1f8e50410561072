/*
 * Asks the content provider at the hiboard URI to add a form, reports the code it returns, then
 * shows a toast chosen by that code and by whether the request was an enable. invokeAdd2Hiboard
 * packs the form's identity into a Bundle. executeAdd2HiboardTask makes the blocking provider call
 * on a pool thread, and dealInvokeAdd2HiboardInterface turns the code into user feedback on the
 * main executor.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

/**
 * HiBoard操作
 *
 */
public final class HiboardActionUtils {
    /**
     * 加入HiBoard
     *
     * @param info 卡片info
     * @param isEnable true:启用操作
     */
    public static void invokeAdd2Hiboard(LauncherAbilityFormInfo info, boolean isEnable) {
        if (info == null) {
            Logger.err("HiboardActionUtils", "invokeAdd2Hiboard method param is null.");
            return;
        }
        // The request carries the form's bundle, module, ability and form names plus its
        // dimension; moduleName takes its value from getModelName.
        Bundle args = new Bundle();
        args.putString("bundleName", info.getBundleName());
        args.putString("moduleName", info.getModelName());
        args.putString("abilityName", info.getAbilityName());
        args.putString("formName", info.getFormName());
        args.putInt("dimension", info.getFormDimension());
        Uri uri = Uri.parse("content://com.huawei.provider.hiboard");
        executeAdd2HiboardTask(uri, args, info, isEnable);
    }

    private static void executeAdd2HiboardTask(Uri uri, Bundle args, LauncherAbilityFormInfo info, boolean isEnable) {
        TaskWrapper addFormTask = new TaskWrapper(() -> {
            // Runs on a pool thread, so the provider call can block without stalling the UI; an
            // empty Optional becomes null.
            Bundle result = ProviderCallUtils.providerCall(Launcher.getLauncher(), uri, "addFormToHiBoard",
                null, args).orElse(null);
            // A missing result is reported with code 6 but gets no toast, because
            // dealInvokeAdd2HiboardInterface returns early on a null result.
            int code = (result == null) ? 6 : result.getInt("code");
            AbilityFormReporterUtil.reportAddFormToHiBoard(Launcher.getLauncher(), info, code);
            dealInvokeAdd2HiboardInterface(result, isEnable);
        }, "HiboardActionUtils.invokeAdd2Hiboard");

        Executors.THREAD_POOL_EXECUTOR.execute(addFormTask);
    }

    private static void dealInvokeAdd2HiboardInterface(Bundle result, boolean isEnable) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || result == null) {
            Logger.warn("HiboardActionUtils", "params error, launcher " + launcher + " result " + result);
            return;
        }
        int code = result.getInt("code");
        Logger.info("HiboardActionUtils", String.format(Locale.ENGLISH, "dealInvokeAdd2HiboardInterface:%d", code));
        // The code is read on the worker thread and captured, and only the toast work runs on the
        // main executor. Codes 1 and 2 are only logged. Code 0 shows the success message for
        // enable or for add, and any other value shows the failure message. Bundle.getInt returns
        // 0 for an absent key, so a result without a code counts as success.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (code == 1 || code == 2) {
                Logger.warn("HiboardActionUtils", "errorCode " + code);
            } else if (code == 0) {
                int toastResId = isEnable
                    ? R.string.ability_form_enable_hi_board_succeed
                    : R.string.ability_form_add_to_hi_board_succeed;
                LauncherApplication.showToast(launcher.getResources().getString(toastResId), Toast.LENGTH_SHORT);
            } else {
                LauncherApplication.showToast(
                    launcher.getResources().getString(R.string.ability_form_add_to_hi_board_failed),
                    Toast.LENGTH_SHORT);
            }
        });
    }
}
