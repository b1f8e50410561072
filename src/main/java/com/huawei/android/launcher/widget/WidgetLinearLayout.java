/*
 * Linear layout that paints its children in reverse order, so the first child is drawn last and
 * appears on top, and returns children by index wrapped in Optional.
 */
package com.huawei.android.launcher.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Optional;

/**
 * WidgetLinearLayout class.
 */
public class WidgetLinearLayout extends LinearLayout {
    public WidgetLinearLayout(Context context) {
        super(context);
        // Without this flag the framework never consults getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 根据索引返回子view
     *
     * @param index 索引.
     * @return 子view
     */
    public Optional<View> getChildView(final int index) {
        if (index >= 0 && index < getChildCount()) {
            return Optional.ofNullable(getChildAt(index));
        }
        return Optional.empty();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // With 3 children, drawing positions 0, 1, 2 map to child indices 2, 1, 0.
        return childCount - drawingPosition - 1;

    }
}
