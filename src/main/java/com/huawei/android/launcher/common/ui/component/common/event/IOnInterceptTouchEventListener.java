package com.huawei.android.launcher.common.ui.component.common.event;

import android.view.MotionEvent;

/**
 * 拦截touch事件的接口
 *
 */
public interface IOnInterceptTouchEventListener {
    /**
     * 拖拽,vs卡片 的拦截touch事件
     *
     * @param ev MotionEvent
     * @return boolean
     */
    boolean onInterceptTouchEvent(MotionEvent ev);
}
