/*
 * Holds a GridLayout created from the given context and exposes chained setters for its row and
 * column counts. Subclasses can read both protected fields.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.widget.GridLayout;

/**
 * 创建 GridLayout 父类
 */
public class BaseGridLayoutBuilder {
    protected Context mContext;
    protected GridLayout mGridLayout;

    public BaseGridLayoutBuilder(Context context) {
        mContext = context;
        mGridLayout = new GridLayout(mContext);
    }

    public BaseGridLayoutBuilder setRowCount(int rowCount) {
        // The constructor always creates the grid, so this null check matters only if a subclass
        // clears the field.
        if (mGridLayout == null) {
            return this;
        }
        mGridLayout.setRowCount(rowCount);
        return this;
    }

    public BaseGridLayoutBuilder setColumnCount(int columnCount) {
        if (mGridLayout == null) {
            return this;
        }

        mGridLayout.setColumnCount(columnCount);
        return this;
    }
}
