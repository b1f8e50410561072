/*
 * Bubble layout whose getLayoutDirection always reports left-to-right, even under a right-to-left
 * locale, to any code that queries it.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;

/**
 * 圆角布局，布局方向固定为从左到右
 *
 */
public class DeviceBubbleLayout extends HwBubbleLayout {
    public DeviceBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutDirection() {
        return View.LAYOUT_DIRECTION_LTR;
    }
}
