/*
 * Supplies the UniHome launcher's model rules: content URIs and settings keys for its favorites
 * data, receiver registration for download and package broadcasts, and how shortcuts are gathered,
 * sorted and de-duplicated. registerReceiver checks the launcher type, then dispatches on an
 * integer type to per-source helpers, each registering the same receiver under several filters.
 * getAllApps reads workspace items and folder contents from LauncherModel's static collections,
 * filters them through addItemToShortcutList, sorts each group with SessionComparator and returns
 * workspace entries before folder entries. The ability-form checks read the active
 * LauncherApplication's model and the list of packages being updated.
 */
package com.huawei.android.launcher.unihome;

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
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.LowFrequencyAppDownloadIntent;
import com.huawei.android.launcher.drawer.SessionComparator;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.shortcut.RepeatShortcutCheckUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"AbbreviationAsWordInName"})
public class UniHomeLauncherPolicy implements ILauncherPolicy {
    private static final String TAG = "UniHomeLauncherPolicy";

    public UniHomeLauncherPolicy() {
        Logger.verbose(TAG);
    }

    @Override
    public Uri getContentUri(long id, boolean notify) {
        return LauncherSettings.Favorites.getContentUri(id, notify, 0x01, "");
    }

    @Override
    public Uri getContentUri() {
        return LauncherSettings.Favorites.getFavoriteContentUri("");
    }

    @Override
    public Uri getContentUriNoNotify() {
        return LauncherSettings.Favorites.getFavoriteContentUriNoNotify(0x01, "");
    }

    @Override
    public String getTableNameWithoutXY() {
        Logger.info(TAG, "getTableNameWithoutXY");
        return "favorites";
    }

    @Override
    public String getHomePageKey() {
        Logger.info(TAG, "getHomePageKey");
        return "DESKTOP_DEFAULT";
    }

    @Override
    public int getDockCellNum() {
        // The dock size follows the hotseat column count from Settings rather than a fixed number.
        return Settings.getHotSeatCellCountX();
    }


    @Override
    public void registerReceiver(Context context, int type, BroadcastReceiver receiver) {
        // A null receiver is only logged, so nothing is registered for that type.
        if (receiver == null) {
            Logger.warn(TAG, " while registerReceiver,the receiver is null!type=" + type);
            return;
        }

        // Registration happens only when Settings reports launcher type 1, the same value
        // getLauncherType returns for this policy.
        if (Settings.getLauncherType() != 1) {
            Logger.warn(TAG, " current launcher is not UniHomeLauncher");
            return;
        }

        // Types 0, 4 and 2 go to the private helpers below and type 3 to
        // LowFrequencyAppDownloadIntent; any other type, including 1, registers nothing.
        switch (type) {
            case 0:
                registerAppMarketReceiver(context, receiver);
                break;
            case 4:
                registerGameBoxReceiver(context, receiver);
                break;
            case 2:
                registerCloudBackupReceiver(context, receiver);
                break;
            case 3:
                LowFrequencyAppDownloadIntent.registerLowFrequencyAppReceiver(context, receiver);
                break;
            default:
                break;
        }
    }

    private void registerCloudBackupReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter cloudBackupDownloadFilter = new IntentFilter();
        cloudBackupDownloadFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.Receiver");
        cloudBackupDownloadFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.progress.Receiver");
        cloudBackupDownloadFilter.addAction("com.huawei.hidisk.cloudbackup.downloadservice.cancelrestore");
        cloudBackupDownloadFilter.addAction("com.huawei.hidisk.intent.action.cloudbackup.downloadmanager");
        cloudBackupDownloadFilter.addAction("com.huawei.hidisk.cloudbackup.installerservice.Receiver");
        cloudBackupDownloadFilter.addAction("com.huawei.launcher.intent.action.cloudbackup.installanmiend");
        // The third argument is the permission a sender must hold for its broadcast to reach this
        // receiver; a null handler makes onReceive run on the main thread.
        context.registerReceiver(receiver, cloudBackupDownloadFilter, "com.huawei.android.launcher.permission.READ_SETTINGS", null);
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        // Without the package data scheme the filter would match no package broadcasts, since
        // those intents carry a package: URI.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    // Registers the receiver three times: the download actions under one sender permission, the
    // app-info change action under a separate signature-or-system permission, and the package
    // filter with no permission.
    private void registerAppMarketReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter sf = new IntentFilter();
        sf.addAction("com.huawei.appmarket.service.installerservice.Receiver");
        sf.addAction("com.huawei.appmarket.intent.action.downloadmanager");
        sf.addAction("com.huawei.appmarket.service.downloadservice.progress.Receiver");
        sf.addAction("com.huawei.appmarket.service.downloadservice.Receiver");
        sf.addAction("com.huawei.launcher.intent.action.installanmiend");
        sf.addAction("com.huawei.launcher.intent.action.deletedownload");
        sf.addAction("com.huawei.appmarket.service.DownloadAgent.StatusReport");
        sf.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        context.registerReceiver(receiver, sf, "com.huawei.appmarket.permission.downloadmanager", null);

