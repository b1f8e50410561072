/*
 * Receives a request to finish the cast activity and hands the listener to the cast activity
 * manager, which reports the outcome through it.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import com.huawei.android.launcher.castworkspace.manager.CastActivityManager;
import com.huawei.android.launcher.communication.biconsumer.BaseBiConsumer;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.Logger;

public class FinishCastActivityConsumer extends BaseBiConsumer {
    @Override
    public String getTag() {
        return FinishCastActivityConsumer.class.getSimpleName();
    }

    @Override
    public void accept(String check, ResultListener resultListener) {
        // The string argument is never read. Only a null listener stops the request, since there
        // would be nowhere to send a result.
        if (resultListener == null) {
            Logger.warn(getTag(), "accept: check is null");
            return;
        }
        Logger.info(getTag(), "accept: ");
        CastActivityManager.getInstance().finishCastActivity(resultListener);
    }
}
