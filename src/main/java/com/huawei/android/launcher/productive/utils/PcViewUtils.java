/*
 * Hit-tests a pointer position against an icon-sized square inside a view. The view's position is
 * turned into parent-relative coordinates, then narrowed to an icon box centred horizontally below
 * the top padding. The pointer point is then tested against that box.
 */
package com.huawei.android.launcher.productive.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.utils.Logger;

/**
 * pc view 工具
 *
 */
public class PcViewUtils {
    /**
     * loc must hold at least two values, x then y. The rectangle from getGlobalVisibleRect is
     * overwritten: fixViewArea replaces left and top, and the overload below replaces right and
     * bottom.
     */
    public static boolean isPointInHotArea(View view, final float[] loc, int motionAction, final ViewGroup parent,
            MotionEvent event) {
        if (view == null) {
            return false;
        }
        Rect area = new Rect();
        view.getGlobalVisibleRect(area);
        fixViewArea(view, parent, area);
        return isPointInHotArea(view, loc[0], loc[1], area);
    }

    /**
     * Left and top become the view's offset within its parent. When a parent is passed, the
     * parent's own offset is added, giving coordinates one level further up.
     */
    private static void fixViewArea(View view, ViewGroup parent, Rect area) {
        area.left = view.getLeft();
        area.top = view.getTop();
        if (parent != null) {
            area.left = view.getLeft() + parent.getLeft();
            area.top = view.getTop() + parent.getTop();
        }
    }

    public static boolean isPointInHotArea(View view, final float globalX, final float globalY, Rect area) {
        if (view == null || area == null) {
            return false;
        }

        final PcCellNumCalculator calculator = PcCellNumCalculator.getInstance(view.getContext());
        final int iconSize = (int) calculator.getIconSize(true);
        // When the direct parent is a ShortcutAndWidgetContainer, top is recomputed from that
        // container, which replaces any top the caller set.
        if (view.getParent() instanceof ShortcutAndWidgetContainer) {
            ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) view.getParent();
            area.top = view.getTop() + parent.getTop();
        }
        area.top += view.getPaddingTop();
        // For example, with a view width of 100 and an iconSize of 48, left moves 26 right and
        // right becomes left plus 48. The box is then a 48-pixel square.
        area.left += (view.getWidth() - iconSize) / 2;
        area.right = area.left + iconSize;
        area.bottom = area.top + iconSize;

        Logger.info("PcViewUtils ", "area:" + area + ",globalX:" + globalX + ",globalY:" + globalY);
        // Coordinates are truncated to int. Rect.contains includes the left and top edges but not
        // the right and bottom.
        return area.contains((int) globalX, (int) globalY);
    }
}
