package com.huawei.android.launcher.castworkspace.utils;

/**
 * 日志打印工具类
 */
public class Logger {
    /**
     * Prepended to every tag, so "DrawUtil" logs as "PhoneCast-DrawUtil".
     */
    private static final String PREFIX = "PhoneCast-";

    /**
     * 输出调试日志
     *
     * @param tag 具体日志信息的TAG
     * @param message 具体打印信息
     */
    public static void verbose(String tag, String message) {
        com.huawei.android.launcher.utils.Logger.verbose(PREFIX + tag, message);
    }

    /**
     * 输出信息日志
     *
     * @param message 具体打印信息
     */
    public static void info(String message) {
        // Uses the bare prefix as the tag.
        com.huawei.android.launcher.utils.Logger.info(PREFIX, message);
    }

    /**
     * 输出信息日志
     *
     * @param tag 具体日志信息的TAG
     * @param message 具体打印信息
     */
    public static void info(String tag, String message) {
        com.huawei.android.launcher.utils.Logger.info(PREFIX + tag, message);
    }

    /**
     * 输出警告日志
     *
     * @param tag 具体日志信息的TAG
     * @param message 具体打印信息
     */
    public static void warn(String tag, String message) {
        com.huawei.android.launcher.utils.Logger.warn(PREFIX + tag, message);
    }

    /**
     * 输出错误日志
     *
     * @param tag 具体日志信息的TAG
     * @param message 具体打印信息
     */
    public static void err(String tag, String message) {
        com.huawei.android.launcher.utils.Logger.err(PREFIX + tag, message);
    }

    /**
     * 输出异常日志
     *
     * @param message 具体打印信息
     * @param throwable 异常类
     */
    public static void err(String message, Throwable throwable) {
        // The first argument is the message, not a tag, unlike err(String, String). A null literal
        // as the second argument is ambiguous between the two overloads and does not compile.
        com.huawei.android.launcher.utils.Logger.err(PREFIX, message, throwable);
    }
}
