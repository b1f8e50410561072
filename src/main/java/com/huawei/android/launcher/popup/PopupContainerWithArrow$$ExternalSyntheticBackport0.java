/*
 * Declares an empty final class with no members in this package.
 */
package com.huawei.android.launcher.popup;

public final class PopupContainerWithArrow$$ExternalSyntheticBackport0 {}
