/*
 * Turns the global badge switch on or off from the "state" extra. It stores the value under
 * "badge_switch_state" and then asks BadgeCallMethodHandler to update the views.
 */
package com.huawei.android.launcher.badge.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.preference.BadgeIconSwitchPreference;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

class SetBadgeStateTaskImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle extras = params.getExtras();
        if (extras == null) {
            return new Bundle();
        }
        Logger.info("SetBadgeStateBusinessImpl ", "callSetBadgeState(), extras is " + extras.toString());
        // A missing "state" key reads as false, which switches badges off.
        boolean state = extras.getBoolean("state");
        BadgeIconSwitchPreference.setUnreadState("badge_switch_state", state);
        // Runs only after the preference is written, so the view update follows the new switch
        // value.
        BadgeCallMethodHandler.updateViewBadgeState();
        return new Bundle();
    }
}