        IntentFilter intentFilter =
                new IntentFilter("com.huawei.appmarket.intent.action.APP_INFO_CHANGE");
        context.registerReceiver(receiver, intentFilter,
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);

        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    // The first two actions go through LocalBroadcastManager, so they arrive only from broadcasts
    // sent through that manager inside this process; the other actions use the context with a
    // sender permission, plus the same package filter as the other helpers.
    private void registerGameBoxReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter sf = new IntentFilter();
        sf.addAction("com.huawei.launcher.intent.action.gamebox.installanmiend");
        sf.addAction("com.huawei.launcher.intent.action.gamebox.deletedownload");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, sf);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.gamebox.service.installerservice.Receiver");
        filter.addAction("com.huawei.gamebox.intent.action.downloadmanager");
        filter.addAction("com.huawei.gamebox.service.downloadservice.progress.Receiver");
        filter.addAction("com.huawei.gamebox.service.downloadservice.Receiver");
        filter.addAction("com.huawei.gamebox.service.DownloadAgent.StatusReport");
        filter.addAction("com.huawei.launcher.intent.action.deletecloudCache");
        context.registerReceiver(receiver, filter, "com.huawei.gamebox.permission.downloadmanager", null);

        IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        packageFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
    }

    @Override
    public void updateDownloadCutInfo(ShortcutInfo item) {
    }

    @Override
    public long getMaxId() {
        // Returns -1 when there is no provider; otherwise one past the provider's getNewId value,
        // for example 41 when getNewId gives 40.
        LauncherProvider provider = LauncherApplication.getActiveInstance().getLauncherProvider();
        return provider == null ? -1 : provider.getNewId() + 1;
    }

    @Override
    public boolean isAppIconInfo(ShortcutInfo info, boolean isAppDrawer) {
        // A null info is not an app icon; otherwise only item type 0 counts, for the drawer and
        // the workspace alike.
        return info != null && info.getItemType() == 0;
    }

    @Override
    public void updateCustomizeShortcut(List<ShortcutInfo> appsList) {
    }

    @Override
    public List<ShortcutInfo> getAllApps(LauncherModel model) {
        // Workspace items and folder contents stay in separate lists and are sorted separately, so
        // the result holds all sorted workspace shortcuts first and then all sorted folder
        // shortcuts, not one merged order.
        List<ItemInfo> itemInfoList = new ArrayList<ItemInfo>();
        List<ItemInfo> folderList = new ArrayList<ItemInfo>();
        List<ShortcutInfo> workSpaceInfo = null;
        List<ShortcutInfo> folderInfo = null;
        List<ShortcutInfo> allItem = null;
        itemInfoList.addAll(LauncherModel.getWorkspaceItems());
        // Folder contents come from every entry of LauncherModel.getFolders, regardless of where
        // the folder sits.
        for (Map.Entry<Long, FolderInfo> entry : LauncherModel.getFolders().entrySet()) {
            FolderInfo folder = entry.getValue();
            folderList.addAll(folder.getFolderShortcutList());
        }
        workSpaceInfo = new ArrayList<ShortcutInfo>();
        addItemToShortcutList(itemInfoList, workSpaceInfo);
        sortList(workSpaceInfo, model);
        folderInfo = new ArrayList<ShortcutInfo>();
        addItemToShortcutList(folderList, folderInfo);
        sortList(folderInfo, model);
        allItem = new ArrayList<ShortcutInfo>();
        allItem.addAll(workSpaceInfo);
        allItem.addAll(folderInfo);
        // allItem was filled with addAll into its own list, so clearing the working lists here
        // does not empty the returned result.
        itemInfoList.clear();
        workSpaceInfo.clear();
        folderList.clear();
        folderInfo.clear();
        return allItem;
    }

    // A null source list adds nothing. Only non-null ShortcutInfo items of types 0, 1, 7 and 14
    // are copied, and an item whose id is -1 (no row) is logged and left out.
    private void addItemToShortcutList(List<ItemInfo> itemInfoList, List<ShortcutInfo> shortcutInfos) {
        if (itemInfoList == null) {
            return;
        }
        int size = itemInfoList.size();
        for (int i = 0; i < size; i++) {
            ItemInfo itemInfo = itemInfoList.get(i);
            if (itemInfo == null) {
                continue;
            }
            switch (itemInfo.getItemType()) {
                case 0:
                case 1:
                case 7:
                case 14:
                    if (itemInfo.getId() == -1) {
                        Logger.info(TAG, "has repeated item, itemInfo = " + itemInfo.toString());
                    } else if (itemInfo instanceof ShortcutInfo && shortcutInfos != null) {
                        shortcutInfos.add((ShortcutInfo) itemInfo);
                    }
                    break;
            }
        }
    }

    @Override
    public List<ShortcutInfo> removeDuplicatedApps(List<ShortcutInfo> targetList, List<ShortcutInfo> existList) {
        // Either list being null returns a new empty list; otherwise targetList itself is edited
        // in place and returned.
        if (targetList == null || existList == null) {
            return new ArrayList<ShortcutInfo>(0);
        }
        for (ShortcutInfo shortcutInfo : existList) {
            if (shortcutInfo == null) {
                Logger.warn(TAG, "shortcutInfo is null.");
                continue;
            }
            final Intent existIntent = shortcutInfo.getIntent();
            if (existIntent == null) {
                Logger.warn(TAG, "existIntent is null.");
                continue;
            }
            // A target entry is removed only when it has an intent, matches the existing entry by
            // component name or by combination repeat, and has the same id. Example: existing id 5
            // and target id 5 with the same component are removed, while a target with id 6 and
            // the same component stays.
            targetList.removeIf(
                    info -> info.getIntent() != null
                            && (PackageManagerHelper.isSameComponentName(existIntent.getComponent(),
                            info.getIntent().getComponent())
                            || isSameCombinationShortcutInfo(shortcutInfo, info))
                            && shortcutInfo.getId() == info.getId());
        }
        return targetList;
    }

    /**
     * Judge whether two ShortcutInfos are the same CombinationShortcutInfo or
     * not.
     *
     * @param shortcutInfo shortcutInfo which is already exist.
     * @param info         new shortcutInfo to be judged.
     */
    private boolean isSameCombinationShortcutInfo(ShortcutInfo shortcutInfo, ShortcutInfo info) {
        // Only when both are CombinationShortcutInfo does repeat decide; any other pairing answers
        // false.
        if ((shortcutInfo instanceof CombinationShortcutInfo) && (info instanceof CombinationShortcutInfo)) {
            return ((CombinationShortcutInfo) shortcutInfo).repeat((CombinationShortcutInfo) info);
        }
        return false;
    }

    @Override
    public boolean rewriteDownloadInfoIfInstalled(int type) {
        // Types 3 and 4 answer true; every other type, including the 0 and 2 that registerReceiver
        // also handles, answers false.
        return type == 3
                || type == 4;
    }

    @Override
    public Uri[] getExtraDatabaseUri() {
        return new Uri[] {
                LauncherSettings.Favorites.getFavoriteContentUriNoNotify(0x04, " "),
                LauncherSettings.Favorites.getFavoriteContentUriNoNotify(0x05, " ")
        };
    }

    private void sortList(List<ShortcutInfo> sortList, LauncherModel model) {
        // A null model or list leaves the list as it is. The comparator comes from a
        // SessionComparator built on the model's launcher; an IllegalArgumentException thrown
        // while sorting, such as from a comparator that breaks its contract, is logged and the
        // list keeps whatever order the sort left.
        if (model == null || sortList == null) {
            return;
        }
        try {
            Comparator sessionInfoComparator = new SessionComparator(model.getLauncher()).getSessionInfoComparator();
            sortList.sort(sessionInfoComparator);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "sort AllAppList catch an exception");
        }
    }
    
    @Override
    public boolean supportsShortcuts(ItemInfo info) {
        if (info == null) {
            Logger.err(TAG, " supportsShortcuts info is null");
            return false;
        }
        // Only item type 0 supports shortcuts; a null info is logged and answers false.
        return info.getItemType() == 0;
    }

    @Override
    public List<ShortcutInfo> getShortcutsWithoutDuplications() {
        // Walks every value in LauncherModel.getItemsIdMap and keeps ShortcutInfo entries,
        // skipping types 6 and 10000 and any whose intent has a "packagname" string extra; items
        // of other classes are ignored. The result order follows the map's value iteration.
        final Iterator<ItemInfo> iterator = LauncherModel.getItemsIdMap().values().iterator();
        final ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
        ItemInfo info = null;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (info instanceof ShortcutInfo) {
                final ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                if (shortcutInfo.getItemType() == 6 ||
                        shortcutInfo.getItemType() == 10000 ||
                        (shortcutInfo.mIntent != null && shortcutInfo.mIntent.getStringExtra("packagname") != null)) {
                    continue;
                }
                shortcuts.add(shortcutInfo);
            }
        }
        return shortcuts;
    }

    @Override
    public boolean isDuplicateDeepShortcut(Context context, ShortcutInfo info) {
        // Answers false, after showing a toast, cancelling the drag and removing blank workspace
        // screens, only when info is non-null, the context is a Launcher and
        // RepeatShortcutCheckUtils finds the shortcut already present; every other case, including
        // a non-Launcher context, answers true.
        if (info != null && context instanceof Launcher
                && RepeatShortcutCheckUtils.shortcutExists(context, info)) {
            Launcher launcher = (Launcher) context;
            String message = launcher.getString(R.string.shortcut_duplicate_toast, info.getTitle());
            LauncherApplication.showToast(message, Toast.LENGTH_SHORT);
            launcher.cancelDrag();
            launcher.getWorkspace().findAndRemoveBlankScreens();
            return false;
        }
        return true;
    }

    @Override
    public ShortcutInfo createNewItemIfNeeded(ShortcutInfo shortcut) {
        return shortcut;
    }

    @Override
    public void addShortcutInfoToModelData(ShortcutInfo shortcutInfo, LauncherActivityInfoCompat info) {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        // A null shortcut, application or model means nothing is added to the all-app data.
        if (shortcutInfo == null || application == null) {
            return;
        }
        LauncherModel model = application.getModel();
        if (model == null) {
            return;
        }
        model.getAllAppData().add(shortcutInfo);
    }

    @Override
    public boolean isSupportAbilityFormSwipe(ShortcutInfo item, boolean showToast) {
        // Checks run in order and the first failure answers false: missing item, application or
        // model; item type other than 0; a container that is neither -100 nor -101 and not
        // positive; no data provider, or the provider rejects the item; package in the update
        // list. Example: container 0 fails and container 7 passes the container step.
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (item == null || application == null || application.getModel() == null) {
            return false;
        }

        if (item.getItemType() != 0) {
            return false;
        }

        long containerId = item.getContainer();
        if (containerId != -100L
                && containerId != -101L && containerId <= 0) {
            return false;
        }

        AbilityFormDataProvider abilityFormForbidListProviver = application.getModel().getAbilityFormDataProvider();
        if (abilityFormForbidListProviver == null || !abilityFormForbidListProviver.isSupportAbilityForm(item)) {
            Logger.dbg(TAG, "not support abilityForm:" + item.getInfoPackageName());
            return false;
        }

        // Only this last check can show a toast, and only when showToast is true;
        // isSupportAbilityFormManagement passes false, so it stays silent.
        if (ActivityUtil.getUpdatePackageList().contains(item.getInfoPackageName())) {
            Logger.info(TAG, "app in updating process:" + item.getInfoPackageName());
            if (showToast) {
                LauncherApplication.showToast(R.string.update_package_message, Toast.LENGTH_SHORT);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isSupportAbilityFormManagement(ShortcutInfo item) {
        return isSupportAbilityFormSwipe(item, false);
    }

    @Override
    public boolean canDragToDeleteFolder() {
        return false;
    }

    @Override
    public String getDefaultDeskTopLayoutIndexKey() {
        return "DEFAULT_DESKTOP_LAYOUT_INDEX";
    }

    @Override
    public String getDeskTopScreensKey() {
        return "DESKTOP_SCREENS_UNIHOME";
    }

    @Override
    public String getHomeBindingKey() {
        return "UniHomeLauncherFinishBindingItems";
    }

    @Override
    public List<ShortcutInfo> getShortcutListForBadge(ComponentName name, UserHandleCompat user) {
        // Returns null rather than an empty list, for any name or user.
        return null;
    }

    @Override
    public int getLauncherType() {
        // This is the value registerReceiver requires from Settings.getLauncherType before it
        // registers anything.
        return 1;
    }
}
