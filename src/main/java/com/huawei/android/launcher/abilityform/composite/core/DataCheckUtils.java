/*
 * Validates form and recommended-app entries against a TemplateConfig grid before they are placed,
 * and decides whether a form host view needs touch interception. Each validator checks fields in a
 * fixed order, logs the first failure and returns false at once. Both validators end with the same
 * private grid-position check. The app validator also confirms the package is installed, but only
 * when a Launcher instance is available.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.Locale;

/**
 * 工具类
 */
public class DataCheckUtils {
    private static final String TAG = "Utils ";

    /**
     * 判断ability name, bundle name, module是否为空，以及坐标是否正常
     *
     * @param abilityFormInfo 服务卡片信息
     * @param config 读取配置类
     * @return true 表示正常，不为空 false 表示不正常，为空
     */
    public static boolean isAbilityInfoValid(LauncherAbilityFormInfo abilityFormInfo, TemplateConfig config) {
        // Required fields are checked in this order: bundle name, intent, module name, dimension,
        // original bundle name, form name, ability class name, and finally position.
        if (abilityFormInfo == null || config == null) {
            Logger.err(TAG, "isAbilityInfoValid: abilityFormInfo or config is null");
            return false;
        }
        if (TextUtils.isEmpty(abilityFormInfo.getBundleName())) {
            Logger.err(TAG, "isAbilityInfoValid: bundleName is empty");
            return false;
        }
        Intent intent = abilityFormInfo.getIntent();
        if (intent == null) {
            Logger.err(TAG, "isAbilityInfoValid: intent is null");
            return false;
        }

        // The extra is read with "" as its default, so a missing key fails the same way as an
        // empty value.
        if (TextUtils.isEmpty(IntentUtils.getIntentStringExtra(intent,
                "ohos.extra.param.key.module_name", ""))) {
            Logger.err(TAG, "isAbilityInfoValid: module name is empty");
            return false;
        }

        // The default is -1, so a missing dimension extra is rejected; any other stored value,
        // including 0, passes.
        int dimension = IntentUtils.getIntentIntExtra(intent,
                "ohos.extra.param.key.form_dimension", -1);
        if (dimension == -1) {
            Logger.err(TAG, "isAbilityInfoValid: invalid dimension");
            return false;
        }

        if (TextUtils.isEmpty(IntentUtils.getIntentStringExtra(intent,
                "original_bundle_name", ""))) {
            Logger.err(TAG, "isAbilityInfoValid: originalBundleName is empty");
            return false;
        }

        if (TextUtils.isEmpty(IntentUtils.getIntentStringExtra(intent,
                "ohos.extra.param.key.form_name", ""))) {
            Logger.err(TAG, "isAbilityInfoValid: formName is empty");
            return false;
        }

        ComponentName componentName = intent.getComponent();
        // The component's class name serves as the ability name, so an intent without an explicit
        // component is rejected.
        if (componentName == null || TextUtils.isEmpty(componentName.getClassName())) {
            Logger.err(TAG, "isAbilityInfoValid: ability name is empty");
            return false;
        }

        if (!isPositionValid(abilityFormInfo.getCellX(), abilityFormInfo.getCellY(), config)) {
            return false;
        }
        return true;
    }

    /**
     * 判断app info的包名，以及坐标是否正常
     * 对于appInfo，还需判断包名
     *
     * @param appInfo 应用信息
     * @param config 读取配置类
     * @return 应用信息是否正常
     */
    public static boolean isAppInfoValid(RecommendAppInfo appInfo, TemplateConfig config) {
        if (appInfo == null || config == null) {
            Logger.err(TAG, "isAppInfoValid: info or config is null");
            return false;
        }

        // Only the package name is required here; the position and installation checks follow.
        if (TextUtils.isEmpty(appInfo.getPackageName())) {
            Logger.err(TAG, "isAppInfoValid: package name is empty");
            return false;
        }

        if (!isPositionValid(appInfo.getPositionX(), appInfo.getPositionY(), config)) {
            return false;
        }

        // 检查应用是否存在
        Launcher launcher = Launcher.getLauncher();
        // If no Launcher instance exists yet, the installation check is skipped and an otherwise
        // valid entry is accepted.
        if (launcher != null &&
                !PackageManagerHelper.isAppExist(launcher, appInfo.getPackageName())) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "isAppInfoValid: package does not exist %s",
                    appInfo.getPackageName()));
            return false;
        }
        return true;
    }

    private static boolean isPositionValid(int positionX, int positionY, TemplateConfig config) {
        // -1 in either coordinate marks an unset position.
        if (positionX == -1 || positionY == -1) {
            Logger.err(TAG, "isAppInfoValid: positionX or positionY is not set");
            return false;
        }

        int rowLimit = config.getRowCount();
        int columnLimit = config.getColumnCount();
        // X is bounded by the row count and Y by the column count, both zero-based. With 4 rows
        // and 5 columns, (3, 4) passes, while (4, 0) and (0, 5) are rejected.
        if (positionX >= rowLimit || positionY >= columnLimit) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "isAppInfoValid: positionX or positionY bigger than limit. "
                    + "input positionX:%d, limit RowCount:%d," + "input positionY:%d, limit ColumnCount:%d",
                    positionX, rowLimit, positionY, columnLimit));
            return false;
        }
        return true;
    }

    /**
     * 是否需要执行拦截事件处理逻辑
     *
     * @param abilityFormHostView 服务卡片 view
     * @param event 事件
     * @return 是否执行拦截事件处理逻辑
     */
    public static boolean isNeedHandleInterceptTouchEvent(AbilityFormHostView abilityFormHostView, MotionEvent event) {
        // This returns false only for a non-null event on a host whose tag is form info with info
        // type 1. A null event, a null host, a non-form tag or any other info type makes it return
        // true.
        return event == null
            || abilityFormHostView == null
            || !(abilityFormHostView.getTag() instanceof LauncherAbilityFormInfo)
            || (((LauncherAbilityFormInfo) abilityFormHostView.getTag()).getInfoType() != 1);
    }
}
