/*
 * Cloneable class with no fields or methods.
 */
package com.huawei.android.launcher.utils.entity;

public class IntArray implements Cloneable {
}
