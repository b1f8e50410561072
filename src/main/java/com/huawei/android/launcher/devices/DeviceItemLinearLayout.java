/*
 * Row layout for one device that adds press-scale feedback through DeviceClickAnimator.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 设备列表中每个设备对应的布局
 *
 */
public class DeviceItemLinearLayout extends LinearLayout {
    private final DeviceClickAnimator mClickAnimator = new DeviceClickAnimator();

    public DeviceItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        boolean result = super.dispatchTouchEvent(event);
        // Feedback runs only when the row or one of its children consumed the event, so an
        // unconsumed down gives no shrink.
        if (result) {
            mClickAnimator.handleTouchEvent(this, event);
        }
        return result;
    }
}
