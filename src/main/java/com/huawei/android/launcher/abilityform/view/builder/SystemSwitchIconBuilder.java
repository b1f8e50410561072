package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.database.ContentObserver;

import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;

/**
 * The builder of the SystemSwitchIcon (BubbleTextView).
 *
 */
public class SystemSwitchIconBuilder extends BaseBubbleTextViewBuilder {
    private final Context mContext;

    public SystemSwitchIconBuilder(Context context) {
        mContext = context;
        // The view is always created as a SystemSwitchIcon, which the cast in
        // setModeStatusObserver relies on. The icon size is fixed once here.
        mBubbleTextView = new SystemSwitchIcon(context);
        int iconSize = ShortcutListUtils.getCorrectedIconSize(context);
        mBubbleTextView.setIconSize(iconSize);
    }

    /**
     * Set a mode status observer to SystemSwitchIcon.
     *
     * @param modeStatusObserver the observer to settings
     * @return this builder
     */
    public SystemSwitchIconBuilder setModeStatusObserver(ContentObserver modeStatusObserver) {
        // Only null is checked here; the cast assumes the view is still the SystemSwitchIcon made
        // in the constructor.
        if (mBubbleTextView == null) {
            return this;
        }

        ((SystemSwitchIcon) mBubbleTextView).setModeStatusObserver(modeStatusObserver);
        return this;
    }

    /**
     * Set the system switch's icon when the view is a SystemSwitchIcon and the info is a SystemSwitchInfo.
     *
     * @return this builder
     */
    public SystemSwitchIconBuilder setSwitchIcon() {
        // This does nothing until an info has been set and that info is a SystemSwitchInfo, so
        // call it after the info is assigned.
        if (mContext != null && mItemInfo != null
                && mBubbleTextView instanceof SystemSwitchIcon
                && mItemInfo instanceof SystemSwitchInfo ) {
            SystemSwitchUtilsManager.setIconForSwitch(mContext, (SystemSwitchIcon) mBubbleTextView, (SystemSwitchInfo) mItemInfo);
        }
        return this;
    }
}
