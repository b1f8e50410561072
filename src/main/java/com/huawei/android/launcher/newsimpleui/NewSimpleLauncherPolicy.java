/*
 * Defines the launcher policy for launcher type 5, the new simple UI mode; NewSimpleLauncher
 * installs it through ModelWriter. It points favourites storage at content URIs built with the
 * "simple_" prefix and supplies the preference keys this mode uses. It registers broadcast
 * receivers by an integer type. getAllApps builds the app list from workspace items and folder
 * contents: it filters them, sorts each group separately, then joins them. Other methods remove
 * duplicate apps and list shortcuts, and many feature checks return false or do nothing.
 */
package com.huawei.android.launcher.newsimpleui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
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
import com.huawei.android.launcher.drawer.SessionComparator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.shortcut.RepeatShortcutCheckUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewSimpleLauncherPolicy implements ILauncherPolicy {
    private static final String TAG = "NewSimpleLauncherPolicy";
    /**
     * The prefix passed to each favourites content URI builder in this class, except those in
     * getExtraDatabaseUri.
     */
    private static final String TAB_NAME = "simple_";
    private static final String DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX = "DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX";
    private static final String DESKTOP_DEFAULT_NEWSIMPLE = "DESKTOP_DEFAULT_NEWSIMPLE";
    private static final String DESKTOP_SCREENS_NEWSIMPLE = "DESKTOP_SCREENS_NEWSIMPLE";
    /**
     * The value returned by getHomeBindingKey.
     */
    private static final String SraUNIHOMEBindingItems = "NewSimpleLauncherPolicyFinishBindingItems";

    /**
     * Both actions are added only to the download filter in registerAppMarketReceiver.
     */
    private static final String DELETE_DOWNLOAD = "com.huawei.launcher.intent.action.deletedownload";
    private static final String APP_MARKET_AGENT_STATUS_CHANGE = "com.huawei.appmarket.service.DownloadAgent.StatusReport";


    public NewSimpleLauncherPolicy() {
        Logger.verbose("NewSimpleLauncherPolicy");
    }

    @Override
    public Uri getContentUri() {
        return LauncherSettings.Favorites.getFavoriteContentUri(TAB_NAME);
    }

    @Override
    public Uri getContentUri(long id, boolean notify) {
        // 5 matches getLauncherType.
        return LauncherSettings.Favorites.getContentUri(id, notify, 5, TAB_NAME);
    }


    @Override
    public Uri getContentUriNoNotify() {
        return LauncherSettings.Favorites.getFavoriteContentUriNoNotify(5, TAB_NAME);
    }

    @Override
    public int getDockCellNum() {
        // The cell count is read from Settings each time rather than being a fixed number.
        return Settings.getHotSeatCellCountX();
    }

    @Override
    public void registerReceiver(Context context, int type, BroadcastReceiver receiver) {
        // A null receiver is logged and ignored before anything is registered.
        if (receiver == null) {
            Logger.warn(TAG, " while registerReceiver,the receiver is null!type=" + type);
            return;
        }

        // When another launcher type is active, nothing is registered, so calling this from
        // another mode does nothing.
        if (Settings.getLauncherType() != 5) {
            Logger.warn(TAG, " current launcher is not UniHomeLauncher");
            return;
        }

        // Type 1 and any type not listed fall to default and register nothing; for example, type 2
        // goes to registerCloudBackupReceiver.
        switch (type) {
            case 0:
                registerAppMarketReceiver(context, receiver);
                break;
            case 2:
                registerCloudBackupReceiver(context, receiver);
                break;
            case 3:
                LowFrequencyAppDownloadIntent.registerLowFrequencyAppReceiver(context, receiver);
                break;
            case 4:
                registerGameBoxReceiver(context, receiver);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the same receiver twice. The download and install filter is gated by a permission,
     * so only senders holding that permission reach it; the package filter has no such gate.
     */
    private void registerCloudBackupReceiver(Context context, BroadcastReceiver receiver) {
        final IntentFilter downloadintentFilter = new IntentFilter();
        downloadintentFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.Receiver");
        downloadintentFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.progress.Receiver");
        downloadintentFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.cancelrestore");
        downloadintentFilter.addAction("com.huawei.hidisk.intent.action.cloudbackup.downloadmanager");
        downloadintentFilter.addAction("com.huawei.hidisk.cloudbackup.installerservice.Receiver");
        downloadintentFilter.addAction("com.huawei.launcher.intent.action.cloudbackup.installanmiend");
        context.registerReceiver(receiver, downloadintentFilter,
            "com.huawei.android.launcher.permission.READ_SETTINGS", null);

        // package change events
        final IntentFilter pckFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // not match them.
        pckFilter.addDataScheme("package");
        context.registerReceiver(receiver, pckFilter);
    }

    /**
     * Registers three filters on one receiver: the download filter and the info-change filter each
     * require a different sender permission, and the package filter requires none.
     */
    private void registerAppMarketReceiver(Context context, BroadcastReceiver receiver) {
        final IntentFilter downloadintentFilter = new IntentFilter();
        downloadintentFilter.addAction("com.huawei.appmarket.service.installerservice.Receiver");
        downloadintentFilter.addAction("com.huawei.appmarket.intent.action.downloadmanager");
        downloadintentFilter.addAction("com.huawei.appmarket.service.downloadservice.progress.Receiver");
        downloadintentFilter.addAction("com.huawei.appmarket.service.downloadservice.Receiver");
        downloadintentFilter.addAction("com.huawei.launcher.intent.action.installanmiend");
        downloadintentFilter.addAction(DELETE_DOWNLOAD);
        downloadintentFilter.addAction(APP_MARKET_AGENT_STATUS_CHANGE);
        downloadintentFilter.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        context.registerReceiver(receiver, downloadintentFilter,
            "com.huawei.appmarket.permission.downloadmanager", null);

        final IntentFilter noticeFilter =
            new IntentFilter("com.huawei.appmarket.intent.action.APP_INFO_CHANGE");
        context.registerReceiver(receiver, noticeFilter,
            "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);

        final IntentFilter pckFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        pckFilter.addDataScheme("package");
        context.registerReceiver(receiver, pckFilter);
    }

    /**
     * The first two actions go through LocalBroadcastManager, so only broadcasts sent inside this
     * process reach them, and that registration must be undone through LocalBroadcastManager. The
     * other filters are registered with the context.
     */
    private void registerGameBoxReceiver(Context context, BroadcastReceiver receiver) {
        final IntentFilter gamebooxLocalintentFilter = new IntentFilter();
        gamebooxLocalintentFilter.addAction("com.huawei.launcher.intent.action.gamebox.installanmiend");
        gamebooxLocalintentFilter.addAction("com.huawei.launcher.intent.action.gamebox.deletedownload");
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(receiver, gamebooxLocalintentFilter);

        final IntentFilter downloadintentFilter = new IntentFilter();
        downloadintentFilter.addAction("com.huawei.gamebox.service.installerservice.Receiver");
        downloadintentFilter.addAction("com.huawei.gamebox.intent.action.downloadmanager");
        downloadintentFilter.addAction("com.huawei.gamebox.service.downloadservice.progress.Receiver");
        downloadintentFilter.addAction("com.huawei.gamebox.service.downloadservice.Receiver");
        downloadintentFilter.addAction("com.huawei.gamebox.service.DownloadAgent.StatusReport");
        downloadintentFilter.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        context.registerReceiver(receiver, downloadintentFilter,
            "com.huawei.gamebox.permission.downloadmanager", null);

        final IntentFilter pckFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        pckFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        pckFilter.addDataScheme("package");
        context.registerReceiver(receiver, pckFilter);
    }

    @Override
    public boolean isAppIconInfo(ShortcutInfo info, boolean considerAppClone) {
        if (info == null) {
            return false;
        }
        return info.getItemType() == 0;
    }

    /**
     * get all app data of the new simple launcher model
     *
     * @param model LauncherModel
     * @return all app data, workspace items first and folder items after them
     */
    @Override
    public List<ShortcutInfo> getAllApps(LauncherModel model) {
        // Copying the model's list lets the clear calls below run without touching the model.
        final List<ItemInfo> workspaceItems = new ArrayList<>(LauncherModel.getWorkspaceItems());
        final List<ItemInfo> folderItems = new ArrayList<>();
        // Folder shortcuts are flattened in the order of the folder map, and each folder's own
        // list keeps its order until the sort.
        for (Map.Entry<Long, FolderInfo> item : LauncherModel.getFolders().entrySet()) {
            folderItems.addAll(item.getValue().getFolderShortcutList());
        }

        final List<ShortcutInfo> workspaceList = new ArrayList<>();
        addItemToShortcutList(workspaceItems, workspaceList);
        // Each group is sorted on its own, so all workspace apps still come before all folder
        // apps, even where the comparator would put a folder app first.
        sortList(workspaceList, model);
        final List<ShortcutInfo> folderList = new ArrayList<>();
        addItemToShortcutList(folderItems, folderList);
        sortList(folderList, model);

        final List<ShortcutInfo> allAppDataList = new ArrayList<>(workspaceList);
        allAppDataList.addAll(folderList);

        // Only the local lists are cleared; allAppDataList is a separate list, so the result keeps
        // its items.
        workspaceItems.clear();
        workspaceList.clear();
        folderItems.clear();
        folderList.clear();

        return allAppDataList;
    }

    @Override
    public long getMaxId() {
        final LauncherApplication app = LauncherApplication.getActiveInstance();
        final LauncherProvider lp = app.getLauncherProvider();
        if (lp == null) {
            return -1;
        }
        // The result is one past the provider's current id, for example 41 gives 42; -1 means no
        // provider is available.
        return lp.getNewSimpleNewId() + 1;
    }

    /**
     * Keeps the input order and appends only items that pass every check, so a null input list
     * adds nothing.
     */
    private void addItemToShortcutList(List<ItemInfo> itemInfos, List<ShortcutInfo> shortcutInfos) {
        if (itemInfos == null) {
            return;
        }
        for (int i = 0, itemInfoSize = itemInfos.size(); i < itemInfoSize; i++) {
            final ItemInfo item = itemInfos.get(i);
            if (item == null) {
                continue;
            }

            // Only these four item types are considered; all others are skipped without logging.
            if (item.getItemType() == 1
                || item.getItemType() == 7
                || item.getItemType() == 0
                || item.getItemType() == 14) {
                // Items whose id is -1 are logged as repeated and left out of the result.
                if (item.getId() == -1L) {
                    Logger.info(TAG, "has repeated item, itemInfo = " + item.toString());
                } else {
                    if (item instanceof ShortcutInfo) {
                        final ShortcutInfo si = (ShortcutInfo) item;
                        shortcutInfos.add(si);
                    }
                }
            }
        }
    }

    /**
     * With a null model or list, the list is left unsorted.
     */
    private void sortList(List<ShortcutInfo> shortcutInfos, LauncherModel model) {
        if (model == null || shortcutInfos == null) {
            return;
        }
        try {
            shortcutInfos.sort(
                new SessionComparator(model.getLauncher()).getSessionInfoComparator());
        } catch (IllegalArgumentException exception) {
            Logger.err(TAG, "sort AllAppList catch an exception.");
        }
    }

    @Override
    public List<ShortcutInfo> removeDuplicatedApps(List<ShortcutInfo> allAppsAfterRemovingNotTrust,
        List<ShortcutInfo> duplicatedApps) {
        // Either list being null gives a new empty list rather than the input.
        if (allAppsAfterRemovingNotTrust == null || duplicatedApps == null) {
            return new ArrayList<>(0);
        }
        for (ShortcutInfo duplicatedApp : duplicatedApps) {
            if (duplicatedApp == null) {
                continue;
            }
            Intent intent = duplicatedApp.getIntent();
            if (intent == null) {
                continue;
            }
            // This edits the given list in place and returns that same list. An entry is removed
            // only when both its component and its id match. For example, a duplicate with id 12
            // removes the id-12 entry with that component, while an id-13 entry with the same
            // component stays.
            allAppsAfterRemovingNotTrust.removeIf(shortcutInfo -> shortcutInfo.getIntent() != null && PackageManagerHelper.isSameComponentName(
                intent.getComponent(),
                shortcutInfo.getIntent().getComponent()) && duplicatedApp.getId() == shortcutInfo.getId());
        }
        return allAppsAfterRemovingNotTrust;
    }

    @Override
    public boolean isSupportAbilityFormSwipe(ShortcutInfo info, boolean considerProgress) {
        return false;
    }

    @Override
    public boolean supportsShortcuts(ItemInfo info) {
        if (info == null) {
            Logger.err(TAG, " supportsShortcuts info is null");
            return false;
        }
        // Uses the same item-type-0 rule as isAppIconInfo, but a null item is also logged.
        return info.getItemType() == 0;
    }

    @Override
    public boolean canDragToDeleteFolder() {
        return false;
    }

    @Override
    public void updateDownloadCutInfo(ShortcutInfo info) {
    }

    @Override
    public Uri[] getExtraDatabaseUri() {
        // Lists favourites content URIs for launcher types 1 and 4, built with a single-space
        // prefix rather than TAB_NAME.
        return new Uri[] {
            LauncherSettings.Favorites.getFavoriteContentUriNoNotify(1, " "),
            LauncherSettings.Favorites.getFavoriteContentUriNoNotify(4, " ")
        };
    }

    @Override
    public boolean isSupportAbilityFormManagement(ShortcutInfo shortcutInfo) {
        return false;
    }

    @Override
    public boolean rewriteDownloadInfoIfInstalled(int oldLauncherType) {
        // Returns true only when the previous launcher type was 3.
        return oldLauncherType == 3;
    }

    @Override
    public void updateCustomizeShortcut(List<ShortcutInfo> srcInfos) {
    }

    @Override
    public ShortcutInfo createNewItemIfNeeded(ShortcutInfo srcItem) {
        // Returns the given item unchanged and never builds a new one.
        return srcItem;
    }

    @Override
    public List<ShortcutInfo> getShortcutListForBadge(ComponentName componentName, UserHandleCompat user) {
        // Returns null, not an empty list, so callers must handle null.
        return null;
    }

    @Override
    public List<ShortcutInfo> getShortcutsWithoutDuplications() {
        // Walks every item in the model's id map. It keeps only ShortcutInfo items whose type is
        // not 6 and that pass the intent check below.
        Iterator<ItemInfo> it = LauncherModel.getItemsIdMap().values().iterator();
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        while (it.hasNext()) {
            ItemInfo info = it.next();
            if (info instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = ((ShortcutInfo) info);
                if (shortcutInfo.getItemType() != 6) {
                    // items whose intent carries a package name extra are skipped
                    Intent itemIntent = shortcutInfo.mIntent;
                    if (itemIntent == null || itemIntent.getStringExtra("packagname")
                            == null) {
                        shortcutInfos.add(shortcutInfo);
                    }
                }
            }
        }
        return shortcutInfos;
    }

    @Override
    public boolean isDuplicateDeepShortcut(Context context, ShortcutInfo info) {
        // A context that is not a Launcher returns false, as does a shortcut that already exists.
        // Only in the second case does it toast, cancel the drag and remove blank workspace
        // screens. A null info, or one not found, returns true.
        if (!(context instanceof Launcher)) {
            return false;
        }
        final Launcher launcher = (Launcher) context;
        if (info != null && RepeatShortcutCheckUtils.shortcutExists(launcher, info)) {
            LauncherApplication.showToast(launcher.getString(R.string.shortcut_duplicate_toast, info.getTitle()),
                    Toast.LENGTH_SHORT);
            launcher.cancelDrag();
            launcher.getWorkspace().findAndRemoveBlankScreens();
            return false;
        }
        return true;
    }

    @Override
    public void addShortcutInfoToModelData(ShortcutInfo shortcutInfo,
            LauncherActivityInfoCompat mFlashItem) {
        final LauncherApplication app = LauncherApplication.getActiveInstance();
        // A null shortcut, application or model adds nothing. Otherwise the shortcut is appended
        // to the model's all-app list without any duplicate check.
        if (shortcutInfo == null || app == null) {
            return;
        }

        final LauncherModel model = app.getModel();
        if (model == null) {
            return;
        }

        model.getAllAppData().add(shortcutInfo);
    }

    @Override
    public String getTableNameWithoutXY() {
        return "simple_favorites";
    }

    @Override
    public int getLauncherType() {
        // The same type number that registerReceiver compares against Settings.getLauncherType().
        return 5;
    }

    @Override
    public String getDefaultDeskTopLayoutIndexKey() {
        return DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX;
    }

    @Override
    public String getHomePageKey() {
        return DESKTOP_DEFAULT_NEWSIMPLE;
    }

    @Override
    public String getHomeBindingKey() {
        return SraUNIHOMEBindingItems;
    }

    @Override
    public String getDeskTopScreensKey() {
        return DESKTOP_SCREENS_NEWSIMPLE;
    }
}
