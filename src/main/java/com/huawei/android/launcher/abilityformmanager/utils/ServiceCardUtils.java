/*
 * Answers launcher questions about service cards by reading boolean or integer meta-data that
 * other installed packages declare in their manifests, and keeps two pieces of process-wide static
 * state. Every isSupport and isShow check goes through getMetaDataValue, which calls getMetaData
 * to fetch the package's meta-data Bundle from PackageManager, so a missing package, missing
 * meta-data or missing key all come back as false. isQuickDoubleClick compares against one click
 * timestamp shared by all callers, and the service-card switch is a plain static flag that callers
 * set and read. isDisplayableInfo combines the bundle filter set, built once in the static
 * initializer, with a card's customize data.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * 服务卡相关工具类
 *
 */
public class ServiceCardUtils {
    private static final String TAG = "ServiceCardUtils";

    /**
     * 两次点击的最小间隔（毫秒），小于该值视为快速双击
     */
    private static final long FORM_INTERVAL_OF_DOUBLE_CLICK_TIMEOUT = 450L;

    private static final String HI_BOARD_PACKAGE_NAME = "com.huawei.intelligent";

    private static final String SUPPORT_SERVICE_MARKET = "com.huawei.intelligent.support_service_market";

    private static final String ABILITY_MGR_PACKAGE = "com.huawei.ohos.famanager";

    private static final String ABILITY_CENTER_FLAG = "support-abilitycenter";

    private static final String SUGGESTION_PACKAGE = "com.huawei.ohos.suggestion";

    private static final String SHOW_SUGGESTION_SWITCH = "is_show_suggestion_switch";

    private static final String SHOW_ADD_TO_STACK = "is_show_add_to_stack";

    private static final String META_DATA_PORTFOLIO_ANIM_DURATION = "portfolio_anim_duration";

    private static final String IS_SHOW_IN_FORM_MGT = "isShowInFormMgt";

    /**
     * 记录上次点击资源位图标的时间戳
     */
    private static AtomicLong sLastClickTimestamp = new AtomicLong(0);

    /**
     * 服务卡片功能开关
     */
    private static boolean mIsOpenServiceCard = false;

    /**
     * 支持在卡片管理中筛选显示的服务卡包名
     */
    private static final Set<String> SUPPORT_FORM_FILTER_BUNDLES = new HashSet<>();

    static {
        // 默认包名，外加系统属性中以逗号分隔配置的包名
        SUPPORT_FORM_FILTER_BUNDLES.add("com.huawei.ohos.suggestion");
        SUPPORT_FORM_FILTER_BUNDLES.add("com.huawei.ohos.famanager");
        // Extra entries come from a comma-separated system property; empty pieces are dropped, so
        // a value like "a,,b" adds only a and b, and names that repeat the two defaults collapse
        // into the set.
        SUPPORT_FORM_FILTER_BUNDLES.addAll(Arrays.stream(RoPropConstant.SUPPORT_FORM_FILTER_BUNDLE_LIST.split(","))
                .filter(str -> !TextUtils.isEmpty(str)).collect(Collectors.toList()));
    }

    /**
     * 判断服务点击是否为重复点击
     *
     * @return 是否为快速双击
     */
    public static boolean isQuickDoubleClick() {
        long currentTime = SystemClock.elapsedRealtime();
        long intervals = currentTime - sLastClickTimestamp.get();
        // The stored timestamp is replaced on every call, quick or not, so with three taps 300 ms
        // apart each tap is compared with the one just before it, and the second and third both
        // count as quick; a gap of 450 ms or more returns false.
        sLastClickTimestamp.set(currentTime);
        if (intervals < FORM_INTERVAL_OF_DOUBLE_CLICK_TIMEOUT) {
            Logger.warn(TAG, "isQuickDoubleClick: intervals = "
                    + intervals + " , and it's less than "
                    + FORM_INTERVAL_OF_DOUBLE_CLICK_TIMEOUT);
            return true;
        }
        return false;
    }

    /**
     * isSupportHiBoard
     *
     * @param context 上下文
     * @return true：支持，false：不支持
     */
    public static boolean isSupportHiBoard(Context context) {
        if (context == null) {
            return false;
        }
        return getMetaDataValue(context, HI_BOARD_PACKAGE_NAME, SUPPORT_SERVICE_MARKET);
    }

    /**
     * 是否支持服务卡顺光入口
     *
     * @param context 上下文
     * @return true：支持，false：不支持
     */
    public static boolean isSupportAbilityGallery(Context context) {
        if (context == null) {
            return false;
        }
        return getMetaDataValue(context, ABILITY_MGR_PACKAGE, ABILITY_CENTER_FLAG);
    }

    /**
     * 是否显示智慧助手配置项
     *
     * @param context 上下文
     * @return true：显示，false：不显示
     */
    public static boolean isShowSuggestionSwitch(Context context) {
        if (context == null) {
            return false;
        }
        return getMetaDataValue(context, SUGGESTION_PACKAGE, SHOW_SUGGESTION_SWITCH);
    }

