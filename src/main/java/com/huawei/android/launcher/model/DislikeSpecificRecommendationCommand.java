/*
 * A pop-up command with action code 12 whose title and icon come from the given resource ids. When
 * chosen, it reports a DISLIKE for the item to the suggestion notification manager.
 */
package com.huawei.android.launcher.model;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.composite.core.NotifySuggestionWhenPopCommendExecuteManager;

/**
 * Command for the pop-up action that dislikes a specific recommendation.
 */
public class DislikeSpecificRecommendationCommand extends DropActionCommand<ItemInfo> {

    public DislikeSpecificRecommendationCommand(int titleRes, int iconRes) {
        mTitleId = titleRes;
        mIconId = iconRes;
        mAction = 12;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo itemInfo) {
        NotifySuggestionWhenPopCommendExecuteManager.getInstance().
                notifySuggestionOnCommandExecute(itemInfo, "DISLIKE");
    }

}
