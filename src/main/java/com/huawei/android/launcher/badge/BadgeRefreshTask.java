/*
 * Refreshes one icon view's badge as a UI task. It animates the unread state with the stored scale
 * only when animation was requested at construction and the view's item is on the current screen;
 * otherwise it just invalidates the view for a plain redraw.
 */
package com.huawei.android.launcher.badge;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.provider.launcherprovider.uistate.IUiRefreshTask;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

public class BadgeRefreshTask implements IUiRefreshTask {
    private final BubbleTextView mBubbleTextView;
    private final boolean mIsNeedAnimation;
    private final float mScale;

    /**
     * Construction method
     *
     * @param bubbleTextView bubbleTextView
     * @param isNeedAnimation isNeedAnimation
     * @param scale scale
     */
    public BadgeRefreshTask(BubbleTextView bubbleTextView, boolean isNeedAnimation, float scale) {
        mBubbleTextView = bubbleTextView;
        mIsNeedAnimation = isNeedAnimation;
        mScale = scale;
    }

    public boolean isNeedAnimation(ItemInfo itemInfo) {
        return ViewUtils.isInCurrentScreen(itemInfo);
    }

    @Override
    public void run() {
        Logger.info("BadgeRefreshTask ", "badgeTask running, is need animation:" + mIsNeedAnimation);
        // Both conditions must hold: a task built with animation requested, whose item is on
        // another screen, only invalidates.
        if (this.mIsNeedAnimation && this.isNeedAnimation(mBubbleTextView.getInfo())) {
            mBubbleTextView.applyUnreadState(true, mScale);
        } else {
            mBubbleTextView.invalidate();
        }
    }
}
