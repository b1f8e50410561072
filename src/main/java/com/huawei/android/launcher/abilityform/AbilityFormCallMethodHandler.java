/*
 * Routes ability-form provider calls. handleCallMethod(params) first checks the method name
 * against the names this handler accepts and passes any other name to mNextCallHandler. It then
 * requires the ability-form feature flag, and only after that dispatches to a per-method branch.
 * addAbilityForm, addOnePageAbilityForms and addOnePageAbilityFormsCell are always accepted, while
 * removeAllAbilityForm is accepted only when the debug call-method flag is set. Each add or remove
 * call builds a fresh AddAbilityFormManager, and the cell query answers from CellNumCalculator.
 */
package com.huawei.android.launcher.abilityform;

import android.os.Bundle;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodHandler;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Map;

public class AbilityFormCallMethodHandler extends BaseCallMethodHandler {
    private static final String TAG = "AbilityFormCallMethodHandler ";

    /**
     * Bundle key under which getLauncherLayoutCell writes the grid size, or an empty string when
     * it cannot report one.
     */
    private static final String KEY_RESULT_TYPE = "resultType";

    @Override
    protected boolean canHandleMethod(String controlName) {
        switch (controlName) {
            case "addAbilityForm":
            case "addOnePageAbilityForms":
            case "addOnePageAbilityFormsCell":
                return true;
            case "removeAllAbilityForm":
                // Only accepted when RoPropConstant.DEBUG_CALL_METHOD is true; otherwise the name
                // falls through to the next handler in the chain.
                return RoPropConstant.DEBUG_CALL_METHOD;
            default:
                return false;
        }
    }

    @Override
    public boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams callMethodParams) {
        // The only check is the device-wide feature flag; nothing in the params, including the
        // calling package, is inspected.
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.warn(TAG, "devices not support ability form");
            return false;
        }
        return true;
    }

    @Override
    public Bundle handleCallMethod(BaseCallMethodInvoker.CallMethodParams callMethodParams) {
        if (callMethodParams == null) {
            return null;
        }
        // Names this handler does not accept go down the chain; with no next handler the call
        // yields null.
        if (!canHandleMethod(callMethodParams.getMethodName())) {
            return mNextCallHandler != null ? mNextCallHandler.handleCallMethod(callMethodParams) : null;
        }
        // A failed permission check yields null rather than an empty Bundle.
        if (!isPermissionSatisfy(callMethodParams)) {
            return null;
        }
        return handleCallMethod(callMethodParams.getMethodName(), callMethodParams.getExtras(),
                callMethodParams.getCallingPackageName());
    }

    private Bundle handleCallMethod(String methodName, Bundle extras, String callingPackageName) {
        switch (methodName) {
            case "addAbilityForm":
                return new AddAbilityFormManager().handleAddAbilityForm(extras, callingPackageName);
            case "addOnePageAbilityForms":
                return new AddAbilityFormManager().handleAddOnePageAbilityForm(extras, callingPackageName);
            case "addOnePageAbilityFormsCell":
                return getLauncherLayoutCell();
            case "removeAllAbilityForm":
                return new AddAbilityFormManager().handleRemoveAllAbilityForm();
            default:
                return new Bundle();
        }
    }

    @Override
    protected Map<String, ICallMethodTask> getBusinessMap() {
        return null;
    }

    private Bundle getLauncherLayoutCell() {
        Bundle result = new Bundle();
        // 仅launcher类型1和4支持返回桌面行列数
        if (LauncherApplication.getLauncherPolicy().getLauncherType() != 1
                && LauncherApplication.getLauncherPolicy().getLauncherType() != 4) {
            // Other launcher types still get a Bundle, with an empty resultType instead of a size.
            Logger.warn(TAG, "getLauncherLayoutCell current launcher is not uniHome or drawer Launcher");
            result.putString(KEY_RESULT_TYPE, "");
            return result;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.warn(TAG, "getLauncherLayoutCell application is null");
            result.putString(KEY_RESULT_TYPE, "");
            return result;
        }
        // The value is the X count, then "x", then the Y count; e.g. getCellNumX 4 and getCellNumY
        // 6 give "4x6".
        String cellScaleStr = CellNumCalculator.getInstance(application).getCellNumX() + "x" +
                CellNumCalculator.getInstance(application).getCellNumY();
        result.putString(KEY_RESULT_TYPE, cellScaleStr);
        return result;
    }
}
