/*
 * Implements ILauncherPolicy for the PcHomeLauncher: it builds content URIs for the favorites
 * table that matches the current cell grid, registers broadcast receivers by source type, and
 * answers item and list queries over PcLauncherModel. Table names come from PcCellNumCalculator
 * when a launcher or context is at hand; the static builder falls back to the PC cell counts kept
 * in Settings. Each URI builder compares the requested launcher type with
 * Settings.getLauncherType() to decide whether the caller's prefix is put in front of the table
 * name. App lists are read either from the model's static workspace items or from the running
 * launcher's item map, and are filtered by item type.
 */
package com.huawei.android.launcher.productive;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.LowFrequencyAppDownloadIntent;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 电脑Launcher定制策略
 */
public class PcLauncherPolicy implements ILauncherPolicy {
    /**
     * Set once by the constructor and used only to look up PcCellNumCalculator when building table
     * names.
     */
    private Context mContext;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public PcLauncherPolicy(Context context) {
        setContextValue(context);
    }

    @Override
    public Uri getContentUri() {
        return getFavoriteContentUri("pchome_");
    }

    private void setContextValue(Context context) {
        mContext = context;
    }

    /**
     * 获取favorites表uri,需要根据屏幕大小更新，跟对应的表关联起来
     *
     * @return favorites表uri
     */
    public final static Uri getFavoriteContentUri(String prefix) {
        // Static, so it cannot use mContext; it relies on the launcher singleton, and when that is
        // absent it logs and builds the table name from Settings' PC cell counts via PcLayoutUtil
        // instead.
        PcHomeLauncher context = PcHomeLauncher.getLauncher();
        if (context != null) {
            return Uri.parse("content://" + "com.huawei.android.launcher.settings" + "/" + prefix
                    + PcCellNumCalculator.getInstance(context).getFavoriteTableName() + "?" + "notify"
                    + "=true");
        } else {
            Logger.err("PcLauncherPolicy" + "context is null, getFavoriteContentUri default,x ="
                    + Settings.getPcCellX() + ",y=" + Settings.getPcCellY());
            return Uri.parse("content://" + "com.huawei.android.launcher.settings" + "/"
                    + prefix + PcLayoutUtil.toFavouriteTableName("favorites",
                            Settings.getPcCellX(), Settings.getPcCellY()) + "?"
                    + "notify" + "=true");
        }
    }

    @Override
    public Uri getContentUri(long id, boolean notify) {
        // The id is appended as a path segment of the current pchome_ table.
        return getContentUri(id, notify, 6,
                "pchome_");
    }

    /**
     * 获取图标信息
     *
     * @param id 图标id
     * @param isCreateDbTable 表是否创建
     * @param launcherType launcher类型
     * @param tableName 表名
     * @return 图标信息uri
     */
    public Uri getContentUri(long id, boolean isCreateDbTable, int launcherType,
            String tableName) {
        String favoriteTableName;
        if (launcherType == Settings.getLauncherType()) {
            favoriteTableName = tableName + PcCellNumCalculator
                    .getInstance(mContext).getFavoriteTableName();
        } else {
            favoriteTableName = PcCellNumCalculator.getInstance(mContext)
                    .getFavoriteTableName(launcherType);
        }
        return Uri.parse("content://com.huawei.android.launcher.settings/" + favoriteTableName + "/" + id
                + "?notify=" + isCreateDbTable);
    }

    @Override
    public Uri getContentUriNoNotify() {
        // Uses type 6, so the prefix is added only while Settings reports 6 as the active type;
        // otherwise the calculator's name for type 6 is used.
        return getFavoriteContentUriNoNotify(6, "pchome_");
    }

    /**
     * 根据不同启动器id，更新所有表的uri
     *
     * @param launcherId 启动器id
     * @param tableName 表名
     * @return 所有表uri对应的标识
     */
    public final Uri getFavoriteContentUriNoNotify(int launcherId, String tableName) {
        // Same table choice as getContentUri, but without an id segment and always with
        // notify=false.
        String favoriteTableName = "";
        if (launcherId == Settings.getLauncherType()) {
            favoriteTableName = tableName
                    + PcCellNumCalculator.getInstance(mContext).getFavoriteTableName();
        } else {
            favoriteTableName = PcCellNumCalculator.getInstance(mContext)
                    .getFavoriteTableName(launcherId);
        }
        return Uri.parse("content://com.huawei.android.launcher.settings/" + favoriteTableName + "?" + "notify"
                + "=false");
    }

    @Override
    public int getDockCellNum() {
        // The dock width is the hotseat column count from Settings.
        return Settings.getHotSeatCellCountX();
    }

    @Override
    public void registerReceiver(Context context, int type, BroadcastReceiver receiver) {
        // A null receiver is logged and ignored, so no filter is registered for it.
        if (receiver == null) {
            Logger.warn("PcLauncherPolicy while registerReceiver,"
                    + "the receiver is null!type=" + type);
            return;
        }
        // Types 3, 2, 4 and 0 each map to one registration helper; any other type registers
        // nothing and gives no warning.
        switch (type) {
            case 3:
                LowFrequencyAppDownloadIntent.registerLowFrequencyAppReceiver(context, receiver);
                break;
            case 2:
                registerCloudBackupReceiver(context, receiver);
                break;
            case 4:
                registerGameBoxReceiver(context, receiver);
                break;
            case 0:
                registerAppMarketReceiver(context, receiver);
                break;
            default:
                break;
        }
    }

