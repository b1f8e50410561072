package com.huawei.android.launcher.abilityform.composite.core;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Form Filter Class
 *
 */
public class FormInfoFilter {

    /**
     * Filter the ability form info list
     * check whether the formInfo can be displayed on current layout
     * @param layout: the layout to filter for
     * @param formInfoList: the input form info list
     * @param formDataProvider: get a formWrapper from (bundlename, ability name, module name)
     * @return the filtered form info list
     */
    public static List<LauncherAbilityFormInfo> filterDisplayableFormInfo(String layout, List<LauncherAbilityFormInfo> formInfoList, AbilityFormDataProvider formDataProvider) {
        try {
            // When filtering is unsupported for this layout, or the list is null, the input
            // reference is returned unchanged.
            if (!ServiceCardUtils.supportFormFilter(layout) || formInfoList == null) {
                return formInfoList;
            }
            // 创建结果列表
            List<LauncherAbilityFormInfo> resultCollector = new ArrayList<>(8);
            for (LauncherAbilityFormInfo info : formInfoList) {
                // Entries without an intent or component cannot be looked up, so they are dropped
                // from the result.
                if (info == null || info.getIntent() == null || info.getIntent().getComponent() == null) {
                    continue;
                }
                //get the formWrapper description and set the layout filter
                formDataProvider.getAbilityFormWrapper(info.getBundleName(),
                        info.getIntent().getComponent().getClassName(),
                        info.getIntent().getStringExtra("ohos.extra.param.key.module_name"),
                        info.getFormName(), info.getFormLayout()).ifPresent(formWrapper -> {
                    // Only entries whose wrapper is found and displayable are kept, in input
                    // order.
                    if (ServiceCardUtils.isDisplayableInfo(formWrapper)) {
                        resultCollector.add(info);
                    }
                });
            }
            return resultCollector;
        } catch (Exception ex) {
            Logger.err("FormInfoFilter", "Filter error");
        }
        // Any exception discards the partial result and yields an empty list instead of the input.
        return Collections.emptyList();
    }
}
