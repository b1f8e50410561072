/*
 * Builds preview screen and dock layouts that put the launcher's current items back at the
 * positions recorded in the backup model from WisdomBackup. The constructor loads the backup item
 * map, screen order and backup grid size. createScreenLayout then keeps the valid backup items and
 * makes one group per backed-up screen, plus a -1 group for unknown screens. It matches each
 * current workspace, dock, widget and form item to a backup entry by key and moves its preview
 * into that entry's group. Folders are cloned first, so their shortcuts can be re-attached at the
 * end. The dock group is filled only by that pass, so createDockLayout returns null if it runs
 * before createScreenLayout has placed any dock item.
 */
package com.huawei.android.launcher.wisdomlayout.original;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.wisdomlayout.AbsScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.layout.GroupLayoutHelper;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.singleswitch.PreviewItemUtils;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relies on state inherited from AbsScreenLayoutFactory: the current grid size mCellNumX/mCellNumY
 * and the current item lists. All per-run state below is filled by one createScreenLayout call.
 */
public class DbScreenLayoutFactory extends AbsScreenLayoutFactory {
    private static final String TAG = "DbScreenLayoutFactory";

    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;

    /**
     * Sorts each folder's queued shortcuts before they are re-added, so a rebuilt folder keeps the
     * index order of its contents.
     */
    private static final Comparator<PreviewItemInfo> COMPARATOR = PreviewItemInfo.INDEX_COMPARATOR;

    /**
     * Backup screen ids, iterated in ascending key order. This order decides which screen groups
     * exist and the order in which backed-up screens are laid out.
     */
    private TreeMap<Integer, Long> mScreenOrders;

    // every screen map
    private Map<Long, ItemInfoGroup> mScreenMap = new ConcurrentHashMap<>();

    // dock group
    private ItemInfoGroup mDockGroup = new ItemInfoGroup();

    /**
     * Backup snapshot model. It supplies the backup items, the screen order and the backup grid
     * size used by createScreens.
     */
    private OriginLauncherModel mDataModel;

    /**
     * Backup items keyed by WisdomBackup.getItemKey, so a current item can find its recorded
     * position.
     */
    private Map<String, ItemInfo> mBackupInfos = new ConcurrentHashMap<>();

    /**
     * Cloned backup folders keyed by folder id. rebuildOriginFolderList refills them with the
     * shortcuts collected in mToBeHandleFolderList.
     */
    private Map<Long, FolderInfo> mBackupFolders = new ConcurrentHashMap<>();

    // backup items waiting to be placed
    private List<ItemInfo> mToBeHandledItems = new CopyOnWriteArrayList<>();

    // preview folder
    private Map<Long, PreviewItemInfo> mPreviewFolders = new ConcurrentHashMap<>();

    /**
     * Backup ability forms keyed by item id. getItemInBackup uses them as a fallback when the key
     * lookup finds nothing.
     */
    private Map<Long, LauncherAbilityFormInfo> mBackupFormInfos = new ConcurrentHashMap<>();

    /**
     * Current workspace items, with the children of live folders flattened in so each shortcut is
     * matched on its own.
     */
    private List<ItemInfo> mCurrentWorkspaceItems = new CopyOnWriteArrayList<>();

    /**
     * Current dock items, with dock folders flattened in the same way.
     */
    private List<ItemInfo> mCurrentDockItems = new CopyOnWriteArrayList<>();

    /**
     * For each backed-up folder id, the previews of current shortcuts whose backup container was
     * that folder.
     */
    private Map<Long, List<PreviewItemInfo>> mToBeHandleFolderList = new ConcurrentHashMap<>();

    /**
     * Unregisters itself from the model when loading is reported, so it reacts to at most one load
     * per registration.
     */
    private OriginLauncherModel.Callbacks mDataListener = new OriginLauncherModel.Callbacks() {
        @Override
        public void onLoaded() {
            mDataModel.removeCallback(mDataListener);
        }
    };

    /**
     * create the DbScreenLayoutFactory
     */
    public DbScreenLayoutFactory() {
        super();
        // Reads the backup model immediately, so WisdomBackup's origin model must already be
        // available when the factory is created.
        initFromDataModel();
    }

    private void initFromDataModel() {
        mDataModel = WisdomBackup.getInstance().getOriginModel();
        // Copies the model's map into a concurrent map owned by this factory.
        mBackupInfos = new ConcurrentHashMap<>(mDataModel.getWorkspaceInfoMap());
        mScreenOrders = mDataModel.getScreenOrder();
    }

    /**
     * Collects the forms WisdomBackup marks as ignored and removes them after the loop rather than
     * while iterating, so the later handleItems pass never places them.
     */
    private void checkIgnoredForms() {
        List<LauncherAbilityFormInfo> ignoreForm = new ArrayList<>();
        for (LauncherAbilityFormInfo info : mWorkspaceAbilityForms) {
            if (WisdomBackup.getInstance().isIgnoreForm(info)) {
                ignoreForm.add(info);
            }
        }
        mWorkspaceAbilityForms.removeAll(ignoreForm);
    }

