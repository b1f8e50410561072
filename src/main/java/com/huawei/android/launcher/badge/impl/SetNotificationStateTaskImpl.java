/*
 * Applies a batch of per-package notification states sent in the extras. The "state" extra must be
 * a serialized ArrayList of Bundles. Each Bundle gives a package name, a state and a user id,
 * which go to RightTopMarkUpdaterManager.setNotificationState one by one. Null, non-list or empty
 * input is logged and ignored, and an empty Bundle is always returned.
 */
package com.huawei.android.launcher.badge.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

class SetNotificationStateTaskImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle extras = params.getExtras();
        if (extras == null) {
            Logger.err("SetNotificationStateBusinessImpl ", " callSetNotificationState(), extras is null");
            return new Bundle();
        }
        Serializable serializable = extras.getSerializable("state");
        if (serializable == null) {
            Logger.err("SetNotificationStateBusinessImpl ", " callSetNotificationState(), serializable is null");
            return new Bundle();
        }
        // Any Serializable other than an ArrayList falls through to the error log and changes
        // nothing.
        if (serializable instanceof ArrayList) {
            @SuppressWarnings("unchecked")
            ArrayList<Bundle> stateBundleList = (ArrayList<Bundle>)serializable;
            // An empty list is logged as an error and returns before any state is touched.
            if (stateBundleList.size() == 0) {
                Logger.err("SetNotificationStateBusinessImpl ",
                    " callSetNotificationState(), stateBundleList is empty");
                return new Bundle();
            }

            for (final Bundle bundle : stateBundleList) {
                // A null element is skipped so the rest of the batch still applies.
                if (bundle == null) {
                    continue;
                }
                String packageName = bundle.getString("packageName");
                // Missing keys read as defaults: state false and userId 0. A Bundle without
                // "packageName" passes null on as the package name.
                boolean state = bundle.getBoolean("state");
                int userId = bundle.getInt("userId");
                RightTopMarkUpdaterManager.setNotificationState(packageName, state, userId);
            }
        } else {
            Logger.err("SetNotificationStateBusinessImpl ", "callSetNotificationState, extras is invalid ArrayList");
        }
        return new Bundle();
    }
}
