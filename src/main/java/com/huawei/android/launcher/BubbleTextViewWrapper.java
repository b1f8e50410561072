package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;

/**
 * An app icon inside a composed service card: a home-screen icon view for the recommended app,
 * its title hidden when the card has no room for it.
 */
public class BubbleTextViewWrapper extends BubbleTextView {
    public BubbleTextViewWrapper(Context context) {
        super(context);
    }

    public void createIcon(Bitmap icon) {
        setIcon(icon == null ? null : new FastBitmapDrawable(icon));
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public int getIconSize() {
        return mIcon == null ? 0 : mIcon.getBounds().width();
    }

    public void setInfo(RecommendAppInfo info) {
        setTag(info);
        setText(info.getTitle());
        setContentDescription(info.getTitle());
    }

    public void setTextVisibility(boolean isVisible) {
        setTextColor(getTextColors().withAlpha(isVisible ? 255 : 0));
    }
}
