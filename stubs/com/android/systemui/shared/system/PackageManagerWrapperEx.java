/*
 * Stand-in for the vendor system UI's shared class com.android.systemui.shared.system.PackageManagerWrapperEx
 * (not served by any registry): whether an app marks its user data as fragile (android:hasFragileUserData),
 * read from the framework's package manager for the calling user.
 */
package com.android.systemui.shared.system;

import android.app.AppGlobals;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.os.UserHandle;

public class PackageManagerWrapperEx {
    private static final PackageManagerWrapperEx INSTANCE = new PackageManagerWrapperEx();

    public static PackageManagerWrapperEx getInstance() {
        return INSTANCE;
    }

    /** True when the installed app asks to offer keeping its data on uninstall. */
    public boolean getFragileUserDataStatus(String packageName) {
        try {
            ApplicationInfo info = AppGlobals.getPackageManager().getApplicationInfo(packageName, 0L,
                    UserHandle.myUserId());
            return info != null && info.hasFragileUserData();
        } catch (RemoteException | RuntimeException e) {
            return false;
        }
    }
}
