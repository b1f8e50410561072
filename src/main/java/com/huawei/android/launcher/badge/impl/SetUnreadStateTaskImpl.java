/*
 * Stores one unread-badge flag for a single package, class and user, keyed as
 * "package|class|user". BadgeCallMethodHandler is told to redraw that entry only when the stored
 * value actually changes.
 */
package com.huawei.android.launcher.badge.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

class SetUnreadStateTaskImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle extras = params.getExtras();
        if (extras == null) {
            return new Bundle();
        }
        Logger.info("SetUnreadStateTaskImpl ", "callSetUnreadState(), extras is " + extras.toString());
        String packageName = extras.getString("packageName");
        String className = extras.getString("className");
        // Without a "userId" extra, the calling process's own user id is used.
        int userId = extras.getInt("userId", UserHandleEx.myUserId());
        boolean state = extras.getBoolean("state");
        // The old value is read before the write so a change can be detected. For example, package
        // "a", class "a.Main" and user 0 give the key "a|a.Main|0".
        boolean oldState = BadgeIconSwitchPreference.getUnreadState(packageName + "|" + className + "|" + userId);
        BadgeIconSwitchPreference.setUnreadState(packageName + "|" + className + "|" + userId, state);
        // Writing the same value again skips the badge update, so repeated calls do not trigger
        // redundant redraws.
        if (state != oldState) {
            BadgeCallMethodHandler.unreadBadgeStateUpdate(packageName, className, userId);
        }
        return new Bundle();
    }
}