    @Override
    public List<ScreenLayoutInfo> createScreenLayout() {
        // Must run before the emptiness check, because it is what fills mToBeHandledItems.
        initToBeHandledInfos();
        // When no valid backup item remains, the base implementation builds the layout instead.
        if (mToBeHandledItems.isEmpty()) {
            // has no items do origin
            Logger.info(TAG, "has no items do nothing");
            return super.createScreenLayout();
        }
        refreshCurrent();
        List<ItemInfoGroup> itemGroupList = createItemInfoGroups();
        List<ScreenLayoutInfo> screenLayoutInfos = createScreens(itemGroupList);
        // Trims to the workspace screen limit; for example, 9 screens with a limit of 7 keep the
        // first 7. subList is a view, so the next two calls act on that trimmed view.
        List<ScreenLayoutInfo> finalList = screenLayoutInfos.subList(0,
                Math.min(GridPagedWorkspace.getMaxScreen(), screenLayoutInfos.size()));
        setDefaultPage(finalList);
        addEvenScreenLayout(finalList);
        Logger.info(TAG, "finalSize=" + screenLayoutInfos.size() + " max = " + GridPagedWorkspace.getMaxScreen());
        return finalList;
    }

    /**
     * Marks the backup main screen as default. Out-of-range indices fall back to 0; for example,
     * main screen 5 with 3 laid-out screens gives 0. The index counts laid-out screens, and empty
     * backup screens were already dropped.
     */
    private void setDefaultPage(List<ScreenLayoutInfo> finalList) {
        if (finalList.isEmpty()) {
            return;
        }
        int launcherType = Settings.getLauncherType();
        int defaultPage = WisdomBackup.getInstance().getBackupInfo(launcherType).getMainScreen();
        if (defaultPage >= finalList.size() || defaultPage < 0) {
            defaultPage = 0;
        }
        finalList.get(defaultPage).setIsDefaultPage(true);
    }

    /**
     * Ignored forms are removed first. Every backup form is recorded for the id fallback even
     * though isValidItem decides which items are queued. Then one empty group is created per
     * backed-up screen id.
     */
    private void initToBeHandledInfos() {
        checkIgnoredForms();
        List<ItemInfo> itemInfos = mDataModel.getWorkspaceItems();
        for (ItemInfo info : itemInfos) {
            if (isValidItem(info)) {
                mToBeHandledItems.add(info);
            }
            if (info instanceof LauncherAbilityFormInfo) {
                mBackupFormInfos.put(info.getId(), (LauncherAbilityFormInfo) info);
            }
        }
        for (long screenId : mScreenOrders.values()) {
            mScreenMap.put(screenId, new ItemInfoGroup());
        }
        // group for items whose screen is unknown
        mScreenMap.put(-1L, new ItemInfoGroup());
        Logger.info(TAG, "initToBeHandledInfos mToBeHandledItems size " + mToBeHandledItems.size()
                + " mScreenMap size " + mScreenMap.size());
        // Flattening the current items happens after the groups exist, so later matching has
        // somewhere to place previews.
        initCurrentWorkspaceItems();
        initCurrentDockItems();
        if (IS_DEBUG) {
            dumpOriginAndCurrent();
        }
    }

    /**
     * Starts from the inherited list of workspace items without live icons and appends the
     * shortcuts of each live folder, while the folders themselves are not added.
     */
    private void initCurrentWorkspaceItems() {
        mCurrentWorkspaceItems = new ArrayList<>(mAllWorkspaceExceptLiveIcons);
        for (FolderInfo itemInfo : mWorkspaceLiveFolders) {
            addFolderItemIntoList(itemInfo, mCurrentWorkspaceItems);
        }
    }

    private void initCurrentDockItems() {
        // Takes a copy of LauncherModel's workspace items and keeps only those in the dock
        // container, -101.
        List<ItemInfo> pagedViewItemInfos = new ArrayList<>(LauncherModel.getWorkspaceItems());
        for (ItemInfo itemInfo : pagedViewItemInfos) {
            // dock container
            if (itemInfo.getContainer() == -101L) {
                if (itemInfo instanceof  FolderInfo) {
                    addFolderItemIntoList((FolderInfo) itemInfo, mCurrentDockItems);
                } else {
                    mCurrentDockItems.add(itemInfo);
                }
            }
        }
    }

    /**
     * Plain folders contribute all their shortcuts. Continuity folders skip children whose item
     * type is 10000.
     */
    private void addFolderItemIntoList(FolderInfo itemInfo, List<ItemInfo> toHandleList) {
        List<ShortcutInfo> folderItems = itemInfo.getFolderShortcutList();
        if (!CloudFolderUtil.isContinuityFolder(itemInfo)) {
            toHandleList.addAll(folderItems);
        } else {
            for (ShortcutInfo info : folderItems) {
                if (info.getItemType() != 10000) {
                    toHandleList.add(info);
                }
            }
        }
    }

