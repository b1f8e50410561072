/*
 * Holds one classified group of launcher layout items, splitting them by the runtime type of their
 * wrapped ItemInfo into six CopyOnWriteArrayLists (shortcuts, app widgets, ability forms, folders,
 * form stacks, form combinations) and keeping a running span-size total per kind. addItem and
 * removeItem update a list and its total together; the constructors, merge and clear build on
 * them, and isEmpty and isNeedMerge read the totals rather than the lists. Each method that
 * returns an ordered list builds a fresh list from the six lists, sorts it with a PreviewItemInfo
 * comparator, then moves any items found in mSortFirstItems to its head. Classification, color,
 * layout status, combination flags and the use weight are plain state that callers set and read
 * back, and that toString prints.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.classify.ClassificationType;
import com.huawei.android.launcher.wisdomlayout.classify.ClassifyLayoutStatus;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打包的图标信息
 */
public class ItemInfoGroup {
    /**
     * 组合的分组信息
     */
    private ItemInfoGroup mCombinedGroup;

    /**
     * 此分组图标占用的大小
     */
    private int mIconOccupiedSize;

    /**
     * 此分组组件占用的大小
     */
    private int mWidgetOccupiedSize;

    /**
     * 此分组卡片、卡片堆叠和卡片组合占用的大小
     */
    private int mFormOccupiedSize;

    /**
     * 此分组文件夹占用的大小
     */
    private int mFolderOccupiedSize;

    /**
     * 分类布局的分类类型
     */
    private ClassificationType mClassificationType;

    /**
     * 分类布局的颜色类型
     */
    private ColorType mColorType;

    /**
     * 分类布局的应用类型
     */
    private int mAppType;

    /**
     * 所有应用图标列表
     */
    private List<PreviewItemInfo<ShortcutInfo>> mShortcutInfos = new CopyOnWriteArrayList<>();

    /**
     * 所有应用组件列表
     */
    private List<PreviewItemInfo<LauncherAppWidgetInfo>> mAppWidgets = new CopyOnWriteArrayList<>();

    /**
     * 所有应用卡片列表
     */
    private List<PreviewItemInfo<LauncherAbilityFormInfo>> mAbilityForms = new CopyOnWriteArrayList<>();

    /**
     * 所有应用文件夹列表
     */
    private List<PreviewItemInfo<FolderInfo>> mFolders = new CopyOnWriteArrayList<>();

    /**
     * 所有卡片堆叠列表
     */
    private List<PreviewItemInfo<FormStackInfo>> mFormStacks = new CopyOnWriteArrayList<>();

    /**
     * 所有卡片组合列表
     */
    private List<PreviewItemInfo<FormCombinationInfo>> mFormCombinations = new CopyOnWriteArrayList<>();

    /**
     * 一个分类分组布局后的显示状态，显示一整屏或者显示半个屏
     */
    private GroupLayoutStatus mLayoutStatus = GroupLayoutStatus.ONE_WHOLE_SCREEN;

    /**
     * 是否为第一屏分组
     */
    private boolean mIsFirstScreenGroup;

    /**
     * 是否颜色混合分组，如果是，会按照size大小进行排序，不进行同色分布
     */
    private boolean mIsMixedColorGroup;

    /**
     * 是否已被其他分组组合
     */
    private boolean mIsCombinedByOtherGroup;

    /**
     * 是否创建了新的组合分组
     */
    private boolean mHasCombinedGroup;

    /**
     * 分类布局的状态
     */
    private ClassifyLayoutStatus mClassifyLayout;

    /**
     * 组合时占用的行数
     */
    private int mOccupiedRowsWhenCombing;

    /**
     * 使用权重
     */
    private long mUseWeight;

    /**
     * 占位优先的项
     */
    private List<PreviewItemInfo> mSortFirstItems = new CopyOnWriteArrayList<>();

    /**
     * 空构造
     */
    public ItemInfoGroup() {
        // Passing null makes addAllItems return at once, so the group starts empty with every
        // total at zero.
        this(null);
    }

    /**
     * 默认构造方法
     *
     * @param itemInfos 添加的图标组件列表
     */
    public ItemInfoGroup(List<PreviewItemInfo> itemInfos) {
        // Each entry goes through addItem, so entries without an ItemInfo and unknown kinds are
        // skipped with a warning, and the totals match what was actually added.
        addAllItems(itemInfos);
    }

