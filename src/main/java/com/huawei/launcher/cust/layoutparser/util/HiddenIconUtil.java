package com.huawei.launcher.cust.layoutparser.util;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * 隐藏图标相关的工具类
 *
 */
public class HiddenIconUtil {
    /**
     * 判断NFC配置表是否无效
     * */
    public static final boolean IS_INVALID_NFC = SystemPropertiesEx.getInt("ro.confg.hw_nfc_cfgversion", 0) == 0;
}
