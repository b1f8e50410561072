package com.huawei.android.launcher.ability;

import com.huawei.android.launcher.HatDropTargetBar;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;

/**
 * An interface for the hat panel ability.
 *
 */
public interface HatPanelAbility {
    /**
     * Returns the HatDropTargetBar.
     *
     * @return HatDropTargetBar
     */
    HatDropTargetBar getHatDropTargetBar();

    /**
     * Returns the wisdom layout header view
     *
     * @return WisdomLayoutHatBar
     */
    WisdomLayoutHatBar getWisdomLayoutHatBar();

    /**
     * Call method to setup Views after move home.
     *
     */
    void setupHatDropTargetBar();

    /**
     * Call method to init Hat panel Views.
     *
     * @param animated Whether use animation.
     */
    void setupHatViews(final boolean animated);

    /**
     * Show hat panel tip.
     *
     */
    void showCardHatTip();

    /**
     * Dismiss hat panel tip.
     *
     * @param dismissTaskTip whether dismiss task tip view
     */
    void dismissCardHatTip(boolean dismissTaskTip);

    /**
     * Show Delete item dropTarget in hatDropTargetBar.
     *
     * @param show Whether show delete item.
     * @param isAllAppsVisible Show allAppsHatView or created folder in hat panel.
     * @param info ItemInfo for process deleteView in hatPanel for display.

     */
    void showDeleteHatTip(boolean show, boolean isAllAppsVisible, Object info);

    /**
     * Show MultiSelected Icon Tip on the hatPanel or not.
     *
     * @param num Number of selected icon.
     * @param show Whether shouw multiSelected Icon Tip on the hatPanel.
     */
    void showMultiSelectedIconTip(int num, boolean show);
}
