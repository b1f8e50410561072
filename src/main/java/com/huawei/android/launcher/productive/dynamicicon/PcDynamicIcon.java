/*
 * A launcher icon view for the PC launcher that finds its dynamic updater through
 * PcDynamicIconManager and adds the PC check-animation checker after inflation.
 */
package com.huawei.android.launcher.productive.dynamicicon;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.dynamicicon.DynamicUpdater;
import com.huawei.android.launcher.productive.pcbubbleimpl.PcCheckAnimationChecker;

public class PcDynamicIcon extends DynamicIcon {
    public PcDynamicIcon(Context context) {
        super(context);
    }

    public PcDynamicIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PcDynamicIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The lookup key is "className#packageName" from the item's component. It returns null when
     * the info, intent or component is missing.
     */
    public DynamicUpdater getUpdater() {
        ComponentName componentName;
        if (getInfo() == null || getInfo().getIntent() == null || (componentName = getInfo().getIntent().getComponent()) == null) {
            return null;
        }
        return PcDynamicIconManager.getDynamicUpdater(componentName.getClassName() + "#" + componentName.getPackageName());
    }

    @Override
    protected void onFinishInflate() {
        // The checker is installed only after the superclass has finished inflating.
        super.onFinishInflate();
        setCheckAnimationInterface(new PcCheckAnimationChecker(getContext()));
    }
}
