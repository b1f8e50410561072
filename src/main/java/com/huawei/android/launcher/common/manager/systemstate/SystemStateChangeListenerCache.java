/*
 * Keeps a list of system state listeners without duplicates and hands out a copy sorted by
 * priority number, lowest first. The list is copy-on-write, so listeners can be added while
 * another thread copies them out. getAllListeners sorts only its copy, so the stored list keeps
 * insertion order.
 */
package com.huawei.android.launcher.common.manager.systemstate;

import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 系统属性变化监听器缓存，入队后监听器优先级数字越小，优先级越大
 *
 */
class SystemStateChangeListenerCache {
    private List<ISystemStateChangeListener> mListeners;

    SystemStateChangeListenerCache() {
        mListeners = new CopyOnWriteArrayList<>();
    }

    public void addListener(ISystemStateChangeListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are found with equals, so adding the same listener twice keeps one entry.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 获取所有的监听器
     *
     * @return 监听器list
     */
    public List<ISystemStateChangeListener> getAllListeners() {
        // A new ArrayList is returned on every call, empty when no listeners are registered, so
        // callers can change it without touching the cache.
        List<ISystemStateChangeListener> result = new ArrayList<>(32);
        if (CollectionUtil.isListEmpty(mListeners)) {
            return result;
        }

        result.addAll(mListeners);

        // 按优先级从大到小排序
        result.sort((o1, o2) -> {
            // Null priorities sort before every numbered one, and numbers go ascending: priorities
            // null, 3 and 1 come out as null, 1, 3, so a smaller number runs earlier, as the class
            // comment says.
            Integer priority1 = o1 == null ? null : o1.getPriority();
            Integer priority2 = o2 == null ? null : o2.getPriority();
            if (priority1 == null && priority2 == null) {
                return 0;
            }

            if (priority1 == null) {
                return -1;
            }

            if (priority2 == null) {
                return 1;
            }

            return priority1.compareTo(priority2);
        });

        return result;
    }
}
