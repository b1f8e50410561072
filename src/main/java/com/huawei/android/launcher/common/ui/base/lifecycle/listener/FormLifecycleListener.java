/*
 * Ties form interaction to the home launcher activity's lifecycle, the class named by
 * getInterceptedActivitySimpleClassName. Creation registers a FormBroadcastReceiver, the step
 * after creation posts a FormPollingRunnable to the FA helper executor's handler, and destruction
 * unregisters the receiver. The field keeps at most one receiver, so a second creation before a
 * destruction does not register again, and a destruction with no receiver does nothing.
 */
package com.huawei.android.launcher.common.ui.base.lifecycle.listener;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.launcher.common.ui.base.AbsBaseActivityLifecycleCallback;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.ui.component.fa.interaction.broadcast.FormBroadcastReceiver;
import com.huawei.android.launcher.common.ui.component.fa.interaction.ohos.FormPollingRunnable;
import com.huawei.android.launcher.utils.thread.Executors;

public class FormLifecycleListener extends AbsBaseActivityLifecycleCallback {
    /**
     * Null whenever no receiver is registered; only the two private helpers below change it.
     */
    private FormBroadcastReceiver mFormBroadcastReceiver;

    @Override
    protected String getInterceptedActivitySimpleClassName() {
        return AbsBaseLauncherApplication.getHomeLauncherSimpleName();
    }

    @Override
    protected void doBusinessOnCreated(Activity activity, Bundle savedInstanceState) {
        FormLifecycleListener.this.registerFormBroadcast();
    }

    @Override
    protected void doBusinessOnPostCreated(Activity activity, Bundle savedInstanceState) {
        // The runnable is posted, not run here, so it executes later on that handler's thread.
        Executors.FA_HELPER_EXECUTOR.getHandler().post(new FormPollingRunnable());
    }

    @Override
    protected void doBusinessOnDestroyed(Activity activity) {
        FormLifecycleListener.this.unregisterFormBroadcast();
    }

    private void registerFormBroadcast() {
        if (mFormBroadcastReceiver != null) {
            return;
        }
        mFormBroadcastReceiver = new FormBroadcastReceiver();
        mFormBroadcastReceiver.register();
    }

    private void unregisterFormBroadcast() {
        if (mFormBroadcastReceiver == null) {
            return;
        }
        mFormBroadcastReceiver.unRegister();
        // Clearing the field lets the next creation register a fresh receiver instead of returning
        // early.
        mFormBroadcastReceiver = null;
    }
}
