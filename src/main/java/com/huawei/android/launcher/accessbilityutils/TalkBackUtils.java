package com.huawei.android.launcher.accessbilityutils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;

import java.text.NumberFormat;

/**
 * Accessibility state and the drag layer's accessibility: while a sheet or popup is shown over the
 * home screen, the drag layer's other children are hidden from TalkBack, and shown again on close.
 */
public final class TalkBackUtils {
    private TalkBackUtils() {
    }

    public static boolean isTalkbackEnabled() {
        return NewHomeScreenUtil.isTalkbackEnabled();
    }

    public static boolean isAccessibilityEnabled() {
        Context context = LauncherApplication.getActiveInstance();
        AccessibilityManager manager = context == null ? null : context.getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled();
    }

    /**
     * Hides every child of the drag layer but the topmost, the view just shown.
     */
    public static void setDragLayerNoAccessibility() {
        ViewGroup dragLayer = getDragLayer();
        if (dragLayer != null && dragLayer.getChildCount() > 0) {
            setOnlyAccessible(dragLayer, dragLayer.getChildAt(dragLayer.getChildCount() - 1));
        }
    }

    public static void setDragLayerAccessibility() {
        setOnlyAccessible(getDragLayer(), null);
    }

    /**
     * Hides every child of the drag layer but the one that holds the sheet.
     */
    public static void setServiceCardNoAccessibility(View sheet) {
        ViewGroup dragLayer = getDragLayer();
        View child = sheet;
        while (child != null && child.getParent() != dragLayer && child.getParent() instanceof View) {
            child = (View) child.getParent();
        }
        if (dragLayer != null && child != null && child.getParent() == dragLayer) {
            setOnlyAccessible(dragLayer, child);
        }
    }

    public static void setServiceCardAccessibility() {
        setDragLayerAccessibility();
    }

    /**
     * Hides the whole drag layer before the combination view is added on top of it.
     */
    public static void setNoAccessibilityForAddCombination() {
        ViewGroup dragLayer = getDragLayer();
        for (int i = 0; dragLayer != null && i < dragLayer.getChildCount(); i++) {
            dragLayer.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public static void handleAccessibilityHoverEvent(View view) {
        if (view != null && isTalkbackEnabled()) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    public static void removeClickAndLongClickAccessibilityAction(AccessibilityNodeInfo info) {
        if (info == null) {
            return;
        }
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
        info.setClickable(false);
        info.setLongClickable(false);
    }

    /**
     * The two cell indexes as the numbers shown to the user, counted from one (cell 0 is 1), as the
     * context's locale writes them; null without a context.
     */
    public static String[] getQuantityArray(Context context, int first, int second) {
        if (context == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0));
        return new String[] {format.format(first + 1), format.format(second + 1)};
    }

    public static boolean isValidArray(String[] array) {
        return array != null && array.length >= 2 && array[0] != null && array[1] != null;
    }

    /**
     * Names the side of the hovered item on which the dragged one lands in the area the two will
     * share; the dragged item's own cell decides where the area adds no room.
     */
    public static String getDirectionString(ItemInfo overInfo, ItemInfo dragInfo, CellAndSpan area) {
        Context context = Launcher.getLauncher();
        if (context == null || overInfo == null || dragInfo == null || area == null) {
            return "";
        }
        int dx = (area.getCellX() * 2 + area.getSpanX()) - (overInfo.getCellX() * 2 + overInfo.getSpanX());
        int dy = (area.getCellY() * 2 + area.getSpanY()) - (overInfo.getCellY() * 2 + overInfo.getSpanY());
        if (dx == 0 && dy == 0) {
            dx = dragInfo.getCellX() - overInfo.getCellX();
            dy = dragInfo.getCellY() - overInfo.getCellY();
        }
        if (dx == 0 && dy == 0) {
            return "";
        }
        int id = Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? R.string.talkback_direction_right
                : R.string.talkback_direction_left) : (dy > 0 ? R.string.talkback_direction_down
                : R.string.talkback_direction_up);
        return context.getString(id);
    }

    private static ViewGroup getDragLayer() {
        Launcher launcher = Launcher.getLauncher();
        return launcher == null ? null : launcher.getDragLayer();
    }

    private static void setOnlyAccessible(ViewGroup dragLayer, View shown) {
        for (int i = 0; dragLayer != null && i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            child.setImportantForAccessibility(shown == null || child == shown
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }
}
