/*
 * Masks a string for logging by keeping at most its first six characters and appending four
 * asterisks.
 */
package com.huawei.android.launcher.utils;

import androidx.annotation.Keep;

/**
 * 对输入的数据进行一些脱敏处理
 */
@Keep
public class AnonymizeUtils {
    private static final int NON_ANONYMIZE_LENGTH = 6;

    private static final String REPLACEMENT = "****";

    private AnonymizeUtils() {
    }

    /**
     * 脱敏
     *
     * @param rawData raw data
     * @return anonymize data.
     */
    public static String anonymize(String rawData) {
        String output = REPLACEMENT;
        // Null input or input of six characters or fewer yields only "****"; for example,
        // "abcdefgh" becomes "abcdef****".
        if (rawData == null || rawData.length() <= NON_ANONYMIZE_LENGTH) {
            return output;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(rawData.substring(0, NON_ANONYMIZE_LENGTH)).append(output);
        return buf.toString();
    }
}
