package com.huawei.android.launcher.utils.system;

import com.huawei.android.launcher.utils.PatternUtil;

import java.text.NumberFormat;

/**
 * Locale Util 工具
 *
 */
public class LocaleUtil {
    /**
     * 解析语言，如果包含中文，返回true，否则，返回false
     * @param simpleEntryName 简体名字
     * @return true or false
     */
    public static boolean isChineseCharacter(String simpleEntryName) {
        if (simpleEntryName == null) {
            return false;
        }
        // find() matches anywhere in the string, so a single Chinese character is enough. Null
        // gives false.
        return PatternUtil.CHINA_CHAR_PATTERN.matcher(simpleEntryName).find();
    }

    /**
     * int 转换成string, 按当前语言环境格式化数字
     *
     * @param number int 待转换的number
     * @return String 转换后的字符串
     */
    public static String getLocaleNumber(int number) {
        // Uses the default locale at call time. For example, 12345 becomes "12,345" under English.
        NumberFormat numberFormat = NumberFormat.getInstance();
        return numberFormat.format(number);
    }
}
