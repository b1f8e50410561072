/*
 * Decides whether one specific security package may be uninstalled, based on bit 0x20 of a
 * configuration value taken from system properties that are read once when the class loads.
 */
package com.huawei.android.launcher.utils.sec;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

public class MspecUtil {
    private static final String MSPES_CONFIG = SystemPropertiesEx.get("ro.mspes.config", null);
    private static final boolean IS_HIDE_PRODUCT_INFO = SystemPropertiesEx.getBoolean("ro.build.hide", false);
    private static final boolean IS_FAST_BOOT_UNLOCK = SystemPropertiesEx.getBoolean("ro.fastboot.unlock", false);

    /**
     * Only that one package can be reported as not uninstallable; every other name, including
     * null, gives true.
     */
    public static boolean isMspecUninstallable(String packageName) {
        if ("com.huawei.security".equals(packageName)) {
            long mspesConfig = getMspesConfigValue();
            if ((0x20L & mspesConfig) != 0L) {
                Logger.info("MSPEC", "MSPES Cannot be uninstalled");
                return false;
            }
        }
        return true;
    }

    /**
     * A null intent, or one without an explicit component, gives false; otherwise the component's
     * package decides.
     */
    public static boolean isMspecUninstallable(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                return false;
            }
            return isMspecUninstallable(componentName.getPackageName());
        }
    }

    /**
     * Long.decode accepts decimal, 0x or # hex, and leading-zero octal after trimming, so "0x24"
     * gives 36 with bit 0x20 set, and unparsable text gives 0. When the property is unset or
     * empty, it returns 0x20 if either build flag is true, and 0 otherwise.
     */
    private static long getMspesConfigValue() {
        if (!TextUtils.isEmpty(MSPES_CONFIG)) {
            String mspesValStr = MSPES_CONFIG;
            try {
                String normalizedVal = mspesValStr.trim();
                long configVal = Long.decode(normalizedVal);
                return configVal;
            } catch (NumberFormatException e) {
                Logger.err("MSPEC", " ro.mspes.config is not a number.", e);
                return 0;
            }
        } else {
            if (IS_HIDE_PRODUCT_INFO || IS_FAST_BOOT_UNLOCK) {
                // property not configured: fall back to 0x20
                return 0x20L;
            }
        }

        return 0;
    }

}
