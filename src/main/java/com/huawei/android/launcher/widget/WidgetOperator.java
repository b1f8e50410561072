/*
 * Adds a widget or other pending item to the workspace's current page when its preview in the
 * customize container is tapped. addWidgetToDesktop first checks that no drag, page scroll, drop
 * or earlier add is in progress, then clamps the item's spans to the grid and searches the page
 * for free cells. For a resizable widget it retries at the minimum span. The found cells are
 * locked through the container, and a copy of the preview is animated from its position in the
 * drag layer to the centre of the target cells. The animation's end runnable adds the item to the
 * desktop and unlocks the screen orientation, and on success a TalkBack announcement reports where
 * the widget went.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PagedViewWidget;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.work.WorkUtilities;

import java.util.Locale;

public class WidgetOperator {
    /**
     * Length of the preview's move animation, passed to AnimatorConfig.setDuration.
     */
    private static final int ADD_WIDGET_DURATION = 500;
    private static final String TAG = "WidgetOperator ";

    /**
     * Container that locks target cells while an add is pending and unlocks them afterwards.
     */
    private WidgetCustomizeContainer mWidgetCustomizeContainer;

    public WidgetOperator(WidgetCustomizeContainer widgetCustomizeContainer) {
        mWidgetCustomizeContainer = widgetCustomizeContainer;
    }

    /**
     * determine whether widget add to desktop by dragging or tapping
     *
     * @param launcher launcher instance
     * @return true:need,false:no
     */
    private boolean isNeedAddWidgetToDesktop(Launcher launcher, DragLayer dragLayer) {
        // Missing launcher, drag layer or workspace counts as "not allowed", so the caller simply
        // drops the tap.
        if (launcher == null || dragLayer == null || launcher.getWorkspace() == null) {
            Logger.info(TAG, "launcher parameter is empty");
            return false;
        }
        boolean isDragLayerMoving = dragLayer.isMoveViewAnimating();
        boolean isPageMoving = launcher.getWorkspace().isPageMoving();
        boolean isDragLayerToDrop = dragLayer.isAnimateViewToDrop();
        boolean isWidgetAdding = launcher.isAddWidgetToDesktop();
        String logStr = String.format(Locale.ENGLISH,
            "isNeedAddWidgetToDesktop isDragLayerMoving=%b isPageMoving=%b isDragLayerToDrop=%b isWidgetAdding=%b",
            isDragLayerMoving, isPageMoving, isDragLayerToDrop, isWidgetAdding);
        Logger.info(TAG, logStr);
        // Any one of these running blocks the add, so a tap during a drag, a page scroll, a drop
        // animation or a previous add is ignored.
        if (isDragLayerMoving || isPageMoving || isDragLayerToDrop || isWidgetAdding) {
            return false;
        }
        return true;
    }

    private ImageView prepareAddAnimateView(Launcher mLauncher, Drawable previewDrawable) {
        ImageView animateView = new ImageView(mLauncher);
        animateView.setImageDrawable(previewDrawable);
        int width = previewDrawable.getIntrinsicWidth();
        int height = previewDrawable.getIntrinsicHeight();
        // Adding the EXACTLY mode bits to each size forms an exact measure spec, so the floating
        // view takes the drawable's intrinsic size without being laid out in a parent.
        animateView.measure(width + View.MeasureSpec.EXACTLY, height + View.MeasureSpec.EXACTLY);
        return animateView;
    }

    private void updateAddViewSpans(Launcher launcher, PendingAddItemInfo addInfo) {
        // Clears any minimum-span fallback left from an earlier attempt before the spans are
        // recomputed.
        addInfo.getWidgetResizeInfo().resetDefault();

        // check and fix the span to avoid out of range
        int spanX = DataProcessUtil.getMinValue(addInfo.getSpanX(), ModelWriter.getCellCountX());
        int spanY = DataProcessUtil.getMinValue(addInfo.getSpanY(), ModelWriter.getCellCountY());

        // If either clamped span comes back as -1, both spans are replaced: widgets take the
        // launcher's computed span and any other item falls back to 1x1.
        if (spanX == -1 || spanY == -1) {
            if (addInfo instanceof PendingAddWidgetInfo) {
                PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo)addInfo;
                Spans widgetSpans = launcher.getSpanForWidget(widgetInfo);
                spanX = widgetSpans.getSpanX();
                spanY = widgetSpans.getSpanY();
            } else {
                spanX = 1;
                spanY = 1;
            }
        }
        addInfo.setSpanX(spanX).setSpanY(spanY);
    }

    private GridCell findCellToAddTo(Workspace workspace, CellLayout cellLayout, PendingAddItemInfo addInfo) {
        int[] outCoord = new int[2];
        GridCell cell = new GridCell().setSpanX(addInfo.getSpanX()).setSpanY(addInfo.getSpanY());
        // Fills outCoord with the top-left cell of a free area of the requested size on this page
        // only.
        boolean isFound = cellLayout.findCellForSpan(outCoord, addInfo.getSpanX(), addInfo.getSpanY());
        if (!isFound && addInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo) addInfo;
            AppWidgetProviderInfo appWidgetInfo = widgetInfo.getInfo();
            // Only resizable widgets retry at their minimum span; the resize info records the
            // shrink, and the cell's spans switch to the minimum even if this retry also fails.
            if (appWidgetInfo != null && appWidgetInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                isFound = cellLayout.findCellForSpan(outCoord, widgetInfo.getMinSpanX(), widgetInfo.getMinSpanY());
                widgetInfo.getWidgetResizeInfo().setWidgetResizeInfo(true, widgetInfo.getMinSpanX(), widgetInfo.getMinSpanY());
                cell.setSpanX(widgetInfo.getMinSpanX()).setSpanY(widgetInfo.getMinSpanY());
            }
        }

        // With no room, the user gets an out-of-space toast, the event is reported, and no cells
        // are locked.
        if (!isFound) {
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
            reportOutOfSpace();
            return null;
        }
        // Screen id and coordinates are filled in only after a slot is found; the lock below needs
        // the complete cell.
        cell.setScreenId(workspace.getScreenIdByCellLayout(cellLayout)).setCellCoord(outCoord[0], outCoord[1]);
        // A failed lock aborts the add, which prevents two pending adds from claiming the same
        // cells.
        if (!mWidgetCustomizeContainer.lockCellsForPendingAddWidget(cell)) {
            Logger.warn(TAG, " lockCellsForPendingAddWidget : lock cells failed. cells " + cell.toString());
            return null;
        }
        return cell;
    }

    private void reportOutOfSpace() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherReporter.reportData(launcher, 926);
    }

    private AnimatorConfig assembleAddWidgetAniConfig(Launcher launcher, CellLayout dragToLayout, GridCell cell,
        Drawable previewDrawable, ImageView widgetPreview) {
        CellLayout.LayoutParams targetLayoutParams = new CellLayout.LayoutParams(cell.getCellX(),
            cell.getCellY(), cell.getSpanX(), cell.getSpanY());
        int[] targetXY = dragToLayout.getCellCoordRelativeToDragLayer(targetLayoutParams, true);

        AnimatorConfig config = new AnimatorConfig();
        // Centres the drawable inside the target area. For example, a target 300 px wide with a
        // 200 px drawable gives an x of targetX + 50.
        config.getEndPoint().x =
            targetXY[0] + (targetLayoutParams.width - previewDrawable.getIntrinsicWidth()) / 2;
        config.getEndPoint().y =
            targetXY[1] + (targetLayoutParams.height - previewDrawable.getIntrinsicHeight()) / 2;

        int[] startXY = new int[2];
        // The start point uses the preview's position in drag-layer coordinates, so both ends of
        // the animation share one coordinate space.
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(widgetPreview, startXY);
        config.getStartPoint().x =
            startXY[0] + (widgetPreview.getWidth() - previewDrawable.getIntrinsicWidth()) / 2;
        config.getStartPoint().y =
            startXY[1] + (widgetPreview.getHeight() - previewDrawable.getIntrinsicHeight()) / 2;

        config.setDuration(ADD_WIDGET_DURATION);
        config.setInterpolator(AnimationUtils.loadInterpolator(launcher,
            com.huawei.android.launcher.R.interpolator.sharp_curve));
        config.setAlpha(1.0f);
        return config;
    }

    private boolean addWidgetToFoundCell(Launcher launcher, PendingAddItemInfo addInfo, View widgetCustomView
        , CellLayout dragToLayout, GridCell cell) {
        final ImageView widgetPreview = (ImageView) widgetCustomView.findViewById(R.id.widget_preview);
        Drawable previewDrawable = widgetPreview.getDrawable();
        // Without a drawable there is nothing to animate, so the cells locked in findCellToAddTo
        // are released here and the add is abandoned.
        if (previewDrawable == null) {
            mWidgetCustomizeContainer.unLockCellsForPendingAddWidget();
            return false;
        }
        final ImageView animateView = prepareAddAnimateView(launcher, previewDrawable);
        AnimatorConfig config = assembleAddWidgetAniConfig(launcher, dragToLayout, cell, previewDrawable
            , widgetPreview);
        // The desktop add is deferred into the config's end runnable rather than done here, so the
        // launcher and workspace are checked again inside it.
        config.setEndRunnable(() -> {
            if (launcher == null || launcher.getWorkspace() == null) {
                Logger.info(TAG, "endRunnable mLauncher is null");
                return;
            }
            // -1 means "no screen id from the unlock"; the cell's own screen id is used instead.
            long newScreenId = -1L;
            // item type 4 is an app widget
            if (addInfo.getItemType() == 4) {
                if (addInfo instanceof PendingAddWidgetInfo) {
                    PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo) addInfo;
                    // Cells are unlocked here only for app widgets whose provider has no configure
                    // activity, and the screen id returned by the unlock then overrides the
                    // cell's.
                    if (widgetInfo.getInfo() != null && widgetInfo.getInfo().configure == null) {
                        newScreenId = mWidgetCustomizeContainer.unLockCellsForPendingAddWidget();
                    }
                }
            }
            // container -100 is the desktop
            launcher.getWorkspace().addPendingAddItemInfoToDesktop(addInfo, -100L
                , newScreenId == -1L ? cell.getScreenId() : newScreenId
                , new int[] {cell.getCellX(), cell.getCellY()});
            // Releases the orientation lock under this caller's tag string.
            launcher.unlockScreenOrientation("WidgetOperator .onMovingEnd");
        });
        launcher.getDragLayer().moveViewWithAnimation(animateView, config);
        return true;
    }

    public boolean addWidgetToDesktop(Launcher launcher, View widgetCustomView) {
        // Only PagedViewWidget views carry the pending item in their tag, so any other view is
        // rejected before the tag is read.
        if (launcher == null || !(widgetCustomView instanceof PagedViewWidget) || mWidgetCustomizeContainer == null) {
            Logger.warn(TAG, "addWidgetToDesktop. Null param. widgetCustomView:" + widgetCustomView);
            return false;
        }
        //check if clicking or dragging need to add widget to desktop
        if (!isNeedAddWidgetToDesktop(launcher, launcher.getDragLayer())) {
            return false;
        }
        Object tag = widgetCustomView.getTag();
        if (!(tag instanceof PendingAddItemInfo)) {
            return false;
        }
        PendingAddItemInfo addInfo = (PendingAddItemInfo) tag;
        if (addInfo == null) {
            Logger.warn(TAG, "addWidgetToDesktop. Pending add info is null.");
            return false;
        }
        // Items of a work profile in quiet mode are refused with a toast instead of being placed.
        if (WorkUtilities.isManagedProfileQuietModeEnabled(addInfo.getUser())) {
            LauncherApplication.showToast(R.string.work_mode_off_title, Toast.LENGTH_SHORT);
            return false;
        }

        // Spans must be fixed before the cell search, because findCellToAddTo reads them from
        // addInfo.
        updateAddViewSpans(launcher, addInfo);

        Workspace workspace = launcher.getWorkspace();
        // Only the page currently shown is searched; a full page ends with the out-of-space toast
        // and no other page is tried.
        View pageView = workspace.getChildAt(workspace.getCurrentPage());
        if (!(pageView instanceof CellLayout)) {
            return false;
        }
        CellLayout cellLayout = (CellLayout) pageView;
        GridCell cell = findCellToAddTo(workspace, cellLayout, addInfo);
        if (cell == null) {
            return false;
        }

        boolean added = addWidgetToFoundCell(launcher, addInfo, widgetCustomView, cellLayout, cell);
        // The announcement is sent only when the animation has been started, not on any of the
        // failure paths.
        if (added) {
            announceClickAddWidgetToDesktop(launcher, workspace.getCurrentPage(), widgetCustomView, cell.getCellX(), cell.getCellY());
        }
        return added;
    }

    private void announceClickAddWidgetToDesktop(Context context, int pageId, View widgetCustomView
            , int droppedCellX, int droppedCellY) {
        // Nothing is built unless TalkBack is on, which avoids the string and resource work for
        // sighted use.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (widgetCustomView instanceof PagedViewWidget) {
            String widgetName = ((PagedViewWidget) widgetCustomView).getWidgetExpandText();

            // Turns the dropped cell's x and y into the row and column strings, and stops if they
            // are not valid.
            String[] rowColumn = TalkBackUtils.getQuantityArray(context, droppedCellX, droppedCellY);
            if (!TalkBackUtils.isValidArray(rowColumn)) {
                return;
            }
            // pageId is both the plural selector and a format argument, followed by the widget
            // name and the row and column strings.
            String announcement = context.getResources().
                    getQuantityString(R.plurals.dropped_on_screen_row_column, pageId,
                            widgetName, pageId, rowColumn[0], rowColumn[1]);
            Utilities.sendAccessibilityEvent(announcement);
        }
    }
}
