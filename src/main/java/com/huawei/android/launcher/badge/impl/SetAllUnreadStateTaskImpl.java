/*
 * Handles a call that sets one unread state for all entries at once, taking the flag from the
 * "state" extra and passing it to BadgeCallMethodHandler.
 */
package com.huawei.android.launcher.badge.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

class SetAllUnreadStateTaskImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle extras = params.getExtras();
        if (extras == null) {
            return new Bundle();
        }
        Logger.info("SetAllUnreadStateTaskImpl ", "callSetAllUnreadStates(), extras is " + extras.toString());
        // A missing "state" key reads as false.
        boolean state = extras.getBoolean("state");
        BadgeCallMethodHandler.setAllUnreadStates(state);
        return new Bundle();
    }
}
