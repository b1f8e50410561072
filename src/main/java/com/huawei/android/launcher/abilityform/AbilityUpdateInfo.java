package com.huawei.android.launcher.abilityform;

import android.text.TextUtils;

/**
 * form update info.
 *
 */
public class AbilityUpdateInfo {
    /**
     * the cloned bundle name of mBundleName.
     */
    private String mRelatedBundleName;

    /**
     * the bundle name of the update form.
     */
    private String mBundleName;

    /**
     * AbilityUpdateInfo constructor.
     *
     * @param relatedBundleName the cloned bundle name of bundleName
     * @param bundleName  the bundle name of the update form
     */
    public AbilityUpdateInfo(String relatedBundleName, String bundleName) {
        mRelatedBundleName = relatedBundleName;
        mBundleName = bundleName;
    }

    /**
     * the bundle name to match the form.
     *
     * @return the bundle name to match the form
     */
    public String getInfoPackageName() {
        // The clone's bundle name wins when set. Null and empty both fall back to mBundleName.
        return TextUtils.isEmpty(mRelatedBundleName) ? mBundleName : mRelatedBundleName;
    }

    @Override
    public String toString() {
        return "AbilityUpdateInfo:{bundleName = " + mBundleName
            + ", relatedBundleName = " + mRelatedBundleName + "}";
    }

    public String getBundleName() {
        return mBundleName;
    }

    public String getRelatedBundleName() {
        return mRelatedBundleName;
    }
}
