package com.huawei.android.launcher.quickstep.util;

import android.app.Activity;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;

/**
 * An option of a long-press menu that the system offers for an item (e.g. split screen, pin): its
 * icon and label, and what a click on it does.
 */
public abstract class SystemShortcut extends ItemInfo {
    /** The option's icon, for the menu that shows it. */
    protected final int mIconResId;
    private final int mLabelResId;

    protected SystemShortcut(int iconResId, int labelResId) {
        mIconResId = iconResId;
        mLabelResId = labelResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    /** The click listener for the item, or null when the option does not apply to it. */
    public abstract View.OnClickListener getOnClickListener(Activity activity, ItemInfo itemInfo);
}
