/*
 * Shares one focus listener that clears the right-click menu's hover when a view loses focus.
 */
package com.huawei.android.launcher.productive.utilities;

import android.view.View;

import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;

public class PcProductivityFocusUtilities {
    public static final View.OnFocusChangeListener HOVER_FOCUS_CHANGE_LISTENER = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view != null && !hasFocus) {
                // The hover is dismissed only when nothing is animating, but the button state is
                // reset on every loss of focus.
                if (!PcProductivityAnimationUtilities.isInAnimating()) {
                    PcRightMenuListener.getInstance().dismissHover(view);
                }
                PcRightMenuListener.getInstance().setButtonState(false);
            }
        }
    };

    public static void setFocusForHoverView(View view) {
        if (view == null) {
            return;
        }
        view.setOnFocusChangeListener(HOVER_FOCUS_CHANGE_LISTENER);
    }
}
