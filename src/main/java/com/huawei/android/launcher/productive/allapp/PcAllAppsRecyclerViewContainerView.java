/*
 * Hosts a click-shadow view sized to one app icon plus the shadow's extra size. When the
 * productivity dock is enabled, it also closes an open shortcut popup when the mouse wheel scrolls
 * over it.
 */
package com.huawei.android.launcher.productive.allapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.drawer.ClickShadowView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeLauncher;

public class PcAllAppsRecyclerViewContainerView extends FrameLayout {

    private final ClickShadowView mTouchFeedbackShadowView;

    public PcAllAppsRecyclerViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcAllAppsRecyclerViewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be a PcHomeLauncher, or this cast throws a ClassCastException.
        final PcHomeLauncher launcher = (PcHomeLauncher) context;
        mTouchFeedbackShadowView = new ClickShadowView(context);
        PcCellNumCalculator cellNumCalculator = PcCellNumCalculator.getInstance(launcher);
        // The shadow is a square whose side is the icon size plus the shadow's extra size; for
        // example, a 48 px icon with 8 extra gives 56 px.
        int size = (int) cellNumCalculator.getIconSize(false) + mTouchFeedbackShadowView.getExtraSize();
        addView(mTouchFeedbackShadowView, size, size);
        if (Settings.isProductivityDockEnable()) {
            setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * react to mouse event. close the shortcut menu
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Every condition must hold: a non-null event, dock mode, a source equal to the mouse
        // source, a scroll action, and a launcher whose shortcut popup is showing.
        if (event != null && Settings.isProductivityDockEnable()
                && event.getSource() == InputDevice.SOURCE_MOUSE
                && event.getAction() == MotionEvent.ACTION_SCROLL
                && Launcher.getLauncher() != null && PopupContainerWithArrow
                .isShowing(Launcher.getLauncher())){
            Launcher.getLauncher().closeShortcutsContainer(false);
        }
        // The event is passed on either way, so closing the popup does not consume the scroll.
        return super.onGenericMotionEvent(event);
    }
}
