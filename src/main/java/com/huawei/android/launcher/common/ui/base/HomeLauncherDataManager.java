/*
 * Eager singleton that receives the home launcher's root view and registers with
 * SingletonsManager, so its releaseResource runs when a launcher activity is destroyed.
 */
package com.huawei.android.launcher.common.ui.base;

import android.content.Context;
import android.view.View;

public class HomeLauncherDataManager implements ISingleton {
    private static final HomeLauncherDataManager INSTANCE = new HomeLauncherDataManager();

    private HomeLauncherDataManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static HomeLauncherDataManager getInstance() {
        return INSTANCE;
    }

    public void setLauncherRootView(View rootView){

    }

    @Override
    public void releaseResource(Context context) {
    }
}
