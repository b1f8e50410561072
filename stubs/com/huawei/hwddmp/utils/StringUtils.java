/*
 * Stand-in for com.huawei.hwddmp.utils.StringUtils of the distributed session SDK, which no
 * registry serves: masks session names for the log.
 */
package com.huawei.hwddmp.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Keeps the first half of the name and masks the rest with '*'.
     */
    public static String toSecureSessionName(String name) {
        if (name == null) {
            return "null";
        }
        int shown = name.length() / 2;
        StringBuilder sb = new StringBuilder(name.substring(0, shown));
        for (int i = shown; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
