/*
 * Receives a form stack recommendation status from an external caller and passes it to the shared
 * FormStackRecommendStatus singleton. It always answers with an empty Bundle, whether the input is
 * accepted or rejected.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Notification of the recommendation status of the stack
 */
public class NotifyFormStackRecommendStatusImp implements ICallMethodTask {
    private static final String TAG = "NotifyFormStackRecommendStatusImp";

    @Override
    public Bundle doBusiness(final Context context, final BaseCallMethodInvoker.CallMethodParams callMethodParam) {
        Bundle response = new Bundle();
        BaseBundle extras = callMethodParam.getExtras();
        // A null context or null extras ends the call before anything is read.
        if (context == null || extras == null) {
            Logger.warn(TAG, "doBusiness -> param is invalid");
            return response;
        }
        final int type = extras.getInt("type", 0);
        // A missing "type" reads as 0 and is rejected, so callers must send a non-zero type.
        if (type == 0) {
            Logger.warn(TAG, "doBusiness -> invalid type");
            return response;
        }
        final int status = extras.getInt("status", 0);
        Logger.info(TAG, String.format(Locale.ENGLISH, "doBusiness -> type = %d, status = %d", type, status));
        // Type 2 means collapse to app; any other non-zero type passes false.
        boolean isCollapseToApp = type == 2;
        FormStackRecommendStatus.getInstance().updateFormStackRecommendStatusAndInfo(status, isCollapseToApp);
        return response;
    }
}