    /**
     * The order matters. Folders come first so mBackupFolders and mToBeHandleFolderList exist
     * before checkFolderInfo queues shortcuts. Each matched item removes its backup entry, so
     * getRemains sees only unmatched backup items. Folders are rebuilt last, once every shortcut
     * has been queued.
     */
    private void refreshCurrent() {
        // 1. handle folder first
        handleOriginFolders();
        Logger.info(TAG, "handleOriginFolders finish remain " + mToBeHandledItems.size());
        // 2. handle workspace and dock
        handleItems(mCurrentWorkspaceItems);
        handleItems(mCurrentDockItems);
        // 3. handle widget , ability form , form stack, form Combination
        handleItems(mAppWidgets);
        handleItems(mWorkspaceAbilityForms);
        handleItems(mWorkspaceFormStacks);
        handleItems(mWorkspaceFormCombinations);
        Logger.info(TAG, "handle current item finish remain " + mToBeHandledItems.size());
        // 4. handle remaining downloads and weather widgets
        List<ItemInfo> handled = getRemains();
        Logger.info(TAG, "handle only DownloadCutInfo and AppWidget remain " + handled.size());
        handleItems(handled);
        // handle folder final
        Logger.info(TAG, "rebuildOriginFolderList ");
        rebuildOriginFolderList();
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so removals by later handling cannot disturb
     * this loop.
     */
    private List<ItemInfo> getRemains() {
        List<ItemInfo> remains = new ArrayList<>();
        for (ItemInfo info : mToBeHandledItems) {
            if (info instanceof DownloadCutInfo) {
                remains.add(info);
            } else if (isChangedWeatherWidget(info)) {
                Logger.info(TAG, "getRemains LauncherAppWidgetInfo " + info);
                remains.add(info);
            } else if (IS_DEBUG) {
                Logger.info(TAG, "getRemains ignore info " + info);
            }
        }
        return remains;
    }

    /**
     * Accepts a weather widget only if it sits on row 0 and spans either the backup or the current
     * column count. For example, with backup 4 columns and current 5, spanX 4 or 5 qualifies, but
     * 3 does not.
     */
    private static boolean isChangedWeatherWidget(ItemInfo item) {
        if (!WisdomLayoutUtil.isWeatherWidget(item)) {
            return false;
        }
        // weather widget on the first row spanning a whole row
        if (item.getCellY() != 0) {
            return false;
        }
        int maxNum = WisdomBackup.getInstance().getBackupInfo(Settings.getLauncherType()).getCellNumX();
        return item.getSpanX() == maxNum || item.getSpanX() == ModelWriter.getCellCountX();
    }

    /**
     * If the backup grid fits the current one (for example backup 4x6 on current 5x6), each
     * backed-up screen keeps its cell positions and unknown-screen items are packed onto screens
     * after them. Otherwise (for example 5x6 onto 4x6), all groups are merged and packed from
     * scratch.
     */
    private List<ScreenLayoutInfo> createScreens(List<ItemInfoGroup> itemGroupList) {
        List<ScreenLayoutInfo> screenLayoutInfos;
        int[] cellNum = mDataModel.getCellNum();
        int width = cellNum[0];
        int height = mDataModel.getCellNum()[1];
        boolean isCanLayout = width <= mCellNumX && height <= mCellNumY;
        Logger.info(TAG,
                "createScreens isCanLayout = " + isCanLayout + width + "*" + height + ",cur= " + mCellNumX
                        + "*" + mCellNumY);
        if (isCanLayout) {
            screenLayoutInfos = layoutItemGroups(itemGroupList);
            // Unknown-screen items always come after the ordered screens.
            screenLayoutInfos.addAll(layoutInvalidScreenItem());
        } else {
            screenLayoutInfos = layoutNoOrderItems();
        }
        Logger.info(TAG, "createScreens=" + screenLayoutInfos.size() + " isCanLayout = " + isCanLayout
                + width + "*" + height + ",cur= " + mCellNumX + "*" + mCellNumY);
        return screenLayoutInfos;
    }

    /**
     * Each backup folder is cloned, its span clamped to the current grid, and its preview placed
     * at the backed-up position. It is registered with an empty shortcut queue and passed to
     * resetFolder before shortcuts are added back. Folders leave mToBeHandledItems after the loop,
     * which iterates a snapshot.
     */
    private void handleOriginFolders() {
        List<ItemInfo> removedFolders = new ArrayList<>();
        for (ItemInfo info : mToBeHandledItems) {
            if (!(info instanceof FolderInfo)) {
                continue;
            }
            FolderInfo itemInfo = (FolderInfo) info;
            removedFolders.add(itemInfo);
            FolderInfo cloneInfo = PreviewItemUtils.createCopyFolderInfo(itemInfo);
            checkFolderCellNum(cloneInfo);
            PreviewItemInfo previewItemInfo = createPreviewItem(cloneInfo,
                    new GridCellIndex(cloneInfo.getContainer(), cloneInfo.getScreenId(), cloneInfo.getCellX(),
                            cloneInfo.getCellY()), cloneInfo.getExtendInfo());
            addPreviewToGroup(previewItemInfo);
            mPreviewFolders.put(cloneInfo.getId(), previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, "handleOrigin preview folder info " + previewItemInfo
                        + cloneInfo.getFolderShortcutList().size());
            }
            mBackupFolders.put(cloneInfo.getId(), cloneInfo);
            mToBeHandleFolderList.put(cloneInfo.getId(), new ArrayList<PreviewItemInfo>());
            resetFolder(cloneInfo);
        }
        mToBeHandledItems.removeAll(removedFolders);
    }

