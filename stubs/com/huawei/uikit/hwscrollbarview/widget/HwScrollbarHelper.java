/*
 * Stand-in for the vendor UI kit's scrollbar helper (com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper):
 * ties a scroll view's position to a HwScrollbarView.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.view.View;
import android.widget.ScrollView;

public class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    public static boolean bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView) {
        if (scrollView == null || scrollbarView == null) {
            return false;
        }
        scrollView.setVerticalScrollBarEnabled(false);
        View.OnScrollChangeListener listener = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View content = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : null;
            int range = content == null ? 0 : content.getHeight();
            scrollbarView.setScrollState(scrollY, scrollView.getHeight(), range);
        };
        scrollView.setOnScrollChangeListener(listener);
        scrollView.post(() -> listener.onScrollChange(scrollView, 0, scrollView.getScrollY(), 0, 0));
        return true;
    }
}
