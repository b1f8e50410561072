package com.huawei.android.launcher.abilityform;

import android.view.View;

import com.huawei.android.launcher.decouple.click.ClickEventObserver;

/**
 * preset click responded when hitting some views.
 */
public class ParentAbilityFormViewClickEventObserver implements ClickEventObserver {
    /**
     * check if apply for the current view.
     *
     * @param view current view
     * @return boolean true if apply for the current view
     */
    @Override
    public boolean isAvailableForLongClickEvent(View view) {
        // Matches only an AbilityFormHostView whose tag is a LauncherAbilityFormInfo with info
        // type 1.
        return view instanceof AbilityFormHostView && view.getTag() instanceof LauncherAbilityFormInfo &&
            ((LauncherAbilityFormInfo) view.getTag()).getInfoType() == 1;
    }

    /**
     * affirm whether to execute the default logic of long press.
     * if true, continue to execute the default logic of long press.
     * if false, do not to execute the default logic of long press.
     *
     * @return boolean true, continue to execute the default logic.
     */
    @Override
    public boolean isContinueToExecuteLongClickLogic() {
        // Always false, so for matching views the default long-press handling never runs.
        return false;
    }
}
