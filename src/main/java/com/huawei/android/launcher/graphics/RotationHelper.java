/*
 * Holds rotation helpers for the launcher. An instance keeps a few lifecycle and transition flags
 * and sets the rotation animation on the window of the launcher it was given. The static methods
 * need no instance: they convert between Surface rotations and ActivityInfo orientations, read the
 * auto-rotate setting, save the launcher rotation to a global setting, and realign workspace view
 * pivots to the drag layer. Several mappings change when the fold device is in global full display
 * mode.
 */
package com.huawei.android.launcher.graphics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.WorkspaceStateTransitionAnimation;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;

import java.util.List;
import java.util.Locale;

public class RotationHelper {
    private static final String TAG = "RotationHelper";

    /**
     * Guards initialize so that the default rotation animation is applied only on its first call.
     */
    private boolean mIsInitialized;

    /**
     * Set by destroy and cleared by the first initialize call.
     */
    private boolean mIsDestroyed;

    /**
     * Holds the last value passed to setCurrentTransitionRequest.
     */
    private int mCurrentTransitionRequest = 0;

    private int mLastActivityFlags = -1;

    private Launcher mLauncher;

    private boolean mIsInterruptReturnHomeAnim = false;

    public RotationHelper(Launcher launcher) {
        mLauncher = launcher;
    }

    public void initialize() {
        // Repeat calls return without touching the window, because nothing here clears the flag.
        if (!mIsInitialized) {
            mIsInitialized = true;
            mIsDestroyed = false;
            updateRotationAnimation();
        }
    }

    /**
     * Reset the window rotation animation to the default rotate animation.
     */
    public void updateRotationAnimation() {
        updateRotationAnimation(WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE);
    }

    /**
     * Apply the given rotation animation to the launcher window if it differs from the current one.
     *
     * @param rotaAnim rotation animation value for the window attributes
     */
    public void updateRotationAnimation(int rotaAnim) {
        // The attributes are changed in place and then passed back through setAttributes, which is
        // the call that applies the new value to the window.
        WindowManager.LayoutParams windowParams = mLauncher.getWindow().getAttributes();
        // Writes only when the value differs, so calling this with the current animation does not
        // push the window attributes again.
        if (windowParams.rotationAnimation != rotaAnim) {
            windowParams.rotationAnimation = rotaAnim;
            Logger.info(TAG, String.format(Locale.ENGLISH, "updateRotationAnimation rotationAnimation: %d", rotaAnim));
            mLauncher.getWindow().setAttributes(windowParams);
        }
    }

    /**
     * set current orientation back
     *
     * @param isLauncher is launcher
     * @param orientation the angle of activity display
     * @return boolean true is need
     */
    public static boolean isNeedSetCurrentOrientation(boolean isLauncher, int orientation) {
        if (!LayoutUtil.isSplitMode()) {
            return false;
        }

        if (FoldDeviceManager.isMainDisplayMode()) {
            return false;
        }

        // With a portrait rotation, a landscape request is never restored; the later checks only
        // run for other combinations.
        if (DisplayRotationListener.isPortrait() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        // A stopped launcher never restores its orientation; a null launcher skips this check.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isStoped()) {
            return false;
        }

        // For example, in split mode on a non-main display with a non-portrait rotation, a
        // landscape request from a non-launcher caller gives false, while the same request from
        // the launcher gives true.
        return isLauncher || orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * convert rotation to activity info orientation, see rotation values at {@link Surface}
     *
     * @param rotation The rotation constant to convert from.
     * @return Orientation constant from {@link android.content.pm.ActivityInfo}.
     */
    public static int rotationToActivityOrientation(int rotation) {
        int orientation;
        // The raw rotation first goes through changeRotation, and only its result is mapped; any
        // value other than 90, 180 or 270 degrees becomes portrait.
        switch (DisplayRotationListener.changeRotation(rotation)) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        Logger.info(TAG, "rotationToActivityOrientation() : " + orientation);
        return orientation;
    }

    /**
     * Align the pivots of the workspace views with the drag layer pivot.
     *
     * @param state Launcher state.
     */
    public static void resetPivotByRotation(LauncherState state) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        final DragLayer container = launcher.getDragLayer();
        if(container == null){
            return;
        }
        final List<View> targetList = WorkspaceStateTransitionAnimation.getViewsForWorkspaceProperty(state);
        // The drag layer itself is added so its pivot is reset by the same loop; this adds to the
        // returned list itself.
        targetList.add(container);
        Location2D containerPivot = ViewUtils.getPivot(container);
        for (View view : targetList) {
            // Folders keep their own pivots and are skipped, as are null entries.
            if (view == null || view instanceof Folder) {
                continue;
            }
            Location2D targetPivot = ViewUtils.getChildLocation(container, view);
            // The pivot is the container's pivot expressed in the view's own coordinates, so every
            // view scales and rotates about the same screen point. For example, container pivot
            // (540, 1170) and a view placed at (0, 200) give a pivot of (540, 970).
            float pivotX = containerPivot.getX() - targetPivot.getX();
            float pivotY = containerPivot.getY() - targetPivot.getY();
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
        }
    }

