package com.huawei.android.launcher.quickstep.util.rotation;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the default display's rotation and the orientation the launcher activity requested. It
 * starts listening to the display on first use; a rotation change runs the runnable set by
 * setRotationRunnable once and tells each registered DisplayChangeFollower.
 */
public final class DisplayRotationListener {
    private static final int DEGREES_PER_ROTATION = 90;
    private static DisplayManager.DisplayListener sListener;
    private static int sCurrentRotation = Surface.ROTATION_0;
    private static int sActivityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private static int sOldActivityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private static Runnable sRotationRunnable;
    private static boolean sIsUnloaded;
    private static final List<DisplayChangeFollower> FOLLOWERS = new CopyOnWriteArrayList<>();

    private DisplayRotationListener() {
    }

    private static synchronized void ensureListening() {
        Context context = AppGlobals.getInitialApplication();
        if (sListener != null || context == null) {
            return;
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        sCurrentRotation = display == null ? Surface.ROTATION_0 : display.getRotation();
        sListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                Display changed = displayManager.getDisplay(displayId);
                if (displayId != Display.DEFAULT_DISPLAY || changed == null
                        || changed.getRotation() == sCurrentRotation) {
                    return;
                }
                sCurrentRotation = changed.getRotation();
                sIsUnloaded = true;
                Runnable runnable = sRotationRunnable;
                sRotationRunnable = null;
                if (runnable != null) {
                    runnable.run();
                }
                FOLLOWERS.forEach(follower -> follower.onRotationChanged(sCurrentRotation));
            }
        };
        displayManager.registerDisplayListener(sListener, new Handler(Looper.getMainLooper()));
    }

    public static int getCurrentDisplayRotation() {
        ensureListening();
        return sCurrentRotation;
    }

    /** Turns a rotation given in degrees (0, 90, 180, 270) or as a Surface rotation into the latter. */
    public static int changeRotation(int rotation) {
        return rotation >= DEGREES_PER_ROTATION ? (rotation / DEGREES_PER_ROTATION) % 4 : rotation;
    }

    public static boolean isLandscape() {
        int rotation = getCurrentDisplayRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public static boolean isPortrait() {
        return !isLandscape();
    }

    public static int getCurrentOrientation() {
        return isLandscape() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setActivityInfoOrientation(int activityInfoOrientation) {
        sOldActivityInfoOrientation = sActivityInfoOrientation;
        sActivityInfoOrientation = activityInfoOrientation;
    }

    public static int getCurrentActivityInfoOrientation() {
        return sActivityInfoOrientation;
    }

    public static int getsOldActivityInfoOrientation() {
        return sOldActivityInfoOrientation;
    }

    /** The runnable runs once, on the next rotation of the display. */
    public static void setRotationRunnable(Runnable runnable) {
        ensureListening();
        sRotationRunnable = runnable;
    }

    /** The follower hears each later rotation of the display, until it is removed. */
    public static void addDisplayChangeFollower(DisplayChangeFollower follower) {
        ensureListening();
        FOLLOWERS.add(follower);
    }

    public static void removeDisplayChangeFollower(DisplayChangeFollower follower) {
        FOLLOWERS.remove(follower);
    }

    /** Set by a rotation (the recents list must be loaded again), cleared once it was. */
    public static void setUnloadStatus(boolean isUnloaded) {
        sIsUnloaded = isUnloaded;
    }
}
