/*
 * Builds one new layout for a screen in which the existing items are packed into the right-hand
 * half and a replacement form is laid out from the grid's origin point. switchScreens resets
 * per-call state and copies the items into a group, with folders copied and remembered against
 * their source previews. layoutScreenInfo rejects screens with forms or widgets wider than the
 * half and fits the rest into a half-width grid. It then copies that grid into a full-size layout
 * from column startCol and places the form. Fitting either folds same-category icons into new
 * folders when the half overflows, or enlarges small folders into 2x2 card folders when space is
 * spare, trying card-folder counts from high to low; folder containers and icons are rebuilt last.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.classify.ClassificationType;
import com.huawei.android.launcher.wisdomlayout.classify.ClassifyUtil;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutPoint;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutFormUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the policy that lays out a screen's items on one half and puts a replaced form on the other half
 */
public class HalfScreenSwitchPolicy implements IScreenSwitchPolicy {
    private static final String TAG = "HalfScreenSwitchPolicy";

    /**
     * Minimum number of icons in one classification for getScatteredItems to fold them into a new
     * folder; smaller groups stay as loose icons.
     */
    private static final int FOLDER_ITEM_COUNT = 4;

    /**
     * Item type written by resizeFolderSize for a 1x1 folder, while ITEM_TYPE_CARD_FOLDER marks a
     * 2x2 card folder; isNeedCreateFolderIcon accepts only these two types.
     */
    private static final int ITEM_TYPE_FOLDER = 2;

    private static final int ITEM_TYPE_CARD_FOLDER = 10;

    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;

    private int mCellNumX;

    private int mCellNumY;

    /**
     * Columns of the half used for the items, the larger half when the width is odd: 5 columns
     * give 5 - 2 = 3, and 4 columns give 2.
     */
    private int mHalfCellNum;

    private ScreenLayoutInfo mOriginLayoutInfo;

    private ItemInfoGroup mItemGroup;

    /**
     * Folders created from icon categories; assigned only when folder-mode resizing finds a
     * layout, and given containers and icons at the end of layoutScreenInfo.
     */
    private List<PreviewItemInfo<FolderInfo>> mNewFolderList = new ArrayList<>();

    /**
     * The folder list whose sizes getLayoutInfoAfterResize last settled; its folder icons are
     * rebuilt where type or span differs from the source.
     */
    private List<PreviewItemInfo<FolderInfo>> mResizeFolderList = new ArrayList<>();

    /**
     * Maps each copied folder preview to the preview it was copied from, so
     * checkFolderIconAfterResize can tell whether resizing changed the folder.
     */
    private Map<PreviewItemInfo<FolderInfo>, PreviewItemInfo<FolderInfo>> mPreviewFolders =
        new ConcurrentHashMap<>();

    /**
     * Returns an empty list for null input or when layoutScreenInfo finds no fitting layout,
     * otherwise a list holding the single new layout.
     */
    @Override
    public List<ScreenLayoutInfo> switchScreens(ScreenLayoutInfo originLayoutInfo) {
        if (originLayoutInfo == null) {
            Logger.err(TAG, "switchScreens failed null layout");
            return Collections.emptyList();
        }
        List<ScreenLayoutInfo> list = new ArrayList<>();
        mOriginLayoutInfo = originLayoutInfo;
        initItemGroup();
        originLayoutInfo.dumpScreenInfo("start layoutInfo:");

        Optional<ScreenLayoutInfo> optional = layoutScreenInfo(mItemGroup);
        if (optional.isPresent()) {
            list.add(optional.get());
            optional.get().dumpScreenInfo("final layoutInfo:");
        }
        return list;
    }

