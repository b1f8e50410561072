/*
 * Static facade that owns one process-wide IHslAppDownload model and forwards launcher events to
 * it. newHslAppDownloadModel creates the model at most once, and only when isSupportHsl reports
 * support. Each forwarding method reads the model under LOCK and returns early, or returns false,
 * Optional.empty() or null, when no model exists. Calls made before creation, or on unsupported
 * devices, therefore do nothing. The class also keeps a static exit-app title and helpers that
 * test package and component names.
 */
package com.huawei.hsl;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.ModelWriter;

import java.util.List;
import java.util.Optional;

public class HslAppManager {
    /**
     * Guards every read of sHslAppDownloadModel and its one-time write, so threads see a
     * consistent reference.
     */
    private static final Object LOCK = new Object();
    /**
     * Null until newHslAppDownloadModel succeeds; nothing in this class sets it back to null
     * afterwards.
     */
    private static IHslAppDownload sHslAppDownloadModel;

    // 获取Hsl存根适配Model
    public static IHslAppDownload getsHslAppDownloadModel() {
        synchronized (LOCK) {
            return sHslAppDownloadModel;
        }
    }

    public static void newHslAppDownloadModel(LauncherApplication launcherApplication, IconCache iconCache) {
        synchronized (LOCK) {
            // Checking for null inside the lock means repeated calls keep the first model instead
            // of replacing it. When isSupportHsl is false the field stays null, and every
            // forwarder falls back to its default.
            if (sHslAppDownloadModel == null) {
                if (isSupportHsl()) {
                    sHslAppDownloadModel = new HslAppDownloadModel(launcherApplication, iconCache);
                }
            }
        }
    }

    //判断是否支持HSL
    public static boolean isSupportHsl() {
        return HslAppDownloadModel.isSupportHsl();
    }

    /* *
     * 通知HSL侧Launcher已启动
     */
    public static void notifyHslLauncherStart() {
        // The model is read twice here, taking the lock each time. Because the field only ever
        // changes once, from null to a model, the second read returns the same non-null instance.
        if (getsHslAppDownloadModel() == null) {
            return;
        }

        getsHslAppDownloadModel().notifyHslLauncherStart();
    }

