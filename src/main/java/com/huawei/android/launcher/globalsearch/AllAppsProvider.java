/*
 * Serves launcher items to a global search client as rows of a four-column cursor: an id, a title,
 * an intent URI whose extras carry item metadata, and flattened icon bytes. Each query builds a
 * new cursor. A URI whose first path segment is "loadApps" pages through all launcher shortcuts
 * sorted by title. Otherwise the first selection argument is matched against launcher apps, then
 * optionally against icons of removed apps, then against deep shortcuts that are not on the
 * desktop, and each group is sorted and appended up to a limit. Static helpers map a clicked id
 * back to a workspace item and notify observers of changes.
 */
package com.huawei.android.launcher.globalsearch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.drawer.DefaultAppSearchAlgorithm;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.SecurityUri;
import com.huawei.android.launcher.utils.search.AppNameComparator;
import com.huawei.android.launcher.utils.search.LocationAppManager;
import com.huawei.android.launcher.utils.search.TitleProvider;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.UserHandleEx;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * provide for search app
 */
public class AllAppsProvider extends BaseContentProvider {
    private static final String SEARCH_APP_TAG = "AllAppsProvider ";

    /**
     * Column order must match LocalAppDetail.asList, because every row is added positionally
     * through addRow: id, title, wrapper intent URI, icon bytes.
     */
    private static final String[] SEARCH_ALL_APPS_COLUMNS = {"suggest_shortcut_id",
            "suggest_text_1", "suggest_intent_data",
            "suggest_icon_data"};

    /**
     * These keys name the extras that mapToAppDetail and mapToAppDetailForUnpinnedShortcut put
     * into the wrapper intent returned in the suggest_intent_data column.
     */
    private static final String KEY_ITEM_TYPE = "itemType";

    private static final String KEY_USER = "user";

    private static final String KEY_INTENT = "intent";

    private static final String KEY_ISDISABLE = "isDisable";

    private static final String KEY_LOCATABLE = "locatable";

    /**
     * Page caps for the loadApps mode. They serve both as the default when no positive loadLimit
     * is given and as an upper clamp, so a request for 80 items with icons yields at most 50.
     */
    private static final int MAX_SEARCH_ICON_LIMIT = 50;

    private static final int MAX_SEARCH_NO_ICON_LIMIT = 500;

