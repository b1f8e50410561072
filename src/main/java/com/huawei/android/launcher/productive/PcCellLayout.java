package com.huawei.android.launcher.productive;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;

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
