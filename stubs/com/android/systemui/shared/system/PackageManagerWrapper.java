/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.PackageManagerWrapper (not
 * served by any registry): package queries across users, handed on to the framework's package manager.
 */
package com.android.systemui.shared.system;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.List;

public class PackageManagerWrapper {
    private static final PackageManagerWrapper INSTANCE = new PackageManagerWrapper();

    public static PackageManagerWrapper getInstance() {
        return INSTANCE;
    }

    /** The activity as installed for the user, or null when it is not there. */
    public ActivityInfo getActivityInfo(ComponentName componentName, int userId) {
        try {
            return AppGlobals.getInitialApplication().createContextAsUser(UserHandle.of(userId), 0)
                    .getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Fills allHomeCandidates with the home screens; returns the one set as default, or null. */
    public ComponentName getHomeActivities(List<ResolveInfo> allHomeCandidates) {
        return AppGlobals.getInitialApplication().getPackageManager().getHomeActivities(allHomeCandidates);
    }

    /** The activity that the intent starts for the calling user, or null when none does. */
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        try {
            return AppGlobals.getPackageManager().resolveIntent(intent, null, flags, UserHandle.myUserId());
        } catch (RemoteException e) {
            return null;
        }
    }
}
