package com.huawei.android.launcher.utils;

import androidx.arch.core.util.Function;

import java.util.List;

public final class CommonUtils {
    /**
     * 二开平方
     */
    public static final double SQUARE_TWO = Math.sqrt(2.0d);

    /**
     * 数组转字符串,类似于StringUtils.join(list),但不需要引入外部jar包
     *
     * @param list 字符串list
     * @param delimiter 分隔符号
     * @return 拼接后的字符串
     */
    public static String joinToString(List<String> list, String delimiter) {
        // With no transform, each element is appended as StringBuilder renders it.
        return joinToString(list, null, delimiter);
    }

    /**
     * 数组转字符串,同kt中的用法
     *
     * @param list       数组
     * @param transform  转换
     * @param separator  分隔符
     * @param <T>        T
     * @param <R>        R
     * @return 拼接字符串
     */
    public static <T, R> String joinToString(List<T> list, Function<T, R> transform, String separator) {
        // Null and empty lists give "<null>" and "<empty>" rather than "[]", so logs tell them
        // apart. For example, a and b joined with ", " give "[a, b]".
        if (list == null || list.isEmpty()) {
            return list == null ? "<null>" : "<empty>";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                builder.append(separator);
            }
            Object value = list.get(i);
            if (transform != null) {
                value = transform.apply((T) value);
            }
            builder.append(value);
        }
        builder.append(']');
        return builder.toString();
    }
}
