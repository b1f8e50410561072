package com.huawei.android.launcher.streetmode;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.huawei.android.launcher.LauncherApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app icons of the street mode home; the street mode model drops them when apps or the
 * language change.
 */
public class StreetModeIconCache {
    private final LauncherApplication mApp;

    private final Map<ComponentName, Bitmap> mIcons = new HashMap<>();

    public StreetModeIconCache(LauncherApplication app) {
        mApp = app;
    }

    synchronized void removeIconsForPackage(String packageName) {
        mIcons.keySet().removeIf(cn -> cn.getPackageName().equals(packageName));
    }

    synchronized void flush() {
        mIcons.clear();
    }
}
