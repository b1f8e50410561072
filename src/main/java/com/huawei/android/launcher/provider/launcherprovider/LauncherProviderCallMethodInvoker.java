/*
 * Builds the fixed handler chain consulted for each provider call. Each registration appends
 * behind the current tail, so a method name is offered to handlers in the order registered here,
 * and the first handler that claims it answers.
 */
package com.huawei.android.launcher.provider.launcherprovider;

import com.huawei.android.launcher.abilityform.AbilityFormCallMethodHandler;
import com.huawei.android.launcher.abilityform.external.XiaoYiCallMethodHandler;
import com.huawei.android.launcher.badge.impl.BadgeCallMethodHandler;
import com.huawei.android.launcher.hiboard.HiBoardCallMethodHandler;
import com.huawei.android.launcher.utils.backuprecover.BackupRecoverCallMethodHandler;

/**
 * invoker of call method in launcher provider
 *
 */
public class LauncherProviderCallMethodInvoker extends BaseCallMethodInvoker {
    public LauncherProviderCallMethodInvoker() {
        initHandler();
    }

    private void initHandler() {
        // Head and tail must both be set before registering, because registration links from the
        // tail.
        mLastHandler = mMethodHandler = new XiaoYiCallMethodHandler();
        registerMethodHandler(new BadgeCallMethodHandler());
        registerMethodHandler(new HiBoardCallMethodHandler());
        registerMethodHandler(new StateCallMethodHandler());
        registerMethodHandler(new AbilityFormCallMethodHandler());
        registerMethodHandler(new BackupRecoverCallMethodHandler());
    }
}
