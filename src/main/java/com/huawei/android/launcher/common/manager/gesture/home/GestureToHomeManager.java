/*
 * Singleton that passes a go-home touch event to the registered AbsHomeConsumer objects in
 * ascending priority order, so exhibition mode (0) is asked before gesture handling (1). Every
 * consumer is called. Once one consumer reports that it consumed the event, the consumers after it
 * receive behavior 3 instead of the original value.
 */
package com.huawei.android.launcher.common.manager.gesture.home;

import android.content.Context;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GestureToHomeManager implements ISingleton {
    private static final String TAG = "GestureToHomeManager";

    private static final GestureToHomeManager INSTANCE = new GestureToHomeManager();

    /**
     * 展示模式优先级
     */
    public static final int PRIORITY_EXHIBITION_MODE = 0;

    /**
     * 手势优先级
     */
    public static final int PRIORITY_GESTURE = 1;

    /**
     * Copy-on-write list, so registering or unregistering during notifyGestureToConsumer does not
     * affect a loop already running; kept sorted by priority.
     */
    private List<AbsHomeConsumer> mToHomeConsumers = new CopyOnWriteArrayList<>();

    private GestureToHomeManager() {
        SingletonsManager.getInstance().register(this);
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static GestureToHomeManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        if (mToHomeConsumers != null) {
            mToHomeConsumers.clear();
        }
    }

    /**
     * 通知监听基源
     *
     * @param touchBehavior 手势行为
     * @param type          点击类型
     */
    public void notifyGestureToConsumer(int touchBehavior, int type) {
        // Example: consumers of priority 0 and 1 and an incoming behavior b; if the first returns
        // true, the second is called with 3, and later return values cannot change anything
        // further.
        for (AbsHomeConsumer consumer : mToHomeConsumers) {
            if (consumer.consumeHomeEvent(touchBehavior, type)) {
                // 已被消耗，后续监听者收到的行为改为3
                touchBehavior = 3;
            }
        }
    }

    /**
     * 注册返回桌面的监听事件
     *
     * @param consumer 监听事件
     */
    public void registerGestureToHomeConsumer(AbsHomeConsumer consumer) {
        Logger.info(TAG, "registerGestureToHomeConsumer: " + consumer);
        // The list is re-sorted after every registration; the sort is stable, so consumers with
        // equal priority keep their registration order.
        CollectionUtil.registerElement(mToHomeConsumers, consumer);
        // 按优先级排序
        mToHomeConsumers.sort(Comparator.comparingInt(pri -> pri.priority));
    }

    /**
     * 解除返回桌面的监听事件
     *
     * @param consumer 监听事件
     */
    public void unregisterGestureToHomeConsumer(AbsHomeConsumer consumer) {
        Logger.info(TAG, "unregisterGestureToHomeConsumer: " + consumer);
        // Removing an element keeps the remaining consumers in order, so no re-sort is needed
        // here.
        CollectionUtil.unregisterElement(mToHomeConsumers, consumer);
    }
}
