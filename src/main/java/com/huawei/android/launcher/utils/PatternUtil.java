/*
 * Holds precompiled regular expressions as shared constants, so callers reuse them instead of
 * compiling per use.
 */
package com.huawei.android.launcher.utils;

import java.util.regex.Pattern;

/**
 * Regular expression function tool class.
 *
 */
public class PatternUtil {
    public static final Pattern CHINA_CHAR_PATTERN = Pattern.compile("[\u4E00-\u9FA5]");
    /**
     * Group 1 captures the digit run after the prefix.
     */
    public static final Pattern HW_THEME_PATTERN = Pattern.compile("hwt:(\\d+)");
    public static final Pattern DIGIT_PATTERN = Pattern.compile("\\d+");
}
