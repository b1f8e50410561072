package com.huawei.android.launcher.abilityform.multimode;

import android.view.View;

/**
 * Child form lose focus listener
 *
 */
public interface AbilityFormChildrenLoseFocusListener {
    /**
     * Receives the child view that has just lost focus.
     */
    void onChildrenLoseFocus(View lostFocusView);
}
