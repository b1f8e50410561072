/*
 * Interface of the model behind the static HslAppManager facade. The facade forwards each call
 * here only after confirming that a model exists, so implementations never run without one. The
 * methods cover lifecycle notifications, download-item bookkeeping, preset-app data keyed by
 * title, and checks on items and components. HslAppDownloadModel is the implementation the facade
 * creates.
 */
package com.huawei.hsl;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;

import java.util.Optional;

/**
 * Hsl应用(安装、升级和卸载)适配Model
 */
public interface IHslAppDownload {
    public void notifyHslLauncherStart();

    public void uninstallLinuxApp(ShortcutInfo info);

    public void initializeCallback(LauncherModel.Callbacks callbacks);

    public void setDownloadStart(LauncherModel.Callbacks callbacks);

    public void addHslDownloadCutApp(DownloadCutInfo item);

    public void clearItems();

    public void savePresetAppInfoToDb(Context context, ContentValues initialValues, String title);

    public void savePresetAppIconToDb(Context context, ContentValues initialValues, String icon);

    public boolean isPresetApp(String title);

    /**
     * Returning an Optional lets callers tell a missing icon apart from a real one; the facade
     * returns Optional.empty() when no model exists.
     */
    public Optional<Bitmap> getPresetAppIcon(String title);

    public boolean isHslApp(ItemInfo info);

    public boolean isUpdatingHslApp(Context context, ComponentName cn, View view);

    public void fixHslIconInstallingPosition(Launcher launcher, View workspace, ShortcutInfo shortcutInfo);

    void handleUnInstallAction();
}