    /**
     * Null entries are skipped. Every preview that is produced is then checked for membership of a
     * backed-up folder.
     */
    private void handleItems(List<? extends ItemInfo> itemInfoList) {
        for (ItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            PreviewItemInfo info = handleItemInfo(itemInfo);
            checkFolderInfo(info);
        }
    }

    /**
     * Uses the backup container stored in the preview's grid index. Containers at or below zero
     * are desktop or dock positions, which are not queued. For example, a shortcut backed up
     * inside folder 42 is queued under 42 if folder 42 was cloned.
     */
    private void checkFolderInfo(PreviewItemInfo info) {
        if (info == null) {
            return;
        }
        GridCellIndex gridCellIndex = info.getGridCellIndex();
        if (gridCellIndex == null) {
            Logger.info(TAG, "checkFolderInfo no grid " + info.getItemInfo());
            return;
        }
        long parentId = gridCellIndex.getContainer();
        if (parentId <= 0) {
            if (IS_DEBUG) {
                Logger.info(TAG, "not in folder or stack or combine " + parentId + "->" + info);
            }
            return;
        }
        ItemInfo itemInfo = info.getItemInfo();
        if (itemInfo == null) {
            return;
        }
        // only shortcuts of a backed up folder are collected
        FolderInfo backupInfo = mBackupFolders.getOrDefault(parentId, null);
        if (backupInfo != null && itemInfo instanceof ShortcutInfo) {
            if (IS_DEBUG) {
                Logger.info(TAG, "checkFolderInfo " + parentId + "->" + info);
            }
            List<PreviewItemInfo> updateFolder = mToBeHandleFolderList.get(parentId);
            if (updateFolder != null) {
                updateFolder.add(info);
            }
        }
    }

    /**
     * For each cloned folder: reset it, create its icon, then add the queued shortcuts in index
     * order. A plain folder with nothing queued has its preview removed from its screen group. A
     * continuity folder is kept even when empty.
     */
    private void rebuildOriginFolderList() {
        for (Long folderId : mBackupFolders.keySet()) {
            FolderInfo myInfo = mBackupFolders.get(folderId);
            resetFolder(myInfo);
            CombineItemsUtil.createFolderIcon(myInfo, false);
            List<PreviewItemInfo> updateFolder = mToBeHandleFolderList.get(folderId);
            boolean isContinuity = CloudFolderUtil.isContinuityFolder(myInfo.getAppId());
            if (updateFolder == null || updateFolder.isEmpty()) {
                if (isContinuity) {
                    buildFolderInfo(updateFolder, myInfo);
                } else {
                    Logger.info(TAG, "rebuildOriginFolderList folder empty " + myInfo + isContinuity);
                    removePreviewFromGroup(mPreviewFolders.getOrDefault(folderId, null));
                }
            } else {
                Collections.sort(updateFolder, COMPARATOR);
                buildFolderInfo(updateFolder, myInfo);
            }
        }
    }

    /**
     * Points each shortcut's container at the folder and adds it without refreshing, then binds
     * the folder icon once after all have been added.
     */
    private void buildFolderInfo(List<PreviewItemInfo> updateFolder, FolderInfo myInfo) {
        long folderId = myInfo.getId();
        for (PreviewItemInfo previewItemInfo : updateFolder) {
            ItemInfo info = previewItemInfo.getItemInfo();
            if (info instanceof ShortcutInfo) {
                if (IS_DEBUG) {
                    Logger.info(TAG, "handleOriginFolderList add before" + folderId + "->" + info
                            + LauncherModel.getWorkspaceItems().size());
                }
                info.setContainer(myInfo.getId());
                myInfo.addNotRefreshCardfolderWorkspace((ShortcutInfo) info);
                if (IS_DEBUG) {
                    Logger.info(TAG, "handleOriginFolderList add after " + folderId + "->" + info
                            + LauncherModel.getWorkspaceItems().size());
                }
            }
        }
        FolderIcon folderIcon = myInfo.getFolderIcon();
        if (folderIcon != null) {
            folderIcon.bindFolderWorkspace(myInfo, false, -1, false);
        }
    }