    private Optional<ScreenLayoutInfo> layoutScreenInfo(ItemInfoGroup group) {
        int halfNum = mHalfCellNum;
        // Checked before any layout work, since a form or widget wider than the half can never be
        // placed in it.
        if (isLargerFaExist(group, halfNum)) {
            Logger.info(TAG, "layoutScreenInfo has fa larger than layoutCol " + halfNum);
            return Optional.empty();
        }

        Optional<ScreenLayoutInfo> halfLayoutOptional = layoutHalfScreenInfo(group);
        if (!halfLayoutOptional.isPresent()) {
            Logger.info(TAG, "not half layoutScreenInfo " + halfNum);
            return Optional.empty();
        }
        if (IS_DEBUG) {
            halfLayoutOptional.get().dumpScreenInfo("half layoutScreenInfo:");
        }

        ScreenLayoutInfo layoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);

        // The half sits against the right edge: with 5 columns and a half of 3, copying starts at
        // column 2.
        int startCol = mCellNumX - mHalfCellNum;
        boolean isCopied = layoutInfo.copyFromStartPoint(new LayoutPoint(mCellNumY, mCellNumX, 0, startCol),
            halfLayoutOptional.get());
        Logger.info(TAG, "copy half layoutScreenInfo from " + startCol + isCopied);

        if (!isCopied) {
            return Optional.empty();
        }
        if (IS_DEBUG) {
            layoutInfo.dumpScreenInfo("after copy half layoutScreenInfo:");
        }

        // getReplacedForm receives startCol as its maxColumn argument; when no form can be made
        // the whole switch yields no layout.
        boolean isSuccess = layoutReplacedFa(layoutInfo, startCol);
        Logger.info(TAG, "replace widget to form " + isSuccess);
        if (!isSuccess) {
            return Optional.empty();
        }

        if (IS_DEBUG) {
            layoutInfo.dumpScreenInfo("after layout replaced form:");
        }

        // Order matters: new folders first get their icons' container set and icons built, then
        // resized folders have stale icons cleared, so the second checkCreateFolder rebuilds
        // exactly those.
        checkCreateFolder(mNewFolderList, true);
        checkFolderIconAfterResize(mResizeFolderList);
        checkCreateFolder(mResizeFolderList, false);

