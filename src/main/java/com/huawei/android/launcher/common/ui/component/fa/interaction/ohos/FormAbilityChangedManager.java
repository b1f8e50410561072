/*
 * Sends ability added, removed and updated broadcasts to the listeners in its list. Each handler
 * posts its work to the FA helper executor. The task first rebuilds the form info cache, so
 * listeners read current data, then calls every non-null listener in list order with the original
 * intent. If a listener throws, the exception is logged and the loop goes on, so later listeners
 * still run. The release call clears the listener list.
 */
package com.huawei.android.launcher.common.ui.component.fa.interaction.ohos;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.common.ui.component.fa.cache.FormInfoWrapperCache;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FormAbilityChangedManager implements ISingleton {
    private static final String TAG = "FormAbilityChangedManager";

    private static final FormAbilityChangedManager INSTANCE = new FormAbilityChangedManager();

    /**
     * Copy-on-write iteration works on a snapshot, so changing the list during a notification loop
     * neither throws nor affects the loop in progress.
     */
    private List<IFormAbilityChangedListener> mFormAbilityChangedListenerList
            = new CopyOnWriteArrayList<IFormAbilityChangedListener>();

    private FormAbilityChangedManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static FormAbilityChangedManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        mFormAbilityChangedListenerList.clear();
    }

    /**
     * 广播监听，处理ABILITY_ADDED业务
     *
     * @param intent 广播参数
     */
    public void doAbilityAddedBusiness(Intent intent) {
        // The cache refresh and the callbacks run on the helper executor, not on the thread that
        // delivered the broadcast.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            // Refreshing before the callbacks means each listener sees the cache after the added
            // ability has been included.
            FormInfoWrapperCache.getInstance().refreshFormInfoMap();
            for (IFormAbilityChangedListener abilityChangedListener : mFormAbilityChangedListenerList) {
                // Null entries are skipped rather than allowed to stop the loop.
                if (abilityChangedListener == null) {
                    continue;
                }
                try {
                    abilityChangedListener.onAbilityAdded(intent);
                } catch (Exception e) {
                    Logger.err(TAG, " doAbilityAddedBusiness with err : "
                        + abilityChangedListener.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * 广播监听，处理ABILITY_REMOVED业务
     *
     * @param intent 广播参数
     */
    public void doAbilityRemovedBusiness(Intent intent) {
        // Same order as the added case: refresh the cache first, so the removed ability's forms
        // are already gone when listeners run.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            FormInfoWrapperCache.getInstance().refreshFormInfoMap();
            for (IFormAbilityChangedListener abilityChangedListener : mFormAbilityChangedListenerList) {
                if (abilityChangedListener == null) {
                    continue;
                }
                try {
                    abilityChangedListener.onAbilityRemoved(intent);
                } catch (Exception e) {
                    Logger.err(TAG, " doAbilityRemovedBusiness with err : "
                        + abilityChangedListener.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * 广播监听，处理ABILITY_UPDATED业务
     *
     * @param intent 广播参数
     */
    public void doAbilityUpdatedBusiness(Intent intent) {
        // Same pattern as the other two handlers, calling onAbilityUpdated after the cache has
        // been rebuilt.
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            FormInfoWrapperCache.getInstance().refreshFormInfoMap();
            for (IFormAbilityChangedListener abilityChangedListener : mFormAbilityChangedListenerList) {
                if (abilityChangedListener == null) {
                    continue;
                }
                try {
                    abilityChangedListener.onAbilityUpdated(intent);
                } catch (Exception e) {
                    Logger.err(TAG, " doAbilityUpdatedBusiness with err : "
                        + abilityChangedListener.getClass().getSimpleName());
                }
            }
        });
    }
}
