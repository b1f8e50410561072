/*
 * Builds the view for a form item from its CastMetaData, using a new FormManager on each call.
 * When the metadata is null or FormManager returns an empty Optional, it returns a blank View, so
 * callers always get a non-null view.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.castworkspace.component.fa.FormManager;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.entity.CastMetaData;

/**
 * 加载卡片策略
 */
public class AbilityFormLoadPolicy extends BaseItemLoadPolicy {
    private static final String TAG = "AbilityFormLoadPolicy";
    /**
     * Holds the same context that the constructor also passes to BaseItemLoadPolicy's mContext.
     */
    private final Context mContext;
    private final CastMetaData mCastMetaData;

    public AbilityFormLoadPolicy(Context context, CastMetaData castMetaData) {
        super(context);
        mContext = context;
        mCastMetaData = castMetaData;
    }

    @Override
    public View getItemView() {
        if (mCastMetaData == null) {
            Logger.info(TAG, "AbilityFormLoadPolicy getItemView with null CastMetaData");
            return new View(mContext);
        }
        FormManager formManager = new FormManager(mContext);
        View formView = formManager.createFormView(mCastMetaData, false).orElse(null);
        if (formView == null) {
            Logger.warn(TAG, "add form view with null formView");
            formView = new View(mContext);
        }
        return formView;
    }
}
