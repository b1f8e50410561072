package com.huawei.android.launcher.common.dialog;

import android.view.View;

/**
 * Launcher util to do which touch event will be consumed when dialog on.
 */
public class DialogLauncherTouchEventConsumeHelper {
    /**
     * whether to support consume a long click event on launcher while showing dialog.
     *
     * @param ignoreViewId ignored view.
     * @return true means consume this long click event, otherwise not.
     */
    public static boolean isConsumeLongClickEvent(View ignoreViewId) {
        // Always false, whatever view is passed (null included), so no long click is consumed
        // while a dialog shows.
        return false;
    }
}
