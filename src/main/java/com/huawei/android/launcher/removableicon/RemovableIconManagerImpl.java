/*
 * Decides which app icons a launcher may hide or show and records each package's current state.
 * init() runs once. It loads the stored entries, merges in the bundled XML configuration when its
 * version is newer or the database is empty, writes the marked changes back, and fills an
 * in-memory cache keyed by package name. All later queries read that cache under its own lock.
 * State changes update the cached object, persist asynchronously, can notify registered listeners,
 * and publish a content-URI change. A separate, time-limited record tracks packages in batch
 * uninstalls.
 */
package com.huawei.android.launcher.removableicon;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.CommonUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.OccupiedItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RemovableIconManagerImpl implements RemovableIconManager {
    private static final String TAG = "RemovableIconManager";
    /**
     * Read once when the class loads and defaults to false; isEnabled() returns it, and init()
     * does nothing while it is false.
     */
    private static final boolean IS_PRODUCT_SUPPORTED = SystemPropertiesEx
            .getBoolean("hw_mc.launcher.appicon_removable", false);
    /**
     * Launcher types accepted by checkLauncherType; isRemoved handles type 4 separately before
     * this check.
     */
    private static final int[] SUPPORTED_REMOVABLE_LAUNCHER_TYPES = {
        1,
        2,
        5
    };
    private static final int[] SUPPORTED_REMOVABLE_ITEM_TYPES = {
        0
    };

    /**
     * Item types for which isRemoved, under launcher type 4, answers from the linked online
     * package's install state.
     */
    private static final int[] SUPPORTED_REMOVED_ITEM_TYPES_FOR_DRAWER = {
            0, 1
    };

    private final List<RemovableIconListener> mListeners = new ArrayList<>();
    /**
     * Package name to info, filled only by initCache and always accessed while holding this map's
     * lock. Callers of the getters receive copies of the list, but the info objects in it are
     * shared.
     */
    private final Map<String, RemovableIconInfo> mCache = new HashMap<>();
    /**
     * Keyed by the uptime in milliseconds when a batch was recorded. Two batches recorded in the
     * same millisecond share a key, so the later list replaces the earlier one.
     */
    private final Map<Long, List<String>> mBatchUninstalling = new HashMap<>();

    private final Context mContext;
    private final RemovableIconPreference mPreference;
    private final RemovableIconDataSource mDataSource;
    private final RemovableIconDeepLinkDataSource mDeepLinkDataSource;

    RemovableIconManagerImpl(Context context) {
        // Keeps the application context, so the manager never holds a reference to a shorter-lived
        // context that was passed in.
        mContext = context.getApplicationContext();
        mPreference = new RemovableIconPreference(mContext);
        mDataSource = new RemovableIconDataSource(mContext);
        mDeepLinkDataSource = new RemovableIconDeepLinkDataSource(this);
    }

    @Override
    public void init() {
        // A non-empty cache means init already succeeded, so a repeated call does nothing.
        if (!getAllInfoList().isEmpty()) {
            Logger.info(TAG, "init: already loaded. ");
            return;
        }

        if (!isEnabled()) {
            Logger.info(TAG, "init: not enabled. ");
            return;
        }

        // 从数据库加载信息
        Map<String, RemovableIconInfo> databaseInfo = mDataSource.getInfoList().stream()
                .distinct()
                .collect(Collectors.toMap(RemovableIconInfo::getPackage,
                        removableIconInfo -> removableIconInfo.clearFlags(6)));
        // 初始化时检查数据版本
        int oldVersion = mPreference.getVersion();
        // The database map is keyed by package after distinct() drops equal entries; toMap still
        // throws if two unequal entries share a package. Each entry's bits 2 and 4 are cleared, so
        // stale add or update markers are not acted on by flashToDatabase. When rows already
        // exist, the parser's default version is at least 1. For example, a stored version of 0
        // with five rows gives the parser 1.
        int newDefaultVersion = !databaseInfo.isEmpty() ? Math.max(oldVersion, 1) : oldVersion;
        RemovableIconXmlParser parser = new RemovableIconXmlParser(newDefaultVersion);
        parser.read();
        boolean isUpgrading = mContext.getPackageManager().isDeviceUpgrading();
        Logger.info(TAG, "init: " + "databaseInfo size " + databaseInfo.size()
                + "; version " + mPreference.getVersion() + "->" + parser.getVersion()
                + "; isDeviceUpgrading " + isUpgrading);
        // The merge runs on a first load with nothing stored, or when the XML version is above the
        // stored one. Otherwise the database rows are cached as they are.
        if (databaseInfo.isEmpty() || parser.getVersion() > mPreference.getVersion()) {
            // 如果XML文件有变化, 更新XML文件配置区域的数据到数据库信息中
            Map<String, RemovableIconInfo> xmlInfo = parser.getIconInfoList().stream()
                    .distinct()
                    .collect(Collectors.toMap(RemovableIconInfo::getPackage, Function.identity()));
            // The order matters: the XML merge first sets marker bits, flashToDatabase consumes
            // them, and only then is the new version stored. An exception before setVersion
            // therefore leaves the old version, and the merge repeats on the next init.
            loadFromXmlToDatabase(xmlInfo, databaseInfo, isUpgrading);
            flashToDatabase(databaseInfo);
            mPreference.setVersion(parser.getVersion());
        }

        // The cache is built from the merged map, so it reflects the XML changes even though the
        // database writes are complete by this point.
        initCache(databaseInfo);
    }

    /**
     * 将XML文件配置数据添加、更新到数据库信息中
     * 1. 如果数据库信息不存在这些信息，则标记为XML文件信息，默认需要添加到数据库
     * 2. 如果数据库信息存在，但信息过时，则以XML文件中信息为准，并标记为需要更新到数据库
     * 3. 如果数据库信息存在，判断和XML文件中信息一致，则标记为不变化，无需更新到数据库
     */
    private void loadFromXmlToDatabase(Map<String, RemovableIconInfo> xmlInfo,
                                       Map<String, RemovableIconInfo> databaseInfo, boolean isUpgrading) {
        // Marks each XML package in the shared database map. A new package gets its initial state
        // and bit 2 (add). An existing entry takes the XML's online package, local package and
        // flags and gets bit 4 (update) if any of these changed, or bit 8 (unchanged) if none did.
        xmlInfo.forEach((packageName, info) -> {
            RemovableIconInfo databaseRemovableIconInfo = databaseInfo.get(packageName);
            if (databaseRemovableIconInfo == null) {
                initIconState(info, isUpgrading);

                info.addFlags(2);
                databaseInfo.put(packageName, info);
            } else {
                boolean changed = false;
                changed |= databaseRemovableIconInfo.setOnlinePackage(info.getOnlinePackage());
                changed |= databaseRemovableIconInfo.setLocalPackage(info.getLocalPackage());
                changed |= databaseRemovableIconInfo.setFlags(info.getFlags(), 1);
                if (changed) {
                    databaseRemovableIconInfo.addFlags(4);
                } else {
                    databaseRemovableIconInfo.addFlags(8);
                }
            }
        });
    }

    /**
     * 将在数据库信息中增、删、改的信息，写入数据库
     */
    private void flashToDatabase(Map<String, RemovableIconInfo> databaseInfo) {
        // Each entry is acted on by its highest-priority marker, checked in the order 2, 4, 8, and
        // the marker is cleared before the write so it is not stored. An entry holding none of
        // these bits is deleted from the database, so a stored row the XML pass did not mark is
        // dropped.
        databaseInfo.forEach((packageName, info) -> {
            int flags = info.getFlags();
            if ((flags & 2) != 0) {
                info.clearFlags(2);
                mDataSource.addInfo(info);
                Logger.info(TAG, "flashToDatabase: added " + info);
            } else if ((flags & 4) != 0) {
                info.clearFlags(4);
                mDataSource.updateInfo(info);
                Logger.info(TAG, "flashToDatabase: updated " + info);
            } else if ((flags & 8) != 0) {
                info.clearFlags(8);
            } else {
                mDataSource.removeInfo(info);
                Logger.info(TAG, "flashToDatabase: removed " + info);
            }
        });
    }


    @Override
    public boolean checkCurrentLauncherType() {
        return checkLauncherType(Settings.getLauncherType());
    }

    @Override
    public boolean checkLauncherType(int launcherType) {
        // Returns true only for a value that is in the supported list. An unknown type gives
        // false, not an error.
        return Arrays.stream(SUPPORTED_REMOVABLE_LAUNCHER_TYPES)
                .anyMatch(type -> type == launcherType);
    }

    /**
     * Only item type 0 passes.
     */
    public boolean checkItemType(int itemType) {
        return Arrays.stream(SUPPORTED_REMOVABLE_ITEM_TYPES)
                .anyMatch(type -> type == itemType);
    }

    private void initCache(Map<String, RemovableIconInfo> info) {
        synchronized (mCache) {
            mCache.clear();
            mCache.putAll(info);
        }
    }

    @Override
    public List<RemovableIconInfo> getAllInfoList() {
        synchronized (mCache) {
            // Returns a snapshot list, so callers can iterate without holding the lock while other
            // threads reinitialize the cache.
            return new ArrayList<>(mCache.values());
        }
    }

    @Override
    public List<RemovableIconInfo> getInfoList(int state) {
        synchronized (mCache) {
            // Filters by an exact state match; it returns an empty list before init or when no
            // entry has that state.
            return mCache.values().stream()
                    .filter(info -> info.getState() == state)
                    .collect(Collectors.toList());
        }
    }

    @Override
    public Optional<RemovableIconInfo> getIconInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "getIconState: invalid packageName");
            return Optional.empty();
        }

        synchronized (mCache) {
            // Returns empty both for an unknown package and for any package before init has filled
            // the cache.
            return Optional.ofNullable(mCache.get(packageName));
        }
    }

    @Override
    public void addCloneInfo(RemovableIconInfo info) {
        mDataSource.addInfoAsync(info);
    }

    @Override
    public void updateCloneInfo(RemovableIconInfo info) {
        mDataSource.updateInfoAsync(info);
    }

    @Override
    public void updateCloneInfoList(List<RemovableIconInfo> infoList) {
        mDataSource.updateInfoListAsync(infoList);
    }

    @Override
    public Optional<ShortcutInfo> createShortcutInfo(RemovableIconInfo iconInfo) {
        if (iconInfo == null) {
            return Optional.empty();
        }

        List<LauncherActivityInfoCompat> activityList =
                LauncherAppsCompat.getInstance(mContext).getActivityList(
                        iconInfo.getPackage(), UserHandleCompat.myUserHandle());
        // A package with no launchable activity for the current user gets no shortcut.
        if (activityList.size() == 0) {
            return Optional.empty();
        }
        // Only the first activity in the returned list is used when a package exposes several.
        return Optional.of(new ShortcutInfo(
                activityList.get(0), UserHandleCompat.myUserHandle(),
                LauncherApplication.getActiveInstance().getIconCache(), null));
    }

    @Override
    public boolean isRemovable(UserAppPackage uap) {
        if (uap == null) {
            return false;
        }

        // Package entries are checked as item type 0 under the current launcher type.
        return isRemovable(uap.getPackageName(), Settings.getLauncherType(), 0);
    }

    @Override
    public boolean isRemovable(String packageName, int itemType) {
        return isRemovable(packageName, Settings.getLauncherType(), itemType);
    }

    @Override
    public boolean isRemovable(ShortcutInfo info) {
        return isRemovable(info, Settings.getLauncherType());
    }

    public boolean isRemovable(ShortcutInfo info, int launcherType) {
        if (info == null) {
            Logger.warn(TAG, "isRemovable: invalid shortcutInfo");
            return false;
        }

        // A missing intent or component, or a null package name, ends the chain as empty, so the
        // result is false.
        return Optional.of(info)
                .map(ShortcutInfo::getIntent)
                .map(Intent::getComponent)
                .map(ComponentName::getPackageName)
                .map(packageName -> isRemovable(packageName, launcherType, info.getItemType()))
                .orElse(Boolean.FALSE);
    }

    public boolean isRemovable(String packageName, int launcherType, int itemType) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "isRemovable: invalid packageName");
            return false;
        }

        // The launcher type and item type are checked before the cache, so an unsupported type
        // gives false even for a package marked removable.
        if (!checkLauncherType(launcherType) || !checkItemType(itemType)) {
            return false;
        }

        return getIconInfo(packageName)
                .map(RemovableIconInfo::isRemovable)
                .orElse(Boolean.FALSE);
    }

    @Override
    public boolean isRemoved(ShortcutInfo info) {
        return isRemoved(info, Settings.getLauncherType());
    }

    public boolean isRemoved(ShortcutInfo info, int launcherType) {
        if (info == null) {
            Logger.warn(TAG, "isRemoved: invalid shortcutInfo");
            return false;
        }

        return Optional.of(info)
                .map(ShortcutInfo::getIntent)
                .map(Intent::getComponent)
                .map(ComponentName::getPackageName)
                .map(packageName -> isRemoved(packageName, launcherType, info.getItemType()))
                .orElse(Boolean.FALSE);
    }

    @Override
    public boolean isRemoved(OccupiedItemInfo info, int launcherType) {
        if (info == null) {
            return false;
        }

        return Optional.of(info)
                .map(OccupiedItemInfo::getIntent)
                .map(Intent::getComponent)
                .map(ComponentName::getPackageName)
                .map(packageName -> isRemoved(packageName, launcherType, info.getItemType()))
                .orElse(Boolean.FALSE);
    }

    @Override
    public boolean isRemoved(LauncherActivityInfoCompat activityInfo) {
        if (activityInfo == null) {
            return false;
        }

        return Optional.of(activityInfo)
                .map(LauncherActivityInfoCompat::getComponentName)
                .map(ComponentName::getPackageName)
                .map(this::isRemoved)
                .orElse(Boolean.FALSE);
    }

    @Override
    public boolean isRemoved(String packageName, int launcherType, int itemType) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "isRemoved: invalid packageName");
            return false;
        }

        // Under launcher type 4 with item type 0 or 1, a local app counts as removed exactly when
        // its online package is installed. For example, for a local entry whose online package is
        // installed, it returns true without consulting the stored state.
        if (launcherType == 4 && Arrays.stream(SUPPORTED_REMOVED_ITEM_TYPES_FOR_DRAWER)
                .anyMatch(type -> type == itemType)) {
            RemovableIconInfo info = getIconInfo(packageName).orElse(null);
            if (info != null && info.isLocalApp()) {
                return PackageManagerHelper.isAppExist(mContext, info.getOnlinePackage());
            }
        }

        // Launcher type 4 is not in the supported list, so any case that did not return above ends
        // here with false.
        if (!checkLauncherType(launcherType) || !checkItemType(itemType)) {
            Logger.warn(TAG, "isRemoved: invalid type " + launcherType + "; " + itemType);
            return false;
        }

        return getIconInfo(packageName)
                .map(RemovableIconInfo::isRemoved)
                .orElse(Boolean.FALSE);
    }

    @Override
    public boolean isRemoved(String packageName) {
        // Uses the current launcher type and item type 0. isRemoved(LauncherActivityInfoCompat)
        // also resolves through this overload.
        return isRemoved(packageName, Settings.getLauncherType(), 0);
    }

    @Override
    public boolean isLocalAppAvailable(String onlinePackage) {
        RemovableIconInfo info = getLocalInfoByOnlinePackage(onlinePackage).orElse(null);
        if (info == null) {
            return false;
        }

        return isAppAvailable(info);
    }

    private boolean isAppAvailable(RemovableIconInfo info) {
        // Outside launcher type 4, a local entry already in state 2 counts as unavailable whether
        // or not its package is installed.
        if (Settings.getLauncherType() != 4
                && info.getState() == 2) {
            Logger.warn(TAG, "isAppAvailable -> localApp is removed, localInfo:" + info);
            return false;
        }

        // Otherwise, availability means only that the local package is installed.
        boolean isLocalAppExist = PackageManagerHelper.isAppExist(mContext, info.getPackage());
        Logger.ii(TAG, String.format(Locale.ENGLISH, "isAppAvailable -> localInfo:%s, isLocalAppExist:%b",
                info, isLocalAppExist));
        return isLocalAppExist;
    }

    private Optional<RemovableIconInfo> getLocalInfoByOnlinePackage(String onlinePackage) {
        if (TextUtils.isEmpty(onlinePackage)) {
            return Optional.empty();
        }

        // Resolves a local entry only through a two-way link: the online entry names the local
        // package, and that local entry names the same online package back. A one-sided link logs
        // a warning and gives empty.
        RemovableIconInfo info = getIconInfo(onlinePackage).orElse(null);
        if (info != null && !TextUtils.isEmpty(info.getLocalPackage())) {
            RemovableIconInfo localInfo = getIconInfo(info.getLocalPackage()).orElse(null);
            if (localInfo != null && TextUtils.equals(onlinePackage, localInfo.getOnlinePackage())) {
                return Optional.of(localInfo);
            }

            Logger.warn(TAG, "getLocalInfoByOnlinePackage -> localApp is invalid, localInfo:" + localInfo);
            return Optional.empty();
        }

        return Optional.empty();
    }

    @Override
    public void hideLocalApp(String onlinePackage) {
        RemovableIconInfo localInfo = getLocalInfoByOnlinePackage(onlinePackage).orElse(null);
        if (localInfo == null) {
            Logger.warn(TAG, "hideLocalApp -> icon info note found");
            return;
        }

        // This sets state 2 without calling listeners, though notifyStateChangedOutside still
        // publishes the URI change.
        changeIconState(localInfo, 2, false, "hideLocalApp");
    }

    @Override
    public void tryToRemoveLocalIcon(String onlinePackage) {
        RemovableIconInfo localInfo = getLocalInfoByOnlinePackage(onlinePackage).orElse(null);
        // The local icon is only removed when the local entry is linked, installed and not already
        // hidden. Listeners hear of it through onIconRemoved.
        if (localInfo == null || !isAppAvailable(localInfo)) {
            return;
        }

        Logger.info(TAG, "tryToRemoveLocalIcon -> start remove local icon in desktop, info:"
                + localInfo);
        changeIconState(localInfo, 2, true, "tryToRemoveLocalIcon");
    }

    @Override
    public int recoverIcon(String packageName, String reason) {
        RemovableIconInfo iconInfo = getIconInfo(packageName).orElse(null);
        if (iconInfo == null) {
            Logger.info(TAG, "recoverIcon: icon info not found. " + reason);
            return 1;
        }

        // Return codes: 1 when the package is unknown, and 5 when it is a local app whose online
        // package is installed, so its icon stays hidden. Otherwise the result comes from
        // changeIconState.
        if (iconInfo.isLocalApp() && PackageManagerHelper.isAppExist(mContext, iconInfo.getOnlinePackage())) {
            Logger.info(TAG, "recoverIcon: online app exist. " + reason);
            return 5;
        }

        return changeIconState(iconInfo, 1, true, reason);
    }

    @Override
    public int removeIcon(String packageName, String reason) {
        RemovableIconInfo iconInfo = getIconInfo(packageName).orElse(null);
        if (iconInfo == null) {
            Logger.info(TAG, "removeIcon: icon info not found. " + reason);
            return 1;
        }

        // A known package that is not removable returns 6 and its state is left alone.
        if (!iconInfo.isRemovable()) {
            return 6;
        }

        return changeIconState(iconInfo, 2, true, reason);
    }

    @Override
    public Optional<Intent> createDeepLink(String packageName) {
        return mDeepLinkDataSource.createIntent(packageName);
    }

    @Override
    public void setBatchUninstall(List<String> packages) {
        // A null or empty list records nothing and does not trigger the expiry sweep.
        if (packages == null || packages.size() == 0) {
            return;
        }

        Logger.info(TAG, "setBatchUninstall: " + CommonUtils.joinToString(packages, ","));
        synchronized (mBatchUninstalling) {
            clearExpiredBatchUninstallingPackages();

            // Expired batches are cleared first, so the map only holds batches from the last 8
            // seconds plus this one.
            mBatchUninstalling.put(SystemClock.uptimeMillis(), packages);
        }
    }

    @Override
    public boolean isBatchUninstall(String packageName) {
        synchronized (mBatchUninstalling) {
            clearExpiredBatchUninstallingPackages();

            // Stale batches are dropped before the lookup. A batch recorded at uptime 1000 ms
            // still matches at 8999 ms but not at 9000 ms, when the difference reaches 8000.
            return mBatchUninstalling.values().stream()
                    .anyMatch(list -> list.contains(packageName));
        }
    }

    private void clearExpiredBatchUninstallingPackages() {
        synchronized (mBatchUninstalling) {
            // Re-entering the same lock from setBatchUninstall or isBatchUninstall is allowed
            // because Java monitors are reentrant.
            long currentUptimeMillis = SystemClock.uptimeMillis();

            // 批量卸载记录超过8秒即视为过期
            mBatchUninstalling.entrySet().removeIf(entry -> (
                            currentUptimeMillis - entry.getKey() >= 8000L));
        }
    }

    private int changeIconState(RemovableIconInfo info, int state, boolean notifyInside, String reason) {
        int oldState = info.getState();
        // An unchanged state gives 0 with no write and no notification, so repeated remove or
        // recover calls are harmless.
        if (oldState == state) {
            Logger.info(TAG, "changeIconState: state not changed. " + reason);
            return 0;
        }

        // info is the cached object in every caller, so the new state is visible to cache readers
        // at once, before the asynchronous database write finishes.
        info.setState(state);
        mDataSource.updateStateAsync(info);

        Logger.ii(TAG, "changeIconState: " + info.getPackage() + "; state "
                + oldState + "->" + state + " by " + reason);
        // Listeners are called only when requested, while the URI change is published on every
        // real state change.
        if (notifyInside) {
            notifyStateChangedInside(info, state);
        }
        notifyStateChangedOutside(info);
        // Every path through this method returns 0.
        return 0;
    }

    private void notifyStateChangedInside(RemovableIconInfo info, int state) {
        // State 1 goes to the recover callbacks and state 2 to the remove callbacks; any other
        // state calls no listener.
        switch (state) {
            case 1:
                onIconRecovered(info);
                break;
            case 2:
                onIconRemoved(info);
                break;
            default:
                break;
        }
    }

    @SuppressLint("WrongConstant")
    private void notifyStateChangedOutside(RemovableIconInfo info) {
        // Runs on a pool thread, so the URI parameters read the info fields at run time, not at
        // the moment of the state change. The item type parameter is always 0.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Uri.Builder builder = RemovableIconContract.AUTHORITY_URI
                    .buildUpon()
                    .appendQueryParameter("_id", String.valueOf(info.getFavoriteId()))
                    .appendQueryParameter("itemType", String.valueOf(0))
                    .appendQueryParameter("package", info.getPackage())
                    .appendQueryParameter("state", String.valueOf(info.getState()))
                    .appendQueryParameter("flag", String.valueOf(info.getFlags()));

            String onlinePackage = info.getOnlinePackage();
            // The online and local parameters are added only when non-empty, so observers must
            // treat them as optional.
            if (!TextUtils.isEmpty(onlinePackage)) {
                builder.appendQueryParameter("online", onlinePackage);
            }

            String localPackage = info.getLocalPackage();
            if (!TextUtils.isEmpty(localPackage)) {
                builder.appendQueryParameter("local", localPackage);
            }

            // No observer is passed to be excluded, so every registered observer of this URI is
            // notified.
            mContext.getContentResolver().notifyChange(builder.build(), null,
                    32768);
        }, "RemovableIconManagerImpl.notifyStateChangedOutside"));
    }

    private void onIconRecovered(RemovableIconInfo info) {
        // Iterates over a copy of the listener list, so a listener may register another listener
        // during the callback without disturbing the loop.
        for (RemovableIconListener listener : getListeners()) {
            listener.onIconRecovered(info);
        }
    }

    private void onIconRemoved(RemovableIconInfo info) {
        for (RemovableIconListener listener : getListeners()) {
            listener.onIconRemoved(info);
        }
    }

    @Override
    public void addOnChangeListener(RemovableIconListener listener) {
        if (listener == null) {
            return;
        }

        // Null listeners are ignored. Duplicates are not filtered, so a listener added twice is
        // called twice.
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    private void initIconState(RemovableIconInfo info, boolean isDeviceUpgrading) {
        if (info == null) {
            return;
        }

        // The branches are checked in order, and bit 0x10 comes first: any entry with it starts in
        // state 1, even a local app whose online package is installed.
        if ((info.getFlags() & 0x10) != 0) {
            info.setState(1);
        } else if (info.isLocalApp()) {
            // 本地端应用：如果在线端应用已安装，则默认为隐藏状态
            boolean isInternalExist = PackageManagerHelper.isAppExist(mContext, info.getOnlinePackage());
            // A local app starts in state 2 when its online package is installed and in state 1
            // otherwise.
            info.setState(isInternalExist ? 2
                    : 1);
        } else if (info.isOnlineApp()) {
            // 在线端应用默认为显示状态
            info.setState(1);
        } else {
            //  升级场景以系统默认为初始值
            if (isDeviceUpgrading) {
                // During a device upgrade, an entry that is neither local nor online starts in
                // state 1 even if it is removable. Outside an upgrade, a removable entry starts in
                // state 2.
                info.setState(1);
            } else if (info.isRemovable()) {
                info.setState(2);
            } else {
                info.setState(1);
            }
        }
    }

    private List<RemovableIconListener> getListeners() {
        synchronized (mListeners) {
            // A snapshot is returned so callbacks run without holding the listener lock.
            return new ArrayList<>(mListeners);
        }
    }

    @Override
    public boolean isEnabled() {
        return IS_PRODUCT_SUPPORTED;
    }

}
