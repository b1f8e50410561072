/*
 * Image view for widget previews that lets a caller switch off its layout requests, so that
 * swapping the drawable does not relayout the cell.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PagedViewWidgetImageView extends ImageView {
    private boolean mIsAllowRequestLayout = true;

    public PagedViewWidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        // While disabled, requests are dropped, not queued.
        if (mIsAllowRequestLayout) {
            super.requestLayout();
        }
    }

    public void setAllowRequestLayout(boolean isAllowRequestLayout) {
        this.mIsAllowRequestLayout = isAllowRequestLayout;
    }
}
