/*
 * Makes sure the form-ready work runs once, whether the ready broadcast or the polling runnable
 * asks first. The first caller flips an atomic flag; that call then rebuilds the form info cache
 * on the FA helper executor and notifies each non-null listener, logging any that throw. The
 * release call resets the flag and clears the listeners, so the work can run again after a
 * release.
 */
package com.huawei.android.launcher.common.ui.component.fa.interaction.ohos;

import android.content.Context;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.common.ui.component.fa.cache.FormInfoWrapperCache;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FormReadyManager implements ISingleton {
    private static final String TAG = "FormReadyManager";

    private static final FormReadyManager INSTANCE = new FormReadyManager();

    private List<IFormReadyListener> mFormReadyListenerList = new CopyOnWriteArrayList<IFormReadyListener>();

    /**
     * Set by the first ready call and cleared only by releaseResource.
     */
    private AtomicBoolean mIsFormReady = new AtomicBoolean(false);

    private FormReadyManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static FormReadyManager getInstance() {
        return INSTANCE;
    }

    /**
     * 广播监听，处理ABILITY_FORM_READY业务
     */
    public void doFormReadyBusiness() {
        // Two callers racing here both attempt the false-to-true switch, but only one succeeds and
        // goes on; the other logs and returns.
        if (!mIsFormReady.compareAndSet(false, true)) {
            Logger.info(TAG, "has been doFormReadyBusiness");
            return;
        }
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            // The cache is rebuilt before the listeners run, so they see forms from the now-ready
            // service.
            FormInfoWrapperCache.getInstance().refreshFormInfoMap();
            for (IFormReadyListener formReadyListener : mFormReadyListenerList) {
                if (formReadyListener == null) {
                    continue;
                }
                try {
                    formReadyListener.doFormReadyBusiness();
                } catch (Exception e) {
                    Logger.err(TAG, " doFormReadyBusiness with err : "
                        + formReadyListener.getClass().getSimpleName());
                }
            }
        });
    }

    @Override
    public void releaseResource(Context context) {
        // Resetting the flag lets a later ready call run the rebuild and notifications again.
        mIsFormReady.set(false);
        mFormReadyListenerList.clear();
    }
}
