/*
 * Declares an empty final class with no declared members or state.
 */
package com.huawei.android.launcher.quickstep;

public final class LowPerfAnimationContainer$$ExternalSyntheticBackportWithForwarding0 {
   }
