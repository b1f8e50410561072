/*
 * Gives draggable views a bounds query whose default implementation only logs a verbose message
 * and leaves outRect untouched.
 */
package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.graphics.Rect;

import com.huawei.android.launcher.utils.Logger;

/**
 ** 可拖拽接口，实现方法确定可拖拽位置.
 **/
public interface IDraggable {
    /**
     ** 获取目标可视拖动边界.
     **/
    default void getDestVisualDragBounds(Rect outRect) {
        Logger.verbose("getDestVisualDragBounds");
    }
}
