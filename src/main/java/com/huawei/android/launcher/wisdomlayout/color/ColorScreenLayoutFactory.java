/*
 * Sorts the workspace items into groups by color and turns those groups into a list of screen
 * layouts. The items are icons, live folders, widgets, ability forms, form stacks and form
 * combinations. createScreenLayout runs the whole pipeline in a fixed order: split into
 * mColorSplitMap, merge sparse groups into one mixed group, compute layout status, sort by use
 * weight, build the default first screen, add temporary forms and folders, pair half-screen
 * groups, re-sort, then lay out through the base class. The add-form counter in ScreenLayoutUtil
 * is shared state: canAddThemeForm and getFormSize read it, and createNewAbilityForm raises it.
 * Later groups therefore see the forms that earlier groups received.
 */
package com.huawei.android.launcher.wisdomlayout.color;

import android.content.Intent;
import android.util.Pair;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.BaseScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.layout.GroupLayoutHelper;
import com.huawei.android.launcher.wisdomlayout.layout.GroupLayoutStatus;
import com.huawei.android.launcher.wisdomlayout.layout.GroupType;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutPoint;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutUtil;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutFormUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * color screen layout logic
 *
 */
public class ColorScreenLayoutFactory extends BaseScreenLayoutFactory {
    /**
     * TAG
     */
    private static final String TAG = "ColorScreenLayoutFactory ";

    /**
     * all workspace preview icons
     */
    private List<PreviewItemInfo<ShortcutInfo>> mAllPreviewIcons = new CopyOnWriteArrayList<>();

    /**
     * all widgets
     */
    private List<PreviewItemInfo<LauncherAppWidgetInfo>> mPreviewWidgets = new CopyOnWriteArrayList<>();

    /**
     * all forms
     */
    private List<PreviewItemInfo<LauncherAbilityFormInfo>> mPreviewForms = new CopyOnWriteArrayList<>();

    /**
     * all form stack
     */
    private List<PreviewItemInfo<FormStackInfo>> mPreviewFormStacks = new CopyOnWriteArrayList<>();

    /**
     * all form combination
     */
    private List<PreviewItemInfo<FormCombinationInfo>> mPreviewFormCombinations = new CopyOnWriteArrayList<>();

    /**
     * Constructor
     */
    public ColorScreenLayoutFactory() {
        // Every ColorType gets a group before any item is added, so the split methods can look up
        // the group for an item's color without creating one first.
        initColorSplitMap();
    }

    private void initColorSplitMap() {
        // A LinkedHashMap keeps ColorType declaration order. That order is the iteration order for
        // the merge checks, so it decides ties in findMergeItemGroup.
        mColorSplitMap = new LinkedHashMap<>(16);
        for (ColorType colorType : ColorType.values()) {
            mColorSplitMap.put(colorType, new ItemInfoGroup().setColorType(colorType));
        }
    }

    /**
     * Each step depends on the one before it. Status must exist before forms are added. Status is
     * recomputed after forms and folders change group sizes, and combining needs the refreshed
     * half-screen flags. The result holds the default first screen at index 0, followed by the
     * layouts of the remaining groups.
     */
    @Override
    public List<ScreenLayoutInfo> createScreenLayout() {
        // split item group by color
        splitItemGroupByColor();
        // The values are copied into a new list, so the dump does not iterate the live map.
        dumpGroupInfo(new ArrayList<>(mColorSplitMap.values()), "initial color map: ");

        // check and merge some group that need merge to another near color group because of the rare num
        checkMergeItemGroup();

        // calculate group layout status
        calculateGroupLayoutStatus(mColorSplitMap.values());

        // sort item group
        List<ItemInfoGroup> weightSortedGroups = sortGroupsByUseWeight(mColorSplitMap.values());
        // This path is reached only when checkMergeItemGroup removed every group as empty. In that
        // case an empty list is returned rather than a blank first screen.
        if (CollectionUtil.isListEmpty(weightSortedGroups)) {
            Logger.err(TAG, "createScreenLayout fail for empty list");
            return Collections.emptyList();
        }
        dumpGroupOrder(weightSortedGroups, "sort use weight adjust ");

        // generate first screen
        ScreenLayoutInfo firstScreenLayoutInfo = generateFirstScreen(weightSortedGroups);
        firstScreenLayoutInfo.setIsDefaultPage(true);
        dumpGroupInfo(weightSortedGroups, "before combine weightSortedGroups: ");

        // add form according to group layout status
        checkAddForm(weightSortedGroups);
        dumpGroupInfo(weightSortedGroups, "after addFrom weightSortedGroups: ");

        // calculate group layout status
        calculateGroupLayoutStatus(weightSortedGroups);

        // check for whole screen group
        checkAddFolderForWholeScreen(weightSortedGroups);

        // combine half screen groups
        combineAllHalfScreenGroups(weightSortedGroups);
        dumpGroupInfo(weightSortedGroups, "after combine weightSortedGroups: ");

        // adjust Item group order
        adjustItemGroupOrder(weightSortedGroups);
        dumpGroupOrder(weightSortedGroups, "after adjust ");

        // layout Item groups
        List<ScreenLayoutInfo> results = layoutItemGroups(weightSortedGroups, GroupType.COLOR);
        results.add(0, firstScreenLayoutInfo);
        dumpScreenInfo(results, "before adjust screens");

        // adjust Item in Screen
        adjustItemsInScreen(results);

        // add even screenLayoutInfo
        addEvenScreenLayout(results);
        dumpScreenInfo(results, "after adjust screens");
        return results;
    }

    /**
     * split item group by color
     */
    private void splitItemGroupByColor() {
        // The order of the calls is the order in which items enter each color group. The snapshot
        // is taken last so it contains every item before any merge.
        splitIcons();
        splitLiveFolders();
        splitAppWidgets();
        splitAbilityForms();
        splitFormStacks();
        splitFormCombinations();
        initOriginalColorSplitMap();
    }

