/*
 * Keeps at most one input consumer per type, keyed by the integer each consumer returns from
 * getType. releaseResource empties the array.
 */
package com.huawei.android.launcher.common.manager.gesture;

import android.content.Context;
import android.util.SparseArray;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;

public class ConsumerManager implements ISingleton {
    private static final ConsumerManager INSTANCE = new ConsumerManager();

    private SparseArray<IInputConsumer> mInputConsumerArray = new SparseArray<>();

    private ConsumerManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static ConsumerManager getInstance() {
        return INSTANCE;
    }

    /**
     * 用于注册事件消费者，同类型已存在时忽略
     *
     * @param inputConsumer inputConsumer
     */
    public void registerConsumer(IInputConsumer inputConsumer) {
        if (inputConsumer == null) {
            return;
        }
        // The first registration wins: a second consumer of the same type is ignored rather than
        // replacing the first, so to swap one, unregister first.
        if (mInputConsumerArray.get(inputConsumer.getType()) != null) {
            return;
        }
        mInputConsumerArray.put(inputConsumer.getType(), inputConsumer);
    }

    /**
     * 用于取消注册事件消费者
     *
     * @param inputConsumer inputConsumer
     */
    public void unRegisterConsumer(IInputConsumer inputConsumer) {
        if (inputConsumer == null) {
            return;
        }
        // Removes by type, so unregistering any consumer of that type removes whichever one is
        // stored, even a different instance.
        mInputConsumerArray.remove(inputConsumer.getType());
    }

    /**
     * Returns the live array, not a copy, so changes made through it change the manager's state.
     */
    public SparseArray<IInputConsumer> getInputConsumerMap() {
        return mInputConsumerArray;
    }

    @Override
    public void releaseResource(Context context) {
        mInputConsumerArray.clear();
    }

}
