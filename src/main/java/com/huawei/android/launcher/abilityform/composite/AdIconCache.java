package com.huawei.android.launcher.abilityform.composite;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * the cache utils for ad
 */
public class AdIconCache {
    private static final int MAX_CACHE_SIZE = 20;
    private static AdIconCache sInstance = new AdIconCache();
    /**
     * Each cache holds at most 20 entries. LruCache counts one unit per entry here, not bitmap
     * bytes, and evicts the least recently used entry first.
     */
    private LruCache<String, Bitmap> adIconMap = new LruCache<>(MAX_CACHE_SIZE);
    private LruCache<String, Bitmap> adShortcutMap = new LruCache<>(MAX_CACHE_SIZE);

    private AdIconCache() {
    }

    /**
     * get cache instance
     *
     * @return AdIconCache instance
     */
    public synchronized static AdIconCache getInstance() {
        if (sInstance == null) {
            sInstance = new AdIconCache();
        }
        return sInstance;
    }

    /**
     * get ad icon
     *
     * @param adIconUrl ad icon url
     * @return ad icon
     */
    public Bitmap getAdIcon(String adIconUrl) {
        if (TextUtils.isEmpty(adIconUrl)) {
            return null;
        }
        return adIconMap.get(adIconUrl);
    }

    /**
     * put ad icon
     *
     * @param adIconUrl ad icon url
     * @param adIcon    ad icon
     */
    public void putAdIcon(String adIconUrl, Bitmap adIcon) {
        // An empty URL or a bitmap that GraphicUtil.isBitmapLegal rejects is dropped without
        // notice, so a later get for that URL returns null.
        if (TextUtils.isEmpty(adIconUrl) || !GraphicUtil.isBitmapLegal(adIcon)) {
            return;
        }
        adIconMap.put(adIconUrl, adIcon);
    }

    /**
     * get ad shortcut icon
     *
     * @param adShortCutIconUrl ad shortcut icon url
     * @return ad shortcut icon
     */
    public Bitmap getAdShortcutIcon(String adShortCutIconUrl) {
        if (TextUtils.isEmpty(adShortCutIconUrl)) {
            return null;
        }
        return adShortcutMap.get(adShortCutIconUrl);
    }

    /**
     * put ad shortcut icon
     *
     * @param adShortcutIconUrl ad shortcut icon url
     * @param adShortcutIcon    ad shortcut icon
     */
    public void putAdShortcutIcon(String adShortcutIconUrl, Bitmap adShortcutIcon) {
        // Same rule as putAdIcon: empty keys and rejected bitmaps are never stored.
        if (TextUtils.isEmpty(adShortcutIconUrl) || !GraphicUtil.isBitmapLegal(adShortcutIcon)) {
            return;
        }
        adShortcutMap.put(adShortcutIconUrl, adShortcutIcon);
    }

    /**
     * clear adshortcut cache
     */
    public void clearAdShortCut() {
        Logger.warn("AdIconCache", "clearAdShortCut");
        // Only the shortcut cache is emptied; ad icons stay cached.
        adShortcutMap.evictAll();
    }
}