    /**
     * 因为地址传递引用，为了保持mColorSplitMap改变后原始数据不变，单独处理。
     */
    private void initOriginalColorSplitMap() {
        mOriginalColorSplitMap = new LinkedHashMap<>(16);
        for (Map.Entry<ColorType, ItemInfoGroup> entry : mColorSplitMap.entrySet()) {
            ItemInfoGroup itemInfoGroup = new ItemInfoGroup();
            itemInfoGroup.copyFormOther(entry.getValue());
            mOriginalColorSplitMap.put(entry.getKey(), itemInfoGroup);
        }
    }

    /**
     * Items for which the creator returns an empty Optional are skipped entirely. Form stacks get
     * no debug color override, so the creator alone decides their group.
     */
    private void splitFormStacks() {
        for (FormStackInfo formStackInfo : mWorkspaceFormStacks) {
            if (formStackInfo == null) {
                continue;
            }
            ColorPreviewItemCreator.createColorPreviewItem(formStackInfo).ifPresent(previewItemInfo -> {
                mPreviewFormStacks.add(previewItemInfo);
                mColorSplitMap.get(previewItemInfo.getColorType()).addItem(previewItemInfo);
            });
        }
    }

    /**
     * Like form stacks, combinations keep the creator's color. They are also recorded in
     * mPreviewFormCombinations.
     */
    private void splitFormCombinations() {
        for (FormCombinationInfo formCombinationInfo : mWorkspaceFormCombinations) {
            if (formCombinationInfo == null) {
                continue;
            }
            ColorPreviewItemCreator.createColorPreviewItem(formCombinationInfo).ifPresent(previewItemInfo -> {
                mPreviewFormCombinations.add(previewItemInfo);
                mColorSplitMap.get(previewItemInfo.getColorType()).addItem(previewItemInfo);
            });
        }
    }

    /**
     * Live folders go only into the color map and are not recorded in any preview list. They keep
     * the creator's color.
     */
    private void splitLiveFolders() {
        for (FolderInfo liveFolder : mWorkspaceLiveFolders) {
            if (liveFolder == null) {
                continue;
            }
            ColorPreviewItemCreator.createColorPreviewItem(liveFolder).ifPresent(previewItemInfo -> {
                mColorSplitMap.get(previewItemInfo.getColorType()).addItem(previewItemInfo);
            });
        }
    }

    /**
     * fixColorInfo runs before the map lookup, so in debug mode the debug color decides which
     * group the form joins.
     */
    private void splitAbilityForms() {
        for (LauncherAbilityFormInfo abilityFormInfo : mWorkspaceAbilityForms) {
            if (abilityFormInfo == null) {
                continue;
            }
            ColorPreviewItemCreator.createColorPreviewItem(abilityFormInfo).ifPresent(previewItemInfo -> {
                fixColorInfo(previewItemInfo);
                mPreviewForms.add(previewItemInfo);
                mColorSplitMap.get(previewItemInfo.getColorType()).addItem(previewItemInfo);
            });
        }
    }

    /**
     * fixColorInfo is applied before grouping, as for forms and icons, and the widget is also kept
     * in mPreviewWidgets.
     */
    private void splitAppWidgets() {
        for (LauncherAppWidgetInfo widgetInfo : mAppWidgets) {
            if (widgetInfo == null) {
                continue;
            }
            ColorPreviewItemCreator.createColorPreviewItem(widgetInfo).ifPresent(previewItemInfo -> {
                fixColorInfo(previewItemInfo);
                mPreviewWidgets.add(previewItemInfo);
                mColorSplitMap.get(previewItemInfo.getColorType()).addItem(previewItemInfo);
            });
        }
    }

    /**
     * Icons come from the workspace list that excludes live icons. A debug color override is
     * applied before each icon is grouped.
     */
    private void splitIcons() {
        for (ShortcutInfo shortcutInfo : mAllWorkspaceExceptLiveIcons) {
            if (shortcutInfo == null) {
                continue;
            }
            ColorPreviewItemCreator.createColorPreviewItem(shortcutInfo).ifPresent(previewItemInfo -> {
                fixColorInfo(previewItemInfo);
                mAllPreviewIcons.add(previewItemInfo);
                mColorSplitMap.get(previewItemInfo.getColorType()).addItem(previewItemInfo);
            });
        }
    }

    /**
     * Merges near color types to the new ItemInfoGroup
     */
    private void mergeNearColorMap() {
        // These merges run before findMergeItemGroup, so the weights and isNeedMerge checks see
        // the combined orange and green groups.
        mColorSplitMap.get(ColorType.ORANGE).merge(mColorSplitMap.get(ColorType.YELLOW));
        mColorSplitMap.get(ColorType.GREEN).merge(mColorSplitMap.get(ColorType.CYAN));
    }

