/*
 * The workspace grid result. It adds top and bottom padding and a widget cell size to the
 * inherited cell count, cell size and horizontal padding. Layout policies write these values
 * through the setters after the model is built. In AdaptFormReactLayoutPolicy, for example, the
 * paddings are derived from the leftover screen height.
 */
package com.huawei.android.launcher.layout.model;

import com.huawei.android.launcher.Utilities;

/**
 * Responsible for the calculation results of the workspace.
 *
 */
public class WorkspaceLayoutInfo extends CellLayoutInfo {
    // Top padding of workspace.
    protected float mVPaddingTop;

    // bottom padding of workspace.
    protected float mVPaddingBottom;

    // Child widget width.
    protected float mWidgetCellWidth;

    // Child widget height.
    protected float mWidgetCellHeight;

    public WorkspaceLayoutInfo(int cellNumX, int cellNumY) {
        super(cellNumX, cellNumY);
    }

    /**
     * Check if the layout is suitable for the folder application.
     *
     * @return Returns true if it is suitable.
     */
    public boolean isLayoutSuitableForFolder() {
        // True only when Utilities reports neither a pad nor a full display and the grid has
        // exactly 4 columns; a 5-column phone grid returns false.
        return !Utilities.isPadOrFullDisplay() && mCellNumX == 4;
    }

    @Override
    public String toString() {
        // The vertical paddings are not included in this dump.
        return new StringBuilder(128)
               .append('[')
               .append("CellX:")
               .append(mCellNumX)
               .append(", CellY:")
               .append(mCellNumY)
               .append(']')
               .append('[')
               .append("CellWidth:")
               .append(mCellWidth)
               .append(", CellHeight:")
               .append(mCellHeight)
               .append(']')
               .append('[')
               .append("WidgetCellWidth:")
               .append(mWidgetCellWidth)
               .append(", WidgetCellHeight:")
               .append(mWidgetCellHeight)
               .append(']')
               .append('[')
               .append("HorizonPadding:")
               .append(mHorizonPadding)
               .append(']')
               .toString();
    }

    public float getVPaddingBottom() {
        return mVPaddingBottom;
    }

    public float getVPaddingTop() {
        return mVPaddingTop;
    }

    public float getWidgetCellHeight() {
        return mWidgetCellHeight;
    }

    public float getWidgetCellWidth() {
        return mWidgetCellWidth;
    }

    /**
     * AdaptFormReactLayoutPolicy sets this to the quick navigation bar height rather than to a
     * share of the leftover space.
     */
    public void setVPaddingBottom(float value) {
        mVPaddingBottom = value;
    }

    /**
     * AdaptFormReactLayoutPolicy clamps this value at zero before setting it.
     */
    public void setVPaddingTop(float value) {
        mVPaddingTop = value;
    }

    public void setWidgetCellHeight(float height) {
        mWidgetCellHeight = height;
    }

    public void setWidgetCellWidth(float width) {
        mWidgetCellWidth = width;
    }
}
