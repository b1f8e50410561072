/*
 * Decides whether to show a removal-guide dialog when an item is added to the desktop. Only items
 * recognized as suggestion ability cards qualify. They also need the suggestion app installed and
 * declaring feature version 3 or higher in its manifest metadata. Any missing input, missing
 * metadata or uninstalled app returns false.
 */
package com.huawei.android.launcher.utils.external;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * 原子服务卡片移除指引工具类
 *
 */
public class RemoveSuggestionHelper {
    /**
     * 是否能展示原子卡片移除指引提示弹框
     *
     * @param launcher 桌面实例
     * @param item 要添加至桌面的item
     * @return boolean
     */
    public static boolean isSuggestionCanShowDialog(Launcher launcher, ItemInfo item) {
        // Null input returns false rather than throwing.
        if (launcher == null || item == null) {
            Logger.warn("RemoveSuggestionHelper", "isSuggestionCanShowDialog launcher or itemInfo is null");
            return false;
        }
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(item)) {
            // 非小艺建议卡片，不展示移除指引
            return false;
        }
        // 小艺建议版本支持时才展示提示弹框
        return isSuggestionSupportShowDialog(launcher) ? true : false;
    }

    /**
     * 是否支持显示移除卡片提示弹框
     *
     * @return boolean
     */
    private static boolean isSuggestionSupportShowDialog(Launcher launcher) {
        // A null package manager also means no dialog.
        PackageManager pm = launcher.getPackageManager();
        if (pm == null) {
            Logger.warn("RemoveSuggestionHelper", "isSuggestionSupportShowDialog packageManager is null");
            return false;
        }
        try {
            // GET_META_DATA is needed; without it the metaData bundle would not be filled in.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                "com.huawei.ohos.suggestion", PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                Logger.warn("RemoveSuggestionHelper", "isSuggestionSupportShowDialog ApplicationInfo.metaData is null");
                return false;
            }
            // A missing key reads as -1; e.g. version 2 gives false, versions 3 and 4 give true.
            int appVersion = metaData.getInt("support_feature_version", -1);
            return appVersion >= 3 ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            // The suggestion app not being installed leads to the false at the end.
            Logger.warn("RemoveSuggestionHelper", "isSuggestionSupportShowDialog NameNotFoundException");
        }
        return false;
    }
}
