package com.huawei.android.launcher.model.iconhelper;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.CellLayoutUtils;

import java.util.List;

/**
 * The icon helper of one kind of item view: how its drag image sits over the view, how it is laid out
 * again when the grid changes, and where a card made from it goes. These defaults serve views that
 * are drawn whole (cards, folders); ShortcutIconHelper and WidgetIconHelper refine them.
 */
public abstract class BaseIconHelper {
    /**
     * Whether this helper serves the view or item.
     *
     * @param view the item view, may be null
     * @param itemInfo the item, may be null
     * @return true when it does
     */
    public abstract boolean isAvailable(View view, ItemInfo itemInfo);

    /**
     * The drag layer y of the drag image: a whole view is dragged from its own top.
     *
     * @param top the drag layer y of the view's bitmap
     * @param iconSize the view's top padding
     * @param iconScale the view's scale in the drag layer
     * @return the drag layer y
     */
    public int getDragSharedY(int top, int iconSize, float iconScale) {
        return top;
    }

    /**
     * The offset of the visible part in the drag image; null keeps the drag view's own (none).
     *
     * @param iconSize the drag bitmap padding
     * @param pos the mark offset
     * @return the offset, or null for the whole image
     */
    public Point getOffsetForDragShared(int iconSize, Point pos) {
        return null;
    }

    /**
     * The part of the drag image that is the item; null keeps the drag view's own, the whole image.
     *
     * @param contentHeight the drag bitmap padding
     * @param contentWidth the bitmap width
     * @return the region, or null for the whole image
     */
    public Rect getDragRectForDragShared(int contentHeight, int contentWidth) {
        return null;
    }

    /**
     * The height of the view's content below its top padding.
     *
     * @param dragView the drag view
     * @param initLayout the view under the drag
     * @return the content height in pixels
     */
    public int getContentHeight(DragView dragView, View initLayout) {
        if (initLayout == null) {
            return dragView == null ? 0 : dragView.getMeasuredHeight();
        }
        return initLayout.getMeasuredHeight() - initLayout.getPaddingTop() - initLayout.getPaddingBottom();
    }

    /**
     * Lays one child out again for new grid sizes; a view this helper can't resize is handed back in
     * unSupported for the caller to rebind.
     */
    public void relayoutOneChild(View child, CellNumCalculator calculator, List<View> unSupported,
            boolean isBadgeReload, boolean isTextEditModeExternalChange) {
        if (child != null && unSupported != null) {
            unSupported.add(child);
        }
    }

    /**
     * Refreshes the unread count shown on the view; only shortcuts show one, so other views keep
     * theirs.
     *
     * @param shortcutInfoList the shortcuts whose count changed
     * @param view the item view
     */
    public void updateUnReaderNum(List<ShortcutInfo> shortcutInfoList, View view) {
    }

    /**
     * Finds the cells for the item in the given page, or in the other page of its group, ignoring the
     * view it comes from.
     *
     * @param cellLayout the page
     * @param itemInfo the item, whose spans are used
     * @param screenIndex the page index
     * @param srcTarget the view that the item replaces
     * @return the cell found; screen id -1 when there is none
     */
    public GridCell findVacantArea(CellLayout cellLayout, ItemInfo itemInfo, int screenIndex, View srcTarget) {
        return CellLayoutUtils.findVacantAreaInCurScreen(cellLayout,
                new int[] {itemInfo.getSpanX(), itemInfo.getSpanY()}, srcTarget);
    }

    /**
     * Settles the workspace on its current page, as after an item has left it.
     */
    public void snapToCurrentPage() {
        Launcher launcher = Launcher.getLauncher();
        Workspace workspace = launcher == null ? null : launcher.getWorkspace();
        if (workspace != null) {
            workspace.snapToPage(workspace.getCurrentPage());
        }
    }
}
