/*
 * Stand-in for Huawei's com.huawei.android.util.NoExtAPIException: thrown when a vendor extension API
 * is not available on the device.
 */
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
}
