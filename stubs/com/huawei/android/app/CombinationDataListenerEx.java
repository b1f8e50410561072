/*
 * Stand-in for the vendor framework's combination (app pair) data listener interface
 * (com.huawei.android.app.CombinationDataListenerEx). The launcher implements it through a dynamic
 * proxy and registers it with the window manager, which calls onCombDataChange when a combination
 * is added, changed or removed. Android's window manager has no such registration, so no call arrives.
 */
package com.huawei.android.app;

import android.os.Bundle;

public interface CombinationDataListenerEx {
    void onCombDataChange(Bundle combData, int changeType);
}
