/*
 * Stand-in for the vendor UI kit's scroll view (com.huawei.uikit.hwscrollview.widget.HwScrollView), on
 * android.widget.ScrollView; the kit's overscroll damping is not applied.
 */
package com.huawei.uikit.hwscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HwScrollView extends ScrollView {
    public HwScrollView(Context context) {
        super(context);
    }

    public HwScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
