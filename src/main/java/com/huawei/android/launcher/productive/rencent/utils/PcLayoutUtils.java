/*
 * Holds the static geometry of the PC-mode recents task grid and the header dimensions that
 * recents views read. refreshTaskHeaderDimens must run before the task getters: it loads header
 * sizes and margins from resources and takes the screen size from PcLayoutUtil. From these it
 * derives the task width, height, top offset and spacing, and how many tasks fit across two rows;
 * until then those fields stay zero. isLandscape always returns true, so every orientation choice
 * here takes the landscape value. Other helpers pick header margins by fold and double-scene
 * state, hand task sizing to the recents view, and build window insets.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.PcFoldDeviceManager;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.quickstep.RecentsActivity;
import com.huawei.android.launcher.utils.interact.GestureUtil;

/**
 * 电脑模式下的布局帮助类
 */
public class PcLayoutUtils {
    /**
     * Both default thumbnail scales are 0.3; the setters change them at runtime and getRecentScale
     * reads them.
     */
    private static final float SCALE_THUMB_COE_FOR_PORTRAIT = 0.3f;

    private static final float SCALE_THUMB_COE_FOR_LAND = 0.3f;

    /**
     * Fraction of the screen height used by one task thumbnail.
     */
    private static final float HOME_SCENE_LIMIT_THUMB_VERTICAL_FRACTION = 0.28f;

    /**
     * Fraction of the leftover vertical space that is placed above the first row.
     */
    private static final float HOME_SCENE_ADJ_THUMB_VERTICAL_FRACTION = 0.35f;

    private static int sTaskThumbBottom;

    private static float sLandScale = SCALE_THUMB_COE_FOR_LAND;

    private static float sPortraitScale = SCALE_THUMB_COE_FOR_PORTRAIT;

    /**
     * Tasks visible across two rows, counting partly shown columns (ceil).
     */
    private static int sScreenMaxShowTask;

    /**
     * Tasks visible across two rows, counting only fully shown columns (floor).
     */
    private static int sScreenMaxShowCompletesTask;

    private static int sTaskWidth;

    private static float sTaskHeight;

    private static float sTaskTop;

    private static float sSpaceOfTaskX;

    private static float sSpaceOfTaskY;

    private static int sHeaderHeight;

    private static int sHeaderHeightLand;

    private static int sHeaderBottomMargin;

    private static int sHeaderBottomMarginLand;

    private static int sHeaderStartMargin;

    private static int sHeaderStartMarginLand;

    private static int sHeaderMarginHorForDouble;

    private static int sHeaderTitleStartMargin;

    /**
     * One shared Rect that every getNormalizedInsets call overwrites, so callers must copy it
     * before the next call.
     */
    private static Rect sInsets = new Rect();

    public static boolean isLandscape() {
        return true;
    }

    public static void calculateLauncherTaskSize(Rect rect) {
        if (rect == null) {
            return;
        }

        // Prefers the PC home launcher and falls back to the recents activity; with neither, the
        // rect is left unchanged.
        Object object = PcHomeLauncher.getLauncher();
        if (object == null) {
            object = RecentsActivity.getRecentsActivity();
            if (object == null) {
                return;
            }
        }

        BaseActivity baseActivity = (BaseActivity) object;
        PcRecentsView recentsView = (PcRecentsView) baseActivity.getRecentOverviewPanel();
        if (recentsView != null) {
            // The recents view's calculator fills the given rect in place.
            recentsView.getRecentsViewCalInterface().calculateLauncherTaskSize(baseActivity, rect);
        }
    }

    public static float getRecentScale() {
        return isLandscape() ? sLandScale : sPortraitScale;
    }

    public static void setLandScale(float landScale) {
        sLandScale = landScale;
    }

    public static void setPortraitScale(float portraitScale) {
        sPortraitScale = portraitScale;
    }

    public static float getLandScale() {
        return sLandScale;
    }

    public static float getPortraitScale() {
        return sPortraitScale;
    }

    public static float getBottomScale() {
        // Both orientations use the same 0.08.
        return isLandscape() ? 0.08f : 0.08f;
    }

    public static float getTaskViewOffsetY() {
        // Because isLandscape is always true, this returns sTaskThumbBottom.
        return isLandscape() ? sTaskThumbBottom : BaseActivity.getStatusBarHeight() * sPortraitScale;
    }

    public static int getHeaderFirstTitleEndMarginInMultiWindowMode() {
        return 0;
    }

    public static int getTaskWidth() {
        return sTaskWidth;
    }

    public static void setTaskWidth(int width) {
        sTaskWidth = width;
    }

    public static float getTaskHeight() {
        return sTaskHeight;
    }

    public static float getTaskTop() {
        return sTaskTop;
    }

    public static float getSpaceOfTaskX() {
        return sSpaceOfTaskX;
    }

    public static float getSpaceOfTaskY() {
        return sSpaceOfTaskY;
    }

    public static int getScreenMaxShowTask() {
        return sScreenMaxShowTask;
    }

    public static int getScreenMaxShowCompletesTask() {
        return sScreenMaxShowCompletesTask;
    }

    public static int getTaskHeaderHeight() {
        return isLandscape() ? sHeaderHeightLand : sHeaderHeight;
    }

    public static int getTaskIconBottomMargin() {
        return isLandscape() ? sHeaderBottomMarginLand : sHeaderBottomMargin;
    }

