/*
 * Declares an empty final class with no fields or methods.
 */
package com.huawei.android.launcher.utils;

public final /* synthetic */ class InterceptRequestFocusChecker$$ExternalSyntheticApiModelOutline0 {
}
