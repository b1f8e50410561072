package com.huawei.android.launcher.ability;

import com.huawei.android.launcher.EffectCustomizeContainer;

/**
 * An interface for Editable view ability proxy to launcher.
 *
 */
public interface EditableAbility$View {
    /**
     * Enter Edit mode.
     *
     * @param source Caller source.
     */
    void enterEditMode(String source);

    /**
     * Exit from edit mode.
     */
    void exitEditMode();

    /**
     * Exit from edit mode.
     *
     * @param animated Whether use animation.
     */
    void exitEditMode(boolean animated);

    /**
     * Exit Spring loaded mode.
     */
    void exitSpringLoaded();

    /**
     * Clear edit mode related Views.
     */
    void clearEditModeViews();

    /**
     * Get view when enter of exit edit mode.
     *
     * @return EffectCustomizeContainer mEffectCustomPanelContainer
     */
    EffectCustomizeContainer getEffectCustomizePanel();

    /**
     * Show widget list in edit mode.
     */
    void showWidgetList();

    /**
     * Show wisdom layout in edit mode.
     */
    void showWisdomLayout();

    /**
     * Show transitions in edit mode.
     */
    void showTransitions();

    /**
     * Show floating Icons Panel in edit mode.
     */
    void showFloatingIconsPanel();
}
