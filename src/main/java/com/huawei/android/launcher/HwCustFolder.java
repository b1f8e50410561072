package com.huawei.android.launcher;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

/**
 * Default hooks: no swipe tip is shown, the tip is reported as not showing, and the setting is
 * treated as off. HwCustFolderImpl supplies real behaviour.
 */
public class HwCustFolder {
    private static final String TAG = "HwCustFolder";

    /**
     * Show folder swipe tip.
     *
     * @param clingController
     * @param folder
     */
    public void showFolderSwipeTip(ClingController clingController, Folder folder) {
        Logger.verbose(TAG, "showFolderSwipeTip");
    }

    /**
     * Dismiss folder swipe tip.
     *
     * @param clingController
     */
    public void dismissFolderSwipeTip(ClingController clingController) {
        Logger.verbose(TAG, "dismissFolderSwipeTip");
    }

    /**
     * Is folder swipe tip showing.
     *
     * @param clingController
     * @return true if showing.
     */
    public boolean isFolderSwipeTipShowing(ClingController clingController) {
        return false;
    }

    /**
     * Is show folder swipe tip.
     *
     * @param context app context.
     * @return true
     */
    public boolean isShowFolderSwipe(Context context) {
        return false;
    }
}