    private void registerCloudBackupReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.Receiver");
        intentFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.progress.Receiver");
        intentFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.cancelrestore");
        intentFilter.addAction("com.huawei.hidisk.cloudbackup.installerservice.Receiver");
        intentFilter.addAction("com.huawei.hidisk.intent.action.cloudbackup.downloadmanager");
        intentFilter.addAction("com.huawei.launcher.intent.action.cloudbackup.installanmiend");
        // Registered with a broadcast permission, so only senders holding READ_SETTINGS reach the
        // receiver; the null scheduler makes onReceive run on the main thread.
        context.registerReceiver(receiver, intentFilter,
                "com.huawei.android.launcher.permission.READ_SETTINGS", null);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
    }

    private void registerAppMarketReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.appmarket.service.installerservice.Receiver");
        intentFilter.addAction("com.huawei.appmarket.intent.action.downloadmanager");
        intentFilter.addAction("com.huawei.appmarket.service.downloadservice.progress.Receiver");
        intentFilter.addAction("com.huawei.appmarket.service.downloadservice.Receiver");
        intentFilter.addAction("com.huawei.launcher.intent.action.installanmiend");
        intentFilter.addAction("com.huawei.launcher.intent.action.deletedownload");
        intentFilter.addAction("com.huawei.appmarket.service.DownloadAgent.StatusReport");
        intentFilter.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        // Senders must hold the download-manager permission; the same receiver is then also
        // registered for package changes below.
        context.registerReceiver(receiver, intentFilter,
                "com.huawei.appmarket.permission.downloadmanager", null);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
    }

    private void registerGameBoxReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.huawei.launcher.intent.action.gamebox.deletedownload");
        localIntentFilter.addAction("com.huawei.launcher.intent.action.gamebox.installanmiend");
        // The two game box actions come through LocalBroadcastManager, that is only from inside
        // this process, while the rest come through the system with a permission check, so one
        // receiver listens on three registrations.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, localIntentFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.gamebox.service.installerservice.Receiver");
        intentFilter.addAction("com.huawei.gamebox.intent.action.downloadmanager");
        intentFilter.addAction("com.huawei.gamebox.service.downloadservice.Receiver");
        intentFilter.addAction("com.huawei.gamebox.service.downloadservice.progress.Receiver");
        intentFilter.addAction("com.huawei.gamebox.service.DownloadAgent.StatusReport");
        intentFilter.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        context.registerReceiver(receiver, intentFilter,
                "com.huawei.gamebox.permission.downloadmanager", null);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
    }

    @Override
    public boolean isAppIconInfo(ShortcutInfo itemInfo, boolean checkProduct) {
        // True only for a non-null item whose item type is 0.
        return itemInfo != null && ((ItemInfo) itemInfo).getItemType() == 0;
    }

    @Override
    public long getMaxId() {
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        LauncherProvider launcherProvider = launcherApplication.getLauncherProvider();
        // Returns -1 when there is no provider; otherwise the next id is one above the value
        // getPcHomeNewId() reports.
        if (launcherProvider == null) {
            return -1L;
        }
        return launcherProvider.getPcHomeNewId() + 1L;
    }

    @Override
    public ArrayList<ShortcutInfo> getShortcutListForBadge(ComponentName componentName, UserHandleCompat userHandle) {
        return null;
    }

    public List<ShortcutInfo> getAllApps(LauncherModel launcherModel) {
        List<ShortcutInfo> allAppList = new ArrayList<>();
        List<ItemInfo> itemInfoList = new ArrayList<>();
        // Copies the static workspace items into a local list, which is then read by index and
        // cleared once done.
        itemInfoList.addAll(PcLauncherModel.getWorkspaceItems());
        int listSize = itemInfoList.size();
        for (int i = 0; i < listSize; ++i) {
            ItemInfo itemInfo = itemInfoList.get(i);
            // Since && binds tighter than ||, an item is skipped when it is null or when its type
            // is none of 1, 7 and 0.
            if (itemInfo == null || itemInfo.getItemType() != 1
                    && itemInfo.getItemType() != 7
                    && itemInfo.getItemType() != 0) {
                continue;
            }
            // An id of -1 is logged as a repeated item and left out of the result.
            if (itemInfo.getId() == -1) {
                Logger.info("PcLauncherPolicy has repeated item, itemInfo = " + itemInfo.toString());
            } else {
                allAppList.add((ShortcutInfo) itemInfo);
            }
        }
        itemInfoList.clear();
        return allAppList;
    }

    public boolean isSupportAbilityFormManagement(ShortcutInfo shortcutInfo) {
        return false;
    }

    public boolean supportsShortcuts(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.warn("PcLauncherPolicy", "supportsShortcuts input param is null.");
            return false;
        }
        // Only item type 0 supports shortcuts; a null item logs a warning and gives false.
        boolean isAppItemType = itemInfo.getItemType() == 0;
        return isAppItemType;
    }

    public boolean isSupportAbilityFormSwipe(ShortcutInfo shortcutInfo, boolean isSupport) {
        return false;
    }

    @Override
    public boolean rewriteDownloadInfoIfInstalled(int installedSuccess) {
        // Only the value 3 counts as installed for rewriting download info.
        return installedSuccess == 3;
    }

    @Override
    public Uri[] getExtraDatabaseUri() {
        // Two URIs in a fixed order: launcher type 1 with no prefix, then type 4 with the
        // "drawer_" prefix.
        Uri[] uris = new Uri[] {LauncherSettings.Favorites.getFavoriteContentUriNoNotify(
                1, ""),
                LauncherSettings.Favorites.getFavoriteContentUriNoNotify(
                        4,
                        "drawer_")};
        return uris;
    }

    public List<ShortcutInfo> removeDuplicatedApps(List<ShortcutInfo> workspaceAppList,
                                                   List<ShortcutInfo> officeAppList) {
        // Returns the workspace list it was given.
        return workspaceAppList;
    }

    public List<ShortcutInfo> getShortcutsWithoutDuplications() {
        PcLauncherModel launcherModel = PcHomeLauncher.getLauncher().getModel();
        // Reads the running launcher's item map, so each id appears at most once in the result.
        Collection<ItemInfo> workspaceItems = launcherModel.getItemsIdMap().values();
        List<ShortcutInfo> allAppList = new ArrayList<>();
        Iterator itemInfoIt = workspaceItems.iterator();
        while (itemInfoIt.hasNext()) {
            ItemInfo itemInfo = (ItemInfo) itemInfoIt.next();
            if (!(itemInfo instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) itemInfo;
            // Items of type 6 are left out.
            if (info.getItemType() == 6) {
                continue;
            }
            Intent intent = info.mIntent;
            // Shortcuts whose intent carries a "packagname" extra are also left out; an item with
            // no intent is kept.
            if (intent != null && intent.getStringExtra("packagname") != null) {
                continue;
            }

            allAppList.add(info);
        }

        return allAppList;
    }

    public void updateCustomizeShortcut(List<ShortcutInfo> tempList) {
    }

    @Override
    public String getHomePageKey() {
        // Fixed keys and names that tie this policy to its own settings entries and the pchome_
        // tables.
        return "DESKTOP_DEFAULT_PCHOME";
    }

    @Override
    public String getDeskTopScreensKey() {
        return "DESKTOP_SCREENS_PCHOME";
    }

    @Override
    public int getLauncherType() {
        return 6;
    }

    @Override
    public boolean isDuplicateDeepShortcut(Context context, ShortcutInfo itemInfo) {
        // Any context that is not a PcHomeLauncher gives false without checking the item.
        if (!(context instanceof PcHomeLauncher)) {
            return false;
        }
        PcHomeLauncher launcher = (PcHomeLauncher) context;
        // When the shortcut already exists, a toast shows its title, the drag is cancelled so the
        // item is not dropped, and the result is false; a null item or a new shortcut gives true.
        if (itemInfo != null && PcModelWriter.shortcutExists(launcher, itemInfo)) {
            LauncherApplication.showToast(launcher.getString(
                    R.string.item_has_exists_toast, itemInfo.getTitle()),
                    Toast.LENGTH_SHORT);
            launcher.cancelDrag();

            // 移除已经不需要的空页面
            launcher.getWorkspace().findAndRemoveBlankScreens();
            return false;
        }
        return true;
    }

    public String getTableNameWithoutXY() {
        return "pchome_favorites";
    }

    public String getDefaultDeskTopLayoutIndexKey() {
        return "DEFAULT_DESKTOP_LAYOUT_PCHOME_INDEX";
    }

    @Override
    public boolean canDragToDeleteFolder() {
        return false;
    }

    @Override
    public void updateDownloadCutInfo(ShortcutInfo downloadShortcutInfo) {
    }

    @Override
    public String getHomeBindingKey() {
        return "PcHomeLauncherPolicyFinishBindingItems";
    }

    @Override
    public ShortcutInfo createNewItemIfNeeded(ShortcutInfo info) {
        return info;
    }

    @Override
    public void addShortcutInfoToModelData(ShortcutInfo shortcutInfo,
            LauncherActivityInfoCompat launcherActivityInfo) {
        LauncherApplication context = LauncherApplication.getActiveInstance();
        // Returns quietly when there is no active application or no shortcut, and again below when
        // no launcher or model exists.
        if (shortcutInfo == null || context == null) {
            Logger.warn("PcLauncherPolicy", "addShortcutInfoToModelData input param is null.");
            return;
        }

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        PcLauncherModel model = launcher == null ? null : launcher.getModel();
        if (model == null) {
            return;
        }
        List<ShortcutInfo> list = model.getAllAppData();
        // Appends to the list returned by getAllAppData; the activity info argument is not read.
        list.add(shortcutInfo);
    }
}
