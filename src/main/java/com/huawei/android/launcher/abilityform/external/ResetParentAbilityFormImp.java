/*
 * Handles an incoming call that resets a parent combined card to its initial state. It builds a
 * ComposedAbilitiesInfo that carries the given parent form id and an empty portrait info, then
 * hands it to ParentAbilityRefreshManager as a reset command.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesBaseInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 初始化小艺推荐卡片处理类，用于刷新卡片为初始状态
 *
 */
public class ResetParentAbilityFormImp implements ICallMethodTask {
    private static final String TAG = "ResetParentAbilityFormImp";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams callParams) {
        Bundle extras = callParams.getExtras();
        Bundle result = new Bundle();
        if (context == null || extras == null) {
            Logger.warn(TAG, "doBusiness param is null");
            // Only this failure path puts "Is_Query_Succeed" = "1" into the result. The normal
            // path returns an empty Bundle without that key.
            result.putString("Is_Query_Succeed", "1");
            return result;
        }
        // A missing key reads as 0, and the reset is still delivered with that id.
        long formId = extras.getLong("parentAbilityFormId");
        Logger.ii(TAG, String.format(Locale.ENGLISH, "reset formId:%s", formId));
        ComposedAbilitiesInfo composedAbilitiesInfo = new ComposedAbilitiesInfo();
        // The empty ComposedAbilitiesBaseInfo is what makes the command a reset rather than a
        // content update.
        composedAbilitiesInfo.setPortraitInfo(new ComposedAbilitiesBaseInfo());
        composedAbilitiesInfo.setParentAbilityFormId(formId);
        ParentAbilityRefreshManager.getInstance().deliverResetCmdFromCall(composedAbilitiesInfo);
        return result;
    }
}