    /**
     * 是否显示添加到卡片堆叠配置项
     *
     * @param context 上下文
     * @return true：显示，false：不显示
     */
    public static boolean isShowAddToStack(Context context) {
        if (context == null) {
            return false;
        }
        return getMetaDataValue(context, SUGGESTION_PACKAGE, SHOW_ADD_TO_STACK);
    }

    /**
     * 获取组合卡片动画持续时间
     *
     * @param context 上下文
     * @return 组合卡片动画持续时间
     */
    public static int getPortfolioAnimDuration(Context context) {
        // Falls back to 3000 both when the package or its meta-data can't be read and when the key
        // is absent; a null context also ends at 3000 because getMetaData returns empty for it.
        return getMetaData(context, SUGGESTION_PACKAGE)
                .map(metaData -> metaData.getInt(META_DATA_PORTFOLIO_ANIM_DURATION, 3000))
                .orElse(3000);
    }

    /**
     * 获取服务卡元数据信息
     *
     * @param context    上下文
     * @param pkgName    包名
     * @param metaDataId 元数据键
     * @return true表示开关打开，false表示开关关闭
     */
    public static boolean getMetaDataValue(Context context, String pkgName, String metaDataId) {
        // Invalid input returns false before any PackageManager lookup is made.
        if (Objects.isNull(context) || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(metaDataId)) {
            Logger.err(TAG, "getMetaDataValue input invalid");
            return false;
        }
        // Bundle.getBoolean yields false when the key is missing or holds a non-boolean value, and
        // an empty Optional from getMetaData also maps to false.
        Optional<Boolean> optionalMetaDataValue = getMetaData(context, pkgName)
                .map(metaData -> metaData.getBoolean(metaDataId, false));
        return optionalMetaDataValue.orElse(Boolean.FALSE);
    }

    /**
     * 获取服务卡元数据Data
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return Data
     */
    public static Optional<Bundle> getMetaData(Context context, String pkgName) {
        try {
            if (Objects.isNull(context) || TextUtils.isEmpty(pkgName)) {
                Logger.err(TAG, "getMetaData input invalid");
                return Optional.empty();
            }
            PackageManager pkgMag = context.getPackageManager();
            if (pkgMag == null) {
                Logger.err(TAG, "getMetaData packageManager is null");
                return Optional.empty();
            }
            // GET_META_DATA is needed for ApplicationInfo.metaData to be filled in; a package that
            // is not installed throws NameNotFoundException, which is caught below and turned into
            // an empty result.
            ApplicationInfo appInfo = pkgMag.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (appInfo == null) {
                Logger.err(TAG, "getMetaData appInfo is null");
                return Optional.empty();
            }
            // metaData is null when the package declares no meta-data, which gives an empty
            // Optional rather than an empty Bundle.
            return Optional.ofNullable(appInfo.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err(TAG, "getMetaData occurs error");
        }
        return Optional.empty();
    }

    /**
     * 是否显示服务卡和agp卡片的入口
     *
     * @param context 上下文
     * @return 是否显示，true 是，false 否
     */
    public static boolean isShowWidgetEntrance(Context context) {
        if (context == null) {
            Logger.warn(TAG, "isSaveWidgetEntrance context is null");
            // A null context counts as showing the entrance, the opposite of the false default
            // that the meta-data checks above use.
            return true;
        }
        // The entrance is shown when the ability-form feature flag is off, or, with the flag on,
        // only when the launcher type is 5.
        return !RoPropConstant.IS_ABILITY_FORM_ENABLE || Settings.getLauncherType() == 5;
    }

    /**
     * 该项是否可展示
     *
     * @param formInfoWrapper 卡片信息载体
     * @return 是否可展示，true 是，false 否
     */
    public static boolean isDisplayableInfo(FormInfoWrapper formInfoWrapper) {
        if (formInfoWrapper == null || formInfoWrapper.getCustomizeDatas() == null) {
            return true;
        }
        // A card is hidden only if its bundle is in the filter set and its customize data maps
        // isShowInFormMgt to exactly the string "false"; "FALSE", a missing key, or a bundle
        // outside the set all keep it displayable, as do a null wrapper or null customize data.
        return !supportFormFilter(formInfoWrapper.getBundleName())
                || !"false".equals(formInfoWrapper.getCustomizeDatas().get(IS_SHOW_IN_FORM_MGT));
    }

    /**
     * 服务标签是否支持卡片过滤显示操作
     *
     * @param bundleName 服务标签包名
     * @return 是否支持卡片过滤，true 支持，false 不支持
     */
    public static boolean supportFormFilter(String bundleName) {
        return SUPPORT_FORM_FILTER_BUNDLES.contains(bundleName);
    }

    /**
     * 服务卡片功能是否开启
     *
     * @return 服务卡点击开关
     */
    public static boolean isOpenServiceCard() {
        return mIsOpenServiceCard;
    }

    /**
     * 设置服务卡点击事件的开关
     *
     * @param booleanValue 服务卡点击事件的开关
     */
    public static void setIsOpenServiceCard(boolean booleanValue) {
        // Writes the static flag that isOpenServiceCard reads; it is not persisted and starts as
        // false each time the class is loaded.
        mIsOpenServiceCard = booleanValue;
    }
}
