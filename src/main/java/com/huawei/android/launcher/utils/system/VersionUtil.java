package com.huawei.android.launcher.utils.system;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

/**
 * Which Android release and which product version (China or oversea, with or without Google
 * services) this device runs.
 */
public class VersionUtil {
    public static final boolean IS_AT_LEAST_JB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final boolean IS_AT_LEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public static final boolean IS_AT_LEAST_NOUGAT_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;

    public static final boolean IS_AT_LEAST_O = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static final boolean IS_AT_LEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * The product's region, read once; an oversea product holds another code or none.
     */
    private static final String REGION = SystemPropertiesEx.get("ro.product.locale.region", "");

    private static final String GMS_VERSION = SystemPropertiesEx.get("ro.com.google.gmsversion", "");

    /**
     * True unless the product region is China's country code (any case); an unset region counts
     * as oversea.
     */
    public static boolean isOversea() {
        return !Locale.CHINA.getCountry().equalsIgnoreCase(REGION);
    }

    /**
     * True when the build carries no Google services version.
     */
    public static boolean isNoGmsVersion() {
        return TextUtils.isEmpty(GMS_VERSION);
    }

    private VersionUtil() {
    }
}