    /**
     * No setup is done here; all data is read from launcher singletons at query time.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns an empty cursor with the fixed columns for a null URI or an empty key. The loadApps
     * check comes before the key is parsed, so paging requests ignore selectionArgs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Logger.info(SEARCH_APP_TAG, "query args");

        // default query, not go to Page Index.
        Launcher launcher = Launcher.getLauncher();
        // Without a running Launcher the default-screen flag is left as it was; the query still
        // proceeds.
        if(launcher != null)
        {
            LocationAppManager.getInstance(launcher).setIsGoToDefaultScreen(false);
        }

        MatrixCursor cursor = new MatrixCursor(SEARCH_ALL_APPS_COLUMNS);
        if (uri == null) {
            return cursor;
        }

        // Paging mode fills the cursor and returns directly, skipping the search-key path
        // entirely.
        if (checkIsLoadApps(uri)) {
            startLoadApps(uri, cursor);
            return cursor;
        }

        String mSearchKey = "";
        // key is placed on the first index in the selection of array
        if (selectionArgs != null && selectionArgs.length > 0) {
            mSearchKey = selectionArgs[0];
        } else {
            Logger.warn(SEARCH_APP_TAG, "query->parse key failed: query is null");
        }

        // A null or empty key adds no rows, so the caller gets an empty cursor.
        if (mSearchKey != null && !"".equals(mSearchKey)) {
            // if parse out limit fails, set default limit to be MAX_VALUE
            int limit = DataProcessUtil.string2Int(uri.getQueryParameter("limit"));
            // Non-positive values mean no limit; for example, limit=0 gives Integer.MAX_VALUE and
            // limit=20 gives 20.
            int countLimit = limit > 0 ? limit : Integer.MAX_VALUE;

            // parse includeRemovedIcons
            boolean includeRemovedIcons = uri.getBooleanQueryParameter("include_removed_icons", false);

            // Local search
            buildCursorByQuery(cursor, mSearchKey, countLimit, includeRemovedIcons);
        }
        return cursor;
    }

    @Override
    public void shutdown() {
    }

    // get local app cursor
    private void buildCursorByQuery(MatrixCursor cursor, String mSearchKey,
            int countLimit, boolean includeRemovedIcons) {
        // Timestamps split the log into the time spent on launcher apps and the time spent on
        // unpinned shortcuts.
        long start = SystemClock.elapsedRealtime();
        Logger.info(SEARCH_APP_TAG, "buildCursorByQuery start = " + start);
        // local search and query
        buildCursorOfAllApps(cursor, mSearchKey, countLimit, includeRemovedIcons);
        long mid = SystemClock.elapsedRealtime();
        Logger.info(SEARCH_APP_TAG, "buildCursorByQuery mid = " + mid);
        // Unpinned shortcuts are appended after the app rows and are limited on their own, so with
        // countLimit 10 the cursor can hold up to 10 app rows plus 10 shortcut rows.
        buildCursorOfUnpinnedShortcut(cursor, mSearchKey, countLimit, includeRemovedIcons);
        Logger.info(SEARCH_APP_TAG,
                "buildCursorByQuery: allApps " + (mid - start) + " ms; unpinnedShortcut "
                        + (SystemClock.elapsedRealtime() - mid)
                        + " ms; resultCount " + cursor.getCount()
                        + "; limit " + countLimit
                        + "; includeRemovedIcons " + includeRemovedIcons);
    }

    /**
     * Removed-app results only fill space that matched apps left under the limit, and they are
     * sorted separately, so they always follow the matched apps.
     */
    private void buildCursorOfAllApps(MatrixCursor cursor, String mSearchKey,
            int countLimit, boolean includeRemovedIcons) {
        List<ShortcutInfo> correctedShortcutList = LauncherApplication.getLauncherPolicy()
                .getShortcutsWithoutDuplications();
        List<LocalAppDetail> matchedApps = queryMatchApps(correctedShortcutList, mSearchKey);
        // Null means the executor produced no result; removed icons are then skipped as well.
        if (matchedApps == null) {
            return;
        }
        matchedApps.stream()
                // sorting
                .sorted(new AppNameComparator<LocalAppDetail>().getAppNameComparator(mSearchKey))
                // limit to max visible count
                .limit(countLimit)
                .forEach(object -> cursor.addRow(object.asList()));

        // The cursor is new for each query and this method runs first, so the count equals the
        // matched app rows. For example, limit 10 with 7 matches leaves room for 3 removed apps.
        int resultCount = cursor.getCount();
        // if result includes removed icons and do not exceed limit
        if (includeRemovedIcons && resultCount < countLimit) {
            queryRemovedApps(correctedShortcutList, mSearchKey).stream()
                    // sorting
                    .sorted(new AppNameComparator<LocalAppDetail>().getAppNameComparator(mSearchKey))
                    // truncate results to not exceed limit
                    .limit(countLimit - resultCount)
                    .forEach(object -> cursor.addRow(object.asList()));
        }
    }

    /**
     * Runs the match on the shared executor through a parallel stream, excluding null entries, the
     * drawer entry and combination shortcuts. It returns null when submitAndGet yields an empty
     * Optional, so callers must check for null.
     */
    private List<LocalAppDetail> queryMatchApps(List<ShortcutInfo> shortcutInfos, String query) {
        return Executors.submitAndGet(
                () -> shortcutInfos.parallelStream()
                        .filter(Objects::nonNull)
                        .filter(shortcutInfo -> !isDrawerIcon(shortcutInfo))
                        .filter(shortcutInfo -> !(shortcutInfo instanceof CombinationShortcutInfo))
                        .filter(shortcutInfo -> DefaultAppSearchAlgorithm.matches(shortcutInfo, query))
                        .map(shortcutInfo -> mapToAppDetail(shortcutInfo, true, true)) // do include icon bitmap
                        .collect(Collectors.toList())
        ).orElse(null);
    }

