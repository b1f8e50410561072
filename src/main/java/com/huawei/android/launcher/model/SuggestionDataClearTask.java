/*
 * Responds to cleared suggestion data by scanning the ability forms the launcher currently hosts.
 * If a hosted form is a Celia suggestion form, the form is requested again on the FA helper
 * executor and the task stops. Otherwise the XiaoYi recommend forms are deleted. Nothing happens
 * when there is no launcher or form host.
 */
package com.huawei.android.launcher.model;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.AbstractMap;

public class SuggestionDataClearTask extends BaseModelUpdateTask {

    @Override
    public void execute(LauncherApplication launcherApp, AllIdleAppsList iconList, BgDataModel bgDataModel) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost host = launcher.getAbilityFormHost();
        if (host == null) {
            return;
        }
        // The cast expects host.getViews to return an AbstractMap keyed by
        // LauncherAbilityFormInfo, and only the keys are read.
        AbstractMap<LauncherAbilityFormInfo, ?> views = (AbstractMap<LauncherAbilityFormInfo, ?>) host.getViews();
        for (LauncherAbilityFormInfo info : views.keySet()) {
            if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info)) {
                Logger.info("SuggestionDataClearTask", "notify xiaoyi app data has been cleared");
                // The request runs on the FA helper executor, not on this thread. The return stops
                // after the first match, so at most one form is requested and the delete below is
                // skipped.
                Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.requestFormByLauncherAbilityFormInfo(info));
                return;
            }
        }
        Logger.info("SuggestionDataClearTask", "clear xiaoyi app data, remove recommend forms");
        // Reached only when no hosted form matched, including when the host has no views.
        AbilityFormUtil.deleteXiaoYiRecommendForms();
    }
}
