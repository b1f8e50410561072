/*
 * Declares an empty final class with no fields or methods, so it holds no state and has no
 * behavior.
 */
package com.huawei.android.launcher.superlauncher.manager;

public final class SpLauncherState$$ExternalSyntheticApiModelOutline0 {}
