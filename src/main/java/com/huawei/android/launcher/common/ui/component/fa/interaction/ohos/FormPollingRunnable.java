/*
 * Checks whether the form service is ready and, if not, posts itself again on the FA helper
 * executor's handler after 500 ms. Once the service is ready it starts the ready manager's
 * one-time work. After the retry limit it stops with a warning.
 */
package com.huawei.android.launcher.common.ui.component.fa.interaction.ohos;

import com.huawei.android.launcher.common.ui.component.fa.model.FormUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

/**
 * 轮询判断卡片服务是否生效
 */
public class FormPollingRunnable implements Runnable {
    private static final String TAG = "FormPollingRunnable";

    private static final int POLLING_INTERVAL = 500;

    private static final int MAX_POLLING_TIME = 20;

    private int mExecutedTimes = 0;

    @Override
    public void run() {
        // The count goes up before the check: runs 1 to 20 repost, and run 21 stops, so there are
        // at most 21 checks over about 10 seconds.
        mExecutedTimes++;
        boolean isFormEnable = FormUtil.isAbilityFormReady();
        Logger.info(TAG, "isFormEnable:" + isFormEnable);
        if (isFormEnable) {
            Logger.info(TAG, "form is enable, stop polling");
            FormReadyManager.getInstance().doFormReadyBusiness();
        } else {
            if (mExecutedTimes <= MAX_POLLING_TIME) {
                // Posting this same instance keeps the run count across retries; a new instance
                // would start counting again from zero.
                Executors.FA_HELPER_EXECUTOR.getHandler().postDelayed(this, POLLING_INTERVAL);
            } else {
                Logger.warn(TAG, "form service not enable too long, stop polling");
            }
        }
    }
}
