/*
 * Stand-in for Huawei's framework class com.huawei.android.app.IHwActivityNotifierEx: a callback that
 * ActivityManagerEx.registerHwActivityNotifier keeps and calls with the event's extras.
 */
package com.huawei.android.app;

import android.os.Bundle;

public abstract class IHwActivityNotifierEx {
    public abstract void call(Bundle extras);
}