    /**
     * Returns at once when CollectionUtil reports the list empty; otherwise adds in list order,
     * which becomes the order items keep inside each per-kind list.
     */
    private void addAllItems(List<PreviewItemInfo> itemInfos) {
        if (CollectionUtil.isListEmpty(itemInfos)) {
            return;
        }
        for (PreviewItemInfo itemInfo : itemInfos) {
            addItem(itemInfo);
        }
    }

    /**
     * 从另外一个分组拷贝卡片，图标，文件夹等项目信息
     *
     * @param otherGroup 另外一个分组实例
     */
    public void copyFormOther(ItemInfoGroup otherGroup) {
        if (otherGroup == null) {
            return;
        }
        // Each list is replaced by a new CopyOnWriteArrayList holding the other group's elements,
        // so later adds or removes on one group do not change the other's lists, though the
        // PreviewItemInfo objects are shared. Only the six lists are replaced; the totals and
        // every other field keep this group's values.
        this.mShortcutInfos = new CopyOnWriteArrayList<>(otherGroup.getShortcuts());
        this.mAppWidgets = new CopyOnWriteArrayList<>(otherGroup.getAppWidgets());
        this.mAbilityForms = new CopyOnWriteArrayList<>(otherGroup.getAbilityForms());
        this.mFolders = new CopyOnWriteArrayList<>(otherGroup.getFolders());
        this.mFormStacks = new CopyOnWriteArrayList<>(otherGroup.getFormStacks());
        this.mFormCombinations = new CopyOnWriteArrayList<>(otherGroup.getFormCombinations());
    }

    /**
     * 获取全部可布局的Item
     *
     * @return 可进行布局的Item列表
     */
    public List<PreviewItemInfo> getAllLayoutItems() {
        // Kinds are appended in a fixed order (widgets, forms, stacks, combinations, folders,
        // shortcuts), which unsorted callers such as merge and calculateUseWeight see. A new list
        // is built on every call, so changing it does not alter the group.
        List<PreviewItemInfo> items = new CopyOnWriteArrayList<>();
        items.addAll(mAppWidgets);
        items.addAll(mAbilityForms);
        items.addAll(mFormStacks);
        items.addAll(mFormCombinations);
        items.addAll(mFolders);
        items.addAll(mShortcutInfos);
        return items;
    }

    /**
     * 获取按颜色大小排序的数据
     *
     * @param isScreenEdge 是否为边缘碎片
     * @return 返回颜色和大小排序合过的数据
     */
    public List<PreviewItemInfo> getColorAndSpanSortedItems(boolean isScreenEdge) {
        // Copied into an ArrayList so the sort and the sort-first moves act on a private list.
        List<PreviewItemInfo> items = new ArrayList<>(getAllLayoutItems());
        // Mixed-color groups are ordered by SIZE_COMPARATOR alone; other groups use one of two
        // color-weight comparators chosen by isScreenEdge.
        if (mIsMixedColorGroup) {
            items.sort(PreviewItemInfo.SIZE_COMPARATOR);
        } else {
            items.sort(isScreenEdge ? PreviewItemInfo.COLOR_WEIGHT_COMPARATOR
                    : PreviewItemInfo.ASCEND_COLOR_WEIGHT_COMPARATOR);
        }
        // Runs after sorting so the sort-first items end at the head whatever order the comparator
        // produced.
        checkSortFirstItems(items);
        return items;
    }

    /**
     * 获取布局的项
     *
     * @param isScreenEdge 是否为边缘碎片
     * @return 布局的项
     */
    public List<PreviewItemInfo> getLayoutItems(boolean isScreenEdge) {
        // A group with a color type set is ordered by color and span; with no color type it falls
        // back to getAllCalculateList.
        return mColorType != null ? getColorAndSpanSortedItems(isScreenEdge) : getAllCalculateList();
    }

    /**
     * 根据使用权重排序
     */
    public void sortItemByUseWeight() {
        // Sorts the six lists in place, which changes the order getAllLayoutItems and the list
        // getters hand out; each kind is sorted only within itself, not against the other kinds.
        mShortcutInfos.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        mFolders.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        mAppWidgets.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        mAbilityForms.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        mFormStacks.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        mFormCombinations.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
    }

    /**
     * 按照尺寸进行大小排序
     *
     * @return 排好序的布局项
     */
    public List<PreviewItemInfo> getSpanSortedItems() {
        // Same steps as the mixed-color path: copy all items, sort with SIZE_COMPARATOR, then move
        // sort-first items to the head.
        List<PreviewItemInfo> items = new ArrayList<>(getAllLayoutItems());
        items.sort(PreviewItemInfo.SIZE_COMPARATOR);
        checkSortFirstItems(items);
        return items;
    }

