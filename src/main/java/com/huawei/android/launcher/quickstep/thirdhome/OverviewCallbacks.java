package com.huawei.android.launcher.quickstep.thirdhome;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.views.ActivityContext;

/**
 * What the overview does to the activity under it when a recents gesture is taken over.
 */
public class OverviewCallbacks {
    private final ActivityContext mActivity;

    private OverviewCallbacks(ActivityContext activity) {
        mActivity = activity;
    }

    public static OverviewCallbacks get(ActivityContext activity) {
        return new OverviewCallbacks(activity);
    }

    /** Closes the activity's open floating views (popups, sheets) at once. */
    public void closeAllWindows() {
        AbstractFloatingView.closeAllOpenViews(mActivity, false);
    }
}
