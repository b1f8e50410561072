package com.huawei.android.launcher.badge.impl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;

/**
 * One method that other apps reach through the launcher provider's call(): a call method handler
 * maps each method name to its task.
 */
public interface ICallMethodTask {
    /**
     * Does the work of the method and returns its answer to the caller, or null.
     */
    Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params);
}
