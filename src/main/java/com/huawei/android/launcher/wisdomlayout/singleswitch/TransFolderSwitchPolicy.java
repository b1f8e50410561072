/*
 * Builds candidate layouts for switching to a target screen by rearranging that screen's items. It
 * sorts the target screen's items into three groups: little folders, shortcuts grouped by primary
 * classification type, and everything else. Types with enough shortcuts may be folded into
 * classification card folders, and little folders may be converted into 2x2 card folders. Each way
 * of combining these choices becomes a source list, and each list is laid out on a fresh grid. The
 * layouts that fit are ranked and cut down to one screen for the main screen or two otherwise, and
 * their folders get icons. The fields are filled by initScreenInfo inside switchScreens, and
 * setIsMainScreen must be called before switchScreens because it changes both the layout mode and
 * the result count.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import android.content.Intent;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.classify.ClassificationType;
import com.huawei.android.launcher.wisdomlayout.classify.ClassifyUtil;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * 切换到目标屏时处理逻辑：
 * 把目标屏的控件和转成大卡片后的小文件夹和分类大卡片组合作为源screen list，按现有switchscreen逻辑切换
 * 如果当前正在重排的屏为目标页首页 则多加优先放在第1页的限制
 */
public class TransFolderSwitchPolicy implements IScreenSwitchPolicy {
    private static final String TAG = "TransFolderSwitchPolicy ";

    /**
     * Minimum number of shortcuts of one primary type before that type is offered as a
     * classification card folder; a type with fewer shortcuts joins mCommonItems instead, e.g. 5
     * shortcuts qualify and 3 do not.
     */
    private static final int CARD_FOLDER_COUNT_THRESHOLD = 4;

    /**
     * Most screens returned for a non-main screen; sortScreens also uses it as the free-row
     * threshold, where more than 2 free rows counts as enough space.
     */
    private static final int MAX_SWITCH_SCREEN_COUNT = 2;

    /**
     * Most screens returned when the rearranged screen is the main screen.
     */
    private static final int MAIN_SCREEN_SWITCH_SCREEN_COUNT = 1;

    /**
     * Items that appear unchanged in every candidate: items that are neither little folders nor
     * shortcuts, plus shortcuts of types below the card folder threshold.
     */
    private List<PreviewItemInfo> mCommonItems = new CopyOnWriteArrayList<>();

    /**
     * Little folders in the target screen's order; this order decides which of them
     * getConvertedSmallFolderGroups converts first.
     */
    private List<PreviewItemInfo> mLittleFolders = new LinkedList<>();

    /**
     * Every shortcut of the target screen, keyed by primary type, including types below the
     * threshold.
     */
    private Map<ClassificationType, List<PreviewItemInfo>> mTypeScreenShortcuts = new ConcurrentHashMap<>(8);

    /**
     * The entries of mTypeScreenShortcuts that reach the threshold; the same list objects are
     * shared, not copied.
     */
    private Map<ClassificationType, List<PreviewItemInfo>> mCardFolderGroup = new ConcurrentHashMap<>(8);

    /**
     * Selects the main screen layout path in getSwitchScreens and the one-screen limit in
     * getFinalSwitchScreens.
     */
    private boolean isMainScreen;