    /**
     * System is auto-rotation.
     *
     * @param resolver The content resolver.
     * @return true if is auto-rotation.
     */
    public static boolean isSystemAutoRotatable(ContentResolver resolver) {
        int rotateState = 0;
        if (resolver == null) {
            Logger.warn(TAG, " isSystemAutoRotatable failed, resolver is null.");
            return false;
        }
        try {
            // Only a stored value of 1 counts as enabled. A missing setting or any other failure
            // leaves rotateState at 0, so the method returns false.
            rotateState = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            Logger
                .err(TAG, String.format(Locale.ENGLISH, "Setting value of %s do not exists", Settings.System.ACCELEROMETER_ROTATION));
        } catch (Exception e) {
            Logger.err(TAG, "getSystemAutoRotateState failed.");
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "getSystemAutoRotateState() Rotate state = %d", rotateState));
        return rotateState == 1;
    }

    /**
     * Save launcher orientation.
     *
     * @param context Application context.
     * @param orientation Activity orientation.
     */
    public static void saveLauncherOrientation(Context context, int orientation) {
        if (context == null) {
            Logger.warn(TAG, "saveLauncherOrientation failed, context is null.");
            return;
        }
        // Unknown orientations map to -1. That is below ROTATION_0, so they are logged and nothing
        // is written.
        int rotationValue = getSurfaceRotationByActivityOrientation(orientation);
        if (rotationValue >= Surface.ROTATION_0) {
            Settings.Global.putInt(context.getContentResolver(), "launcher_rotation", rotationValue);
            Logger.info(TAG, String.format(Locale.ENGLISH, "Save launcher rotation to %d", rotationValue));
        } else {
            Logger.err(TAG, String.format(Locale.ENGLISH, "Unknown orientation  %d", orientation));
        }
    }

    /**
     * Map an activity orientation to the matching surface rotation.
     *
     * @param orientation Activity orientation.
     * @return correspond surface rotation.
     */
    public static int getSurfaceRotationByActivityOrientation(int orientation) {
        int rotation = Surface.ROTATION_0;
        // Outside global full display mode: landscape gives 90, reverse landscape 270, portrait 0
        // and reverse portrait 180. In global full display mode each shifts to landscape 0,
        // reverse landscape 180, portrait 270 and reverse portrait 90. Other orientations return
        // -1.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                if (!FoldDeviceManager.isGlobalFullDisplayMode()) {
                    rotation = Surface.ROTATION_90;
                }
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                rotation = Surface.ROTATION_270;
                if (FoldDeviceManager.isGlobalFullDisplayMode()) {
                    rotation = Surface.ROTATION_180;
                }
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                if (FoldDeviceManager.isGlobalFullDisplayMode()) {
                    rotation = Surface.ROTATION_270;
                }
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                rotation = Surface.ROTATION_90;
                if (!FoldDeviceManager.isGlobalFullDisplayMode()) {
                    rotation = Surface.ROTATION_180;
                }
                break;
            default:
                rotation = -1;
                break;
        }
        return rotation;
    }

    public void destroy() {
        // Only marks the helper as destroyed; the window and the launcher reference are left
        // unchanged.
        mIsDestroyed = true;
    }

    public void setCurrentTransitionRequest(int state) {
        // Stores the new state only when it differs from the current one.
        if (mCurrentTransitionRequest != state) {
            mCurrentTransitionRequest = state;
        }
    }

    /**
     * set boolean mIsInterruptReturnHomeAnim.
     *
     * @param value value
     */
    public void setIsInterruptReturnHomeAnim(boolean value) {
        mIsInterruptReturnHomeAnim = value;
    }

    public float[] turnLandTouchPointToPortrait(float x, float y) {
        // Returns a new two-element array with x at index 0 and y at index 1, copied from the
        // arguments without any transform.
        float[] point = new float[2];
        point[0] = x;
        point[1] = y;

        return point;
    }
}
