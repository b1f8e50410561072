/*
 * Declares an empty final class with no fields or methods.
 */
package com.huawei.android.launcher.dynamicicon;

public final class ClockDynamicUpdater$$ExternalSyntheticApiModelOutline0 {}
