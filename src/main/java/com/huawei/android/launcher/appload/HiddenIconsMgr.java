package com.huawei.android.launcher.appload;

import android.content.ComponentName;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hidden Icons Manager
 *
 */
public class HiddenIconsMgr {
    /**
     * These packages are hidden regardless of the list passed to setHiddenIcons.
     */
    private static final Set<String> HIDDEN_SET = new HashSet<>(Arrays.asList(
            "com.huawei.android.launcher",
            "com.huawei.ohos.hiwindow", "com.android.settings","com.huawei.systemmanager","com.huawei.himovie",
            "com.huawei.search","com.huawei.hwsearch"));

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static HiddenIconsMgr sInstance;
    /**
     * Stays null until setHiddenIcons is called. isHidden treats null like an empty list.
     */
    private List<ComponentName> mHiddenIcons = null;

    /**
     * HiddenIconsMgr instance
     *
     * @return HiddenIconsMgr
     */
    public static synchronized HiddenIconsMgr getInstance() {
        if (sInstance == null) {
            sInstance = new HiddenIconsMgr();
        }

        return sInstance;
    }

    /**
     * Judge if icon is hidden
     *
     * @param packageName packageName
     * @return isHidden
     */
    public boolean isHidden(String packageName) {
        // A null or empty package name is never reported as hidden.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (HIDDEN_SET.contains(packageName)) {
            return true;
        }

        // Only the package part is compared, so hiding any one component hides the whole package.
        if (mHiddenIcons != null && !mHiddenIcons.isEmpty()) {
            for (ComponentName info : mHiddenIcons) {
                if (packageName.equals(info.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * return list of hidden icons
     *
     * @return hidden icons list
     */
    public List<ComponentName> getHiddenIcons() {
        // Returns the stored list itself, which may be null.
        return mHiddenIcons;
    }

    /**
     * Set list of hidden icons
     *
     * @param componentNameList hidden icons list
     */
    public void setHiddenIcons(List<ComponentName> componentNameList) {
        // The caller's list is kept by reference, so later changes to it affect isHidden. Passing
        // null clears the list.
        mHiddenIcons = componentNameList;
    }
}
