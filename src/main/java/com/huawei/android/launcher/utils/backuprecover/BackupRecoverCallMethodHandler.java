/*
 * Handles backup and recover provider calls by mapping method-name strings to task objects and
 * gating each call before it runs. getBusinessMap exposes the shared name-to-task table.
 * isPermissionSatisfy refuses calls in safe mode and otherwise enforces the launcher provider's
 * write permission against the calling process. A failed permission check surfaces as a
 * SecurityException, not a false result.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.ContentProvider;
import android.content.Context;
import android.os.Binder;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.SafeModeManager;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodHandler;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class BackupRecoverCallMethodHandler extends BaseCallMethodHandler {
    /**
     * Built once when the class loads and shared by every instance; it holds six entries, so the
     * initial capacity of 8 covers them.
     */
    private static final Map<String, ICallMethodTask> BUSINESS_MAP = new HashMap<String, ICallMethodTask>(8) {
        {
            put("backup_query", new BackupQueryMethodImpl());
            put("backup_recover_start", new BackupRecoverStartMethodImpl());
            put("backup_recover_complete", new BackupRecoverCompleteMethodImpl());
            put("callDownloadAppOrder", new DownloadAppOrderMethodImpl());
            put("checkSupportCloudbackup", new SupportCloudBackupCallMethodImpl());
            put("callSetCloudRestoreState", new CloudRestoreCallMethodImpl());
        }
    };

    @Override
    public boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams params) {
        // In safe mode the call is refused outright and no permission check runs.
        if (SafeModeManager.isSafeMode(LauncherProvider.getProviderContext())) {
            return false;
        }
        // Returning true is reached only if checkWritePermission does not throw.
        checkWritePermission();
        return true;
    }

    public static void checkWritePermission() {
        LauncherApplication activeInstance = LauncherApplication.getActiveInstance();
        // If the application or provider is not ready yet, the permission cannot be checked and the
        // call is refused.
        if (activeInstance == null || activeInstance.getLauncherProvider() == null) {
            Logger.warn("BackupRecoverCallMethodHandler", "checkPermission's input parameters occurs null exception");
            throw new SecurityException("Permission Denial: launcher provider is not ready");
        }
        ContentProvider launcherProvider = LauncherApplication.getActiveInstance().getLauncherProvider();
        // The Binder calling uid and pid identify the process that made the current IPC call.
        int uid = Binder.getCallingUid();
        Context context = launcherProvider.getContext();
        String permission = launcherProvider.getWritePermission();
        int pid = Binder.getCallingPid();
        // If the provider declares no write permission, every caller passes.
        if (permission == null) {
            return;
        }
        // enforcePermission throws a SecurityException when the caller's pid and uid lack the
        // permission.
        context.enforcePermission(permission, pid, uid,
                "Permission Denial: reading "
                        + launcherProvider.getClass().getName() + " from pid="
                        + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid()
                        + " requires " + permission);
    }

    /**
     * Hands out the static map itself, so every handler instance sees the same tasks.
     */
    @Override
    protected Map<String, ICallMethodTask> getBusinessMap() {
        return BUSINESS_MAP;
    }
}
