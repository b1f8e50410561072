package com.huawei.hifolder.api.internal;

import android.app.Activity;
import android.content.Context;

/**
 * 检查服务可用性
 */
public abstract class HuaweiApiAvailability {

    /**
     * 云空间包名
     */
    public static final String HIFOLDER_PACKAGE_NAME_HUAWEI = "com.huawei.hifolder";

    /**
     * 云空间服务类名
     */
    public static final String SERVICES_NAME = "com.huawei.hifolder.core.service.HiFolderCoreService";

    /**
     * 云空间服务签名
     */
    public static final String SERVICES_SIGNATURE = "1E3EEE2A88A6DF75FB4AF56ADC8373BB818F3CB90A4935C7821582B8CEBB694C";

    /**
     * 桌面包名
     */
    public static final String LAUNCHER_PACKAGE = "com.huawei.android.launcher";

    /**
     * 云空间支持的最小版本号
     */
    public static final int HIFOLDER_SUPPORT_MIN_VERSION_CODE = 80000113;

    /**
     * 构造函数
     */
    public HuaweiApiAvailability() {
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static HuaweiApiAvailability getInstance() {
        // Every instance comes from HuaweiApiAvailabilityImpl, so the result codes returned by the
        // availability check and passed to isUserResolvableError and resolveError follow that
        // implementation.
        return HuaweiApiAvailabilityImpl.getInstance();
    }

    /**
     * 检测服务是否正常可用
     *
     * @param context 上下文
     * @return app可用返回成功，否则返回失败码
     */
    public abstract int isHuaweiMobileServicesAvailable(Context context);

    /**
     * 检查结果是用户可处理的错误，例如连接APP失败情况下，可以提示用户尝试立即连接
     *
     * @param resultCode 错误码
     * @return 是否是可处理错误码
     */
    public abstract boolean isUserResolvableError(int resultCode);

    /**
     * 处理错误
     *
     * @param activity    当前Activity
     * @param resultCode  错误码
     * @param requestCode 行为码
     */
    public abstract void resolveError(Activity activity, int resultCode, int requestCode);
}
