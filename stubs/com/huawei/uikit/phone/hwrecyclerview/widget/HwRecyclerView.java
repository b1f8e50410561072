/*
 * Stand-in for the phone flavour of Huawei's UI kit list, com.huawei.uikit.phone.hwrecyclerview.widget.
 * HwRecyclerView: the base kit list (a plain androidx RecyclerView here).
 */
package com.huawei.uikit.phone.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwRecyclerView extends com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
