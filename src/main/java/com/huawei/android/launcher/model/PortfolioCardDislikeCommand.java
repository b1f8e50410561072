package com.huawei.android.launcher.model;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.composite.core.NotifySuggestionWhenPopCommendExecuteManager;

/**
 * Drag action command that marks a portfolio card as disliked.
 */
public class PortfolioCardDislikeCommand extends DropActionCommand<ItemInfo> {
    /**
     * Portfolio Card Dislike Command.
     *
     * @param itemInfo item info
     */
    public PortfolioCardDislikeCommand(ItemInfo itemInfo) {
        mTitleId = R.string.dislike_scene_card_title;
        mIconId = R.drawable.ic_dislike;
        mAction = 20;
    }

    /**
     * Forwards the item with the "PORTFOLIO_CARD_DISLIKE" tag to the suggestion manager. Title,
     * icon and action are fixed in the constructor.
     */
    @Override
    public void doAction(Launcher launcher, ItemInfo itemInfo) {
        NotifySuggestionWhenPopCommendExecuteManager
           .getInstance().notifySuggestionOnCommandExecute(itemInfo, "PORTFOLIO_CARD_DISLIKE");
    }
}