    public static void uninstallLinuxApp(ShortcutInfo itemInfo) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }

        getsHslAppDownloadModel().uninstallLinuxApp(itemInfo);
    }

    public static void initializeCallback(LauncherModel.Callbacks callbacks) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().initializeCallback(callbacks);
    }

    public static void setDownloadStart(LauncherModel.Callbacks callbacks) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().setDownloadStart(callbacks);
    }

    public static void addHslDownloadCutApp(DownloadCutInfo info) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().addHslDownloadCutApp(info);
    }

    public static void clearItems() {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().clearItems();
    }

    //保存预置应用内容到DB
    public static void savePresetAppInfoToDb(Context context, ContentValues values, String title) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().savePresetAppInfoToDb(context, values, title);
    }

    public static void savePresetAppIconToDb(Context context, ContentValues values, String title) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().savePresetAppIconToDb(context, values, title);
    }

    public static boolean isPresetApp(String title) {
        if (getsHslAppDownloadModel() == null) {
            return false;
        }
        return getsHslAppDownloadModel().isPresetApp(title);
    }

    public static Optional<Bitmap> getPresetAppIcon(String title) {
        if (getsHslAppDownloadModel() == null) {
            return Optional.empty();
        }
        return getsHslAppDownloadModel().getPresetAppIcon(title);
    }

    public static boolean isHslApp(ItemInfo item) {
        if (getsHslAppDownloadModel() == null) {
            return false;
        }
        return getsHslAppDownloadModel().isHslApp(item);
    }

    public static boolean isUpdatingHslApp(Context context, ComponentName cn, View view) {
        if (getsHslAppDownloadModel() == null) {
            return false;
        }
        return getsHslAppDownloadModel().isUpdatingHslApp(context, cn, view);
    }

    /* *
     * 判断Hsl存根图标是否正在安装
     *
     * @param info        当前的item
     * @return true/false
     */
    public static boolean isHslIconInstall(ShortcutInfo info) {
        // Casts to the concrete HslAppDownloadModel because isHslStubInstalling is not declared on
        // IHslAppDownload. The instanceof test also rejects null, so no separate null check is
        // needed.
        if (getsHslAppDownloadModel() instanceof HslAppDownloadModel) {
            return ((HslAppDownloadModel) getsHslAppDownloadModel()).isHslStubInstalling(info);
        }
        return false;
    }

    public static String getDeepShortcutId(ShortcutInfo info) {
        // Returns null when the model is missing or is not an HslAppDownloadModel. In that case
        // removeHslInfo returns early, and in isNeedDeleteLinuxAppIcon the null ID matches no
        // class name.
        if (getsHslAppDownloadModel() instanceof HslAppDownloadModel) {
            return ((HslAppDownloadModel) getsHslAppDownloadModel()).getDeepShortcutId(info);
        }
        return null;
    }

    /* *
     * 修正正在安装的Hsl图标位置
     *
     * @param launcher 桌面启动
     * @param workspace 桌面工作空间
     * @param shortcutInfo 正在安装的图标
     */
    public static void handleHslApp(Launcher launcher, View workspace, ShortcutInfo shortcutInfo) {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().fixHslIconInstallingPosition(launcher, workspace, shortcutInfo);
    }

    /* *
     * 删除Launcher的备份信息
     *
     * @param allViewList 备份view列表
     * @param view    要删除的icon/folderIcon所在view
     * @param deleteItem 预删除应用
     * @param allItems 所有应用
     *
     */
    public static void removeHslInfo(List<View> allViewList, View view, ShortcutInfo deleteItem,
                                     List<ShortcutInfo> allItems) {
        Launcher launcher = Launcher.getLauncher();

        // Launcher.getLauncher() may return null; in that case nothing is deleted or recorded.
        if (allItems == null || deleteItem == null || allViewList == null || launcher == null) {
            return;
        }
        // 只有Hsl应用才进行移除操作
        String shortCutId = getDeepShortcutId(deleteItem);
        // Continues only if deleteItem has a deep shortcut ID and isHslApp accepts it. With no
        // model both checks fail, so the method does nothing.
        if (shortCutId == null || !isHslApp(deleteItem)) {
            return;
        }
        // Example: allItems holds deleteItem and one other stub with the same ID. The loop matches
        // twice and calls deleteItemFromDatabase twice, each time with deleteItem rather than
        // item. The contains check means view is added to allViewList only once.
        for (ShortcutInfo item : allItems) {
            // 相同应用删除备份中的存根
            if (shortCutId.equals(getDeepShortcutId(item))) {
                ModelWriter.deleteItemFromDatabase(launcher, deleteItem);
                // 记录对应的view，稍后对其进行删除UI操作
                if (!allViewList.contains(view)) {
                    allViewList.add(view);
                }
            }
        }
    }

    /**
     * Read and written without LOCK, unlike the model reference. It starts empty, so
     * isExitLinuxApp returns false until a label is set.
     */
    private static String sExitLinuxAppName = "";

    public static boolean isExitLinuxApp(ShortcutInfo info) {
        // True only when a label is set, info is non-null, isHslApp accepts it and its title
        // equals the label exactly. The null test on info runs before info reaches isHslApp.
        return !TextUtils.isEmpty(sExitLinuxAppName) && info != null && isHslApp(info) && sExitLinuxAppName
            .equals(info.getTitle());
    }

    public static void setExitLinuxAppLabel(String appName) {
        sExitLinuxAppName = appName;
    }

    /**
     * 特殊处理海外WPS
     */
    public static boolean isOverseasWps(String pkgName) {
        // An exact, case-sensitive match against one fixed package name; null and every other
        // value give false.
        if (pkgName == null) {
            return false;
        }
        final String wpsOverseas = "wps-office-pcengine-ovs";
        if (wpsOverseas.equals(pkgName)) {
            return true;
        }
        return false;
    }

    /**
     * HSL包下、非主界面且与存根快捷方式ID不同的组件需删除图标
     *
     * @param cn      componentName
     * @param hslInfo hslInfo
     * @return 是否需要删除
     */
    public static boolean isNeedDeleteLinuxAppIcon(ComponentName cn, ShortcutInfo hslInfo) {
        // Example: a component in package com.huawei.hsl whose class name differs from hslInfo's
        // deep shortcut ID gives true. It gives false for com.huawei.hsl.MainActivity, for any
        // other package, or for a null class name.
        return cn != null && !TextUtils.isEmpty(cn.getPackageName())
            && "com.huawei.hsl".equals(cn.getPackageName())
            && cn.getClassName() != null && !cn.getClassName().equals(getDeepShortcutId(hslInfo))
            && !("com.huawei.hsl.MainActivity".equals(cn.getClassName()));
    }

    public static void handleUnInstallAction() {
        if (getsHslAppDownloadModel() == null) {
            return;
        }
        getsHslAppDownloadModel().handleUnInstallAction();
    }
}