        return Optional.of(layoutInfo);
    }

    private boolean layoutReplacedFa(ScreenLayoutInfo layoutInfo, int startCol) {
        Optional<PreviewItemInfo<LauncherAbilityFormInfo>> optionalForm = getReplacedForm(startCol);
        if (optionalForm.isPresent()) {
            PreviewItemInfo<LauncherAbilityFormInfo> form = optionalForm.get();
            // The form is flagged as temporary for this layout before it is placed at the grid's
            // origin point.
            form.getItemInfo().setIsTempForWisdomLayout(true);
            layoutInfo.layoutItem(form, new LayoutPoint(mCellNumY, mCellNumX, 0, 0));
            return true;
        }
        return false;
    }

    private boolean isLargerFaExist(ItemInfoGroup group, int cellNumX) {
        for (PreviewItemInfo item : group.getSpanSortedFormsWidgets()) {
            ItemInfo info = item.getItemInfo();
            if (info == null) {
                continue;
            }
            int spanX = info.getSpanX();
            // The span from the original grid cell, when present, overrides the current span, so a
            // widget is judged by its original width.
            GridCell cell = info.getOriginGridCell();
            if (cell != null) {
                spanX = cell.getSpanX();
            }
            if (spanX > cellNumX) {
                return true;
            }
        }
        return false;
    }

    private Optional<ScreenLayoutInfo> layoutHalfScreenInfo(ItemInfoGroup group) {
        List<PreviewItemInfo> itemList = getCalculateList(group);
        // The probe grid is half width but tall enough for the maximum number of screens, so every
        // item can be placed and the row counts show how far the items overflow one screen height.
        ScreenLayoutInfo halfLayoutInfo = new ScreenLayoutInfo(mHalfCellNum, mCellNumY * GridPagedWorkspace.getMaxScreen());
        halfLayoutInfo.layoutItem(group, itemList, false);
        int rowCard = halfLayoutInfo.getCurMaxCardRow();
        int rowAll = halfLayoutInfo.getCurMaxRow();
        Logger.info(TAG, "layoutHalfScreenInfo rowCard=" + rowCard + "rowAll=" + rowAll);
        // Too many card rows abandon the switch; an overflow only in the total row count is
        // handled by folding icons into folders, and a fit leaves room to enlarge folders, falling
        // back to the probe layout when enlarging finds nothing.
        if (rowCard > mCellNumY) {
            return Optional.empty();
        }
        if (rowAll > mCellNumY) {
            return getFolderScreenInfo(group);
        }

        Optional<ScreenLayoutInfo> optional = getLessScreenInfo(group);
        if (!optional.isPresent()) {
            optional = Optional.of(halfLayoutInfo);
        }
        return optional;
    }

    private Optional<ScreenLayoutInfo> getLessScreenInfo(ItemInfoGroup group) {
        // Live folders are skipped; plain folders become candidates for enlarging, while existing
        // card folders only add their area, e.g. one 2x2 card folder adds 4.
        List<PreviewItemInfo<FolderInfo>> folders = group.getFolders();
        int occupySize = 0;
        List<PreviewItemInfo<FolderInfo>> smallFolderList = new ArrayList<>();
        for (PreviewItemInfo<FolderInfo> item : folders) {
            FolderInfo folderInfo = item.getItemInfo();
            if (folderInfo == null || CloudFolderUtil.isLiveFolder(folderInfo)) {
                continue;
            }
            if (folderInfo.getItemType() == ITEM_TYPE_FOLDER) {
                smallFolderList.add(item);
            } else if (folderInfo.getItemType() == ITEM_TYPE_CARD_FOLDER) {
                occupySize += folderInfo.getSpanX() * folderInfo.getSpanY();
            }
        }
        int size = mHalfCellNum * mCellNumY;
        // A negative delta is the count of spare cells; turning a 1x1 folder into a 2x2 card
        // folder uses 3 more cells, so 7 spare cells ask for 7 / 3 = 2 card folders, and fewer
        // than 3 spare still try one.
        int delta = group.getTotalOccupiedSize() - (size - occupySize);
        if (delta >= 0) {
            return Optional.empty();
        }
        int resizeFolderCount = Math.max(1, -delta / 3);
        Logger.info(TAG, "smallFolder=" + smallFolderList.size() + ", delta=" + delta + ",resize=" + resizeFolderCount);
        Optional<ScreenLayoutInfo> optional = getLayoutInfoAfterResize(group, smallFolderList, group.getShortcuts(),
            resizeFolderCount, false);
        if (!optional.isPresent()) {
            Logger.info(TAG, "getLessScreenInfo finalScreenLayoutInfo null ");
            // Without a fitting layout every candidate folder is set back to a 1x1 plain folder.
            resizeFolderSize(smallFolderList, 0);
        }
        return optional;
    }

    private Optional<ScreenLayoutInfo> getFolderScreenInfo(ItemInfoGroup group) {
        int size = mHalfCellNum * mCellNumY;
        // Cells left after forms, widgets and folders; every classification needs at least one of
        // them, so more classifications than remaining cells fail early.
        int remain = size - group.getFormWidgetFolderSize();

        HashMap<ClassificationType, List<PreviewItemInfo<ShortcutInfo>>> iconMap = splitIcons(group);
        if (iconMap.size() > remain) {
            Logger.info(TAG, "remain " + remain + "but icon need " + iconMap.size());
            return Optional.empty();
        }

        List<PreviewItemInfo<FolderInfo>> folderList = new ArrayList<>();
        List<PreviewItemInfo<ShortcutInfo>> iconList = new ArrayList<>();
        getScatteredItems(iconMap, folderList, iconList);

        int allNeedCount = folderList.size() + iconList.size();
        // A 2x2 card folder takes 4 cells, so the cells left after loose icons bound the
        // card-folder count: remain 10 with 3 loose icons gives (10 - 3) / 4 = 1.
        int maxCardFolderCount = (remain - iconList.size()) / 4;
        Logger.info(TAG, "folderList=" + folderList.size() + ",iconList=" + iconList.size() + ",maxCardFolderCount="
            + maxCardFolderCount);
        // Each new folder and loose icon needs at least one cell, so their sum must not exceed the
        // remaining cells; passing this check also keeps maxCardFolderCount non-negative.
        if (allNeedCount > remain) {
            Logger.info(TAG, "remain " + remain + "but folder & icon need " + allNeedCount);
            return Optional.empty();
        }

        return getLayoutInfoAfterResize(group, folderList, iconList, maxCardFolderCount, true);
    }

    /**
     * Tries every card-folder count from resizeCount down to 0, resizing the first that many
     * folders to 2x2 and laying all items on a one-screen half grid. Among the layouts that fit,
     * the one reaching the highest row wins, with ties going to the larger count. Because the loop
     * ends with count 0 applied, the winning count is applied again before returning.
     * mResizeFolderList is updated only when some layout fits.
     */
    private Optional<ScreenLayoutInfo> getLayoutInfoAfterResize(ItemInfoGroup group, List<PreviewItemInfo<FolderInfo>> newFolderList,
        List<PreviewItemInfo<ShortcutInfo>> iconList, int resizeCount, boolean isFolderResize) {
        ScreenLayoutInfo finalScreenLayoutInfo = null;
        int finalCardNum = -1;
        for (int cardCount = resizeCount; cardCount >= 0; cardCount--) {
            resizeFolderSize(newFolderList, cardCount);
            List<PreviewItemInfo> itemList = new ArrayList<>();
            // Folder mode lays out forms, widgets and existing folders first, then the new folders
            // and loose icons; otherwise the group's own items, whose folders were resized in
            // place, are sorted by weight.
            if (isFolderResize) {
                itemList.addAll(group.getSpanSortedFormsWidgetsFolders());
                itemList.addAll(newFolderList);
                itemList.addAll(iconList);
            } else {
                itemList.addAll(group.getAllCalculateList());
                itemList.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
            }
            ScreenLayoutInfo testLayoutInfo = new ScreenLayoutInfo(mHalfCellNum, mCellNumY);
            boolean canLayout = testLayoutInfo.layoutItem(group, itemList, false);
            int rowAll = testLayoutInfo.getCurMaxRow();
            if (IS_DEBUG) {
                Logger.info(TAG, "canLayout " + canLayout + " rowAll" + rowAll + "cellNumX=" + mHalfCellNum);
                testLayoutInfo.dumpScreenInfo("check folderCount end:");
            }
            if (canLayout && rowAll <= mCellNumY
                && (finalScreenLayoutInfo == null || rowAll > finalScreenLayoutInfo.getCurMaxRow())) {
                finalCardNum = cardCount;
                finalScreenLayoutInfo = testLayoutInfo;
                if (isFolderResize) {
                    mNewFolderList = newFolderList;
                }
            }
        }
        if (finalScreenLayoutInfo != null) {
            Logger.info(TAG, "getLayoutInfoAfterResize final card folder=" + finalCardNum + " folderList=" + newFolderList.size());
            resizeFolderSize(newFolderList, finalCardNum);
            mResizeFolderList = newFolderList;
        }
        return finalScreenLayoutInfo == null ? Optional.empty() : Optional.of(finalScreenLayoutInfo);
    }

    private void checkFolderIconAfterResize(List<PreviewItemInfo<FolderInfo>> folders) {
        for (PreviewItemInfo<FolderInfo> item : folders) {
            if (item == null) {
                continue;
            }
            // Only copied folders have a source preview; folders created from icon categories find
            // none and are skipped.
            PreviewItemInfo<FolderInfo> original = mPreviewFolders.getOrDefault(item, null);
            if (original == null) {
                continue;
            }
            FolderInfo curFolder = item.getItemInfo();
            FolderInfo originFolder = original.getItemInfo();
            if (curFolder == null || originFolder == null) {
                continue;
            }
            // A changed type or span makes the old folder icon wrong, so it is cleared for
            // checkCreateFolder to rebuild.
            if (curFolder.getItemType() != originFolder.getItemType() || curFolder.getSpanX() != originFolder.getSpanX()
                || curFolder.getSpanY() != originFolder.getSpanY()) {
                Logger.info(TAG, "need refresh folder icon curFolder=" + curFolder + curFolder.getFolderShortcutList().size());
                curFolder.setFolderIcon(null);
            }
        }
    }

    private void getScatteredItems(HashMap<ClassificationType, List<PreviewItemInfo<ShortcutInfo>>> srcIconMap,
        List<PreviewItemInfo<FolderInfo>> outFolderList, List<PreviewItemInfo<ShortcutInfo>> outIconList) {
        // HashMap iteration order is unspecified, so the order of new folders, and thus which ones
        // resizeFolderSize enlarges first, does not follow the order of the icons.
        for (Map.Entry<ClassificationType, List<PreviewItemInfo<ShortcutInfo>>> entry : srcIconMap.entrySet()) {
            List<PreviewItemInfo<ShortcutInfo>> items = entry.getValue();
            ClassificationType type = entry.getKey();
            if (items == null || items.isEmpty()) {
                continue;
            }
            if (items.size() >= FOLDER_ITEM_COUNT) {
                FolderInfo folderInfo = CombineItemsUtil.createFolderInfo(false, ClassifyUtil.getFolderName(type));
                Optional<PreviewItemInfo> optional = PreviewItemUtils.createPreview(folderInfo);
                // When no preview can be made for the folder, that category's icons go into
                // neither output list.
                if (!optional.isPresent()) {
                    continue;
                }
                outFolderList.add(optional.get());
                for (PreviewItemInfo<ShortcutInfo> icon : items) {
                    folderInfo.addNotRefreshCardfolderWorkspace(icon.getItemInfo());
                }
                // The weight is computed only after all of the category's icons are added to the
                // folder.
                optional.get().setWeight(WeightUtil.calculateItemWeight(folderInfo));
            } else {
                outIconList.addAll(items);
            }
        }
    }

    /**
     * Folders before index cardFolderCount become 2x2 card folders and the rest 1x1 plain folders;
     * entries without a FolderInfo are skipped but still use up an index, and a count of 0 makes
     * every folder plain.
     */
    private void resizeFolderSize(List<PreviewItemInfo<FolderInfo>> folders, int cardFolderCount) {
        for (int index = 0; index < folders.size(); index++) {
            PreviewItemInfo<FolderInfo> item = folders.get(index);
            FolderInfo folderInfo = item.getItemInfo();
            if (folderInfo == null) {
                continue;
            }
            if (index < cardFolderCount) {
                folderInfo.setItemType(ITEM_TYPE_CARD_FOLDER);
                folderInfo.setSpanX(2).setSpanY(2);
            } else {
                folderInfo.setItemType(ITEM_TYPE_FOLDER);
                folderInfo.setSpanX(1).setSpanY(1);
            }
            if (IS_DEBUG) {
                Logger.info(TAG, "refresh folderInfo " + folderInfo + folderInfo.getFolderShortcutList().size());
            }
        }
    }

    private Optional<PreviewItemInfo<LauncherAbilityFormInfo>> getReplacedForm(int maxColumn) {
        return WisdomLayoutFormUtil.createReplacedForm(maxColumn);
    }

    /**
     * needCreate is true only for folders built from icons, whose icons first get their folder
     * cells reset and their container set to the folder id; an icon is built only where
     * isNeedCreateFolderIcon finds none.
     */
    private void checkCreateFolder(List<PreviewItemInfo<FolderInfo>> newFolderList, boolean needCreate) {
        if (CollectionUtil.isListEmpty(newFolderList)) {
            return;
        }
        for (PreviewItemInfo<FolderInfo> previewInfo : newFolderList) {
            FolderInfo folderInfo = previewInfo.getItemInfo();
            if (needCreate) {
                refreshIconContainerInFolder(folderInfo);
            }
            if (isNeedCreateFolderIcon(folderInfo)) {
                if (IS_DEBUG) {
                    Logger.info(TAG, "buildFolderIcons Icon " + folderInfo);
                }
                CombineItemsUtil.createFolderIcon(folderInfo, needCreate);
            }
        }
    }

    private void refreshIconContainerInFolder(FolderInfo folderInfo) {
        List<ShortcutInfo> items = folderInfo.getFolderShortcutList();
        if (CollectionUtil.isListEmpty(items)) {
            return;
        }
        CombineItemsUtil.resetIconCellInFolder(folderInfo);
        for (ShortcutInfo icon : items) {
            icon.setContainer(folderInfo.getId());
            if (IS_DEBUG) {
                Logger.info(TAG, "refreshIconContainerInFolder icon " + icon);
            }
        }
    }

    private boolean isNeedCreateFolderIcon(FolderInfo folderInfo) {
        return (folderInfo.getItemType() == ITEM_TYPE_CARD_FOLDER || folderInfo.getItemType() == ITEM_TYPE_FOLDER)
            && folderInfo.getFolderIcon() == null;
    }

    private HashMap<ClassificationType, List<PreviewItemInfo<ShortcutInfo>>> splitIcons(ItemInfoGroup group) {
        List<PreviewItemInfo<ShortcutInfo>> iconList = group.getShortcuts();
        HashMap<ClassificationType, List<PreviewItemInfo<ShortcutInfo>>> iconMap = new HashMap<>();
        for (PreviewItemInfo<ShortcutInfo> preview : iconList) {
            if (preview == null) {
                continue;
            }
            // Icons are grouped by classification type; HashMap allows a null key, so icons
            // without a type form one group.
            ClassificationType type = preview.getClassificationType();
            if (IS_DEBUG) {
                Logger.info(TAG, "splitIcons " + type + preview);
            }
            List<PreviewItemInfo<ShortcutInfo>> items = iconMap.get(type);
            if (items == null) {
                items = new ArrayList<>();
                iconMap.put(type, items);
            }
            items.add(preview);
        }
        return iconMap;
    }

    private List<PreviewItemInfo> getCalculateList(ItemInfoGroup group) {
        return group.getAllCalculateList();
    }

    private void initItemGroup() {
        // State from an earlier call is cleared so folders and lists from a previous screen are
        // not carried into this one.
        mPreviewFolders.clear();
        mNewFolderList = new ArrayList<>();
        mResizeFolderList = new ArrayList<>();
        mCellNumX = mOriginLayoutInfo.getCellNumX();
        mCellNumY = mOriginLayoutInfo.getCellNumY();
        mHalfCellNum = mCellNumX - (mCellNumX / 2);
        mItemGroup = createItemInfoGroup(mOriginLayoutInfo.getAllLayoutItems());
        if (IS_DEBUG) {
            Logger.info(TAG, "initItemGroup folders " + mPreviewFolders.size() + " group:" + mItemGroup);
        }
    }

    private ItemInfoGroup createItemInfoGroup(List<PreviewItemInfo> items) {
        ItemInfoGroup group = new ItemInfoGroup();
        for (PreviewItemInfo item : items) {
            addPreviewToGroup(item, group);
        }
        return group;
    }

    private void addPreviewToGroup(PreviewItemInfo preview, ItemInfoGroup group) {
        ItemInfo originItem = preview.getItemInfo();
        if (originItem == null) {
            return;
        }
        Optional<PreviewItemInfo> result;
        // Non-live folders are copied and the copy is mapped to its source preview, so resizing
        // edits the copy; other items get a plain preview.
        if (originItem instanceof FolderInfo && !CloudFolderUtil.isLiveFolder(originItem)) {
            result = PreviewItemUtils.createCopyFolderPreview((FolderInfo) originItem);
            if (result.isPresent()) {
                mPreviewFolders.put(result.get(), preview);
            }
        } else {
            result = PreviewItemUtils.createPreview(preview);
        }
        if (!result.isPresent()) {
            return;
        }
        // A weather widget at the top of the screen is left out of the group, so the half layout
        // never contains it.
        if (WisdomLayoutUtil.isWeatherWidgetOnScreenTop(originItem)) {
            return;
        }
        group.addItem(result.get());
    }
}