    /**
     * Wraps the item's type, user id, launch intent URI, disabled flag and locatable flag as
     * extras in a fresh Intent, then serializes that Intent with toUri(0). The launch intent is
     * therefore nested as a string. Removed apps pass isLocatable false.
     */
    private LocalAppDetail mapToAppDetail(
            ShortcutInfo shortcutInfo, boolean isLocatable, boolean shouldGenerateIconData) {
        Intent intent = new Intent();
        intent.putExtra(KEY_ITEM_TYPE, shortcutInfo.getItemType());
        intent.putExtra(KEY_USER, UserHandleEx.getIdentifier(shortcutInfo.getUser().getUser()));
        intent.putExtra(KEY_INTENT, shortcutInfo.getIntent().toUri(0));
        intent.putExtra(KEY_ISDISABLE, shortcutInfo.getShortcutDisabled());
        intent.putExtra(KEY_LOCATABLE, isLocatable);

        LocalAppDetail appDetail = new LocalAppDetail();
        appDetail.mId = shortcutInfo.getId();
        appDetail.mAppTitle = shortcutInfo.getTitle().toString();
        appDetail.mAppIntent = intent.toUri(0);
        // When icons are not requested, mAppBitmapDatas stays null and the fourth column is null.
        if (shouldGenerateIconData) {
            Bitmap icon = BadgeUtils.getIconWithBottomMark(shortcutInfo); // with badge
            // Disabled items are redrawn through a FastBitmapDrawable in the DISABLED state so the
            // flattened icon shows them greyed.
            if (shortcutInfo.isDisabled()) {
                FastBitmapDrawable iconDrawable = Utilities.createIconDrawable(icon);
                iconDrawable.setState(FastBitmapDrawable.State.DISABLED);
                icon = IconBitmapUtils.drawableToBitmap(iconDrawable);
            }
            appDetail.mAppBitmapDatas = GraphicUtil.flattenBitmap(icon);
        }
        return appDetail;
    }

    /**
     * Returns null when the shortcut's package icon is marked removed and removed icons were not
     * requested; the caller drops such nulls.
     */
    private LocalAppDetail mapToAppDetailForUnpinnedShortcut(
            ShortcutInfo shortcutInfo, boolean includeRemovedIcons) {
        RemovableIconManager instance = RemovableIconManager.getInstance(getContext());
        Optional<RemovableIconInfo> removableIconInfoOptional =
                instance.getIconInfo(shortcutInfo.getInfoPackageName());
        // An item counts as removed only if the removable-icon manager has an entry for the
        // package and that entry reports removed.
        boolean isRemoved = removableIconInfoOptional.isPresent()
                && removableIconInfoOptional.get().isRemoved();
        if (isRemoved && !includeRemovedIcons) {
            Logger.info(SEARCH_APP_TAG,
                    "mapToAppDetailForUnpinnedShortcut: app icon removed, and not include removed icons");
            return null;
        }

        // setup local app detail
        Intent intent = new Intent();
        intent.putExtra(KEY_ITEM_TYPE, shortcutInfo.getItemType());
        intent.putExtra(KEY_USER, UserHandleEx.getIdentifier(shortcutInfo.getUser().getUser()));
        intent.putExtra(KEY_INTENT, shortcutInfo.getIntent().toUri(0));
        intent.putExtra(KEY_ISDISABLE, shortcutInfo.getShortcutDisabled());
        // Shortcuts of removed apps are marked not locatable, mirroring mapToAppDetail's use of
        // false for removed apps.
        intent.putExtra(KEY_LOCATABLE, !isRemoved);

        // The base item is rebuilt from the removable-icon entry when the app is removed;
        // otherwise it is looked up through getBaseIconTag. Either path may yield null.
        ShortcutInfo baseShortcutInfo = isRemoved
                ? instance.createShortcutInfo(removableIconInfoOptional.get()).orElse(null)
                : getBaseIconTag(shortcutInfo).orElse(null);

        LocalAppDetail appDetail = new LocalAppDetail();
        appDetail.mAppTitle = shortcutInfo.getTitle().toString();
        // Without a base item the id is -1 and the title is the shortcut's own. With one, a base
        // "Mail" and a shortcut "Compose" give "Mail-Compose" and the base item's id.
        if (baseShortcutInfo == null) {
            appDetail.mId = -1;
        } else {
            // format app title -> App A -App A Shortcut
            appDetail.mAppTitle = baseShortcutInfo.getTitle().toString() + "-" + shortcutInfo.getTitle().toString();
            appDetail.mId = baseShortcutInfo.getId();
        }

        // The icon comes from the IconCache lookup set in buildCursorOfUnpinnedShortcut's peek
        // step, with no bottom mark, and it is always flattened here.
        Bitmap icon = shortcutInfo.getIcon();
        if (shortcutInfo.isDisabled()) {
            FastBitmapDrawable iconDrawable = Utilities.createIconDrawable(icon);
            iconDrawable.setState(FastBitmapDrawable.State.DISABLED);
            icon = IconBitmapUtils.drawableToBitmap(iconDrawable);
        }
        appDetail.mAppIntent = intent.toUri(0);
        appDetail.mAppBitmapDatas = GraphicUtil.flattenBitmap(icon);
        return appDetail;
    }

