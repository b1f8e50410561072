/*
 * Inflates the cast_application layout for an app icon item and, when the root is a
 * CastBubbleTextViewLayout, fills it from the metadata and the container type. The view is
 * inflated without a parent, so the caller must attach it and supply its layout params.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.entity.CastMetaData;

/**
 * 投屏应用加载
 *
 */
public class ApplicationLoadPolicy extends BaseItemLoadPolicy {
    private final Context mContext;
    private final CastMetaData mCastMetaData;
    private final int mContainerType;

    public ApplicationLoadPolicy(Context context, CastMetaData castMetaData, int containerType) {
        super(context);
        mContext = context;
        mCastMetaData = castMetaData;
        mContainerType = containerType;
    }

    @Override
    public View getItemView() {
        View castApplication =
            LayoutInflater.from(mContext).inflate(R.layout.cast_application, null, false);
        // If the layout root is any other type, the view is returned as inflated, with no data
        // bound to it.
        if (castApplication instanceof CastBubbleTextViewLayout) {
            ((CastBubbleTextViewLayout) castApplication).updateView(mCastMetaData, mContainerType);
        }
        return castApplication;
    }
}
