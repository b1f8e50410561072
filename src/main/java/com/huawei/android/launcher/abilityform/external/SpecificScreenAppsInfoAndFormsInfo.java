/*
 * A holder for the app list and the card list of one screen. Both lists are set directly and read
 * only by toString. Either list stays null until its setter is called.
 */
package com.huawei.android.launcher.abilityform.external;

import java.util.List;

/**
 * 向小艺提供的特定屏应用和卡片信息
 *
 */
public class SpecificScreenAppsInfoAndFormsInfo {

    /**
     * 特定屏应用信息列表
     */
    private List<AppInfoForSuggestion> app;

    /**
     * 特定屏卡片信息列表
     */
    private List<FaInfoForSuggestion> fa;

    /**
     * Stores the caller's list reference as is, so later changes to that list show up here.
     */
    public void setApp(List<AppInfoForSuggestion> app) {
        this.app = app;
    }

    public void setFa(List<FaInfoForSuggestion> fa) {
        this.fa = fa;
    }

    @Override
    public String toString() {
        return "SpecificScreenAppsInfoAndFormsInfo{" + "app=" + app + ", fa=" + fa + '}';
    }
}
