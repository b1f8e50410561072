/*
 * Handles call-method requests from the assistant as one link in a chain of handlers.
 * handleCallMethod first checks isPermissionSatisfy. If that check passes, it looks up the method
 * name in a static map of task objects and returns the Bundle produced by that task's doBusiness.
 * If the check fails, or the name is empty or unknown, the request goes to mNextCallHandler, or
 * null is returned when there is no next handler. The map is built once at class load and shared
 * by every instance, and getBusinessMap exposes it to the base class.
 */
package com.huawei.android.launcher.abilityform.external;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodHandler;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 统一处理小艺发过来的callMethod
 *
 */
public class XiaoYiCallMethodHandler extends BaseCallMethodHandler {
    private static final String TAG = "XiaoYiCallMethodHandler ";

    /**
     * Keys are the method names that callers send, and each value is a single task instance reused
     * for every matching call. The initial capacity of 8 is only a starting size, so the twelve
     * entries added below make the map grow once.
     */
    private static final Map<String, ICallMethodTask> BUSINESS_MAP = new HashMap<String, ICallMethodTask>(8) {
        {
            put("callGetSpecifiedScreenAppsInfoAndFormsInfo",
                new GetSpecificScreenAppsAndFormsInfoTaskImp());
            put("callGetSpecificTypeFormsInfo", new GetSpecificFormTypeInfoTaskImp());
            put("resetParentAbilityForm", new ResetParentAbilityFormImp());
            put("updateParentAbilityForm", new UpdateParentAbilityFormImp());
            put("queryEventLogOfRec", new QueryEventLogImp());
            put("removeAbilityForm", new RemoveAbilityFormImp());
            put("updateFormStack", new UpdateFormStackImp());
            put("formStackStatus", new FormStackStatusImp());
            put("notifyFormStackRecommendStatus", new NotifyFormStackRecommendStatusImp());
            put("callGetFormStackInfo", new GetAllFormStackImp());
            put("callGetSpecifiedScreenInfo", new GetSpecifiedScreenInfoImp());
            put("callGetLauncherCurrentScreenIndex", new GetLauncherScreenIndexImp());
        }
    };

    @Override
    protected Map<String, ICallMethodTask> getBusinessMap() {
        return BUSINESS_MAP;
    }

    @Override
    public Bundle handleCallMethod(BaseCallMethodInvoker.CallMethodParams callParams) {
        // A null request is never passed down the chain; it stops here with null.
        if (callParams == null) {
            return null;
        }
        // A failed check does not end the request, so the remaining handlers in the chain still
        // get a chance to serve it.
        if (!isPermissionSatisfy(callParams)) {
            if (mNextCallHandler != null) {
                return mNextCallHandler.handleCallMethod(callParams);
            }
            return null;
        }
        String methodName = callParams.getMethodName();
        // Both conditions must hold before dispatch; any other name falls through to the next
        // handler.
        if (!TextUtils.isEmpty(methodName) && BUSINESS_MAP.containsKey(methodName)) {
            // The task receives the launcher provider's context and the full params, and its
            // Bundle, possibly null, is returned unchanged.
            return Optional.ofNullable(BUSINESS_MAP.get(methodName))
                .orElse(null)
                .doBusiness(LauncherProvider.getProviderContext(), callParams);
        }
        if (mNextCallHandler != null) {
            return mNextCallHandler.handleCallMethod(callParams);
        }
        return null;
    }

    @Override
    public boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams callParams) {
        if (callParams == null) {
            Logger.warn(TAG, "params is null");
            return false;
        }
        // When this device flag is false, every request is refused here, so none of the mapped
        // tasks can run.
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.err(TAG, " current device not support ability form.");
            return false;
        }
        return true;
    }
}
