package com.huawei.android.launcher.productive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.model.bean.GridCell;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A page of the PC desktop: the home screen's grid of cells, holding its items in a
 * PcShortcutAndWidgetContainer, padded as the PC cell calculator says and placed in the desktop's
 * drag layer. The page at the end of the edit mode that adds a new page is a "plus" page.
 */
public class PcCellLayout extends CellLayout {
    protected PcHomeLauncher mLauncher;

    private boolean mIsPlusScreen;

    public PcCellLayout(Context context) {
        this(context, null);
    }

    public PcCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = PcHomeLauncher.getLauncher(context);
        replaceShortcutsAndWidgets(new PcShortcutAndWidgetContainer(context));
        initConfig(context);
        relayoutPadding();
    }

    /** The grid of a page of the PC desktop: the PC cell calculator's cells, not the phone's. */
    @Override
    public void initConfig(Context context) {
        super.initConfig(context);
        if (getShortcutsAndWidgets() == null) {
            // From CellLayout's constructor, before its items' container exists (taken again below).
            return;
        }
        PcCellNumCalculator calculator = PcCellNumCalculator.getInstance(context);
        setGridSize(Math.max(calculator.getCellNumX(), 1), Math.max(calculator.getCellNumY(), 1), true);
        setCellWidth((int) calculator.getCellWidth());
        setCellHeight((int) calculator.getCellHeight());
    }

    /** Pads the page as the PC cell calculator gives it. */
    public void relayoutPadding() {
        PcCellNumCalculator calculator = PcCellNumCalculator.getInstance(getContext());
        int horizon = (int) calculator.getCellLayoutHorizonPadding();
        setPadding(horizon, (int) calculator.getCellLayoutVerticalPaddingTop(), horizon,
                (int) calculator.getCellLayoutVerticalPaddingButtom());
    }

    /** A page narrower than its columns (the window's margins on a portrait monitor): they share its width. */
    @Override
    protected int updateWidthSpecSize(int widthSpecSize) {
        int columnWidth = (widthSpecSize - getPaddingLeft() - getPaddingRight()) / Math.max(getCountX(), 1);
        if (widthSpecSize > 0 && columnWidth < getCellWidth()) {
            setCellWidth(columnWidth);
        }
        return widthSpecSize;
    }

    public boolean isPlusScreen() {
        return mIsPlusScreen;
    }

    public void setPlusScreen(boolean isPlusScreen) {
        mIsPlusScreen = isPlusScreen;
    }

    /**
     * After the item at (cellX, cellY) of this page was removed; endRunnable runs once the page is
     * settled.
     */
    public void rearrangeAfterRmItem(int cellX, int cellY, long container, Runnable endRunnable) {
        PcWorkspace workspace = mLauncher == null ? null : mLauncher.getWorkspace();
        long screenId = workspace == null ? -1L : workspace.getScreenIdByCellLayout(this);
        rearrangeAfterRmItem(screenId, cellX, cellY, container, endRunnable);
    }

    /** The items after the removed one move up to close the gap (packItems). */
    @Override
    public void rearrangeAfterRmItem(long screenId, int cellX, int cellY, long container, Runnable endRunnable) {
        packItems();
        super.rearrangeAfterRmItem(screenId, cellX, cellY, container, endRunnable);
    }

    /**
     * A page of the desktop keeps its items packed in reading order, the i-th child in cell
     * (i % countX, i / countX), where the drag layer's hit test (checkEventInAppIcons) takes them to
     * stand: the items keep their order, and an item that moves is saved at its new cell.
     */
    public void packItems() {
        long screenId = mLauncher == null || mLauncher.getWorkspace() == null ? -1L
                : mLauncher.getWorkspace().getScreenIdByCellLayout(this);
        if (screenId < 0) {
            return;
        }
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getInnerChildCount(); i++) {
            children.add(getInnerChildAt(i));
            markCellsAsUnoccupiedForView(getInnerChildAt(i));
        }
        children.sort(Comparator.comparingInt(child -> ((CellLayout.LayoutParams) child.getLayoutParams()).cellY
                * getCountX() + ((CellLayout.LayoutParams) child.getLayoutParams()).cellX));
        for (int i = 0; i < children.size(); i++) {
            View child = children.get(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if ((lp.cellX != i % getCountX() || lp.cellY != i / getCountX()) && child.getTag() instanceof ItemInfo) {
                PcModelWriter.updateItemInDatabase(getContext(), (ItemInfo) child.getTag(),
                        new GridCell(-100L, screenId, i % getCountX(), i / getCountX()));
            }
            lp.cellX = i % getCountX();
            lp.cellY = i / getCountX();
            child.bringToFront();
            markCellsAsOccupiedForView(child);
        }
    }

    /**
     * Where an item of the page is, in the coordinates of the desktop's drag layer; with isScaled,
     * its size is scaled as the drag layer shows it.
     */
    @Override
    public int[] getCellCoordRelativeToDragLayer(CellLayout.LayoutParams lp, boolean isScaled) {
        lp.setup(getLayoutInfo(), 0, getCountX());
        int[] coord = {lp.positionX, lp.positionY};
        PcDragLayer dragLayer = mLauncher == null ? null : mLauncher.getPcDragLayer();
        if (dragLayer != null) {
            float scale = dragLayer.getDescendantCoordRelativeToSelf(getShortcutsAndWidgets(), coord);
            if (isScaled) {
                lp.width = Math.round(lp.width * scale);
                lp.height = Math.round(lp.height * scale);
            }
        }
        return coord;
    }

    /**
     * The place of an item on a page of the PC desktop: the cells of the home screen's items, and
     * where it was laid out (x, y) and whether it was just dropped there.
     */
    public static class LayoutParams extends CellLayout.LayoutParams {
        public int x;

        public int y;

        public boolean dropped;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(cellX, cellY, cellHSpan, cellVSpan);
        }

        @Override
        public void setup(CellLayoutInfo layoutInfo, int offsetY, int maxCellX) {
            super.setup(layoutInfo, offsetY, maxCellX);
            x = positionX;
            y = positionY;
        }
    }
}