    /**
     * 获取header顶部间隔
     *
     * @return 间隔
     */
    public static int getHeaderStartMargin() {
        // Order of priority: the double scene's horizontal margin first, then the landscape margin
        // for a non-foldable pad or for a foldable in full display mode, then the orientation
        // choice.
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            return sHeaderMarginHorForDouble;
        }
        if (PcUtilities.isPad() && !PcFoldDeviceManager.isFoldable()) {
            return sHeaderStartMarginLand;
        }
        if (PcFoldDeviceManager.isFoldable() && PcFoldDeviceManager.isFullDisplayMode()) {
            return sHeaderStartMarginLand;
        }
        return isLandscape() ? sHeaderStartMarginLand : sHeaderStartMargin;
    }

    /**
     * 获取标题开始边距
     *
     * @return 标题开始边距
     */
    public static int getHeaderTitleStartMargin() {
        return sHeaderTitleStartMargin;
    }

    /**
     * refreshTaskHeaderDimens
     *
     * @param context context
     */
    public static void refreshTaskHeaderDimens(Context context) {
        if (context == null) {
            return;
        }

        Resources resources = context.getResources();
        sHeaderHeight = resources.getDimensionPixelSize(R.dimen.task_view_header_height);
        sHeaderHeightLand = resources.getDimensionPixelSize(R.dimen.task_view_header_height_land);
        sHeaderBottomMargin = resources.getDimensionPixelSize(R.dimen.task_thumnail_bottom_margin);
        sHeaderBottomMarginLand = resources.getDimensionPixelSize(R.dimen.task_thumnail_bottom_margin_land);
        sHeaderStartMargin = resources.getDimensionPixelSize(R.dimen.appicon_with_margin_top);
        sHeaderStartMarginLand = resources.getDimensionPixelSize(R.dimen.appicon_with_margin_left);
        sHeaderMarginHorForDouble = resources.getDimensionPixelSize(R.dimen.pc_recents_header_margin_hor);
        sHeaderTitleStartMargin = resources.getDimensionPixelOffset(R.dimen.appicon_margin_left);
        resources.getDimensionPixelSize(R.dimen.task_frame_width);
        resources.getDimensionPixelSize(R.dimen.task_frame_height);

        // Reads the size with side trimming applied, so the grid follows the trimmed display size.
        Point point = PcLayoutUtil.getScreenSize(context, false, true, true, false);
        // Each thumbnail is 28% of the screen height with a 3:2 width to height ratio. Example on
        // 3840x2560: height 716.8, width (int) 1075.2 = 1075.
        sTaskHeight = point.y * HOME_SCENE_LIMIT_THUMB_VERTICAL_FRACTION;
        sTaskWidth = (int) (sTaskHeight * 1.5f);

        // Vertical space left after two headers and two thumbnails. 35% of it plus one header
        // height sits above the first row, and 25% of it separates the rows.
        float spaceFree = point.y - 2 * getTaskHeaderHeight() - 2 * sTaskHeight;
        sTaskTop = spaceFree * HOME_SCENE_ADJ_THUMB_VERTICAL_FRACTION + getTaskHeaderHeight();
        // The gap starts at 3% of the width. If the remainder after whole column-plus-gap units,
        // minus one gap, is positive but smaller than a gap, the gap widens to 4%. Example: 3840
        // gives gap 115.2 and unit 1190.2; 3840 % 1190.2 = 269.4, minus 115.2 = 154.2, which is
        // not below the gap, so 3% stays.
        sSpaceOfTaskX = point.x * 0.03f;
        float mod = point.x % (sTaskWidth + sSpaceOfTaskX);
        float sub = mod - sSpaceOfTaskX;
        if (sub > 0 && sub < sSpaceOfTaskX) {
            sSpaceOfTaskX = point.x * 0.04f;
        }
        sSpaceOfTaskY = (float) (spaceFree * 0.25);
        // Multiplied by two for the two rows. Example: 3840 / 1190.2 ≈ 3.23, so ceil gives 8 tasks
        // and floor gives 6.
        sScreenMaxShowTask = (int) Math.ceil(point.x / (sTaskWidth + sSpaceOfTaskX)) * 2;
        sScreenMaxShowCompletesTask = (int) Math.floor(point.x / (sTaskWidth + sSpaceOfTaskX)) * 2;
    }

    public static Rect getNormalizedInsets(Rect origin, int scrollState, float scaleProgress, boolean checkGestureNav) {
        // A null origin yields all-zero insets.
        if (origin == null) {
            sInsets.set(0, 0, 0, 0);
            return sInsets;
        }

        boolean needStatusBarHeight = false;
        // The status bar height is used for the top only when the origin has no top and no bottom
        // inset and gesture navigation is both checked and active. It is skipped when the entry
        // came from the three-key path outside full display mode.
        if (scrollState != 2 && origin.top == 0 && origin.bottom == 0
            && checkGestureNav && GestureUtil.isGestureNav()
            && !(PcLauncherAnimUtils.isFromThreeKey() && !PcFoldDeviceManager.isFullDisplayMode())) {
            needStatusBarHeight = true;
        }

        // Scroll state 2 drops the top inset entirely. Otherwise the top is the scaled, rounded
        // status bar height or the origin's top. Example: status bar 100 at progress 0.5 gives 50.
        int topHeight = scrollState != 2 ? (needStatusBarHeight
            ? Math.round(BaseActivity.getStatusBarHeight() * scaleProgress) : origin.top) : 0;
        // The left and right insets are always zero, and the bottom is copied from the origin.
        sInsets.set(0, topHeight, 0, origin.bottom);
        return sInsets;
    }

    public static boolean isSecondaryOfTopAndBottom(Rect rect, boolean isTriggered) {
        // Example: width 1000 with top 600 gives true (1000 <= 1200), while top 400 gives false.
        return isTriggered && rect != null && rect.width() <= rect.top * 2;
    }
}
