/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.ActivityOptionsCompat (not
 * served by any registry): builds ActivityOptions with the framework's hidden options.
 */
package com.android.systemui.shared.system;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Handler;

public class ActivityOptionsCompat {
    /** Options for a custom window animation; callback runs on handler once the animation started. */
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId,
            Runnable callback, Handler callbackHandler) {
        ActivityOptions.OnAnimationStartedListener listener = callback == null
                ? null : elapsedRealTime -> callback.run();
        return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId, 0, callbackHandler,
                listener, null);
    }

    /** Keeps the order of the recent tasks while the started task comes to the front. */
    public static ActivityOptions setFreezeRecentTasksList(ActivityOptions options) {
        options.setFreezeRecentTasksReordering();
        return options;
    }

    /** Options that let the launcher's runner animate the start of the activity. */
    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat remoteAnimationAdapter) {
        return ActivityOptions.makeRemoteAnimation(remoteAnimationAdapter.getWrapped());
    }
}
