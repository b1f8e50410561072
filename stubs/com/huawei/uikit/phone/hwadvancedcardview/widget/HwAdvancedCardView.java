/*
 * Stand-in for the phone flavour of Huawei's UI kit card,
 * com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView: the kit's card with a shadow
 * that is switched on and off and comes in sizes, drawn as the CardView's elevation.
 */
package com.huawei.uikit.phone.hwadvancedcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwAdvancedCardView extends com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView {
    /** Elevation in dp of each shadow size, from the smallest. */
    private static final float[] SHADOW_ELEVATION_DP = {2f, 8f, 16f, 24f};

    private boolean mIsShadowEnabled;

    private int mShadowSize;

    private boolean mIsForceClipRoundCorner;

    public HwAdvancedCardView(Context context) {
        super(context);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowEnabled(boolean isEnabled) {
        mIsShadowEnabled = isEnabled;
        updateShadow();
    }

    public void setShadowSize(int size) {
        mShadowSize = Math.max(0, Math.min(size, SHADOW_ELEVATION_DP.length - 1));
        updateShadow();
    }

    /** Whether the children are clipped to the rounded corners. */
    public void setForceClipRoundCorner(boolean isForceClipRoundCorner) {
        mIsForceClipRoundCorner = isForceClipRoundCorner;
        setClipToOutline(isForceClipRoundCorner);
    }

    public boolean getForceClipRoundCorner() {
        return mIsForceClipRoundCorner;
    }

    private void updateShadow() {
        setCardElevation(mIsShadowEnabled
                ? SHADOW_ELEVATION_DP[mShadowSize] * getResources().getDisplayMetrics().density : 0f);
    }
}
