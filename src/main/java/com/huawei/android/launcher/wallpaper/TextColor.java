/*
 * Holds a text colour together with its shadow radius, offsets, alpha and colour, for icon labels
 * drawn over the wallpaper. A set of shared presets is built once, when the class loads, from the
 * launcher's resources. Each preset's shadow colour is derived in the constructor from its alpha
 * and text colour. No setters exist, so presets can be handed out and shared between callers.
 */
package com.huawei.android.launcher.wallpaper;

import android.graphics.Color;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;

public final class TextColor {
    /**
     * Converts the icon label size from pixels to density-independent units by dividing by
     * density, e.g. 36 px at density 3.0 gives 12.0. It falls back to 12.0 when density is exactly
     * zero so the division never runs with a zero divisor.
     */
    static final float TEXT_SIZE_SP = Float.compare(LauncherApplication.getActiveInstance().getResources()
            .getDisplayMetrics().density, 0.0f) != 0
            ? (float) LauncherApplication.getActiveInstance().getResources()
                  .getDimensionPixelSize(R.dimen.app_icon_text_size)
                    / LauncherApplication.getActiveInstance().getResources().getDisplayMetrics().density
            : 12.0f;
    static final TextColor COLOR_TYPE_ONE = new TextColor(Color.BLACK, 0.0f, 0.0f, 0.0f, 255);
    static final TextColor COLOR_TYPE_ONE_PARTIAL = new TextColor(Color.WHITE, 0.0f, 0.0f, 0.0f, 255);
    /**
     * Presets with a shadow use half the label size as blur radius, e.g. 12.0 gives 6.0, with a
     * 2.0 x offset and alpha 76.
     */
    static final TextColor COLOR_TYPE_TWO = new TextColor(Color.WHITE, TEXT_SIZE_SP * 0.5f, 2.0f, 0.0f, 76);
    static final TextColor COLOR_TYPE_THREE = new TextColor(Color.WHITE, 0.0f, 0.0f, 0.0f, 255);
    static final TextColor COLOR_TYPE_THREE_PARTIAL = new TextColor(Color.WHITE, TEXT_SIZE_SP * 0.5f, 2.0f, 0.0f, 76);
    static final TextColor COLOR_TYPE_FOUR = new TextColor(Color.WHITE, TEXT_SIZE_SP * 0.5f, 2.0f, 0.0f, 76);
    static final TextColor COLOR_TYPE_FIVE = new TextColor(Color.WHITE, TEXT_SIZE_SP * 0.5f, 2.0f, 0.0f, 76);
    static final TextColor EDIT_MODE_COLOR = new TextColor(Color.WHITE, 0.0f, 0.0f, 0.0f, 255);
    static final TextColor LIVE_WALLPAPER_COLOR = new TextColor(Color.WHITE, TEXT_SIZE_SP * 0.5f, 2.0f, 0.0f, 255);
    /**
     * Read once at class load, so a later resource change is not reflected.
     */
    private static final int BLACK_TEXT_COLOR = LauncherApplication.getActiveInstance().getResources()
            .getColor(R.color.textview_black_color);
    private float mShadowDx;
    private float mShadowDy;
    private float mShadowRadius;
    private int mShadowAlpha;
    private int mShadowColor;
    private int mTextColor;

    /**
     * The shadow is the opposite of the text: white when the text is exactly Color.BLACK,
     * otherwise black.
     */
    public TextColor(int textColor, float shadowRadius, float dx, float dy, int dyAlpha) {
        mTextColor = textColor;
        mShadowRadius = shadowRadius;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowAlpha = dyAlpha;
        boolean isBlack = textColor == Color.BLACK;
        // Builds "#AARRGGBB" with the alpha as hex digits, e.g. alpha 76 with white text gives
        // "#4c000000", and alpha 255 with black text gives "#ffffffff".
        mShadowColor = Color.parseColor(
                "#" + Integer.toHexString(mShadowAlpha) + (isBlack ? "ffffff" : "000000"));
    }

    /**
     * Unlike the public constructor, this one always uses an opaque black shadow with zero radius
     * and offsets, whatever the text colour.
     */
    TextColor(int textColor) {
        mTextColor = textColor;
        mShadowRadius = 0.0f;
        mShadowDx = 0.0f;
        mShadowDy = 0.0f;
        mShadowAlpha = 255;
        mShadowColor = Color.BLACK;
    }

    public static TextColor getDefaultTextColor() {
        return COLOR_TYPE_FOUR;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(16);
        builder.append("textColor:").append(mTextColor).append(", shadowRadius:").append(mShadowRadius)
                .append(", shadowDx:").append(mShadowDx).append(", shadowDy:")
                .append(mShadowDy).append(", shadowAlpha:").append(mShadowAlpha).append(", shadowColor:")
                .append(mShadowColor);
        return builder.toString();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public float getShadowDx() {
        return mShadowDx;
    }

    public float getShadowDy() {
        return mShadowDy;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public static int getDefaultBlackColor() {
        return BLACK_TEXT_COLOR;
    }
}
