package com.huawei.android.launcher.simpleui;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;

import java.util.Arrays;
import java.util.List;

/**
 * The default order of the simple mode's system app folder: the packages of
 * R.array.simple_other_folder_default_apps come first, in that order, before the other apps.
 */
public final class SimpleOtherFolderAppsDefaultPos {
    private static SimpleOtherFolderAppsDefaultPos sInstance;

    private final List<String> mDefaultPackages;

    private SimpleOtherFolderAppsDefaultPos() {
        mDefaultPackages = Arrays.asList(LauncherApplication.getActiveInstance().getResources()
                .getStringArray(R.array.simple_other_folder_default_apps));
    }

    public static synchronized SimpleOtherFolderAppsDefaultPos getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleOtherFolderAppsDefaultPos();
        }
        return sInstance;
    }

    /**
     * Gives an app of the default list its place in it, counted from 1; any other app gets 0.
     */
    public void setSortFactor(SimpleApplicationInfo info) {
        info.mSortFactor = mDefaultPackages.indexOf(info.getPkgName()) + 1;
    }

    /**
     * Orders by the default places: placed apps first, by place; 0 when neither is placed.
     */
    public int compare(int sortFactor1, int sortFactor2) {
        boolean isPlaced1 = sortFactor1 > 0;
        boolean isPlaced2 = sortFactor2 > 0;
        if (isPlaced1 && isPlaced2) {
            return Integer.compare(sortFactor1, sortFactor2);
        }
        if (isPlaced1 != isPlaced2) {
            return isPlaced1 ? -1 : 1;
        }
        return 0;
    }
}