    /**
     * check and merge some group that need merge to another near color group because of the rare num
     */
    private void checkMergeItemGroup() {
        mergeNearColorMap();
        // The target is the group that needs merging and has the largest use weight, or WHITE when
        // no group needs merging.
        ItemInfoGroup mergeGroup = findMergeItemGroup();
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "checkMergeItemGroup merging group:%s, count:%d",
                        mergeGroup.getColorType(),
                        mergeGroup.getTotalOccupiedSize()));
        List<ItemInfoGroup> needMergeGroups = new ArrayList<>(8);
        // For example, if RED and BLUE both need merging and RED has the larger weight, RED is the
        // target and only BLUE is collected here. When just one group needs merging, it is the
        // target, nothing is collected and no group becomes mixed.
        for (ItemInfoGroup itemInfoGroup : mColorSplitMap.values()) {
            // 首先判断是否可以合并，其次判断除去自己外的其余组
            if (!itemInfoGroup.isNeedMerge(mCellNumX)
                    || mergeGroup.getColorType().equals(itemInfoGroup.getColorType())) {
                continue;
            }
            needMergeGroups.add(itemInfoGroup);
        }
        if (!needMergeGroups.isEmpty()) {
            // Only a target that actually absorbs groups is flagged as mixed. That flag later
            // selects mixed-color forms and folder titles.
            mergeGroup.setIsMixedColorGroup(true);
            mergeGroup.sortItemByUseWeight();
            // sort category by useWeight from small to large
            needMergeGroups.sort((itemInfoGroup1, itemInfoGroup2) ->
                    WeightUtil.WEIGHT_LONG_COMPARATOR.compare(itemInfoGroup1.getUseWeight(), itemInfoGroup2.getUseWeight()));
            for (ItemInfoGroup group : needMergeGroups) {
                Logger.info(TAG,
                        String.format(Locale.ENGLISH, "checkMergeItemGroup merged group:%s, count:%d",
                                group.getColorType(),
                                group.getTotalOccupiedSize()));
                // Each source group is sorted by use weight before it merges, and the groups merge
                // in the order just sorted.
                group.sortItemByUseWeight();
                mergeGroup.merge(group);
            }
        }
        // 删除空的分类
        mColorSplitMap.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    private ItemInfoGroup findMergeItemGroup() {
        // Weights are calculated for every group first, because both this selection and the later
        // sorts read getUseWeight.
        mColorSplitMap.values().forEach(ItemInfoGroup::calculateUseWeight);
        ItemInfoGroup minGroup = null;
        for (ItemInfoGroup itemInfoGroup : mColorSplitMap.values()) {
            // The comparison is strict, so on equal weights the earlier group in map order stays
            // selected. Despite its name, minGroup ends up holding the largest weight.
            if (itemInfoGroup.isNeedMerge(mCellNumX) && (minGroup == null
                    || minGroup.getUseWeight() < itemInfoGroup.getUseWeight())) {
                minGroup = itemInfoGroup;
            }
        }
        // The WHITE fallback is a target that no other group is merged into, because the caller
        // collects only groups that need merging.
        return minGroup == null ? mColorSplitMap.get(ColorType.WHITE) : minGroup;
    }

    @Override
    protected Comparator<ItemInfoGroup> getGroupSort() {
        // A null on either side returns -1, which puts group1 first.
        return (group1, group2) -> {
            if (group1 == null || group2 == null) {
                return -1;
            }
            // weight1 holds group2's weight and weight2 holds group1's. The compare call therefore
            // receives group1's weight first, so groups follow WEIGHT_LONG_COMPARATOR order by use
            // weight.
            long weight1 = group2.getUseWeight();
            long weight2 = group1.getUseWeight();
            if (weight1 != weight2) {
                return WeightUtil.WEIGHT_LONG_COMPARATOR.compare(weight2, weight1);
            }
            // On equal weights, the lower color index comes first, which fixes the order between
            // groups of the same weight.
            return group1.getColorType().getColorIndex() - group2.getColorType().getColorIndex();
        };
    }

    /**
     * Without an upper weather widget, the whole group gets a form and folders and is laid out
     * over the full screen. With the widget, the widget is placed first and the group fills the
     * rows below it.
     */
    private ScreenLayoutInfo generateFirstScreen(List<ItemInfoGroup> weightSortedGroups) {
        ScreenLayoutInfo firstScreenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        // generate first screen using the one-screen-occupied item group
        ItemInfoGroup firstScreenGroup = getFirstFullScreenGroup(weightSortedGroups);
        // This happens only when weightSortedGroups was empty. The layout is then returned blank.
        if (firstScreenGroup == null) {
            Logger.warn(TAG, "generateFirstScreen no firstScreenGroup");
            return firstScreenLayoutInfo;
        }

        if (mWeatherWidgetUpperMainScreen == null) {
            // add form for whole screen
            checkAddForm(firstScreenGroup);
            // add Folders for the whole screen
            checkAddFolder(firstScreenGroup, mCellNumY, true);
            List<PreviewItemInfo> firstScreenItems = new ArrayList<>(
                    firstScreenGroup.getColorAndSpanSortedItems(true));
            firstScreenLayoutInfo.layoutItem(firstScreenGroup, firstScreenItems, true);
        } else {
            // The weather widget is placed first, so it takes the top rows before any group item
            // is placed.
            firstScreenLayoutInfo.layoutItem(new PreviewItemInfo<>(mWeatherWidgetUpperMainScreen));
            // The start row is the widget height, but never less than 2. For example, spanY 1
            // gives row 2, spanY 2 stays 2 and spanY 3 gives row 3.
            int weatherWidgetRow = mWeatherWidgetUpperMainScreen.getSpanY();
            if (weatherWidgetRow <= 1) {
                weatherWidgetRow += 1;
            }
            weightSortedGroups.remove(firstScreenGroup);
            // The folder check is limited to mCellNumY - 2 rows, matching the minimum of two rows
            // left to the widget.
            checkAddFolder(firstScreenGroup, mCellNumY - 2, true);
            LayoutPoint point = new LayoutPoint(mCellNumY, mCellNumX, weatherWidgetRow, 0);
            layoutMainHalfScreen(firstScreenGroup, point, firstScreenLayoutInfo);
        }
        // Items left in the group after the first-screen layout make it the first-screen group.
        // Its status is recalculated and it is put back at the front, so those items continue on
        // later pages.
        if (!firstScreenGroup.isEmpty()) {
            GroupLayoutHelper groupLayoutHelper = new GroupLayoutHelper(firstScreenGroup, mCellNumX, mCellNumY);
            groupLayoutHelper.calculateLayoutStatusByColor();
            firstScreenGroup.setIsFirstScreenGroup(true);
            weightSortedGroups.add(0, firstScreenGroup);
        }
        return firstScreenLayoutInfo;
    }

    /**
     * layout Widgets in half-main screen.Unify mainScreen width limit
     *
     * @param group screen used Widget
     * @param point the origin position of this first screen for widget
     * @param screenLayoutInfo recode widget of half screen
     */
    private void layoutMainHalfScreen(ItemInfoGroup group, LayoutPoint point, ScreenLayoutInfo screenLayoutInfo) {
        // try to layout all color Items,emulate layout process
        ScreenLayoutInfo screenLayoutInfoTemp = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        // A trial on a scratch layout, with the commit flag false, checks whether every item fits
        // below the point. Only then are the items laid out for real onto screenLayoutInfo.
        List<PreviewItemInfo> formItems = new ArrayList<>(group.getColorAndSpanSortedItems(true));
        if (screenLayoutInfoTemp.layoutItemFromPoint(group, formItems, point, false)) {
            screenLayoutInfo.layoutItemFromPoint(group, new ArrayList<>(group.getColorAndSpanSortedItems(true)), point, true);
        } else {
            // get minimum classification
            List<PreviewItemInfo> sortedItems = new ArrayList<>(group.getColorAndSpanSortedItems(true));
            ItemInfoGroup tmpItemInfoGroup = new ItemInfoGroup();
            boolean hasAddSquareWidget = false;
            boolean hasAddLongWidget = false;
            for (PreviewItemInfo itemInfo : sortedItems) {
                if (itemInfo == null) {
                    continue;
                }
                // At most one 2x2 and one 2x1 form-like item are kept. A further 2x2 item fails
                // both form checks and the folder or single-cell test, so it stays in group.
                if (isLikeForm(itemInfo) && itemInfo.getSpanX() == 2 && itemInfo.getSpanY() == 2
                        && !hasAddSquareWidget) {
                    tmpItemInfoGroup.addItem(itemInfo);
                    group.removeItem(itemInfo);
                    hasAddSquareWidget = true;
                } else if (isLikeForm(itemInfo) && itemInfo.getSpanX() == 2 && itemInfo.getSpanY() == 1
                        && !hasAddLongWidget) {
                    tmpItemInfoGroup.addItem(itemInfo);
                    group.removeItem(itemInfo);
                    hasAddLongWidget = true;
                } else if (isFolder(itemInfo) || itemInfo.getSpanSize() == 1) {
                    tmpItemInfoGroup.addItem(itemInfo);
                    group.removeItem(itemInfo);
                }
            }
            List<PreviewItemInfo> colorAndSortedItems
                    = new ArrayList<>(tmpItemInfoGroup.getColorAndSpanSortedItems(true));
            // The layout call is not committed, and the items that are still in
            // colorAndSortedItems afterwards are added back to group.
            screenLayoutInfo.layoutItemFromPoint(tmpItemInfoGroup, colorAndSortedItems, point, false);
            if (!colorAndSortedItems.isEmpty()) {
                colorAndSortedItems.stream().forEach(group::addItem);
            }
        }
    }

    // item types that are laid out like forms
    private boolean isLikeForm(PreviewItemInfo itemInfo) {
        // Item types 4, 9, 11 and 12 count as form-like. The 2x2 and 2x1 picks in
        // layoutMainHalfScreen depend on this set.
        return itemInfo.getItemInfo().getItemType() == 4 ||
                itemInfo.getItemInfo().getItemType() == 9 ||
                itemInfo.getItemInfo().getItemType() == 12 ||
                itemInfo.getItemInfo().getItemType() == 11;
    }

    // item types that are folders
    private boolean isFolder(PreviewItemInfo itemInfo) {
        // Item types 2, 3 and 10 count as folders. layoutMainHalfScreen keeps these in the half
        // screen whatever their span.
        return itemInfo.getItemInfo().getItemType() == 2 ||
                itemInfo.getItemInfo().getItemType() == 3 ||
                itemInfo.getItemInfo().getItemType() == 10;
    }

    /**
     * This accepts either the map values or the sorted list. The helper writes each group's layout
     * status, which checkAddForm, isHalfScreen and the folder checks then read.
     */
    private void calculateGroupLayoutStatus(Collection<ItemInfoGroup> weightSortedGroups) {
        for (ItemInfoGroup groupDemo : weightSortedGroups) {
            GroupLayoutHelper groupLayoutHelper = new GroupLayoutHelper(groupDemo, mCellNumX, mCellNumY);
            groupLayoutHelper.calculateLayoutStatusByColor();
            Logger.info(TAG, String.format(Locale.ENGLISH, "calculateGroupLayoutStatus color:%s, layout:%s",
                    groupDemo.getColorType(), groupDemo.getLayoutStatus()));
        }
    }

    /**
     * This picks the first group in sorted order that is not mixed color, or the first group when
     * all are mixed. The pick is removed from the list. With an empty list it returns null, and
     * remove(null) leaves the list unchanged.
     */
    private ItemInfoGroup getFirstFullScreenGroup(List<ItemInfoGroup> weightSortedGroups) {
        ItemInfoGroup firstScreenGroup = null;
        for (ItemInfoGroup group : weightSortedGroups) {
            if (!group.isMixedColorGroup()) {
                firstScreenGroup = group;
                break;
            }
        }
        if (firstScreenGroup == null && !weightSortedGroups.isEmpty()) {
            firstScreenGroup = weightSortedGroups.get(0);
        }

        weightSortedGroups.remove(firstScreenGroup);
        return firstScreenGroup;
    }

    private void combineAllHalfScreenGroups(List<ItemInfoGroup> weightSortedGroups) {
        // The size is fixed before the loop, and groups are dropped only after it, so the indices
        // stay valid while pairing.
        int size = weightSortedGroups.size();
        for (int i = 0; i < size; i++) {
            ItemInfoGroup group1 = weightSortedGroups.get(i);
            // Each combinable group pairs with the first later group that fits beside it. The
            // candidate search starts after i, so earlier groups are never revisited.
            if (canGroupCombine(group1)) {
                ItemInfoGroup tobeCombinedGroup = findGroup2Combine(weightSortedGroups, group1, i + 1);
                combineIfNeeded(group1, tobeCombinedGroup);
            }

        }
        // Groups that report isCombined are dropped from the list. Each pairing stays reachable
        // through the first group's combined-group reference.
        weightSortedGroups.removeIf(ItemInfoGroup::isCombined);
    }

    private void combineIfNeeded(ItemInfoGroup group1, ItemInfoGroup tobeCombinedGroup) {
        if (tobeCombinedGroup == null) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "combineGroup:%s, tobeCombinedGroup:%s",
                group1.getColorType(), tobeCombinedGroup.getColorType()));
        // The pair takes the larger of the two weights, so it sorts by its heavier member. For
        // example, weights 5 and 9 give the pair weight 9.
        group1.setHasCombinedGroup(true);
        group1.setCombinedGroup(tobeCombinedGroup);
        group1.setUseWeight(Math.max(group1.getUseWeight(), tobeCombinedGroup.getUseWeight()));
        tobeCombinedGroup.setIsCombinedByOtherGroup(true);
    }

    private boolean canGroupCombine(ItemInfoGroup group) {
        // A group can pair only if it is non-empty, half-screen, and not already part of a pair
        // from either side.
        return !group.isEmpty()
                && group.isHalfScreen()
                && !group.hasCombinedGroup()
                && !group.isCombined();
    }

    private ItemInfoGroup findGroup2Combine(List<ItemInfoGroup> weightSortedGroups, ItemInfoGroup group1,
                                            int curIndex) {
        int size = weightSortedGroups.size();
        // The rows that group1 takes in a half layout decide how many rows remain for a partner.
        int occupiedRows = ScreenLayoutUtil.getHalfScreenLayoutRow(group1, mCellNumX, mCellNumY);
        for (int i = curIndex; i < size; i++) {
            ItemInfoGroup group2 = weightSortedGroups.get(i);
            if (!canGroupCombine(group2)) {
                continue;
            }
            // The first candidate that fits is taken and its row split is recorded. The search
            // ends there, so a later candidate is never considered.
            if (isCombineSuccess(group1, group2, occupiedRows)) {
                setCombineRow(group1, group2, occupiedRows);
                return group2;
            }
        }
        return null;
    }

    private boolean isCombineSuccess(ItemInfoGroup group1, ItemInfoGroup group2, int occupiedRows) {
        // The helper lays group1 and group2 together. Exactly one resulting screen, within
        // mCellNumY rows, means the pair fits as it is.
        GroupLayoutHelper groupLayoutHelper = new GroupLayoutHelper(group1, mCellNumX, mCellNumY);
        List<ScreenLayoutInfo> combineResultInfos = groupLayoutHelper.layoutItems4Combined(group2);
        // More than one screen, or too many rows, sends the pair to the folder fallback instead of
        // rejecting it outright.
        if (combineResultInfos.size() != 1) {
            // 重排，判断能否文件夹装入放下可布局
            return canCombineAfterAddFolder(group1, group2, occupiedRows);
        }
        if (combineResultInfos.get(0).getCurMaxRow() > mCellNumY) {
            return canCombineAfterAddFolder(group1, group2, occupiedRows);
        }
        return true;
    }

    private ItemInfoGroup setCombineRow(ItemInfoGroup group1, ItemInfoGroup group2, int occupiedRows) {
        // 参与重排计算的主屏和合并屏的行数
        group1.setOccupiedRowsWhenCombing(occupiedRows);
        group2.setOccupiedRowsWhenCombing(mCellNumY - occupiedRows);
        return group2;
    }

    private boolean canCombineAfterAddFolder(ItemInfoGroup group1,
                                             ItemInfoGroup group2, int occupiedRows) {
        // First, group2's forms, widgets and folders alone must fit into the rows left below
        // group1.
        List<PreviewItemInfo> group2Items = new ArrayList<>(group2.getSpanSortedFormsWidgetsFolders());
        GroupLayoutHelper layoutHelper = new GroupLayoutHelper(group2, mCellNumX, mCellNumY);
        int occupyRows2After = layoutHelper.calculateFormOccupiedRows(group2Items);
        int maxRow = mCellNumY - occupiedRows;
        if (occupyRows2After > maxRow) {
            return false;
        }
        // Icons may use every cell of the screen not taken by group1. For example, a 4x6 grid with
        // group1 using 10 cells leaves 14.
        int totalGridSize = mCellNumY * mCellNumX - group1.getTotalOccupiedSize();
        group2Items = new ArrayList<>(group2.getSpanSortedFormsWidgetsFolders());
        // A true result means a folder was already created inside group2. A candidate that passes
        // is therefore changed while being checked.
        return checkAddFolder(group2, totalGridSize, 1, group2Items, maxRow);
    }

    private void adjustItemGroupOrder(List<ItemInfoGroup> weightSortedGroups) {
        if (weightSortedGroups.isEmpty()) {
            return;
        }

        // The first-screen group is held out so the weight sort cannot move it from the front. A
        // first element without that flag is sorted like any other group.
        ItemInfoGroup firstScreenGroup = weightSortedGroups.get(0);
        if (firstScreenGroup.isFirstScreenGroup()) {
            weightSortedGroups.remove(firstScreenGroup);
        }

        // sort by weight again
        weightSortedGroups.sort((o1, o2) -> {
            long weight1 = o1.getUseWeight();
            long weight2 = o2.getUseWeight();
            // Weights here include the raised pair weights set by combineIfNeeded.
            return WeightUtil.WEIGHT_LONG_COMPARATOR.compare(weight1, weight2);
        });
        if (firstScreenGroup.isFirstScreenGroup()) {
            weightSortedGroups.add(0, firstScreenGroup);
        }
    }

    // according to group layout status add form
    private void checkAddForm(List<ItemInfoGroup> weightSortedGroups) {
        // The groups are handled in list order. Each added form raises the shared counter, so
        // later groups may get smaller forms or none.
        for (ItemInfoGroup group : weightSortedGroups) {
            checkAddForm(group);
        }
    }

    // according to group layout status add form
    private void checkAddForm(ItemInfoGroup group) {
        // Both gates must pass: the global switch from WisdomLayoutUtil and the limit on theme
        // forms.
        if (!WisdomLayoutUtil.canAddForm()) {
            return;
        }
        if (!canAddThemeForm()) {
            return;
        }
        switch (group.getLayoutStatus()) {
            case ONE_SCREEN_ADD_FORM:
                int formSpanSize = getFormSize(false);
                // When the trial fits, the form is created and icons that no longer fit are folded
                // into a folder. Either way, the status changes to ONE_WHOLE_SCREEN.
                if (canLayoutAfterAddForm(group, mCellNumY, formSpanSize)) {
                    createNewAbilityForm(group, formSpanSize);
                    checkAddFolderForNotCombined(group);
                }
                group.setLayoutStatus(GroupLayoutStatus.ONE_WHOLE_SCREEN);
                break;
            case HALF_SCREEN_ADD_FORM:
                // Half-screen groups are handled with their partner, because the form must fit in
                // the rows the partner leaves.
                addForm4HalfScreen(group);
                break;
            default:
                break;
        }
    }

    private boolean canAddThemeForm() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        AbilityFormHost host = launcher.getAbilityFormHost();
        if (host == null) {
            return false;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> formWrapperMap = host.getViews();
        if (formWrapperMap == null) {
            return false;
        }
        int size = 0;
        // This counts the hosted forms that come from the theme manager package.
        for (LauncherAbilityFormInfo formInfo : formWrapperMap.keySet()) {
            if ("com.huawei.android.thememanager".equals(formInfo.getOriginalBundleName())) {
                size++;
            }
        }
        // Theme forms already hosted plus forms added by this layout must stay below 2. For
        // example, one hosted and one added gives 2, so no more forms are added.
        if (size + ScreenLayoutUtil.getAddFormNum() >= 2) {
            return false;
        }
        return true;
    }

    private int getFormSize(boolean isHalfScreen) {
        int spanSize = 1;
        int addFormNum = ScreenLayoutUtil.getAddFormNum();
        // Without an upper weather widget, size 3 is used while fewer than 2 forms have been
        // added. With the widget, size 3 is used only before the first form. For example,
        // addFormNum 1 gives 3 without the widget and falls through with it.
        boolean isCanAddTwoFrom = addFormNum < (mWeatherWidgetUpperMainScreen == null ? 2 : 1);
        if (isCanAddTwoFrom) {
            // 当前还可以添加两个form
            spanSize = 3;
        } else if (isHalfScreen) {
            // 分屏直接添加两个x1的form
            spanSize = 2;
        } else {
            // 整屏3/4概率添加x1的form
            spanSize = new SecureRandom().nextInt(4) >= 1 ? 3 : 2;
        }
        return spanSize;
    }

    private boolean canLayoutAfterAddForm(ItemInfoGroup group, int maxRow, int formSpanSize) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || group == null) {
            return false;
        }

        // 已经放置Form的组，不再放置form
        if (group.getSpanSortedFormsWidgets().size() > 0) {
            return false;
        }

        // 模拟添加一个Form
        AbilityFormCalculator calculator = new AbilityFormCalculator(launcher, formSpanSize);
        LauncherAbilityFormInfo formInfo = new LauncherAbilityFormInfo(new Intent());
        formInfo.setSpanX(calculator.getSpanX());
        formInfo.setSpanY(calculator.getSpanY());
        PreviewItemInfo formItem = new PreviewItemInfo<>(formInfo);
        group.addItem(formItem);

        // 模拟添加一个Folder
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setSpanX(1);
        folderInfo.setSpanY(1);
        PreviewItemInfo folderItem = new PreviewItemInfo<>(folderInfo);
        group.addItem(folderItem);

        // 尝试放置
        List<PreviewItemInfo> temporaryItems = new ArrayList<>(group.getSpanSortedFormsWidgetsFolders());
        // The grid is mCellNumX wide and maxRow tall, so for half screens only the rows left by
        // the partner count.
        ScreenLayoutInfo layoutInfo = new ScreenLayoutInfo(mCellNumX, maxRow);
        // The false flag makes this a trial layout without committing it.
        boolean isCanLayout = layoutInfo.layoutItem(group, temporaryItems, false);
        Logger.info(TAG, String.format(Locale.ENGLISH, "canLayoutAfterAddForm isCanLayout: %b", isCanLayout));

        // 移除模拟放置
        group.removeItem(formItem);
        group.removeItem(folderItem);

        return isCanLayout;
    }

    private void addForm4HalfScreen(ItemInfoGroup group) {
        // A partner that already holds forms or widgets stops this group from getting a form.
        if (group.hasCombinedGroup() && !CollectionUtil.isListEmpty(group.getCombinedGroup().getSpanSortedFormsWidgets())) {
            return;
        }
        ItemInfoGroup combinedGroup = group.getCombinedGroup();
        Pair<ItemInfoGroup, ItemInfoGroup> addFormCombinedGroupPair;
        if (group.hasCombinedGroup()
                && combinedGroup.getLayoutStatus() == GroupLayoutStatus.HALF_SCREEN_ADD_FORM) {
            // When both groups want a form, the one with more occupied cells gets it, and a tie
            // goes to group. Otherwise group gets it.
            if (group.getTotalOccupiedSize() >= combinedGroup.getTotalOccupiedSize()) {
                addFormCombinedGroupPair = new Pair<>(group, combinedGroup);
            } else {
                addFormCombinedGroupPair = new Pair<>(combinedGroup, group);
            }
        } else {
            addFormCombinedGroupPair = new Pair<>(group, combinedGroup);
        }

        int occupiedHalfRow = ScreenLayoutUtil.getHalfScreenLayoutRow(addFormCombinedGroupPair.second, mCellNumX, mCellNumY);
        int formSpanSize = getFormSize(true);
        // The form group gets the rows the other group leaves. For example, with mCellNumY 6 and
        // the other group using 2 rows, 4 rows remain.
        int remainRowNum = mCellNumY - occupiedHalfRow;
        if (canLayoutAfterAddForm(addFormCombinedGroupPair.first, remainRowNum, formSpanSize)) {
            createNewAbilityForm(addFormCombinedGroupPair.first, formSpanSize);
            checkAddFolderForCombined(addFormCombinedGroupPair.first, addFormCombinedGroupPair.second);
        }
        // The status becomes HALF_SCREEN whether or not a form was added, so this group is not
        // retried. Only group's status is changed here.
        group.setLayoutStatus(GroupLayoutStatus.HALF_SCREEN);
    }

    private void createNewAbilityForm(ItemInfoGroup group, int formSpanSize) {
        Optional<PreviewItemInfo<LauncherAbilityFormInfo>> optionalForm;
        // Mixed groups get a mixed-color form. Any other group gets a form in its own color.
        if (group.isMixedColorGroup()) {
            optionalForm = WisdomLayoutFormUtil.createMixedColorForm(formSpanSize);
        } else {
            optionalForm = WisdomLayoutFormUtil.createAbilityForm(group.getColorType(), formSpanSize);
        }
        // When a form is created, it is marked as temporary and the shared counter rises, which
        // limits later groups through canAddThemeForm and getFormSize.
        optionalForm.ifPresent(formItem -> {
            group.addItem(formItem);
            formItem.getItemInfo().setIsTempForWisdomLayout(true);
            ScreenLayoutUtil.setAddFormNum(ScreenLayoutUtil.getAddFormNum() + 1);
        });
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "createNewAbilityForm for group:%s, form size:%d",
                        group.getColorType(),
                        formSpanSize));
    }

    @Override
    protected List<ItemInfoGroup> getDivideGroups(ItemInfoGroup itemInfoGroup) {
        // A null group yields an empty list.
        if (itemInfoGroup == null) {
            return Collections.emptyList();
        }
        List<ItemInfoGroup> result = new ArrayList<>(1);
        result.add(itemInfoGroup);
        // Only groups spanning several screens that contain shortcuts are split by the base
        // overload. Any other group is returned alone in a one-element list.
        if (itemInfoGroup.getLayoutStatus() == GroupLayoutStatus.SEVERAL_SCREENS
                && !CollectionUtil.isListEmpty(itemInfoGroup.getShortcuts())) {
            result = getDivideGroups(itemInfoGroup, result);
        }
        return result;
    }

    private void checkAddFolder(ItemInfoGroup firstScreenGroup, int maxRow, boolean allowCardFolder) {
        List<PreviewItemInfo> previewItemInfos = new ArrayList<>(firstScreenGroup.getSpanSortedFormsWidgetsFolders());
        GroupLayoutHelper groupLayoutHelper = new GroupLayoutHelper(firstScreenGroup, mCellNumX, mCellNumY);
        // The first gate checks that forms, widgets and folders alone fit within maxRow rows. If
        // not, no folder is made.
        int occupyRows = groupLayoutHelper.calculateFormOccupiedRows(previewItemInfos);
        // 一个屏放得下吗
        if (occupyRows > maxRow) {
            return;
        }

        previewItemInfos = new ArrayList<>(firstScreenGroup.getSpanSortedFormsWidgetsFolders());
        // When card folders are allowed, the card folder must also fit on one screen of maxRow
        // rows.
        if (allowCardFolder) {
            // 能否卡包形式放入
            if (!ScreenLayoutUtil.canCardFolderLayout(previewItemInfos, 1, maxRow, mCellNumX)) {
                return;
            }
        }
        // 剩余grid
        int totalGridSize = maxRow * mCellNumX;
        previewItemInfos = new ArrayList<>(firstScreenGroup.getSpanSortedFormsWidgetsFolders());
        checkAddFolder(firstScreenGroup, totalGridSize, 1, previewItemInfos, maxRow);
    }

    private void checkAddFolderForWholeScreen(List<ItemInfoGroup> weightSortedGroups) {
        for (ItemInfoGroup groupDemo : weightSortedGroups) {
            // Empty and half-screen groups are skipped. Half-screen groups receive folders through
            // canCombineAfterAddFolder and addForm4HalfScreen.
            if (groupDemo == null
                    || groupDemo.getLayoutStatus() == GroupLayoutStatus.EMPTY
                    || groupDemo.isHalfScreen()) {
                continue;
            }
            checkAddFolderForNotCombined(groupDemo);
        }
    }

    private void checkAddFolderForCombined(ItemInfoGroup addFormGroup, ItemInfoGroup combinedGroup) {
        if (combinedGroup == null) {
            return;
        }

        // The combined group is laid out on a scratch full screen only to measure how many rows it
        // takes.
        List<PreviewItemInfo> itemIcons = new ArrayList<>(combinedGroup.getColorAndSpanSortedItems(true));
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        screenLayoutInfo.layoutItem(combinedGroup, itemIcons, false);

        // 剩余行数
        int remainRow = mCellNumY - screenLayoutInfo.getCurMaxRow();
        // 剩余grid
        int totalGridSize = mCellNumY * mCellNumX - combinedGroup.getTotalOccupiedSize();
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "checkAddFolderForCombined addFormGroup:%s, combinedGroup:%s",
                    addFormGroup, combinedGroup));
        }
        checkAddFolder(addFormGroup, totalGridSize, 1, new ArrayList<>(addFormGroup.getSpanSortedFormsWidgetsFolders()),
                remainRow);
    }

    private void checkAddFolderForNotCombined(ItemInfoGroup groupDemo) {
        List<PreviewItemInfo> previewItemInfos;
        // 剩余grid
        int totalGridSize = mCellNumX * mCellNumY;
        // 占用多少屏
        int occupiedScreenSize = 1;
        previewItemInfos = new ArrayList<>(groupDemo.getSpanSortedFormsWidgetsFolders());
        // A group spanning several screens gets capacity for every screen it occupies. Any other
        // group gets one screen's cells.
        if (groupDemo.getLayoutStatus() == GroupLayoutStatus.SEVERAL_SCREENS) {
            List<ScreenLayoutInfo> screenLayoutInfos = new ArrayList<>(8);
            getScreenLayoutInfo(groupDemo, screenLayoutInfos, previewItemInfos);
            ScreenLayoutInfo lastScreenInfo = updateScreenLayoutInfo(screenLayoutInfos);
            occupiedScreenSize = screenLayoutInfos.size();
            // A full last screen with icons still to place adds one more screen. For example, on a
            // 4x6 grid, 2 screens become 3, giving 72 cells.
            if (getEmptyGrids(lastScreenInfo, mCellNumY) == 0
                    && groupDemo.getIconOccupiedSize() > 0) {
                occupiedScreenSize += 1;
            }
            totalGridSize = occupiedScreenSize * mCellNumX * mCellNumY;
        }
        checkAddFolder(groupDemo, totalGridSize, occupiedScreenSize, previewItemInfos, mCellNumY);
    }

    private boolean checkAddFolder(ItemInfoGroup groupDemo, int totalGridSize, int occupiedScreenSize,
                                   List<PreviewItemInfo> previewItemInfos, int maxRow) {
        // Cells for forms, widgets and folders are subtracted first. The rest of the group's cells
        // count as icon cells.
        int formSpanSize = groupDemo.getFormWidgetFolderSize();
        int freeGridSize = totalGridSize - formSpanSize;
        int iconSpanSize = groupDemo.getTotalOccupiedSize() - formSpanSize;
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "checkAddFolder totalGridSize:%d, occupiedScreenSize:%d, maxRow:%d, group:%s",
                totalGridSize, occupiedScreenSize, maxRow, groupDemo));
        // Folding is considered when free cells remain, or when the group spans more than one
        // screen even though no cells are free.
        if (freeGridSize > 0 || occupiedScreenSize != 1) {
            // Folding happens only when icons need more cells than are free. The cell shortfall is
            // used as the number of shortcuts to move.
            if (freeGridSize < iconSpanSize) {
                // 将图标放入文件夹中
                int shortcutCount = groupDemo.getShortcuts().size();
                if (ScreenLayoutUtil.canCardFolderLayout(previewItemInfos, occupiedScreenSize,
                        Math.max(maxRow, 0), mCellNumX)) {
                    // For example, with 24 total cells, 8 for forms and 20 for icons, 16 are free.
                    // A card folder leaves 12, so 8 icons are folded.
                    freeGridSize -= 4; // reserve 4 grid for card_folder
                    if (iconSpanSize - freeGridSize > shortcutCount) {
                        return false;
                    }
                    createNewFolder(groupDemo, iconSpanSize - freeGridSize, true);
                } else {
                    // With the same numbers, the plain folder keeps one cell, leaving 15, so 5
                    // icons are folded and the folder plus 15 icons fill 16 cells.
                    if (iconSpanSize - (freeGridSize - 1) > shortcutCount) {
                        return false;
                    }
                    createNewFolder(groupDemo, iconSpanSize - (freeGridSize - 1), false);
                }
                // true means folder creation was requested. The two false returns reject cases
                // where more shortcuts would be needed than the group holds.
                return true;
            }
        }
        return false;
    }

    private void createNewFolder(ItemInfoGroup addFormGroup, int folderIconSpanSize, boolean isCardFolder) {
        // The shortcuts are sorted on a copy. Each chosen item is removed from the group's own
        // list one by one.
        LinkedList<PreviewItemInfo<ShortcutInfo>> shortcuts = new LinkedList<>(addFormGroup.getShortcuts());
        if (folderIconSpanSize > shortcuts.size()) {
            Logger.err(TAG, "createNewFolder error");
            return;
        }
        // sort category by useWeight from small to large
        shortcuts.sort((o1, o2) -> {
            long weight1 = o1.getWeight();
            long weight2 = o2.getWeight();
            return WeightUtil.WEIGHT_LONG_COMPARATOR.compare(weight1, weight2);
        });
        List<PreviewItemInfo<ShortcutInfo>> shortcutInfos = new ArrayList<>(folderIconSpanSize);
        // 依次加入grid从大到小
        for (int i = 0; i < folderIconSpanSize; i++) {
            // Items are taken from the tail of the weight order. Inserting each at index 0 keeps
            // the folder's list in that same order.
            PreviewItemInfo<ShortcutInfo> shortcut = shortcuts.pollLast();
            shortcutInfos.add(0, shortcut);
            // The icon size is reduced by each removed shortcut's span, so later size checks
            // exclude the folded icons.
            addFormGroup.setIconOccupiedSize(addFormGroup.getIconOccupiedSize() - shortcut.getSpanSize());
            addFormGroup.getShortcuts().remove(shortcut);
        }
        // The folder is added to the group only when one is created. The shortcuts have already
        // been removed either way.
        Optional<PreviewItemInfo<FolderInfo>> optionalItemInfo = CombineItemsUtil.createFolderByIcons(shortcutInfos,
                isCardFolder, getFolderTitle(addFormGroup));
        optionalItemInfo.ifPresent(folderItemInfo -> addFormGroup.addItem(folderItemInfo));
    }

    private String getFolderTitle(ItemInfoGroup itemInfoGroup) {
        String colorTitle;
        // Mixed groups get the mixed folder name, and other groups get their color's name from the
        // map. A null color falls back to a literal resource-style name.
        if (itemInfoGroup.isMixedColorGroup()) {
            colorTitle = ColorUtil.getMixedColorFolderName();
        } else {
            ColorType colorType = itemInfoGroup.getColorType();
            if (colorType != null) {
                colorTitle = ColorUtil.getColorFolderNameMap().get(colorType);
            } else {
                colorTitle = "@string/default_add_folder_name";
            }
        }
        return colorTitle;
    }

    private void fixColorInfo(PreviewItemInfo previewItemInfo) {
        if (previewItemInfo == null) {
            return;
        }
        ItemInfo itemInfo = previewItemInfo.getItemInfo();
        if (itemInfo == null) {
            return;
        }
        // The color is replaced only in debug mode with a debug model present, and then the first
        // value of the model's pair is used. Otherwise the creator's color stays.
        if (mIsInDebugMode && mDebugModel != null) {
            previewItemInfo.setColorType(mDebugModel.getDebugItemColor(itemInfo).first);
        }
    }

    /**
     * This returns the snapshot map itself, not a copy. It is null until createScreenLayout has
     * run.
     */
    public Map<ColorType, ItemInfoGroup> getOriginalColorSplitMap() {
        return mOriginalColorSplitMap;
    }

    /**
     * This map is filled in the constructor with one group per color. Near colors and sparse
     * groups are merged into it, and entries that end up empty are removed.
     */
    private Map<ColorType, ItemInfoGroup> mColorSplitMap;

    /**
     * This holds copies of the groups as they were right after splitting, before any merge.
     */
    private Map<ColorType, ItemInfoGroup> mOriginalColorSplitMap;
}
