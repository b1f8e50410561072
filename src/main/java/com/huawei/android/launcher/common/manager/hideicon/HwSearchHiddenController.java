/*
 * Decides from a system setting and the app's install location whether the search app icon is
 * hidden. isHiddenHwSearch returns true only when three checks pass. The setting string must equal
 * "true", the component's package must equal the search package constant, and the app's source
 * directory must be known and lie outside APK_IN_DATA_PARTITION. Every other case returns false, a
 * null component included.
 */
package com.huawei.android.launcher.common.manager.hideicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.utils.PackageManagerUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * 此类的作用是根据系统设置中的开关判断是否隐藏华为搜索图标。<br />
 * 用户通过系统设置提供的开关选项来设置此值。
 * <p>
 *
 */
class HwSearchHiddenController {
    // HwSearch apk的包名。
    private static final String PETAL_SEARCH_PACKAGE_NAME = "com.huawei.hwsearch";

    private static final String TAG = "HwSearchHiddenController";

    private static final String HIDE_HW_SEARCH_ICON = "hw_launcher_hide_petal_search_icon";

    // data分区下apk的安装路径前缀
    private static final String APK_IN_DATA_PARTITION = "/data/app/";

    /**
     * 提供给外部类，用于判断是否隐藏华为搜索图标。
     *
     * @param componentName 组件
     * @return true 表示隐藏; false 表示不隐藏
     */
    public boolean isHiddenHwSearch(ComponentName componentName) {
        if (componentName == null) {
            Logger.info(TAG, "isHiddenHwSearch, input parameter componentName invalid");
            return false;
        }
        Context context = AbsBaseLauncherApplication.getApplication();
        String petalHidden = Settings.System.getString(context.getContentResolver(), HIDE_HW_SEARCH_ICON);
        // An unset setting reads as null and, like any text other than "true", leaves the icon
        // shown.
        if (!Boolean.TRUE.toString().equals(petalHidden)) {
            return false;
        }
        String packageName = componentName.getPackageName();
        if (!PETAL_SEARCH_PACKAGE_NAME.equals(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = PackageManagerUtil.getApplicationInfo(packageManager, packageName, 0);
        // Without package info or a source path the install location cannot be judged, so the icon
        // is not hidden.
        if (applicationInfo == null || TextUtils.isEmpty(applicationInfo.sourceDir)) {
            return false;
        }
        Logger.info(TAG, "isHiddenHwSearch app info. sourceDir:" + applicationInfo.sourceDir);
        // Example: a sourceDir under /system/ gives true and hides the icon, while one under
        // /data/app/ gives false.
        return !applicationInfo.sourceDir.startsWith(APK_IN_DATA_PARTITION);
    }
}
