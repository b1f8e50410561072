/*
 * Helpers for launcher drag and drop. They find the dragged view's visual centre in drag-layer
 * coordinates, measure how far and how much the dragged view overlaps items on a cell layout, and
 * pick the closest item under a target area. For ability forms, they work out the cell origin and
 * span of a combination built from a dragged-over form and a dropped item, then rewrite both
 * items' cells, and the children of an existing combination, as offsets inside that combination.
 * All methods are static and keep no state; several read the running launcher through
 * Launcher.getLauncher() and device resources, and return zero, empty or default values when the
 * launcher or an argument is null. updateChildCellAndSpan needs the combination origin and
 * relative offsets to be computed from the items' grid cells before it overwrites those cells.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Drag util
 *
 */
public class DragUtils {
    /**
     * get dragView's visual center
     *
     * @param context application context
     * @param dragObject drag object
     * @param dragViewCenter result array
     * @return drag view center coordinate.
     */
    public static float[] getDragViewVisualCenter(Context context, DropTarget.DragObject dragObject,
                                                  float[] dragViewCenter) {
        // Writes into the caller's array when one is given, so that array must hold at least two
        // elements; otherwise a fresh zeroed array is used.
        float[] ret = dragViewCenter;
        if (ret == null) {
            ret = new float[2];
        }

        // With no drag object or context, the array comes back untouched: zeros if it was just
        // created, or whatever the caller left in it.
        if (dragObject == null || context == null) {
            return ret;
        }

        // These represent the visual top and left of drag view if a dragRect was provided.
        // If a dragRect was not provided, then they correspond to the actual view left and top.
        Rect dragRect = dragObject.dragView == null ? null : dragObject.dragView.getDragRegion();
        // Without a drag region there is no visual size to centre on, so the result again stays
        // unchanged.
        if (dragRect == null) {
            return ret;
        }
        int left = dragObject.pointX + context.getResources().getDimensionPixelSize(R.dimen.dragViewOffsetX);
        int top = dragObject.pointY + context.getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
        // Subtracting the touch offset inside the view turns the shifted pointer into the view's
        // top-left. Example: pointX 300, dimension offset 10 and xOffset 50 give dragLayerX 260; a
        // region 120 wide then puts ret[0] at 320.
        int dragLayerX = left - dragObject.xOffset;
        int dragLayerY = top - dragObject.yOffset;
        // Based on the visual left and top, we calculate the intersected cell
        ret[0] = dragLayerX + dragRect.width() / 2.0f;
        ret[1] = dragLayerY + dragRect.height() / 2.0f;
        return ret;
    }

    /**
     * get index of containerItem's nearest available place from cell layout
     *
     * @param cellX cellX
     * @param cellY cellY
     * @param span span
     * @param layout cellLayout
     * @return nearest available position.
     */
    public static int[] findNearestArea(int cellX, int cellY, Spans span, CellLayout layout) {
        // The default {0, 0} returned for a null layout or span cannot be told apart from a real
        // result at cell (0, 0).
        int[] ret = new int[2];
        if (layout == null || span == null) {
            return ret;
        }

        // The layout's own search replaces the default array, using the span's width and height in
        // cells.
        ret = layout.findNearestArea(cellX, cellY, span.getSpanX(), span.getSpanY());
        return ret;
    }

