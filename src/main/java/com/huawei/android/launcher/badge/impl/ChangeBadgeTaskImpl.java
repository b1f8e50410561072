package com.huawei.android.launcher.badge.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.ProviderCallUtils;

/**
 * An app sets the unread count of one of its activities (extras "package", "class" and
 * "badgenumber"): the count is kept in the badge table, and the activity's icons show it.
 */
class ChangeBadgeTaskImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle extras = params.getExtras();
        LauncherApplication app = LauncherApplication.getActiveInstance();
        LauncherProvider provider = app == null ? null : app.getLauncherProvider();
        if (extras != null && provider != null) {
            ProviderCallUtils.notifyBadgeDatabase(context, provider.getDatabaseHelper(), extras.getString("package"),
                    extras.getString("class"), extras.getInt("badgenumber"));
        }
        return new Bundle();
    }
}
