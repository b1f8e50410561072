/*
 * Holds the all-apps list and adds one ClickShadowView child, sized square to the launcher's icon
 * size plus the shadow's extra size. When the productivity dock setting is on, it also turns off
 * the default focus highlight and closes an open shortcuts popup whenever the mouse wheel scrolls
 * over it.
 */
package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

public class AllAppsRecyclerViewContainerView extends FrameLayout {
    public AllAppsRecyclerViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerViewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Launcher launcher;
        // The cast requires a Launcher context; any other context throws ClassCastException here.
        launcher = (Launcher) context;
        ClickShadowView clickShadowView = new ClickShadowView(context);
        // For example, an icon size of 48 plus an extra size of 8 gives a 56 by 56 shadow view.
        int size = (int) CellNumCalculator.getInstance(launcher).getIconSize(false) + clickShadowView.getExtraSize();
        addView(clickShadowView, size, size);
        if (Settings.isProductivityDockEnable()) {
            setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse scroll closes an open shortcuts popup
        if (event != null && Settings.isProductivityDockEnable()
                && event.getSource() == InputDevice.SOURCE_MOUSE
                && event.getAction() == MotionEvent.ACTION_SCROLL
                && Launcher.getLauncher() != null
                && PopupContainerWithArrow.isShowing(Launcher.getLauncher())) {
            Launcher.getLauncher().closeShortcutsContainer(false);
        }
        // Closing the popup does not consume the event, so the scroll still reaches normal
        // handling.
        return super.onGenericMotionEvent(event);
    }
}
