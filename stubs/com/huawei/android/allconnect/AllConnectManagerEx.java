/*
 * Stand-in for Huawei's com.huawei.android.allconnect.AllConnectManagerEx, which lists the tasks running
 * across the user's devices. No other device is connected here, so there are none.
 */
package com.huawei.android.allconnect;

import android.allconnect.DistributedTaskInfo;

import java.util.Collections;
import java.util.List;

public class AllConnectManagerEx {
    private static final AllConnectManagerEx INSTANCE = new AllConnectManagerEx();

    public static AllConnectManagerEx getInstance() {
        return INSTANCE;
    }

    public List<DistributedTaskInfo> getDistributedTaskInfos() {
        return Collections.emptyList();
    }
}
