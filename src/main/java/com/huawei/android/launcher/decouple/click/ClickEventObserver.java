package com.huawei.android.launcher.decouple.click;

import android.view.View;

import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserver;
import com.huawei.android.launcher.utils.Logger;

/**
 * 点击事件的观察者的接口类
 */
public interface ClickEventObserver extends BaseEventObserver {

    /**
     * 是否可以处理子类的点击事件
     * @param clickView 被点击的view
     * @return 是否可以处理事件
     */
    default boolean isAvailableForClickEvent(View clickView) {
        // Both availability defaults are false, so an observer receives only the event kind whose
        // check it overrides.
        return false;
    }

    /**
     * 是否可以处理子类的长按事件
     * @param clickView 被点击的view
     * @return 是否可以处理事件
     */
    default boolean isAvailableForLongClickEvent(View clickView) {
        return false;
    }

    /**
     * 处理具体的分发到自己的点击事件
     */
    default void handleClickEvent() {
        Logger.verbose("ClickEventObserver handleClickEvent");
    }

    /**
     *  是否继续处理原有的点击事件
     * @return 是否需要继续执行
     */
    default boolean isContinueToExecuteClickLogic() {
        // Defaults of true leave the original click and long-click logic running unless
        // overridden.
        return true;
    }

    /**
     * 是否继续处理原有的长按事件
     * @return 是否继续执行
     */
    default boolean isContinueToExecuteLongClickLogic() {
        return true;
    }
}
