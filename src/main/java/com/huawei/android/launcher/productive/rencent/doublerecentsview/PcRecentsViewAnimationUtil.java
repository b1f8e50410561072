package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.view.View;

import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;

/**
 * Starts the PC recents in the double (multi row) layout: the recents turn multi while the flag
 * read by getIsChangingToMulti is up, then, for an entry from an app that is not the three-key
 * navigation, the pages start two slots to the left so that the entry animation brings them in.
 */
public final class PcRecentsViewAnimationUtil {
    private static boolean sIsChangingToMulti = false;

    private PcRecentsViewAnimationUtil() {
    }

    public static void doInitAnimForDouble(boolean isFromApp, boolean isFromThreeKey, PcRecentsView recentsView,
            boolean isFromNegative) {
        if (recentsView == null) {
            return;
        }
        sIsChangingToMulti = true;
        PcRecentsViewUtil.setRecentsToMulti(recentsView);
        sIsChangingToMulti = false;
        if (!isFromApp || isFromThreeKey || isFromNegative) {
            return;
        }
        for (int index = 0; index < recentsView.getChildCount(); index++) {
            View taskView = recentsView.getPageAt(index);
            taskView.setTranslationX(-(taskView.getWidth() + recentsView.getPageSpacing()) * 2);
        }
    }

    public static boolean getIsChangingToMulti() {
        return sIsChangingToMulti;
    }
}
