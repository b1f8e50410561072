/*
 * Adds the widget or shortcut behind the picker view passed to setWidgetLinearLayout to the home
 * screen with a flying-icon animation. addWidgetToDesktop first checks that the launcher is not
 * dragging, scrolling or already adding. It then reads the PendingAddItemInfo from the view's tag
 * and settles its spans. It looks for room on the current page, then for a resizable widget at its
 * minimum span, then on a later vacant page. Once a cell is found it closes the picker sheets,
 * snaps to that page and animates a copy of the item's icon into the cell, and the item is placed
 * only when the animation ends.
 */
package com.huawei.android.launcher.abilityformmanager.widget.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetLinearLayout;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.work.WorkUtilities;

import java.util.Locale;
import java.util.Optional;

/**
 * Widget 新版本上桌面动画
 *
 */
public class WidgetNewOperator {
    /**
     * Picker item view: its tag must hold the PendingAddItemInfo, and the image in
     * widget_item_icon supplies the drawable that is animated.
     */
    private View mWidgetLinearLayout = null;

    /**
     * 是否添加桌面判断
     *
     * @param launcher launcher界面
     * @return true 添加
     */
    private boolean isNeedAddWidgetToDesktop(Launcher launcher) {
        // Any of the four busy states (drag layer moving a view, page scroll, drop animation, an
        // add already running) makes the request return false, so a request during one of them is
        // dropped rather than queued.
        if (launcher == null || launcher.getDragLayer() == null || launcher.getWorkspace() == null) {
            Logger.info("WidgetNewOperator ", "launcher parameter is empty");
            return false;
        }
        boolean isDragLayerMoving = launcher.getDragLayer().isMoveViewAnimating();
        boolean isPageMoving = launcher.getWorkspace().isPageMoving();
        boolean isDragLayerToDrop = launcher.getDragLayer().isAnimateViewToDrop();
        boolean isWidgetAddToDesktop = launcher.isAddWidgetToDesktop();
        Logger.info("WidgetNewOperator ", String.format(Locale.ENGLISH,
            "isNeedAddWidgetToDesktop isDragLayerMoving=%b isPageMoving=%b isDragLayerToDrop=%b isWidgetAddToDesktop=%b",
            isDragLayerMoving, isPageMoving, isDragLayerToDrop, isWidgetAddToDesktop));
        return !isDragLayerMoving && !isPageMoving && !isDragLayerToDrop && !isWidgetAddToDesktop;
    }

    private ImageView prepareAddAnimateView(Launcher launcher, Drawable animateDrawable) {
        ImageView moveView = new ImageView(launcher);
        moveView.setImageDrawable(animateDrawable);
        int width = animateDrawable.getIntrinsicWidth();
        int height = animateDrawable.getIntrinsicHeight();
        // Adding MeasureSpec.EXACTLY to the raw size forms an exact measure spec, so the view is
        // measured at the drawable's intrinsic size before the drag layer animates it.
        moveView.measure(width + View.MeasureSpec.EXACTLY, height + View.MeasureSpec.EXACTLY);
        return moveView;
    }

    private void updateAddViewSpans(Launcher launcher, PendingAddItemInfo info) {
        // Resize state left from an earlier attempt is reset first, so a minimum-span fallback
        // chosen last time does not carry over.
        info.getWidgetResizeInfo().resetDefault();

        // When either result comes back as -1, a widget falls back to the launcher's span for it
        // and any other item to 1 x 1.
        int spanX = DataProcessUtil.getMinValue(info.getSpanX(), ModelWriter.getCellCountX());
        int spanY = DataProcessUtil.getMinValue(info.getSpanY(), ModelWriter.getCellCountY());
        if (spanX == -1 || spanY == -1) {
            if (info instanceof PendingAddWidgetInfo) {
                Spans widgetSpan = launcher.getSpanForWidget((PendingAddWidgetInfo) info);
                spanX = widgetSpan.getSpanX();
                spanY = widgetSpan.getSpanY();
            } else {
                spanX = 1;
                spanY = 1;
            }
        }
        info.setSpanX(spanX).setSpanY(spanY);
    }

