/*
 * Passes activity life-cycle events (starting window shown, resume, pause and destroy) on to
 * registered listeners. Each dispatch method posts one task to a dedicated foreground looper, so
 * listeners run off the caller's thread and in the order the events were posted. The listener list
 * is copy-on-write, so registering or unregistering during a dispatch does not disturb a loop
 * already running. Each listener's exception is caught and logged, so one failing listener does
 * not stop the rest.
 */
package com.huawei.android.launcher.common.manager.ams;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于管理Activity生命周期状态
 *
 */
public class ActivityLifeStateManager implements ISingleton {
    private static final String TAG = "ActivityLifeStateManager";

    /**
     * 前台线程
     */
    public static final LooperExecutor ACTIVITY_LIFE_CHANGED_EXECUTOR =
        new LooperExecutor(Executors.createAndStartNewForegroundLooper("activity_life_changed"));
    /**
     * Created eagerly at class load, after the executor field above, so the executor already
     * exists when the instance is built.
     */
    private static final ActivityLifeStateManager INSTANCE = new ActivityLifeStateManager();

    /**
     * 监听集合
     */
    private List<IActivityLifeStateListener> mActivityLifeStateListenerList = new CopyOnWriteArrayList<>();

    private ActivityLifeStateManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static ActivityLifeStateManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        // Drops every listener; components must register again after a release to receive further
        // events.
        mActivityLifeStateListenerList.clear();
    }

    /**
     * 注册Activity生命周期监听
     *
     * @param listener 监听
     */
    public void registerActivityLifeStateListener(IActivityLifeStateListener listener) {
        CollectionUtil.registerElement(mActivityLifeStateListenerList, listener);
    }

    /**
     * 取消注册Activity生命周期监听
     *
     * @param listener 监听
     */
    public void unregisterActivityLifeStateListener(IActivityLifeStateListener listener) {
        CollectionUtil.unregisterElement(mActivityLifeStateListenerList, listener);
    }

    /**
     * 分发显示启动窗口事件
     *
     * @param bundle bundle
     */
    public void doShowStartingWindowBusiness(Bundle bundle) {
        // Listeners read the bundle when the task runs, not at call time, so changes the caller
        // makes to it afterwards are visible to them.
        ACTIVITY_LIFE_CHANGED_EXECUTOR.execute(() -> {
            // Iterates the snapshot of the copy-on-write list that exists when the loop starts.
            for (IActivityLifeStateListener listener : mActivityLifeStateListenerList) {
                try {
                    listener.doShowStartingWindowBusiness(bundle);
                } catch (Exception e) {
                    // Only the failing listener's class name is logged; the exception itself is
                    // discarded and the loop moves on.
                    Logger.err(TAG, " doShowStartingWindowBusiness with err : "
                        + listener.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * doOnResumeBusiness
     *
     * @param bundle bundle
     */
    public void doOnResumeBusiness(Bundle bundle) {
        // All four dispatch methods share one looper, so a resume posted before a pause reaches
        // every listener before the pause does.
        ACTIVITY_LIFE_CHANGED_EXECUTOR.execute(() -> {
            for (IActivityLifeStateListener listener : mActivityLifeStateListenerList) {
                try {
                    listener.doOnResumeBusiness(bundle);
                } catch (Exception e) {
                    Logger.err(TAG, " doOnResumeBusiness with err : "
                        + listener.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * doOnPauseBusiness
     *
     * @param bundle bundle
     */
    public void doOnPauseBusiness(Bundle bundle) {
        // Same pattern as the resume dispatch, with the pause callback.
        ACTIVITY_LIFE_CHANGED_EXECUTOR.execute(() -> {
            for (IActivityLifeStateListener listener : mActivityLifeStateListenerList) {
                try {
                    listener.doOnPauseBusiness(bundle);
                } catch (Exception e) {
                    Logger.err(TAG, " doOnPauseBusiness with err : "
                        + listener.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * doOnDestroyBusiness
     *
     * @param bundle bundle
     */
    public void doOnDestroyBusiness(Bundle bundle) {
        // Same pattern as the resume dispatch, with the destroy callback.
        ACTIVITY_LIFE_CHANGED_EXECUTOR.execute(() -> {
            for (IActivityLifeStateListener listener : mActivityLifeStateListenerList) {
                try {
                    listener.doOnDestroyBusiness(bundle);
                } catch (Exception e) {
                    Logger.err(TAG, " doOnDestroyBusiness with err : "
                        + listener.getClass().getSimpleName());
                }
            }
        });
    }
}