    // 应用卸载后，原本存在于桌面图标（包括桌面图标与文件夹图标），在删除后，
    // 需要在搜索结果中保留
    private List<LocalAppDetail> queryRemovedApps(
            List<ShortcutInfo> shortcutInfos, String query) {
        // Returns an empty list when the launcher type check fails, so no removed apps are added.
        RemovableIconManager instance = RemovableIconManager.getInstance(getContext());
        if (!instance.checkCurrentLauncherType()) {
            Logger.info(SEARCH_APP_TAG, "getRemovedApps: launcher type not supported");
            return Collections.emptyList();
        }

        // packages that have an application item (item type 0)
        Set<String> pkgNames = shortcutInfos.stream()
                .filter(shortcutInfo -> shortcutInfo.getItemType() == 0)
                .map(ShortcutInfo::getComponent)
                .map(ComponentName::getPackageName)
                .collect(Collectors.toSet());

        // Drops entries that are local apps, entries whose package still has an application item
        // (so an app never appears twice) and entries with that flag bit set. Entries that
        // createShortcutInfo cannot build become null, are logged and then removed before
        // matching.
        return instance.getInfoList(2).stream()
                // keep entries that are not local apps
                .filter(removableIconInfo -> !removableIconInfo.isLocalApp())
                // skip packages that still have an app item
                .filter(removableIconInfo -> !pkgNames.contains(removableIconInfo.getPackage()))
                // skip entries with flag 0x10 set
                .filter(removableIconInfo ->
                        (removableIconInfo.getFlags() & 0x10) == 0)
                .map(instance::createShortcutInfo)
                .map(shortcutInfoOptional -> shortcutInfoOptional.orElse(null))
                .peek(shortcutInfo -> Logger.info(SEARCH_APP_TAG,
                        "getRemovedApps: " + shortcutInfo))
                .filter(Objects::nonNull)
                // filter matched results
                .filter(shortcutInfo -> DefaultAppSearchAlgorithm.matches(shortcutInfo, query))
                // map to local app details
                .map(shortcutInfo -> mapToAppDetail(shortcutInfo, false, true))
                .collect(Collectors.toList());
    }

