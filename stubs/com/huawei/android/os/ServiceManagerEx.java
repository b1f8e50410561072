/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.ServiceManagerEx, which no registry
 * serves: it hands on to android.os.ServiceManager (null for a service the system does not have).
 */
package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerEx {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
