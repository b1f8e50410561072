/*
 * Builds launcher folders out of user-selected shortcut items and prepares the views that show
 * them. createFolderByIcons is the main path. It asks createFolderInfo for a new folder with an
 * id, titles, item type and span. It then moves each shortcut into that folder and zeroes the
 * shortcuts' grid positions with resetIconCellInFolder. Last, createFolderIcon and setFolderIcon
 * inflate either a card-folder view or a normal folder view. Binding to the workspace is a
 * separate, optional step. The span and occupied-size helpers turn a CombinedFolderType into grid
 * cells, and resetFolder tears down folders, form stacks and form combinations.
 */
package com.huawei.android.launcher.wisdomlayout.util;

import android.text.TextUtils;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.string.StringUtils;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;

import java.util.List;
import java.util.Optional;

/**
 * combine items util
 */
public class CombineItemsUtil {
    /**
     * create folderInfo by iconInfos, and add them to folder
     *
     * @param icons       user select icons
     * @param largeFolder decide create large folder or small folder
     * @param folderTitle user input folder title
     * @return created folder
     */
    public static Optional<PreviewItemInfo<FolderInfo>> createFolderByIcons(List<PreviewItemInfo<ShortcutInfo>> icons,
        boolean largeFolder, String folderTitle) {
        // An empty icon list, a missing launcher or an empty title returns an empty Optional, and
        // nothing is created or moved.
        if (CollectionUtil.isListEmpty(icons) || Launcher.getLauncher() == null || TextUtils.isEmpty(folderTitle)) {
            return Optional.empty();
        }
        FolderInfo createFolder = createFolderInfo(largeFolder, folderTitle);
        // Each shortcut is added to the folder and gets its container set to the folder id, so it
        // now belongs to the folder rather than its old parent.
        for (PreviewItemInfo<ShortcutInfo> cur : icons) {
            createFolder.add(cur.getItemInfo());
            cur.getItemInfo().setContainer(createFolder.getId());
        }
        // Grid positions are reset only after every shortcut has been added, because the reset
        // walks the folder's own shortcut list.
        resetIconCellInFolder(createFolder);
        // Passing false builds the folder view without binding it to the workspace, so the
        // returned preview is not yet placed on screen.
        createFolderIcon(createFolder, false);
        return Optional.of(new PreviewItemInfo<>(createFolder).setTitle(createFolder.getTitle()));
    }
    /**
     * A large folder maps to BIG (2x2 span, item type 10), and any other folder maps to DEFAULT
     * (1x1 span, item type 2).
     */
    public static FolderInfo createFolderInfo(boolean largeFolder, String folderTitle) {
        CombinedFolderType type = CombinedFolderType.DEFAULT;
        if (largeFolder) {
            type = CombinedFolderType.BIG;
        }
        return createFolderInfo(type, folderTitle);
    }

    public static FolderInfo createFolderInfo(CombinedFolderType folderType, String folderTitle) {
        FolderInfo folderInfo = new FolderInfo();
        LauncherProvider provider = LauncherApplication.getActiveInstance().getLauncherProvider();
        // When no provider is available, no new id is generated and the folder keeps whatever id
        // FolderInfo starts with.
        if (provider != null) {
            folderInfo.setId(provider.generateNewId(Settings.getLauncherType()));
        }
        String title = StringUtils.getDisplayTitle(folderTitle);
        String dbTitle = folderTitle;
        // The stored title keeps the raw input and appends the separator plus the display title,
        // unless the input already holds the separator. For example, "Work" becomes "Work++++"
        // followed by its display title.
        if (!dbTitle.contains("++++")) {
            dbTitle += ("++++" + title);
        }
        folderInfo.setTitle(title);
        folderInfo.setDbTitle(dbTitle);
        folderInfo.setContainer(-100L);
        // Every non-default type gets item type 10, which is the value setFolderIcon checks to
        // inflate the card-folder layout instead of the plain folder icon.
        if (folderType != CombinedFolderType.DEFAULT) {
            folderInfo.setItemType(10);
        } else {
            folderInfo.setItemType(2);
        }
        int[] spans = getCombinedFolderSpanSize(folderType);
        folderInfo.setSpanX(spans[0]).setSpanY(spans[1]);
        return folderInfo;
    }

    /**
     * get the default size according to folder type
     *
     * @param folderType FolderType
     * @return size for spanX / spanY
     */
    public static int[] getCombinedFolderSpanSize(CombinedFolderType folderType) {
        // The result is {spanX, spanY}. DEFAULT, and any type without its own case, stays 1x1,
        // while MIDDLE gives 2x1, MIDDLE_PORTRAIT gives 1x2 and BIG gives 2x2.
        int[] spans = new int[]{1, 1};
        switch (folderType) {
            case MIDDLE:
                spans = new int[]{2, 1};
                break;
            case BIG:
                spans = new int[]{2, 2};
                break;
            case MIDDLE_PORTRAIT:
                spans = new int[]{1, 2};
                break;
            default:
                break;
        }
        return spans;
    }

