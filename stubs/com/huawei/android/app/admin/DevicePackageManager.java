/*
 * Stand-in for Huawei's enterprise device management (MDM) package API,
 * com.huawei.android.app.admin.DevicePackageManager. Its lists live in the vendor's MDM system
 * service, which an enterprise admin app fills; no such service runs here, so every list is empty.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class DevicePackageManager {
    /** Packages the admin forbids to uninstall. */
    public List<String> getDisallowedUninstallPackageList(ComponentName admin) {
        return new ArrayList<>();
    }

    /** Device admin packages that may not be deactivated. */
    public List<String> getDisabledDeactivateMdmPackageList(ComponentName admin) {
        return new ArrayList<>();
    }
}
