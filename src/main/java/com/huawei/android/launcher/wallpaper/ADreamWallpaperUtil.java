package com.huawei.android.launcher.wallpaper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.util.function.Consumer;

/**
 * Follows the always-on-display theme, whose wallpaper changes with it: watches the theme setting
 * and finds the wallpaper file of the current theme.
 */
public class ADreamWallpaperUtil {
    private static final String TAG = "ADreamWallpaperUtil";
    private static final String AOD_THEME = "aod_theme";
    private static final String WALLPAPER_DIR = "/data/skin/wallpaper/";
    private static final String DEFAULT_WALLPAPER_PATH = WALLPAPER_DIR + "home_wallpaper_0.jpg";

    private static volatile String sCurTheme;

    private ContentResolver mResolver;
    private ContentObserver mObserver;

    /**
     * Starts watching the theme setting; the callback gets the new theme on the main thread.
     *
     * @param context context
     * @param onThemeChanged called with the theme's value after each change
     */
    public void initContentObserver(Context context, Consumer<String> onThemeChanged) {
        if (context == null || onThemeChanged == null) {
            return;
        }
        onDestroy();
        mResolver = context.getContentResolver();
        sCurTheme = Settings.Secure.getString(mResolver, AOD_THEME);
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                sCurTheme = Settings.Secure.getString(mResolver, AOD_THEME);
                Logger.info(TAG, "theme changed: " + sCurTheme);
                onThemeChanged.accept(sCurTheme);
            }
        };
        mResolver.registerContentObserver(Settings.Secure.getUriFor(AOD_THEME), false, mObserver);
    }

    /**
     * Stops watching the theme setting.
     */
    public void onDestroy() {
        if (mResolver != null && mObserver != null) {
            mResolver.unregisterContentObserver(mObserver);
        }
        mObserver = null;
    }

    /**
     * The wallpaper file to read: for a wallpaper that changes with the theme, the current theme's
     * file when it exists; otherwise the home wallpaper.
     *
     * @param isThemeDynamic whether the wallpaper changes with the theme
     * @return file path
     */
    public static String getCurThemeOrDefaultPath(boolean isThemeDynamic) {
        String theme = sCurTheme;
        if (isThemeDynamic && !TextUtils.isEmpty(theme)) {
            String themePath = WALLPAPER_DIR + "home_wallpaper_" + theme + ".jpg";
            if (new File(themePath).isFile()) {
                return themePath;
            }
        }
        return DEFAULT_WALLPAPER_PATH;
    }
}
