/*
 * Builds a preview of the launcher's current workspace as one ScreenLayoutInfo per normal screen,
 * returned in workspace screen order. The constructor copies the origin grid cell of every item in
 * the widget, ability form, folder, non-live-icon, form stack and form combination lists inherited
 * from the base factory. createScreenLayout first makes an empty layout for each screen other than
 * plus screens, then puts each saved cell back on its item and lays the item into the layout of
 * its screen. Shortcuts with an original container type of zero or more are not laid out; they are
 * put back into the folders restored in the same pass.
 */
package com.huawei.android.launcher.wisdomlayout.original;

import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.AbsScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CurrentScreenLayoutFactory extends AbsScreenLayoutFactory {
    private static final String TAG = "CurrentScreenLayoutFactory ";

    /**
     * Item to a separate GridCell copied from its origin cell at construction. Later changes to
     * the item's own cell do not reach this copy. A ConcurrentHashMap gives no iteration order, so
     * items are later laid out in no fixed order.
     */
    private Map<ItemInfo, GridCell> mBackupItems = new ConcurrentHashMap<>(128);

    public CurrentScreenLayoutFactory() {
        // The copy is taken here, so the cells reflect the workspace when the factory is built,
        // not when createScreenLayout runs.
        initCurrentBackupItems();
    }

    private void initCurrentBackupItems() {
        List<ItemInfo> backupItems = new ArrayList<>(128);
        backupItems.addAll(mAppWidgets);
        backupItems.addAll(mWorkspaceAbilityForms);
        backupItems.addAll(mWorkspaceFolders);
        backupItems.addAll(mAllWorkspaceExceptLiveIcons);
        backupItems.addAll(mWorkspaceFormStacks);
        backupItems.addAll(mWorkspaceFormCombinations);

        // An item that appears in more than one list is stored once, with the cell copied on its
        // last put.
        for (ItemInfo info : backupItems) {
            GridCell srcGrid = new GridCell();
            srcGrid.copyFromOther(info.getOriginGridCell());
            mBackupItems.put(info, srcGrid);
        }
    }

    @Override
    public List<ScreenLayoutInfo> createScreenLayout() {
        // A missing launcher or workspace yields an empty list rather than an exception.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "createScreenLayout error for launcher null");
            return Collections.emptyList();
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.err(TAG, "createScreenLayout error for workspace null");
            return Collections.emptyList();
        }

        // The layouts must exist first, because placement drops any item whose screen id has no
        // layout.
        Map<Long, ScreenLayoutInfo> layoutMap = createLayoutInfo(workspace);
        layoutBackupItems2Screen(layoutMap, launcher, workspace);
        return generateResultScreen(workspace, layoutMap);
    }

    private List<ScreenLayoutInfo> generateResultScreen(Workspace workspace,
            Map<Long, ScreenLayoutInfo> layoutMap) {
        // The order is read again because the HashMap has no order. Ids that are in the order but
        // not in the map are skipped.
        List<Long> screenOrder = getScreenOrder(workspace);
        int screenSize = screenOrder.size();
        List<ScreenLayoutInfo> resultLayouts = new ArrayList<>(layoutMap.size());
        for (int i = 0; i < screenSize; i++) {
            long screenId = screenOrder.get(i);
            if (layoutMap.containsKey(screenId)) {
                resultLayouts.add(layoutMap.get(screenId));
            }
        }
        return resultLayouts;
    }

    private void layoutBackupItems2Screen(Map<Long, ScreenLayoutInfo> resultLayout,
            Launcher launcher, Workspace workspace) {
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(128);
        HashMap<Long, FolderInfo> folderMap = new HashMap<>(8);

        for (Map.Entry<ItemInfo, GridCell> item : mBackupItems.entrySet()) {
            ItemInfo info = item.getKey();
            GridCell inItem = item.getValue();
            // The saved cell is put back on the live item before its screen id is read. Each call
            // therefore overwrites whatever cell the item holds now.
            info.setGridCell(inItem);

            // These shortcuts are held back and never laid out on a screen. They are attached to
            // folders after the loop, once every folder has been registered, so the order in which
            // entries arrive does not matter.
            if (info.getOriginalContainerType() >= 0 && info instanceof ShortcutInfo) {
                shortcutInfoList.add((ShortcutInfo) info);
                continue;
            }

            long screenId = inItem.getScreenId();
            // For example, an item whose saved screen was a plus screen, or a screen no longer in
            // the order, is logged and dropped.
            if (!resultLayout.containsKey(screenId)) {
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "layoutBackupItems2Screen can't restore item:%s", info));
                continue;
            }

            handleFolderInfoBackup(launcher, workspace, folderMap, info);

            // layout item
            PreviewItemInfo generateInfo = generatePreviewItem(info);
            ScreenLayoutInfo parent = resultLayout.get(screenId);
            parent.layoutItem(generateInfo);
        }

        handleFolderContentBackup(shortcutInfoList,folderMap);

    }

    private PreviewItemInfo generatePreviewItem(ItemInfo info) {
        PreviewItemInfo<ItemInfo> generateInfo = new PreviewItemInfo<>(info);

        if (info instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) info;
            // A folder's preview takes its stored title only when that title is non-empty;
            // otherwise it keeps the preview's own default.
            if (!TextUtils.isEmpty(folderInfo.getDbTitle())) {
                generateInfo.setTitle(folderInfo.getDbTitle());
            }
        }
        return generateInfo;
    }

    private void handleFolderInfoBackup(Launcher launcher, Workspace workspace,
            Map<Long, FolderInfo> folderMap, ItemInfo value) {
        // Live folders are laid out but never registered, so shortcuts whose container is a live
        // folder are dropped later. Clearing the list first means it ends up holding only the
        // restored shortcuts, and a second call does not add duplicates.
        if (value instanceof FolderInfo && !CloudFolderUtil.isLiveFolder(value)) {
            FolderInfo folderInfo = (FolderInfo) value;
            CombineItemsUtil.setFolderIcon(folderInfo, launcher, workspace);
            folderInfo.getFolderShortcutList().clear();
            folderMap.put(folderInfo.getId(), folderInfo);
        }
    }

    private void handleFolderContentBackup(List<ShortcutInfo> shortcutInfoList,
            Map<Long, FolderInfo> folderMap) {
        for (ShortcutInfo shortcutInfo : shortcutInfoList) {
            // The shortcut's container value is matched against the folder ids collected during
            // the loop.
            ItemInfo shortcutParent = folderMap.get(shortcutInfo.getContainer());
            if (shortcutParent == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "handleFolderBackup can't restore to folder,%s", shortcutInfo));
                continue;
            }
            FolderInfo folderInfo = (FolderInfo) shortcutParent;
            folderInfo.getFolderShortcutList().add(shortcutInfo);
        }
    }

    private Map<Long, ScreenLayoutInfo> createLayoutInfo(Workspace workspace) {
        List<Long> screenOrder = getScreenOrder(workspace);
        int screenSize = screenOrder.size();
        Map<Long, ScreenLayoutInfo> layouts = new HashMap<>(screenSize);
        for (int i = 0; i < screenSize; i++) {
            long screenId = screenOrder.get(i);
            ScreenLayoutInfo screenLayoutInfo =
                    new ScreenLayoutInfo(ModelWriter.getCellCountX(),
                            ModelWriter.getCellCountY());
            // Indices count only non-plus screens, so the default index refers to the filtered
            // order.
            if (i == WisdomLayoutUtil.getDefaultScreenIndex()) {
                screenLayoutInfo.setIsDefaultPage(true);
            }

            screenLayoutInfo.setScreenId(screenId);
            layouts.put(screenId, screenLayoutInfo);
        }
        return layouts;
    }

    private List<Long> getScreenOrder(Workspace workspace) {
        // The model's order is copied so that removeIf does not change it.
        List<Long> screenOrder = new ArrayList<>(LauncherModel.getBgScreenOrder());
        screenOrder.removeIf(workspace::isPlusScreen);
        return screenOrder;
    }

}
