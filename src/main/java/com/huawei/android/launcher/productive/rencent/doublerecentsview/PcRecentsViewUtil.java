package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;

/**
 * Switches the PC recents between one row and several.
 */
public final class PcRecentsViewUtil {
    private PcRecentsViewUtil() {
    }

    /**
     * Turns the recents to several rows when a switch to double is wanted and tasks are shown.
     */
    public static void setRecentsToMulti(PcRecentsView recentsView) {
        if (recentsView == null || !PcRecentsLayoutManager.needChangeToDouble() || recentsView.isShowEmptyMessage()) {
            return;
        }
        RecentsLayoutManager.setNeedDouble(true);
        recentsView.reloadRecents();
    }
}
