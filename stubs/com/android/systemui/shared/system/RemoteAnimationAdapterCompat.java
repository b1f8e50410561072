/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.RemoteAnimationAdapterCompat
 * (not served by any registry): hands a launcher animation runner to the framework's RemoteAnimationAdapter,
 * turning the system's binder calls into RemoteAnimationRunnerCompat calls.
 */
package com.android.systemui.shared.system;

import android.os.RemoteException;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;

public class RemoteAnimationAdapterCompat {
    private static final String TAG = "RemoteAnimationAdapterCompat";

    private final RemoteAnimationAdapter mWrapped;

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay) {
        mWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration, statusBarTransitionDelay);
    }

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay, boolean changeNeedsSnapshot) {
        mWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration, statusBarTransitionDelay,
                changeNeedsSnapshot);
    }

    RemoteAnimationAdapter getWrapped() {
        return mWrapped;
    }

    private static IRemoteAnimationRunner.Stub wrapRemoteAnimationRunner(RemoteAnimationRunnerCompat runner) {
        return new IRemoteAnimationRunner.Stub() {
            @Override
            public void onAnimationStart(int transit, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    RemoteAnimationTarget[] nonApps, IRemoteAnimationFinishedCallback finishedCallback) {
                // Only app targets reach the runner: the transit type and the wallpaper and
                // non-app targets are dropped, unlike the shared library's runner, which receives
                // them too.
                RemoteAnimationTargetCompat[] appsCompat = new RemoteAnimationTargetCompat[apps.length];
                for (int i = 0; i < apps.length; i++) {
                    appsCompat[i] = new RemoteAnimationTargetCompat(apps[i]);
                }
                runner.onAnimationStart(appsCompat, () -> {
                    try {
                        finishedCallback.onAnimationFinished();
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to call app controlled animation finished callback", e);
                    }
                });
            }

            @Override
            public void onAnimationCancelled() {
                runner.onAnimationCancelled();
            }
        };
    }
}
