/*
 * Static helpers that change the alpha and visibility of the launcher's views and write a log line
 * naming the reason for each change. Every setter ignores a null view, and the typed overloads
 * forward to the View one. sIsAppLaunching is set by each setBackgroundAlpha call, true only for
 * the reason "APP_START", and cleared by restoreVisibleForLauncher and by the background restore.
 * The restore methods fetch the current launcher themselves and bring its drag layer, workspace
 * and, in the Ex form, background back to fully visible.
 */
package com.huawei.android.launcher.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.quickstep.util.LauncherState;

/**
 * Hides and restores the launcher's views around app launches and exit animations, logging who
 * changed what. An app launch sets the background alpha with the reason "APP_START"; restoring the
 * launcher ends that launch.
 */
public final class LauncherVisibleUtils {
    private static final String TAG = "LauncherVisibleUtils";
    private static final String REASON_APP_START = "APP_START";
    private static final float FULL_ALPHA = 1f;
    /**
     * Static and unsynchronized; only the methods below change it.
     */
    private static boolean sIsAppLaunching;

    private LauncherVisibleUtils() {
    }

    public static boolean isAppLaunching() {
        return sIsAppLaunching;
    }

    public static void setViewAlpha(View view, String reason, float alpha) {
        if (view != null) {
            Logger.info(TAG, "setViewAlpha " + view.getClass().getSimpleName() + " " + alpha + " by " + reason);
            view.setAlpha(alpha);
        }
    }

    /**
     * Forwards to the View overload, so it gets the same null check and log line.
     */
    public static void setViewAlpha(CellLayout cellLayout, String reason, float alpha) {
        setViewAlpha((View) cellLayout, reason, alpha);
    }

    public static void setViewAlpha(DragLayer dragLayer, String reason, float alpha) {
        setViewAlpha((View) dragLayer, reason, alpha);
    }

    public static void setVisibility(DragLayer dragLayer, int visibility, String reason) {
        if (dragLayer != null) {
            Logger.info(TAG, "setVisibility " + visibility + " by " + reason);
            dragLayer.setVisibility(visibility);
        }
    }

    /** The alpha of the launcher's background (its drag layer's) while the state is shown. */
    public static void setBackgroundAlpha(float alpha, String reason, LauncherState state) {
        Launcher launcher = Launcher.getLauncher();
        // Set before the null check, so the flag follows the last reason even when no launcher or
        // drag layer exists yet.
        sIsAppLaunching = REASON_APP_START.equals(reason);
        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }
        Logger.info(TAG, "setBackgroundAlpha " + alpha + " by " + reason + " in " + state);
        Drawable background = ((View) launcher.getDragLayer()).getBackground();
        if (background != null) {
            // Drawable alpha runs from 0 to 255: 0.5 gives round(127.5) = 128 and 1 gives 255.
            background.setAlpha(Math.round(alpha * 255));
        }
    }

    public static void restoreBackgroundAplha() {
        // Its reason is not "APP_START", so this call also clears the launching flag.
        setBackgroundAlpha(FULL_ALPHA, "restoreBackgroundAlpha", LauncherState.NORMAL);
    }

    /** Shows the launcher's drag layer and workspace again at full alpha. */
    public static void restoreVisibleForLauncher() {
        Launcher launcher = Launcher.getLauncher();
        // Cleared before the null check, so a restore always ends the launch state even without a
        // launcher.
        sIsAppLaunching = false;
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        setVisibility(dragLayer, View.VISIBLE, "restoreVisibleForLauncher");
        setViewAlpha(dragLayer, "restoreVisibleForLauncher", FULL_ALPHA);
        refreshViewVisibility(launcher.getWorkspace());
    }

    /** Like restoreVisibleForLauncher, and the background too. */
    public static void restoreVisibleForLauncherEx() {
        // Views are restored first, then the background alpha; both steps clear the launching
        // flag.
        restoreVisibleForLauncher();
        restoreBackgroundAplha();
    }

    public static void refreshViewVisibility(Workspace workspace) {
        if (workspace != null) {
            ((View) workspace).setVisibility(View.VISIBLE);
            setViewAlpha((View) workspace, "refreshViewVisibility", FULL_ALPHA);
        }
    }
}
