/*
 * Sends service-card usage events through LauncherReporter, each as a numeric event id with a JSON
 * template whose placeholders are filled in argument order. Each method returns without reporting
 * when the context or the info object it needs is null. Only the recommended-form report logs
 * these early returns and also sends a split-screen click report.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.oscarwindow.OscarWindowReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;

/**
 * 服务卡片上报统计工具类
 */
public class ServiceCardReporterUtils {
    /**
     * 组合卡片添加到桌面上报
     *
     * @param context Context
     * @param combinationInfo combinationInfo
     * @param addType 服务卡添加到桌面的方式
     */
    public static void reportAddCombinationCardToScreen(Context context, FormCombinationInfo combinationInfo,
        int addType) {
        if (context == null || combinationInfo == null) {
            return;
        }
        // The map from calcContentPkg is keyed by ints. Keys 3, 0, 4 and 1 fill CARD_NUM,
        // CARD_INFO, APP_NUM and APP_INFO in that order.
        Map<Integer, String> cardInfoMap = combinationInfo.calcContentPkg();
        String cardSize = combinationInfo.getSpanX() + "*" + combinationInfo.getSpanY();
        // When the container equals -100, the stored screen id is converted to the workspace's
        // screen index. For any other container the raw screen id is reported.
        long screenId = combinationInfo.getContainer() == -100L ? Launcher.getLauncher()
            .getWorkspace().getScreenIndexById(combinationInfo.getScreenId()) : combinationInfo.getScreenId();

        // The template has eleven placeholders, matched in order by the eleven arguments that
        // follow. TYPE uses an unquoted %d, so addType is reported as a number.
        LauncherReporter.reportData(context, 1131,
            "{\"ALL_NUM\":\"%s\",\"CARD_NUM\":\"%s\",\"CARD_INFO\":\"%s\",\"APP_NUM\":\"%s\",\"APP_INFO\":\"%s\","
                + "\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\",\"CELL_Y\":\"%s\","
                + "\"TYPE\":%d}", String.valueOf(combinationInfo.getChildList().size()), cardInfoMap.get(3),
            cardInfoMap.get(0), cardInfoMap.get(4), cardInfoMap.get(1), combinationInfo.getId(), cardSize,
            String.valueOf(screenId), combinationInfo.getCellX(), combinationInfo.getCellY(), addType);
    }

    /**
     * 点击服务卡片item(有异常跳转回调)
     *
     * @param context Context
     * @param pkg pkg
     * @param cardType cardType
     */
    public static void reportClickCardItem(Context context, String pkg, int cardType) {
        if (context == null || pkg == null) {
            return;
        }
        LauncherReporter.reportData(context, 1128, "{\"PKG\":\"%s\","
            + "\"CARD_TYPE\":%d}", pkg, cardType);
    }

    /**
     * widget/shortcut长按弹出菜单上报
     *
     * @param context Context
     * @param info PendingAddItemInfo
     * @param type 类型
     */
    public static void reportLongClickWidget(Context context, PendingAddItemInfo info, int type) {
        if (context == null || info == null) {
            return;
        }
        // The size is reported as spanX*spanY; for example, a 4 by 2 widget gives "4*2".
        String size = info.getSpanX() + "*" + info.getSpanY();
        LauncherReporter.reportData(context, 1130, "{\"PKG\":\"%s\","
            + "\"SIZE\":\"%s\",\"TYPE\":%d}", info.componentName, size, type);
    }

    /**
     * 统计上报原子化服务卡片
     *
     * @param context context
     * @param abilityFormInfo LauncherAbilityFormInfo
     */
    public static void reportRecommendAbilityFormClick(Context context, LauncherAbilityFormInfo abilityFormInfo) {
        if (context == null || abilityFormInfo == null) {
            // Unlike the other methods, this method logs a warning before returning on invalid
            // input.
            Logger.warn("ServiceCardReporterUtils", "reportRecommendAbilityFormClick with invalid para");
            return;
        }
        ComponentName componentName = abilityFormInfo.getTargetComponent();
        if (componentName == null) {
            Logger.warn("ServiceCardReporterUtils", "reportRecommendAbilityFormClick abilityFormInfo componentName "
                + "null");
            return;
        }
        // ComponentName.toShortString gives the "{package/class}" form, not the plain package
        // name.
        String pkg = componentName.toShortString();
        // Indices 0 to 2 of phoneInfo are read below, so this array must hold at least three
        // entries.
        int[] phoneInfo = AbilityFormReporterUtil.getDeviceAndLauncherInfo();
        String moduleName = AbilityFormReporterUtil.getModuleName(abilityFormInfo, abilityFormInfo.getIntent());
        String formName = AbilityFormReporterUtil.getFormName(abilityFormInfo, abilityFormInfo.getIntent());
        // A split-screen click report is sent for the package before the card event is sent.
        OscarWindowReporter.reportSplitScreenClickApp(context, abilityFormInfo.getInfoPackageName());
        String packageName = abilityFormInfo.getInfoPackageName();
        String size = abilityFormInfo.getSpanX() + "*" + abilityFormInfo.getSpanY();
        LauncherReporter.getFaVersionAndReportData(context, 1132,
            "{\"PKG\":\"%s\", \"CELL_SIZE\":\"%s\", \"DEVICE_TYPE\":%d, \"ROTATION_MODE\":%d,"
                + "\"LAUNCHER_TYPE\":%d,\"FORM_ID\":\"%s\", \"MODULE_NAME\":\"%s\", \"FORM_NAME\":\"%s\","
                + "\"VERSIONCODE\":\"%s\"}", packageName, pkg, size, phoneInfo[0],
            phoneInfo[1], phoneInfo[2],
            abilityFormInfo.getFormId(), moduleName, formName);
    }
}
