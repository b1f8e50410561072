/*
 * Builds a FormGroupView from a list of form metadata entries and the group's own metadata. Unlike
 * the other policies, it has no blank-view fallback and returns whatever FormGroupView builds.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.castworkspace.component.fa.FormGroupView;
import com.huawei.android.launcher.entity.CastMetaData;

import java.util.List;

/**
 * ability Form组
 *
 */
public class CastAbilityFormGroupLoadPolicy extends BaseItemLoadPolicy {
    private final List<CastMetaData> mMetaDataList;
    private final CastMetaData mGroupMetadata;

    public CastAbilityFormGroupLoadPolicy(Context context, List<CastMetaData> metaDataList,
        CastMetaData groupMetadata) {
        super(context);
        this.mMetaDataList = metaDataList;
        this.mGroupMetadata = groupMetadata;
    }

    @Override
    public View getItemView() {
        return new FormGroupView(mContext, mMetaDataList, mGroupMetadata);
    }
}
