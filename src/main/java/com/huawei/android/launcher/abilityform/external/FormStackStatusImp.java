/*
 * Handles an external call that turns automatic switching on or off for one card stack. The stack
 * is looked up by its id in LauncherModel's stack map. The method updates the flag, writes the
 * change to the database and reports the change. It returns an empty Bundle on every path, so
 * callers get no success indicator.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 外部调用 设置卡片堆叠状态
 *
 */
public class FormStackStatusImp implements ICallMethodTask {

    private static final String TAG = "FormStackStatusImp";

    /**
     * 堆叠状态 1：支持自动切换 其他：不支持自动切换
     */
    private static final String STATUS = "status";

    /**
     * 堆叠id
     */
    private static final String FORM_STACK_ID = "formStackId";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle resultBundle = new Bundle();
        BaseBundle bundle = params.getExtras();
        if (context == null || bundle == null) {
            Logger.warn(TAG, "doBusiness param is null");
            return resultBundle;
        }
        // -1 is used as the default for a missing key, so a key that is absent and a key
        // explicitly set to -1 are both rejected.
        int status = bundle.getInt(STATUS, -1);
        long formStackId = bundle.getLong(FORM_STACK_ID, -1L);
        if (status == -1 || formStackId == -1L) {
            Logger.warn(TAG, "doBusiness status or formStackId = INVALID_DATA");
            return resultBundle;
        }

        FormStackInfo formStackInfo = LauncherModel.getAbilityFormStacks().get(formStackId);
        if (formStackInfo == null) {
            Logger.warn(TAG, "doBusiness formStackInfo = null");
            return resultBundle;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "doBusiness status = %d, formStackId = %d", status, formStackId));
        // Only 1 turns auto switch on. Any other value, such as 0 or 2, turns it off.
        boolean isSupportAutoSwitch = status == 1;
        formStackInfo.setSupportAutoSwitch(isSupportAutoSwitch);
        // Persists the changed flag. Without this step the change would exist only in memory.
        formStackInfo.updateItemInDatabase();
        AbilityFormReporterUtil.reportLongClickFormStack(context, formStackInfo, 6);
        return resultBundle;
    }
}
