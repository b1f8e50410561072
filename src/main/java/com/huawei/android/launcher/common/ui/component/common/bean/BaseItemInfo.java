package com.huawei.android.launcher.common.ui.component.common.bean;

import android.content.ComponentName;

import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.utils.search.TitleProvider;

/**
 * Base info of ItemInfo hierarchy
 *
 */
public class BaseItemInfo implements TitleProvider {
    /**
     * meta data
     */
    private MetaData mMetaData;

    /**
     * Get MetaData
     *
     * @return MetaData
     */
    public MetaData getMetaData() {
        return mMetaData;
    }

    /**
     * Set metadata
     *
     * @param metaData MetaData to set
     */
    public void setMetaData(MetaData metaData) {
        mMetaData = metaData;
    }

    /**
     * get pkg name use intent info
     *
     * @return pkg name
     */
    public String getPkgName() {
        // A missing metadata, intent or component yields an empty string, never null.
        if (mMetaData == null || mMetaData.getIntent() == null || mMetaData.getIntent().getComponent() == null) {
            return "";
        }
        return mMetaData.getIntent().getComponent().getPackageName();
    }

    /**
     * get component name use intent info
     *
     * @return component name
     */
    public ComponentName getComponentName() {
        // Unlike getPkgName, a missing link yields null here.
        if (mMetaData == null || mMetaData.getIntent() == null || mMetaData.getIntent().getComponent() == null) {
            return null;
        }
        return mMetaData.getIntent().getComponent();
    }

    /**
     * get profile id use intent info
     *
     * @return profile id
     */
    public long getUserId() {
        // Returns 0 unless the intent names a component, even though the profile id is read from
        // the metadata itself.
        if (mMetaData == null || mMetaData.getIntent() == null || mMetaData.getIntent().getComponent() == null) {
            return 0l;
        }
        return mMetaData.getProfileId();
    }

    /**
     * Set business type
     *
     * @param businessType int representing business type
     */
    public void setBusinessType(int businessType) {
    }

    /**
     * Get title of item
     *
     * @return Title of item
     */
    @Override
    public CharSequence getTitle() {
        // Null when no metadata is set.
        return mMetaData != null ? mMetaData.getTitle() : null;
    }
}