    /**
     * Returns the target screen, cell and span. The default span is tried on the current page
     * first, then a resizable widget's minimum span on the current page, marking the resize on the
     * info. Last comes the next vacant area on a later page at the default span. Empty means no
     * room was found or the launcher is gone.
     */
    private Optional<GridCell> findCellToAddTo(Workspace workspace, CellLayout layout, PendingAddItemInfo info) {
        int[] xyCoord = {0, 0};
        GridCell placeCell = new GridCell().setSpanX(info.getSpanX()).setSpanY(info.getSpanY());
        // 先判断当前屏是否有空闲可以容纳新组件
        boolean findFreeSpaceInCurrentLayout = layout.findCellForSpan(xyCoord, info.getSpanX(), info.getSpanY());
        if (!findFreeSpaceInCurrentLayout) {
            if (info instanceof PendingAddWidgetInfo) {
                PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo)info;
                AppWidgetProviderInfo appWidgetInfo = widgetInfo.getInfo();
                // Widgets with no provider info or RESIZE_NONE are never shrunk; they go straight
                // to the later-page search.
                if (appWidgetInfo != null && appWidgetInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                    findFreeSpaceInCurrentLayout = layout.findCellForSpan(xyCoord, widgetInfo.getMinSpanX(),
                        widgetInfo.getMinSpanY());
                    if (findFreeSpaceInCurrentLayout) {
                        widgetInfo.getWidgetResizeInfo()
                            .setWidgetResizeInfo(true, widgetInfo.getMinSpanX(), widgetInfo.getMinSpanY());
                        placeCell.setSpanX(widgetInfo.getMinSpanX()).setSpanY(widgetInfo.getMinSpanY());
                    }
                }
            }
        }
        if (findFreeSpaceInCurrentLayout) {
            // 在当前CellLayout找到空间
            long lastCellId = workspace.getScreenIdByCellLayout(layout);
            placeCell.setScreenId(lastCellId).setCellCoord(xyCoord[0], xyCoord[1]);
        } else {
            final int addToPage[] = {0, 0};
            // 没找到则向后找
            int nextPage = workspace.findNextVacantArea(addToPage, info, false);
            if (Launcher.getLauncher() == null || nextPage == -1) {
                return Optional.empty();
            }
            // In right-to-left layouts the index is mirrored: with 5 pages, index 1 becomes 5 - 1
            // - 1 = 3.
            if (RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
                nextPage = workspace.getPageCount() - 1 - nextPage;
            }
            long cellId = workspace.getScreenIdByIndex(nextPage);
            CellLayout newLayout = workspace.getScreenById(cellId);
            if (newLayout != null) {
                // 标记为可删除的空白屏
                newLayout.setRemovableBlankScreen(true);
            }
            placeCell.setScreenId(cellId).setCellX(addToPage[0]).setCellY(addToPage[1]).setContainer(-100L);
        }
        return Optional.of(placeCell);
    }

    /**
     * Builds a 500 ms move of the icon from the centre of the picker image to the centre of the
     * target cell, both in drag-layer coordinates. Example: with a cell offset x of 100, a params
     * width of 300 and a 120 px icon, the end x is 100 + (300 - 120) / 2 = 190.
     */
    private AnimatorConfig assembleAddWidgetAniConfig(Launcher launcher,
        CellLayout layout, GridCell foundCell, Drawable animateDraw, ImageView animateRootView) {
        CellLayout.LayoutParams layoutPara =
            new CellLayout.LayoutParams(foundCell.getCellX(), foundCell.getCellY(), foundCell.getSpanX(),
                foundCell.getSpanY());
        int[] toDragLayerOffset = layout.getCellCoordRelativeToDragLayer(layoutPara, true);
        AnimatorConfig animatorSetBuilder = new AnimatorConfig();
        // 确定拖拽结束位置
        animatorSetBuilder.getEndPoint().x =
            toDragLayerOffset[0] + (layoutPara.width - animateDraw.getIntrinsicWidth()) / 2;
        animatorSetBuilder.getEndPoint().y =
            toDragLayerOffset[1] + (layoutPara.height - animateDraw.getIntrinsicHeight()) / 2;
        int[] toDragLayerCoord = new int[2];
        // The start point is taken from the picker item's own icon view, so the moving copy starts
        // where that icon sits on screen.
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(animateRootView, toDragLayerCoord);
        // 确定拖拽起始位置
        animatorSetBuilder.getStartPoint().x =
            toDragLayerCoord[0] + (animateRootView.getWidth() - animateDraw.getIntrinsicWidth()) / 2;
        animatorSetBuilder.getStartPoint().y =
            toDragLayerCoord[1] + (animateRootView.getHeight() - animateDraw.getIntrinsicHeight()) / 2;
        animatorSetBuilder.setDuration(500);
        Interpolator flingInterpolator =
            AnimationUtils.loadInterpolator(launcher, com.huawei.android.launcher.R.interpolator.sharp_curve);
        animatorSetBuilder.setInterpolator(flingInterpolator);
        animatorSetBuilder.setAlpha(1F);
        animatorSetBuilder.setIsFromAbilityManager(true);
        return animatorSetBuilder;
    }

    /**
     * Returns false without animating when the item icon has no drawable, the workspace is gone or
     * the drag layer is missing. The picker sheets and any open shortcuts container are closed
     * before the workspace and drag-layer checks, so those two cases return with the picker
     * already closed.
     */
    private boolean addWidgetToFoundCell(Launcher launcher, PendingAddItemInfo info,
        View widgetView, CellLayout layout, GridCell foundCell) {
        ImageView widgetItemIcon = (ImageView) widgetView.findViewById(R.id.widget_item_icon);
        Drawable animateDraw = widgetItemIcon.getDrawable();
        if (animateDraw == null) {
            return false;
        }
        launcher.closeWidgetCustomizeSheet(false, false, false);
        launcher.closeServiceCardSheet(false, false, false);
        AbstractFloatingView openedFolder = launcher.getOpenShortcutsContainer();
        if (openedFolder != null) {
            openedFolder.close(true);
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        // After snapping, the page at the current index is used for cell coordinates; if that
        // child is not a CellLayout, the layout passed in is used instead.
        workspace.snapToPage(workspace.getScreenIndexById(foundCell.getScreenId()));
        View currentPageView = workspace.getChildAt(workspace.getCurrentPage());
        CellLayout targetPage = (currentPageView instanceof CellLayout) ? (CellLayout) currentPageView : layout;
        AnimatorConfig animConfig = assembleAddWidgetAniConfig(launcher, targetPage, foundCell, animateDraw, widgetItemIcon);
        // The item is added to the desktop, and screen orientation unlocked, only when the
        // animation ends, using the screen and cell chosen before it started.
        animConfig.setEndRunnable(() -> {
            workspace.addPendingAddItemInfoToDesktop(info, -100L, foundCell.getScreenId(),
                new int[] {foundCell.getCellX(), foundCell.getCellY()});
            launcher.unlockScreenOrientation("WidgetNewOperator .onMovingEnd");
        });
        ImageView moveView = prepareAddAnimateView(launcher, animateDraw);
        if (launcher.getDragLayer() == null) {
            return false;
        }
        launcher.getDragLayer().moveViewWithAnimation(moveView, animConfig);
        return true;
    }

    /**
     * 开启新版动画添加到桌面
     * @param launcher launcher
     * @return true 成功
     */
    public boolean addWidgetToDesktop(Launcher launcher) {
        // Returns true only when the animation was started; every refusal returns false, and the
        // no-room case also shows a toast and reports the event.
        if (launcher == null || mWidgetLinearLayout == null) {
            Logger.warn("WidgetNewOperator ", "addWidgetToDesktop. Null param.");
            return false;
        }
        if (!isNeedAddWidgetToDesktop(launcher)) {
            return false;
        }
        Object tag = mWidgetLinearLayout.getTag();
        if (!(tag instanceof PendingAddItemInfo)) {
            Logger.warn("WidgetNewOperator ", "addWidgetToDesktop. Pending add info is error.");
            return false;
        }
        PendingAddItemInfo info = (PendingAddItemInfo) tag;
        if (WorkUtilities.isManagedProfileQuietModeEnabled(info.getUser())) {
            LauncherApplication.showToast(R.string.work_mode_off_title, Toast.LENGTH_SHORT);
            // 处于休眠态，禁止添加小部件
            return false;
        }
        // 获取当前项真实横/纵向单元格数
        updateAddViewSpans(launcher, info);
        Workspace workspace = launcher.getWorkspace();
        final View currentPageView = workspace.getChildAt(workspace.getCurrentPage());
        if (!(currentPageView instanceof CellLayout)) {
            // 桌面初始化过程中，可能对应的CellLayout尚未初始化
            return false;
        }
        CellLayout layout = (CellLayout) currentPageView;
        // Spans may be shrunk inside findCellToAddTo, so foundCell, not info, holds the spans used
        // for the animation target.
        GridCell foundCell = findCellToAddTo(workspace, layout, info).orElse(null);
        if (foundCell == null) {
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
            reportOutOfSpace();
            return false;
        }
        boolean isAddSuccess = addWidgetToFoundCell(launcher, info, mWidgetLinearLayout, layout, foundCell);
        if (isAddSuccess) {
            // TalkBack is given the current page index read after the snap, together with the
            // found cell.
            announceClickAddWidgetToDesktop(launcher, workspace.getCurrentPage(),
                mWidgetLinearLayout, foundCell.getCellX(), foundCell.getCellY());
        }
        return isAddSuccess;
    }

    private void reportOutOfSpace() {
        // Reporting needs the launcher as context; without it nothing is sent.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherReporter.reportData(launcher, 926);
    }

    private void announceClickAddWidgetToDesktop(Context context,
        int pageIndex, View view, int cellX, int cellY) {
        // Nothing is announced unless TalkBack is on and the view is a WidgetLinearLayout; a
        // missing label becomes an empty string, and the announcement is dropped if the cell
        // number array is not valid.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (view instanceof WidgetLinearLayout) {
            String label = ((WidgetLinearLayout) view).getWidgetExpandText().orElse("");
            String[] cellDisplayNos = TalkBackUtils.getQuantityArray(context, cellX, cellY);
            if (!TalkBackUtils.isValidArray(cellDisplayNos)) {
                return;
            }
            Utilities.sendAccessibilityEvent(
                context.getResources().getQuantityString(R.plurals.dropped_on_screen_row_column, pageIndex,
                    label, pageIndex, cellDisplayNos[0], cellDisplayNos[1]));
        }
    }

    /**
     * Must be called before addWidgetToDesktop, which refuses while this view is null.
     */
    public void setWidgetLinearLayout(View widgetLinearLayout) {
        this.mWidgetLinearLayout = widgetLinearLayout;
    }
}
