/*
 * Disables one package for the current user on a background thread, then shows a completion toast
 * on the UI thread. The constructor rejects a null context or an empty package name, and the
 * caller starts the work with execute().
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.unlock.LauncherPackageManager;

public class HwCustAppDisablerImpl extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "AppDisabler ";
    private static final boolean LOG_DBG = false;
    final String mPackageName;
    final PackageManager mPm;
    private Context mContext;

    public HwCustAppDisablerImpl(Context context, String packageName) {
        // A null context raises the same exception, even though the message mentions only the
        // package name.
        if (context == null || TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("Package name cannot be null");
        }
        mPm = context.getPackageManager();
        mPackageName = packageName;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The package is set to COMPONENT_ENABLED_STATE_DISABLED_USER with flags 0. Nothing is
        // done when there is no PackageManager.
        if (mPm != null) {
            // Disable the specified package name
            LauncherPackageManager.setApplicationEnabledSetting(mPackageName, mPm, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mContext == null) {
            return;
        }
        // The toast depends only on having a PackageManager; the outcome of the disable call is
        // not checked.
        if (mPm != null) {
            LauncherApplication.showToast(mContext.getApplicationContext(), R.string.disable_complete,
                    Toast.LENGTH_SHORT);
        }
    }
}
