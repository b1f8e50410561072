/*
 * A ViewGroup page that meets the Page contract from its own children: the count comes from
 * getChildCount, and removal uses removeAllViewsInLayout, which does not request a new layout.
 */
package com.huawei.android.launcher;

import android.view.ViewGroup;

public class PagedViewCellLayout extends ViewGroup implements Page {
    protected PagedViewCellLayout() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        throw new AbstractMethodError();
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViewsInLayout();
    }
}