    private void resetFolder(ItemInfo cloneInfo) {
        CombineItemsUtil.resetFolder(cloneInfo);
    }

    /**
     * 将 ItemInfo 信息、ShortcutInfo 的位置信息存进缓存
     *
     * @param info
     *            item信息
     * @return 预览信息
     */
    private PreviewItemInfo handleItemInfo(ItemInfo info) {
        // Folders return null because handleOriginFolders already placed them, and members of form
        // stacks or combinations return null as well. A matched item takes its backup container,
        // screen and cell. Example: a key found at screen 3, cell (1,2) lands in screen 3's group.
        // An unmatched item, or one failing the size check, goes to desktop screen -1, the
        // unknown-screen group. A matched backup entry is removed so getRemains cannot lay it out
        // twice.
        if (info instanceof FolderInfo) {
            Logger.info(TAG, "handleItemInfo ignore folder " + info);
            // do nothing for this case
            return null;
        }
        // 元服务 MaaS Item
        if (isItemInFormGroup(info)) {
            // do nothing for this case
            Logger.info(TAG, "handleItemInfo ignore isItemInFormGroup " + info);
            return null;
        }
        // 查找位置
        ItemInfo itemInBackup = getItemInBackup(info);
        GridCellIndex gridCellIndex = null;
        if (itemInBackup != null) {
            gridCellIndex = new GridCellIndex(itemInBackup.getContainer(), itemInBackup.getScreenId(),
                    itemInBackup.getCellX(), itemInBackup.getCellY());
            // Triggered when the item grew beyond its backed-up span, or when a form was backed up
            // inside a stack or combination.
            if (!checkFormCellIndexValid(itemInBackup, info)) {
                // not handle form layout, just reset form
                gridCellIndex = new GridCellIndex(-100L, -1L, 0, 0);
            }
        } else {
            gridCellIndex = new GridCellIndex(-100L, -1L, 0, 0);
        }
        Intent intent = getExtendInfo(itemInBackup, info);
        PreviewItemInfo previewInfo = createPreviewItem(info, gridCellIndex, intent);
        addPreviewToGroup(previewInfo);
        if (itemInBackup != null) {
            mToBeHandledItems.remove(itemInBackup);
        }
        if (IS_DEBUG) {
            Logger.info(TAG, "handleItemInfo key " + WisdomBackup.getItemKey(info) + "preview info "
                    + previewInfo + " itemInBackup " + itemInBackup);
        }
        return previewInfo;
    }

    /**
     * Forms keep their current extend info; other items prefer the backup's. The result is never
     * null, so callers can set it without checking.
     */
    private Intent getExtendInfo(ItemInfo itemInBackup, ItemInfo itemInfo) {
        Intent extendInfo;
        if (itemInfo instanceof IFormLayout) {
            extendInfo = itemInfo.getExtendInfo();
        } else {
            extendInfo = itemInBackup != null ? itemInBackup.getExtendInfo() : itemInfo.getExtendInfo();
        }
        if (extendInfo == null) {
            extendInfo = new Intent();
        }
        return extendInfo;
    }

    /**
     * The position is valid only if the item has not grown: current 4x2 against backup 2x2 fails,
     * while 2x2 against 4x2 passes. A form is also rejected when its backup copy sat inside a
     * stack or combination.
     */
    private boolean checkFormCellIndexValid(ItemInfo itemInBackup, ItemInfo itemInfo) {
        if (itemInfo.getSpanX() > itemInBackup.getSpanX()
                || itemInfo.getSpanY() > itemInBackup.getSpanY()) {
            Logger.info(TAG, "CellIndex size invalid  " + itemInfo + " itemInBackup " + itemInBackup);
            return false;
        }
        if (!(itemInfo instanceof IFormLayout)) {
            return true;
        }
        if (isItemInFormGroup(itemInBackup)) {
            Logger.info(TAG, "form CellIndex invalid  " + itemInfo + " itemInBackup " + itemInBackup);
            return false;
        }
        return true;
    }

    /**
     * Items of type 13 and continuity cuts are never grouped. Desktop items join their screen's
     * group, or the -1 group if that screen was not backed up. Other containers, such as folder
     * children, get no group and reach the layout only through their rebuilt folder.
     */
    private void addPreviewToGroup(PreviewItemInfo itemInfo) {
        ItemInfo info = itemInfo.getItemInfo();
        if (info.getItemType() == 13
                ||  info instanceof ContinuityCutInfo) {
            Logger.info(TAG, "no need add to group " + itemInfo);
            return;
        }
        long idx = itemInfo.getGridCellIndex().getContainer();
        long screenId = itemInfo.getGridCellIndex().getScreenId();
        // -100: desktop, -101: dock
        if (idx == -100L) {
            ItemInfoGroup group = mScreenMap.get(screenId);
            if (group == null) {
                Logger.warn(TAG, "screenId " + screenId + " use invalid screen " + itemInfo);
                screenId = -1L;
                group = mScreenMap.get(screenId);
            }
            if (group != null) {
                group.addItem(itemInfo);
            }
        } else if (idx == -101L) {
            mDockGroup.addItem(itemInfo);
        } else if (IS_DEBUG) {
            Logger.info(TAG, "no need to add container " + itemInfo);
        }
    }

