/*
 * Shows a long uninstall-done toast, but only when the read-only property
 * ro.config.show_uninstall_toast is true. It does this by posting a small runnable onto the given
 * view's message queue 10 ms later; a null context or view, or the property unset, shows nothing.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * HwCustUninstallToastHelperImpl.
 */
public class HwCustUninstallToastHelperImpl extends HwCustUninstallToastHelper {

    private static final long DELAY_MILLS = 10;

    @Override
    public void showUninstalledToast(final Context context, final View paramView) {
        if (context == null || paramView == null) {
            return;
        }
        if (SystemPropertiesEx.getBoolean("ro.config.show_uninstall_toast", false)) {
            // The delay is in milliseconds, as postDelayed expects.
            paramView.postDelayed(new HwCustUninstallToastRunnable(context), DELAY_MILLS);
        }
    }

    /**
     * Holds only the context, so the toast is built when the post runs.
     */
    static class HwCustUninstallToastRunnable implements Runnable {
        Context mContext;

        HwCustUninstallToastRunnable(Context context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            LauncherApplication.showToast(mContext, R.string.uninstall_done, Toast.LENGTH_LONG);
        }
    }
}
