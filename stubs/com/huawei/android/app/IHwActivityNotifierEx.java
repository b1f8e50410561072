/*
 * Stand-in for Huawei's framework class com.huawei.android.app.IHwActivityNotifierEx: the callback that
 * the system server's activity events would call with their extras. That service is not on this host
 * (ActivityManagerEx.registerHwActivityNotifier only logs), so it is never called here.
 */
package com.huawei.android.app;

import android.os.Bundle;

public abstract class IHwActivityNotifierEx {
    public abstract void call(Bundle extras);
}
