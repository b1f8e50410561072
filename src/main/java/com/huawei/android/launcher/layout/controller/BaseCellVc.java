package com.huawei.android.launcher.layout.controller;

import com.huawei.android.launcher.CellLayout;

/**
 * The layout is stored as given and may be null. HotseatCellVc checks for null before using it.
 */
public abstract class BaseCellVc implements CellViewController {
    /**
     * The cell layout view to be updated by the controller.
     */
    protected CellLayout mCellLayout;

    /**
     * Constructor.
     *
     * @param layout Having the cell layout assigned to the CellViewController.
     */
    protected BaseCellVc(CellLayout layout) {
        mCellLayout = layout;
    }
}