    @Override
    public List<ScreenLayoutInfo> switchScreens(ScreenLayoutInfo targetScreen) {
        if (targetScreen == null) {
            Logger.err(TAG, "switchScreens failed null layout");
            return Collections.emptyList();
        }
        // Must run before the group builders below, which read only the fields it fills.
        initScreenInfo(targetScreen);
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "mLittleFolders:%s, mCardFolderGroup key:%s, value:%s, mCommonItems:%s", Arrays
                    .toString(mLittleFolders.toArray(new PreviewItemInfo[0])), Arrays.toString(mCardFolderGroup
                    .keySet().toArray(new ClassificationType[0])), Arrays.toString(mCardFolderGroup.values()
                    .toArray()), Arrays.toString(mCommonItems.toArray(new PreviewItemInfo[0]))));
        }
        List<List<PreviewItemInfo>> cardFolderAndCommonGroups = getCardFolderAndCommonItemGroups();
        List<List<PreviewItemInfo>> littleFolderGroups = getConvertedSmallFolderGroups();
        List<ScreenLayoutInfo> switchScreenWithoutLittleFolders = getSwitchScreensWhenNoLittleFolderConvert(
                cardFolderAndCommonGroups);
        List<ScreenLayoutInfo> switchScreenWithoutCardFolders = getSwitchScreensWhenNoClassifyFolder(
                littleFolderGroups);
        // With no little folders there are no prefix candidates, so only the card folder family
        // can produce layouts.
        if (mLittleFolders.isEmpty()) {
            return getFinalSwitchScreens(switchScreenWithoutLittleFolders);
        }
        // With no qualifying types, getAllCardFolderCombine yields nothing, so only the little
        // folder family remains.
        if (mCardFolderGroup.isEmpty()) {
            return getFinalSwitchScreens(switchScreenWithoutCardFolders);
        }
        // Each pairing already holds every item, because the card side carries mCommonItems and
        // the loose shortcuts and the little folder side carries all folders.
        List<ScreenLayoutInfo> switchScreensWithAll = getAllChangedSwitchScreens(littleFolderGroups,
                cardFolderAndCommonGroups);
        switchScreensWithAll.addAll(switchScreenWithoutCardFolders);
        switchScreensWithAll.addAll(switchScreenWithoutLittleFolders);
        return getFinalSwitchScreens(switchScreensWithAll);
    }

    /**
     * Lays each source list out on a new empty grid sized by ModelWriter's cell counts and keeps
     * only the grids where layout succeeded, so the result can be shorter than the input or empty.
     */
    private List<ScreenLayoutInfo> getSwitchScreens(List<List<PreviewItemInfo>> sourceLists) {
        List<ScreenLayoutInfo> resultScreens = new ArrayList<>(8);
        for (List<PreviewItemInfo> previewItemInfoList : sourceLists) {
            ItemInfoGroup dependItemGroup = new ItemInfoGroup(previewItemInfoList);
            ScreenLayoutInfo targetScreen = new ScreenLayoutInfo(ModelWriter.getCellCountX(), ModelWriter
                    .getCellCountY());
            List<PreviewItemInfo> previewItemInfos = new ArrayList<>(dependItemGroup.getAllCalculateList());
            // A separate copy made before any attempt, so the fallback main screen attempt gets
            // its own full list no matter what the first call did with previewItemInfos.
            List<PreviewItemInfo> backupItemList = new ArrayList<>(previewItemInfos);
            boolean isTargetScreenPutList;
            if (isMainScreen) {
                // 有序放置到第一屏默认放置位置，如果第一屏放置不下，则逻辑排版
                isTargetScreenPutList = targetScreen.layoutItemOnMainScreen(dependItemGroup, previewItemInfos,
                    false, true);
                if (!isTargetScreenPutList) {
                    isTargetScreenPutList = targetScreen.layoutItemOnMainScreen(dependItemGroup, backupItemList,
                        false, false);
                }
            } else {
                // Screens other than the main screen use only the plain layout, with no preferred
                // positions.
                isTargetScreenPutList = targetScreen.layoutItem(dependItemGroup, previewItemInfos, false);
            }

            if (isTargetScreenPutList) {
                resultScreens.add(targetScreen);
            }
        }
        return resultScreens;
    }

    /**
     * Returns no more than the screen limit; an empty or null input gives an empty list.
     */
    private List<ScreenLayoutInfo> getFinalSwitchScreens(List<ScreenLayoutInfo> initialScreens) {
        if (CollectionUtil.isListEmpty(initialScreens)) {
            Logger.info(TAG, "getFinalSwitchScreens empty list");
            return Collections.emptyList();
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "getFinalSwitchScreens isMainScreen:%b, initialScreens:%d",
            isMainScreen, initialScreens.size()));
        int minNum = MAX_SWITCH_SCREEN_COUNT;
        if (isMainScreen) {
            minNum = MAIN_SCREEN_SWITCH_SCREEN_COUNT;
        }
        int size = initialScreens.size();
        // When the candidates already fit within the limit, the input list itself is returned
        // without sorting.
        if (size <= minNum) {
            checkAddFolderIcon(initialScreens);
            return initialScreens;
        }
        // Sorts in place and copies the leading entries; for a non-main screen with 5 candidates,
        // the 2 best ranked are kept.
        sortScreens(initialScreens);
        List<ScreenLayoutInfo> result = new ArrayList<>(initialScreens.subList(0, minNum));
        // Folder icons are prepared only for the screens that are returned.
        checkAddFolderIcon(result);
        return result;
    }

    /**
     * The comparator puts fuller screens first. When both screens have more than 2 free rows, the
     * higher max row wins, then the higher last-row column. When both have 2 or fewer free rows,
     * the column is compared first, then the row. In a mixed pair the one with fewer free rows
     * comes first: with 6 rows, a screen whose max row is 5 (1 free) sorts before one whose max
     * row is 2 (4 free).
     */
    private void sortScreens(List<ScreenLayoutInfo> initialScreens) {
        initialScreens.sort((first, second) -> {
            int totalRowCount = ModelWriter.getCellCountY();
            int firstMaxRow = first.getCurMaxRow();
            int secondMaxRow = second.getCurMaxRow();
            int firstRemainingRows = totalRowCount - firstMaxRow;
            int secondRemainingRows = totalRowCount - secondMaxRow;

            int firstMaxCol = first.getLastRowOccupiedCol();
            int secondMaxCol = second.getLastRowOccupiedCol();
            // both screen has enough space
            if (firstRemainingRows > MAX_SWITCH_SCREEN_COUNT && secondRemainingRows > MAX_SWITCH_SCREEN_COUNT) {
                // 有足够行，比较最大行
                if (firstMaxRow != secondMaxRow) {
                    return secondMaxRow - firstMaxRow;
                }
                return secondMaxCol - firstMaxCol;
            }
            // both screen don't have enough space
            if (firstRemainingRows <= MAX_SWITCH_SCREEN_COUNT && secondRemainingRows <= MAX_SWITCH_SCREEN_COUNT) {
                if (firstMaxCol != secondMaxCol) {
                    return secondMaxCol - firstMaxCol;
                }
                return secondMaxRow - firstMaxRow;
            }
            return firstRemainingRows - secondRemainingRows;
        });
    }

    /**
     * Visits every laid-out item of every kept screen.
     */
    private void checkAddFolderIcon(List<ScreenLayoutInfo> targetScreens) {
        for (ScreenLayoutInfo screen : targetScreens) {
            List<PreviewItemInfo> previewItemInfos = screen.getAllLayoutItems();
            for (PreviewItemInfo previewItemInfo : previewItemInfos) {
                checkAddFolderIcon(previewItemInfo);
            }
        }
    }

    /**
     * Applies only to folders that are not live folders. Each folder's shortcuts get their
     * container set to the folder id, so that shortcuts moved into generated or copied folders
     * point at their new owner, and then the icon is made sure to exist.
     */
    private void checkAddFolderIcon(PreviewItemInfo previewItemInfo) {
        if (previewItemInfo == null || previewItemInfo.getItemInfo() == null) {
            return;
        }
        ItemInfo itemInfo = previewItemInfo.getItemInfo();
        if (!(itemInfo instanceof FolderInfo) || CloudFolderUtil.isLiveFolder(itemInfo)) {
            return;
        }
        FolderInfo folderInfo = (FolderInfo)itemInfo;
        List<ShortcutInfo> folderShortcutList = folderInfo.getFolderShortcutList();
        for (ShortcutInfo shortcutInfo : folderShortcutList) {
            shortcutInfo.setContainer(folderInfo.getId());
        }
        checkCreateFolderIcon(folderInfo);
        previewItemInfo.setItemInfo(folderInfo);
    }

    /**
     * A folder without an icon gets its icon cells reset and a new icon. A card folder still
     * carrying an icon that is not a CardFolder also gets a new one; copyFolderInfo causes this,
     * because a converted little folder inherits the original little folder icon.
     */
    private void checkCreateFolderIcon(FolderInfo folderInfo) {
        FolderIcon folderIcon = folderInfo.getFolderIcon();
        if (folderIcon == null) {
            CombineItemsUtil.resetIconCellInFolder(folderInfo);
            CombineItemsUtil.createFolderIcon(folderInfo, true);
            return;
        }
        // 10: card folder item type
        if (folderInfo.getItemType() == 10
                && !(folderIcon instanceof CardFolder)) {
            CombineItemsUtil.createFolderIcon(folderInfo, true);
        }
    }

    /**
     * For each little folder prefix, adds the common items and every shortcut of the qualifying
     * types as loose icons, so no classification card folder is formed; an empty prefix list
     * yields no candidates.
     */
    private List<ScreenLayoutInfo> getSwitchScreensWhenNoClassifyFolder(
            List<List<PreviewItemInfo>> littleFolderGroups) {
        List<PreviewItemInfo> allClassifyFolders = new ArrayList<>(16);
        for (List<PreviewItemInfo> subItems : mCardFolderGroup.values()) {
            allClassifyFolders.addAll(subItems);
        }
        List<List<PreviewItemInfo>> sourceLists = new ArrayList<>(littleFolderGroups.size());
        for (List<PreviewItemInfo> littleFolders : littleFolderGroups) {
            List<PreviewItemInfo> sourceList = new ArrayList<>(littleFolders);
            sourceList.addAll(mCommonItems);
            sourceList.addAll(allClassifyFolders);
            sourceLists.add(sourceList);
        }
        return getSwitchScreens(sourceLists);
    }

    /**
     * Pairs each card folder subset list with all little folders left unconverted.
     */
    private List<ScreenLayoutInfo> getSwitchScreensWhenNoLittleFolderConvert(
            List<List<PreviewItemInfo>> groups) {
        List<List<PreviewItemInfo>> sourceLists = new ArrayList<>(groups.size());
        for (List<PreviewItemInfo> list : groups) {
            List<PreviewItemInfo> sourceList = new ArrayList<>(list);
            sourceList.addAll(mLittleFolders);
            sourceLists.add(sourceList);
        }
        return getSwitchScreens(sourceLists);
    }

    /**
     * Cross product of both families; with 3 card lists and 2 little folder lists this gives 6
     * source lists.
     */
    private List<ScreenLayoutInfo> getAllChangedSwitchScreens(List<List<PreviewItemInfo>> littleFolderGroups,
            List<List<PreviewItemInfo>> cardFolderGroups) {
        List<List<PreviewItemInfo>> sourceLists = new ArrayList<>(cardFolderGroups.size() * littleFolderGroups
                .size());
        for (List<PreviewItemInfo> littleList : littleFolderGroups) {
            for (List<PreviewItemInfo> cardList : cardFolderGroups) {
                List<PreviewItemInfo> sourceList = new ArrayList<>(littleList);
                sourceList.addAll(new ArrayList<>(cardList));
                sourceLists.add(sourceList);
            }
        }
        return getSwitchScreens(sourceLists);
    }

    /**
     * Sorts the target screen's items into the fields; null previews or previews without item info
     * are skipped, and the card folder split runs only after every item is classified.
     */
    private void initScreenInfo(ScreenLayoutInfo screenLayoutInfo) {
        List<PreviewItemInfo> previewItemInfos = screenLayoutInfo.getAllLayoutItems();
        for (PreviewItemInfo previewItemInfo : previewItemInfos) {
            if (previewItemInfo == null || previewItemInfo.getItemInfo() == null) {
                continue;
            }
            ItemInfo itemInfo = previewItemInfo.getItemInfo();
            // 2: little folder item type
            if (itemInfo.getItemType() == 2) {
                mLittleFolders.add(previewItemInfo);
                continue;
            }
            checkAddTypeList(previewItemInfo, itemInfo);
        }
        initCardFolderGroup();
    }

    /**
     * Only shortcuts are grouped by type. Their key is the primary type derived from the preview's
     * app type; any other item goes to mCommonItems.
     */
    private void checkAddTypeList(PreviewItemInfo previewItemInfo, ItemInfo itemInfo) {
        // 只缓存快捷方式的icon，不缓存文件夹
        if (itemInfo instanceof ShortcutInfo) {
            ClassificationType primaryAppType = ClassificationType.getPrimaryType(previewItemInfo.getAppType());
            // The getOrDefault followed by put makes sure a newly created list is stored in the
            // map for later shortcuts of the same type.
            List<PreviewItemInfo> subItems = mTypeScreenShortcuts.getOrDefault(primaryAppType, new ArrayList<>(8));
            subItems.add(previewItemInfo);
            mTypeScreenShortcuts.put(primaryAppType, subItems);
        } else {
            mCommonItems.add(previewItemInfo);
        }
    }

    /**
     * Splits the grouped shortcuts by the threshold: qualifying types are shared into
     * mCardFolderGroup, and the rest are flattened into mCommonItems.
     */
    private void initCardFolderGroup() {
        for (Map.Entry<ClassificationType, List<PreviewItemInfo>> entry : mTypeScreenShortcuts.entrySet()) {
            ClassificationType type = entry.getKey();
            List<PreviewItemInfo> items = entry.getValue();
            if (CollectionUtil.isListEmpty(items)) {
                continue;
            }
            if (items.size() >= CARD_FOLDER_COUNT_THRESHOLD) {
                mCardFolderGroup.put(type, items);
            } else {
                mCommonItems.addAll(items);
            }
        }
    }

    /**
     * For each type subset, builds folders for the types in it, then adds the common items and the
     * loose shortcuts of the other types. The empty subset is skipped, so n qualifying types give
     * 2^n - 1 lists, for example 3 lists for 2 types.
     */
    private List<List<PreviewItemInfo>> getCardFolderAndCommonItemGroups() {
        List<List<Integer>> appTypeCardFolderGroups = getAllCardFolderCombine();
        List<List<PreviewItemInfo>> sourceLists = new ArrayList<>(appTypeCardFolderGroups.size());
        for (List<Integer> excludedTypes : appTypeCardFolderGroups) {
            if (CollectionUtil.isListEmpty(excludedTypes)) {
                continue;
            }
            List<PreviewItemInfo> sourceList = generateCardFolders(excludedTypes);
            sourceList.addAll(mCommonItems);
            putExtraTypeIcons(sourceList, excludedTypes);
            sourceLists.add(sourceList);
        }
        return sourceLists;
    }

    /**
     * Skips the types whose index is in the list, because generateCardFolders has already put
     * their shortcuts inside a folder; adding them here would place them twice.
     */
    private void putExtraTypeIcons(List<PreviewItemInfo> sourceList, List<Integer> excludedTypes) {
        for (Map.Entry<ClassificationType, List<PreviewItemInfo>> entry : mCardFolderGroup.entrySet()) {
            if (excludedTypes.contains(entry.getKey().getIndex())) {
                continue;
            }
            sourceList.addAll(entry.getValue());
        }
    }

    /**
     * Candidate i converts the first i+1 little folders and keeps the rest. With three little
     * folders L1..L3 and their conversions C1..C3, this gives [C1,L2,L3], [C1,C2,L3] and
     * [C1,C2,C3].
     */
    private List<List<PreviewItemInfo>> getConvertedSmallFolderGroups() {
        if (CollectionUtil.isListEmpty(mLittleFolders)) {
            return Collections.emptyList();
        }
        List<PreviewItemInfo> cardFolders = getConvertedCardFolders();
        int cardFolderCount = cardFolders.size();
        int littleFolderCount = mLittleFolders.size();
        // The conversion skips entries that are null or are not FolderInfo, which would break the
        // index pairing between the two lists, so such a screen produces no little folder
        // candidates.
        if (cardFolderCount != littleFolderCount) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "getConvertedSmallFolderGroups cardFolders:%d", cardFolderCount));
            return Collections.emptyList();
        }
        List<List<PreviewItemInfo>> sourceLists = new ArrayList<>(littleFolderCount);
        int i = 0;
        while (i < littleFolderCount) {
            List<PreviewItemInfo> sourceList = new ArrayList<>(littleFolderCount);
            List<PreviewItemInfo> fromCardFolders = new ArrayList<>(cardFolders.subList(0, i + 1));
            List<PreviewItemInfo> fromLittleFolders = new ArrayList<>(mLittleFolders.subList(i + 1, littleFolderCount));
            sourceList.addAll(fromCardFolders);
            sourceList.addAll(fromLittleFolders);
            sourceLists.add(sourceList);
            i++;
        }
        return sourceLists;
    }

    /**
     * Converts copies, so the original little folders keep their item type and span while each
     * copy becomes a 2x2 card folder whose weight is computed from the copy.
     */
    private List<PreviewItemInfo> getConvertedCardFolders() {
        List<PreviewItemInfo> cardFolders = new ArrayList<>(mLittleFolders.size());
        for (PreviewItemInfo previewItemInfo : mLittleFolders) {
            if (previewItemInfo == null || previewItemInfo.getItemInfo() == null) {
                continue;
            }
            ItemInfo itemInfo = previewItemInfo.getItemInfo();
            if (!(itemInfo instanceof FolderInfo)) {
                continue;
            }
            FolderInfo sourceFolder = (FolderInfo)itemInfo;
            FolderInfo folderInfo = copyFolderInfo(sourceFolder);
            // 10: card folder item type
            folderInfo.setItemType(10);
            folderInfo.setSpanX(2).setSpanY(2);
            PreviewItemInfo item = new PreviewItemInfo<>(folderInfo, folderInfo.getDbTitle(), null);
            item.setWeight(WeightUtil.calculateItemWeight(folderInfo));
            cardFolders.add(item);
        }
        return cardFolders;
    }

    /**
     * 拷贝一份文件夹信息
     *
     * @param sourceFolder 文件夹
     * @return 返回拷贝后的文件夹信息
     */
    private FolderInfo copyFolderInfo(FolderInfo sourceFolder) {
        // Besides copyFrom, the title, database title, a new Intent built from the source intent,
        // and the source's FolderIcon reference are set explicitly.
        FolderInfo copyInfo = new FolderInfo();
        copyInfo.copyFrom(sourceFolder);
        copyInfo.setTitle(sourceFolder.getTitle());
        copyInfo.setDbTitle(sourceFolder.getDbTitle());
        copyInfo.setIntent(new Intent(sourceFolder.getIntent()));
        copyInfo.setFolderIcon(sourceFolder.getFolderIcon());
        // 将原文件夹的快捷方式放入拷贝后的文件夹中
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(sourceFolder.getFolderShortcutList());
        for (ShortcutInfo shortcutInfo : shortcutInfoList) {
            copyInfo.addNotRefreshCardfolderWorkspace(shortcutInfo);
        }
        return copyInfo;
    }

    /**
     * Creates one new folder for each listed type index, named by ClassifyUtil and filled with
     * that type's shortcuts only. Types with no items are skipped, and the weight is computed
     * after filling.
     */
    private List<PreviewItemInfo> generateCardFolders(List<Integer> excludedTypes) {
        List<PreviewItemInfo> cardFolders = new ArrayList<>(excludedTypes.size());
        for (Integer index : excludedTypes) {
            ClassificationType classificationType = ClassificationType.getTypeByIndex(index);
            List<PreviewItemInfo> subItems = mCardFolderGroup.get(classificationType);
            if (CollectionUtil.isListEmpty(subItems)) {
                continue;
            }
            FolderInfo folderInfo = CombineItemsUtil.createFolderInfo(true,
                    ClassifyUtil.getFolderName(classificationType));
            PreviewItemInfo previewItemInfo = new PreviewItemInfo<>(folderInfo);
            previewItemInfo.setTitle(folderInfo.getTitle());
            for (PreviewItemInfo item : subItems) {
                if (item.getItemInfo() instanceof ShortcutInfo) {
                    folderInfo.addNotRefreshCardfolderWorkspace((ShortcutInfo) item.getItemInfo());
                }
            }
            previewItemInfo.setWeight(WeightUtil.calculateItemWeight(folderInfo));
            cardFolders.add(previewItemInfo);
        }
        return cardFolders;
    }

    /**
     * Enumerates every subset of the qualifying type indices with a bitmask, where bit j includes
     * appTypeArr[j]. For types [a, b], the masks 0, 1, 2 and 3 give [], [a], [b] and [a, b]. The
     * empty subset is always first.
     */
    private List<List<Integer>> getAllCardFolderCombine() {
        int[] appTypeArr = initTypeArr();
        if (appTypeArr.length == 0) {
            return Collections.emptyList();
        }
        int total = 1 << appTypeArr.length;
        List<List<Integer>> result = new ArrayList<>(total);

        for (int i = 0; i < total; i++) {
            List<Integer> subList = new ArrayList<>(8);
            for (int j = 0; j < appTypeArr.length; j++) {
                if (((1 << j) & i) != 0) {
                    subList.add(appTypeArr[j]);
                }
            }
            result.add(subList);
        }
        return result;
    }

    /**
     * The indices follow the key set's iteration order, and that order only fixes which bit stands
     * for which type.
     */
    private int[] initTypeArr() {
        int size = mCardFolderGroup.size();
        int[] result = new int[size];
        List<ClassificationType> types = new ArrayList<>(mCardFolderGroup.keySet());
        for (int i = 0; i < size; i++) {
            result[i] = types.get(i).getIndex();
        }
        return result;
    }

    /**
     * Call before switchScreens, since it picks the main screen layout path and the one-screen
     * result limit.
     */
    public void setIsMainScreen(boolean mainScreen) {
        isMainScreen = mainScreen;
    }
}