    /**
     * Returns the number of grid cells the type covers, which equals spanX times spanY from
     * getCombinedFolderSpanSize. For example, BIG is 2x2 = 4 and MIDDLE is 2x1 = 2. A null type
     * returns 0.
     */
    public static int getCombinedFolderOccupiedSize(CombinedFolderType type) {
        if (type == null) {
            return 0;
        }
        int size = 1;
        switch (type) {
            case MIDDLE:
            case MIDDLE_PORTRAIT:
                size = 2;
                break;
            case BIG:
                size = 4;
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * create folder icon for folderInfo
     * updateWorkspace true，bind the folder to workspace
     *
     * @param folderInfo    from icons
     * @param updateWorkspace should bind folder to workspace or not
     */
    public static void createFolderIcon(FolderInfo folderInfo, boolean updateWorkspace) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // The view is inflated against the launcher's workspace, so this needs a live launcher and
        // returns silently without one.
        setFolderIcon(folderInfo, launcher, launcher.getWorkspace());
        if (updateWorkspace) {
            bindFolderWorkspace(folderInfo);
        }
    }

    public static void bindFolderWorkspace(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        // This only acts if setFolderIcon has already attached a view to the folder, and otherwise
        // does nothing.
        FolderIcon folderIcon = folderInfo.getFolderIcon();
        if (folderIcon != null) {
            folderIcon.bindFolderWorkspace(folderInfo, false, -1, false);
        }
    }

    public static void setFolderIcon(FolderInfo folderInfo, Launcher launcher, Workspace workspace) {
        if (folderInfo == null || launcher == null || workspace == null) {
            Logger.err("CombineItemsUtil", "setFolderIcon error");
            return;
        }
        FolderIcon folderIcon;
        // Item type 10, set by createFolderInfo for all non-default types, selects the card-folder
        // layout, and every other type uses the plain folder icon layout.
        if (folderInfo.getItemType() == 10) {
            folderIcon = CardFolder.fromXml(R.layout.card_folder, launcher, workspace, folderInfo);
        } else {
            folderIcon = FolderIcon.fromXml(R.layout.folder_icon, launcher, workspace, folderInfo);
        }
        // The launcher receives long clicks on the new view, and the view is stored on the folder
        // so bindFolderWorkspace can find it later.
        folderIcon.setOnLongClickListener(launcher);
        folderInfo.setFolderIcon(folderIcon);
    }

    /**
     * For each of the three container kinds, listeners are dropped, the child list is emptied in
     * place and the view is detached. Anyone still holding that list sees it empty afterwards.
     * Other item types are only logged.
     */
    public static void resetFolder(ItemInfo itemInfo) {
        if (itemInfo instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) itemInfo;
            folder.clearListeners();
            folder.getFolderShortcutList().clear();
            folder.setFolderIcon(null);
        } else if (itemInfo instanceof FormStackInfo) {
            FormStackInfo formStackInfo = (FormStackInfo) itemInfo;
            formStackInfo.releasePageChangeListener();
            formStackInfo.getFormList().clear();
            formStackInfo.setStackGroup(null);
        } else if (itemInfo instanceof FormCombinationInfo) {
            FormCombinationInfo combinationInfo = (FormCombinationInfo) itemInfo;
            combinationInfo.clearListener();
            combinationInfo.getChildList().clear();
            combinationInfo.setGroupView(null);
        } else {
            Logger.dbg("no need to handle resetFolder " + itemInfo);
        }
    }

    /**
     * set screen and cell info of the icons within folder as zero
     *
     * @param folderInfo folderInfo
     */
    public static void resetIconCellInFolder(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        List<ShortcutInfo> children = folderInfo.getFolderShortcutList();
        if (CollectionUtil.isListEmpty(children)) {
            return;
        }
        Logger.info("resetIconCellInFolder " + folderInfo);
        for (ShortcutInfo item : children) {
            // Every child is moved to screen 0, cell (0,0). This drops the position it had before
            // joining the folder.
            item.setScreenId(0);
            item.setCellX(0);
            item.setCellY(0);
        }
    }

    /**
     * DEFAULT is the plain 1x1 folder, and every other value produces a type-10 card folder with a
     * larger span.
     */
    public enum CombinedFolderType {
        MIDDLE, BIG, DEFAULT, MIDDLE_PORTRAIT
    }
}
