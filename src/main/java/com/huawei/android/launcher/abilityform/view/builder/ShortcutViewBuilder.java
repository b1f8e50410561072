package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ShortcutInfo;

/**
 * The builder of the shortcutView (BubbleTextView).
 *
 */
public class ShortcutViewBuilder extends BaseBubbleTextViewBuilder {

    public ShortcutViewBuilder(Context context) {
        mBubbleTextView = new BubbleTextView(context);
    }

    /**
     * Set info to the bubbleTextView
     *
     * @param iconCache  icon cache
     * @param shortcutInfo shortcut info to settings
     * @return this builder
     */
    public ShortcutViewBuilder setInfo(IconCache iconCache, ShortcutInfo shortcutInfo) {
        // A null info leaves the builder unchanged: the view is not updated and any earlier info
        // is kept.
        if (shortcutInfo == null) {
            return this;
        }

        mItemInfo = shortcutInfo;
        mBubbleTextView.applyFromShortcutInfo(shortcutInfo, iconCache);
        return this;
    }
}
