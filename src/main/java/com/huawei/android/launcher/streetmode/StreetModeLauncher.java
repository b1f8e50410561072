package com.huawei.android.launcher.streetmode;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.launcher.LauncherWallpaperManager;

/**
 * The home screen of street mode. It has no workspace: only the wallpaper, whose blurred copy the
 * street-mode views draw behind them.
 */
public class StreetModeLauncher extends Activity {
    private LauncherWallpaperManager mLauncherWallpaperManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLauncherWallpaperManager = new LauncherWallpaperManager(this);
    }

    @Override
    protected void onDestroy() {
        if (mLauncherWallpaperManager != null) {
            mLauncherWallpaperManager.clearBlurBitmap(false);
        }
        super.onDestroy();
    }

    public LauncherWallpaperManager getLauncherWallpaperManager() {
        return mLauncherWallpaperManager;
    }
}
