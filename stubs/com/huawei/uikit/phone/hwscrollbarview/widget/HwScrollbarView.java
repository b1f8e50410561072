/*
 * Stand-in for the phone flavour of Huawei's UI kit scrollbar,
 * com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView: the kit's scrollbar view.
 */
package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwScrollbarView extends com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView {
    public HwScrollbarView(Context context) {
        super(context);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
