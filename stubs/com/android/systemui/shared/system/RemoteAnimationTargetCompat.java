/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.RemoteAnimationTargetCompat
 * (not served by any registry): a window that a remote (app open / close / recents) animation moves,
 * copied from the framework's RemoteAnimationTarget.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.RemoteAnimationTarget;

public class RemoteAnimationTargetCompat {
    public static final int MODE_OPENING = RemoteAnimationTarget.MODE_OPENING;
    public static final int MODE_CLOSING = RemoteAnimationTarget.MODE_CLOSING;

    public final int mode;
    public final int taskId;
    public final SurfaceControlCompat leash;
    public final boolean isTranslucent;
    public final Rect clipRect;
    public final Rect contentInsets;
    public final Point position;
    public final Rect localBounds;
    public final Rect sourceContainerBounds;
    public final Rect startBounds;
    public final int activityType;
    public final boolean isNotInRecents;
    public final ActivityManager.RunningTaskInfo taskInfo;
    private final Rect mScreenSpaceBounds;

    public RemoteAnimationTargetCompat(RemoteAnimationTarget app) {
        mode = app.mode;
        taskId = app.taskId;
        leash = new SurfaceControlCompat(app.leash);
        isTranslucent = app.isTranslucent;
        clipRect = app.clipRect;
        contentInsets = app.contentInsets;
        position = app.position;
        localBounds = app.localBounds;
        sourceContainerBounds = app.sourceContainerBounds;
        startBounds = app.startBounds;
        activityType = app.windowConfiguration.getActivityType();
        isNotInRecents = app.isNotInRecents;
        taskInfo = app.taskInfo;
        mScreenSpaceBounds = app.screenSpaceBounds;
    }

    /** The window's bounds on the screen. */
    public Rect getBounds() {
        return mScreenSpaceBounds;
    }

    /** Frees the window's surface handle once the animation no longer needs it. */
    public void release() {
        if (leash.mSurfaceControl != null) {
            leash.mSurfaceControl.release();
        }
    }
}
