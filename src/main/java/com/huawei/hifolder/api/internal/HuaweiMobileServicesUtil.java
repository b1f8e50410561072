/*
 * Offers a static availability check that only passes the context to Checker's non-null check and
 * then returns 0, without looking at any service or version.
 */
package com.huawei.hifolder.api.internal;

import android.content.Context;

import unnamed.Checker;

/**
 * 服务可用性工具类
 */
public abstract class HuaweiMobileServicesUtil {

    /**
     * 构造函数
     */
    public HuaweiMobileServicesUtil() {
    }

    /**
     * 校验上下文后返回成功码
     *
     * @param context 上下文
     * @return 成功码 0
     */
    public static int isHuaweiMobileServicesAvailable(Context context) {
        Checker.checkNonNull(context, "context must not be null.");
        return 0;
    }

}
