/*
 * Container extension that turns off the open animation and, after the container is shown, hides
 * its floating icon and resets its gravity point; setContainerAndFormInfo must run before
 * postShow, which does nothing while no container is stored.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormContainerExtension;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.utils.Logger;

public class SetAsDefaultCardContainerAssistant implements AbilityFormContainerExtension {
    private AbilityFormContainer mContainer;

    @Override
    public void setContainerAndFormInfo(AbilityFormContainer container, LauncherAbilityFormInfo entry) {
        // The form info entry is ignored, and a null container is still stored and only logged, so
        // later postShow calls quietly return.
        mContainer = container;
        if (mContainer == null) {
            Logger.info("SetAsDefaultCardContainerAssistant", "setContainerAndFormInfo mContainer is null");
        }
    }

    @Override
    public boolean isNeedExecuteAnimateOpen() {
        return false;
    }

    @Override
    public void postShow() {
        if (mContainer == null) {
            return;
        }

        View view = mContainer.getFloatingIcon();
        if (view != null) {
            view.setVisibility(View.GONE);
            mContainer.initGravityPoint();
        }
    }
}