    /**
     * 获取按照span大小排序的卡片组件文件夹列表
     *
     * @return 按照span大小排序的卡片组件文件夹列表
     */
    public List<PreviewItemInfo> getSpanSortedFormsWidgetsFolders() {
        // Shortcuts are left out; forms, stacks, combinations, widgets and folders are gathered
        // and sorted together with SIZE_COMPARATOR.
        List<PreviewItemInfo> items = new ArrayList<>(mAbilityForms);
        items.addAll(mFormStacks);
        items.addAll(mFormCombinations);
        items.addAll(mAppWidgets);
        items.addAll(mFolders);
        items.sort(PreviewItemInfo.SIZE_COMPARATOR);
        checkSortFirstItems(items);
        return items;
    }

    /**
     * 获取所有项，卡片组件在前，后面添加按使用权重排序的文件夹和图标
     *
     * @return 排序后的结果
     */
    public List<PreviewItemInfo> getAllCalculateList() {
        // The first part is forms, stacks, combinations and widgets already sorted with
        // WEIGHT_COMPARATOR with sort-first items at its head; folders and shortcuts are then
        // sorted together by weight and appended after it.
        List<PreviewItemInfo> items = getSpanSortedFormsWidgets();
        List<PreviewItemInfo> rightItems = new ArrayList<>();
        rightItems.addAll(getFolders());
        rightItems.addAll(getShortcuts());
        rightItems.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        items.addAll(rightItems);
        // Applied again because a sort-first folder or shortcut sits in the appended part; this
        // pass moves it ahead of the forms and widgets too.
        checkSortFirstItems(items);
        return items;
    }

    /**
     * 获取卡片组件按照使用权重排列的列表
     *
     * @return 卡片组件按照使用权重排列的列表
     */
    public List<PreviewItemInfo> getSpanSortedFormsWidgets() {
        // Ordering comes from WEIGHT_COMPARATOR, not from span size; a fresh ArrayList is returned
        // so getAllCalculateList can append to it.
        List<PreviewItemInfo> items = new ArrayList<>(mAbilityForms);
        items.addAll(mFormStacks);
        items.addAll(mFormCombinations);
        items.addAll(mAppWidgets);
        items.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        checkSortFirstItems(items);
        return items;
    }

    /**
     * 添加一个布局项
     *
     * @param itemInfo 要添加的项
     */
    public void addItem(PreviewItemInfo itemInfo) {
        // Items with no wrapped ItemInfo are rejected before the type checks, since the target
        // list is decided by the wrapped info's runtime type.
        if (!isItemInfoValid(itemInfo)) {
            Logger.warn("ItemInfoGroup ", "addItem failed for invalid item");
            return;
        }
        ItemInfo info = itemInfo.getItemInfo();
        // Forms, stacks and combinations go to separate lists but all add to mFormOccupiedSize, so
        // that total covers three kinds.
        if (info instanceof ShortcutInfo) {
            // CopyOnWriteArrayList.add always returns true, so a duplicate is stored twice and its
            // span counted twice; adding the same 2-span shortcut twice raises mIconOccupiedSize
            // by 4.
            if (mShortcutInfos.add(itemInfo)) {
                mIconOccupiedSize += itemInfo.getSpanSize();
            }
        } else if (info instanceof LauncherAppWidgetInfo) {
            if (mAppWidgets.add(itemInfo)) {
                mWidgetOccupiedSize += itemInfo.getSpanSize();
            }
        } else if (info instanceof LauncherAbilityFormInfo) {
            if (mAbilityForms.add(itemInfo)) {
                mFormOccupiedSize += itemInfo.getSpanSize();
            }
        } else if (info instanceof FolderInfo) {
            if (mFolders.add(itemInfo)) {
                mFolderOccupiedSize += itemInfo.getSpanSize();
            }
        } else if (info instanceof FormStackInfo) {
            if (mFormStacks.add(itemInfo)) {
                mFormOccupiedSize += itemInfo.getSpanSize();
            }
        } else if (info instanceof FormCombinationInfo) {
            if (mFormCombinations.add(itemInfo)) {
                mFormOccupiedSize += itemInfo.getSpanSize();
            }
        } else {
            Logger.warn("ItemInfoGroup ", "addItem failed for unknown item type");
        }
    }

