package com.huawei.android.launcher.exception;

/**
 * 当前屏幕不足时抛出异常
 *
 */
public class NotEnoughScreenException extends Exception {

}
