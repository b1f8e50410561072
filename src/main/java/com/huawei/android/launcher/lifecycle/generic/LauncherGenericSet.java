/*
 * Keeps the process-wide list of GenericMotion observers that the generic controller reads. The
 * list starts empty and only grows, since there is no way to remove or clear observers.
 */
package com.huawei.android.launcher.lifecycle.generic;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听手势事件容器类
 */
public class LauncherGenericSet {

    private static final LauncherGenericSet INSTANCE = new LauncherGenericSet();

    /**
     * A static CopyOnWriteArrayList, so adding an observer during dispatch does not disturb an
     * iteration already in progress.
     */
    private static List<GenericMotion> sCustomizers = new CopyOnWriteArrayList<>();

    private LauncherGenericSet() {
    }

    public List<GenericMotion> getCustomizers() {
        List<GenericMotion> result = new ArrayList<>(sCustomizers.size());
        result.addAll(sCustomizers);
        return result;
    }

    /**
     * 添加手势事件对象监听
     *
     * @param genericMotion 待监听的手势事件对象
     */
    public void addGenericMotionObserver(final GenericMotion genericMotion) {
        // Null observers and observers equal to one already present are ignored. Unlike the
        // lifecycle set, a second instance of the same class is added next to the first rather
        // than replacing it.
        if (genericMotion == null || sCustomizers.contains(genericMotion)) {
            return;
        }
        Logger.warn("LauncherGenericSet ",
                String.format(Locale.ROOT, "class %s add GenericMotion observer", genericMotion.getClass().getName()));
        // The observer is appended, so registration order is dispatch order.
        sCustomizers.add(genericMotion);
    }

    public static LauncherGenericSet getInstance() {
        return INSTANCE;
    }
}
