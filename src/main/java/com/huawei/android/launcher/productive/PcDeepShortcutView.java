/*
 * PC-mode shortcut row that looks up its bubble text view and icon image view after inflation and
 * caches them. applyShortcutInfo fills the text view from a ShortcutInfo, then mirrors its icon
 * into the separate image view. The getters expose those cached views to the DeepShortcutView base
 * class and its callers.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * Deep Shortcut View for PC mode
 *
 */
public class PcDeepShortcutView extends DeepShortcutView {
    // Holds the bubble text and icon for the shortcut.
    private BubbleTextView mBubbleText;

    private ImageView mIconView;

    public PcDeepShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Layout direction follows the RTL resource setting and is set before the base class's
        // inflation hook runs.
        setLayoutDirection(RtlUtil.isRtl(getResources()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onFinishInflate();
        // Either lookup may return null, which is why applyShortcutInfo checks both views.
        mBubbleText = (BubbleTextView) findViewById(-2147221486);
        mIconView = (ImageView) findViewById(-2147221449);
        DropActionHelper.setPopupContainerTextSize(mBubbleText);
    }

    @Override
    public void applyShortcutInfo(ShortcutInfo info, ShortcutInfoCompat shortcutInfo) {
        // Both arguments must be non-null, even though only info is read here.
        if ((info == null) || (shortcutInfo == null)) {
            return;
        }

        if (mBubbleText != null) {
            mBubbleText.applyFromShortcutInfo(info);
            if (mIconView != null) {
                // Must follow applyFromShortcutInfo, since the icon is read back from the text
                // view after it is applied.
                mIconView.setImageDrawable(mBubbleText.getIcon());
            }
        }
    }

    @Override
    public BubbleTextView getBubbleText() {
        return mBubbleText;
    }

    @Override
    public View getIconView() {
        return mIconView;
    }

    @Override
    public View getTextView() {
        // Returns the same view as getBubbleText.
        return mBubbleText;
    }
}