    /**
     * 移除一个布局项
     *
     * @param itemInfo 要移除的项
     */
    public void removeItem(PreviewItemInfo itemInfo) {
        if (!isItemInfoValid(itemInfo)) {
            Logger.warn("ItemInfoGroup ", "removeItem failed for invalid item");
            return;
        }
        ItemInfo info = itemInfo.getItemInfo();
        if (info instanceof ShortcutInfo) {
            // remove drops the first equal element and returns false when none is found, so
            // removing an absent item leaves the total unchanged, and one call undoes one add of a
            // duplicate.
            if (mShortcutInfos.remove(itemInfo)) {
                mIconOccupiedSize -= itemInfo.getSpanSize();
            }
        } else if (info instanceof LauncherAppWidgetInfo) {
            if (mAppWidgets.remove(itemInfo)) {
                mWidgetOccupiedSize -= itemInfo.getSpanSize();
            }
        } else if (info instanceof LauncherAbilityFormInfo) {
            if (mAbilityForms.remove(itemInfo)) {
                mFormOccupiedSize -= itemInfo.getSpanSize();
            }
        } else if (info instanceof FolderInfo) {
            if (mFolders.remove(itemInfo)) {
                mFolderOccupiedSize -= itemInfo.getSpanSize();
            }
        } else if (info instanceof FormStackInfo) {
            if (mFormStacks.remove(itemInfo)) {
                mFormOccupiedSize -= itemInfo.getSpanSize();
            }
        } else if (info instanceof FormCombinationInfo) {
            if (mFormCombinations.remove(itemInfo)) {
                mFormOccupiedSize -= itemInfo.getSpanSize();
            }
        } else {
            Logger.warn("ItemInfoGroup ", "removeItem failed for unknown item type");
        }
    }

    /**
     * Valid means both the wrapper and its wrapped ItemInfo are non-null; addItem and removeItem
     * rely on this before calling getItemInfo.
     */
    private boolean isItemInfoValid(PreviewItemInfo itemInfo) {
        return itemInfo != null && itemInfo.getItemInfo() != null;
    }

    /**
     * 判断是否需要要合并
     *
     * @param oneQuarter 四分之一尺寸
     * @return true为需要合并
     */
    public boolean isNeedMerge(int oneQuarter) {
        // A non-empty group needs merging when its total span is below twice oneQuarter minus 2;
        // with oneQuarter 8 the limit is 14, so a total of 13 returns true and 14 returns false.
        return !isEmpty() && getTotalOccupiedSize() < (2 * oneQuarter - 2);
    }

    /**
     * 合并两个分类分组信息
     *
     * @param otherGroup 待合并的分类分组信息
     */
    public void merge(ItemInfoGroup otherGroup) {
        if (otherGroup == null) {
            return;
        }

        // Each of the other group's items passes through addItem, so this group's totals grow by
        // the same spans.
        otherGroup.getAllLayoutItems().forEach(this::addItem);

        // Clearing afterwards leaves the other group with empty lists and zero totals.
        otherGroup.clear();
    }

    /**
     * 清空所有项
     */
    public void clear() {
        mShortcutInfos.clear();
        mAppWidgets.clear();
        mAbilityForms.clear();
        mFolders.clear();
        mFormStacks.clear();
        mFormCombinations.clear();

        // Totals are reset directly rather than through removeItem, keeping them at zero along
        // with the emptied lists.
        mIconOccupiedSize = 0;
        mWidgetOccupiedSize = 0;
        mFormOccupiedSize = 0;
        mFolderOccupiedSize = 0;
    }

    /**
     * 判断此分组是否为空
     *
     * @return 空为true, 非空为false
     */
    public boolean isEmpty() {
        // Emptiness is read from the span totals, not the lists, so items with zero span, or a
        // total overwritten by setIconOccupiedSize, decide the answer.
        return getTotalOccupiedSize() == 0;
    }

    /**
     * 判断是否为半屏高度布局
     *
     * @return 半屏为true, 非半屏为false
     */
    public boolean isHalfScreen() {
        // Both HALF_SCREEN and HALF_SCREEN_ADD_FORM count as half-screen; any other status,
        // including the default ONE_WHOLE_SCREEN, does not.
        return mLayoutStatus == GroupLayoutStatus.HALF_SCREEN || mLayoutStatus == GroupLayoutStatus.HALF_SCREEN_ADD_FORM;
    }

