/*
 * Provides a hook for generic motion events together with the current workspace view. The default
 * only logs, so implementers override it only when they need the event.
 */
package com.huawei.android.launcher.lifecycle.generic;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;

/**
 *  手势事件监听方法接口
 */
public interface GenericMotion {
    /**
     * 通用手势事件监听
     *
     * @param event 手势事件对象
     * @param currentWorkspaceView 当前视图对象
     */
    default void dispatchGenericMotionEvent(MotionEvent event, View currentWorkspaceView) {
        Logger.verbose("dispatchGenericMotionEvent");
    }
}
