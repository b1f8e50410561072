/*
 * Keeps the PC launcher's in-memory list of app entries and widgets, together with change lists
 * that record which entries were added, removed or modified, for callers to read. Package events
 * (install, update, removal, flag changes) and download events from an app store call the public
 * handlers. Each handler looks up the launcher activities involved, edits data or widget_data, and
 * puts the affected entries into added, removed or modified, or into the widget lists. Pending
 * installs are kept apart in mInstallings as per-user package keys. Several handlers also write to
 * the launcher database through PcModelWriter and change PcLauncherModel's static workspace,
 * widget and id-map collections. The icon cache passed to the constructor is evicted when an
 * entry's component goes away or changes.
 */
package com.huawei.android.launcher.productive.download;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SpecialAppsFolderManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.LauncherDownloadModel;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcMarkBitmapUtils;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.PcTrustSpaceAppManager;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.productive.utils.PcReleaseUtils;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.FlagOp;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.string.StringFilter;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.work.WorkFolderManager;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PcAllIdleAppsList {
    /**
     * Copy-on-write lists let loops over data remove entries during iteration, as
     * removeAllDownload and removeDownloadWidget do, without ConcurrentModificationException,
     * because each iterator walks a snapshot.
     */
    public List<ShortcutInfo> data = new CopyOnWriteArrayList();
    /**
     * added, removed and modified are deltas filled by the handlers below. clear() empties them
     * along with data; nothing else here resets them.
     */
    public List<ShortcutInfo> added = new CopyOnWriteArrayList();
    public List<ShortcutInfo> removed = new CopyOnWriteArrayList();
    public List<ShortcutInfo> modified = new CopyOnWriteArrayList();
    public List<LauncherAppWidgetInfo> widget_data = new CopyOnWriteArrayList();
    /**
     * The widget change lists are plain ArrayLists, unlike the shortcut lists, so they should not
     * be changed while being iterated.
     */
    public ArrayList<LauncherAppWidgetInfo> widget_added = new ArrayList(8);
    public ArrayList<LauncherAppWidgetInfo> widget_modified = new ArrayList(8);
    public ArrayList<LauncherAppWidgetInfo> widget_removed = new ArrayList(8);
    /**
     * Keys built by PackageManagerHelper.getPackageNameForUser from a package name and the user's
     * serial number, so one package installing in two profiles gives two distinct keys.
     */
    private ArrayList<String> mInstallings = new ArrayList(8);
    /**
     * Used to build icons for new entries, and evicted whenever an entry's component is removed or
     * rewritten.
     */
    private IconCache mIconCache;

    public PcAllIdleAppsList(IconCache iconCache) {
        this.mIconCache = iconCache;
    }

    /**
     * Deduplicates through the static findActivity, which ignores item-type-6 entries, so an
     * existing download placeholder for the same component does not stop the real app entry from
     * being added. Only a newly added entry is registered with the trust-space manager.
     */
    public void add(ShortcutInfo shortcutInfo) {
        if (!findActivity(this.data, shortcutInfo.componentName, shortcutInfo.getUser())) {
            this.data.add(shortcutInfo);
            this.added.add(shortcutInfo);
            PcTrustSpaceAppManager.getInstance().addNewInstalledShortCutInfo(shortcutInfo);
        }
    }

    /**
     * Placeholders are deduplicated by trimmed download id plus user rather than by component, and
     * unlike the ShortcutInfo overload they are not passed to the trust-space manager.
     */
    public void add(DownloadCutInfo downloadCutInfo) {
        if (downloadCutInfo == null) {
            Logger.warn("PcAllIdleAppsList ", "add param downloadCutInfo is null.");
        } else if (!findDownload(this.data, downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser())) {
            this.data.add(downloadCutInfo);
            this.added.add(downloadCutInfo);
        }
    }

    /**
     * Resets every list, including the pending-install keys, but releases no bitmaps; call
     * clearShortcutInfoBitmap first if those resources must be freed.
     */
    public void clear() {
        this.data.clear();
        this.added.clear();
        this.removed.clear();
        this.modified.clear();
        this.mInstallings.clear();
        this.widget_data.clear();
        this.widget_added.clear();
        this.widget_modified.clear();
        this.widget_removed.clear();
    }

    /**
     * Releases resources for every entry in all four shortcut lists without emptying them. An
     * entry held by several lists, such as one in both data and added, is passed to the release
     * helper once per list.
     */
    public void clearShortcutInfoBitmap() {
        for (ShortcutInfo shortcutInfo : this.data) {
            PcReleaseUtils.releaseShortcutInfoResources(shortcutInfo);
        }
        for (ShortcutInfo shortcutInfo : this.added) {
            PcReleaseUtils.releaseShortcutInfoResources(shortcutInfo);
        }
        for (ShortcutInfo shortcutInfo : this.modified) {
            PcReleaseUtils.releaseShortcutInfoResources(shortcutInfo);
        }
        for (ShortcutInfo shortcutInfo : this.removed) {
            PcReleaseUtils.releaseShortcutInfoResources(shortcutInfo);
        }
    }

    /**
     * Reuses a placeholder already in the model's all-app data when one exists whose component
     * package equals the download id; otherwise a fresh DownloadCutInfo is filled in and added.
     */
    public void addDownload(Context context, LauncherDownloadModel.DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            Logger.warn("PcAllIdleAppsList ", "addDownload param downloadInfo is null.");
            return;
        }
        try {
            PcLauncherModel model = PcHomeLauncher.getLauncher().getModel();
            if (model == null) {
                Logger.warn("PcAllIdleAppsList ", "addDownload fail, because model is null.");
                return;
            }
            DownloadCutInfo tempShortcutInfo = null;
            List<ShortcutInfo> items = model.getAllAppData();
            // The scan runs only when both the model's list and the download id are present.
            // Otherwise tempShortcutInfo stays null and a new placeholder is created.
            if (!(items == null || downloadInfo.getDownloadId() == null)) {
                for (ShortcutInfo itemInfo : items) {
                    if ((itemInfo instanceof DownloadCutInfo) && itemInfo.componentName != null && downloadInfo.getDownloadId().equals(itemInfo.componentName.getPackageName())) {
                        tempShortcutInfo = (DownloadCutInfo) itemInfo;
                        break;
                    }
                }
            }
            // The new placeholder goes through add(DownloadCutInfo), which drops it if data
            // already holds one with the same trimmed id and user.
            if (tempShortcutInfo == null) {
                DownloadCutInfo shortcutInfo = new DownloadCutInfo();
                setShortCutInfoParams(context, downloadInfo, shortcutInfo);
                add(shortcutInfo);
                return;
            }
            Logger.info("PcAllIdleAppsList ", "addDownload find a exist app, will use this to download");
            // Reuse path: refresh every field, write progress to the database (the title flag is
            // true only for a non-empty download title), then append straight to data without the
            // duplicate check that add performs, and report it as modified.
            setShortCutInfoParams(context, downloadInfo, tempShortcutInfo);
            PcModelWriter.updateDownloadProgressInDatabase(context, tempShortcutInfo, !TextUtils.isEmpty(downloadInfo.getDownloadTitle()), 6);
            this.data.add(tempShortcutInfo);
            this.modified.add(tempShortcutInfo);
        } catch (RuntimeException e) {
            Logger.err("PcAllIdleAppsList addDownload Exception: " + e.getMessage());
        }
    }

    /**
     * With a null context nothing is set, not even the item type. Otherwise the icon comes from
     * the first of three sources that works: a bitmap theme drawable named after the download id,
     * then the store-supplied icon, then the default activity icon.
     */
    private void setShortCutInfoParams(Context context, LauncherDownloadModel.DownloadInfo downloadInfo, DownloadCutInfo shortcutInfo) {
        if (context != null) {
            shortcutInfo.setDownloadAppId(downloadInfo.getDownloadId());
            shortcutInfo.setDownloadAppType(downloadInfo.getDownloadType());
            shortcutInfo.setDownloadLastModified(System.currentTimeMillis());
            shortcutInfo.setDownloadProgress(downloadInfo.getProgress());
            shortcutInfo.setDownloadStatus(downloadInfo.getOper());
            shortcutInfo.setDownloadIconChanged(false);
            shortcutInfo.setIsNewInstalled(3);
            shortcutInfo.setDownloadAppName(downloadInfo.getAppName());
            shortcutInfo.setTitle(downloadInfo.getDownloadTitle());
            shortcutInfo.setUser(downloadInfo.getUser());
            shortcutInfo.mIsCustomIcon = true;
            // The download app id serves as the theme resource name, so a theme that ships a
            // drawable under the package name overrides the store icon.
            Drawable themeDrawable = ResourcesEx.getThemeDrawableByName(context.getResources(), shortcutInfo.getDownloadAppId());
            if (themeDrawable instanceof BitmapDrawable) {
                shortcutInfo.setDownloadOriginIcon(GraphicUtil.drawableToBitmap(themeDrawable));
                shortcutInfo.setDownloadIconType(3);
                // The scaled copy is used only if scaling also yields a BitmapDrawable; otherwise
                // the unscaled theme bitmap becomes the icon, and the cast below stays valid
                // either way.
                Drawable scaleThemeDrawable = PcUtils.scaleThemeDrawable(context, themeDrawable);
                if (!(scaleThemeDrawable instanceof BitmapDrawable)) {
                    scaleThemeDrawable = themeDrawable;
                }
                shortcutInfo.setIcon(((BitmapDrawable) scaleThemeDrawable).getBitmap());
                Logger.ii("PcAllIdleAppsList while addDownload, get icon from theme: " + downloadInfo.getDownloadId());
            } else if (downloadInfo.getDownloadIcon() == null) {
                shortcutInfo.setDownloadOriginIcon(GraphicUtil.drawableToBitmap(this.mIconCache.getFullResDefaultActivityIcon()));
                shortcutInfo.setDownloadIconType(2);
                shortcutInfo.setIcon(Utilities.createIconBitmap(this.mIconCache.getFullResDefaultActivityIcon(), context, 6));
                Logger.ii("PcAllIdleAppsList while addDownload, get icon from appmarket fail for: " + downloadInfo.getDownloadId());
            } else {
                // Bitmap.createBitmap(Bitmap) is used for the origin icon, and the launcher-sized
                // icon is then built from that origin bitmap at size mode 6.
                shortcutInfo.setDownloadOriginIcon(Bitmap.createBitmap(downloadInfo.getDownloadIcon()));
                shortcutInfo.setDownloadIconType(3);
                shortcutInfo.setIcon(Utilities.createIconBitmap(new BitmapDrawable(shortcutInfo.getDownloadOriginIcon()), context, 6));
                Logger.ii("PcAllIdleAppsList while addDownload, get icon from appmarket success for: " + shortcutInfo.getDownloadAppId());
            }
            // Item type 6 is set last; the static findActivity skips entries of this type when
            // checking for duplicates.
            shortcutInfo.setItemType(6);
        }
    }

    /**
     * Rebuilds the same per-user key that addInstalling stores and compares with exact string
     * equality. A null package info gives false, and empty stored keys never match.
     */
    public boolean findInstalling(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.err("PcAllIdleAppsList ", "findInstalling input param userAppPackage is null!");
            return false;
        }
        // Resolves the user's serial number through the user manager of the active application
        // instance, so this needs LauncherApplication to have an active instance.
        String packageNameMapUid = PackageManagerHelper.getPackageNameForUser(userAppPackage.getPackageName(), UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat.getInstance(LauncherApplication.getActiveInstance()), userAppPackage.getUser()));
        Iterator it = this.mInstallings.iterator();
        while (it.hasNext()) {
            String packageName = (String) it.next();
            if (!TextUtils.isEmpty(packageName) && packageName.equals(packageNameMapUid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the key itself and then calls findInstalling, which computes it again, so a second
     * add for the same package and user leaves a single entry.
     */
    public void addInstalling(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.err("PcAllIdleAppsList ", "addInstalling input param userAppPackage is null!");
            return;
        }
        String packageNameMapUid = PackageManagerHelper.getPackageNameForUser(userAppPackage.getPackageName(), UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat.getInstance(LauncherApplication.getActiveInstance()), userAppPackage.getUser()));
        if (!findInstalling(userAppPackage)) {
            ArrayList<String> installings = this.mInstallings;
            if (installings != null) {
                installings.add(packageNameMapUid);
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal key; an unknown key is a no-op.
     */
    public void deleteInstalling(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.warn("PcAllIdleAppsList ", "deleteInstalling userAppPackage is null!");
            return;
        }
        String packageNameMapUid = PackageManagerHelper.getPackageNameForUser(userAppPackage.getPackageName(), UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat.getInstance(LauncherApplication.getActiveInstance()), userAppPackage.getUser()));
        ArrayList<String> installings = this.mInstallings;
        if (installings != null) {
            installings.remove(packageNameMapUid);
        }
    }

    /**
     * Asks the platform for the package's launcher activities in the given user; a package with
     * none is only logged and adds nothing.
     */
    public void addPackage(Context context, UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.warn("PcAllIdleAppsList ", "addPackage:userAppPackage is null");
            return;
        }
        List<LauncherActivityInfoCompat> matches = LauncherAppsCompat.getInstance(context).getActivityList(userAppPackage.getPackageName(), userAppPackage.getUser());
        if (matches.size() <= 0) {
            Logger.warn("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "addPackage: package[%s] no match activity.", userAppPackage.getPackageName()));
        } else {
            doAddPackage(context, userAppPackage, matches);
        }
    }

    /**
     * Handles each launcher activity on its own. Hidden activities and components already in data
     * (any item type, because the instance findActivity is used) are skipped. Low-frequency stub
     * apps become DownloadCutInfo entries of item type 0 and are registered with
     * LowFrequencyAppManager; all others become plain ShortcutInfo entries with the clone mark
     * handled.
     */
    private void doAddPackage(Context context, UserAppPackage userAppPackage, List<LauncherActivityInfoCompat> matches) {
        int size = matches.size();
        for (int i = 0; i < size; i++) {
            ShortcutInfo shortcutInfo;
            if (HiddenIconsManager.getInstance().isHiddenIcon(matches.get(i).getComponentName(), userAppPackage.getUser())) {
                Logger.warn("PcAllIdleAppsList addPackage: hide app: " + matches.get(i).getComponentName() + " in user: " + userAppPackage.getUser());
            } else if (findActivity(matches.get(i).getComponentName(), userAppPackage.getUser())) {
                Logger.warn("PcAllIdleAppsList addPackage: data already component: " + matches.get(i).getComponentName());
            } else {
                if (LowFrequencyAppManager.getInstance().isStubApp(context, userAppPackage.getPackageName())) {
                    Logger.info("PcAllIdleAppsList addPackage shortcut is low frequency app, packageName:" + userAppPackage.getPackageName());
                    shortcutInfo = new DownloadCutInfo(matches.get(i), userAppPackage.getUser(), this.mIconCache, null);
                    shortcutInfo.setItemType(0);
                    LowFrequencyAppManager.getInstance().addShortCutInfo(context, shortcutInfo);
                } else {
                    shortcutInfo = new ShortcutInfo(matches.get(i), userAppPackage.getUser(), this.mIconCache, null);
                    // a twin (an app of the clone user) is marked as PcBaseIconLoadPolicy.handleCloneApp marks loaded rows
                    shortcutInfo.isCloneApp = CloneAppManager.getInstance().isCloneAppByPkg(userAppPackage.getPackageName(), userAppPackage.getUser());
                    // Clears any bitmap stored under the clone-mark key before PcMarkBitmapUtils
                    // processes that same key for this new entry.
                    shortcutInfo.mBitmaps.remove("add_clone_mark_flag");
                    PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_clone_mark_flag");
                }
                // Both branches mark the entry as newly installed with value 1.
                shortcutInfo.setIsNewInstalled(1);
                if (RestrictedAppUtilities.checkIsRestricted(userAppPackage.getPackageName())) {
                    shortcutInfo.setIsRestrictedApp(true);
                }
                // An entry rejected as a repeated clone is not added to data or added, yet the
                // work-folder and special-folder steps below still receive it.
                if (!PcUtilities.checkRepeatedCloneApp(shortcutInfo)) {
                    add(shortcutInfo);
                    Logger.info("PcAllIdleAppsList addPackage: add new shortcut is " + shortcutInfo.toString());
                }
                // For a managed profile the work folder manager takes the entry, and it is taken
                // back out of added so it is not also reported as a new item. It stays in data.
                if (WorkUtilities.isManagedProfile(userAppPackage.getUser())) {
                    WorkFolderManager mgr = WorkFolderManager.get(context, userAppPackage.getUser());
                    if (mgr != null) {
                        mgr.processPackageAdd(shortcutInfo);
                        Logger.info("PcAllIdleAppsList addPackage: isManagedProfileUser, shortcut is " + shortcutInfo.toString());
                        this.added.remove(shortcutInfo);
                    }
                }
                // Runs for every activity that was neither hidden nor already present, whether or
                // not it was added above.
                SpecialAppsFolderManager.getInstance().checkIfNeedToCollectSpecialOnlyApp(shortcutInfo);
            }
        }
    }

    /**
     * Walks data by index. An entry is a candidate if its item type is not 6, or if it is a stub
     * app. A candidate is removed when user and package both match, or when it is a clone entry of
     * the package and the event comes from the main user.
     */
    public void removePackage(Context context, UserAppPackage userAppPackage) {
        if (userAppPackage == null || userAppPackage.getPackageName() == null) {
            Logger.err("PcAllIdleAppsList ", "removePackage input param userAppPackage or its packageName is null!");
            return;
        }
        for (int i = 0; i < this.data.size(); i++) {
            ShortcutInfo shortcutInfo = this.data.get(i);
            if (shortcutInfo != null && (shortcutInfo.getItemType() != 6 || LowFrequencyAppManager.getInstance().isStubApp(context, shortcutInfo.componentName))) {
                // Candidates are expected to have an intent with a component here; there is no
                // null check before getComponent().
                String strPkgName = shortcutInfo.mIntent.getComponent().getPackageName();
                UserHandleCompat mUserHandle = userAppPackage.getUser();
                if ((shortcutInfo.getUser().equals(mUserHandle) && userAppPackage.getPackageName().equals(strPkgName)) || (shortcutInfo.isCloneApp && userAppPackage.getPackageName().equals(strPkgName) && UserHandleCompat.myUserHandle().equals(mUserHandle))) {
                    if (WorkUtilities.isManagedProfile(mUserHandle)) {
                        WorkFolderManager mgr = WorkFolderManager.get(LauncherApplication.getActiveInstance(), mUserHandle);
                        if (mgr != null) {
                            mgr.processPackageRemoved(shortcutInfo);
                        }
                    }
                    // Recorded in removed before leaving data, so listeners still get the entry.
                    this.removed.add(shortcutInfo);
                    // Steps the index back so the element that shifted into slot i is checked
                    // next. Example: data [A, B], A matches at i=0 and is removed; i becomes -1
                    // and then 0, and B is checked.
                    if (this.data.remove(shortcutInfo)) {
                        i--;
                    }
                    if (LowFrequencyAppManager.getInstance().isStubApp(context, shortcutInfo.componentName)) {
                        LowFrequencyAppManager.getInstance().removeFrequencyApps(shortcutInfo.componentName.getPackageName());
                    }
                    // Each removed entry is also taken out of the trust space.
                    PcTrustSpaceAppManager.getInstance().removeFromTrustSpace(shortcutInfo);
                }
            }
        }
        // If nothing in data matched, one matching workspace item may still be reported as
        // removed.
        handleRemovedIsEmpty(userAppPackage);
        Logger.info("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "removePackage: remove package=%s remove=%s", new Object[]{userAppPackage.getPackageName(), this.removed.toString()}));
        // Evicts icons for the whole removed list, including entries left there by earlier events
        // that have not been cleared yet.
        for (ShortcutInfo removedInfo : this.removed) {
            this.mIconCache.remove(removedInfo.mIntent.getComponent(), removedInfo.getUser());
        }
    }

    /**
     * Acts only while removed is empty. It scans a copy of the workspace items and reports the
     * first ShortcutInfo whose user and intent package match, then stops, so at most one item is
     * added.
     */
    private void handleRemovedIsEmpty(UserAppPackage userAppPackage) {
        if (this.removed.isEmpty()) {
            ArrayList<ItemInfo> appsInfos = new ArrayList(PcLauncherModel.getWorkspaceItems());
            int length = appsInfos.size();
            for (int i = 0; i < length; i++) {
                if (appsInfos.get(i) instanceof ShortcutInfo) {
                    ShortcutInfo appsInfo = (ShortcutInfo) appsInfos.get(i);
                    Intent intent = appsInfo.mIntent;
                    // Workspace shortcuts without an intent or component cannot be matched; they
                    // are logged and skipped.
                    if (!(intent == null || intent.getComponent() == null)) {
                        if (appsInfo.getUser().equals(userAppPackage.getUser()) && userAppPackage.getPackageName().equals(appsInfo.mIntent.getComponent().getPackageName())) {
                            this.removed.add(appsInfo);
                            return;
                        }
                    } else {
                        Logger.warn("mIntent of shortcutInfo is null, or it getComponent is null.");
                    }
                }
            }
        }
    }

    /**
     * Matches DownloadCutInfo entries by trimmed download id and user. App type 4 entries are
     * turned back into regular entries (item type 0, progress and level reset, status 5) and
     * reported modified; the rest are reported removed. Both kinds leave data.
     */
    public void removeDownload(Context context, String downloadId, UserHandleCompat userHandleCompat) {
        if (TextUtils.isEmpty(downloadId) || userHandleCompat == null) {
            Logger.warn("removeDownload param downloadid is empty or userHandleCompat is null.");
            return;
        }
        List<ShortcutInfo> shortcutInfos = this.data;
        Iterator<ShortcutInfo> it = shortcutInfos.iterator();
        // Matches are collected and taken out of data with a single removeAll after the scan.
        List<ShortcutInfo> shortcutInfoTemp = new ArrayList(8);
        while (it.hasNext()) {
            ShortcutInfo shortcutInfo = it.next();
            if (shortcutInfo instanceof DownloadCutInfo) {
                DownloadCutInfo item = (DownloadCutInfo) shortcutInfo;
                if (!(TextUtils.isEmpty(item.getDownloadAppId()) || !item.getDownloadAppId().trim().equals(downloadId.trim()) || !userHandleCompat.equals(shortcutInfo.getUser()))) {
                    if (item.getDownloadAppType() == 4) {
                        shortcutInfo.setItemType(0);
                        item.setDownloadProgress(0.0f);
                        item.setDownloadCurrentLevelLine(0.0f);
                        item.setDownloadStatus(5);
                        shortcutInfo.installing = false;
                        if (shortcutInfo.componentName != null) {
                            // The title is replaced with the first activity's label only when the
                            // package still has launcher activities; otherwise the old title
                            // stays.
                            List workspace = LauncherAppsCompat.getInstance(context).getActivityList(shortcutInfo.componentName.getPackageName(), userHandleCompat);
                            if (workspace != null && workspace.size() > 0) {
                                item.setTitle(((LauncherActivityInfoCompat) workspace.get(0)).getLabel());
                            }
                        }
                        PcModelWriter.updateDownloadProgressInDatabase(context, shortcutInfo, false, 0);
                        this.modified.add(shortcutInfo);
                    } else {
                        this.removed.add(shortcutInfo);
                    }
                    shortcutInfoTemp.add(shortcutInfo);
                }
            }
        }
        shortcutInfos.removeAll(shortcutInfoTemp);
        // Flushes the whole icon cache rather than evicting single components.
        this.mIconCache.flush();
    }

    /**
     * Removes every widget placeholder whose download id matches the trimmed downloadId for the
     * same user. The stored downloadAppid is compared untrimmed here, unlike in
     * findDownloadWidget.
     */
    public void removeDownloadWidget(String downloadId, UserHandleCompat userHandleCompat) {
        if (TextUtils.isEmpty(downloadId) || userHandleCompat == null) {
            Logger.warn("removeDownloadWidget param downloadid is empty or userHandleCompat is null.");
            return;
        }
        Iterator<LauncherAppWidgetInfo> it = this.widget_data.iterator();
        while (it.hasNext()) {
            LauncherAppWidgetInfo appWidget = it.next();
            if ((Object) appWidget instanceof DownloadAppWidgetInfo) {
                DownloadAppWidgetInfo item = (DownloadAppWidgetInfo) (Object) appWidget;
                if (downloadId.trim().equals(item.downloadAppid) && userHandleCompat.equals(appWidget.getUser())) {
                    this.widget_removed.add(appWidget);
                    // Removing from widget_data inside the loop is allowed because the
                    // copy-on-write iterator keeps walking its snapshot.
                    this.widget_data.remove(appWidget);
                }
            }
        }
    }

    /**
     * Reports and drops every DownloadCutInfo in data for all users, except entries that are
     * ContinuityCutInfo with item type 10000, which are kept. Every download widget placeholder
     * goes the same way.
     */
    public void removeAllDownload() {
        Iterator<ShortcutInfo> it = this.data.iterator();
        while (it.hasNext()) {
            ShortcutInfo info = it.next();
            if ((!(info instanceof ContinuityCutInfo) || info.getItemType() != 10000) && (info instanceof DownloadCutInfo)) {
                this.removed.add(info);
                this.data.remove(info);
            }
        }
        Iterator<LauncherAppWidgetInfo> itw = this.widget_data.iterator();
        while (itw.hasNext()) {
            LauncherAppWidgetInfo widget = itw.next();
            if ((Object) widget instanceof DownloadAppWidgetInfo) {
                this.widget_removed.add(widget);
                this.widget_data.remove(widget);
            }
        }
        this.mIconCache.flush();
    }

    @SuppressLint({"PreferForInArrayList"})
    public void removeCloudAppCache(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("removeCloudAppCache param packageName is null.");
            return;
        }
        for (Map.Entry<Long, FolderInfo> folderInfo : PcLauncherModel.getFolders().entrySet()) {
            FolderInfo cutListFolder = folderInfo.getValue();
            if (!(cutListFolder == null || cutListFolder.getItemType() != 3)) {
                for (Object folderItem : cutListFolder.getFolderShortcutList()) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) folderItem;
                    Intent intent = shortcutInfo.mIntent;
                    if (intent != null) {
                        String cloudPackage = intent.getStringExtra("packagname");
                        if (cloudPackage != null) {
                            if (cloudPackage.trim().equals(packageName)) {
                                this.removed.add(shortcutInfo);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears every pending-install key for all users.
     */
    public void removeAllInstalling() {
        this.mInstallings.clear();
    }

    /**
     * Only reads: rows of item type 0 whose intent text contains the package name. LIKE matches
     * substrings, so "com.a" also returns rows for "com.ab"; callers match exact package and class
     * afterwards.
     */
    private List<ShortcutInfo> findAndUpdateInfoInDatabase(Context context, String packageName) {
        List<ShortcutInfo> shortcutInfos = ShortcutInfo.copyFromContentValues(LauncherProvider.queryBaseOnPackageName(context, PcModelWriter.getLauncherPolicy().getContentUriNoNotify(), null, "intent like ? and itemType = 0", new String[]{"%" + packageName + "%"}, null));
        Logger.info("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "findAndUpdateInfoInDB : found=%d shortcutInfo for package[%s] in db", new Object[]{Integer.valueOf(shortcutInfos.size()), packageName}));
        return shortcutInfos;
    }

    /**
     * Runs only when the clone user has more than one activity. If that count differs from the
     * main user's count for the package, clone activities whose component is absent from the main
     * user's list are removed from matchs in place. Example: clone has A, B, C and main has A, B,
     * so C is dropped. When the counts are equal nothing is filtered.
     */
    private void removeIllegealCloneApp(List<LauncherActivityInfoCompat> matchs, LauncherAppsCompat appsCompat, String packageName) {
        if (matchs != null && matchs.size() > 1) {
            List<LauncherActivityInfoCompat> parentMatchs = appsCompat.getActivityList(packageName, UserHandleCompat.myUserHandle());
            Logger.info("PcAllIdleAppsList ", "parentMatchs=" + parentMatchs.size() + "  matcheList= " + matchs.size());
            if (matchs.size() != parentMatchs.size()) {
                Iterator it = matchs.iterator();
                while (it.hasNext()) {
                    ComponentName cn = ((LauncherActivityInfoCompat) it.next()).getComponentName();
                    if (!findActivity((List) parentMatchs, cn)) {
                        it.remove();
                        Logger.info("PcAllIdleAppsList ", "remove illegal clone app , cn=" + cn);
                    }
                }
            }
        }
    }

    /**
     * Clone events are moved to the clone user, or ignored if there is none. The current
     * activities decide whether entries are updated and added or all removed. Entries left in
     * shortcutInfos afterwards are the stale ones that were not reused for a renamed activity.
     */
    public void updatePackage(Context context, UserAppPackage userAppPackage) {
        if (userAppPackage == null || userAppPackage.getPackageName() == null || userAppPackage.getPackageName().isEmpty()) {
            Logger.warn("PcAllIdleAppsList ", "updatePackage package is null");
            return;
        }
        Logger.info("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "updatePackage=%s", new Object[]{userAppPackage}));
        LauncherAppsCompat appsCompat = LauncherAppsCompat.getInstance(context);
        CloneAppManager.getInstance();
        UserHandleCompat cloneApp = CloneAppManager.getCloneUserCompat();
        if (userAppPackage.isCloneApp()) {
            if (cloneApp == null) {
                Logger.warn("PcAllIdleAppsList ", "updatePackage clone user is not used.");
                return;
            }
            // Changes the caller's UserAppPackage, so after this call it reports the clone user.
            userAppPackage.setUser(cloneApp);
        }
        List<LauncherActivityInfoCompat> matchs = appsCompat.getActivityList(userAppPackage.getPackageName(), userAppPackage.getUser());
        if (userAppPackage.isCloneApp()) {
            removeIllegealCloneApp(matchs, appsCompat, userAppPackage.getPackageName());
        }
        List<ShortcutInfo> shortcutInfos = new ArrayList(8);
        if (matchs.size() > 0) {
            addOrUpdatePackageData(context, userAppPackage, shortcutInfos, cloneApp, matchs);
        } else {
            removePackageData(userAppPackage);
        }
        // Each leftover stale entry is reported removed, its icon evicted and its entry dropped
        // from data.
        if (shortcutInfos.size() > 0) {
            for (ShortcutInfo info : shortcutInfos) {
                this.removed.add(info);
                this.mIconCache.remove(info.getComponent(), info.getUser());
                this.data.remove(info);
            }
        }
    }

    /**
     * Works on a snapshot of data. If data is empty, the package's rows are loaded from the
     * database instead, and updateDB switches the later writes to
     * updateShortcutTitleAndIntentToDb.
     */
    private void addOrUpdatePackageData(Context context, UserAppPackage userAppPackage, List<ShortcutInfo> toBeRemovedList, UserHandleCompat cloneApp, List<LauncherActivityInfoCompat> matchs) {
        List<ShortcutInfo> originals = new ArrayList(8);
        originals.addAll(this.data);
        boolean updateDB = false;
        if (originals.size() <= 0) {
            originals = findAndUpdateInfoInDatabase(context, userAppPackage.getPackageName());
            if (originals.size() > 0) {
                updateDB = true;
            }
        }
        // Clone shortcuts join originals before the stale scan so they can also be flagged as
        // stale or matched as existing.
        addOrUpdateCloneApp(userAppPackage, cloneApp, originals);
        // Stale entries are gathered before the add loop, because findActivityToAdd reuses them
        // for activities that have no existing entry.
        findActivitiesToRemove(userAppPackage, toBeRemovedList, matchs, originals);
        for (LauncherActivityInfoCompat matched : matchs) {
            // An existing entry is found by the matched component's package and class plus user;
            // none means the activity is new or renamed.
            ShortcutInfo shortcutInfo = findApplicationInfoLocked(originals, matched.getComponentName().getPackageName(), matched.getComponentName().getClassName(), userAppPackage.getUser(), userAppPackage.isCloneApp());
            if (shortcutInfo == null) {
                findActivityToAdd(context, userAppPackage, toBeRemovedList, updateDB, matched);
            } else {
                findActivityToUpdate(context, userAppPackage, updateDB, matched, shortcutInfo);
            }
        }
    }

    /**
     * Walks originals backwards. An entry is stale when it has the same user and package (clone
     * components mapped back to their real class first) but its component is not among the current
     * activities. The call-log activity class and the "com.android.stk" package are never flagged.
     */
    private void findActivitiesToRemove(UserAppPackage userAppPackage, List<ShortcutInfo> toBeRemovedList, List<LauncherActivityInfoCompat> matchs, List<ShortcutInfo> originals) {
        for (int i = originals.size() - 1; i >= 0; i--) {
            ShortcutInfo shortcutInfoTemp = originals.get(i);
            if (!(shortcutInfoTemp == null || shortcutInfoTemp.mIntent == null)) {
                if (shortcutInfoTemp.mIntent.getComponent() != null) {
                    ComponentName cn = shortcutInfoTemp.mIntent.getComponent();
                    if (userAppPackage.isCloneApp()) {
                        // Clone intents carry a replaced class; mapping it back lets findActivity
                        // compare it with the platform's activity list.
                        cn = CloneAppManager.replaceRealClassInComponent(cn);
                    }
                    if (userAppPackage.getUser().equals(shortcutInfoTemp.getUser()) && userAppPackage.getPackageName().equals(cn.getPackageName()) && !findActivity((List) matchs, cn)) {
                        // matchs.get(0) is safe here because the caller only enters this path when
                        // matchs is non-empty.
                        Logger.info("PcAllIdleAppsList updatePackage: activity changed. the old: " + cn.getClassName() + ", the new: " + matchs.get(0).getComponentName());
                        boolean shouldSkip = false;
                        try {
                            String currentClass = shortcutInfoTemp.componentName.getClassName();
                            if (currentClass.equals("com.android.contacts.activities.CallLogActivity")) {
                                shouldSkip = true;
                                Logger.info("PcAllIdleAppsList ", "Calllog can not make delete object");
                            } else if (shortcutInfoTemp.componentName.getPackageName().equals("com.android.stk")) {
                                shouldSkip = true;
                                Logger.info("PcAllIdleAppsList ", "One of the STK updates do not affect the other STK");
                            }
                        } catch (Exception e) {
                            Logger.err("PcAllIdleAppsList ", "componetName Exception");
                        }
                        if (!shouldSkip) {
                            toBeRemovedList.add(shortcutInfoTemp);
                        }
                    }
                }
            }
        }
    }

    /**
     * When stale entries exist, the first one is retargeted to this activity instead of creating a
     * new entry, which keeps its place. Example: .Main disappears and .Home appears, so the .Main
     * entry now launches .Home. Otherwise a new entry is made unless the activity is hidden or a
     * device-owner app that is not shown.
     */
    private void findActivityToAdd(Context context, UserAppPackage userAppPackage, List<ShortcutInfo> toBeRemovedList, boolean updateDB, LauncherActivityInfoCompat matched) {
        if (toBeRemovedList != null && toBeRemovedList.size() > 0) {
            refreshDelShortcut(toBeRemovedList, matched, context, updateDB);
            return;
        }
        ComponentName cn = matched.getComponentName();
        if (HiddenIconsManager.getInstance().isHiddenIcon(cn, userAppPackage.getUser())) {
            Logger.warn("PcAllIdleAppsList updatePackage: hide app: " + cn.toShortString() + " in user: " + userAppPackage.getUser());
        } else if (!Utilities.isDeviceOwnerNotShowApp(cn.getPackageName())) {
            ShortcutInfo shortcutInfo = new ShortcutInfo(matched, userAppPackage.getUser(), this.mIconCache, null);
            Logger.info("PcAllIdleAppsList ", "updatePackage: add a new shortcutInfo[" + shortcutInfo.toString() + "] user:" + userAppPackage.getUser());
            // add() drops the entry if data already holds the same component and user among
            // entries that are not item type 6.
            add(shortcutInfo);
            // As in doAddPackage, managed-profile entries go to the work folder and are kept out
            // of added.
            if (WorkUtilities.isManagedProfile(userAppPackage.getUser())) {
                WorkFolderManager mgr = WorkFolderManager.get(context, userAppPackage.getUser());
                if (mgr != null) {
                    mgr.processPackageAdd(shortcutInfo);
                    Logger.info("PcAllIdleAppsList addPackage: isManagedProfileUser, shortcut is " + shortcutInfo.toString());
                    this.added.remove(shortcutInfo);
                }
            }
        }
    }

    /**
     * A DownloadCutInfo that is no longer a stub app is replaced by a fresh ShortcutInfo that
     * shares the same mBitmaps map and is flagged as not low-frequency. The replacement is what
     * gets refreshed and reported in modified; data is not touched here.
     */
    private void findActivityToUpdate(Context context, UserAppPackage userAppPackage, boolean updateDB, LauncherActivityInfoCompat matched, ShortcutInfo shortcutInfo) {
        if ((shortcutInfo instanceof DownloadCutInfo) && !LowFrequencyAppManager.getInstance().isStubApp(context, shortcutInfo.componentName)) {
            Logger.info("PcAllIdleAppsList ", "updatePackage: need update stub app to ShortCutInfo");
            ShortcutInfo shortcutInfoTemp = new ShortcutInfo(matched, userAppPackage.getUser(), this.mIconCache, null);
            shortcutInfoTemp.mBitmaps = shortcutInfo.mBitmaps;
            shortcutInfoTemp.setIsFrequencyApp(false);
            shortcutInfo = shortcutInfoTemp;
        }
        LowFrequencyAppManager.getInstance().addOrRemoveMarkIcon(context, shortcutInfo);
        // Evicts the cached icon before reloading so getTitleAndIcon fetches current resources for
        // the matched activity.
        this.mIconCache.remove(shortcutInfo.componentName, shortcutInfo.getUser());
        String oldTitle = null;
        if (shortcutInfo.getTitle() != null) {
            oldTitle = shortcutInfo.getTitle().toString();
        }
        // Clears the adaptive icon and calls getAdaptiveIcon again before the title and icon are
        // reloaded.
        shortcutInfo.setAdaptiveIcon(null);
        shortcutInfo.getAdaptiveIcon();
        this.mIconCache.getTitleAndIcon(shortcutInfo, matched, null);
        String newTitle = null;
        if (shortcutInfo.getTitle() != null) {
            newTitle = shortcutInfo.getTitle().toString();
        }
        // The database is written only when both titles exist and differ ignoring case: "Mail" to
        // "mail" writes nothing, "Mail" to "Email" writes. The entry is reported modified either
        // way.
        if (!(oldTitle == null || newTitle == null || oldTitle.equalsIgnoreCase(newTitle))) {
            if (updateDB) {
                PcModelWriter.updateShortcutTitleAndIntentToDb(context, shortcutInfo);
            } else {
                PcModelWriter.updateItemInDatabase(context, shortcutInfo);
            }
        }
        this.modified.add(shortcutInfo);
    }

    /**
     * For clone events, fetches the clone shortcuts of the package. App-icon entries get their
     * real class back, take the clone user and are appended to originals. Other entries are
     * removed through the iterator of the returned collection only.
     */
    private void addOrUpdateCloneApp(UserAppPackage userAppPackage, UserHandleCompat cloneApp, List<ShortcutInfo> originals) {
        if (userAppPackage.isCloneApp()) {
            Iterator it = CloneAppManager.getInstance().queryCloneShortcutByPkg(userAppPackage.getPackageName(), true).iterator();
            while (it.hasNext()) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) it.next();
                Intent intent = shortcutInfo.mIntent;
                if (Utilities.isAppIcon(intent)) {
                    intent.setComponent(CloneAppManager.replaceRealClassInComponent(intent.getComponent()));
                    shortcutInfo.setUser(cloneApp);
                    originals.add(shortcutInfo);
                } else {
                    it.remove();
                }
            }
        }
    }

    /**
     * Called when the package has no launcher activities left in the user. It reports and drops
     * every data entry of that package and user except for "com.android.stk", and evicts each
     * one's icon.
     */
    private void removePackageData(UserAppPackage userAppPackage) {
        Logger.warn("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "updatePackage. no match activity, remove all data for this package=%s", new Object[]{userAppPackage}));
        // Backwards index iteration keeps data.remove(i) from shifting entries not yet visited.
        // Example: [A, B, C] with B matching is checked at 2, then at 1, where B is removed, then
        // at 0.
        for (int i = this.data.size() - 1; i >= 0; i--) {
            boolean isRemoveApp = false;
            ShortcutInfo shortcutInfo = this.data.get(i);
            Intent intent = shortcutInfo.mIntent;
            if (intent != null) {
                ComponentName component = intent.getComponent();
                // An entry with an intent is expected to have a component; no null check is made
                // before getPackageName().
                String pkgNameTemp = component.getPackageName();
                UserHandleCompat mUserHandle = userAppPackage.getUser();
                if (mUserHandle.equals(shortcutInfo.getUser()) && userAppPackage.getPackageName().equals(pkgNameTemp) && !"com.android.stk".equalsIgnoreCase(userAppPackage.getPackageName())) {
                    isRemoveApp = true;
                }
                if (isRemoveApp) {
                    // For the two contacts packages the intent action is set to MAIN before the
                    // entry is reported removed.
                    if ("com.huawei.contacts".equalsIgnoreCase(pkgNameTemp) || "com.android.contacts".equalsIgnoreCase(pkgNameTemp)) {
                        shortcutInfo.mIntent.setAction("android.intent.action.MAIN");
                    }
                    if (WorkUtilities.isManagedProfile(mUserHandle)) {
                        WorkFolderManager mgr = WorkFolderManager.get(LauncherApplication.getActiveInstance(), mUserHandle);
                        if (mgr != null) {
                            mgr.processPackageRemoved(shortcutInfo);
                        }
                    }
                    this.removed.add(shortcutInfo);
                    this.mIconCache.remove(component, shortcutInfo.getUser());
                    this.data.remove(i);
                }
            }
        }
    }

    /**
     * Runs once a store-installed package has launcher activities. For each visible activity it
     * builds the real entry and looks for the download placeholder to take over. Found: the
     * placeholder's id, cell and app id are copied, and the view and model are swapped when it has
     * an icon view. Not found: the entry may only be reported as added. The pending-install key is
     * cleared at the end.
     */
    public void addPackageAppFromAppMarket(Context context, UserAppPackage userAppPackage, PcLauncherDownloadModel model) {
        if (context == null || userAppPackage == null || userAppPackage.getUser() == null || model == null) {
            Logger.warn("PcAllIdleAppsList ", "addPackageAppFromAppMarket param is null.");
            return;
        }
        List<LauncherActivityInfoCompat> matches = LauncherAppsCompat.getInstance(context).getActivityList(userAppPackage.getPackageName(), userAppPackage.getUser());
        if (matches.size() > 0) {
            Logger.info("PcAllIdleAppsList while addPackageFromAppMarket matches size is " + matches.size() + " with " + userAppPackage.getPackageName());
            int isRestricted = RestrictedAppUtilities.checkIsRestricted(userAppPackage.getPackageName()) ? 1 : 0;
            PcLauncherModel pcLauncherModel = model.getPcModel();
            int size = matches.size();
            for (int i = 0; i < size; i++) {
                if (!HiddenIconsManager.getInstance().isHiddenIcon(matches.get(i).getComponentName())) {
                    ShortcutInfo temp = new ShortcutInfo(matches.get(i), userAppPackage.getUser(), this.mIconCache, null);
                    // The placeholder is looked up with the package name as download id. It stays
                    // findable for later activities of the same package until the swap below
                    // removes it from data.
                    ItemInfo downloadInfo = findDownloadInfo(this.data, userAppPackage.getPackageName(), userAppPackage.getUser());
                    // Low-frequency apps may already be on the desktop as a regular application entry
                    if (downloadInfo == null && pcLauncherModel != null && matches.get(i).getComponentName() != null
                            && LowFrequencyAppManager.getInstance().isLowFrequencyApp(userAppPackage.getPackageName())) {
                        // For low-frequency apps the existing regular entry in the model's all-app
                        // data stands in for the placeholder.
                        downloadInfo = findApplicationInfoLocked(pcLauncherModel.getAllAppData(), userAppPackage.getPackageName(),
                                matches.get(i).getComponentName().getClassName(), userAppPackage.getUser(), false);
                        Logger.info("PcAllIdleAppsList ", "addPackageAppFromAppMarket: find download is null, then find application, application == null:" + (downloadInfo == null));
                    }
                    temp.setIsRestrictedApp(isRestricted == 1);
                    PcModelWriter.getLauncherPolicy().updateDownloadCutInfo(temp);
                    if (PcTrustSpaceAppManager.isIntentProtectedAppPriv(userAppPackage.getPackageName())) {
                        temp.isTrustSpaceApp = true;
                        PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(temp, "add_trustspace_mark_flag");
                    }
                    // Copying id, cell index and app id lets the database row and desktop position
                    // of the placeholder carry over to the real entry.
                    if (downloadInfo != null) {
                        temp.setId(downloadInfo.getId());
                        temp.getGridCell().getCellIndex().copyFromOther(downloadInfo.getGridCell().getCellIndex());
                        temp.setAppId(downloadInfo.getAppId());
                        // Placeholders of app type 1, 5 or 3 pass the newly-installed mark (1) on
                        // to the real entry.
                        if ((downloadInfo instanceof DownloadCutInfo) && (((DownloadCutInfo) downloadInfo).getDownloadAppType() == 1 || ((DownloadCutInfo) downloadInfo).getDownloadAppType() == 5 || ((DownloadCutInfo) downloadInfo).getDownloadAppType() == 3)) {
                            temp.setIsNewInstalled(1);
                        }
                        if (!(downloadInfo instanceof DownloadCutInfo) || ((DownloadCutInfo) downloadInfo).getIconView() == null) {
                            Logger.info("PcAllIdleAppsList while addPackageFromAppMarket mIconView of DownloadCutInfo is null!");
                        } else {
                            ((TextView) ((DownloadCutInfo) downloadInfo).getIconView()).setTag(temp);
                            ((DownloadCutInfo) downloadInfo).getIconView().setInfo(temp);
                            ((DownloadCutInfo) downloadInfo).getIconView().setIconTitleAfterDownload(temp, this.mIconCache, false);
                            ((TextView) ((DownloadCutInfo) downloadInfo).getIconView()).setTextSize(0, 24.0f);
                            // Swap order: drop the placeholder from data, remove added entries
                            // with the same target component, let the policy add the real entry to
                            // model data (with the first activity, not activity i), then replace
                            // it in workspace items, the id map and the database.
                            this.data.remove(downloadInfo);
                            removeAddedInfoIfNeed(temp, pcLauncherModel);
                            PcModelWriter.getLauncherPolicy().addShortcutInfoToModelData(temp, matches.get(0));
                            SpecialAppsFolderManager.getInstance().checkIfNeedToCollectSpecialOnlyApp(temp);
                            PcLauncherModel.getWorkspaceItems().remove(downloadInfo);
                            PcLauncherModel.getWorkspaceItems().add(temp);
                            PcLauncherModel.getItemsIdMap().put(temp.getId(), temp);
                            PcModelWriter.updateItemInDatabase(context, temp);
                            // A container other than -100, -101 or -10103 is treated as a folder
                            // id, and that folder's contents are updated with the new entry.
                            if (!(temp.getContainer() == -100 || temp.getContainer() == -101 || temp.getContainer() == -10103)) {
                                FolderInfo folderInfo = PcLauncherModel.findFolderById(temp.getContainer());
                                if (folderInfo != null) {
                                    folderInfo.updateContents(temp);
                                }
                            }
                        }
                    } else {
                        Logger.info("PcAllIdleAppsList while addPackageFromAppMarket temp shortcutinfo is null,the downloadpackagename is:" + userAppPackage.getPackageName());
                        // With no placeholder, only this download model subclass reports the
                        // entry, and only if the model's own list does not already hold its
                        // component. A null PcLauncherModel returns at once and skips
                        // deleteInstalling.
                        if (model instanceof PcHwAppMarketDownloadModel) {
                            if (pcLauncherModel == null) {
                                return;
                            }
                            if (!findActivity(pcLauncherModel.getAllIdleAppsList().data, temp.componentName, temp.getUser())) {
                                this.added.add(temp);
                            }
                        }
                    }
                }
            }
        } else {
            Logger.info("PcAllIdleAppsList ", "while addPackage from other matches size from findActivitiesForPackage is:" + matches.size());
        }
        // Reached after any path that did not return early, including a package with no
        // activities.
        deleteInstalling(userAppPackage);
    }

    /**
     * Returns the first installed provider in the user's profile whose component matches; null
     * when context or user is null or nothing matches.
     */
    public static AppWidgetProviderInfo findProvider(Context context, ComponentName component, UserHandleCompat userHandleCompat) {
        if (!(context == null || userHandleCompat == null)) {
            List<AppWidgetProviderInfo> providers = AppWidgetManager.getInstance(context).getInstalledProvidersForProfile(userHandleCompat.getUser());
            int size = providers.size();
            for (int i = 0; i < size; i++) {
                AppWidgetProviderInfo info = providers.get(i);
                if (PackageManagerHelper.isSameComponentName(component, info.provider)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * False only for a null context or when some download widget placeholder of the package has no
     * installed provider yet. A null package info or a package with no placeholders gives true.
     */
    public boolean checkAllProvidersReady(Context context, UserAppPackage userAppPackage) {
        if (context == null) {
            Logger.warn("PcAllIdleAppsList ", "checkAllProvidersReady input param context is null.");
            return false;
        }
        if (userAppPackage != null) {
            UserHandleCompat user = userAppPackage.getUser();
            List<DownloadAppWidgetInfo> pkgWidgets = findDownloadWidgetInfo(this.widget_data, userAppPackage.getPackageName(), user);
            int N = pkgWidgets.size();
            for (int i = 0; i < N; i++) {
                // The placeholder's intent component is used as the provider component to look up.
                AppWidgetProviderInfo info = findProvider(context, ((LauncherAppWidgetInfo) (Object) pkgWidgets.get(i)).intent.getComponent(), user);
                if (info == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces each widget placeholder of the package with a real widget that keeps its id and
     * grid cell. A new widget id is allocated and bound; if binding or the provider lookup fails,
     * the id is freed and the placeholder is reported removed with no replacement.
     */
    public void addPackageWidgetFromAppMarket(Context context, UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.warn("PcAllIdleAppsList ", "addPackageWidgetFromAppMarket input param userAppPackage is null");
            return;
        }
        UserHandleCompat user = userAppPackage.getUser();
        List<DownloadAppWidgetInfo> pkgWidgets = findDownloadWidgetInfo(this.widget_data, userAppPackage.getPackageName(), user);
        int N = pkgWidgets.size();
        for (int i = 0; i < N; i++) {
            DownloadAppWidgetInfo widgetInfo = pkgWidgets.get(i);
            LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(((LauncherAppWidgetInfo) (Object) widgetInfo).intent.getComponent());
            item.setId(widgetInfo.getId());
            item.getGridCell().copyFromOther(widgetInfo.getGridCell());
            item.intent = new Intent(((LauncherAppWidgetInfo) (Object) widgetInfo).intent);
            LauncherApplication application = LauncherApplication.getActiveInstance();
            // Without an application instance or widget host, the placeholder is reported removed
            // but stays in widget_data.
            if (application == null || application.getAppWidgetHost() == null) {
                ((ArrayList) this.widget_removed).add((Object) widgetInfo);
            } else {
                item.appWidgetId = ((AppWidgetHost) application.getAppWidgetHost()).allocateAppWidgetId();
                Logger.info("PcAllIdleAppsList while addPackageWidgetFromAppMarket new appWidgetId:  " + item.appWidgetId + " for provider: " + item.intent.getComponent().toString());
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                // bindAppWidgetIdIfAllowed returns false when binding is not permitted; the id
                // allocated just before is released so no orphan id remains with the host.
                if (!widgetManager.bindAppWidgetIdIfAllowed(item.appWidgetId, item.intent.getComponent())) {
                    Logger.info("PcAllIdleAppsList ", "bind widget provider info return false for widget id: " + item.appWidgetId);
                    ((AppWidgetHost) application.getAppWidgetHost()).deleteAppWidgetId(item.appWidgetId);
                    ((ArrayList) this.widget_removed).add((Object) widgetInfo);
                    continue;
                }
                AppWidgetProviderInfo providerInfo = widgetManager.getAppWidgetInfo(item.appWidgetId);
                if (providerInfo == null) {
                    Logger.info("PcAllIdleAppsList ", "get widget provider info return null for widget id: " + item.appWidgetId);
                    ((AppWidgetHost) application.getAppWidgetHost()).deleteAppWidgetId(item.appWidgetId);
                    ((ArrayList) this.widget_removed).add((Object) widgetInfo);
                } else {
                    // Minimum spans come from the bound provider's info, so they cannot be set
                    // before binding succeeds.
                    Spans minSpan = PcHomeLauncher.getMinSpanForWidget(context, providerInfo);
                    item.setMinSpanX(minSpan.getSpanX());
                    item.setMinSpanY(minSpan.getSpanY());
                    ((ArrayList) this.widget_removed).add((Object) widgetInfo);
                    this.widget_added.add(item);
                    this.widget_data.remove(widgetInfo);
                    PcLauncherModel.getAppWidget().remove(widgetInfo);
                    PcLauncherModel.getAppWidget().add(item);
                    PcLauncherModel.getWorkspaceItems().remove(widgetInfo);
                    PcLauncherModel.getWorkspaceItems().add(item);
                    PcLauncherModel.getItemsIdMap().put(item.getId(), item);
                    PcModelWriter.updateItemInDatabase(context, item);
                }
            }
        }
        // Clears the pending-install key even when some widgets failed to bind.
        deleteInstalling(userAppPackage);
    }

    /**
     * Only updates a placeholder already in data for the download id and user; a download known
     * only to the database is logged and ignored.
     */
    public void updateDownloadApp(Context context, LauncherDownloadModel.DownloadInfo downloadInfo) {
        if (context == null || downloadInfo == null) {
            return;
        }
        DownloadCutInfo item = null;
        if (findDownload(this.data, downloadInfo.getDownloadId(), downloadInfo.getUser())) {
            item = findDownloadInfo(this.data, downloadInfo.getDownloadId(), downloadInfo.getUser());
            if (item == null) {
                Logger.ii("PcAllIdleAppsList while updateDownloadApp, item is null, package: " + downloadInfo.getDownloadId());
                return;
            }
        } else {
            Logger.dbg("PcAllIdleAppsList while updateDownloadApp, " + downloadInfo.getDownloadId() + " is in db, but not in data list.");
            return;
        }
        updateDownloadCutInfo(context, downloadInfo, item);
    }

    /**
     * Progress only moves forward: with oper 1, a value above the old one and at most 1.0 is
     * taken. Example: old 0.4, new 0.6 is taken; 0.3 or 1.2 is ignored. With oper 0 and download
     * type 2 the value is taken as-is, even if lower.
     */
    private void updateDownloadCutInfo(Context context, LauncherDownloadModel.DownloadInfo downloadInfo, DownloadCutInfo item) {
        if (downloadInfo.getOper() != 1 || downloadInfo.getProgress() > 1.0f || downloadInfo.getProgress() <= item.getDownloadProgress()) {
            if (downloadInfo.getOper() != 0) {
                Logger.info("PcAllIdleAppsList ", "updateDownloadCutInfo not OP_DOWNLOADPROGRESS or OP_DOWNLOADWAIT");
            } else if (downloadInfo.getDownloadType() == 2) {
                item.setDownloadProgress(downloadInfo.getProgress());
            }
        } else {
            item.setDownloadProgress(downloadInfo.getProgress());
        }
        // A null download title keeps the current title; isTitleChanged below is true only for a
        // non-empty title.
        item.setTitle(downloadInfo.getDownloadTitle() == null ? item.getTitle() : downloadInfo.getDownloadTitle());
        item.setDownloadAppName(downloadInfo.getAppName());
        boolean isTitleChanged = !TextUtils.isEmpty(downloadInfo.getDownloadTitle());
        // Status 11 is never overwritten, and oper 23 is never stored as a status.
        if (!(item.getDownloadStatus() == 11 || downloadInfo.getOper() == 23)) {
            item.setDownloadStatus(downloadInfo.getOper());
        }
        Logger.dbg("PcAllIdleAppsList ", String.format(Locale.ROOT, "updateDownloadApp info: %s, download id: %s", new Object[]{item.toString(), downloadInfo.getDownloadId()}));
        // The icon is upgraded only from the default fallback (type 2) to a store icon (type 3),
        // when the store reports a new icon.
        if (item.getDownloadIconType() == 2 && downloadInfo.isDownloadIconChanged() && downloadInfo.getDownloadIcon() != null) {
            Logger.info("PcAllIdleAppsList ", "updateDownloadApp download icon changed, update it.");
            item.setDownloadIconChanged(downloadInfo.isDownloadIconChanged());
            item.setDownloadIconType(3);
            item.setDownloadOriginIcon(Bitmap.createBitmap(downloadInfo.getDownloadIcon()));
            item.setIcon(Utilities.createIconBitmap(new BitmapDrawable(item.getDownloadOriginIcon()), context, 6));
        }
        // Item type 10000 is normalised to 6 before the database write.
        if (item.getItemType() == 10000) {
            item.setItemType(6);
        }
        PcModelWriter.updateDownloadProgressInDatabase(context, item, isTitleChanged);
        this.modified.add(item);
    }

    /**
     * Applies the same progress, status and icon rules as updateDownloadCutInfo to every matching
     * widget placeholder, then writes each one and reports it in widget_modified.
     */
    public void updateDownloadWidget(Context context, LauncherDownloadModel.DownloadInfo downloadInfo) {
        if (context != null && downloadInfo != null && findDownloadWidget(this.widget_data, downloadInfo.getDownloadId(), downloadInfo.getUser())) {
            List<DownloadAppWidgetInfo> items = findDownloadWidgetInfo(this.widget_data, downloadInfo.getDownloadId(), downloadInfo.getUser());
            int N = items.size();
            for (int i = 0; i < N; i++) {
                DownloadAppWidgetInfo item = items.get(i);
                if (downloadInfo.getOper() != 1 || downloadInfo.getProgress() > 1.0f || downloadInfo.getProgress() <= item.downloadProgress) {
                    if (downloadInfo.getOper() != 0) {
                        Logger.info("PcAllIdleAppsList ", "updateDownloadWidget not OP_DOWNLOADPROGRESS or OP_DOWNLOADWAIT");
                    } else if (downloadInfo.getDownloadType() == 2) {
                        item.downloadProgress = downloadInfo.getProgress();
                    }
                } else {
                    item.downloadProgress = downloadInfo.getProgress();
                }
                if (!(item.downloadStatus == 11 || downloadInfo.getOper() == 23)) {
                    item.downloadStatus = downloadInfo.getOper();
                }
                Logger.dbg("PcAllIdleAppsList updateDownloadWidget download id: " + downloadInfo.getDownloadId());
                if (item.downloadIconType == 2 && downloadInfo.isDownloadIconChanged() && downloadInfo.getDownloadIcon() != null) {
                    Logger.info("PcAllIdleAppsList ", "updateDownloadWidget download icon changed, update it.");
                    item.downloadIconChanged = downloadInfo.isDownloadIconChanged();
                    item.downloadIconType = 3;
                    // Unlike the shortcut path, only the origin bitmap is replaced; no
                    // launcher-sized icon is built for widgets.
                    item.downloadOrignIcon = Bitmap.createBitmap(downloadInfo.getDownloadIcon());
                }
                PcModelWriter.updateDownloadProgressInDatabase(context, item);
                ((ArrayList) this.widget_modified).add((Object) item);
            }
        }
    }

    /**
     * Exact ComponentName equality against each activity; a null list or a null component gives
     * false.
     */
    public static boolean findActivity(List<LauncherActivityInfoCompat> matches, ComponentName component) {
        if (matches == null) {
            return false;
        }
        int size = matches.size();
        for (int i = 0; i < size; i++) {
            if (matches.get(i).getComponentName().equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any null argument gives false. Entries of item type 6 are ignored, so download placeholders
     * never count as existing activities here, unlike the instance overload below.
     */
    public static boolean findActivity(List<ShortcutInfo> apps, ComponentName component, UserHandleCompat user) {
        if (apps == null || component == null || user == null) {
            Logger.warn("PcAllIdleAppsList ", "findActivity input param is null.");
            return false;
        }
        for (ShortcutInfo info : apps) {
            if (info.getItemType() != 6 && info.getUser().equals(user) && info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks data for any item type, including placeholders, and skips entries without a
     * component.
     */
    @SuppressLint({"PreferForInlist"})
    public boolean findActivity(ComponentName component, UserHandleCompat user) {
        for (ShortcutInfo info : this.data) {
            if (info.getUser().equals(user) && info.getComponent() != null && info.getComponent().equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares trimmed download ids for the same user. Any exception thrown while scanning is
     * logged and treated as not found.
     */
    public boolean findDownload(List<ShortcutInfo> apps, String downloadId, UserHandleCompat user) {
        if (apps == null) {
            return false;
        }
        try {
            for (ShortcutInfo info : apps) {
                if ((info instanceof DownloadCutInfo) && (((DownloadCutInfo) info).getDownloadAppId() != null && downloadId != null && info.getUser().equals(user) && ((DownloadCutInfo) info).getDownloadAppId().trim().equals(downloadId.trim()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.err("PcAllIdleAppsList addDownload throw Exception");
        }
        return false;
    }

    /**
     * Returns the first entry whose intent component has this package and class and whose user
     * matches; any null argument gives null.
     */
    @SuppressLint({"PreferForInArrayList"})
    public ShortcutInfo findApplicationInfoLocked(List<ShortcutInfo> apps, String pkgName, String className, UserHandleCompat user, boolean isClone) {
        if (apps == null || pkgName == null || className == null || user == null) {
            Logger.warn("PcAllIdleAppsList ", "findApplicationInfoLocked input param is null.");
            return null;
        }
        for (ShortcutInfo info : apps) {
            if (!(info == null || info.mIntent == null)) {
                ComponentName cn = info.mIntent.getComponent();
                if (user.equals(info.getUser()) && pkgName.equals(cn.getPackageName()) && className.equals(cn.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first placeholder whose trimmed download id and user match; null arguments or no
     * match give null.
     */
    @SuppressLint({"PreferForInArrayList"})
    public DownloadCutInfo findDownloadInfo(List<ShortcutInfo> downloads, String downloadId, UserHandleCompat user) {
        if (downloads == null || downloadId == null || user == null) {
            Logger.warn("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "findDownloadInfo downloadId=%s userHandleCompat=%s", new Object[]{downloadId, user}));
            return null;
        }
        for (ShortcutInfo info : downloads) {
            if ((info instanceof DownloadCutInfo) && ((DownloadCutInfo) info).getDownloadAppId().trim().equals(downloadId.trim()) && user.equals(info.getUser())) {
                return (DownloadCutInfo) info;
            }
        }
        return null;
    }

    /**
     * Takes the first stale entry, evicts its old icon, retargets it to the new activity and
     * removes it from the stale list so updatePackage keeps it. It then persists the entry,
     * deletes the badge row for the old component and the entry's user id, and retargets shortcuts
     * that pointed at the old component.
     */
    private void refreshDelShortcut(List<ShortcutInfo> shortcutInfoList, LauncherActivityInfoCompat info, Context mContext, boolean updateDB) {
        ShortcutInfo shortcutInfo = shortcutInfoList.get(0);
        this.mIconCache.remove(shortcutInfo.componentName, shortcutInfo.getUser());
        // The old component is saved before updateShortcutInfo overwrites it, because the badge
        // deletion and the shortcut scan both need it.
        ComponentName componentName = shortcutInfo.componentName;
        updateShortcutInfo(shortcutInfo, info.getComponentName());
        shortcutInfoList.remove(shortcutInfo);
        if (updateDB) {
            PcModelWriter.updateShortcutTitleAndIntentToDb(mContext, shortcutInfo);
        } else {
            isUpdateInfoAndDb(shortcutInfo, info, mContext);
        }
        // Falls back to the current user id when the entry has no user.
        int useId = shortcutInfo.getUser() != null ? UserHandleEx.getIdentifier(shortcutInfo.getUser().getUser()) : UserHandleCompat.getCurrentUserId();
        PcModelWriter.deleteBadgeItem(mContext, componentName, useId);
        refreshDelShortcut(mContext, updateDB, componentName, info.getComponentName());
        Logger.info("PcAllIdleAppsList ", "refreshDelShortcut: " + componentName + " has changed to " + info.getComponentName() + ", remove badge from databases.");
    }

    /**
     * Reloads the title and icon for the new activity, reports the entry as modified and writes it
     * to the database; a null entry does nothing.
     */
    private void isUpdateInfoAndDb(ShortcutInfo shortcutInfo, LauncherActivityInfoCompat resolveInfo, Context mContext) {
        if (shortcutInfo != null) {
            shortcutInfo.setAdaptiveIcon(null);
            shortcutInfo.getAdaptiveIcon();
            if (this.mIconCache != null) {
                this.mIconCache.getTitleAndIcon(shortcutInfo, resolveInfo, null);
            }
            this.modified.add(shortcutInfo);
            PcModelWriter.updateItemInDatabase(mContext, shortcutInfo);
        }
    }

    /**
     * Scans a copy of the workspace items for item-type-1 shortcuts pointing at the old component,
     * both top-level and inside folders. Each one is retargeted and written to the database, but
     * none is added to modified.
     */
    private void refreshDelShortcut(Context mContext, boolean updateDB, ComponentName oldCmp, ComponentName newCmp) {
        List<ItemInfo> workspaceItems = new ArrayList(8);
        workspaceItems.addAll(PcLauncherModel.getWorkspaceItems());
        List<ShortcutInfo> needRefreshList = new ArrayList(8);
        for (ItemInfo info : workspaceItems) {
            if (info instanceof FolderInfo) {
                List<ShortcutInfo> tempFolderInfos = getFolderShortcutbyComponentName(info, oldCmp);
                if (tempFolderInfos.size() > 0) {
                    needRefreshList.addAll(tempFolderInfos);
                }
            } else if (info instanceof ShortcutInfo) {
                ShortcutInfo mInfo = (ShortcutInfo) info;
                if (!(mInfo.mIntent == null || mInfo.mIntent.getComponent() == null || mInfo.getItemType() != 1)) {
                    if (PackageManagerHelper.isSameComponentName(mInfo.getIntent().getComponent(), oldCmp)) {
                        needRefreshList.add(mInfo);
                    }
                }
            } else {
                Logger.warn("PcAllIdleAppsList ", "refreshDelShortcut has invalidate info type");
            }
        }
        for (ShortcutInfo sh : needRefreshList) {
            updateShortcutInfo(sh, newCmp);
            if (updateDB) {
                PcModelWriter.updateShortcutTitleAndIntentToDb(mContext, sh);
            } else {
                PcModelWriter.updateItemInDatabase(mContext, sh);
            }
        }
    }

    /**
     * Sets the component on both the field and the intent, replaces all intent flags with a fixed
     * value, and clears the unread count and its bitmap.
     */
    private void updateShortcutInfo(ShortcutInfo shortcutInfo, ComponentName component) {
        shortcutInfo.componentName = component;
        shortcutInfo.mIntent.setComponent(component);
        shortcutInfo.mIntent.setFlags(270532608);
        shortcutInfo.setUnreadCount(0);
        shortcutInfo.setUnReadNumBitmap(null);
    }

    /**
     * Copies the folder's shortcut list and returns the item-type-1 entries whose intent component
     * matches.
     */
    private List<ShortcutInfo> getFolderShortcutbyComponentName(ItemInfo info, ComponentName component) {
        List<ShortcutInfo> refreshInfos = new ArrayList(8);
        List folderInfos = new ArrayList(8);
        folderInfos.addAll(((FolderInfo) info).getFolderShortcutList());
        int size = folderInfos.size();
        for (int j = 0; j < size; j++) {
            Intent intent = ((ShortcutInfo) folderInfos.get(j)).mIntent;
            if (!(intent == null || intent.getComponent() == null || ((ShortcutInfo) folderInfos.get(j)).getItemType() != 1)) {
                if (PackageManagerHelper.isSameComponentName(((ShortcutInfo) folderInfos.get(j)).getIntent().getComponent(), component)) {
                    refreshInfos.add((ShortcutInfo) folderInfos.get(j));
                }
            }
        }
        return refreshInfos;
    }

    /**
     * Candidates are data plus item-type-1 workspace shortcuts in managed profiles that are not
     * app icons, skipped when already listed. Each candidate whose package passes the filter and
     * whose user matches gets the flag operation applied to its disabled flags and is reported
     * modified.
     */
    public void updatePackageFlags(StringFilter filter, UserHandleCompat user, FlagOp operation) {
        List<ShortcutInfo> filterWoekItems = new ArrayList(8);
        filterWoekItems.addAll(this.data);
        for (ItemInfo info : PcLauncherModel.getWorkspaceItems()) {
            if (info instanceof ShortcutInfo) {
                ShortcutInfo shortInfo = (ShortcutInfo) info;
                if (shortInfo.getItemType() == 1) {
                    if (WorkUtilities.isManagedProfile(shortInfo.getUser())) {
                        if (!Utilities.isAppIcon(shortInfo.mIntent)) {
                            if (!filterWoekItems.contains(shortInfo)) {
                                filterWoekItems.add(shortInfo);
                            }
                        }
                    }
                }
            }
        }
        for (ShortcutInfo shortcutInfo : filterWoekItems) {
            if (shortcutInfo == null) {
                Logger.warn("PcAllIdleAppsList ", " updatePackageFlags shortcutInfo is null");
            } else if (shortcutInfo.getIntent() == null) {
                Logger.warn("PcAllIdleAppsList ", " updatePackageFlags shortcutInfo intent is null");
            } else {
                ComponentName component = shortcutInfo.getIntent().getComponent();
                if (component == null) {
                    // Without an intent component the base intent's component is tried; with
                    // neither, the entry is skipped.
                    Intent baseIntent = shortcutInfo.getBaseIntent();
                    ComponentName cn = null;
                    if (baseIntent != null) {
                        cn = baseIntent.getComponent();
                    }
                    component = cn;
                    if (component == null) {
                        continue;
                    }
                }
                String packageName = component.getPackageName();
                // A null filter or null operation leaves every entry unchanged.
                if (!(packageName == null || !shortcutInfo.getUser().equals(user) || filter == null || !filter.matches(packageName))) {
                    if (operation != null) {
                        shortcutInfo.setShortcutDisabled(operation.apply(shortcutInfo.getShortcutDisabled()));
                        this.modified.add(shortcutInfo);
                    }
                }
            }
        }
    }

    /**
     * Compares trimmed ids on both sides for the same user; null or empty arguments give false.
     */
    public boolean findDownloadWidget(List<LauncherAppWidgetInfo> widgets, String downloadId, UserHandleCompat user) {
        if (widgets == null || user == null || TextUtils.isEmpty(downloadId)) {
            return false;
        }
        for (ItemInfo info : widgets) {
            if ((info instanceof DownloadAppWidgetInfo) && user.equals(info.getUser()) && downloadId.trim().equals(((DownloadAppWidgetInfo) info).downloadAppid.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns a new list, never null; null arguments give an empty one.
     */
    public List<DownloadAppWidgetInfo> findDownloadWidgetInfo(List<LauncherAppWidgetInfo> widgets, String downloadId, UserHandleCompat user) {
        if (widgets == null || user == null || downloadId == null) {
            return new ArrayList(0);
        }
        List<DownloadAppWidgetInfo> downloads = new ArrayList(8);
        for (ItemInfo info : widgets) {
            if (info instanceof DownloadAppWidgetInfo) {
                DownloadAppWidgetInfo item = (DownloadAppWidgetInfo) info;
                if (item.downloadAppid.trim().equals(downloadId.trim()) && user.equals(info.getUser())) {
                    downloads.add(item);
                }
            }
        }
        return downloads;
    }

    /**
     * A null downloadInfo gives false; otherwise the placeholder found in data for the download id
     * and user is checked against app types 1, 5 and 3.
     */
    public boolean isNeedUpdateDownloadAppIcon(LauncherDownloadModel.DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        if (findDownload(this.data, downloadInfo.getDownloadId(), downloadInfo.getUser())) {
            DownloadCutInfo info = findDownloadInfo(this.data, downloadInfo.getDownloadId(), downloadInfo.getUser());
            if (!(info == null || (info.getDownloadAppType() != 1 && info.getDownloadAppType() != 5))) {
                if (info.getDownloadAppType() == 3) {
                    Logger.info("PcAllIdleAppsList ", "HwAppMarket do not need update download app icon.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works on the model's own list, which may be a different instance from this one. Every added
     * entry whose target component compares equal to the given one is collected, then removed with
     * removeAll, so the real entry is not reported twice.
     */
    protected void removeAddedInfoIfNeed(ShortcutInfo shortcutInfo, PcLauncherModel pcLauncherModel) {
        if (!(shortcutInfo == null || shortcutInfo.getTargetComponent() == null || pcLauncherModel == null)) {
            PcAllIdleAppsList pcAllIdleAppsList = pcLauncherModel.getAllIdleAppsList();
            if (pcAllIdleAppsList == null || pcAllIdleAppsList.added == null || pcAllIdleAppsList.added.isEmpty()) {
                Logger.info("PcAllIdleAppsList ", "The list of apps that have been added is null or empty");
                return;
            }
            Iterator<ShortcutInfo> it = pcAllIdleAppsList.added.iterator();
            List<ShortcutInfo> removeItems = new ArrayList(pcAllIdleAppsList.added.size());
            while (it.hasNext()) {
                ShortcutInfo itemInfo = it.next();
                if (!(itemInfo.getTargetComponent() == null || itemInfo.getTargetComponent().compareTo(shortcutInfo.getTargetComponent()) != 0)) {
                    Logger.info("PcAllIdleAppsList ", String.format(Locale.ENGLISH, "this shortcutInfo has already added to desktop, remove from added list, shortcutInfo:%s", new Object[]{shortcutInfo}));
                    removeItems.add(itemInfo);
                }
            }
            pcAllIdleAppsList.added.removeAll(removeItems);
        }
    }
}
