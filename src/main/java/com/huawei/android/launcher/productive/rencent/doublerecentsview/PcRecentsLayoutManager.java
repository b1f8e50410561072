package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.content.Context;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;

/**
 * Chooses the layout of the PC recents: whether the device and the scene take the double (multi
 * row) layout follows RecentsLayoutManager; the calculator is the multi-row one, the only PC one.
 */
public final class PcRecentsLayoutManager {
    private PcRecentsLayoutManager() {
    }

    public static PcRecentsLayoutCalculator getRecentsViewCal(Context context, PcRecentsView recentsView) {
        PcRecentsLayoutCalculator cal = new PcMultiRowRecentsLayoutCal();
        cal.init(context, recentsView);
        return cal;
    }

    public static boolean isDeviceSupportDouble() {
        return RecentsLayoutManager.isDeviceSupportDouble();
    }

    public static boolean isSceneSupportDouble() {
        return RecentsLayoutManager.isSceneSupportDouble();
    }

    /** The PC recents have the multi-row calculator only: they change to it unless they show no task. */
    public static boolean needChangeToDouble() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        PcRecentsView recentsView = launcher == null ? null : launcher.getRecentOverviewPanel();
        return recentsView != null && !recentsView.isShowEmptyMessage();
    }
}
