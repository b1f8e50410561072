/*
 * Returns the index of the workspace page that is currently shown, read from the running Launcher,
 * under the key "currentScreenIndex".
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;

/**
 * 外部调用 查询当前桌面左右第几页
 *
 */
public class GetLauncherScreenIndexImp implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle bundle = new Bundle();
        Launcher launcher = Launcher.getLauncher();
        // When no Launcher instance exists, the Bundle comes back without the key, so callers must
        // check that the key is present.
        if (launcher == null) {
            return bundle;
        }
        int currentWorkspaceScreen = launcher.getCurrentWorkspaceScreen();
        bundle.putInt("currentScreenIndex", currentWorkspaceScreen);
        return bundle;
    }
}
