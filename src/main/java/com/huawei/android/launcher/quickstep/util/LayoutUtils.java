package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.interact.GestureUtil;

/**
 * Sizes of the recents task cards. The layout calculator of the recents view sets the task size;
 * the scales say how large a card is against the screen.
 */
public final class LayoutUtils {
    private static float sPortraitScale = 0.6f;
    private static float sLandScale = 0.5f;
    private static final float TOP_SCALE = 0.12f;
    private static final float BOTTOM_SCALE = 0.12f;
    private static int sTaskWidth;
    private static int sTaskHeight;

    private LayoutUtils() {
    }

    public static boolean isLandscape() {
        return DisplayRotationListener.isLandscape();
    }

    public static float getPortraitScale() {
        return sPortraitScale;
    }

    public static void setPortraitScale(float portraitScale) {
        sPortraitScale = portraitScale;
    }

    public static float getLandScale() {
        return sLandScale;
    }

    public static void setLandScale(float landScale) {
        sLandScale = landScale;
    }

    public static float getRecentScale() {
        return isLandscape() ? sLandScale : sPortraitScale;
    }

    public static float getTopScale() {
        return TOP_SCALE;
    }

    public static float getBottomScale() {
        return BOTTOM_SCALE;
    }

    public static int getTaskWidth() {
        return sTaskWidth;
    }

    public static void setTaskWidth(int width) {
        sTaskWidth = width;
    }

    public static int getTaskHeight() {
        return sTaskHeight;
    }

    public static void setTaskHeight(int height) {
        sTaskHeight = height;
    }

    public static int getTaskHeaderHeight() {
        Launcher launcher = Launcher.getLauncher();
        return launcher == null ? 0 : launcher.getResources().getDimensionPixelSize(isLandscape()
                ? R.dimen.task_view_header_height_land : R.dimen.task_view_header_height);
    }

    /** In portrait the card sits below the status bar, scaled like the card. */
    public static float getTaskViewOffsetY() {
        return isLandscape() ? 0f : BaseActivity.getStatusBarHeight() * getRecentScale();
    }

    /** Asks the launcher's recents view for the rectangle of a task card. */
    public static void calculateLauncherTaskSize(Rect outRect) {
        Launcher launcher = Launcher.getLauncher();
        if (outRect == null || launcher == null || !(launcher.getRecentOverviewPanel() instanceof RecentsView)) {
            return;
        }
        ((RecentsView<?>) launcher.getRecentOverviewPanel()).getTaskSize(outRect);
    }

    /** How far the finger travels up before the app window reaches the card size. */
    public static int getShelfTrackingDistance(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.shelf_tracking_distance);
    }

    /**
     * The insets of a task's content as the card shows them: a full-screen window without insets
     * gets the scaled status bar on top in gesture navigation; left and right are dropped. A window
     * of a split screen keeps its own insets.
     */
    public static Rect getNormalizedInsets(Rect origin, int orientation, float scale, boolean checkStatusBar,
            boolean isMultiWindow) {
        Rect insets = new Rect();
        if (origin == null) {
            return insets;
        }
        boolean needStatusBar = checkStatusBar && !isMultiWindow && origin.top == 0 && origin.bottom == 0
                && orientation != Configuration.ORIENTATION_LANDSCAPE && GestureUtil.isGestureNav();
        insets.set(0, needStatusBar ? Math.round(BaseActivity.getStatusBarHeight() * scale) : origin.top,
                0, origin.bottom);
        return insets;
    }

    /** A window of a top / bottom split is the secondary one when it starts below half its width. */
    public static boolean isSecondaryOfTopAndBottom(Rect rect, boolean isTriggered) {
        return isTriggered && rect != null && rect.width() <= rect.top * 2;
    }
}
