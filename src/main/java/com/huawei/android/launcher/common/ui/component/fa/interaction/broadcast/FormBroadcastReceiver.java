/*
 * Listens for four platform broadcast actions and sends each to its manager: the foundation-ready
 * event goes to the form-ready manager, and ability added, removed and updated events go to the
 * ability-changed manager along with the intent. Registration and unregistration go through the
 * application context using the filter built here. The actions in createIntentFilter must match
 * the branches in onReceive, or an event will never arrive or will only be logged as an error.
 */
package com.huawei.android.launcher.common.ui.component.fa.interaction.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.android.launcher.common.broadcast.AbsBaseBroadcastReceiver;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.ui.component.fa.interaction.ohos.FormAbilityChangedManager;
import com.huawei.android.launcher.common.ui.component.fa.interaction.ohos.FormReadyManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * 负责监听鸿蒙广播
 */
public class FormBroadcastReceiver extends AbsBaseBroadcastReceiver {
    private static final String TAG = "FormBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "The onReceive intent is null");
            return;
        }
        // The constant is the left operand of equals, so an intent with a null action reaches the
        // final warning branch instead of throwing.
        if ("usual.event.FOUNDATION_READY".equals(intent.getAction())) {
            Logger.info(TAG, "onReceive ABILITY_FORM_READY_ACTION");
            // Only the first ready call does any work; repeats are ignored by the ready manager
            // until it is released.
            FormReadyManager.getInstance().doFormReadyBusiness();
        } else if ("common.event.ABILITY_ADDED".equals(intent.getAction())) {
            Logger.info(TAG, "onReceive COMMON_EVENT_ABILITY_ADDED");
            FormAbilityChangedManager.getInstance().doAbilityAddedBusiness(intent);
        } else if ("common.event.ABILITY_REMOVED".equals(intent.getAction())) {
            Logger.info(TAG, "onReceive COMMON_EVENT_ABILITY_REMOVED");
            FormAbilityChangedManager.getInstance().doAbilityRemovedBusiness(intent);
        } else if ("common.event.ABILITY_UPDATED".equals(intent.getAction())) {
            Logger.info(TAG, "onReceive COMMON_EVENT_ABILITY_UPDATED");
            FormAbilityChangedManager.getInstance().doAbilityUpdatedBusiness(intent);
        } else {
            Logger.warn(TAG, " onReceive with error intent action");
        }
    }

    @Override
    public String getIntentAction() {
        // This receiver takes its actions from createIntentFilter, not from a single action
        // string.
        return null;
    }

    @Override
    public void register() {
        // Registering on the application context ties the receiver's lifetime to the application,
        // not to any one screen.
        AbsBaseLauncherApplication.getApplication()
            .registerReceiver(this, createIntentFilter());
    }

    @Override
    public void unRegister() {
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so this must follow a register call.
        AbsBaseLauncherApplication.getApplication().unregisterReceiver(this);
    }

    @Override
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("usual.event.FOUNDATION_READY");
        filter.addAction("common.event.ABILITY_UPDATED");
        filter.addAction("common.event.ABILITY_REMOVED");
        filter.addAction("common.event.ABILITY_ADDED");
        return filter;
    }
}
