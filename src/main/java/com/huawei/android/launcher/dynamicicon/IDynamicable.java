package com.huawei.android.launcher.dynamicicon;

import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;

import com.huawei.android.launcher.ShortcutInfo;

/**
 * Dynamic icon interface class.
 */
public interface IDynamicable {
    /**
     * update icon bitmap.
     *
     * @param iconBitmap dynamic icon artwork
     */
    void update(Bitmap iconBitmap);

    /**
     * get shortcutInfo.
     *
     * @return ShortcutInfo type.
     */
    ShortcutInfo getHostInfo();

    /**
     * Set the icon of the host info.
     *
     * @param bitmap icon bitmap, it could be dynamic icon bitmap
     */
    void setInfoIcon(Bitmap bitmap, AdaptiveIconDrawable adaptiveIconDrawable);

    /**
     * Receives the key under which putDynamicIcon stored this icon in the updater's map.
     */
    void setUpdaterKey(String key);
}
