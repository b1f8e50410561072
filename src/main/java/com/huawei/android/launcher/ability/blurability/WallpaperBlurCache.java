/*
 * Caches blurred wallpaper bitmaps by string key and builds missing entries on demand. On a cache
 * miss, create picks a blur producer by substring, so keys with screen size and theme suffixes
 * still map to a producer. getCacheByDeviceScreen builds those suffixed keys, preloading stores
 * the form management blur, and wallpaper change events empty the cache.
 */
package com.huawei.android.launcher.ability.blurability;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.wallpaper.WallpaperHolder;

/**
 * The cache for blurred wallpaper
 *
 */
public class WallpaperBlurCache extends LruCache<String, Bitmap> implements WallpaperHolder {
    private final Launcher mLauncher;
    /**
     * constructor
     *
     * @param launcher launcher
     */
    public WallpaperBlurCache(Launcher launcher) {
        super(1024 * 1024 * 20);
        mLauncher = launcher;
    }

    /**
     * The checks run in order, so a key containing FORM_MANAGEMENT is built as form management
     * even if it also contains another category.
     */
    @Override
    protected Bitmap create(String category) {
        if (TextUtils.isEmpty(category)) {
            Logger.info("WallpaperBlurCache", "invalid blur category");
            return null;
        }
        Logger.info("WallpaperBlurCache", "create blur category:" + category);
        if (category.contains("FORM_MANAGEMENT")) {
            return new AbilityFormManageBlur(mLauncher).getBlurWallpaper();
        } else if (category.contains("ABILITY_FORM")) {
            return new DesktopCardBlur(mLauncher).getBlurWallpaper();
        } else if (category.contains("EDIT_MODE")) {
            BitmapDrawable dragDrawable = Utilities.getBlurLevelDrawable(mLauncher,
                UnifiedBlurUtils.BlurLevel.MEDIUM);

            if (dragDrawable != null) {
                return dragDrawable.getBitmap();
            }
        } else {
            Logger.info("WallpaperBlurCache", "invalid blur category");
            return null;
        }
        return null;
    }

    public Bitmap getCacheByDeviceScreen(String type) {
        if (mLauncher == null
                || mLauncher.getResources() == null
                || mLauncher.getResources().getConfiguration() == null) {
            Logger.warn("WallpaperBlurCache", " launcher state abnormal");
            // Without a usable configuration, the bare type is used as the key.
            return get(type);
        }

        Configuration configuration = mLauncher.getResources().getConfiguration();
        // For example, type ABILITY_FORM at 411x891 dp in dark mode gives
        // ABILITY_FORM:411x891:DARK_MODE, while other types get only the size suffix.
        String typeTemp = type + ":" + configuration.screenWidthDp + "x" + configuration.screenHeightDp;
        if (type.contains("ABILITY_FORM")) {
            typeTemp += (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES ? ":DARK_MODE" : ":LIGHT_MODE";
        }
        Logger.dbg("WallpaperBlurCache", "get blur category:" + typeTemp);
        return get(typeTemp);
    }

    public void preloadBlurBackgroundInSubThread() {
        // build the form-management blur bitmap and put it into the cache in a sub thread
        ThreadPoolManager.executeRunnable(() -> {
            Bitmap formManagementBlurBitmap = new AbilityFormManageBlur(mLauncher).getBlurWallpaper();
            // put stores the bitmap under the bare FORM_MANAGEMENT key, replacing any earlier
            // entry.
            put("FORM_MANAGEMENT", formManagementBlurBitmap);
        }, "WallpaperBlurCache.preloadBlurBackgroundInSubThread");
    }

    /**
     * Evicting everything makes each key rebuild through create on its next get.
     */
    @Override
    public void onWallpaperChange() {
        evictAll();
    }

    /**
     * Only a wallpaper change clears the cache; false leaves every entry in place.
     */
    @Override
    public void clearWallpaper(boolean wallpaperChange) {
        if (wallpaperChange) {
            Logger.info("WallpaperBlurCache", "clear wallpaper cache");
            evictAll();
        }
    }
}
