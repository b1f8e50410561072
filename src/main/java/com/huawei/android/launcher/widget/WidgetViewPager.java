/*
 * Horizontal pager built on RtlViewPager that blocks parent interception of each touch event while
 * its static scroll flag is false.
 */
package com.huawei.android.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.launcher.RtlViewPager;

/**
 * Des: ViewPager that can block parent interception of touch events
 */
public class WidgetViewPager extends RtlViewPager {
    private static boolean sIsScrollEnble = true;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public WidgetViewPager(Context context) {
        this(context, null);
    }

    public WidgetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Applied again on every event, because a parent clears the disallow request at the start
        // of each gesture.
        requestDisallowInterceptTouchEvent(!sIsScrollEnble);
        return super.dispatchTouchEvent(ev);
    }

    public static void setScrollEnable(boolean isEnable) {
        sIsScrollEnble = isEnable;
    }
}
