package com.huawei.android.launcher.common.ui.component.cardgridcontainer.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * 卡片拖动过程中,滚动时的抬起
 *
 */
public interface IRecyclerViewOnInterceptTouchListener {
    /**
     * 处理rv滚动后即时抬起的动作,显示或隐藏paint
     *
     * @param rv rv
     * @param ev event info
     */
    void onInterceptTouchEvent(View rv, MotionEvent ev);
}