    /**
     * A download is valid only while its app is still not installed. A shortcut naming a package
     * is invalid when that app no longer exists, while shortcuts with an empty package name are
     * kept. Every other type is valid.
     */
    private boolean isValidItem(ItemInfo itemInfo) {
        if (itemInfo instanceof DownloadCutInfo) {
            DownloadCutInfo download = (DownloadCutInfo) itemInfo;
            boolean valid = !PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
                    download.getDownloadAppId());
            if (!valid) {
                Logger.info(TAG, "download  is not exist ignore " + itemInfo);
            }
            return valid;
        }
        if (itemInfo instanceof ShortcutInfo) {
            if (!TextUtils.isEmpty(itemInfo.getInfoPackageName())
                    && !DeleteDropTarget.isExsitApp((ShortcutInfo) itemInfo)) {
                Logger.info(TAG, "app is not exist ignore " + itemInfo);
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors addPreviewToGroup's lookup, including the -1 fallback, so the removal reaches the
     * group the preview was added to.
     */
    private void removePreviewFromGroup(PreviewItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        GridCellIndex cellIndex = itemInfo.getGridCellIndex();
        if (cellIndex == null) {
            return;
        }
        long container = cellIndex.getContainer();
        long screenId = cellIndex.getScreenId();
        ItemInfoGroup group = null;
        if (container == -100L) {
            group = mScreenMap.get(screenId);
            if (group == null) {
                group = mScreenMap.get(-1L);
            }
        } else if (container == -101L) {
            group = mDockGroup;
        }
        if (group != null) {
            group.removeItem(itemInfo);
            Logger.info(TAG, "removePreviewFromGroup " + itemInfo);
        }
    }

    private static boolean isItemInFormGroup(ItemInfo item) {
        // -105: form stack, -106: form combination
        return item.getContainerType() == -105
                || item.getContainerType() == -106;
    }

    /**
     * 获取item的快照信息
     *
     * @param info
     *            item
     * @return 快照信息
     */
    private ItemInfo getItemInBackup(ItemInfo info) {
        String key = WisdomBackup.getItemKey(info);
        ItemInfo originInfo = mBackupInfos.get(key);
        // check form info
        if (originInfo == null && info instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) info;
            LauncherAbilityFormInfo backupFormInfo = mBackupFormInfos.get(formInfo.getId());
            if (backupFormInfo != null && backupFormInfo.equalsForm(formInfo)) {
                Logger.info(TAG, "backup form info need update from " + backupFormInfo.getFormId()
                        + " to " + formInfo.getFormId());
                originInfo = backupFormInfo;
            }
        }
        return originInfo;
    }

    private PreviewItemInfo createPreviewItem(ItemInfo itemInfo, GridCellIndex gridCellIndex, Intent intent) {
        // Copies the item's title onto the preview.
        PreviewItemInfo preview = new PreviewItemInfo<>(itemInfo);
        preview.setGridCellIndex(gridCellIndex);
        preview.setExtendInfo(intent);
        preview.setTitle(itemInfo.getTitle());
        return preview;
    }

    /**
     * Folders keep their own span but are clamped to the current grid. Forms take the device's
     * size for their form layout, also clamped. Other types are left untouched.
     */
    private void checkFolderCellNum(ItemInfo itemInfo) {
        int[] newSize = new int[] { itemInfo.getSpanX(), itemInfo.getSpanY() };
        if (itemInfo instanceof FolderInfo) {
            updateCell(itemInfo, newSize);
        } else if (itemInfo instanceof IFormLayout) {
            IFormLayout formItem = (IFormLayout) itemInfo;
            newSize = DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance())
                    .getAbilityFormSize(formItem.getFormLayout());
            updateCell(itemInfo, newSize);
        } else {
            Logger.dbg("no need checkFolderCellNum");
        }
    }

    /**
     * Leaves the span unchanged for a null item, a malformed size array, or a non-positive
     * dimension. For example, a 6x2 request on a 5x4 grid becomes 5x2.
     */
    private void updateCell(ItemInfo cloneInfo, int[] newSize) {
        if (cloneInfo == null) {
            return;
        }
        int[] oldSize = new int[] { cloneInfo.getSpanX(), cloneInfo.getSpanY() };
        if (newSize == null || newSize.length != 2) {
            return;
        }
        int tempX = newSize[0];
        int tempY = newSize[1];
        if (tempX > 0) {
            cloneInfo.setSpanX(Math.min(tempX, mCellNumX));
        }
        if (tempY > 0) {
            cloneInfo.setSpanY(Math.min(tempY, mCellNumY));
        }
        Logger.info(TAG, "updateCell " + cloneInfo + " cur=" + oldSize[0] + oldSize[1]
                + " new=" + cloneInfo.getSpanX() + "x" + cloneInfo.getSpanY());
    }

