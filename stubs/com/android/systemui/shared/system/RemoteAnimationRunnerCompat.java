/*
 * Stand-in for the system UI's shared interface com.android.systemui.shared.system.RemoteAnimationRunnerCompat
 * (not served by any registry): runs a window animation that the system hands to the launcher (app
 * open, close, unlock). The runner calls finishedCallback once its animation is done.
 */
package com.android.systemui.shared.system;

public interface RemoteAnimationRunnerCompat {
    void onAnimationStart(RemoteAnimationTargetCompat[] apps, Runnable finishedCallback);

    void onAnimationCancelled();
}
