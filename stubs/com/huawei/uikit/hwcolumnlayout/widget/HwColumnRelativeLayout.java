/*
 * Stand-in for Huawei's UI kit column layout, com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout:
 * the android.widget.RelativeLayout it extends (the kit fits its width to the column grid).
 */
package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HwColumnRelativeLayout extends RelativeLayout {
    public HwColumnRelativeLayout(Context context) {
        super(context);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
