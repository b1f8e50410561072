/*
 * A launcher state that draws workspace pages at alpha 0 and reports 0.9 for workspace scale and
 * translation; the public constructor supplies container type 0 and flag 1048.
 */
package com.huawei.android.launcher.quickstep;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.util.LauncherState;

public class HomePendingState extends LauncherState {
    public HomePendingState(int id) {
        this(id, 0, 1048);
    }

    protected HomePendingState(int id, int containerType, int flag) {
        super(id, 1, containerType, flag);
    }

    @Override
    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        return getDefaultAlphaProvider(0f);
    }

    @Override
    public float getWorkspaceScaleAndTranslation(Launcher launcher) {
        return 0.9f;
    }
}