    /**
     * Only an item whose intent component names the drawer activity class counts; a null intent or
     * component returns false, so the item is kept.
     */
    private boolean isDrawerIcon(ShortcutInfo si) {
        Intent itemIntent = si.getIntent();
        if (itemIntent == null) {
            return false;
        }
        ComponentName comp = itemIntent.getComponent();
        if (comp == null) {
            return false;
        }
        String clsName = comp.getClassName();
        return "com.huawei.android.launcher.drawer.DrawerActivity".equals(clsName);
    }

    /**
     * Returns true on the first workspace match. A top-level deep shortcut needs both an equal
     * shortcut_id extra and the same component; folder children are checked through
     * checkExistInFolder.
     */
    private static boolean checkHasAddedToDesk(Intent intent, ShortcutKey key) {
        if (intent == null) {
            return false;
        }
        ComponentName comp = intent.getComponent();
        if (comp == null) {
            return false;
        }
        // gets information about the desktop
        List<ItemInfo> infos = LauncherModel.getWorkspaceItems();
        for (ItemInfo info : infos) {
            if (info instanceof ShortcutInfo) {
                // only deep shortcuts (item type 7)
                if (info.getItemType() != 7) {
                    continue;
                }
                if (info.getIntent() == null) {
                    continue;
                }
                String id = info.getIntent().getStringExtra("shortcut_id");
                if (id != null && id.equals(key.getId())
                        && PackageManagerHelper.isSameComponentName(comp, info.getIntent().getComponent())) {
                    return true;
                }
            } else if (info instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) info;
                if (checkExistInFolder(folderInfo, key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches folder children on the shortcut_id extra alone; the component is not compared here.
     * Null entries, other item types and null intents are skipped.
     */
    private static boolean checkExistInFolder(FolderInfo info, ShortcutKey key) {
        List<ShortcutInfo> contents = info.getFolderShortcutList();
        for (ShortcutInfo shortcutInfo : contents) {
            if (shortcutInfo == null || shortcutInfo.getItemType() != 7
                    || shortcutInfo.getIntent() == null) {
                continue;
            }

            String id = shortcutInfo.getIntent().getStringExtra("shortcut_id");
            if (id != null && id.equals(key.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * get available cursor
     *
     * @param cursor query results
     * @param mSearchKey search key
     * @param countLimit limit the cursor
     * @param includeRemovedIcons whether shortcuts of removed app icons are included
     */
    private void buildCursorOfUnpinnedShortcut(MatrixCursor cursor, String mSearchKey,
            int countLimit, boolean includeRemovedIcons) {
        // no active application / cannot get shortcut manager
        LauncherApplication application = LauncherApplication.getActiveInstance();
        // With no active application or shortcut manager the method returns, so the cursor keeps
        // only the rows added so far.
        if (application == null) {
            return;
        }
        DeepShortcutManager shortcutManager = application.getShortcutManager();
        if (shortcutManager == null) {
            return;
        }

        // fetch all shortcuts
        List<ShortcutInfoCompat> shortcutInfoCompats = new ArrayList<>(16);
        UserManagerCompat userManager = UserManagerCompat.getInstance(getContext());
        for (UserHandleCompat userHandleCompat : userManager.getUserProfiles()) {
            if (userManager.isUserUnlocked(userHandleCompat)) {
                shortcutInfoCompats.addAll(shortcutManager.queryForAllShortcutsContainer(userHandleCompat));
            }
        }
        Logger.info(SEARCH_APP_TAG,
                String.format(Locale.ENGLISH, "buildCursorOfUnUsedShortcut size:%d limit:%d",
                        shortcutInfoCompats.size(),
                        countLimit));

        // Each shortcut becomes a temporary deep-shortcut ShortcutInfo. The stream drops hidden
        // ones, ones already on the desktop or in a folder, and ones that do not match the key. It
        // attaches the cached icon before mapping and removes null details from removed apps.
        Collection<LocalAppDetail> appDetailObjects = (List<LocalAppDetail>) Executors.submitAndGet(
                () -> shortcutInfoCompats.parallelStream()
                        .filter(Objects::nonNull)
                        .map(shortcutInfoCompat -> {
                            ShortcutInfo shortcutInfo = new ShortcutInfo();
                            shortcutInfo.setItemType(7);
                            shortcutInfo.applyFromDeepShortcutInfo(shortcutInfoCompat);
                            shortcutInfo.setUser(shortcutInfoCompat.getUserHandle());
                            return shortcutInfo;
                        })
                        .filter(shortcutInfo -> !isShortcutHidden(shortcutInfo))
                        .filter(shortcutInfo ->
                                !checkHasAddedToDesk(shortcutInfo.getIntent(), ShortcutKey.fromIntent(shortcutInfo.getIntent(), shortcutInfo.getUser())))
                        // keep only shortcuts matching the search key
                        .filter(shortcutInfo -> DefaultAppSearchAlgorithm.matches(shortcutInfo, mSearchKey))
                        .peek(shortcutInfo -> shortcutInfo.setIcon(
                                IconCache.getInstace().getIcon(shortcutInfo.mIntent, shortcutInfo.getUser())))
                        .map(shortcutInfo -> mapToAppDetailForUnpinnedShortcut(shortcutInfo, includeRemovedIcons))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList())
        ).orElse(null);
        // An empty executor result leaves the cursor unchanged.
        if (appDetailObjects == null) {
            return;
        }
        // language based sorting and limit count
        appDetailObjects.stream()
                .sorted(new AppNameComparator<LocalAppDetail>().getAppNameComparator(mSearchKey))
                .limit(countLimit)
                .forEach(detail -> cursor.addRow(detail.asList()));
    }

    /**
     * A shortcut with a null intent is never treated as hidden; otherwise HiddenIconsManager
     * decides per component and user, and each hidden hit is logged.
     */
    private boolean isShortcutHidden(ShortcutInfo shortcutInfo) {
        Intent intent = shortcutInfo.getIntent();
        if (intent != null &&
                HiddenIconsManager.getInstance().isHiddenIcon(intent.getComponent(),
                        shortcutInfo.getUser())) {
            Logger.warn(SEARCH_APP_TAG, String.format(Locale.ENGLISH, "hide icon:%s, in user:%s",
                    intent.getComponent(),
                    shortcutInfo.getUser()));
            return true;
        }
        return false;
    }

    /**
     * get shortcutInfo from desktop
     *
     * @param shortcutInfo ShortcutInfo
     * @return ShortcutInfo that is on desktop
     */
    private Optional<ShortcutInfo> getBaseIconTag(ShortcutInfo shortcutInfo) {
        // Prefers the app item the launcher model links to the deep shortcut's component and user.
        // If there is none, it uses the removable-icon entry, but only when that entry is marked
        // removed. Otherwise it returns empty.
        Launcher context = Launcher.getLauncher();
        if (context == null) {
            Logger.warn(SEARCH_APP_TAG, "getBaseIconTag launcher is null");
            return Optional.empty();
        }

        LauncherModel model = context.getModel();
        if (model == null) {
            Logger.warn(SEARCH_APP_TAG, "getBaseIconTag model is null");
            return Optional.empty();
        }

        Optional<ShortcutInfo> appShortcutInfo = model.getAppShortcutForDeepShortcut(
                shortcutInfo.getIntent().getComponent(),
                shortcutInfo.getUser());

        if (appShortcutInfo.isPresent()) {
            return appShortcutInfo;
        }

        RemovableIconManager instance = RemovableIconManager.getInstance(getContext());
        Optional<RemovableIconInfo> removableIconInfoOptional =
                instance.getIconInfo(shortcutInfo.getInfoPackageName());
        if (removableIconInfoOptional.isPresent() && removableIconInfoOptional.get().isRemoved()) {
            return instance.createShortcutInfo(removableIconInfoOptional.get());
        }

        return Optional.empty();
    }

    /**
     * Walks the workspace in order and returns the first item with the given id: a top-level
     * shortcut, a folder child, or a ShortcutInfo child of a form combination. It returns null
     * when nothing matches.
     */
    public static ShortcutInfo getClickedAppInfo(int id) {
        Logger.info(SEARCH_APP_TAG, String.format(Locale.ENGLISH, "getClickedAppInfo id:%d", id));
        List<ItemInfo> itemInfoList = LauncherModel.getWorkspaceItems();
        // Iterates its own list, filled by addAll, rather than the list returned by the model.
        List<ItemInfo> copiedInfoList = new ArrayList<>(16);
        copiedInfoList.addAll(itemInfoList);
        List<ShortcutInfo> shortcutList = new ArrayList<>(16);
        ShortcutInfo shortcutInfo = null;
        for (ItemInfo itemInfo : copiedInfoList) {
            if (itemInfo instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) itemInfo;
                List<ShortcutInfo> folderShortcutInfoList = folderInfo.getFolderShortcutList();
                shortcutList.clear();
                shortcutList.addAll(folderShortcutInfoList);
                shortcutInfo = getTargetShortcut(id, shortcutList);
                if (shortcutInfo != null) {
                    return shortcutInfo;
                }
            } else if (itemInfo instanceof ShortcutInfo) {
                ShortcutInfo tempInfo = (ShortcutInfo) itemInfo;
                if (tempInfo.getId() == id) {
                    return tempInfo;
                }
            } else if (itemInfo instanceof FormCombinationInfo) {
                // Non-shortcut children of a combination are ignored, and empty combinations are
                // skipped without a search.
                List<ShortcutInfo> tmpShortcutList = new ArrayList<>(16);
                List<ItemInfo> combinationChildInfoList = ((FormCombinationInfo) itemInfo).getChildList();
                for (ItemInfo child : combinationChildInfoList) {
                    if (child instanceof ShortcutInfo) {
                        tmpShortcutList.add((ShortcutInfo) child);
                    }
                }
                if (!tmpShortcutList.isEmpty()) {
                    shortcutList.clear();
                    shortcutList.addAll(tmpShortcutList);
                    shortcutInfo = getTargetShortcut(id, shortcutList);
                    if (shortcutInfo != null) {
                        return shortcutInfo;
                    }
                }
            } else {
                Logger.info(SEARCH_APP_TAG, "unknown type of info");
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first entry with an equal id, or null.
     */
    private static ShortcutInfo getTargetShortcut(int id, List<ShortcutInfo> list) {
        for (ShortcutInfo info : list) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Notifies observers of this provider's uri that the search data changed.
     */
    public static void notifyDataSetChanged() {
        // Without a running Launcher no notification is sent.
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Logger.verbose(SEARCH_APP_TAG, "notifyDataSetChanged");
        // Observers registered on this provider's root URI are notified; a ContentResolver only
        // delivers descendant URIs to observers that registered with notifyForDescendants.
        Uri uri = Uri.parse("content://com.huawei.android.launcher.globalsearch.AllAppsProvider/");
        launcher.getContentResolver().notifyChange(uri, null);
    }

    private boolean checkIsLoadApps(Uri uri) {
        List<String> pathSegments = SecurityUri.getPathSegments(uri);
        if (pathSegments.isEmpty()) {
            return false;
        }
        return "loadApps".equals(pathSegments.get(0));
    }

    /**
     * A negative loadStart is clamped to 0, and a non-positive loadLimit falls back to the cap for
     * the chosen icon mode.
     */
    private void startLoadApps(Uri uri, MatrixCursor cursor) {
        Logger.info(SEARCH_APP_TAG, "startLoadApps");
        int startIndex = DataProcessUtil.string2Int(uri.getQueryParameter(
                "loadStart"));
        startIndex = startIndex < 0 ? 0 : startIndex;
        boolean isIncludeIcon = uri.getBooleanQueryParameter(
                "include_icon", false);
        int loadLimit = DataProcessUtil.string2Int(uri.getQueryParameter(
                "loadLimit"));
        loadLimit = loadLimit <= 0 ? getMaxLoadLmit(isIncludeIcon) : loadLimit;
        PerfTestUtils.beginTraceForBeta("start loadAppDetailForGlobalSearch, isIncludeIcon:" + isIncludeIcon);
        long startTime = System.currentTimeMillis();
        loadAppDetailForGlobalSearch(cursor, startIndex, loadLimit, isIncludeIcon);
        Logger.info(SEARCH_APP_TAG, "loadAppDetailForGlobalSearch, count:" + cursor.getCount()
                + ", cost:" + (System.currentTimeMillis() - startTime) + "ms"
                + ", isIncludeIcon:" + isIncludeIcon);
        PerfTestUtils.traceOnceForBeta("end load, count:" + cursor.getCount());
        PerfTestUtils.endTraceForBeta();
    }

    /**
     * Items are filtered, sorted by Collator on title, and then a window is cut out. For example,
     * 120 items with icons, start 100 and limit 80 give endIndex min(120, min(80, 50) + 100) =
     * 120, so rows 100 to 119.
     */
    private void loadAppDetailForGlobalSearch(
        MatrixCursor cursor, int startIndex, int loadLimit, boolean isIncludeIcon) {
        List<ShortcutInfo> shortcutInfoList =
                LauncherApplication.getLauncherPolicy().getShortcutsWithoutDuplications();
        Collator collator = Collator.getInstance();
        List<ShortcutInfo> filteredList = shortcutInfoList.stream()
                .filter(Objects::nonNull)
                .filter(info -> !isDrawerIcon(info))
                .filter(info -> !(info instanceof CombinationShortcutInfo))
                // with icons, application items (type 0) are kept only when they are clone apps
                .filter(info ->
                        !isIncludeIcon || info.getItemType() != 0 || info.isCloneApp)
                // sort info based on title
                .sorted((info1, info2) ->
                        collator.compare(info1.getTitle(), info2.getTitle()))
                .collect(Collectors.toList());
        // end index should be no larger loadLimit and start index
        int endIndex = Math.min(filteredList.size(), Math.min(loadLimit, getMaxLoadLmit(isIncludeIcon)) + startIndex);
        // A start at or past the list size, such as start 120 with 120 items, or an empty window
        // adds no rows and leaves the cursor empty.
        if (startIndex >= filteredList.size() || endIndex == startIndex) {
            Logger.info(SEARCH_APP_TAG, "loadAppDetailForGlobalSearch -> index invalid,"
                + " start:" + startIndex + ", end:" + endIndex
                + ", list size:" + filteredList.size()
                + ", isIncludeIcon:" + isIncludeIcon);
            return;
        }
        filteredList
                .subList(startIndex, endIndex)
                .stream()
                .map(info -> mapToAppDetail(info, true, isIncludeIcon))
                .forEach(data -> cursor.addRow(data.asList()));
    }

    /**
     * Returns 50 when icons are included and 500 otherwise.
     */
    private int getMaxLoadLmit(boolean isIncludeIcon) {
        return isIncludeIcon ? MAX_SEARCH_ICON_LIMIT : MAX_SEARCH_NO_ICON_LIMIT;
    }

    /**
     * Row holder shared by all result paths; getTitle lets AppNameComparator sort details by their
     * display title.
     */
    private static class LocalAppDetail implements TitleProvider{
        long mId;

        String mAppTitle;

        String mAppIntent;

        byte[] mAppBitmapDatas;

        /**
         * The order must match SEARCH_ALL_APPS_COLUMNS; mId goes in as a boxed Long and a null
         * icon array stays null.
         */
        public List<?> asList() {
            List<Object> list = new ArrayList<>(16);
            list.add(mId);
            list.add(mAppTitle);
            list.add(mAppIntent);
            list.add(mAppBitmapDatas);
            return list;
        }

        /**
         * Omits the id and icon bytes, so the log lines that print details stay short.
         */
        @Override
        public String toString() {
            return "app title:" + mAppTitle + "; app Intent:" + mAppIntent;
        }

        @Override
        public CharSequence getTitle() {
            return mAppTitle;
        }
    }
}
