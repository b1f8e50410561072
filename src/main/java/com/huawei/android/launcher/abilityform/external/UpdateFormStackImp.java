/*
 * Handles an incoming call that carries a JSON array of form-stack entries under
 * "formStackInfoList". It parses the array with Gson. Each entry is stamped with the call's recId
 * and subRecId and sent to ParentAbilityRefreshManager as its own command. Any failure leaves an
 * empty list, so nothing is delivered and an empty Bundle is returned.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.external.entity.FormStackInfoForSuggestion;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 更新卡片堆叠信息处理类
 *
 */
public class UpdateFormStackImp implements ICallMethodTask {
    private static final String TAG = "UpdateFormStackImp";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams callParams) {
        Bundle result = new Bundle();

        Bundle params = callParams.getExtras();
        // Never null: a null context, null extras, empty JSON, bad JSON or a JSON null all give an
        // empty list, and the loop below does not run.
        List<FormStackInfoForSuggestion> formStackInfoList = getFormStackInfoList(context, params);
        // Optional guards against null extras. A missing recId becomes "" and a missing subRecId
        // becomes -1.
        String recId = Optional.ofNullable(params)
                .map(bundle -> bundle.getString("recId", ""))
                .orElse("");
        int subRecId = Optional.ofNullable(params).map(bundle -> bundle.getInt("subRecId", -1)).orElse(-1);

        // Every entry gets the same recId and subRecId, which overwrite any values parsed from the
        // JSON.
        for (FormStackInfoForSuggestion formStackInfo : formStackInfoList) {
            formStackInfo.setRecId(recId);
            formStackInfo.setSubRecId(subRecId);
            ComposedAbilitiesInfo composedAbilitiesInfo = new ComposedAbilitiesInfo();
            composedAbilitiesInfo.setFormStackInfoForSuggestion(formStackInfo);
            // One command with code 3 is sent per entry, in array order. Three entries in the JSON
            // mean three separate deliveries.
            ParentAbilityRefreshManager.getInstance()
                  .deliverCmd(3, composedAbilitiesInfo);
        }
        return result;
    }

    private List<FormStackInfoForSuggestion> getFormStackInfoList(Context context, Bundle params) {
        // Also serves as the null check on context for doBusiness, which does not test context
        // itself.
        if (context == null || params == null) {
            Logger.warn(TAG, "doBusiness param is null");
            return new ArrayList<>();
        }

        List<FormStackInfoForSuggestion> formStackInfoList;
        String formStackInfoListJson = params.getString("formStackInfoList");
        // A missing key and an empty string are both treated the same as a null value.
        if (TextUtils.isEmpty(formStackInfoListJson)) {
            Logger.err(TAG, "value of formStackInfoListJson is null");
            return new ArrayList<>();
        }

        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // FormStackInfoForSuggestion objects rather than maps.
            formStackInfoList = new Gson().fromJson(formStackInfoListJson,
                    new TypeToken<List<FormStackInfoForSuggestion>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            Logger.err(TAG, "formStackInfoListJson JsonSyntaxException");
            return new ArrayList<>();
        }
        // Gson returns null for the JSON text "null", so this guard keeps the never-null contract.
        return formStackInfoList == null ? new ArrayList<>() : formStackInfoList;
    }
}
