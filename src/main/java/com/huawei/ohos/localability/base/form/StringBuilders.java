package com.huawei.ohos.localability.base.form;

/**
 * 字符串扩展类
 */
public class StringBuilders {
    /**
     * 构造字符串
     *
     * @param str 字符串
     * @return 字符串
     */
    public static StringBuilder newBuilder(String str) {
        // Appending a null string puts the text "null" into the builder.
        return new StringBuilder().append(str);
    }
}
