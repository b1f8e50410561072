/*
 * Stand-in for Huawei's enterprise device management (MDM) application API,
 * com.huawei.android.app.admin.DeviceApplicationManager. Its lists live in the vendor's MDM system
 * service, which an enterprise admin app fills; no such service runs here, so every list is empty
 * and no single-app mode is set.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class DeviceApplicationManager {
    public List<String> getDisallowedRunningApp(ComponentName admin) {
        return new ArrayList<>();
    }

    public List<String> getPersistentApp(ComponentName admin) {
        return new ArrayList<>();
    }

    public String getSingleApp(ComponentName admin) {
        return null;
    }
}
