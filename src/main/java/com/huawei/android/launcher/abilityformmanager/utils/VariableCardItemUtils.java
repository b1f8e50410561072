/*
 * Checks whether the theme manager package declares support for variable cards in its manifest
 * meta-data, and opens its variable-card page with a view intent. Support is read through
 * ServiceCardUtils.getMetaDataValue, so an absent package or flag means the feature is
 * unsupported.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.ActivityUtil;

/**
 * 应用详情变身卡片utils
 *
 */
public class VariableCardItemUtils {
    private static final String THEME_MANAGE_PACKAGE_NAME = "com.huawei.android.thememanager";

    private static final String SUPPORT_VERSATILE_CARD = "is_support_versatile_card";

    private static final String VERSATILE_CARD_URL = "hwt://theme.example/theme?type=123&from=com.huawei.launcher";

    private static final String IS_FROM_ABILITY_MANAGER = "is_from_ability_manager";

    /**
     * 是否支持变身卡片
     *
     * @param context 上下文
     * @return true：支持，false：不支持
     */
    public static boolean isSupportVariableCard(Context context) {
        if (context == null) {
            return false;
        }
        return ServiceCardUtils.getMetaDataValue(context, THEME_MANAGE_PACKAGE_NAME, SUPPORT_VERSATILE_CARD);
    }

    /**
     * 启动变身卡片
     *
     * @param launcher 启动变身卡片的activity
     * @param isFromAbilityManager 是否从卡片管理启动
     * @return boolean 启动成功：true，否则：false
     */
    public static boolean startVariableCard(Launcher launcher, boolean isFromAbilityManager) {
        if (launcher == null) {
            return false;
        }
        Uri uri = Uri.parse(VERSATILE_CARD_URL);
        Intent variableCardintent = new Intent();
        variableCardintent.setAction(Intent.ACTION_VIEW);
        variableCardintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        variableCardintent.setData(uri);
        // Pinning the intent to the theme manager package limits resolution to that app, and
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        variableCardintent.setPackage(THEME_MANAGE_PACKAGE_NAME);
        Bundle bundle = new Bundle();
        // The extra tells the receiver whether the request came from the card manager; the boolean
        // result is whatever ActivityUtil.startActivity reports.
        bundle.putBoolean(IS_FROM_ABILITY_MANAGER, isFromAbilityManager);
        variableCardintent.putExtras(bundle);
        return ActivityUtil.startActivity(launcher, variableCardintent);
    }
}