    /**
     * Walks screens in backup order and drops empty groups. Groups are taken only for ids in
     * mScreenOrders, and the unknown-screen group is laid out separately by
     * layoutInvalidScreenItem.
     */
    private List<ItemInfoGroup> createItemInfoGroups() {
        List<ItemInfoGroup> itemInfoGroups = new ArrayList<>(mScreenMap.size());
        for (long screenId : mScreenOrders.values()) {
            ItemInfoGroup group = mScreenMap.get(screenId);
            if (group == null || group.isEmpty()) {
                continue;
            }
            itemInfoGroups.add(group);
        }
        return itemInfoGroups;
    }

    private List<ScreenLayoutInfo> layoutItemGroups(List<ItemInfoGroup> itemInfoGroups) {
        // Each non-empty group becomes exactly one screen on the current grid, with its items at
        // their recorded cells.
        List<ScreenLayoutInfo> screenLayoutInfoList = new ArrayList<>(8);
        for (ItemInfoGroup itemInfoGroup : itemInfoGroups) {
            ScreenLayoutInfo layoutInfo = layoutItemGroup(itemInfoGroup, new int[] { mCellNumX, mCellNumY });
            if (layoutInfo != null) {
                screenLayoutInfoList.add(layoutInfo);
            }
        }
        return screenLayoutInfoList;
    }

    /**
     * Returns null for a malformed cell array or an empty group. Otherwise each item is placed by
     * ScreenLayoutInfo.layoutItem using its own grid index.
     */
    private ScreenLayoutInfo layoutItemGroup(ItemInfoGroup itemInfoGroup, int[] cells) {
        if (cells.length != 2) {
            return null;
        }
        int cellX = cells[0];
        int cellY = cells[1];
        if (IS_DEBUG) {
            Logger.info(TAG, "layoutItemGroup " + cellX + "*" + cellY);
        }
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(cellX, cellY);
        if (itemInfoGroup.isEmpty()) {
            return null;
        }
        for (PreviewItemInfo itemInfo : itemInfoGroup.getAllLayoutItems()) {
            screenLayoutInfo.layoutItem(itemInfo);
        }
        if (IS_DEBUG) {
            dumpLayoutItemGroup(itemInfoGroup, screenLayoutInfo);
        }
        return screenLayoutInfo;
    }

    /**
     * Skips the unknown-screen group when the screen map already exceeds the screen limit. The map
     * includes the -1 group: with a limit of 7, seven backed-up screens plus -1 make 8, and these
     * items are dropped.
     */
    private List<ScreenLayoutInfo> layoutInvalidScreenItem() {
        List<ScreenLayoutInfo> screenLayoutInfoList = new ArrayList<>();
        if (mScreenMap.size() > GridPagedWorkspace.getMaxScreen()) {
            Logger.info(TAG, "layoutInvalidScreenItem screen is full ignore invalid screenId");
            return screenLayoutInfoList;
        }
        ItemInfoGroup group = mScreenMap.get(-1L);
        if (group != null && !group.isEmpty()) {
            layoutGroupDirectly(screenLayoutInfoList, group);
        }
        Logger.info(TAG, "layoutInvalidScreenItem " + screenLayoutInfoList.size());
        return screenLayoutInfoList;
    }

    /**
     * Merges every screen group, including -1, in the concurrent map's iteration order, which is
     * not the backup screen order. Recorded positions are therefore not kept.
     */
    private List<ScreenLayoutInfo> layoutNoOrderItems() {
        List<ScreenLayoutInfo> screenLayoutInfoList = new ArrayList<>();
        ItemInfoGroup group = new ItemInfoGroup();
        for (ItemInfoGroup itemInfoGroup : mScreenMap.values()) {
            group.merge(itemInfoGroup);
        }
        layoutGroupDirectly(screenLayoutInfoList, group);
        Logger.info(TAG, "layoutNoOrderItems " + screenLayoutInfoList.size());
        return screenLayoutInfoList;
    }

    /**
     * GroupLayoutHelper packs the group into as many screens as it needs. Coordinates are set on
     * every result screen before they are appended to the caller's list.
     */
    private void layoutGroupDirectly(List<ScreenLayoutInfo> screenLayoutInfoList, ItemInfoGroup group) {
        GroupLayoutHelper layoutHelper = new GroupLayoutHelper(group, mCellNumX, mCellNumY);
        List<ScreenLayoutInfo> result = layoutHelper.layoutItems4NotCombined();
        for (ScreenLayoutInfo screenLayoutInfo : result) {
            screenLayoutInfo.setItemsCoordinate();
        }
        screenLayoutInfoList.addAll(result);
        if (IS_DEBUG && (!result.isEmpty())) {
            dumpLayoutItemGroup(group, result.get(0));
        }
    }