    /**
     * 计算应用使用权重
     */
    public void calculateUseWeight() {
        // The sum and the largest single weight are both built in one pass, and
        // WeightUtil.isUsageWeightValid decides which is kept; for item weights 3, 7 and 5,
        // mUseWeight becomes 7 when it returns true and 15 otherwise.
        List<PreviewItemInfo> items = getAllLayoutItems();
        long weight = 0;
        long itemWeight;
        long maxWeight = 0;
        for (PreviewItemInfo itemInfo : items) {
            if (itemInfo == null || itemInfo.getItemInfo() == null) {
                continue;
            }
            itemWeight = WeightUtil.calculateItemWeight(itemInfo.getItemInfo());
            weight += itemWeight;
            maxWeight = Math.max(maxWeight, itemWeight);
        }
        if (WeightUtil.isUsageWeightValid()) {
            mUseWeight = maxWeight;
        } else {
            mUseWeight = weight;
        }
    }

    /**
     * 检查已排序好的列表中如果含有优先级最高的项，把它放在最前面
     *
     * @param sortedItems 已排序好的列表
     */
    private void checkSortFirstItems(List<PreviewItemInfo> sortedItems) {
        // Nothing moves when either list is empty.
        if (CollectionUtil.isListEmpty(sortedItems) || CollectionUtil.isListEmpty(mSortFirstItems)) {
            return;
        }

        // Walking mSortFirstItems from last to first and moving each found item to index 0 leaves
        // them at the head in their own order: with sort-first [A, B] and sorted [x, B, y, A], B
        // moves first giving [B, x, y, A], then A gives [A, B, x, y]. Items absent from the sorted
        // list are skipped.
        for (int i = mSortFirstItems.size() - 1; i >= 0; i--) {
            PreviewItemInfo item = mSortFirstItems.get(i);
            if (sortedItems.contains(item)) {
                sortedItems.remove(item);
                sortedItems.add(0, item);
            }
        }
    }

    /**
     * 打印分组信息
     *
     * @return 字符串信息
     */
    @Override
    public String toString() {
        // Each list is copied into an ArrayList before printing, and a combined group is printed
        // inside this one after a dashed line.
        StringBuilder sb = new StringBuilder(256);
        sb.append("Group info: ");
        sb.append(System.lineSeparator());
        sb.append("color type: " + mColorType);
        sb.append(System.lineSeparator());
        sb.append("classify type: " + mClassificationType);
        sb.append(System.lineSeparator());
        sb.append("app type: " + mAppType);
        sb.append(System.lineSeparator());
        sb.append("layout status: " + mLayoutStatus);
        sb.append(System.lineSeparator());
        sb.append("classify layout: " + mClassifyLayout);
        sb.append(System.lineSeparator());
        sb.append("shortcuts: " + itemsToString(new ArrayList<>(mShortcutInfos)));
        sb.append(System.lineSeparator());
        sb.append("widgets: " + itemsToString(new ArrayList<>(mAppWidgets)));
        sb.append(System.lineSeparator());
        sb.append("folder: " + itemsToString(new ArrayList<>(mFolders)));
        sb.append(System.lineSeparator());
        sb.append("forms: " + itemsToString(new ArrayList<>(mAbilityForms)));
        sb.append(System.lineSeparator());
        sb.append("formStacks: " + itemsToString(new ArrayList<>(mFormStacks)));
        sb.append(System.lineSeparator());
        sb.append("formCombinations: " + itemsToString(new ArrayList<>(mFormCombinations)));
        sb.append(System.lineSeparator());

        // Nested output needs both the flag and a non-null combined group, so setting only one of
        // them prints nothing extra.
        if (mHasCombinedGroup && mCombinedGroup != null) {
            sb.append("----------");
            sb.append(mCombinedGroup.toString());
        }

        sb.append("************").append(System.lineSeparator());

        return sb.toString();
    }

    private String itemsToString(List<PreviewItemInfo> itemInfos) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{");
        for (PreviewItemInfo itemInfo : itemInfos) {
            sb.append("[");
            // getItemInfo is called without a null check, so every listed entry must carry an
            // ItemInfo.
            sb.append("span:" + itemInfo.getItemInfo().getSpanX() + "|" + itemInfo.getItemInfo().getSpanY());
            sb.append(" title:" + itemInfo.getTitle());
            // The weight printed is the group's mUseWeight, the same value for every entry.
            sb.append(" weight:" + mUseWeight);
            sb.append("] ");
        }
        return sb.append("}").toString();
    }

