/*
 * Registers itself for activity lifecycle callbacks on the application, then starts the intent in
 * a new task with a remote animation, so the Launcher it starts reaches the BiPredicate. The
 * remote runner builds the AnimatorSet by passing the targets it receives to the caller's
 * function. mApplication holds the registration. It is non-null only between
 * registerAndStartActivity and unregister. Each start unregisters first, so this object is
 * registered at most once.
 */
package com.huawei.android.launcher.quickstep.util;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.common.ui.base.AbsBaseActivityLifecycleCallback;
import com.huawei.android.launcher.quickstep.ActivityControlHelper;

import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Starts the launcher for recents and hands it to the listener once it is started (it was not
 * visible before); the listener answers whether it wants to hear a later start too. The windows of
 * the start are animated by the launcher, through the given animation.
 */
public class LauncherInitListener extends AbsBaseActivityLifecycleCallback
        implements ActivityControlHelper.ActivityInitListener {
    /**
     * Gets the started Launcher and false. What it returns decides whether the registration stays.
     */
    private final BiPredicate<Launcher, Boolean> mOnInitListener;
    private Application mApplication;

    public LauncherInitListener(BiPredicate<Launcher, Boolean> onInitListener) {
        mOnInitListener = onInitListener;
    }

    @Override
    public void registerAndStartActivity(Intent intent,
            Function<RemoteAnimationTargetCompat[], AnimatorSet> animationProvider, Context context,
            Handler handler, long duration) {
        // Drops any registration left from an earlier start before adding a new one.
        unregister();
        // Kept so that unregister removes the callbacks from the same application object they were
        // added to.
        mApplication = (Application) context.getApplicationContext();
        mApplication.registerActivityLifecycleCallbacks(this);
        LauncherAnimationRunner runner = new LauncherAnimationRunner(handler, true) {
            @Override
            public void onCreateAnimation(RemoteAnimationTargetCompat[] targetCompats, AnimationResult result) {
                // The caller's function turns the remote animation targets of this launch into the
                // AnimatorSet that becomes the result.
                result.setAnimation(animationProvider.apply(targetCompats));
            }
        };
        // The NEW_TASK flag is added to a copy, so the caller's intent is left unchanged; the flag
        // also lets a non-activity context start the activity.
        context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                ActivityOptionsCompat.makeRemoteAnimation(new RemoteAnimationAdapterCompat(runner, duration, 0))
                        .toBundle());
    }

    @Override
    public void unregister() {
        // Null means not registered, so a repeated call does nothing.
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
            mApplication = null;
        }
    }

    @Override
    protected void doBusinessOnStarted(Activity activity) {
        // If the listener returns false, it wants no later start and the callbacks are removed. If
        // it returns true, they stay until unregister is called.
        if (!mOnInitListener.test((Launcher) activity, false)) {
            unregister();
        }
    }

    @Override
    protected boolean isAvaiable(Activity activity) {
        return activity instanceof Launcher;
    }

    @Override
    protected String getInterceptedActivitySimpleClassName() {
        return Launcher.class.getSimpleName();
    }
}
