/*
 * Helpers for the one-screen switch: isSingleSwitchMainScreen decides which screens are treated as
 * the main screen, which SingleSwitchManager uses to choose policies. getScreenByShortcutLayout
 * turns a layout's list of views and grid cells into a new ShortcutAndWidgetContainer sized like
 * the given CellLayout, moving each view into it.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 一屏切换的工具类
 */
public class SingleSwitchUtil {
    /**
     * 主屏
     *
     * @param screen 屏幕
     * @return 是否为一屏切换的主屏
     */
    public static boolean isSingleSwitchMainScreen(CellLayout screen) {
        if (screen == null) {
            return false;
        }
        // The home image must be fully opaque, within a tolerance of 1e-6 for float error; for
        // example an alpha of 0.5 fails this check.
        if (Math.abs(screen.getHomeImageView().getAlpha() - 1.0f) > 1e-06F) {
            return false;
        }
        // Only the view at cell (0, 0) is inspected, so the weather widget must sit at the
        // top-left cell for the screen to count as the main screen.
        View topLeft = screen.getChildAt(0, 0);
        if (topLeft == null) {
            return false;
        }
        Object tag = topLeft.getTag();
        if (!(tag instanceof LauncherAppWidgetInfo)) {
            return false;
        }
        LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) tag;
        return WisdomLayoutUtil.isWeatherWidgetOnScreenTop(widgetInfo);
    }

    /**
     * 按照布局画出对应的屏幕
     *
     * @param cellLayout 当前屏幕的celllayout
     * @param screenLayoutInfo 布局信息
     * @return 屏幕
     */
    public static Optional<ShortcutAndWidgetContainer> getScreenByShortcutLayout(CellLayout cellLayout,
        ScreenLayoutInfo screenLayoutInfo) {
        if (cellLayout == null || screenLayoutInfo == null) {
            Logger.err("SingleSwitchUtil ", "getScreenByShortcutLayout error null");
            return Optional.empty();
        }
        // The container takes its cell size and column count from the given screen, so the grid
        // positions below line up with that screen's grid.
        ShortcutAndWidgetContainer cellLayoutChildren = new ShortcutAndWidgetContainer(cellLayout.getContext());
        cellLayoutChildren.setCellDimensions(cellLayout.getLayoutInfo());
        cellLayoutChildren.setMaxCellXCount(cellLayout.getCountX());

        List<Pair<View, GridCell>> screenViews = screenLayoutInfo.getScreenViews();
        // The container is dropped when there is nothing to place, so callers get an empty
        // Optional instead of a blank screen.
        if (CollectionUtil.isListEmpty(screenViews)) {
            Logger.warn("SingleSwitchUtil ", "getScreenByShortcutLayout no views to bind");
            return Optional.empty();
        }

        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            Logger.info("SingleSwitchUtil ",
                String.format(Locale.ENGLISH, "getScreenByShortcutLayout layoutInfo:%s", screenLayoutInfo.dump()));
        }

        for (Pair<View, GridCell> item : screenViews) {
            // 从之前的父中取出，添加之前先解除
            final View child = item.first;
            // An Android view can belong to only one parent, and adding one that still has a
            // parent throws, so each view is detached first; this takes it off the screen that
            // showed it before.
            ViewParent parent = child.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(child);
            }

            if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
                Logger.info("SingleSwitchUtil ",
                    String.format(Locale.ENGLISH, "getScreenByShortcutLayout childView:%s", child));
            }
            GridCell gridCell = item.second;
            // Index -1 appends the view at the end; the layout params place it at its grid cell
            // and span from the layout, e.g. cell (0, 0) spanning 4 by 2.
            cellLayoutChildren.addView(child, -1,
                new CellLayout.LayoutParams(gridCell.getCellX(), gridCell.getCellY(), gridCell.getSpanX(),
                    gridCell.getSpanY()));
        }
        return Optional.of(cellLayoutChildren);
    }
}
