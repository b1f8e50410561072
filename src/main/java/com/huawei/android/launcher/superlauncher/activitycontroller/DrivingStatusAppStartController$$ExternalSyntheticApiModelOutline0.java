/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.huawei.android.launcher.superlauncher.activitycontroller;

public final class DrivingStatusAppStartController$$ExternalSyntheticApiModelOutline0 {
}