    public List<PreviewItemInfo<LauncherAbilityFormInfo>> getAbilityForms() {
        // Returns the live list; adding or removing through it bypasses the size totals that
        // addItem and removeItem keep.
        return mAbilityForms;
    }

    public int getAppType() {
        return mAppType;
    }

    public List<PreviewItemInfo<LauncherAppWidgetInfo>> getAppWidgets() {
        return mAppWidgets;
    }

    public ClassificationType getClassificationType() {
        return mClassificationType;
    }

    public ClassifyLayoutStatus getClassifyLayout() {
        return mClassifyLayout;
    }

    public ColorType getColorType() {
        return mColorType;
    }

    public ItemInfoGroup getCombinedGroup() {
        return mCombinedGroup;
    }

    public List<PreviewItemInfo<FolderInfo>> getFolders() {
        return mFolders;
    }

    public List<PreviewItemInfo<FormCombinationInfo>> getFormCombinations() {
        return mFormCombinations;
    }

    public int getFormOccupiedSize() {
        return mFormOccupiedSize;
    }

    public List<PreviewItemInfo<FormStackInfo>> getFormStacks() {
        return mFormStacks;
    }

    public int getFormWidgetFolderSize() {
        // Span total of everything except shortcuts; the form total already includes stacks and
        // combinations.
        return mWidgetOccupiedSize + mFormOccupiedSize + mFolderOccupiedSize;
    }

    public int getIconOccupiedSize() {
        return mIconOccupiedSize;
    }

    public GroupLayoutStatus getLayoutStatus() {
        return mLayoutStatus;
    }

    public List<PreviewItemInfo<ShortcutInfo>> getShortcuts() {
        return mShortcutInfos;
    }

    public int getTotalOccupiedSize() {
        // Sum of the four totals; isEmpty and isNeedMerge both read this value.
        return mIconOccupiedSize + mWidgetOccupiedSize + mFormOccupiedSize + mFolderOccupiedSize;
    }

    public long getUseWeight() {
        return mUseWeight;
    }

    public int getWidgetOccupiedSize() {
        return mWidgetOccupiedSize;
    }

    public boolean hasCombinedGroup() {
        return mHasCombinedGroup;
    }

    public boolean isCombined() {
        return mIsCombinedByOtherGroup;
    }

    public boolean isFirstScreenGroup() {
        return mIsFirstScreenGroup;
    }

    public boolean isMixedColorGroup() {
        return mIsMixedColorGroup;
    }

    public ItemInfoGroup setAppType(int appType) {
        mAppType = appType;
        return this;
    }

    public ItemInfoGroup setClassificationType(ClassificationType classificationType) {
        mClassificationType = classificationType;
        return this;
    }

    public void setClassifyLayout(ClassifyLayoutStatus classifyLayout) {
        mClassifyLayout = classifyLayout;
    }

    public ItemInfoGroup setColorType(ColorType colorType) {
        mColorType = colorType;
        return this;
    }

    public void setCombinedGroup(ItemInfoGroup combinedGroup) {
        mCombinedGroup = combinedGroup;
    }

    public void setHasCombinedGroup(boolean hasCombinedGroup) {
        mHasCombinedGroup = hasCombinedGroup;
    }

    public void setIconOccupiedSize(int iconOccupiedSize) {
        // Overwrites the icon total directly, so it can differ from the span sum of the shortcut
        // list.
        mIconOccupiedSize = iconOccupiedSize;
    }

    public void setIsCombinedByOtherGroup(boolean isCombinedByOtherGroup) {
        mIsCombinedByOtherGroup = isCombinedByOtherGroup;
    }

    public void setIsFirstScreenGroup(boolean isFirstScreenGroup) {
        mIsFirstScreenGroup = isFirstScreenGroup;
    }

    public void setIsMixedColorGroup(boolean isMixedColorGroup) {
        mIsMixedColorGroup = isMixedColorGroup;
    }

    public void setLayoutStatus(GroupLayoutStatus layoutStatus) {
        mLayoutStatus = layoutStatus;
    }

    public void setOccupiedRowsWhenCombing(int occupiedRowsWhenCombing) {
        mOccupiedRowsWhenCombing = occupiedRowsWhenCombing;
    }

    public void setUseWeight(long useWeight) {
        mUseWeight = useWeight;
    }
}
