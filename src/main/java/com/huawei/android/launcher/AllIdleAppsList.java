/*
 * Keeps the launcher's in-memory list of app entries (plain ShortcutInfo and DownloadCutInfo
 * placeholders), the list of download widgets, and change lists (added, removed, modified and the
 * widget counterparts) that each mutation appends to so a later consumer can apply the delta.
 * Package events (add, remove, update, replace) read the package's launcher activities through
 * LauncherAppsCompat and compare them with mData, or with stored rows of item type 0 when mData is
 * empty. They then move entries between the lists and refresh the IconCache and the database
 * through ModelWriter. Download progress reported by the download models creates or updates
 * placeholders. When an install finishes, the placeholder is swapped for a real shortcut or widget
 * in LauncherModel's workspace lists. A separate list of per-user package keys records installs in
 * progress.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.HwAppMarketDownloadModel;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.download.HwGameBoxDownloadModel;
import com.huawei.android.launcher.download.LauncherDownloadModel;
import com.huawei.android.launcher.download.LauncherDownloadModel.DownloadInfo;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.FlagOp;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.string.StringFilter;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.work.WorkFolderManager;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.android.os.UserHandleEx;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores the list of all applications for the all apps view.
 */
public class AllIdleAppsList {

    /**
     * The list off all apps.
     */
    private final List<ShortcutInfo> mData = new CopyOnWriteArrayList<ShortcutInfo>() {
        // Every insertion into mData passes through this override. An item of type 7 is still
        // added, but it leaves a warning in the log. Because this is a CopyOnWriteArrayList, each
        // add copies the backing array and every for-each loop below walks a snapshot. That is why
        // methods in this class can remove from mData inside such a loop without a
        // ConcurrentModificationException.
        @Override
        public boolean add(ShortcutInfo info) {
            if (info != null && info.getItemType() == 7) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "add: deep shortcut added=%s", info));
            }
            return super.add(info);
        }
    };

    /**
     * The list of apps that have been added since the last notify() call.
     */
    public List<ShortcutInfo> added = new CopyOnWriteArrayList<>();
    /**
     * The list of apps that have been removed since the last notify() call.
     */
    public List<ShortcutInfo> removed = new CopyOnWriteArrayList<>();
    /**
     * The list of apps that have been modified since the last notify() call.
     */
    public List<ShortcutInfo> modified = new CopyOnWriteArrayList<>();

    /**
     * Holds one key per package and user, built by PackageManagerHelper.getPackageNameForUser from
     * the package name and the user's serial number. addInstalling keeps the keys unique;
     * deleteInstalling, removeAllInstalling and clear drop them.
     */
    private ArrayList<String> mInstallings; // special install apps

    /**
     * The list of all widgets.
     */
    public List<LauncherAppWidgetInfo> widgetData = new CopyOnWriteArrayList<>();
    /**
     * The list of widgets that have been added since the last notify() call.
     */
    public ArrayList<LauncherAppWidgetInfo> widgetAdded;
    /**
     * The list of widgets that have been modified since the last notify() call.
     */
    public ArrayList<LauncherAppWidgetInfo> widgetModified;
    /**
     * The list of widgets that have been removed since the last notify() call.
     */
    public ArrayList<LauncherAppWidgetInfo> widgetRemoved;

    /**
     * Builds icons and titles for new shortcuts and has entries dropped for removed or changed
     * components. Most methods call it without a null check, so the constructor must receive a
     * non-null cache.
     */
    private IconCache mIconCache;
    private static final String TAG = "AllIdleAppsList ";

    /**
     * Boring constructor.
     *
     * @param iconCache cache icon
     */
    public AllIdleAppsList(IconCache iconCache) {
        // The widget change lists and the installing keys start with room for 8 entries. The
        // CopyOnWriteArrayList fields are created at declaration.
        widgetAdded = new ArrayList<>(8);
        widgetModified = new ArrayList<>(8);
        widgetRemoved = new ArrayList<>(8);
        mInstallings = new ArrayList<>(8);
        mIconCache = iconCache;
    }

    /**
     * The duplicate test goes through the static findActivity over mData. That test ignores
     * entries of item type 6 and entries of other users. When nothing in memory matches, it also
     * checks stored rows, so an app already saved in the database is rejected even if mData lacks
     * it. A null componentName never matches, so such an item is always added. Accepted items get
     * their preset type, enter both mData and added, and are reported to TrustSpaceAppManager.
     */
    public void add(ShortcutInfo info) {
        if (findActivity(mData, info.componentName, info.mUser)) {
            return; // don't add duplicate
        }
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
        mData.add(info);
        added.add(info);
        TrustSpaceAppManager.getInstance().addNewInstalledShortCutInfo(info);
    }

    /**
     * Add a ShortcutInfo for a download app.
     *
     * @param info The data structure describing the shortcut.
     */
    public void add(DownloadCutInfo info) {
        // A null info is ignored without logging.
        if (info == null) {
            return;
        }
        // The preset type is assigned before the duplicate check, unlike in the other add
        // overload, so even a rejected duplicate has its type and description filled in.
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
        // The duplicate test matches component and user among DownloadCutInfo entries only. On a
        // miss it falls back to stored rows of item type 0 with the same component and user,
        // whether or not they are downloads.
        if (findDownload(mData, info.getComponent(), info.mUser)) {
            return; // don't add duplicate
        }
        mData.add(info);
        added.add(info);
    }

    /**
     * Clear data in all lists.
     */
    public void clear() {
        // Bitmaps are released first, while the lists still reference their items; clearing the
        // lists first would leave nothing to release.
        clearShortcutInfoBitmap();

        mData.clear();

        added.clear();
        removed.clear();
        modified.clear();
        mInstallings.clear();

        widgetData.clear();
        widgetAdded.clear();
        widgetModified.clear();
        widgetRemoved.clear();
    }

    /**
     * 清理 dataList、modifiedList、removedList、addedList 中的 ShortCutInfo 里面的 bitmap
     */
    private void clearShortcutInfoBitmap() {
        // Each list is walked separately, so an entry held by several lists (mData and added, say)
        // gets clearBitmapDrawable once per list. Null entries are skipped.
        for (ShortcutInfo info : mData) {
            if (info == null) {
                continue;
            }
            info.clearBitmapDrawable();
        }
        for (ShortcutInfo info : added) {
            if (info == null) {
                continue;
            }
            info.clearBitmapDrawable();
        }
        for (ShortcutInfo info : modified) {
            if (info == null) {
                continue;
            }
            info.clearBitmapDrawable();
        }
        for (ShortcutInfo info : removed) {
            if (info == null) {
                continue;
            }
            info.clearBitmapDrawable();
        }
    }

    /**
     * add Download and Update Objet.
     *
     * @param context Launcher app's context used to get icontype
     * @param downloadInfo DownloadInfo
     */
    public void addDownload(final Context context, DownloadInfo downloadInfo) {
        // Needs an active LauncherApplication and its LauncherModel, and returns with a warning if
        // either is missing. An existing download entry for the same package is reused; otherwise
        // a new DownloadCutInfo is built and handed to add(DownloadCutInfo).
        if (downloadInfo == null) {
            return;
        }
        try {
            LauncherApplication application = LauncherApplication.getActiveInstance();
            if (application == null) {
                Logger.warn(TAG, "addDownload fail,beause application is null.");
                return;
            }
            LauncherModel modle = application.getModel();
            if (modle == null) {
                Logger.warn(TAG, "addDownload fail,beause model is null.");
                return;
            }

            // Reuse an existing download item with the same package name
            DownloadCutInfo cutInfo = getDownloadCutInfo(downloadInfo, modle);
            // The lookup runs over the model's full app data, not over mData, so a placeholder
            // known to the model is found even when it has left this list.
            if (cutInfo == null) {
                DownloadCutInfo downloadCutInfo = new DownloadCutInfo();
                setShortCutInfoParams(context, downloadInfo, downloadCutInfo);
                Logger.info(TAG, "addDownload:add " + downloadCutInfo);
                add(downloadCutInfo);
            } else {
                Logger.info(TAG, "addDownload find a exist app, will use this to download");
                // The reused entry gets fresh download parameters and icon. It is written to the
                // database with mode 6 and a flag telling whether a download title was supplied.
                // Then it is appended to mData and modified (not added), so the consumer treats it
                // as a changed item.
                setShortCutInfoParams(context, downloadInfo, cutInfo);
                boolean isDownloadTitle = !TextUtils.isEmpty(downloadInfo.getDownloadTitle());
                ModelWriter.updateDownloadProgressInDatabase(context, cutInfo, isDownloadTitle, 6);
                PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(cutInfo);
                mData.add(cutInfo);
                modified.add(cutInfo);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException is logged and swallowed. Fields already set on the entry by
            // that point stay set.
            Logger.err(TAG, "addDownload Exception: "+e.getMessage());
        }
    }

    /**
     * Get download cutInfo.
     *
     * @param downloadInfo DownloadInfo
     * @param modle modle
     * @return DownloadCutInfo
     */
    private DownloadCutInfo getDownloadCutInfo(DownloadInfo downloadInfo, LauncherModel modle) {
        // Returns the first DownloadCutInfo whose component package equals the download id. For
        // example, id "a.b" matches an entry whose component is a.b/.Main. A null app list, a null
        // id, or no match gives null.
        List<ShortcutInfo> list = modle.getAllAppData();
        if (list != null && downloadInfo.getDownloadId() != null) {
            for (ShortcutInfo cutInfo : list) {
                if (cutInfo instanceof DownloadCutInfo && cutInfo.componentName != null
                        && downloadInfo.getDownloadId().equals(cutInfo.componentName.getPackageName())) {
                    return (DownloadCutInfo) cutInfo;
                }
            }
        }
        return null;
    }

    /**
     * common param for DownLoad CutInfo.
     *
     * @param downloadCutInfo DownloadCutInfo
     * @param downloadInfo DownloadInfo
     */
    private void setCommonParamForDownLoadCutInfo(DownloadCutInfo downloadCutInfo, DownloadInfo downloadInfo) {
        // Stamps the current time as last-modified, clears the icon-changed flag, sets
        // mIsNewInstalled to 3 and marks the icon as custom. The user is taken from the download
        // info. This must run before setShortCutIcon, which looks up the theme icon by the
        // download app id set here.
        downloadCutInfo.setDownloadAppId(downloadInfo.getDownloadId())
                .setDownloadAppType(downloadInfo.getDownloadType())
                .setDownloadLastModified(System.currentTimeMillis())
                .setDownloadProgress(downloadInfo.getProgress())
                .setDownloadStatus(downloadInfo.getOper())
                .setDownloadIconChanged(false);
        downloadCutInfo.mIsNewInstalled = 3;
        downloadCutInfo.setTitle(downloadInfo.getDownloadTitle());
        downloadCutInfo.setDownloadAppName(downloadInfo.getAppName());
        downloadCutInfo.mIsCustomIcon = true;
        downloadCutInfo.mUser = downloadInfo.getUser();
    }

    /**
     * Set the DownLoad Params for DownLoad CutInfo.
     *
     * @param context Context
     * @param downloadInfo The data structure describing the DownloadInfo
     * @param downloadCutInfo DownloadCutInfo
     */
    private void setShortCutInfoParams(Context context, DownloadInfo downloadInfo, DownloadCutInfo downloadCutInfo) {
        if (context == null || downloadCutInfo == null || downloadInfo == null) {
            return;
        }

        // Common fields go first because the icon lookup below depends on the download app id.
        setCommonParamForDownLoadCutInfo(downloadCutInfo, downloadInfo);

        // set dynamic icon support component
        Optional<ComponentName> componenameOpt = DynamicIconManager
                .getSupportDynamicIconComponentName(downloadInfo.getDownloadId());
        // When a dynamic-icon component exists for the download id, componentName and mIntent are
        // replaced by that component and a fresh Intent carrying only it. Otherwise the entry
        // keeps its current component and intent.
        if (componenameOpt.isPresent()) {
            ComponentName componentName = componenameOpt.get();
            downloadCutInfo.componentName = componentName;
            Intent intent = new Intent();
            intent.setComponent(componentName);
            downloadCutInfo.mIntent = intent;
            Logger.info(TAG, "market download dynamic ComponentName:" + componentName);
        }

        // Need reset download start icon
        setShortCutIcon(context, downloadInfo, downloadCutInfo);

        // Item type 6 is set last. The static findActivity helpers skip type 6, so a download
        // placeholder never counts as an installed duplicate.
        downloadCutInfo.mItemType = 6;
    }

    /**
     * Set ShortCutInfo's Icon.
     *
     * @param context Context
     * @param downloadInfo The data structure describing the DownloadInfo
     * @param downloadCutInfo DownloadCutInfo
     */
    private void setShortCutIcon(Context context, DownloadInfo downloadInfo, DownloadCutInfo downloadCutInfo) {
        // Chooses the icon in three steps. A theme drawable named after the download app id wins,
        // as icon type 3. Without it, a missing market icon gives the default activity icon as
        // type 2. Otherwise the market icon is used as type 3. In each case the unscaled original
        // is kept separately from the displayed icon.
        Drawable drawable = ResourcesEx.getThemeDrawableByName(
                context.getResources(), downloadCutInfo.getDownloadAppId());
        if (drawable instanceof BitmapDrawable) {
            downloadCutInfo.setDownloadIconType(3);
            downloadCutInfo.setDownloadOriginIcon(GraphicUtil.drawableToBitmap(drawable));
            Drawable icon = Utilities.scaleThemeDrawable(context, drawable);
            // Scaling may return something other than a BitmapDrawable; the unscaled theme
            // drawable is then used, so the cast below cannot fail.
            if (!(icon instanceof BitmapDrawable)) {
                icon = drawable;
            }
            downloadCutInfo.setIcon(((BitmapDrawable) icon).getBitmap());
            Logger.ii(TAG, "while addDownload, get icon from theme: " + downloadInfo.getDownloadId());
        } else if (downloadInfo.getDownloadIcon() == null) {
            // Icon type 2 marks a placeholder still showing the default icon. updateDownloadWidget
            // only replaces a widget's icon in that state.
            downloadCutInfo.setDownloadIconType(2);
            downloadCutInfo.setDownloadOriginIcon(
                    GraphicUtil.drawableToBitmap(mIconCache.getFullResDefaultActivityIcon()));
            downloadCutInfo.setIcon(Utilities.createIconBitmap(mIconCache.getFullResDefaultActivityIcon(), context,
                    6));
            Logger.ii(TAG, "while addDownload, get icon from appmarket fail for: " + downloadInfo.getDownloadId());
        } else {
            downloadCutInfo.setDownloadIconType(3);
            // The origin icon is a bitmap created from the market icon. The displayed icon is
            // built from that origin through createIconBitmap with mode 6.
            downloadCutInfo.setDownloadOriginIcon(Bitmap.createBitmap(downloadInfo.getDownloadIcon()));
            downloadCutInfo.setIcon(Utilities.createIconBitmap(
                    new BitmapDrawable(downloadCutInfo.getDownloadOriginIcon()),
                    context, 6));
            Logger.ii(TAG, "while addDownload, get icon from appmarket success for: " + downloadCutInfo.getDownloadAppId());
        }
    }

    /**
     * special apps is Installing.
     */
    public boolean findInstalling(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.err(TAG, "findInstalling userAppPackage is null!");
            return false;
        }

        // The key combines the package name with the user's serial number, looked up through
        // UserInfoCache, so the same package has separate keys for separate users. A null or empty
        // key stored in the list never matches.
        String spitCode = PackageManagerHelper.getPackageNameForUser(userAppPackage.getPackageName(),
                UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat
                .getInstance(LauncherApplication.getActiveInstance()), userAppPackage.getUser()));
        for (String code : mInstallings) {
            if (!TextUtils.isEmpty(code) && code.equals(spitCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * special install apps.
     */
    public void addInstalling(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.err(TAG, "addInstalling userAppPackage is null!");
            return;
        }
        // The key is computed before the duplicate check, and findInstalling recomputes the same
        // key for the test.
        String spitCode = PackageManagerHelper.getPackageNameForUser(userAppPackage.getPackageName(),
                UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat
                .getInstance(LauncherApplication.getActiveInstance()), userAppPackage.getUser()));
        // don't add duplicate
        if (findInstalling(userAppPackage)) {
            return;
        }
        mInstallings.add(spitCode);
    }

    /**
     * special delete install apps.
     */
    public void deleteInstalling(UserAppPackage userAppPackage) {
        if (userAppPackage == null) {
            Logger.err(TAG, "deleteInstalling userAppPackage is null!");
            return;
        }
        String spitCode = PackageManagerHelper.getPackageNameForUser(userAppPackage.getPackageName(),
                UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat
                .getInstance(LauncherApplication.getActiveInstance()), userAppPackage.getUser()));
        // ArrayList.remove(Object) drops only the first equal key. addInstalling keeps keys
        // unique, so that is the only one. An unknown key leaves the list unchanged.
        mInstallings.remove(spitCode);
    }

    /**
     * Add the launcher activities of an installed package.
     */
    public void addPackage(Context context, UserAppPackage userAppPackage, long id) {
        if (userAppPackage == null) {
            Logger.err(TAG, "addPackage:userAppPackage is null");
            return;
        }
        // Activities are resolved for the package under the given user. With none, the package is
        // logged and nothing in the lists changes.
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        List<LauncherActivityInfoCompat> matches = launcherApps.getActivityList(userAppPackage.getPackageName(),
                userAppPackage.getUser());
        if (matches.size() <= 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "addPackage: package[%s] no match activity.",
                    userAppPackage.getPackageName()));
            return;
        }

        doAddPackage(context, userAppPackage, id, matches);
    }

    private void doAddPackage(Context context, UserAppPackage userAppPackage, long id,
            List<LauncherActivityInfoCompat> matches) {
        // Each launcher activity becomes at most one new entry. Hidden or user-removed activities
        // and components already in mData are skipped, and the rest are built, marked and passed
        // to add().
        for (LauncherActivityInfoCompat info : matches) {
            if (isHideIcon(context, userAppPackage, info)) {
                continue;
            }
            // This check uses the instance findActivity, which looks at mData only (no database
            // fallback). It also assigns the preset type to the entry it matches.
            if (findActivity(info.getComponentName(), userAppPackage.getUser())) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "addPackage: data already component: %s",
                        info.getComponentName()));
                continue;
            }

            ShortcutInfo shortcutInfo;
            // A low-frequency stub package is represented by a DownloadCutInfo rather than a plain
            // ShortcutInfo, and is registered with LowFrequencyAppManager.
            if (LowFrequencyAppManager.getInstance().isStubApp(context, userAppPackage.getPackageName())) {
                Logger.info(TAG + "addPackage shortcut is low frequency app, packageName:"
                        + userAppPackage.getPackageName());
                shortcutInfo = new DownloadCutInfo(info, userAppPackage.getUser(), mIconCache, null);
                // Item type 0 and status 100 make this placeholder count as an installed app. Type
                // 0 entries are not skipped by the duplicate helpers, unlike download type 6.
                shortcutInfo.mItemType = 0;
                ((DownloadCutInfo) shortcutInfo).setDownloadStatus(100);
                LowFrequencyAppManager.getInstance().addShortCutInfo(context, shortcutInfo);
            } else {
                shortcutInfo = new ShortcutInfo(info, userAppPackage.getUser(), mIconCache, null);
                // A cloud stub stays a plain ShortcutInfo but is still registered with the
                // low-frequency manager.
                if (LowFrequencyAppManager.getInstance().isCloudStubApp(userAppPackage.getPackageName())) {
                    LowFrequencyAppManager.getInstance().addShortCutInfo(context, shortcutInfo);
                }
            }

            // a twin (an app of the clone user) is marked as BaseIconLoadPolicy.handleCloneApp marks loaded rows
            if (CloneAppManager.getInstance().isCloneAppByPkg(userAppPackage.getPackageName(), userAppPackage.getUser())) {
                shortcutInfo.isCloneApp = true;
                MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_clone_mark_flag");
            }
            PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);

            // mIsNewInstalled 1 marks an entry created by an install event; placeholders from
            // addDownload use 3 instead.
            shortcutInfo.mIsNewInstalled = 1;

            // Mark the app as restricted if needed
            if (RestrictedAppUtilities.checkIsRestricted(userAppPackage.getPackageName())) {
                shortcutInfo.setIsRestrictedApp(true);
            }

            // An id of -1 or less keeps whatever id the constructor gave; any larger value is
            // applied. Callers pass -1 when no stored row exists.
            if (id > -1) {
                shortcutInfo.setId(id);
            }
            // Entries rejected by checkRepeatedCloneApp are not added, and add() still performs
            // its own duplicate test on the rest.
            if (!Utilities.checkRepeatedCloneApp(shortcutInfo)) {
                add(shortcutInfo);
                Logger.ii(TAG, "addPackage: add new shortcut is " + shortcutInfo.toString());
            }

            // The work folder receives the shortcut even when add() was skipped above. Removing it
            // from added only matters when it was added.
            if (WorkUtilities.isManagedProfile(userAppPackage.getUser())) {
                WorkFolderManager workFolderManager = WorkFolderManager.get(context, userAppPackage.getUser());
                if (workFolderManager != null) {
                    workFolderManager.processPackageAdd(shortcutInfo);
                    Logger.ii(TAG, "addPackage: isManagedProfileUser, shortcut is " + shortcutInfo.toString());
                    // avoid the item show twice on folder
                    added.remove(shortcutInfo);
                }
            }
            // Special-folder collection and EvilAppHelper are notified for every shortcut built in
            // this loop, including ones not added.
            SpecialAppsFolderManager.getInstance().checkIfNeedToCollectSpecialOnlyApp(shortcutInfo);
            EvilAppHelper.onAddPackage(shortcutInfo);
        }
    }

    /**
     * An activity counts as hidden if HiddenIconsManager lists its component for this user, or if
     * RemovableIconManager records it as removed by the user.
     */
    private boolean isHideIcon(Context context, UserAppPackage userAppPackage, LauncherActivityInfoCompat info) {
        HiddenIconsManager hiddenIconManager = HiddenIconsManager.getInstance();
        if (hiddenIconManager.isHiddenIcon(info.getComponentName(), userAppPackage.getUser())) {
            Logger.warn(TAG, "addPackage: hide app: " + info.getComponentName() + " in user: "
                    + userAppPackage.getUser());
            return true;
        }

        RemovableIconManager removableIconManager = RemovableIconManager.getInstance(context);
        if (removableIconManager.isRemoved(info)) {
            Logger.info(TAG, "doAddPackage: removed app: " + info.getComponentName());
            return true;
        }
        return false;
    }

    /**
     * Remove the items of a package.
     */
    public void removePackage(Context context, UserAppPackage userAppPackage, int removeType) {
        // Every mData entry of the package for this user (or a clone entry, see isItemNeedRemove)
        // moves to removed. With no match, one workspace shortcut is queued instead. Icon cache
        // entries are dropped for everything in removed, and download items on the workspace are
        // removed when still nothing was queued.
        if (userAppPackage == null || userAppPackage.getPackageName() == null) {
            Logger.err(TAG, "while removePackage packageName is null!");
            return;
        }

        for (ShortcutInfo info : mData) {
            // Download placeholders of item type 6 survive a package removal unless they belong to
            // a low-frequency stub app.
            if (info.mItemType == 6
                    && !LowFrequencyAppManager.getInstance().isStubApp(context, info.componentName)) {
                continue;
            }
            // The match uses the intent's component, not the componentName field.
            ComponentName componentName = info.mIntent.getComponent();
            if (!isItemNeedRemove(userAppPackage, info, componentName)) {
                continue;
            }
            handleRemoveItem(context, userAppPackage, removeType, info);
        }

        // Runs only when nothing was queued, so a package with no mData entry still gets one
        // workspace shortcut removed.
        handleRemovedIsEmpty(userAppPackage);

        Logger.ii(TAG, String.format(Locale.ENGLISH, "removePackage: remove package=%s remove=%s",
                    userAppPackage.getPackageName(), removed.toString()));

        // Iterates all of removed, including entries queued by earlier calls and not yet consumed,
        // so their icon cache entries are dropped again.
        for (ShortcutInfo info : removed) {
            ComponentName componentName = info.mIntent.getComponent();
            mIconCache.remove(componentName, info.mUser);
            EvilAppHelper.onRemovePackage(info);
        }

        // Runs last, after the fallback above; it acts only if removed is still empty.
        removeDownloadItems(userAppPackage);
    }

    /**
     * Removes the workspace views of matching download items. It returns without effect when there
     * are no such items, or when the launcher or its workspace is unavailable.
     */
    private void removeDownloadItems(UserAppPackage userAppPackage){
        List<ShortcutInfo> downloadList = getRemovedIsEmptyForDownload(userAppPackage);
        if (CollectionUtil.isListEmpty(downloadList)) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        Logger.info(TAG, "getRemovedIsEmptyForDownload downloadList = " + downloadList);
        workspace.removeItems(downloadList, false, 0);
    }

    /**
     * removedIsEmptyForDownload
     */
    private List<ShortcutInfo> getRemovedIsEmptyForDownload(UserAppPackage userAppPackage) {
        // Only applies when removed is empty and the package, its name and its user are all known.
        // Workspace items are copied before scanning so the loop is unaffected by concurrent
        // changes to the model list. Matches are DownloadCutInfo items whose app id equals the
        // package and whose user equals the package's user.
        if (removed.size() == 0 && userAppPackage != null && userAppPackage.getPackageName() != null
                && userAppPackage.getUser() != null) {
            List<ShortcutInfo> downloadList = new ArrayList<ShortcutInfo>(16);
            List<ItemInfo> workspaceItems = new ArrayList<ItemInfo>(LauncherModel.getWorkspaceItems());
            for (Object object : workspaceItems) {
                if (!(object instanceof DownloadCutInfo)) {
                    continue;
                }
                DownloadCutInfo info = (DownloadCutInfo) object;
                if (userAppPackage.getPackageName().equals(info.getDownloadAppId()) &&
                        userAppPackage.getUser().equals(info.getUser())) {
                    downloadList.add(info);
                }
            }
            return downloadList;
        }
        return Collections.emptyList();
    }

    /**
     * Order matters here. The work folder is told about the removal first, then the entry moves
     * from mData to removed. Low-frequency bookkeeping for stub or cloud-stub apps is cleared by
     * package name. Trust-space membership is handled last.
     */
    private void handleRemoveItem(Context context, UserAppPackage userAppPackage, int removeType, ShortcutInfo info) {
        if (WorkUtilities.isManagedProfile(userAppPackage.getUser())) {
            LauncherApplication application = LauncherApplication.getActiveInstance();
            WorkFolderManager workFolderManager = WorkFolderManager.get(application, userAppPackage.getUser());
            if (workFolderManager != null) {
                workFolderManager.processPackageRemoved(info);
            }
        }
        removed.add(info);
        mData.remove(info);
        LowFrequencyAppManager lowFrequencyAppManager = LowFrequencyAppManager.getInstance();
        if (lowFrequencyAppManager.isStubApp(context, info.componentName)
            || lowFrequencyAppManager.isCloudStubApp(context, info.componentName)) {
            lowFrequencyAppManager.removeFrequencyApps(info.componentName.getPackageName());
        }
        // bit 1 of removeType keeps the app in trust space
        if ((removeType & 1) == 0) {
            // For example, removeType 1 or 3 keeps the app in trust space, while 0 or 2 removes
            // it. replacePackageData passes 1 when RemovableIconManager reports the package as
            // removable.
            TrustSpaceAppManager.getInstance().removeFromTrustSpace(info);
        }
    }

    /**
     * Returns true for an entry of the same user and package. It also returns true for a clone
     * entry of the package when the event targets the current user, so removing an app for the
     * main user also drops its clone. For example, package p removed for the current user matches
     * both the main p entry and a clone p entry.
     */
    private boolean isItemNeedRemove(UserAppPackage userAppPackage, ShortcutInfo info, ComponentName componentName) {
        boolean isItemNeedRemove = false;
        if ((info.mUser.equals(userAppPackage.getUser()))
                && userAppPackage.getPackageName().equals(componentName.getPackageName())) {
            isItemNeedRemove = true;
        }
        if ((info.isCloneApp)
                && (userAppPackage.getPackageName().equals(componentName.getPackageName()))
                && (UserHandleCompat.myUserHandle().equals(userAppPackage.getUser()))) {
            isItemNeedRemove = true;
        }
        return isItemNeedRemove;
    }

    /**
     * Only the first matching workspace shortcut is queued, and it is only added to removed; the
     * workspace list itself is not changed here.
     */
    private void handleRemovedIsEmpty(UserAppPackage userAppPackage) {
        if (removed.size() == 0) {
            List<ItemInfo> workspaceItems = new ArrayList<ItemInfo>(LauncherModel.getWorkspaceItems());
            for (Object item : workspaceItems) {
                if (!(item instanceof ShortcutInfo)) {
                    continue;
                }
                ShortcutInfo info = (ShortcutInfo) item;
                if (info.mIntent != null && info.mIntent.getComponent() != null
                        && info.mUser.equals(userAppPackage.getUser())
                        && (userAppPackage.getPackageName().equals(info.mIntent.getComponent().getPackageName()))) {
                    removed.add(info);
                    break;
                }
            }
        }
    }

    /**
     * remove download and update Object for appmarket remove package.
     */
    public void removeDownload(Context context, String pkgName, UserHandleCompat user) {
        // Handles download placeholders of the package for this user, comparing trimmed app ids.
        // Type 4 placeholders are turned back into ordinary entries; all others are queued for
        // removal. The icon cache is flushed once at the end.
        if (TextUtils.isEmpty(pkgName) || user == null) {
            return;
        }
        for (ShortcutInfo info : mData) {
            if (!(info instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo cutItem = (DownloadCutInfo) info;
            if (!TextUtils.isEmpty(cutItem.getDownloadAppId())
                    && cutItem.getDownloadAppId().trim().equals(pkgName.trim())
                    && user.equals(cutItem.mUser)) {
                // Any app type other than 4 drops the placeholder entirely: it goes to removed and
                // leaves mData.
                if (cutItem.getDownloadAppType() != 4) {
                    // delete downloadAppItem
                    removed.add(cutItem);
                    mData.remove(cutItem);
                    Logger.ii(TAG, String.format(Locale.ENGLISH, "removeDownload for : %s", pkgName));
                } else {
                    cutItem.mItemType = 0;
                    cutItem.setDownloadProgress(0);
                    cutItem.setDownloadCurrentLevelLine(0);
                    cutItem.setDownloadStatus(5);
                    cutItem.installing = false;
                    if (cutItem.componentName != null) {
                        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
                        List<LauncherActivityInfoCompat> matches =
                                launcherApps.getActivityList(cutItem.componentName.getPackageName(), user);
                        if (matches != null && matches.size() > 0) {
                            // The title comes from the first launcher activity's label; if there
                            // are no activities, or no componentName, the old title stays.
                            cutItem.setTitle(matches.get(0).getLabel());
                        }
                    }
                    ModelWriter.updateDownloadProgressInDatabase(context, cutItem, false, 0);
                    modified.add(cutItem);
                    mData.remove(cutItem);
                    Logger.info(TAG, String.format(Locale.ENGLISH, "removeDownload for mData remove : %s", pkgName));
                }
            }
        }

        mIconCache.flush();
    }

    /**
     * remove download and update widget Object for AppMarket remove.
     */
    public void removeDownloadWidget(String downloadAppId, UserHandleCompat user) {
        // The argument is trimmed, but the widget's stored downloadAppid is compared as stored.
        // Matching widgets move from widgetData to widgetRemoved.
        if (TextUtils.isEmpty(downloadAppId) || user == null) {
            return;
        }
        for (LauncherAppWidgetInfo widgetInfo : widgetData) {
            if (!(widgetInfo instanceof DownloadAppWidgetInfo)) {
                continue;
            }
            DownloadAppWidgetInfo appDownloadWidgetInfo = (DownloadAppWidgetInfo) widgetInfo;
            if (downloadAppId.trim().equals(appDownloadWidgetInfo.downloadAppid) && user.equals(appDownloadWidgetInfo.mUser)) {
                widgetRemoved.add(widgetInfo);
                widgetData.remove(widgetInfo);
            }
        }
    }

    /**
     * remove all downloadAppInfo and all downloadwidgetappinfo.
     */
    public void removeAllDownload() {
        // Every DownloadCutInfo leaves mData for removed, and every DownloadAppWidgetInfo leaves
        // widgetData for widgetRemoved. ContinuityCutInfo entries of item type 10000 are checked
        // first and kept.
        for (ShortcutInfo info : mData) {
            if (info instanceof ContinuityCutInfo && info.getItemType() == 10000) {
                continue;
            }
            if (!(info instanceof DownloadCutInfo)) {
                continue;
            }
            removed.add(info);
            mData.remove(info);
        }

        for (LauncherAppWidgetInfo widgetInfo : widgetData) {
            if (!(widgetInfo instanceof DownloadAppWidgetInfo)) {
                continue;
            }
            widgetRemoved.add(widgetInfo);
            widgetData.remove(widgetInfo);
        }

        mIconCache.flush();
    }

    /**
     * Remove the cloud app of a package from live folders.
     */
    @SuppressLint("PreferForInArrayList")
    public void removeCloudAppCache(String pkgName) {
        // Scans only live folders. A shortcut matches when its "packagname" intent extra, trimmed,
        // equals the argument.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Processing live folders
        Map<Long, FolderInfo> folders = LauncherModel.getFolders();
        for (Map.Entry<Long, FolderInfo> entry : folders.entrySet()) {
            FolderInfo folderInfo = entry.getValue();
            if (folderInfo == null || !CloudFolderUtil.isLiveFolder(folderInfo)) {
                continue;
            }
            List<ShortcutInfo> list = folderInfo.getFolderShortcutList();
            for (Iterator<ShortcutInfo> iterator = list.iterator(); iterator.hasNext();) {
                ShortcutInfo info = iterator.next();
                if (info.mIntent == null) {
                    continue;
                }
                String packageName = info.mIntent.getStringExtra("packagname");
                if (packageName == null || !packageName.trim().equals(pkgName)) {
                    continue;
                }
                removed.add(info);
                // The first match in any folder is queued in removed and the method returns, so
                // later matches stay. The shortcut also stays in the folder's list.
                return;
            }

        }
    }

    /**
     * Clear all installing packages.
     */
    public void removeAllInstalling() {
        mInstallings.clear();
    }

    private static List<ShortcutInfo> findAndUpdateInfoInDatabase(Context context, String pkgName) {

        // The selection matches intents containing the package name anywhere and of item type 0. A
        // package that extends the name, such as "a.bc" for "a.b", is returned too, so callers
        // compare components afterwards. The query uses the no-notify content URI, and rows are
        // turned into ShortcutInfo objects.
        List<ContentValues> c = LauncherProvider.queryBaseOnPackageName(context,
                LauncherApplication.getLauncherPolicy().getContentUriNoNotify(),
                null, "intent like '%" + pkgName + "%' and itemType = 0", null, null);
        List<ShortcutInfo> list = ShortcutInfo.copyFromContentValues(c);
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "findAndUpdateInfoInDB : found=%d shortcutInfo for package[%s] in db", list.size(), pkgName));

        return list;
    }

    private void removeIllegealCloneApp(List<LauncherActivityInfoCompat> matches, LauncherAppsCompat launcherApps,
            String pkgName) {
        // Acts only when the clone user reports more than one activity. If the main user has the
        // same number of activities, all are kept. Otherwise every clone activity missing from the
        // main user's list is dropped from matches. For example, clone {A, B, C} against main {A,
        // B} loses C.
        if (matches != null && matches.size() > 1) {
            List<LauncherActivityInfoCompat> parentMatchs = launcherApps.getActivityList(pkgName,
                    UserHandleCompat.myUserHandle());
            Logger.info(TAG, "parentMatchs=" + parentMatchs.size() + "  matches= " + matches.size());
            if (matches.size() == parentMatchs.size()) {
                return;
            } else {
                for (Iterator<LauncherActivityInfoCompat> iter = matches.iterator(); iter.hasNext();) {
                    LauncherActivityInfoCompat tmInfo = iter.next();
                    ComponentName componentName = tmInfo.getComponentName();
                    if (!findActivity(parentMatchs, componentName)) {
                        iter.remove();
                        Logger.info(TAG, "remove illegal clone app , cn=" + componentName);
                    }
                }
            }
        }
    }

    /**
     * Replace the user's shortcut when the package is changed, using the first activity of the dst package.
     *
     * @param context
     *         A {@link Context} for get packageManger.
     * @param srcuserAppPackage
     *         user's UserAppPackage info
     * @param dstPackage
     *         The dst package name,can't be null
     */
    public void replacePackage(final Context context, UserAppPackage srcuserAppPackage, String dstPackage) {
        // Moves the source package's entries onto the first launcher activity of dstPackage for
        // the same user. If dstPackage has no activity, the source package's entries are removed.
        // Entries that replacePackageData queues in infoToReplaced are removed afterwards.
        if (context == null || srcuserAppPackage == null || TextUtils.isEmpty(dstPackage)
                || TextUtils.isEmpty(srcuserAppPackage.getPackageName())) {
            Logger.info(TAG, "replacePackage: srcUserAppPackage or dstPackage package is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "replacePackage: srcUserAppPackage=%s, dstPackage=%s",
                srcuserAppPackage, dstPackage));
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        UserHandleCompat appUser = srcuserAppPackage.getUser();
        List<LauncherActivityInfoCompat> dstActivities = launcherApps.getActivityList(dstPackage, appUser);
        List<ShortcutInfo> infoToReplaced = new ArrayList<ShortcutInfo>(8);
        // Only the first destination activity is used, however many there are.
        if (dstActivities.size() > 0) {

            replacePackageData(context, srcuserAppPackage, infoToReplaced, dstActivities.get(0));

        } else {
            Logger.info(TAG, "replacePackage: dstActivities is empty, start remove process");
            removePackageData(srcuserAppPackage);
        }

        // Queued entries leave mData for removed, and their icon cache entries are dropped.
        if (infoToReplaced.size() > 0) {

            for (ShortcutInfo si : infoToReplaced) {
                removed.add(si);
                mIconCache.remove(si.getComponent(), si.mUser);
                mData.remove(si);
            }
        }

    }

    /**
     * updatePackage for userAppPackage.
     *
     * @param context
     *            A {@link Context} for get packageManger.
     * @param userAppPackage
     *            user's UserAppPackage info
     */
    public void updatePackage(final Context context, UserAppPackage userAppPackage) {
        // Brings this list in line with the package's current launcher activities: new activities
        // are added, renamed ones reuse the old entry, missing ones are removed. A package with no
        // activity left has all its entries removed.
        if (userAppPackage == null || TextUtils.isEmpty(userAppPackage.getPackageName())) {
            Logger.info(TAG, "updatePackage package is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "updatePackage=%s", userAppPackage));
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);

        // For a clone package, the event's user is replaced by the clone user before activities
        // are read. If no clone user exists, nothing is done.
        UserHandleCompat mUser = CloneAppManager.getCloneUserCompat();
        if (userAppPackage.isCloneApp()) {
            if (mUser == null) {
                Logger.warn(TAG, "updatePackage clone user is not used.");
                return;
            } else {
                userAppPackage.setUser(mUser);
            }
        }

        List<LauncherActivityInfoCompat> matches = launcherApps.getActivityList(userAppPackage.getPackageName(),
                userAppPackage.getUser());

        // Drops clone activities that the main user does not have, before comparison.
        if (userAppPackage.isCloneApp()) {
            removeIllegealCloneApp(matches, launcherApps, userAppPackage.getPackageName());
        }

        // Entries that addOrUpdatePackageData queues here and does not reuse for a new activity
        // are removed from mData below.
        List<ShortcutInfo> infoToReplaced = new ArrayList<ShortcutInfo>(8);
        if (matches.size() > 0) {
            addOrUpdatePackageData(context, userAppPackage, infoToReplaced, mUser, matches);
        } else {
            removePackageData(userAppPackage);
        }

        if (infoToReplaced.size() > 0) {

            for (ShortcutInfo si : infoToReplaced) {
                removed.add(si);
                mIconCache.remove(si.getComponent(), si.mUser);
                mData.remove(si);
            }
        }

    }

    private void replacePackageData(final Context context, UserAppPackage userAppPackage,
            List<ShortcutInfo> infoToReplaced, LauncherActivityInfoCompat info) {
        // Works on a copy of mData. When mData is empty, stored rows for the source package are
        // used instead, and isInfoFromDatabase switches later writes to title-and-intent updates.
        List<ShortcutInfo> tempData = new ArrayList<ShortcutInfo>(mData);
        boolean isInfoFromDatabase = false;
        if (tempData.size() <= 0) {
            tempData = findAndUpdateInfoInDatabase(context, userAppPackage.getPackageName());
            if (tempData.size() > 0) {
                isInfoFromDatabase = true;
            }
        }

        // If the destination already has an entry, the source is simply removed; removeType 1
        // keeps it in trust space when removable.
        if (checkDuplicateDstShortcuts(userAppPackage, tempData, info)) {
            Logger.ii(TAG, "replacePackageData -> Check for duplicate dst icons, cancel replace, start remove src");
            removePackage(context, userAppPackage, RemovableIconManager.getInstance(context).isRemovable(userAppPackage) ? 1 : 0);
            return;
        }

        // The source entry is the first item of type 0 of the package and user. With none, a new
        // entry is created for the destination activity.
        ShortcutInfo srcCutInfo = findShortcutByPackageName(tempData, userAppPackage.getPackageName(),
                userAppPackage.getUser());
        if (srcCutInfo == null) {
            Logger.ii(TAG, "replacePackageData -> srcCutInfo is null, start add process, userAppPackage:" + userAppPackage);
            findActivityToAdd(context, userAppPackage, infoToReplaced, isInfoFromDatabase, info);
        } else {
            List<ShortcutInfo> appShortcuts = findAppShortcuts(userAppPackage);
            // Unless the launcher type is 4, a source without workspace app shortcuts is replaced
            // by a fresh entry, and the old source is queued for removal.
            if (Settings.getLauncherType() != 4 && appShortcuts.isEmpty()) {
                Logger.ii(TAG, "replacePackageData -> appShortcuts is empty, start add process, userAppPackage:" + userAppPackage);
                findActivityToAdd(context, userAppPackage, infoToReplaced, isInfoFromDatabase, info);
                infoToReplaced.add(srcCutInfo);
            } else {
                // Otherwise the source entry is repointed in place and reported as modified. Each
                // workspace app shortcut of the package is repointed too, without being added to
                // modified.
                findActivityToReplace(context, isInfoFromDatabase, info, srcCutInfo, true);
                Logger.ii(TAG, String.format(Locale.ENGLISH, "replacePackageData -> start replace process, userAppPackage:%s, infoToReplaced size:%d",
                        userAppPackage, appShortcuts.size()));
                for (ShortcutInfo shortcut : appShortcuts) {
                    findActivityToReplace(context, isInfoFromDatabase, info, shortcut, false);
                }
            }
        }
    }

    private boolean checkDuplicateDstShortcuts(UserAppPackage userAppPackage, List<ShortcutInfo> tempData,
            LauncherActivityInfoCompat info) {
        // Launcher type 4 never treats the destination as a duplicate. Otherwise any item of type
        // 0 with the destination package and the source user counts.
        if (Settings.getLauncherType() == 4) {
            return false;
        }
        ShortcutInfo dstCutInfo = findShortcutByPackageName(tempData, info.getComponentName().getPackageName(),
                userAppPackage.getUser());
        if (dstCutInfo != null) {
            return true;
        }
        Logger.ii(TAG, "checkDuplicateDstShortcuts -> No duplicate dst icons on the desktop");
        return false;
    }

    private List<ShortcutInfo> findAppShortcuts(UserAppPackage userAppPackage) {
        // Returns an empty list when the launcher or its workspace is unavailable. Callers then
        // take the add path, except under launcher type 4.
        Launcher instance = Launcher.getLauncher();
        if (instance == null) {
            Logger.err(TAG, "findAppShortcuts -> get null launcher");
            return Collections.emptyList();
        }
        Workspace workspace = instance.getWorkspace();
        if (workspace == null) {
            Logger.err(TAG, "findAppShortcuts -> get null workspace");
            return Collections.emptyList();
        }
        return workspace.findAppShortcutsByPackageName(userAppPackage);
    }

    private void addOrUpdatePackageData(final Context context, UserAppPackage userAppPackage,
            List<ShortcutInfo> infoToReplaced, UserHandleCompat mUser, List<LauncherActivityInfoCompat> matches) {
        // Compares activities with a copy of mData, or with stored rows when mData is empty. The
        // removal candidates are collected before any activity is handled, so that
        // findActivityToAdd can reuse them.
        List<ShortcutInfo> tempData = new ArrayList<ShortcutInfo>(8);
        tempData.addAll(mData);
        boolean isInfoFromDatabase = false;
        if (tempData.size() <= 0) {
            tempData = findAndUpdateInfoInDatabase(context, userAppPackage.getPackageName());
            if (tempData.size() > 0) {
                isInfoFromDatabase = true;
            }
        }

        // add clone shortcut
        addOrUpdateCloneApp(userAppPackage, mUser, tempData);
        // For example, if activity A of a package is renamed to B, A is absent from matches and is
        // queued. B has no entry, so findActivityToAdd repoints A's entry to B and dequeues it,
        // and nothing is removed.
        findActivitiesToRemove(userAppPackage, infoToReplaced, matches, tempData);

        // Each activity is looked up by package, class and user. If none is found the activity is
        // added (or a queued entry is reused); otherwise the found entry is refreshed.
        for (LauncherActivityInfoCompat info : matches) {
            ShortcutInfo srcCutInfo = findApplicationInfoLocked(tempData,
                    info.getComponentName().getPackageName(), info.getComponentName().getClassName(),
                    userAppPackage.getUser());
            if (srcCutInfo == null) {
                findActivityToAdd(context, userAppPackage, infoToReplaced, isInfoFromDatabase, info);
            } else {
                findActivityToUpdate(context, userAppPackage, isInfoFromDatabase, info, srcCutInfo);
            }
        }
    }

    private void findActivitiesToRemove(UserAppPackage userAppPackage, List<ShortcutInfo> infoToReplaced,
            List<LauncherActivityInfoCompat> matches, List<ShortcutInfo> tempData) {
        // The loop runs backwards over the copy. An entry is a candidate when it has the package's
        // user and package, and its component is no longer among the activities.
        for (int i = tempData.size() - 1; i >= 0; i--) {
            ShortcutInfo cutInfo = tempData.get(i);
            if (cutInfo == null || cutInfo.mIntent == null || cutInfo.mIntent.getComponent() == null) {
                continue;
            }
            ComponentName componentName = cutInfo.mIntent.getComponent();
            if (userAppPackage.isCloneApp()) {
                // Clone entries are compared by their real class component, because clone intents
                // may carry a substitute class.
                componentName = CloneAppManager.replaceRealClassInComponent(componentName);
            }
            if ((userAppPackage.getUser().equals(cutInfo.mUser))
                    && userAppPackage.getPackageName().equals(componentName.getPackageName())
                    && !findActivity(matches, componentName)) {
                Logger.ii(TAG, "updatePackage: activity changed. the old: " + componentName.getClassName()
                        + ", the new: " + matches.get(0).getComponentName());
                // The call-log activity and the platform STK package are never queued. An
                // exception while reading componentName is logged, and the entry is then queued
                // anyway.
                try {
                    String className = cutInfo.componentName.getClassName();
                    if (className.equals("com.android.contacts.activities.CallLogActivity")) {
                        Logger.info(TAG, "Calllog can not make delete object");
                        continue;
                    }
                    String pkgName = cutInfo.componentName.getPackageName();
                    if (pkgName.equals("com.android.stk")) {
                        Logger.ii(TAG, "One of the STK updates do not affect the other STK");
                        continue;
                    }
                } catch (Exception e) {
                    Logger.err(TAG, "componetName Exception");
                }
                infoToReplaced.add(cutInfo);
                // matches is non-empty here, because the caller only comes this way when
                // activities exist. EvilAppHelper is told about the first activity's component.
                EvilAppHelper.reportComponentNameChanged(new ComponentKey(matches.get(0).getComponentName(),
                        matches.get(0).getUser().getUser()));// Notifying Evil App Helper of a changed component
            }
        }
    }

    private void findActivityToAdd(final Context context, UserAppPackage userAppPackage,
            List<ShortcutInfo> infoToReplaced, boolean isInfoFromDatabase, LauncherActivityInfoCompat info) {
        // reuse a shortcut whose activity has been removed
        if (infoToReplaced.size() > 0) {
            // The first queued entry is reused, keeping its position and row. Hidden, removed or
            // device-owner-hidden checks are not applied on this path.
            refreshDelShortcut(infoToReplaced, info, context, isInfoFromDatabase, userAppPackage);
        } else {
            // With nothing to reuse, hidden components, user-removed activities and packages
            // hidden by the device owner are skipped. Anything else gets a new ShortcutInfo
            // through add().
            ComponentName componentName = info.getComponentName();
            if (HiddenIconsManager.getInstance().isHiddenIcon(componentName, userAppPackage.getUser())) {
                Logger.warn(TAG, "updatePackage: hide app: " + componentName.toShortString() + " in user: "
                        + userAppPackage.getUser());
                return;
            }
            if (RemovableIconManager.getInstance(context).isRemoved(info)) {
                Logger.info(TAG, "findActivityToAdd: removed app: " + componentName);
                return;
            }
            // skip apps the device owner does not show
            if (Utilities.isDeviceOwnerNotShowApp(componentName.getPackageName())) {
                return;
            }
            ShortcutInfo shortcutInfo = new ShortcutInfo(info, userAppPackage.getUser(), mIconCache, null);
            Logger.info(TAG, "updatePackage: add a new shortcutInfo[" + shortcutInfo.toString()
                    + "] user:" + userAppPackage.getUser());
            add(shortcutInfo);

            if (WorkUtilities.isManagedProfile(userAppPackage.getUser())) {
                WorkFolderManager workFolderManager = WorkFolderManager.get(context, userAppPackage.getUser());
                if (workFolderManager != null) {
                    workFolderManager.processPackageAdd(shortcutInfo);
                    Logger.ii(TAG, "addPackage: isManagedProfileUser, shortcut is " + shortcutInfo.toString());
                    // avoid the item show twice on folder
                    added.remove(shortcutInfo);
                }
            }
        }
    }

    /**
     * Repoints one existing entry to the new activity. It refreshes the low-frequency mark, drops
     * the old icon cache entry, reloads the adaptive icon, title and icon, then rewrites the
     * intent while keeping the item type and the translatetitle extra.
     */
    private void findActivityToReplace(final Context context, boolean infoFromDatabases, LauncherActivityInfoCompat info,
            ShortcutInfo srcCutInfo, boolean add) {
        // only One to One replace
        LowFrequencyAppManager.getInstance().addOrRemoveMarkIcon(context, srcCutInfo);
        mIconCache.remove(srcCutInfo.componentName, srcCutInfo.mUser);
        // The old title is captured before the icon cache reload so a changed label can be
        // detected.
        String oldTitle = srcCutInfo.getTitle() != null ? srcCutInfo.getTitle().toString() : null;
        // update IconCache

        srcCutInfo.setAdaptiveIcon(null);
        srcCutInfo.getAdaptiveIcon();

        mIconCache.getTitleAndIcon(srcCutInfo, info, null );


        String newTitle = srcCutInfo.getTitle() != null ? srcCutInfo.getTitle().toString() : null;
        int itemType = srcCutInfo.getItemType();
        // The translatetitle extra and the item type are read before setActivity and put back
        // after it, so rewriting the intent does not lose them.
        String translate = IntentUtils.getIntentStringExtra(srcCutInfo.mIntent,
                "translatetitle", "");

        srcCutInfo.setActivity(info.getComponentName(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        srcCutInfo.componentName = info.getComponentName();

        if (!TextUtils.isEmpty(translate)) {
            srcCutInfo.mIntent.putExtra("translatetitle", translate);
        }
        srcCutInfo.setItemType(itemType);

        // update database
        if (oldTitle != null && newTitle != null && !oldTitle.equalsIgnoreCase(newTitle)) {
            // The database is written only when both titles exist and differ ignoring case. "Mail"
            // to "mail" is not written; "Mail" to "Email" is.
            if (infoFromDatabases) {
                // the info comes from the database, only update intent and title
                ModelWriter.updateShortcutTitleAndIntentToDb(context, srcCutInfo);
            } else {
                ModelWriter.updateItemInDatabase(context, srcCutInfo);
            }
        }

        // Mark the app as restricted if needed
        Optional.of(srcCutInfo)
            .map(shortcutInfo -> shortcutInfo.mIntent)
            .map(Intent::getComponent)
            .map(ComponentName::getPackageName)
            .ifPresent(packageName -> srcCutInfo.setIsRestrictedApp(RestrictedAppUtilities.checkIsRestricted(packageName)));

        // Only the source entry is reported as modified; workspace shortcuts repointed through
        // this method are not.
        if (add) {
            modified.add(srcCutInfo);
        }
    }

    /**
     * Refreshes an entry whose activity still exists. A DownloadCutInfo that is no longer a stub
     * app is replaced by a new ShortcutInfo built from the activity, carrying over the old bitmaps
     * and cleared of the low-frequency flag. The new object is reported in modified.
     */
    private void findActivityToUpdate(final Context context, UserAppPackage userAppPackage,
            boolean infoFromDatabases, LauncherActivityInfoCompat info, ShortcutInfo srcCutInfo) {
        // a download item that is no longer a stub app is converted into a plain ShortcutInfo

        ShortcutInfo cutInfo;
        if (srcCutInfo instanceof DownloadCutInfo && !LowFrequencyAppManager.getInstance().isStubApp(
                context, srcCutInfo.componentName)) {
            Logger.info(TAG, "updatePackage: need update stub app to ShortCutInfo");
            // The replacement object does not replace the old entry in mData here; only the
            // modified list receives it.
            cutInfo = new ShortcutInfo(info, userAppPackage.getUser(), mIconCache, null);
            cutInfo.mBitmaps = srcCutInfo.mBitmaps;
            cutInfo.setIsFrequencyApp(false);
        } else {
            cutInfo = srcCutInfo;
        }
        LowFrequencyAppManager.getInstance().addOrRemoveMarkIcon(context, cutInfo);
        mIconCache.remove(cutInfo.componentName, cutInfo.mUser);
        String oldTitle = cutInfo.getTitle() != null?cutInfo.getTitle().toString() : null;

        cutInfo.setAdaptiveIcon(null);
        cutInfo.getAdaptiveIcon();
        mIconCache.getTitleAndIcon(cutInfo, info, null );

        String newTitle = cutInfo.getTitle() != null ? cutInfo.getTitle().toString() : null;
        // Same rule as in findActivityToReplace: the database is written only for a real,
        // case-insensitive title change.
        if (oldTitle != null && newTitle != null && !oldTitle.equalsIgnoreCase(newTitle)) {
            if (infoFromDatabases) {
                ModelWriter.updateShortcutTitleAndIntentToDb(context, cutInfo);
            } else {
                ModelWriter.updateItemInDatabase(context, cutInfo);
            }
        }
        modified.add(cutInfo);
    }

    /**
     * Runs only for clone packages. Clone shortcuts of the package that are app icons get their
     * real class component and the clone user, and are appended to the comparison copy when mData
     * has no entry for them. Non-app-icon shortcuts are dropped from the queried list.
     */
    private void addOrUpdateCloneApp(UserAppPackage userAppPackage, UserHandleCompat mUser, List<ShortcutInfo> tempData) {
        if (!userAppPackage.isCloneApp()) {
            return;
        }

        List<ShortcutInfo> cloneApps = CloneAppManager.getInstance().queryCloneShortcutByPkg(
                userAppPackage.getPackageName(), true);
        for (Iterator<ShortcutInfo> iter = cloneApps.iterator(); iter.hasNext();) {
            ShortcutInfo cloneInfo = iter.next();
            Intent intent = cloneInfo.mIntent;
            if (!Utilities.isAppIcon(intent)) {
                iter.remove();
                continue;
            }
            // The component is rewritten on the queried intent itself, so the change reaches the
            // shortcut objects returned by CloneAppManager.
            intent.setComponent(CloneAppManager.replaceRealClassInComponent(intent.getComponent()));
            cloneInfo.mUser = mUser;
            // The check uses the componentName field, not the rewritten intent component.
            if (!findActivity(cloneInfo.componentName, mUser)) {
                tempData.add(cloneInfo);
            }
        }

    }

    /**
     * Removes every mData entry of the package for this user, walking indices backwards so
     * mData.remove(i) does not shift entries still to be visited.
     */
    private void removePackageData(UserAppPackage userAppPackage) {
        Logger.warn(TAG, String.format(Locale.ENGLISH,
                "updatePackage. no match activity, remove all data for this package=%s", userAppPackage));
        for (int i = mData.size() - 1; i >= 0; i--) {
            ShortcutInfo cutInfo = mData.get(i);
            Intent intent = cutInfo.mIntent;
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                // The platform STK package is never removed here. The package checked by
                // isRealHslStubExists is removed only when a stored launcher row for it exists.
                if ((userAppPackage.getUser().equals(cutInfo.mUser))
                        && userAppPackage.getPackageName().equals(componentName.getPackageName())
                        && !"com.android.stk".equalsIgnoreCase(userAppPackage.getPackageName())
                        && (!"com.huawei.hsl".equalsIgnoreCase(userAppPackage.getPackageName())
                                || isRealHslStubExists())) {
                    if ("com.huawei.contacts".equalsIgnoreCase(componentName.getPackageName())
                            || "com.android.contacts".equalsIgnoreCase(componentName.getPackageName())) {
                        // Contacts entries of either contacts package get ACTION_MAIN set on their
                        // intent before being queued.
                        cutInfo.mIntent.setAction(Intent.ACTION_MAIN);
                    }
                    if (WorkUtilities.isManagedProfile(userAppPackage.getUser())) {
                        WorkFolderManager workFolderManager = WorkFolderManager.get(LauncherApplication.getActiveInstance(),
                                userAppPackage.getUser());
                        if (workFolderManager != null) {
                            workFolderManager.processPackageRemoved(cutInfo);
                        }
                    }
                    removed.add(cutInfo);
                    mIconCache.remove(componentName, cutInfo.mUser);
                    mData.remove(i);
                }
            }
        }
    }

    /**
     * Counts stored rows of item type 0 whose intent has the launcher category and the component
     * package checked above; one row or more means true. The cursor is closed by
     * try-with-resources. A null cursor, SQLiteException or IllegalStateException gives false.
     */
    private boolean isRealHslStubExists() {
        Uri contentUri = LauncherApplication.getLauncherPolicy().getContentUriNoNotify();
        try (Cursor c = LauncherApplication.getActiveInstance().getContentResolver().query(contentUri, null,
            "intent LIKE '%category=android.intent.category.LAUNCHER%component=com.huawei.hsl%' and itemType = 0",
                null, null)) {
            if (null == c) {
                Logger.err(TAG, "cursor is null.");
                return false;
            }
            final int count = c.getCount();
            Logger.info(TAG, "isRealHslStubExists count : " + count);
            return count != 0;
        } catch (SQLiteException | IllegalStateException e) {
            Logger.err(TAG, "isRealHslStubExists failed. Database error.");
            return false;
        }
    }

    /**
     * If one package is installed,launcher will add it to workspace.
     *
     * @param context
     *            A {@link Context} for get packageManger.
     * @param dstUserAppPackage
     *            user's dstUserAppPackage info
     * @param downloadModel
     *            model for operating
     */
    public void addPackageAppFromAppMarket(Context context, UserAppPackage dstUserAppPackage,
            LauncherDownloadModel downloadModel) {
        // With launcher activities present, placeholders are turned into real shortcuts. Without
        // them, the download model is notified. The installing key is then deleted, except when
        // dealLauncherActivity returns true.
        if (context == null || dstUserAppPackage == null || dstUserAppPackage.getUser() == null
                || downloadModel == null) {
            return;
        }
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        List<LauncherActivityInfoCompat> matches = launcherApps.getActivityList(dstUserAppPackage.getPackageName(),
                dstUserAppPackage.getUser());
        if (matches.size() > 0) {
            // A true result means no model was available for a market, game-box or cloud-backup
            // download, and the installing key is left in place.
            if (dealLauncherActivity(context, dstUserAppPackage, downloadModel, matches)) {
                return;
            }
        } else {
            handlerActivityListNotContain(context, dstUserAppPackage, downloadModel, matches);
        }
        deleteInstalling(dstUserAppPackage);
    }

    /**
     * Market and game-box models receive a status broadcast with code 17 for the package and user.
     * For cloud backup, the matching placeholder is queued in removed but stays in mData.
     */
    private void handlerActivityListNotContain(Context context, UserAppPackage dstUserAppPackage,
            LauncherDownloadModel downloadModel, List<LauncherActivityInfoCompat> matches) {
        if (dstUserAppPackage == null) {
            return;
        }
        if (downloadModel instanceof HwAppMarketDownloadModel) {
            HwAppMarketDownloadModel.sendDownloadStatusBroadCast(context,
                    17, dstUserAppPackage.getPackageName(),
                    dstUserAppPackage.getUser());
            Logger.ii(TAG, String.format(Locale.ROOT,
                    "while addPackageFromAppMarket matches size from findActivitiesForPackage is:%d",
                    matches.size()));
        } else if (downloadModel instanceof HwGameBoxDownloadModel) {
            HwGameBoxDownloadModel.sendDownloadStatusBroadCast(context,
                    17, dstUserAppPackage.getPackageName(),
                    dstUserAppPackage.getUser());
            Logger.ii(TAG, String.format(Locale.ROOT,
                    "while addPackageFromAppMarket matches size from findActivitiesForPackage is:%d",
                    matches.size()));
        } else if (downloadModel instanceof HwCloudBackupDownloadModel) {
            DownloadCutInfo itemInfo = findDownloadInfo(mData, dstUserAppPackage.getPackageName(), dstUserAppPackage.getUser());
            if (itemInfo != null) {
                Logger.info(TAG, String.format(Locale.ROOT, "to delete packagename:%s, id:%d",
                        dstUserAppPackage.getPackageName(), itemInfo.mId));
                removed.add(itemInfo);
            }
            Logger.ii(TAG, String.format(Locale.ROOT,
                    "while addPackage from cloudbackup matches size from findActivitiesForPackage is:%d",
                    matches.size()));
        }
    }

    /**
     * Builds one ShortcutInfo per visible launcher activity and finds the placeholder it replaces.
     * That is a download entry in mData, or for low-frequency apps an entry of the same class in
     * the model's app data. The restricted and trust-space marks are applied, then the pair goes
     * to dealDownloadInfo or dealDownloadNoInfo.
     */
    private boolean dealLauncherActivity(Context context, UserAppPackage dstUserAppPackage,
            LauncherDownloadModel downloadModel, List<LauncherActivityInfoCompat> matches) {
        Logger.ii(TAG, "while addPackageFromAppMarket matches size is " + matches.size() + " with "
                + dstUserAppPackage.getPackageName());
        HiddenIconsManager hiddenIconManager = HiddenIconsManager.getInstance();
        boolean restricted = RestrictedAppUtilities.checkIsRestricted(dstUserAppPackage.getPackageName());
        LauncherModel modle = downloadModel.getModle();
        for (LauncherActivityInfoCompat info : matches) {
            // If we find a match, and the componentName is in hidden List,not
            // create the App
            if (hiddenIconManager.isHiddenIcon(info.getComponentName())) {
                continue;
            }
            ShortcutInfo shortcutInfo = new ShortcutInfo(info, dstUserAppPackage.getUser(),
                    mIconCache, null);
            ShortcutInfo temp = findDownloadInfo(mData, dstUserAppPackage.getPackageName(), dstUserAppPackage.getUser());
            // The fallback lookup runs only when no download entry exists, the model is known, and
            // the package is a low-frequency app.
            if (temp == null && modle != null && info.getComponentName() != null
                    && LowFrequencyAppManager.getInstance().isLowFrequencyApp(dstUserAppPackage.getPackageName())) {
                temp = findApplicationInfoLocked(modle.getAllAppData(), dstUserAppPackage.getPackageName(),
                        info.getComponentName().getClassName(), dstUserAppPackage.getUser());
                Logger.info(TAG, "addPackageAppFromAppMarket: find download is null, then find application,"
                                + " application == null:" + (temp == null));
            }

            // mark restricted apps
            shortcutInfo.setIsRestrictedApp(restricted);

            LauncherApplication.getLauncherPolicy().updateDownloadCutInfo(shortcutInfo);

            if (TrustSpaceAppManager.isIntentProtectedApp(dstUserAppPackage.getPackageName())) {
                shortcutInfo.isTrustSpaceApp = true;
                MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo,
                        "add_trustspace_mark_flag");
            }
            // The same placeholder can be found for every activity. Once dealDownloadInfo has
            // removed it from mData, later activities of the package see null, unless the
            // low-frequency lookup finds an entry.
            if (temp != null) {
                dealDownloadInfo(context, matches, shortcutInfo, modle, temp);
            } else {
                if (dealDownloadNoInfo(dstUserAppPackage, downloadModel, shortcutInfo, modle)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without a placeholder, the shortcut is only appended to added for the three download model
     * types, and only when the model's list has no entry for the component and user (stored rows
     * included). It is not put in mData here. A missing model returns true, which stops the
     * caller.
     */
    private boolean dealDownloadNoInfo(UserAppPackage dstUserAppPackage, LauncherDownloadModel downloadModel,
            ShortcutInfo shortcutInfo, LauncherModel modle) {
        Logger.ii(TAG, "while addPackageFromAppMarket temp shortcutinfo is null,the downloadpackagename is:" +
            dstUserAppPackage.getPackageName());
        // no download info, just add the shortInfo
        if (downloadModel instanceof HwAppMarketDownloadModel
                || downloadModel instanceof HwCloudBackupDownloadModel
                || downloadModel instanceof HwGameBoxDownloadModel) {
            if (modle == null) {
                return true;
            }
            if (!findActivity(modle.getAllIdleAppsList().mData, shortcutInfo.componentName, shortcutInfo.mUser)) {
                Logger.info(TAG, "dealDownloadNoInfo: added.add " + shortcutInfo);
                added.add(shortcutInfo);
            }
        }
        return false;
    }

    /**
     * Moves the new shortcut into the placeholder's place. It copies the id and grid cell (the
     * original cell in wisdom layout mode when one is saved) and the app id. For download
     * placeholders it then swaps the objects in mData, added, the workspace list, the id map, the
     * database and the folder contents.
     */
    private void dealDownloadInfo(Context context, List<LauncherActivityInfoCompat> matches,
            ShortcutInfo shortcutInfo, LauncherModel modle, ShortcutInfo temp) {
        shortcutInfo.mId = temp.mId;
        Logger.ii(TAG, String.format(Locale.ENGLISH, "dealDownloadInfo shortcut is: %s, temp is: %s",
                shortcutInfo, temp));
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && temp.getOriginGridCell() != null) {
            shortcutInfo.getGridCell().getCellIndex().copyFromOther(temp.getOriginGridCell().getCellIndex());
        } else {
            shortcutInfo.getGridCell().getCellIndex().copyFromOther(temp.getGridCell().getCellIndex());
        }
        shortcutInfo.mAppId = temp.mAppId;
        if (!(temp instanceof DownloadCutInfo)) {
            return;
        }
        DownloadCutInfo downloadInfo = (DownloadCutInfo) temp;
        // App types 1, 5 and 3 mark the new shortcut as newly installed. A placeholder still in
        // install status is moved to status 11, which updateDownloadCutInfo will not overwrite.
        if (downloadInfo.getDownloadAppType() == 1
            || downloadInfo.getDownloadAppType() == 5
            || downloadInfo.getDownloadAppType() == 3) {
           shortcutInfo.mIsNewInstalled = 1;
            if (downloadInfo.isInstallStatus()) {
                Logger.info(TAG, "dealDownloadInfo need update temp download status !");
                downloadInfo.setDownloadStatus(11);
            }
        }

        List<BubbleTextView> list = downloadInfo.getIconViews();
        // The swap needs the placeholder's icon views. If the list fails the size check for 2, or
        // its first two views are both null, only the copied fields change.
        if (!CollectionUtil.isListSizeSatisfy(list, 2) || (list.get(0) == null && list.get(1) == null)) {
            Logger.ii(TAG, "while addPackageFromAppMarket mIconView of DownloadCutInfo is null!");
            return;
        }

        setIconTitleAfterDownload(list, shortcutInfo);
        // The placeholder leaves mData before the policy adds the new shortcut, and any copy
        // already in added is removed, so the app is not shown twice.
        mData.remove(temp);
        removeAddedInfoIfNeed(shortcutInfo, modle);
        LauncherApplication.getLauncherPolicy().addShortcutInfoToModelData(shortcutInfo, matches.get(0));

        SpecialAppsFolderManager.getInstance().checkIfNeedToCollectSpecialOnlyApp(shortcutInfo);

        // The workspace list and id map are switched to the new object under the same id, then
        // saved, so the database row keeps its position.
        LauncherModel.getWorkspaceItems().remove(temp);
        LauncherModel.getWorkspaceItems().add(shortcutInfo);
        LauncherModel.getItemsIdMap().put(shortcutInfo.mId, shortcutInfo);

        ModelWriter.updateItemInDatabase(context, shortcutInfo, true);
        updateFolderInfoContents(shortcutInfo);
    }

    /**
     * Each non-null view is rebound to the new shortcut, then redrawn with the icon cache. Dynamic
     * icon support is decided from the component package and is false without a component.
     */
    private void setIconTitleAfterDownload(List<BubbleTextView> list, ShortcutInfo shortcutInfo) {
        for (BubbleTextView mIconView : list) {
            if (mIconView == null) {
                continue;
            }
            mIconView.setTag(shortcutInfo);
            mIconView.setInfo(shortcutInfo);
            boolean isDynamicIcon =
                    shortcutInfo.getComponent() != null ?
                            DynamicIconManager.isSupportDynamicIcon(shortcutInfo.getComponent().getPackageName()) :
                            false;
            mIconView.setIconTitleAfterDownload(shortcutInfo, mIconCache, isDynamicIcon);
        }
    }

    /**
     * Container ids -100, -101 and -10103 are not folders and are skipped. For any other id, the
     * folder found by that id refreshes the shortcut in its contents; an unknown id does nothing.
     */
    private void updateFolderInfoContents(ShortcutInfo shortcutInfo) {
        if (shortcutInfo.getContainer() == -100L
                || shortcutInfo.getContainer() == -101L
                || shortcutInfo.getContainer() == -10103L) {
            return;
        }
        FolderInfo folderInfo = LauncherModel.findFolderById(shortcutInfo.getContainer());
        if (folderInfo == null) {
            return;
        }
        folderInfo.updateContents(shortcutInfo);
    }

    /**
     * Returns the first installed provider for the user's profile whose component equals the given
     * one, or null. A null context or user also gives null.
     */
    public static AppWidgetProviderInfo findProvider(Context context, ComponentName component, UserHandleCompat user) {
        if (context == null || user == null) {
            return null;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProvidersForProfile(user.getUser());
        for (AppWidgetProviderInfo appWidget : providers) {
            if (PackageManagerHelper.isSameComponentName(component, appWidget.provider)) {
                return appWidget;
            }
        }
        return null;
    }

    /**
     * Check if all of the appwidget in one packages is ready.
     *
     * @param context A {@link Context} for get packagemanger.
     * @param appPackage Data model describing the Package
     * @return true if all of the appwidget in one packages is ready.
     */
    public boolean checkAllProvidersReady(Context context, UserAppPackage appPackage) {
        // A null context gives false; a null package or a package without download widgets gives
        // true. Otherwise each download widget needs an installed provider for its component, and
        // the first missing one gives false.
        if (context == null) {
            return false;
        } else if (appPackage != null) {
            List<DownloadAppWidgetInfo> widgetInfoList = findDownloadWidgetInfo(
                    widgetData, appPackage.getPackageName(), appPackage.getUser());
            for (DownloadAppWidgetInfo widgetInfo : widgetInfoList) {
                AppWidgetProviderInfo provider = findProvider(context, widgetInfo.intent.getComponent(), appPackage.getUser());
                if (provider == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Add an widget that has been downloaded to a downloadWidget item.
     *
     * @param context A {@link Context} for get packagemanger.
     * @param userAppPackage Data model describing the Package
     */
    public void addPackageWidgetFromAppMarket(Context context, UserAppPackage userAppPackage) {
        // Turns each download widget placeholder of the package into a real LauncherAppWidgetInfo
        // with the same id, grid cell and a copied intent. It allocates and binds a new
        // appWidgetId, then swaps the objects in every model list and saves. The installing key is
        // deleted at the end whatever happened to each widget.
        if (userAppPackage == null) {
            Logger.warn(TAG, "addPackageWidgetFromAppMarket userAppPackage is null");
            return;
        }
        List<DownloadAppWidgetInfo> widgetInfoList =
                findDownloadWidgetInfo(widgetData, userAppPackage.getPackageName(), userAppPackage.getUser());
        for (DownloadAppWidgetInfo widgetInfo : widgetInfoList) {
            LauncherAppWidgetInfo launAppWidgetInfo = new LauncherAppWidgetInfo(widgetInfo.intent
                    .getComponent());
            launAppWidgetInfo.mId = widgetInfo.mId;
            launAppWidgetInfo.getGridCell().copyFromOther(widgetInfo.getGridCell());
            launAppWidgetInfo.intent = new Intent(widgetInfo.intent);
            LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
            // Without the application or its widget host, the placeholder is queued in
            // widgetRemoved but stays in widgetData.
            if (launcherApplication == null || launcherApplication.getAppWidgetHost() == null) {
                widgetRemoved.add(widgetInfo);
                continue;
            }

            launAppWidgetInfo.appWidgetId = launcherApplication.getAppWidgetHost().allocateAppWidgetId();
            Logger.ii(
                    TAG,
                    "while addPackageWidgetFromAppMarket new appWidgetId:  " + launAppWidgetInfo.appWidgetId + " for provider: "
                            + launAppWidgetInfo.intent.getComponent().toString());

            boolean allowed;
            AppWidgetManager appwidgetManager = AppWidgetManager.getInstance(context);
            // A refused bind or a missing provider releases the allocated id, so the host does not
            // keep an unbound id, and queues the placeholder for removal.
            allowed = appwidgetManager.bindAppWidgetIdIfAllowed(launAppWidgetInfo.appWidgetId,
                    launAppWidgetInfo.intent.getComponent());

            if (!allowed) {
                Logger.info(TAG, "bind widget provider info return false" + " for widget id: " + launAppWidgetInfo.appWidgetId);
                launcherApplication.getAppWidgetHost().deleteAppWidgetId(launAppWidgetInfo.appWidgetId);
                widgetRemoved.add(widgetInfo);
                continue;
            }

            AppWidgetProviderInfo provider = appwidgetManager.getAppWidgetInfo(launAppWidgetInfo.appWidgetId);
            if (provider == null) {
                Logger.info(TAG, "get widget provider info return null" + " for widget id: " + launAppWidgetInfo.appWidgetId);
                launcherApplication.getAppWidgetHost().deleteAppWidgetId(launAppWidgetInfo.appWidgetId);
                widgetRemoved.add(widgetInfo);
                continue;
            }

            Spans spans = Launcher.getMinSpanForWidget(context, provider);
            launAppWidgetInfo.mMinSpanX = spans.getSpanX();
            launAppWidgetInfo.mMinSpanY = spans.getSpanY();

            // The placeholder is queued in widgetRemoved and the new widget in widgetAdded. Both
            // the app-widget and workspace lists swap objects, and the id map points the shared id
            // at the new widget.
            widgetRemoved.add(widgetInfo);
            widgetAdded.add(launAppWidgetInfo);
            widgetData.remove(widgetInfo);
            LauncherModel.getAppWidget().remove(widgetInfo);
            LauncherModel.getAppWidget().add(launAppWidgetInfo);
            LauncherModel.getWorkspaceItems().remove(widgetInfo);
            LauncherModel.getWorkspaceItems().add(launAppWidgetInfo);
            LauncherModel.getItemsIdMap().put(launAppWidgetInfo.mId, launAppWidgetInfo);
            ModelWriter.updateItemInDatabase(context, launAppWidgetInfo);
        }
        // remove installing
        deleteInstalling(userAppPackage);
    }

    /**
     * Update the progress, status and icon of a download app.
     *
     * @param context
     *            A {@link Context} for AllIdleAppsList onupdate task
     * @param downloadInfo
     *            The data structure describing the DownloadIteminfo
     */
    public void updateDownloadApp(Context context, DownloadInfo downloadInfo) {
        // Updates the download placeholder matching the id and user. The existence check and the
        // lookup use the same trimmed-id and user rule, so the null branch below only guards
        // against the entry leaving mData in between.
        if (context == null || downloadInfo == null) {
            return;
        }
        if (!findDownload(mData, downloadInfo.getDownloadId(), downloadInfo.getUser())) {
            Logger.warn(TAG, "while updateDownloadApp, " + downloadInfo.getDownloadId() + " is in db, "
                    + "but not in data list.");
            return;
        }

        DownloadCutInfo info = findDownloadInfo(mData, downloadInfo.getDownloadId(), downloadInfo.getUser());
        if (info == null) {
            Logger.ii(TAG, "while updateDownloadApp, item is null, package: " + downloadInfo.getDownloadId());
            return;
        }
        updateDownloadCutInfo(context, downloadInfo, info);
    }

    /**
     * update download app info
     *
     * @param context context
     * @param downloadInfo downloadInfo
     * @param info DownloadCutInfo
     */
    private void updateDownloadCutInfo(Context context, DownloadInfo downloadInfo, DownloadCutInfo info) {
        // Progress rule. With operation 1 a value is taken only if it is at most 1 and above the
        // stored one: stored 0.4 stays for 0.3 and becomes 0.6 for 0.6. With operation 0 and
        // download type 2 the value is taken as is, so 0.3 would replace 0.4.
        if (downloadInfo.getOper() == 1 && downloadInfo.getProgress() <= 1f
                && downloadInfo.getProgress() > info.getDownloadProgress()) {
            info.setDownloadProgress(downloadInfo.getProgress());
        } else if (downloadInfo.getOper() == 0
                && downloadInfo.getDownloadType() == 2) {
            info.setDownloadProgress(downloadInfo.getProgress());
        }
        info.setTitle(downloadInfo.getDownloadTitle() == null ? info.getTitle() : downloadInfo.getDownloadTitle());
        info.setDownloadAppName(downloadInfo.getAppName());

        // The status is not overwritten while the stored status is 11, nor by an incoming
        // operation 23.
        if(info.getDownloadStatus()!=11 && downloadInfo.getOper()!=23)info.setDownloadStatus(downloadInfo.getOper());
        Logger.dbg(TAG, String.format(Locale.ROOT, "updateDownloadApp info: %s, download id: %s", info, downloadInfo.getDownloadId()));
        // The icon is replaced only when CloudFolderUtil allows it, the icon-changed flag is set
        // and a new icon is supplied; the new icon becomes type 3.
        if (CloudFolderUtil.isNeedUpdateDownloadAppIcon(info) && downloadInfo.isDownloadIconChanged()
                && (downloadInfo.getDownloadIcon() != null)) {
            Logger.info(TAG, "updateDownloadApp download icon changed, update it.");
            info.setDownloadIconChanged(downloadInfo.isDownloadIconChanged());
            info.setDownloadIconType(3);
            info.setDownloadOriginIcon(Bitmap.createBitmap(downloadInfo.getDownloadIcon()));
            info.setIcon(Utilities.createIconBitmap(new BitmapDrawable(info.getDownloadOriginIcon()),
                    context, 6));
        }

        // A placeholder of item type 10000 becomes a download item of type 6 on its first progress
        // update.
        if (info.mItemType == 10000) {
            info.mItemType = 6;
        }

        boolean isDownloadTitle = !TextUtils.isEmpty(downloadInfo.getDownloadTitle());
        ModelWriter.updateDownloadProgressInDatabase(context, info, isDownloadTitle);
        modified.add(info);
    }

    /**
     * update download app widget info.
     *
     * @param context context
     * @param downloadInfo downloadinfo
     */
    public void updateDownloadWidget(Context context, DownloadInfo downloadInfo) {
        // Applies the same progress and status rules as updateDownloadCutInfo to every download
        // widget of the id and user. Each one is saved and queued in widgetModified.
        if (context == null || downloadInfo == null) {
            return;
        }
        if (!findDownloadWidget(widgetData, downloadInfo.getDownloadId(), downloadInfo.getUser())) {
            return;
        }
        List<DownloadAppWidgetInfo> widgetInfoList = findDownloadWidgetInfo(
                widgetData, downloadInfo.getDownloadId(), downloadInfo.getUser());
        for (DownloadAppWidgetInfo widgetInfo : widgetInfoList) {
            if (downloadInfo.getOper() == 1 && downloadInfo.getProgress() <= 1f
                    && downloadInfo.getProgress() > widgetInfo.downloadProgress) {
                widgetInfo.downloadProgress = downloadInfo.getProgress();
            } else if (downloadInfo.getOper() == 0
                    && downloadInfo.getDownloadType() == 2) {
                widgetInfo.downloadProgress = downloadInfo.getProgress();
            }
            if(widgetInfo.downloadStatus!=11 && downloadInfo.getOper()!=23)widgetInfo.downloadStatus = downloadInfo.getOper();
            Logger.dbg(TAG, "updateDownloadWidget download id: " + downloadInfo.getDownloadId());
            // A widget icon is replaced only while it still shows the default icon (type 2) and a
            // changed, non-null icon arrives.
            if (widgetInfo.downloadIconType == 2
                    && downloadInfo.isDownloadIconChanged() && (downloadInfo.getDownloadIcon() != null)) {
                Logger.info(TAG, "updateDownloadWidget download icon changed, update it.");
                widgetInfo.downloadIconChanged = downloadInfo.isDownloadIconChanged();
                widgetInfo.downloadIconType = 3;
                widgetInfo.downloadOrignIcon = Bitmap.createBitmap(downloadInfo.getDownloadIcon());
            }
            ModelWriter.updateDownloadProgressInDatabase(context, widgetInfo);
            widgetModified.add(widgetInfo);
        }
    }

    /**
     * Reset the state of download apps and downlodWidget to prepare the next
     * time to update theme.
     */
    public void resetDownloadAppAndWidget() {
        // Every download entry and download widget gets status 0 and progress 0 and is reported as
        // modified. Nothing is written to the database here.
        for (ShortcutInfo cutInfo : mData) {
            if (cutInfo instanceof DownloadCutInfo) {
                ((DownloadCutInfo) cutInfo).setDownloadStatus(0).setDownloadProgress(0f);
                modified.add(cutInfo);
            }
        }
        for (LauncherAppWidgetInfo widgetInfo : widgetData) {
            if (widgetInfo instanceof DownloadAppWidgetInfo) {
                DownloadAppWidgetInfo appWidgetInfo = (DownloadAppWidgetInfo) widgetInfo;
                appWidgetInfo.downloadStatus = 0;
                appWidgetInfo.downloadProgress = 0f;
                widgetModified.add(widgetInfo);
            }
        }
    }

    /**
     * Find by ComponentName in activities.
     *
     * @param activities
     *            List of LauncherActivityInfo
     * @param componentName
     *            Target ComponentName
     * @return Find target ComponentName return true, otherwise return false
     */
    public static boolean findActivity(List<LauncherActivityInfoCompat> activities, ComponentName componentName) {
        // Null list or component gives false; null activities are skipped. Matching uses
        // ComponentName.equals, so both package and class must match.
        if (activities != null && componentName != null) {
            for (LauncherActivityInfoCompat activity : activities) {
                if (activity == null) {
                    continue;
                }
                if (componentName.equals(activity.getComponentName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Find if the same component exist.
     *
     * @param list shortcuts list.
     * @param item ComponentName
     * @param userHandle UserHandleCompat
     * @return Find target ComponentName return true, otherwise return false
     */
    private static boolean findActivity(List<ShortcutInfo> list, ComponentName item, UserHandleCompat userHandle) {
        // An empty list or null argument skips the scan. Entries of item type 6 and entries of
        // other users are ignored. A miss in memory is followed by a database lookup, so a hit in
        // the list is cheap while a miss costs a query.
        if (CollectionUtil.isListEmpty(list) || item == null || userHandle == null) {
            return findActivityFromDatabase(item, userHandle);
        }
        for (ShortcutInfo si : list) {
            if (si.mItemType == 6
                    || !si.mUser.equals(userHandle)) { // 目标应用正在更新的，并且一定要判断用户
                continue;
            }
            ComponentName componentName = si.componentName;
            if (componentName != null && componentName.equals(item)) {
                return true;
            }
        }
        return findActivityFromDatabase(item, userHandle);
    }

    /**
     * Find by package name and component name in db.
     *
     * @param componentName ComponentName.
     * @param userHandle UserHandleCompat.
     * @return true if a matching item is found
     */
    private static boolean findActivityFromDatabase(ComponentName componentName, UserHandleCompat userHandle) {
        // Uses the running Launcher as context and returns false without one. Rows are read for
        // the component's package; a row counts when it is not type 6, has the same user and has
        // the same component.
        if (componentName == null || userHandle == null) {
            Logger.err(TAG, "findActivityFromDatabase: invalid  params.");
            return false;
        }
        Context context = Launcher.getLauncher();
        String pkgName = componentName.getPackageName();
        if (context == null || DataProcessUtil.isStringEmpty(pkgName)) {
            Logger.err(TAG, "findActivityFromDatabase: invalid  params.");
            return false;
        }
        List<ShortcutInfo> list = findAndUpdateInfoInDatabase(context, pkgName);
        if (CollectionUtil.isListEmpty(list)) {
            Logger.info(TAG, "findActivityFromDatabase: find from DB is empty.");
            return false;
        }
        return list.stream()
                .filter(info -> {
                    if (info.mItemType != 6
                            && info.mUser.equals(userHandle)) {
                        ComponentName name = info.componentName;
                        return name != null && name.equals(componentName);
                    } else {
                        return false;
                    }
                })
                .findFirst()
                .isPresent();
    }

    /**
     * Find by ComponentName.
     *
     * @param componentName
     *            Target ComponentName
     * @param user
     *            android user handle
     * @return Find target ComponentName return true, otherwise return false
     */
    @SuppressLint("PreferForInlist")
    public boolean findActivity(ComponentName componentName, UserHandleCompat user) {
        // Checks mData only, with no database fallback. A match also gets its preset type and
        // description filled in.
        for (ShortcutInfo info : mData) {
            if (info.mUser.equals(user) && info.getComponent() != null
                    && info.getComponent().equals(componentName)) {
                PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
                return true;
            }
        }
        return false;
    }

    /**
     * Find download or update app Objet.
     *
     * @param list The listData to find the AppDownloadInfo.
     * @param downloadAppId The downloadAppId
     * @return True is find else return false: no download app
     */
    public boolean findDownload(List<ShortcutInfo> list, String downloadAppId, UserHandleCompat user) {
        // Compares trimmed app ids of DownloadCutInfo entries for the same user. A null list or id
        // gives false.
        if (list == null) {
            return false;
        }
        boolean ret = false;
        for (Object object : list) {
            if (!(object instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) object;
            if (downloadCutInfo.getDownloadAppId() != null && downloadAppId != null
                    && ((ShortcutInfo) object).mUser.equals(user)
                    && downloadCutInfo.getDownloadAppId().trim().equals(downloadAppId.trim())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Find download or update app Objet.
     *
     * @param list The listData to find the AppDownloadInfo.
     * @param item  ComponentName
     * @param user The UserHandleCompat
     * @return True is find else return false: no download app
     */
    private boolean findDownload(List<ShortcutInfo> list, ComponentName item, UserHandleCompat user) {

        // Only DownloadCutInfo entries are compared, by component and user. On a miss the database
        // fallback accepts any stored row of item type 0 with that component and user.
        if (CollectionUtil.isListEmpty(list) || item == null || user == null) {
            return findDownloadFromDatabase(item, user);
        }
        for (ShortcutInfo si : list) {
            if (!(si instanceof DownloadCutInfo)) {
                continue;
            }
            DownloadCutInfo dci = (DownloadCutInfo) si;
            if (user.equals(dci.mUser) && item.equals(dci.componentName)) {
                return true;
            }
        }
        return findDownloadFromDatabase(item, user);
    }

    /**
     * Find by package name and component name in db.
     *
     * @param componentName ComponentName.
     * @param userHandle UserHandleCompat.
     * @return true if a matching item is found
     */
    private static boolean findDownloadFromDatabase(ComponentName componentName, UserHandleCompat userHandle) {
        // Same guards as findActivityFromDatabase, but without the item-type filter on the rows
        // returned.
        if (componentName == null || userHandle == null) {
            Logger.err(TAG, "findDownloadFromDatabase: invalid  params.");
            return false;
        }
        Context context = Launcher.getLauncher();
        String pkgName = componentName.getPackageName();
        if (context == null || DataProcessUtil.isStringEmpty(pkgName)) {
            Logger.err(TAG, "findDownloadFromDatabase: invalid  params.");
            return false;
        }
        List<ShortcutInfo> list = findAndUpdateInfoInDatabase(context, pkgName);
        if (CollectionUtil.isListEmpty(list)) {
            Logger.info(TAG, "findDownloadFromDatabase: find from DB is empty.");
            return false;
        }
        return list.stream()
                .filter(info -> {
                    return userHandle.equals(info.mUser) && componentName.equals(info.componentName);
                }).findFirst()
                .isPresent();
    }

    /**
     * Find by pkgName and user.
     *
     * @param last The list would search the ShortcutInfo.
     * @param pkgName The ShortcutInfo' pkgName to find.
     * @param user The ShortcutInfo' UserHandleCompat to find.
     * @return ShortcutInfo or null other situation
     */
    @SuppressLint("PreferForInArrayList")
    private ShortcutInfo findShortcutByPackageName(List<ShortcutInfo> last, String pkgName, UserHandleCompat user) {
        // Returns the first entry of item type 0 whose intent component has the package and whose
        // user matches. Entries without an intent are skipped.
        for (ShortcutInfo si : last) {
            if (si == null || si.mIntent == null) {
                continue;
            }
            ComponentName componentName = si.mIntent.getComponent();
            if (user.equals(si.mUser) && pkgName.equals(componentName.getPackageName())
                    && si.getItemType() == 0) {
                return si;
            }
        }
        return null;
    }

    /**
     * Find ApplicationInfo.
     *
     * @param last
     *            The ListData to find the target ApplicationInfo.
     * @param packageName
     *            The target ApplicationInfo's packageName
     * @param classname
     *            The target ApplicationInfo's classname
     * @param user
     *            The target ApplicationInfo's UserHandle
     * @return ApplicationInfo or null other situation
     */
    private ShortcutInfo findApplicationInfoLocked(List<ShortcutInfo> last, String packageName, String classname,
            UserHandleCompat user) {
        // Returns the first entry whose intent component has both the package and the class and
        // whose user matches, or null.
        for (ShortcutInfo si : last) {
            if (si == null || si.mIntent == null) {
                continue;
            }
            ComponentName componentName = si.mIntent.getComponent();
            if (user.equals(si.mUser) && packageName.equals(componentName.getPackageName())
                    && classname.equals(componentName.getClassName())) {
                return si;
            }
        }
        return null;
    }

    /**
     * Find download or update app Objet in BinListData.
     *
     * @param last The listData to find the AppDownloadInfo.
     * @param downloadAppId The downloadAppId
     * @return DownloadInfo or null other situation
     */
    @SuppressLint("PreferForInArrayList")
    public DownloadCutInfo findDownloadInfo(List<ShortcutInfo> last, String downloadAppId, UserHandleCompat user) {
        // Trimmed ids are compared on both sides, so " a.b " finds "a.b". Null arguments are
        // logged and give null.
        if (last == null || downloadAppId == null || user == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "findDownloadInfo downloadId=%s user=%s",
                    downloadAppId, user));
            return null;
        }
        for (Object object : last) {
            if (object instanceof DownloadCutInfo) {
                DownloadCutInfo cutInfo = (DownloadCutInfo) object;
                if (cutInfo.getDownloadAppId() == null
                        || !cutInfo.getDownloadAppId().trim().equals(downloadAppId.trim())
                        || !user.equals(((ShortcutInfo) object).mUser)) {
                    continue;
                }
                return (DownloadCutInfo) object;
            }
        }
        return null;
    }

    /**
     * After an activity rename, every workspace shortcut of item type 1 (top-level or inside a
     * folder) that pointed at the old component is repointed and saved. Database-sourced data gets
     * the title-and-intent write instead of a full item write. Productivity dock recents are
     * repointed last.
     */
    private void refreshDelShortcut(Context context, boolean isInfoFromDatabases, ComponentName oldComponentName,
            ComponentName newComponentName) {
        List<ItemInfo> itemInfos = new ArrayList<ItemInfo>(8);
        itemInfos.addAll(LauncherModel.getWorkspaceItems());

        List<ShortcutInfo> shortcutInfo = new ArrayList<ShortcutInfo>(8);
        for (Iterator<ItemInfo> iter = itemInfos.iterator(); iter.hasNext();) {
            ItemInfo iterInfo = iter.next();
            if (iterInfo instanceof FolderInfo) {
                List<ShortcutInfo> tmpRemoved = getFolderShortcutbyComponentName(iterInfo, oldComponentName);
                if (tmpRemoved.size() > 0) {
                    shortcutInfo.addAll(tmpRemoved);
                }
            } else if (iterInfo instanceof ShortcutInfo) {
                ShortcutInfo si = (ShortcutInfo) iterInfo;
                if (si.mIntent != null && si.mIntent.getComponent() != null
                        && si.mItemType == 1) {
                    if (PackageManagerHelper.isSameComponentName(si.getIntent().getComponent(), oldComponentName)) {
                        shortcutInfo.add(si);
                    }
                }
            } else {
                Logger.warn(TAG, "refreshDelShortcut has invalidate info type");
            }
        }

        for (ShortcutInfo si : shortcutInfo) {
            // update and save to database
            updateShortcutInfo(si, newComponentName);
            if (!isInfoFromDatabases) {
                ModelWriter.updateItemInDatabase(context, si);
            } else {
                ModelWriter.updateShortcutTitleAndIntentToDb(context, si);
            }
        }
        refreshProductivityRecentShortCut(oldComponentName, newComponentName);
    }

    /**
     * Only runs when the productivity dock is enabled and its recent layout exists. Recents are
     * changed in memory only; no database write happens here.
     */
    private void refreshProductivityRecentShortCut(ComponentName oldComponentName, ComponentName newComponentName) {
        Launcher instance = Launcher.getLauncher();
        if (instance == null) {
            return;
        }
        if (Settings.isProductivityDockEnable() && instance.getHotseat() != null
                && instance.getHotseat().getRecentLayout() != null) {
            List<ShortcutInfo> shortcutInfos = ProductivityDockRecentData.getRecentLists();
            for (ShortcutInfo info : shortcutInfos) {
                if (info == null || info.getIntent() == null) {
                    continue;
                }
                if (PackageManagerHelper.isSameComponentName(info.getIntent().getComponent(), oldComponentName)) {
                    updateShortcutInfo(info, newComponentName);
                }
            }
        }
    }

    /**
     * Reuses the first queued entry for the new activity. Its unread badge is reset, its old icon
     * cache entry dropped, and it is repointed and dequeued so the later cleanup does not remove
     * it. Then the badge row of the old component is deleted, and shortcuts that still point at
     * the old component are moved too.
     */
    private void refreshDelShortcut(List<ShortcutInfo> infoToReplaced, LauncherActivityInfoCompat info, Context context,
            boolean isInfoFromDatabases, UserAppPackage userAppPackage) {
        ShortcutInfo shortcutInfo = infoToReplaced.get(0);
        if (shortcutInfo.mUnreadCount > 0) {
            shortcutInfo.setIsResetBadge(true);
        }
        mIconCache.remove(shortcutInfo.componentName, shortcutInfo.mUser);
        ComponentName oldComponent = shortcutInfo.componentName;
        updateShortcutInfo(shortcutInfo, info.getComponentName());
        infoToReplaced.remove(shortcutInfo);
        if (isInfoFromDatabases) {
            // the info comes from the database, only update intent and title
            ModelWriter.updateShortcutTitleAndIntentToDb(context, shortcutInfo);
        } else {
            isUpdateInfoAndDb(shortcutInfo, info, context, userAppPackage);
        }
        // The badge row is keyed by the entry's user id, or by the current user when the entry has
        // no user.
        int userId = shortcutInfo.mUser != null
            ? UserHandleEx.getIdentifier(shortcutInfo.mUser.getUser())
            : UserHandleCompat.getCurrentUserId();
        ModelWriter.deleteBadgeItem(context, oldComponent, userId);
        refreshDelShortcut(context, isInfoFromDatabases, oldComponent, info.getComponentName());
        Logger.info(TAG, "refreshDelShortcut: " + oldComponent + " has changed to "
                + info.getComponentName() + ", remove badge from databases.");
    }

    /**
     * Reloads the adaptive icon, title and icon for the repointed entry. EvilAppHelper decides
     * whether the component-changed path of the icon cache is used and whether a second refresh is
     * needed. The entry is then reported as modified and fully saved.
     */
    private void isUpdateInfoAndDb(ShortcutInfo shortcutInfo, LauncherActivityInfoCompat info, Context context,
            UserAppPackage userAppPackage) {
        if (shortcutInfo == null){
            return;
        }

        shortcutInfo.setAdaptiveIcon(null);
        shortcutInfo.getAdaptiveIcon();

        if (mIconCache != null) {
            if (EvilAppHelper.isNeedHandleOnComponentChanged(shortcutInfo)) {
                mIconCache.handleOnComponentChanged(shortcutInfo, info, null, userAppPackage);
            } else {
                mIconCache.getTitleAndIcon(shortcutInfo, info, null );
            }
        }

        if (EvilAppHelper.onUpdatePackage(shortcutInfo)) {
            if (mIconCache != null) {
                mIconCache.refreshTitleAndIcon(shortcutInfo, info, null);
            }
        }

        modified.add(shortcutInfo);
        ModelWriter.updateItemInDatabase(context, shortcutInfo);
    }

    /**
     * setFlags replaces all existing intent flags with the two given ones, and the unread count
     * and badge bitmap are cleared because they belong to the old component.
     */
    private void updateShortcutInfo(ShortcutInfo shortcutInfo, ComponentName componentName) {
        shortcutInfo.componentName = componentName;
        shortcutInfo.mIntent.setComponent(componentName);
        shortcutInfo.mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutInfo.setUnreadCount(0);
        shortcutInfo.setUnReadNumBitmap(null);
    }

    /**
     * Works on a copy of the folder's shortcut list. Only item type 1 shortcuts with the given
     * component are returned.
     */
    private List<ShortcutInfo> getFolderShortcutbyComponentName(ItemInfo iterInfo, ComponentName packagetname) {
        List<ShortcutInfo> shortcutInfo = new ArrayList<ShortcutInfo>(8);
        List<ShortcutInfo> folderShortcutList = new ArrayList<ShortcutInfo>(8);
        folderShortcutList.addAll(((FolderInfo) iterInfo).getFolderShortcutList());

        for (Iterator<ShortcutInfo> iter2 = folderShortcutList.iterator(); iter2.hasNext();) {
            ShortcutInfo si = iter2.next();
            if (si == null) {
                continue;
            }
            if (si.mIntent != null && si.mIntent.getComponent() != null
                    && si.mItemType == 1
                    && PackageManagerHelper.isSameComponentName(si.mIntent.getComponent(), packagetname)) {
                shortcutInfo.add(si);
            }
        }
        return shortcutInfo;
    }

    /**
     * Replace the entries of the same component and user in the data list with the given object.
     *
     */
    public void updateInfo(ShortcutInfo shortcutInfo) {
        // Every mData entry with the same component and user is replaced by the given object, so
        // several matches all become that one object. A null component does nothing.
        if (shortcutInfo.componentName == null) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            ShortcutInfo next = mData.get(i);
            if (next.componentName != null && next.componentName.equals(shortcutInfo.componentName)
                    && next.mUser.equals(shortcutInfo.mUser)) {
                mData.set(i, shortcutInfo);
            }
        }
    }

    /**
     * remove from data list.
     *
     */
    public void removeItemFromData(ShortcutInfo shortcutInfo) {
        // Removes every mData entry with the same component and user, dropping the icon cache
        // entry once per match; a null argument does nothing.
        if (shortcutInfo == null) {
            return;
        }
        for (ShortcutInfo next : mData) {
            if (next.componentName != null && next.componentName.equals(shortcutInfo.componentName)
                    && next.mUser.equals(shortcutInfo.mUser)) {
                mData.remove(next);
                mIconCache.remove(shortcutInfo.componentName, shortcutInfo.mUser);
            }
        }
    }

    /**
     * Updates the disabled flags of the shortcutInfo items of the matching packages.
     *
     * @param filter package name filter
     * @param op operation applied to the disabled flags
     */
    public void updatePackageFlags(StringFilter filter, UserHandleCompat user, FlagOp op) {
        // Applies op to the disabled flags of every entry whose package passes the filter for this
        // user, and reports each one as modified.
        List<ShortcutInfo> models = new ArrayList<ShortcutInfo>(8);
        models.addAll(mData);

        // Append the managed shortcutInfo who only in desktop
        List<ItemInfo> itemInfos = new ArrayList<ItemInfo>(LauncherModel.getWorkspaceItems());
        for (Iterator<ItemInfo> iter = itemInfos.iterator(); iter.hasNext();) {
            Object next = iter.next();
            if (!(next instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo si = (ShortcutInfo) next;
            // Workspace shortcuts of item type 1 that belong to a managed profile and are not app
            // icons are included too, since they are not held in mData.
            if (si.mItemType == 1 && WorkUtilities.isManagedProfile(si.mUser)
                    && !Utilities.isAppIcon(si.mIntent) && !models.contains(si)) {
                models.add(si);
            }
        }

        for (Iterator<ShortcutInfo> iter = models.iterator(); iter.hasNext();) {
            ShortcutInfo si = iter.next();
            if (si.getIntent() == null) {
                Logger.warn(TAG, " updatePackageFlags shortcutInfo intent is null");
                continue;
            }

            ComponentName componentName = si.getIntent().getComponent();
            if (componentName == null) {
                Intent baseIntent = si.getBaseIntent();
                componentName = baseIntent == null ? null : baseIntent.getComponent();
                if (componentName == null) {
                    continue;
                }
            }

            // A null filter or op skips every item, so nothing is changed or reported.
            if (filter == null || op == null) {
                continue;
            }
            final String packageName = componentName.getPackageName();
            if (packageName == null) {
                continue;
            }
            if (si.mUser.equals(user) && filter.matches(packageName)) {
                si.setShortcutDisabled(op.apply(si.getShortcutDisabled()));
                modified.add(si);
            }
        }
    }

    /**
     * Find download or update widget Obje.
     *
     * @param last The external ListData to find the AppDownloadWidgetInfo.
     * @param downloadAppId The external downloadAppid.
     * @return True is find else return false: no download widget app
     */
    public boolean findDownloadWidget(List<LauncherAppWidgetInfo> last, String downloadAppId, UserHandleCompat user) {
        // Both ids are trimmed before comparing. A null list, a null user or an empty id gives
        // false.
        boolean ret = false;
        if (last == null || user == null || TextUtils.isEmpty(downloadAppId)) {
            return false;
        }
        for (Object object : last) {
            if (object instanceof DownloadAppWidgetInfo) {
                if (user.equals(((LauncherAppWidgetInfo) object).mUser)
                        && (downloadAppId.trim().equals(((DownloadAppWidgetInfo) object).downloadAppid.trim()))) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Find download or update app Widget list.
     *
     * @param last The external ListData to find the AppDownloadWidgetInfo.
     * @param downloadAppId The external downloadAppid.
     * @return the matching download widgets, empty if none.
     */
    public List<DownloadAppWidgetInfo> findDownloadWidgetInfo(
            List<LauncherAppWidgetInfo> last, String downloadAppId, UserHandleCompat user) {
        // Returns every download widget with the trimmed id and the user, in list order. Null
        // arguments give a new empty list.
        if (last == null || user == null || downloadAppId == null) {
            return new ArrayList<DownloadAppWidgetInfo>(0);
        }

        List<DownloadAppWidgetInfo> result = new ArrayList<DownloadAppWidgetInfo>(8);
        for (Object object : last) {
            if (object instanceof DownloadAppWidgetInfo) {
                if (((DownloadAppWidgetInfo) object).downloadAppid.trim().equals(downloadAppId.trim())
                        && user.equals(((LauncherAppWidgetInfo) object).mUser)) {
                    result.add((DownloadAppWidgetInfo) object);
                }
            }
        }

        return result;
    }

    /**
     * only HwAppMarket has the functional of late download that make the icon silent.
     * HW appmarket need update if a object for download or condition need update objet to app is true
     * Other app market always need update .
     * @param downloadInfo The params that contain status about download
     * @return boolean true if need update else false
     */
    public boolean isNeedUpdateDownloadAppIcon(DownloadInfo downloadInfo) {
        // The answer is true by default. It is false only when a download entry exists, its app
        // type is 1 or 5, and CloudFolderUtil says its icon must not be updated.
        if (downloadInfo == null) {
            return false;
        }
        if (findDownload(mData, downloadInfo.getDownloadId(), downloadInfo.getUser())) {
            DownloadCutInfo downloadAppInfo = findDownloadInfo(mData, downloadInfo.getDownloadId(), downloadInfo.getUser());
            if (downloadAppInfo == null) {
                return true;
            }
            if (downloadAppInfo.getDownloadAppType() == 1
                || downloadAppInfo.getDownloadAppType() == 5) {
                if (!CloudFolderUtil.isNeedUpdateDownloadAppIcon(downloadAppInfo)) {
                    Logger.dbg(TAG, "HwAppMarket do not need update download app icon.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *  the newInfo has added to desktop by hiappstore,remove it
     *
     * @param newInfo The param to be checked
     * @param modle LauncherModel
     */
    protected void removeAddedInfoIfNeed(ShortcutInfo newInfo, LauncherModel modle) {
        // Works on the model's list, which may differ from this instance. Every entry in its added
        // list with the same target component is removed, compared with compareTo. Matches are
        // collected first and removed together afterwards.
        if (newInfo == null || newInfo.getTargetComponent() == null || modle == null) {
            return;
        }
        AllIdleAppsList allAppsList = modle.getAllIdleAppsList();
        if (allAppsList == null || allAppsList.added == null || allAppsList.added.isEmpty()) {
            Logger.info(TAG, "The list of apps that have been added is null or empty");
            return;
        }
        Iterator<ShortcutInfo> iter = allAppsList.added.iterator();
        List<ShortcutInfo> removeList = new ArrayList<ShortcutInfo>(allAppsList.added.size());
        while (iter.hasNext()) {
            ShortcutInfo shortcutinfo = iter.next();
            if (shortcutinfo.getTargetComponent() != null
                    && shortcutinfo.getTargetComponent().compareTo(newInfo.getTargetComponent()) == 0) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "this info has already added to desktop, remove from added list, info:%s", newInfo));
                removeList.add(shortcutinfo);
            }
        }
        allAppsList.added.removeAll(removeList);
    }

    /**
     * clear data adaptive icon for idleappslist.
     */
    public void clearAdaptiveicon() {
        // Clears the adaptive icon of every entry so it is rebuilt on next use.
        for (ShortcutInfo info : mData) {
            info.setAdaptiveIcon(null);
        }
    }

    /**
     * @return all app data.
     */
    public List<ShortcutInfo> getAllAppData() {
        // Returns the live list, not a copy, so callers see later changes and their own edits
        // change this list.
        return mData;
    }
}
