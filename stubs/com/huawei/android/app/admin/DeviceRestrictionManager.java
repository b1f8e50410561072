/*
 * Stand-in for Huawei's enterprise device management (MDM) restriction API,
 * com.huawei.android.app.admin.DeviceRestrictionManager. Its policies live in the vendor's MDM
 * system service, which an enterprise admin app fills; no such service runs here, so no policy is
 * set and nothing is restricted.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

public class DeviceRestrictionManager {
    public boolean isApplicationDisabled(ComponentName admin, String packageName) {
        return false;
    }

    public boolean isHomeButtonDisabled(ComponentName admin) {
        return false;
    }

    public boolean isTaskButtonDisabled(ComponentName admin) {
        return false;
    }
}
