/*
 * Static checks that decide whether cross-device recent tasks are available. isSupportSuperRecents
 * needs Wi-Fi and Bluetooth on and then isFeatureSwitchOn. That in turn needs
 * isShowSuperRecentSwitch (foreground user 0, not child mode, cloud-switch property on, product
 * property set) and a user setting equal to "true". isSupportSuperRecentByProduct checks the
 * product property alone.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.ContentResolver;
import android.content.Context;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.StudentModeObserver;
import com.huawei.android.launcher.settings.MultiDevicesTaskCenterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SystemStateCacheManager;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Objects;

/**
 * utils.
 *
 */
public class Utils {
    private static final String TAG = "Utils";

    private Utils() {
    }

    /**
     * Check whether Super Recent is supported
     *
     * @param context context
     * @return if Super Recent supported, it return true else false
     */
    public static boolean isSupportSuperRecents(Context context) {
        if (Objects.isNull(context)) {
            return false;
        }
        // The cheap radio checks come before any settings are read.
        if (!SystemStateCacheManager.isWifiEnable(context)) {
            Logger.info(TAG, "isSupportSuperRecents: wifi not enabled");
            return false;
        }
        if (!SystemStateCacheManager.isBlueToothEnable()) {
            Logger.info(TAG, "isSupportSuperRecents: bluetooth not enabled");
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // A null resolver gives false.
        return Objects.nonNull(contentResolver) && isFeatureSwitchOn(contentResolver);
    }

    /**
     * Check mobiles support super recents by product
     *
     * @return supported super recents
     */
    public static boolean isSupportSuperRecentByProduct() {
        return SystemPropertiesEx.getBoolean("hw_sc.support_super_recents", false);
    }

    /**
     * Check if feature switch is on
     *
     * @param resolver application contentResolver
     * @return setting if open
     */
    public static boolean isFeatureSwitchOn(ContentResolver resolver) {
        if (!isShowSuperRecentSwitch(resolver)) {
            Logger.warn(TAG, "Feature of SuperRecents is not supported");
            return false;
        }
        if (Objects.isNull(resolver)) {
            Logger.info(TAG, "isSupportSuperRecents is not support, because contentResolver is null");
            return false;
        }
        String featureValueByUserSet = MultiDevicesTaskCenterUtils.getSwitchStatus(resolver);
        Logger.info(TAG, "isSupportSuperRecents:featureValueByUserSet:" + featureValueByUserSet);
        // Only the exact string "true" enables the feature; null or any other value gives false.
        if ("true".equals(featureValueByUserSet)) {
            Logger.info(TAG, "isSupportSuperRecents is support");
            return true;
        }
        return false;
    }

    /**
     * is support super recent(include cloud switch)
     *
     * @param contentResolver contentResolver
     * @return true or false
     */
    public static boolean isShowSuperRecentSwitch(ContentResolver contentResolver) {
        if (!isOwnerUser()) {
            Logger.warn(TAG, "Super recent is not support by child users");
            return false;
        }
        if (Objects.isNull(contentResolver)) {
            Logger.info(TAG, "isShowSuperRecentSwitch "
                    + "is not support, because contentResolver is null");
            return false;
        }
        // 学生模式不支持跨设备最近任务
        if (StudentModeObserver.isInChildMode()) {
            return false;
        }
        // Defaults to true, so a missing property counts as the cloud switch being on.
        if (!SystemPropertiesEx.getBoolean("persist.sys.ohos.osd.cloud.switch", true)) {
            Logger.warn(TAG, "cloud switch is closed，Not support supper recent");
            return false;
        }
        // Defaults to false, so the feature is off unless the product sets the property.
        return SystemPropertiesEx.getBoolean("hw_sc.support_super_recents", false);
    }

    /**
     * Whether is owner user
     *
     * @return is owner user
     */
    public static boolean isOwnerUser() {
        // Compares the current foreground user with user 0, the owner user, so a secondary user in
        // the foreground gets false.
        return ActivityManagerEx.getCurrentUser() == 0;
    }
}
