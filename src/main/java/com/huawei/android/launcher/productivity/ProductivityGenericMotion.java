/*
 * Applies hover highlighting to launcher views from generic motion events and tracks which view
 * holds it. Events are ignored for a view that sits in another workspace during editing. Hover
 * enter gives the view focus, clears the previous focus background, sets the hover background and
 * records the view, unless a widget right-press or a desk-settings event is active. Hover exit
 * always restores the exit colour and resets the right-press state and the previous icon.
 */
package com.huawei.android.launcher.productivity;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.lifecycle.generic.GenericMotion;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.utils.Logger;

/**
 * OnGenericMotion.
 *
 */
public class ProductivityGenericMotion implements GenericMotion {
    private boolean mIsHostViewHasFocus = false;
    private View mHoverHostView = null;

    @Override
    public void dispatchGenericMotionEvent(MotionEvent event, View hostView) {
        if (event == null || hostView == null) {
            return;
        }
        if (!isHandleMotion(hostView)) {
            Logger.info("ProductivityGenericMotion", "could not to handle GenertionMotion.");
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                if (!LauncherGenericMotionListener.getInstance().getRightPressWidgetState()
                        && !ProductivityDeskFocusHelper.getDeskSettingEvent()) {
                    ProductivityFocusUtilities.setFocusForHoverView(hostView);
                    ProductivityFocusUtilities.dismissFocusViewBackground();
                    ProductivityUtilities.setHoverBackground(hostView);
                    mIsHostViewHasFocus = true;
                    mHoverHostView = hostView;
                }
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                ProductivityFocusUtilities.dismissFocusViewBackground();
                hostView.setBackgroundResource(R.color.icon_hover_exit_bgcolor);
                LauncherGenericMotionListener.getInstance().setRightPressWidgetState(false);
                ProductivityDeskFocusHelper.setPrevIcon(null);
                // Tracking is cleared only when the tracked view itself exits, so an exit from
                // another view keeps it.
                if (hostView == mHoverHostView) {
                    mIsHostViewHasFocus = false;
                    mHoverHostView = null;
                }
                break;

            default:
                break;
        }
    }

    private boolean isHandleMotion(View hostView) {
        if (ProductivityFocusUtilities.isViewInOtherWorkspaceWhenEdit(hostView, Launcher.getLauncher())) {
            return false;
        }
        return true;
    }

    public boolean isHasHoverFocus() {
        return mIsHostViewHasFocus;
    }

    public void clearHoverFocus() {
        // Resets only the tracked view's background; isHasHoverFocus keeps its value until that
        // view receives a hover exit.
        if (mHoverHostView != null) {
            mHoverHostView.setBackgroundResource(R.color.icon_hover_exit_bgcolor);
        }
    }
}
