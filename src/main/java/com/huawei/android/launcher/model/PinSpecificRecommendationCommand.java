/*
 * Builds a drop-action menu command whose title and icon depend on the item's pin status from
 * DropActionHelper. Status 1 gives the pin title and icon, and status 2 gives the unpin ones. Its
 * action code is 14. Running the command sends the item with the "PIN" tag to the suggestion
 * notify manager; this class changes no pin state itself.
 */
package com.huawei.android.launcher.model;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.composite.core.NotifySuggestionWhenPopCommendExecuteManager;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;

/**
 * Drag action command that pins or unpins a scene recommend card.
 */
public class PinSpecificRecommendationCommand extends DropActionCommand<ItemInfo> {
    /**
     * Pin Specific Recommendation Command.
     *
     * @param itemInfo item info
     */
    public PinSpecificRecommendationCommand(ItemInfo itemInfo) {
        // A null item or an unsupported status leaves mTitleId and mIconId at their inherited
        // values, but mAction is still set to 14.
        initTitleAndIcon(itemInfo);
        mAction = 14;
    }

    private void initTitleAndIcon(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        // 1 means the card can be pinned, 2 means it can be unpinned
        int pinStatus = DropActionHelper.getPinStatus(itemInfo);
        // Any status other than 1 or 2, for example 0, is logged and returns before a title or
        // icon is chosen.
        if (pinStatus != 1 && pinStatus != 2) {
            Logger.err("PinSpecificRecommendationCommand", "pin status not support");
            return;
        }
        if (pinStatus == 1) {
            mTitleId = R.string.power_save_pin_state_title;
            mIconId = R.drawable.ic_menu_pin;
        }
        else {
            mTitleId = R.string.power_save_un_pin_state_title;
            mIconId = R.drawable.ic_menu_unpin;
        }
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo itemInfo) {
        // The tag is "PIN" in both the pin and the unpin case, so it does not carry the status
        // shown in the menu.
        NotifySuggestionWhenPopCommendExecuteManager
           .getInstance().notifySuggestionOnCommandExecute(itemInfo, "PIN");
    }
}
