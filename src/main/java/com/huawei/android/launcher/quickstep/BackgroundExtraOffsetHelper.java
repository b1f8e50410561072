package com.huawei.android.launcher.quickstep;

import android.content.Context;

import com.huawei.android.launcher.quickstep.util.LayoutUtils;

/**
 * While the home screen stands shrunk behind the recents (background state), a page scroll that
 * starts at a touch has to make up, once, for the distance between the touch and where that point
 * is drawn on the shrunk page: that correction goes with the first move after the touch.
 */
public class BackgroundExtraOffsetHelper {
    private int mPendingOffset;

    public void initExtraOffsetParamsOnDown(Context context, float downX) {
        float scale = LayoutUtils.getRecentScale();
        if (context == null || scale <= 0f || scale >= 1f) {
            mPendingOffset = 0;
            return;
        }
        float center = context.getResources().getDisplayMetrics().widthPixels / 2f;
        mPendingOffset = Math.round((downX - center) * (1f / scale - 1f));
    }

    /**
     * The correction still to apply; it is given once.
     */
    public int getBackgroundStateExtraOffset() {
        int offset = mPendingOffset;
        mPendingOffset = 0;
        return offset;
    }
}