    @Override
    public ScreenLayoutInfo createDockLayout() {
        int[] cellNum = handleDockGroup();
        return layoutItemGroup(mDockGroup, cellNum);
    }

    /**
     * For dock items the backup screen id holds the slot index. Width is min(max dock icons, item
     * count); for example, 5 items with a maximum of 4 give a 4x1 grid. On a vertical dock the
     * grid becomes 1x4 and slots are reversed, so with 4 items slot 0 goes to row 3. Without a
     * launcher, the horizontal size is returned and positions are not rewritten.
     */
    private int[] handleDockGroup() {
        int[] cellNum = new int[2];
        List<PreviewItemInfo> itemsInGroup = mDockGroup.getAllLayoutItems();
        int iconCount = itemsInGroup.size();
        int maxDockIconNum = LauncherApplication.getDockMaxIconNum();
        cellNum[0] = Math.min(maxDockIconNum, iconCount);
        cellNum[1] = 1;
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return cellNum;
        }
        boolean isDockLand = Utilities.isVerticalDock(launcher);

        if (isDockLand) {
            cellNum = new int[] {1, cellNum[0]};
        }

        for (PreviewItemInfo itemInGroup : itemsInGroup) {
            GridCellIndex index = itemInGroup.getGridCellIndex();
            if (IS_DEBUG) {
                Logger.info(TAG, "handleDockGroup before preview " + itemInGroup);
            }
            if (index == null) {
                continue;
            }
            long screenId = index.getScreenId();
            // Items with an unknown (negative) slot keep their existing cell.
            if (screenId < 0) {
                continue;
            }
            int pos = Math.max(0, (int) screenId);
            if (isDockLand) {
                pos = Math.max(0, iconCount - 1 - pos);
                index.setCellX(0).setCellY(pos);
            } else {
                index.setCellY(0).setCellX(pos);
            }
            if (IS_DEBUG) {
                Logger.info(TAG, "handleDockGroup after preview " + itemInGroup);
            }
        }
        Logger.info(TAG, "handleDockGroup iconCount:" + iconCount + ",isDockLand:" + isDockLand);
        return cellNum;
    }

    /**
     * Debug-only dump of backup items, pending items and the current item lists.
     */
    private void dumpOriginAndCurrent() {
        for (ItemInfo info : mBackupInfos.values()) {
            Logger.info(TAG, "Maps: item " + info.toString());
        }
        for (ItemInfo info : mToBeHandledItems) {
            Logger.info(TAG, "mToBeHandledItems: item " + WisdomBackup.getItemKey(info) + "->" + info.toString());
            if (info instanceof FolderInfo) {
                Logger.info(TAG, "mToBeHandledItems: ->folder  " + ((FolderInfo) info).getFolderShortcutList().size());
            } else if (info instanceof FormStackInfo) {
                Logger.info(TAG, "mToBeHandledItems: ->FormStackInfo  " + ((FormStackInfo) info).getFormList().size());
            } else if (info instanceof FormCombinationInfo) {
                Logger.info(TAG, "mToBeHandledItems: ->FormCombinationInfo  "
                        + ((FormCombinationInfo) info).getChildList().size());
            }
        }
        Logger.info(TAG, "mCurrentWorkspaceItems size: " + mCurrentWorkspaceItems.size());
        for (ItemInfo info : mCurrentWorkspaceItems) {
            Logger.info(TAG, "mCurrentWorkspaceItems: item " + info.toString());
        }
        Logger.info(TAG, "mCurrentDockItems size: " + mCurrentDockItems.size());
        for (ItemInfo info : mCurrentDockItems) {
            Logger.info(TAG, "mCurrentDockItems: item " + info.toString());
        }
        Logger.info(TAG, "mAppWidget size: " + mAppWidgets.size());
        for (ItemInfo info : mAppWidgets) {
            Logger.info(TAG, "mAppWidgets: item " + info.toString());
        }
        Logger.info(TAG, "mWorkspaceAbilityForms size: " + mWorkspaceAbilityForms.size());
        for (ItemInfo info : mWorkspaceAbilityForms) {
            Logger.info(TAG, "mWorkspaceAbilityForms: item " + info.toString());
        }
        Logger.info(TAG, "mAllSystemSwitchInfo size: " + mAllSystemSwitchInfo.size());
        for (ItemInfo info : mAllSystemSwitchInfo) {
            Logger.info(TAG, "mAllSystemSwitchInfo: item " + info.toString());
        }
    }

    /**
     * Debug-only log pairing a group with the dump of the layout produced from it.
     */
    private void dumpLayoutItemGroup(ItemInfoGroup itemInfoGroup, ScreenLayoutInfo screenLayoutInfo) {
        Logger.info(TAG, "layoutItemGroup itemGroup "
                + itemInfoGroup.toString() + "-> screenLayoutInfo " + screenLayoutInfo.dump());
    }
}
