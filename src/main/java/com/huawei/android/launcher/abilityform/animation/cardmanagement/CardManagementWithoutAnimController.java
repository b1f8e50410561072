package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;

/**
 * Scene animation without animation. Directly display or dismiss card management
 */
public class CardManagementWithoutAnimController {

    private AbilityFormFullSheet mCardManagementSheet;

    /**
     * Constructor
     *
     * @param cardManagementSheet cardManagementSheet
     */
    public CardManagementWithoutAnimController(AbilityFormFullSheet cardManagementSheet) {
        mCardManagementSheet = cardManagementSheet;
    }

    /**
     * enter: closes the shortcuts and ability form containers
     */
    public void enter() {
        // Requires Launcher.getLauncher() to be non-null. enter() never touches the sheet itself.
        Launcher.getLauncher().closeShortcutsContainer(false);
        Launcher.getLauncher().closeAbilityFormContainer(false);
    }

    /**
     * exit
     */
    public void exit() {
        // Exit skips any animation and goes straight to the sheet's close completion.
        mCardManagementSheet.onCloseComplete();
    }
}