    /**
     * whether the layoutParams of view is invalid.
     *
     * @param view view
     * @return true if the layoutParams is invalid.
     */
    public static boolean isLayoutParamsInvalid(View view) {
        // A missing view counts as invalid.
        if (null == view) {
            return true;
        } else if (view.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            // Invalid only while the view is placed by temporary coordinates that differ from its
            // committed cell. For example, tmpCellX 2 with cellX 1 gives true, and equal temporary
            // and committed cells give false.
            return lp.useTmpCoords && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY);
        } else {
            // Views whose params are not cell-layout params are treated as valid.
            return false;
        }
    }

    /**
     * get the distance from temp form to the view.
     *
     * @param view view
     * @param point point
     * @param spanX spanX
     * @param spanY spanY
     * @return the distance from temp form to the view.
     */
    public static float getDistance(View view, float[] point, int spanX, int spanY) {
        // The point must be exactly an x and a y in drag-layer coordinates. Otherwise 0 is
        // returned, which is the smallest distance possible.
        if (Launcher.getLauncher() != null && point != null && point.length == 2) {
            Location2D location = ViewUtils.getChildLocation(Launcher.getLauncher().getDragLayer(), view);
            int[] wh = AbilityFormCalculator.getSize(Launcher.getLauncher(), spanX, spanY);
            // The centre comes from the size of a spanX by spanY form placed at the view's
            // top-left, not from the view's own measured size.
            location.addX(wh[0] / 2);
            location.addY(wh[1] / 2);
            // Straight-line distance. Example: a view at (100, 200) with a form size of (240, 120)
            // has its centre at (220, 260); a point (250, 300) is then sqrt(900 + 1600) = 50 away.
            return (float) Math.sqrt(Math.pow((point[0] - location.getX()), 2) + Math.pow((point[1] - location.getY()), 2));
        } else {
            return 0;
        }
    }

    /**
     * get the overlap percent of dragView and view.
     *
     * @param dragView dragView
     * @param view view
     * @return the overlap percent of dragView and view.
     */
    public static float getOverlapAreaPercent(DragView dragView, View view) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getDragLayer() == null ||
                dragView == null || view == null) {
            // A missing launcher, drag layer or view means no overlap.
            return 0;
        } else {
            Object tag = view.getTag();
            Rect viewRect;
            Location2D location = ViewUtils.getChildLocation(Launcher.getLauncher().getDragLayer(), view);
            // Form items are measured by their form's size, centred across the view's width as a card,
            // a stack and a combination draw it (a tablet's cells are wider), rather than the view bounds,
            // at the scale the page shows them (edit mode shrinks it).
            if (tag instanceof IFormLayout) {
                int[] wh = new AbilityFormCalculator(Launcher.getLauncher(),
                        ((IFormLayout) tag).getFormLayout()).getSize();
                // The call fills a throwaway array and returns the scale at which the view appears
                // in the drag layer.
                float scale = Launcher.getLauncher().getDragLayer().getLocationInDragLayer(view, new int[2]);
                // Integer division happens before scaling, so an odd surplus loses half a pixel.
                // Example: width 300 and form width 240 give 30, and scale 0.8 gives 24. A form
                // wider than the view gives a negative padding.
                int paddingLeft = Math.round((view.getWidth() - wh[0]) / 2 * scale);
                int paddingTop = Math.round(view.getPaddingTop() * scale);
                viewRect = new Rect(location.getX() + paddingLeft, location.getY() + paddingTop,
                        location.getX() + Math.round(wh[0] * scale) + paddingLeft,
                        location.getY() + Math.round(wh[1] * scale) + paddingTop);
            } else {
                // Other items use their full bounds, without any scale applied.
                viewRect = new Rect(location.getX(), location.getY(), location.getX() + view.getWidth(),
                        location.getY() + view.getHeight());
            }

            Rect dragViewRect = dragView.getCurrentLocation();
            // A dragged form too: its face, centred across the top of its picture, not the picture's margins.
            if (dragView.getDragInfo() instanceof IFormLayout) {
                int[] face = new AbilityFormCalculator(Launcher.getLauncher(),
                        ((IFormLayout) dragView.getDragInfo()).getFormLayout()).getSize();
                // Trims half the surplus width from each side, clamped at zero. A 300-wide picture
                // with a 240-wide face loses 30 on each side; a face wider than the picture leaves
                // it as is.
                dragViewRect.inset(Math.max(0, (dragViewRect.width() - face[0]) / 2), 0);
                // Height is cut to the face height, measured down from the top.
                dragViewRect.bottom = Math.min(dragViewRect.bottom, dragViewRect.top + face[1]);
            }
            // Containment in either direction scores full overlap, so a small item lying inside a
            // large form counts as 1.0.
            if (dragViewRect.contains(viewRect) || viewRect.contains(dragViewRect)) {
                return 1.0f;
            } else {
                float dragViewArea = dragViewRect.width() * dragViewRect.height();
                float otherViewArea = viewRect.width() * viewRect.height();
                Rect intersectRect = new Rect();
                // setIntersect is false for disjoint rectangles, and the zero-area checks keep the
                // divisions below from dividing by zero.
                if (intersectRect.setIntersect(dragViewRect, viewRect)
                        && Float.compare(dragViewArea, 0f) != 0
                        && Float.compare(otherViewArea, 0f) != 0) {
                    float intersectArea = intersectRect.width() * intersectRect.height();
                    float percent1 = intersectArea / dragViewArea;
                    float percent2 = intersectArea / otherViewArea;
                    // Overlap is measured against each rectangle and the larger share wins.
                    // Example: a 200x100 drag rect, a 100x100 view and a 50x100 intersection give
                    // 0.25 and 0.5, so 0.5 is returned.
                    return DataProcessUtil.getMaxValue(percent1, percent2);
                }
                return 0f;
            }
        }
    }

    /**
     * get the nearest contained view from source
     *
     * @param source source
     * @param dragInfoBean drag infoBean
     * @param layout cellLayout
     * @param coordinate the view's coordinate
     * @return Optional<View> the nearest contained view
     */
    public static Optional<View> getNearestView(float[] source, ItemInfo dragInfoBean, CellLayout layout,
                                                int[] coordinate) {
        // coordinate is the top-left cell of the area the dragged item would cover.
        if (dragInfoBean == null || layout == null || coordinate == null || coordinate.length != 2) {
            return Optional.empty();
        } else {
            View temp;
            List<View> views = new ArrayList<>(8);
            // Visits every cell under the dragged item's span. A view covering several cells is
            // collected once, thanks to the contains check.
            for (int i = coordinate[0]; i < coordinate[0] + dragInfoBean.getSpanX(); i++) {
                for (int j = coordinate[1]; j < coordinate[1] + dragInfoBean.getSpanY(); j++) {
                    temp = layout.getChildAt(i, j);
                    if (null == temp) {
                        continue;
                    } else if (temp.getTag() instanceof ItemInfo && !views.contains(temp)
                            && ((ItemInfo) temp.getTag()).getId() != dragInfoBean.getId()) {
                        views.add(temp);
                    }
                }
            }

            if (views.isEmpty()) {
                return Optional.empty();
            } else {
                // Keys sort distances in ascending order. Views at equal distance overwrite each
                // other, so the one scanned later wins a tie.
                TreeMap<Float, View> calculatedView = new TreeMap<>();
                for (View view : views) {
                    calculatedView.put(getDistance(view, source, dragInfoBean.getSpanX(), dragInfoBean.getSpanY()),
                            view);
                }
                // The first key is the smallest distance, so this is the closest view.
                return Optional.ofNullable(calculatedView.get(calculatedView.firstKey()));
            }
        }
    }

    /**
     * get formCombination's cellX, cellY, spanX, spanY
     *
     * @param cloneItemInfoBean ItemInfo
     * @param view drag item info
     * @return CellAndSpan
     */
    public static CellAndSpan getFormCombinationCellAndSpan(ItemInfo cloneItemInfoBean, ItemInfo view) {
        // Items that are not forms, or a missing launcher, yield a default-constructed
        // CellAndSpan.
        if (!(cloneItemInfoBean instanceof IFormLayout) || Launcher.getLauncher() == null) {
            return new CellAndSpan();
        } else {
            IFormLayout item = (IFormLayout) cloneItemInfoBean;
            // The layout code of the resulting combination; cell then holds its width and height
            // in cells.
            int formLayout = AbilityFormCalculator.getCombinationFormLayout(item, view);
            int[] cell = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                    .getAbilityFormSize(formLayout);
            int cellXNum = CellNumCalculator.getInstance(Launcher.getLauncher()).getCellNumX();
            int cellYNum = CellNumCalculator.getInstance(Launcher.getLauncher()).getCellNumY();
            int cellX;
            int cellY;
            // Layouts 3 and 4 may shift in both axes, layout 2 shifts in one axis only, and any
            // other layout gives the default result.
            switch (formLayout) {
                case 3:
                case 4:
                    // If the combination would run past the grid, it is anchored at the item's far
                    // edge and clamped at 0. Example: with 4 columns, cellX 2, spanX 2 and a width
                    // of 4, 2 + 4 > 4, so cellX = max(2 + 2 - 4, 0) = 0.
                    if (cloneItemInfoBean.getCellX() + cell[0] > cellXNum) {
                        cellX = DataProcessUtil.getMaxValue(
                                cloneItemInfoBean.getCellX() + cloneItemInfoBean.getSpanX() - cell[0], 0);
                    } else {
                        cellX = cloneItemInfoBean.getCellX();
                    }
                    if (cloneItemInfoBean.getCellY() + cell[1] > cellYNum) {
                        cellY = DataProcessUtil.getMaxValue(
                                cloneItemInfoBean.getCellY() + cloneItemInfoBean.getSpanY() - cell[1], 0);
                    } else {
                        cellY = cloneItemInfoBean.getCellY();
                    }
                    break;

                case 2:
                    // An item whose own layout is 1 grows vertically, keeping X and shifting Y;
                    // any other layout grows horizontally. Neither branch clamps at 0.
                    if (item.getFormLayout() == 1) {
                        cellX = cloneItemInfoBean.getCellX();
                        if (cloneItemInfoBean.getCellY() + cell[1] > cellYNum) {
                            cellY = (cloneItemInfoBean.getCellY() + cloneItemInfoBean.getSpanY()) - cell[1];
                        } else {
                            cellY = cloneItemInfoBean.getCellY();
                        }
                    } else {
                        cellY = cloneItemInfoBean.getCellY();
                        if (cloneItemInfoBean.getCellX() + cell[0] > cellXNum) {
                            cellX = (cloneItemInfoBean.getCellX() + cloneItemInfoBean.getSpanX()) - cell[0];
                        } else {
                            cellX = cloneItemInfoBean.getCellX();
                        }
                    }
                    break;

                default:
                    return new CellAndSpan();
            }

            // The width is never narrower than the item's own span, while the height always comes
            // from the combination size.
            int spanX = DataProcessUtil.getMaxValue(cloneItemInfoBean.getSpanX(), cell[0]);
            return new CellAndSpan(cellX, cellY, spanX, cell[1]);
        }
    }

    /**
     * update child's cellAndSpan of formCombination
     *
     * @param formLayout formLayout
     * @param overView dragOver view
     * @param dragView dragInfoBean
     * @param dropCoordinate cache dropCoordinate of dragInfoBean
     */
    public static void updateChildCellAndSpan(int formLayout, ItemInfo overView, ItemInfo dragView,
                                              int[] dropCoordinate) {
        // Only a single form or an existing combination can be the item dragged over.
        if (!(overView instanceof LauncherAbilityFormInfo) && !(overView instanceof FormCombinationInfo)) {
            return;
        } else if (dragView == null || dropCoordinate == null || dropCoordinate.length != 2) {
            return;
        } else {
            // The combination origin is taken from overView's grid cells while they are still grid
            // cells; they are rewritten below.
            CellAndSpan cs = getFormCombinationCellAndSpan(overView, dragView);
            int[] formCombCell = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                    .getFormCombinationCell(formLayout);
            CellAndSpan overCellSpan = new CellAndSpan(overView.getCellX(), overView.getCellY(),
                    overView.getSpanX(), overView.getSpanY());
            // overView's offset inside the new combination, in cells.
            int[] overCellXy = transformCellXy(formLayout, cs, overCellSpan, formCombCell);

            if (overView instanceof FormCombinationInfo) {
                final List<ItemInfo> children = ((FormCombinationInfo) overView).getChildList();
                // Children keep their own offsets, shifted by where overView lands inside the new
                // combination.
                for (ItemInfo item : children) {
                    item.setCellX(item.getCellX() + overCellXy[0]);
                    item.setCellY(item.getCellY() + overCellXy[1]);
                }
            }

            CellAndSpan dropCellSpan = new CellAndSpan(dropCoordinate[0], dropCoordinate[1],
                    dragView.getSpanX(), dragView.getSpanY());
            // The drop position as an offset inside the same combination.
            int[] dropCellXy = transformCellXy(formLayout, cs, dropCellSpan, formCombCell);
            Logger.info("DragUtils", "updateChildCellAndSpan(), overCellXy:"
                    + overCellXy[0] + ":" + overCellXy[1] + ", dragCellXy:" + dropCellXy[0] + ":" + dropCellXy[1]);
            // When the two offsets overlap, whichever item starts further left keeps its place.
            // The other gets -1, -1, the same no-position value transformCellXy returns.
            if (!isCellXyValid(new CellAndSpan(dropCellXy[0], dropCellXy[1],
                    dragView.getSpanX(), dragView.getSpanY()),
                    new CellAndSpan(overCellXy[0], overCellXy[1], overView.getSpanX(), overView.getSpanY()))) {
                if (dropCellXy[0] > overCellXy[0]) {
                    overCellXy[0] = -1;
                    overCellXy[1] = -1;
                } else {
                    dropCellXy[0] = -1;
                    dropCellXy[1] = -1;
                }
            }

            // The setters chain, so both cells are written in one statement.
            overView.setCellX(overCellXy[0]).setCellY(overCellXy[1]);
            dragView.setCellX(dropCellXy[0]).setCellY(dropCellXy[1]);
            // make sure the spanX of overView is valid when the view combination to form
            overView.setSpanX(DataProcessUtil.getMinValue(overView.getSpanX(), formCombCell[0]));
            // Same width cap as above, applied to the dropped item.
            dragView.setSpanX(DataProcessUtil.getMinValue(dragView.getSpanX(), formCombCell[0]));
        }
    }

    /**
     * Cell rectangles that only share an edge do not intersect, so (0,0,2,1) and (2,0,4,1) count
     * as valid. intersect alters only the local rectDrag.
     */
    private static boolean isCellXyValid(CellAndSpan dragSpan, CellAndSpan overSpan) {
        if (dragSpan == null || overSpan == null) {
            return false;
        } else {
            Rect rectDrag = new Rect(dragSpan.getCellX(), dragSpan.getCellY(),
                    dragSpan.getCellX() + dragSpan.getSpanX(), dragSpan.getCellY() + dragSpan.getSpanY());
            Rect rectOver = new Rect(overSpan.getCellX(), overSpan.getCellY(),
                    overSpan.getCellX() + overSpan.getSpanX(), overSpan.getCellY() + overSpan.getSpanY());
            return !rectDrag.intersect(rectOver);
        }
    }

    private static int[] transformCellXy(int formLayout, CellAndSpan sourceSpan, CellAndSpan targetSpan,
                                         int[] formCombCell) {
        // -1, -1 is returned for a target with no cell and for layouts other than 2, 3 and 4.
        int[] xy = new int[]{-1, -1};
        if (targetSpan.getCellX() == -1 || targetSpan.getCellY() == -1) {
            return xy;
        } else {
            switch (formLayout) {
                case 2:
                    // Layout 2 uses plain differences from the combination origin.
                    xy[0] = targetSpan.getCellX() - sourceSpan.getCellX();
                    xy[1] = targetSpan.getCellY() - sourceSpan.getCellY();
                    break;

                case 3:
                    // Layout 3 snaps X through getCellX, which also mirrors it for right-to-left,
                    // and uses a plain difference for Y.
                    xy[0] = getCellX(sourceSpan, targetSpan, formCombCell);
                    xy[1] = targetSpan.getCellY() - sourceSpan.getCellY();
                    break;

                case 4:
                    // Layout 4 snaps X to the left edge or flush right when an edge lines up.
                    // Example: width 4 and spanX 2 give 2 at the right edge.
                    if (targetSpan.getCellX() == sourceSpan.getCellX()) {
                        xy[0] = 0;
                    } else if (targetSpan.getCellX() + targetSpan.getSpanX()
                            == sourceSpan.getCellX() + sourceSpan.getSpanX()) {
                        xy[0] = formCombCell[0] - targetSpan.getSpanX();
                    } else {
                        xy[0] = targetSpan.getCellX() - sourceSpan.getCellX();
                    }
                    xy[1] = getCellY(sourceSpan, targetSpan, formCombCell);
                    break;

                default:
                    break;
            }

            return xy;
        }
    }

    /**
     * Callers pass the combination origin as overCellSpan and the item being placed as
     * dragCellSpan.
     */
    private static int getCellX(CellAndSpan overCellSpan, CellAndSpan dragCellSpan, int[] formCombCell) {
        int cellX;
        if (dragCellSpan.getCellX() == overCellSpan.getCellX()) {
            cellX = 0;
        } else if (dragCellSpan.getCellX() + dragCellSpan.getSpanX() ==
                overCellSpan.getCellX() + overCellSpan.getSpanX()) {
            cellX = formCombCell[0] - dragCellSpan.getSpanX();
        } else {
            // An item ending before the combination's right edge keeps its offset if it is one
            // cell wide, or snaps left if wider; otherwise it goes flush right. Example: width 4,
            // origin 1, item at 2 with span 1: 3 < 5, so cellX is 1.
            if ((dragCellSpan.getCellX() + dragCellSpan.getSpanX() < overCellSpan.getCellX() + formCombCell[0])) {
                if (dragCellSpan.getSpanX() == 1) {
                    cellX = dragCellSpan.getCellX() - overCellSpan.getCellX();
                } else {
                    cellX = 0;
                }
            } else {
                cellX = formCombCell[0] - dragCellSpan.getSpanX();
            }
        }

        // Mirrors for right-to-left using the width of layout 3, whatever formCombCell holds.
        // Example: width 4, cellX 1 and span 1 become 2.
        if (RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
            int[] formCombinationCells = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                    .getFormCombinationCell(3);
            cellX = formCombinationCells[0] - cellX - dragCellSpan.getSpanX();
        }
        return cellX;
    }

    /**
     * Top-aligned gives 0, bottom-aligned gives flush bottom, and anything else gives the plain
     * difference, with no clamping.
     */
    private static int getCellY(CellAndSpan overCellSpan, CellAndSpan dragCellSpan, int[] formCombCell) {
        int cellY;
        if (dragCellSpan.getCellY() == overCellSpan.getCellY()) {
            cellY = 0;
        } else if (dragCellSpan.getCellY() + dragCellSpan.getSpanY() ==
                overCellSpan.getCellY() + overCellSpan.getSpanY()) {
            cellY = formCombCell[1] - dragCellSpan.getSpanY();
        } else {
            cellY = dragCellSpan.getCellY() - overCellSpan.getCellY();
        }

        return cellY;
    }

    /**
     * Get the intersect percent to create formCombination
     *
     * @param itemInfo item info
     * @param formLayout formLayout
     * @return percent
     */
    public static float getCreateFormCombPercent(ItemInfo itemInfo, int formLayout) {
        // The threshold depends on both the item and the combination layout, and is read from the
        // current launcher's device resources.
        return DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                .getCreateFormCombPercent(itemInfo, formLayout);
    }

    /**
     * Get the percent to create formStack
     *
     * @param formLayout form layout
     * @return percent
     */
    public static float getCreateFormStackPercent(IFormLayout formLayout) {
        // The stack threshold depends only on the form's layout.
        return DeviceResourceManager.getDeviceResource(Launcher.getLauncher()).getCreateFormStackPercent(formLayout);
    }
}
