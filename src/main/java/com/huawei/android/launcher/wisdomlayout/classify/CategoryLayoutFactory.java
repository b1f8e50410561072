/*
 * Groups every workspace element (icons, live folders, app widgets, ability forms, form stacks and
 * form combinations) into one ItemInfoGroup per app type, then lays those groups out page by page
 * on an mCellNumX by mCellNumY grid. createScreenLayout sorts the groups by use weight and gives
 * each one a ClassifyLayoutStatus. Small icon groups and lone medium folders go into pools, and
 * later steps merge them into other groups or new folders. The first page gets a head widget or
 * form, the next two pages may get a type form at the top, and the remaining groups fill new
 * pages. mCategoryGroups, mClassifyIconGroups, mClassifyMediumFolderGroups and mWorkPreviewForm
 * are filled and drained in that one sequence, so the steps must run in the order
 * createScreenLayout calls them.
 */
package com.huawei.android.launcher.wisdomlayout.classify;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.util.Pair;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.widget.WidgetCustomizeManager;
import com.huawei.android.launcher.wisdomlayout.BaseScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.WisdomFillFormManager;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.debug.DebugWisdomModel;
import com.huawei.android.launcher.wisdomlayout.layout.FillFormInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutPoint;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutUtil;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil.CombinedFolderType;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutFormUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分类布局流程说明：
 *  1.分类 — splitItemGroup
 *      所有workspace中的元素按照类型进行分类
 *  2.排序 — sortGroupsByUseWeight
 *      根据使用权重对分组后元素进行排序
 *  3.计算 — calculateGroupStatus
 *      按照每个组的块数对每一组元素按照不同策略进行布局整理
 *  4.初步布局 — generateLayout
 *      按照已处理好的分类按照权重进行分页布局
 *  5.均衡 — addEvenScreenLayout
 */
public class CategoryLayoutFactory extends BaseScreenLayoutFactory {
    private static final String TAG = "CategoryLayoutFactory";
    /**
     * Only gates verbose Logger.info dumps; layout results do not depend on it.
     */
    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;
    /**
     * Keyed by app type. addPreviewToGroup fills it during splitItemGroup, and createScreenLayout
     * takes its values as the starting group list.
     */
    private Map<Integer, ItemInfoGroup> mCategoryGroups = new ConcurrentHashMap<>(16);

    /**
     * 待二次布局的元素，通过分配发现无法分配来，需要二次调整的元素
     */
    private Map<ClassificationType, ItemInfoGroup> mClassifyIconGroups = new ConcurrentHashMap<>(8);
    /**
     * Primary classification type mapped to (app type to a group holding that app type's folders).
     * collectClassifyTypeGroups fills it from MEDIUM_FOLDER groups; addFolderBySameTypeGroups,
     * addFolderByOtherTypeGroups and removeClassifyGroups remove entries as folders are merged
     * into other groups.
     */
    private Map<ClassificationType, Map<Integer, ItemInfoGroup>> mClassifyMediumFolderGroups =
            new ConcurrentHashMap<>(8);

    /**
     * 本次待排列的元素数量情况
     */
    private Map<ClassificationType, Integer> mReportSplitMap;

    /**
     * 已有的服务卡片，用于判断目标卡片是否已存在
     */
    private List<PreviewItemInfo<LauncherAbilityFormInfo>> mWorkPreviewForm = new CopyOnWriteArrayList<>();

    /**
     * CategoryLayoutFactory
     */
    public CategoryLayoutFactory() {
        // Seeds the per-type counters before any element is split, so getOriginalSplitMap returns
        // an entry for every type even when nothing is added.
        initScreenMap();
    }

    /**
     * 初始化分屏类型map
     */
    private void initScreenMap() {
        // A LinkedHashMap keeps the enum declaration order for reporting, and putting 0 for every
        // value means types with no elements still appear with a zero count.
        mReportSplitMap = new LinkedHashMap<>(16);
        for (ClassificationType type : ClassificationType.values()) {
            mReportSplitMap.put(type, 0);
        }
    }

    /**
     * 更新数量统计信息
     *
     * @param info PreviewItemInfo
     */
    private void refreshReportMap(PreviewItemInfo info) {
        // Counts one element under its classification type, e.g. a third element of one type moves
        // that entry from 2 to 3; a missing key counts as 0 before the increment.
        ClassificationType classificationType = info.getClassificationType();
        int curCount = mReportSplitMap.getOrDefault(classificationType, 0);
        mReportSplitMap.put(classificationType, ++curCount);
    }

    /**
     * 构建出分类布局且满足屏数要求
     *
     * @return 事实布局
     */
    @Override
    public List<ScreenLayoutInfo> createScreenLayout() {
        // 分类所有待分类布局的元素
        splitItemGroup();

        // 按照权重重新排序
        List<ItemInfoGroup> itemGroups = sortGroupsByUseWeight(mCategoryGroups.values());
        // Nothing survived grouping and sorting, so no screen is built and callers get an empty
        // list.
        if (CollectionUtil.isListEmpty(itemGroups)) {
            Logger.err(TAG, "createCategoryScreenLayout fail for empty list");
            return Collections.emptyList();
        }
        // Debug dumps like this one only log the current state and do not change it.
        dumpGroupInfo(itemGroups, "after sort");

        // 按照规则计算梳理分组的内容要求
        calculateGroupStatus(itemGroups);

        // Must run after calculateGroupStatus because it reads each group's ClassifyLayoutStatus.
        // It moves groups smaller than one row out of the list into mClassifyIconGroups and copies
        // medium-folder groups into mClassifyMediumFolderGroups.
        collectClassifyTypeGroups(itemGroups);
        dumpGroupInfo(itemGroups, "after collect");

        // Uses the pools built by the previous step to top up rows, merge medium folders and fold
        // extra icons. It may add a new OTHER group, so adjustOtherGroupIndex has to come after
        // it.
        recheckGroupStatus(itemGroups);
        dumpGroupInfo(itemGroups, "recheck group status");

        // Puts the other/unknown-type group in place by use weight before pages are generated,
        // because generateLayout consumes groups in list order.
        adjustOtherGroupIndex(itemGroups);
        dumpGroupInfo(itemGroups, "adjust other group");

        // 生成初步的布局
        List<ScreenLayoutInfo> screenLayoutInfos = generateLayout(itemGroups);
        // generateLayout removes every group it places from itemGroups, so itemGroups is not used
        // after this point.
        dumpScreenInfo(screenLayoutInfos, "initial screens");

        // 根据布局的页签情况调整
        adjustItemsInScreen(screenLayoutInfos);

        // 均衡分配元素到各个具体的页面中
        addEvenScreenLayout(screenLayoutInfos);
        // The same list that generateLayout created is returned after adjustItemsInScreen and
        // addEvenScreenLayout have changed it in place.
        dumpScreenInfo(screenLayoutInfos, "after adjust");
        return screenLayoutInfos;
    }

    /**
     * Post-pass over the generated pages: empty pages are dropped, then in each page whole-row
     * groups are moved above groups that leave a partial last row, and top-half folders are
     * adjusted.
     */
    @Override
    protected void adjustItemsInScreen(List<ScreenLayoutInfo> tempScreenList) {
        // A null list is ignored and not treated as an error.
        if (tempScreenList == null) {
            return;
        }

        // remove empty screen
        tempScreenList.removeIf(p -> p.getLayoutStatus() == ScreenLayoutInfo.LayoutStatus.EMPTY);

        // Each page is regrouped on its own; elements never move between pages here.
        for (ScreenLayoutInfo info : tempScreenList) {
            // 梳理连续的无法铺满一行的部分
            adjustNotFullRow(info);

            // 下半部分不能占用一半的页面调整
            info.adjustTopHalfFolders();
        }
    }

    /**
     * 重新排列图层中的分组，先排铺满行，再排非铺满行
     *
     * @param info 图层
     */
    private void adjustNotFullRow(ScreenLayoutInfo info) {
        // 收集底部需要调整的部分
        Pair<Integer, Integer> adjustStartEndRow = getAdjustStartEndRow(info);

        // 获取需要调整的全满行和非全满行
        Pair<List<ItemInfoGroup>, List<ItemInfoGroup>> categoryGroups =
                getCategoryGroups(info, adjustStartEndRow.first, adjustStartEndRow.second);
        // 底部连续的铺满行
        List<ItemInfoGroup> fullGroups = categoryGroups.first;

        // 底部连续的非铺满行
        List<ItemInfoGroup> notFullGroups = categoryGroups.second;

        // 清除这些元素
        info.clearItems(adjustStartEndRow.first, adjustStartEndRow.second);
        // 需要重新计算最大行
        info.resetMaxRow();
        // The logged lists are the groups rebuilt from the cleared rows, in scan order.
        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "adjustNotFullRow fullRows:%s, notFullRows:%s",
                    Arrays.toString(fullGroups.toArray(new ItemInfoGroup[0])),
                    Arrays.toString(notFullGroups.toArray(new ItemInfoGroup[0]))));
        }

        // 先排全满的
        LayoutPoint layoutPoint =
                new LayoutPoint(mCellNumY, mCellNumX, adjustStartEndRow.first, 0);
        // Full-row groups are laid first from the first adjustable row, so they stay packed at the
        // top; the returned point is where the partial-row groups start.
        layoutPoint = layoutCategoryItems(fullGroups, info, layoutPoint);

        // 再排不全满的
        layoutCategoryItems(notFullGroups, info, layoutPoint);

        // 重置占位情况
        info.resetOccupiedStatus();
    }

    /**
     * Lays groups one after another. After each group the next one starts at column 0 of the
     * page's current max row, so every group begins on a new row. Each group's calculate list is
     * copied before being passed in. The boolean result of layoutItemFromPoint is not checked, and
     * the final point is returned so a second call can continue below.
     */
    private LayoutPoint layoutCategoryItems(List<ItemInfoGroup> fullGroups, ScreenLayoutInfo info,
            LayoutPoint layoutPoint) {
        LayoutPoint lastLayoutPoint = layoutPoint;
        for (ItemInfoGroup itemInfoGroup : fullGroups) {
            List<PreviewItemInfo> previewItemInfos =
                    new ArrayList<>(itemInfoGroup.getAllCalculateList());
            info.layoutItemFromPoint(itemInfoGroup, previewItemInfos, lastLayoutPoint, false);
            lastLayoutPoint = new LayoutPoint(mCellNumY, mCellNumX, info.getCurMaxRow(), 0);
        }
        return lastLayoutPoint;
    }

    /**
     * 收集需要调整的行 主屏/下半屏
     *
     * @param info 图层
     * @return 开始行和结束行
     */
    private Pair<Integer, Integer> getAdjustStartEndRow(ScreenLayoutInfo info) {
        // With no head area every row from 0 can be rearranged.
        int startRow = 0;

        // 主屏且带天气插件的排除到下半部分
        if (info.isMainWithWeatherWidget()) {
            // On the main page with a weather widget, the item at the top-left cell is the head
            // and its rows are excluded from rearranging. A span of 1 is pushed to 2, the same
            // rule generateFirstScreen uses for its head, so the rows below the head are left as
            // placed.
            Optional<PreviewItemInfo> itemInfoOptional =
                    info.getItem(new LayoutPoint(mCellNumY, mCellNumX, 0, 0));
            if (itemInfoOptional.isPresent()) {
                startRow = itemInfoOptional.get().getSpanY();
                if (startRow <= 1) {
                    startRow += 1;
                }
            }
        }
        // Exclusive end: rows from the page's current max row down are not scanned.
        int endRow = info.getCurMaxRow();
        return new Pair<>(startRow, endRow);
    }

    /**
     * 先把铺满行和非铺满行找到实体
     *
     * @param info     图层
     * @param startRow 开始行
     * @param endRow   结束行
     * @return 铺满行集合和非铺满行集合
     */
    private Pair<List<ItemInfoGroup>, List<ItemInfoGroup>> getCategoryGroups(ScreenLayoutInfo info,
            int startRow, int endRow) {
        // Capacity is the row count because each group found covers at least one row.
        List<ItemInfoGroup> fullGroups = new ArrayList<>(mCellNumY);
        List<ItemInfoGroup> notFullGroups = new ArrayList<>(mCellNumY);

        if (IS_DEBUG) {
            Logger.info(TAG, "getCategoryGroups startRow:" + startRow + ", endRow:" + endRow);
        }

        // Walks down the rows one group at a time. Each pass reads the run of same-type rows
        // starting at row, files it as full or partial by whether its occupied cells divide evenly
        // by mCellNumX, and jumps past the rows it covers.
        for (int row = startRow; row < endRow; ) {
            ItemInfoGroup itemInfoGroup = getCategoryGroup(info, row);
            // No item in column 0 ends the scan, so rows below an empty first column are not
            // collected into either list.
            if (itemInfoGroup.isEmpty()) {
                Logger.warn(TAG, "getCategoryGroups empty group rowIndex:" + row);
                break;
            }
            // With mCellNumX = 4, a group occupying 8 cells is full (8 % 4 == 0), while 6 cells is
            // partial.
            boolean isFullGroup = (itemInfoGroup.getTotalOccupiedSize() % mCellNumX == 0);
            if (isFullGroup) {
                fullGroups.add(itemInfoGroup);
            } else {
                notFullGroups.add(itemInfoGroup);
            }
            // The partial case rounds up: with mCellNumX = 4, 8 cells advance 2 rows and 6 cells
            // advance 6 / 4 + 1 = 2 rows.
            row += (isFullGroup ? itemInfoGroup.getTotalOccupiedSize() / mCellNumX :
                    itemInfoGroup.getTotalOccupiedSize() / mCellNumX + 1);
        }
        return new Pair<>(fullGroups, notFullGroups);
    }

    /**
     * 取出同一个类型竖向占用的行返回
     *
     * @param info     图层
     * @param rowIndex 开始行
     * @return 同一个类型竖向占用的行
     */
    private ItemInfoGroup getCategoryGroup(ScreenLayoutInfo info, int rowIndex) {
        // An empty group is the signal getCategoryGroups uses to stop scanning.
        ItemInfoGroup itemInfoGroup = new ItemInfoGroup();
        Optional<PreviewItemInfo> itemInfoOptional =
                info.getItem(new LayoutPoint(mCellNumY, mCellNumX, rowIndex, 0));
        // A group is only recognised from an item starting in column 0 of the row.
        if (!itemInfoOptional.isPresent()) {
            Logger.warn(TAG, "getCategoryGroup preview null");
            return itemInfoGroup;
        }

        // The app type of the column-0 item decides which rows belong to this group.
        int appType = itemInfoOptional.get().getAppType();
        // Extends the group downward while column 0 holds an item of the same app type, stopping
        // at the grid bottom, at an empty column-0 cell or at a different type.
        while (rowIndex < mCellNumY) {
            Optional<PreviewItemInfo> itemInfo =
                    info.getItem(new LayoutPoint(mCellNumY, mCellNumX, rowIndex, 0));
            if (!itemInfo.isPresent()) {
                break;
            }
            PreviewItemInfo previewItemInfo = itemInfo.get();
            if (appType != previewItemInfo.getAppType()) {
                break;
            }
            // Steps by the column-0 item's spanY, so a 2-row form at row 3 collects rows 3 and 4
            // and the next check is at row 5.
            int nextRowIndex = previewItemInfo.getSpanY() + rowIndex;
            // Every cell of the covered rows is collected, including items of other types sitting
            // to the right of the column-0 item.
            collectItems(itemInfoGroup, info, rowIndex, nextRowIndex);
            rowIndex = nextRowIndex;
        }

        return itemInfoGroup;
    }

    /**
     * Collects copies and not the originals, because adjustNotFullRow clears these rows from the
     * page right after and then lays the copies back.
     */
    private void collectItems(ItemInfoGroup itemInfoGroup, ScreenLayoutInfo info, int startRow,
            int endRow) {
        for (int row = startRow; row < endRow; row++) {
            for (int col = 0; col < mCellNumX; col++) {
                Optional<PreviewItemInfo> itemInfoOptional =
                        info.getItem(new LayoutPoint(mCellNumY, mCellNumX, row, col));
                if (!itemInfoOptional.isPresent()) {
                    continue;
                }
                PreviewItemInfo previewItemInfo = itemInfoOptional.get();
                PreviewItemInfo copy = new PreviewItemInfo<>(previewItemInfo.getItemInfo());
                copy.copyFromOther(previewItemInfo);
                itemInfoGroup.addItem(copy);
            }
        }
    }

    /**
     * Moves the first group that is either classified OTHER or has app type -1. It is taken out of
     * the list and reinserted just before the first remaining group with a strictly lower use
     * weight, or appended if none is lower. Example: weights [9, 7, 3] with the other group at 5
     * puts it at index 2.
     */
    private void adjustOtherGroupIndex(List<ItemInfoGroup> itemGroups) {
        Optional<ItemInfoGroup> findGroup = itemGroups.stream()
                .filter(p -> p.getClassificationType() == ClassificationType.OTHER ||
                        p.getAppType() == -1).findFirst();
        if (!findGroup.isPresent()) {
            return;
        }

        ItemInfoGroup otherGroup = findGroup.get();
        // Removed before the scan so the group is not compared with itself and indexes match the
        // final insert position.
        itemGroups.remove(otherGroup);
        int listSize = itemGroups.size();
        int findIndex = -1;
        for (int index = 0; index < listSize; index++) {
            ItemInfoGroup tempItemInfoGroup = itemGroups.get(index);
            if (tempItemInfoGroup.getUseWeight() < otherGroup.getUseWeight()) {
                findIndex = index;
                break;
            }
        }

        // When no group has a lower weight the other group goes last.
        if (findIndex != -1) {
            itemGroups.add(findIndex, otherGroup);
        } else {
            itemGroups.add(otherGroup);
        }
    }

    /**
     * 3屏卡片+后续全屏下沉
     *
     * @param sortList 待排列元素
     * @return 初步布局好的集合 已按类型布局，层数不代表起始类型
     */
    private List<ScreenLayoutInfo> generateLayout(List<ItemInfoGroup> sortList) {
        // Capacity 8 is only an initial size; more pages are added as needed.
        List<ScreenLayoutInfo> tempScreenList = new ArrayList<>(8);

        // 布局第一页
        generateFirstScreen(sortList, tempScreenList);

        // Logs what is left after the first page has taken what fits.
        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "generateLayout first Items:%s",
                    Arrays.toString(sortList.toArray(new ItemInfoGroup[0]))));
        }

        // Every group fit on the first page.
        if (sortList.isEmpty()) {
            return tempScreenList;
        }

        // 添加带卡片的页
        generateWholeScreen(sortList, tempScreenList, 2);

        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "generateLayout second Items:%s",
                    Arrays.toString(sortList.toArray(new ItemInfoGroup[0]))));
        }

        // The two form pages consumed everything.
        if (sortList.isEmpty()) {
            return tempScreenList;
        }

        // Caps only the plain pages created in the loop below. The first page, the form pages and
        // extra pages spawned for multi-page groups are not counted.
        int maxScreen = GridPagedWorkspace.getMaxScreen();

        // A fresh page for each loop pass. fillScreenLayout adds it to tempScreenList itself.
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        int layoutScreen = 0;
        // Each pass fills one new page from group index 0. fillScreenLayout removes every group it
        // places, so the loop ends when sortList is empty.
        while (!sortList.isEmpty()) {
            if (layoutScreen >= maxScreen) {
                // Groups still in sortList at this point are left out of the returned pages.
                Logger.err(TAG, "generateLayout some items can't layout");
                break;
            }
            fillScreenLayout(sortList, screenLayoutInfo, tempScreenList, 0, 0);
            // The previous page is already in tempScreenList, so only the local reference is
            // replaced.
            screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
            layoutScreen++;
        }
        return tempScreenList;
    }

    /**
     * 生成首页逻辑：主屏透传 一行卡片 待布局的图标
     * 如果主屏存在天气插件则透传，再铺剩余图标
     * 如果不存在 则铺一个卡片或插件，再铺剩余图标
     *
     * @param allItems    ：分类整理后的一堆元素
     * @param tempScreens ：已布局的页
     */
    private void generateFirstScreen(List<ItemInfoGroup> allItems,
            List<ScreenLayoutInfo> tempScreens) {
        // The default page is created here and added to tempScreens by fillScreenLayout.
        ScreenLayoutInfo firstScreenInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);

        // Number of top rows reserved for the head item; icons start below it.
        int headInfoNum = 0;
        // 布局上卡片
        if (mWeatherWidgetUpperMainScreen != null) {
            // Reuses the weather widget already on the upper main screen at the top of the first
            // page.
            firstScreenInfo.layoutItem(new PreviewItemInfo(mWeatherWidgetUpperMainScreen));
            // A head of span 1 reserves two rows, so the first group starts at row 2; taller heads
            // reserve exactly their span.
            headInfoNum = mWeatherWidgetUpperMainScreen.getSpanY();
            headInfoNum = headInfoNum <= 1 ? (headInfoNum + 1) : headInfoNum;
        } else {
            // Without an existing weather widget a new widget or form is made, and its row count
            // becomes the head height (0 if nothing was created).
            headInfoNum = createFormOrWidget(firstScreenInfo);
        }

        // Lays as many sorted groups as fit below the head, starting at group index 0.
        fillScreenLayout(allItems, firstScreenInfo, tempScreens, headInfoNum, 0);

        // Flagged after filling; the page object is already in tempScreens, so the flag reaches
        // the result.
        firstScreenInfo.setIsDefaultPage(true);
    }

    /**
     * On a pad it tries to bind a new weather widget; otherwise it tries a 3-row main-screen form.
     * It returns the rows to reserve, or 0 when nothing was created.
     */
    private int createFormOrWidget(ScreenLayoutInfo firstScreenInfo){
        Optional<PreviewItemInfo<LauncherAppWidgetInfo>> weatherWidgetOptional;
        Optional<PreviewItemInfo<LauncherAbilityFormInfo>> previewItemInfoOptional;
        LayoutPoint mainScreenForm;
        int headInfoNum =0;

        // The device type picks the head: an app widget on pads, an ability form elsewhere.
        if (Utilities.isPad()) {
            weatherWidgetOptional = createWeatherWidget();
            // Empty when there is no Launcher or binding fails; the first page then has no head.
            if (weatherWidgetOptional.isPresent()) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "generateFirstScreen weather:%s", weatherWidgetOptional.get()));
                // Marks the widget as a temporary layout item and records its id with
                // WisdomLayoutManager.
                weatherWidgetOptional.get().getItemInfo().setIsTempForWisdomLayout(true);
                WisdomLayoutManager.getInstance()
                        .addWidgetId(weatherWidgetOptional.get().getItemInfo().appWidgetId);
                // 可能存在占2行 或小于等于1行的卡片 可能整体下移
                mainScreenForm = new LayoutPoint(
                        mCellNumY, mCellNumX, 0, 0);
                // The widget goes at the top-left cell.
                firstScreenInfo.layoutItem(weatherWidgetOptional.get(),
                        mainScreenForm);
                // Same span rule as the existing widget: a 1-row widget reserves two rows.
                headInfoNum = weatherWidgetOptional.get().getSpanY();
                headInfoNum = headInfoNum <= 1 ? (headInfoNum + 1) : headInfoNum;
            }
        } else {
            // 布局上卡片
            previewItemInfoOptional = createMainScreenForm(3);
            // Empty when no configured form exists or a matching form is already on the workspace.
            if (previewItemInfoOptional.isPresent()) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "generateFirstScreen formInfo:%s", previewItemInfoOptional.get()));
                // Marks the form as temporary and increments the added-form counter.
                setAddFormInfo(previewItemInfoOptional.get());

                mainScreenForm = new LayoutPoint(
                        mCellNumY, mCellNumX, 0, 0);
                firstScreenInfo.layoutItem(previewItemInfoOptional.get(),
                        mainScreenForm);
                // Unlike the widget, the form's span is used as is with no extra row.
                headInfoNum = previewItemInfoOptional.get().getSpanY();
            }
        }
        return headInfoNum;
    }

    /**
     * Returns empty when the workspace already holds a form matching the configured fill form for
     * this type and height, so no duplicate form is added. Otherwise creation is left to
     * WisdomLayoutFormUtil.createAbilityForm.
     */
    private Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createTypeForm(ClassificationType type, int expectY) {
        Optional<PreviewItemInfo<LauncherAbilityFormInfo>> existForm = findTypeTargetForm(type, expectY);
        if (existForm.isPresent()) {
            return Optional.empty();
        }

        return WisdomLayoutFormUtil.createAbilityForm(type, expectY);
    }

    /**
     * Same duplicate check as createTypeForm, but against the main-screen fill form list.
     */
    private Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createMainScreenForm(int expectY) {
        Optional<PreviewItemInfo<LauncherAbilityFormInfo>> existForm = findMainScreenTargetForm(expectY);
        if (existForm.isPresent()) {
            return Optional.empty();
        }

        return WisdomLayoutFormUtil.createMainScreenForm(expectY);
    }

    /**
     * Picks the configured main-screen form of height expectY, then looks for an existing
     * workspace form that matches it.
     */
    private Optional<PreviewItemInfo<LauncherAbilityFormInfo>> findMainScreenTargetForm(int expectY) {
        Optional<FillFormInfo> targetFormInfoOptional =
                WisdomLayoutFormUtil.findDesignatedSizeForm(WisdomFillFormManager.getMainScreenFormInfoList(), expectY);
        if (targetFormInfoOptional.isPresent()) {
            return findTargetForm(targetFormInfoOptional.get());
        }
        return Optional.empty();
    }

    /**
     * getOrDefault(type, null) hands null to findDesignatedSizeForm when no fill forms are
     * configured for this type.
     */
    private Optional<PreviewItemInfo<LauncherAbilityFormInfo>> findTypeTargetForm(ClassificationType type, int expectY) {
        Optional<FillFormInfo> targetFormInfoOptional = WisdomLayoutFormUtil.findDesignatedSizeForm(
                WisdomFillFormManager.getClassificationFillFormInfoMap().getOrDefault(type, null), expectY);
        if (targetFormInfoOptional.isPresent()) {
            return findTargetForm(targetFormInfoOptional.get());
        }
        return Optional.empty();
    }

    /**
     * Linear scan of the forms collected in splitAbilityForms, so it must run after
     * splitItemGroup; the first match is returned.
     */
    private Optional<PreviewItemInfo<LauncherAbilityFormInfo>> findTargetForm(FillFormInfo targetFormInfoOptional) {
        for (PreviewItemInfo<LauncherAbilityFormInfo> formItemInfo : mWorkPreviewForm) {
            if (WisdomLayoutFormUtil.isFormInfoMatch(targetFormInfoOptional, formItemInfo.getItemInfo())) {
                return Optional.of(formItemInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Builds a new weather app widget for the first page. It allocates a widget id from the
     * launcher's host and binds it to a fixed provider. On success it sizes the widget from the
     * installed provider's span; on failure it frees the id and returns empty.
     */
    private Optional<PreviewItemInfo<LauncherAppWidgetInfo>> createWeatherWidget(){
        Launcher launcher = Launcher.getLauncher();
        // Without a running Launcher there is no widget host to allocate from.
        if (launcher == null) {
            return Optional.empty();
        }

        // The provider is fixed; no other weather widget is tried.
        ComponentName defProvider = new ComponentName("com.huawei.android.totemweather",
                "com.huawei.android.totemweather.widget.newwidget.NewWidgetWeatherProvider");

        int appWidgetId = launcher.getAppWidgetHost().allocateAppWidgetId();
        boolean isBindSuccess = LauncherApplication.getActiveInstance().getAppWidgetManager()
                .bindAppWidgetIdIfAllowed(appWidgetId, defProvider);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "createWeatherWidget appWidgetId:%d, isBindSuccess:%b", appWidgetId, isBindSuccess));
        // Releases the unbound id so it does not stay allocated in the host.
        if (!isBindSuccess) {
            launcher.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
            return Optional.empty();
        }

        // Installed providers are searched only to find the span for this component.
        List<AppWidgetProviderInfo> installedWidgets =
                WidgetCustomizeManager.getInstance().
                        getAllInstalledWidgets(LauncherApplication.getActiveInstance());
        // The default span is the whole grid, used when the provider is not in the installed list.
        Spans spanForWidget = new Spans(mCellNumX, mCellNumY);
        for (AppWidgetProviderInfo info : installedWidgets) {
            // The first provider with the same component supplies the span.
            if (PackageManagerHelper.isSameComponentName(defProvider, info.provider)) {
                spanForWidget = launcher.getSpanForWidget(info);
                break;
            }
        }
        // A new LauncherAppWidgetInfo on the bound id, sized with the span found above.
        LauncherAppWidgetInfo weatherWidget = new LauncherAppWidgetInfo(appWidgetId);
        weatherWidget.setSpanX(spanForWidget.getSpanX()).setSpanY(spanForWidget.getSpanY());
        return Optional.of(new PreviewItemInfo<>(weatherWidget));
    }

    /**
     * Recursively fills one page. Each call removes the group at startItemIndex. A multi-page
     * group met on an empty page is spread over pages and filling continues on the last of them.
     * Any other group gets a dry-run fit test from startRow: if it fits it is laid and the next
     * call starts at the new max row with the same index; if not it is put back and the next index
     * is tried at the same row. The recursion ends when the page is full, no groups remain,
     * startRow passes the grid bottom or the index passes the list end.
     */
    private void fillScreenLayout(List<ItemInfoGroup> allItems, ScreenLayoutInfo screenLayoutInfo,
            List<ScreenLayoutInfo> tempScreenList, int startRow, int startItemIndex) {
        // Adds the page only once, since recursive calls pass the same page again.
        if (!tempScreenList.contains(screenLayoutInfo)) {
            tempScreenList.add(screenLayoutInfo);
        }
        // The page is full; the remaining groups wait for a later page.
        if (screenLayoutInfo.getCurMaxRow() >= mCellNumY) {
            // 放满了
            return;
        }
        if (allItems.isEmpty() || startRow >= mCellNumY) {
            // 待排的元素为空
            return;
        }
        // Every remaining group has been tried on this page and none fit.
        if (startItemIndex >= allItems.size()) {
            // 大于最大值
            return;
        }
        // Removed before testing; a group that does not fit is put back at the same index below.
        ItemInfoGroup removeItem = allItems.remove(startItemIndex);
        // Only an empty page starts a multi-page group. On a page that already holds items, such a
        // group goes through the normal fit test.
        if (removeItem.getClassifyLayout() == ClassifyLayoutStatus.MORE_THAN_ONE_SCREEN
                && screenLayoutInfo.getLayoutStatus() == ScreenLayoutInfo.LayoutStatus.EMPTY) {
            ScreenLayoutInfo tempScreenLayoutInfo =
                    calculateMoreOneScreenGroup(removeItem, tempScreenList);
            // Continues on the returned page, which may be a later page than screenLayoutInfo,
            // from its current max row with the same index, because the removed group's slot now
            // holds the next group.
            fillScreenLayout(allItems, tempScreenLayoutInfo, tempScreenList,
                    tempScreenLayoutInfo.getCurMaxRow(), startItemIndex);
            return;
        }
        // Dry run on a scratch page so a failed attempt leaves nothing on the real page.
        boolean couldLayout = canLayout(removeItem, startRow);
        int curMaxRow = startRow;
        if (couldLayout) {
            // 从起始行开始布局该分组
            LayoutPoint layoutPoint =
                    new LayoutPoint(mCellNumY, mCellNumX, startRow, 0);

            // The group's calculate list is copied before the call and not passed itself.
            screenLayoutInfo.layoutItemFromPoint(removeItem, new ArrayList<>(removeItem.getAllCalculateList()), layoutPoint, false);
            curMaxRow = screenLayoutInfo.getCurMaxRow();
        } else {
            // Restores the original order so later pages see groups in weight order.
            allItems.add(startItemIndex, removeItem);
        }
        // Example: groups [A, B, C], where A fits, B does not and C fits. A is placed (index stays
        // 0), B is tried and put back (index 1), then C is placed at index 1.
        fillScreenLayout(allItems, screenLayoutInfo, tempScreenList,
                curMaxRow, startItemIndex + (couldLayout ? 0 : 1));
    }

    /**
     * 计算需要多少屏
     *
     * @param removeItem     待铺的元素
     * @param tempScreenList 已生成的图层集合
     * @return 某一屏或多屏的图层信息
     */
    private ScreenLayoutInfo calculateMoreOneScreenGroup(ItemInfoGroup removeItem,
            List<ScreenLayoutInfo> tempScreenList) {
        // getScreenLayoutInfo may add pages to tempScreenList; the page it returns is where
        // filling continues.
        ScreenLayoutInfo screenLayoutInfo = getScreenLayoutInfo(removeItem, tempScreenList,
                new ArrayList<>(removeItem.getAllCalculateList()));
        return screenLayoutInfo;
    }

    /**
     * Returns the result of laying the group from startRow on an empty scratch page. Items already
     * on the real page above startRow are not considered, only the space from startRow down.
     */
    private boolean canLayout(ItemInfoGroup itemInfoGroup, int startRow) {
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        // 检测一遍下一条是否可以放下
        LayoutPoint layoutPoint =
                new LayoutPoint(mCellNumY, mCellNumX, startRow, 0);
        return screenLayoutInfo.layoutItemFromPoint(itemInfoGroup, new ArrayList<>(itemInfoGroup.getAllCalculateList()), layoutPoint, false);
    }

    /**
     * 会铺满全屏创建一屏
     *
     * @param allItems              所有未铺设的元素
     * @param tempScreenList        生成的图层信息集合
     * @param createFormScreenCount 创建几屏卡片
     */
    private void generateWholeScreen(List<ItemInfoGroup> allItems,
            List<ScreenLayoutInfo> tempScreenList, int createFormScreenCount) {
        // Starts up to createFormScreenCount pages, each able to carry a type form. Passes after
        // allItems runs out do nothing.
        int remainCount = createFormScreenCount;
        while (remainCount > 0) {
            generateScreenByAddForm(allItems, tempScreenList);
            remainCount--;
        }
    }

    /**
     * 创建一屏，首个分组需要时先在顶部添加卡片
     *
     * @param allItems       待排列的元素
     * @param tempScreenList 已经生成的屏
     */
    private void generateScreenByAddForm(List<ItemInfoGroup> allItems,
            List<ScreenLayoutInfo> tempScreenList) {
        // No groups are left, so no page is created.
        if (allItems.isEmpty()) {
            return;
        }
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        // Only the first remaining group, the highest in order, decides whether this page gets a
        // form and of which type.
        ItemInfoGroup group = allItems.get(0);
        int addFormYSize = 0;
        // Groups that already have a form or widget, or on pads a live folder, get no extra form.
        if (isNeedAddForm(group)) {
            Optional<PreviewItemInfo<LauncherAbilityFormInfo>> previewItemInfoOptional;
            ClassificationType classificationType =
                    ClassificationType.getPrimaryType(group.getAppType());
            // For the LIFE type with an existing upper-main-screen weather widget, a main-screen
            // form is used instead of the LIFE type form.
            if (classificationType == ClassificationType.LIFE && mWeatherWidgetUpperMainScreen != null) {
                previewItemInfoOptional = createMainScreenForm(3);
            } else {
                previewItemInfoOptional = createTypeForm(classificationType, 3);
            }
            // If no form is available (none configured or already on the workspace), the page is
            // filled from row 0.
            if (previewItemInfoOptional.isPresent()) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "generateScreenByAddForm formInfo:%s", previewItemInfoOptional.get()));
                setAddFormInfo(previewItemInfoOptional.get());
                // The form sits at the top-left cell.
                screenLayoutInfo.layoutItem(previewItemInfoOptional.get(),
                        new LayoutPoint(mCellNumY, mCellNumX, 0, 0));
                // On pads the first group is removed here and laid to the right of the form, so
                // fillScreenLayout starts from the next group.
                changeFirstGroupForPad(allItems, screenLayoutInfo, previewItemInfoOptional.get());
                // Filling resumes below the form's rows.
                addFormYSize = previewItemInfoOptional.get().getSpanY();
            }
        }
        fillScreenLayout(allItems, screenLayoutInfo, tempScreenList, addFormYSize, 0);
    }

    // 判断某个分组是否需要补充卡片
    private boolean isNeedAddForm(ItemInfoGroup group) {
        // Any form or widget cells in the group mean it already has a card.
        if (group.getFormOccupiedSize() != 0 || group.getWidgetOccupiedSize() != 0) {
            return false;
        }
        // Off pads every card-less group gets a form.
        if (!Utilities.isPad()) {
            return true;
        }

        // A group with no folders gets a form.
        List<PreviewItemInfo<FolderInfo>> existFolder = group.getFolders();
        if (CollectionUtil.isListEmpty(existFolder)) {
            return true;
        }

        for (PreviewItemInfo<FolderInfo> previewItemInfo : existFolder) {
            FolderInfo folderInfo = previewItemInfo.getItemInfo();
            // One live folder is enough to skip the form on pads.
            if (CloudFolderUtil.isLiveFolder(folderInfo)) {
                return false;
            }
        }
        return true;
    }

    // pad上将首个分组的图标（含文件夹内图标）铺在卡片右侧
    private void changeFirstGroupForPad(List<ItemInfoGroup> allItems,
            ScreenLayoutInfo screenLayoutInfo,
            PreviewItemInfo<LauncherAbilityFormInfo> previewItemInfo) {
        // Pads only. It removes the first group, flattens its shortcuts and the shortcuts inside
        // each of its folders into one weight-sorted list, and lays them to the right of the form.
        // Folder entries themselves are not carried over, only their contents.
        if (!Utilities.isPad()) {
            return;
        }
        ItemInfoGroup group = allItems.remove(0);
        List<PreviewItemInfo> items = new ArrayList<>(group.getShortcuts());
        List<PreviewItemInfo<FolderInfo>> folders = group.getFolders();
        for (PreviewItemInfo<FolderInfo> folderInfo : folders) {
            // Each folder shortcut gets a new PreviewItemInfo wrapper and is not moved from the
            // folder here.
            List<ShortcutInfo> currentItems = folderInfo.getItemInfo().getFolderShortcutList();
            for (ShortcutInfo item : currentItems) {
                PreviewItemInfo newItem = new PreviewItemInfo(item);
                items.add(newItem);
            }
        }
        items.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        ItemInfoGroup tempGroup = new ItemInfoGroup();
        tempGroup.setAppType(group.getAppType());
        for (PreviewItemInfo item : items) {
            tempGroup.addItem(item);
        }

        // The space beside the form is (mCellNumX - form width) cells per row times the form
        // height.
        int size = items.size();
        int xSize = previewItemInfo.getSpanX();
        int ySize = previewItemInfo.getSpanY();
        // Example: mCellNumX = 6 and a 4x3 form leave (6 - 4) * 3 = 6 cells.
        int count = (mCellNumX - xSize) * ySize;
        // 超出部分整理到文件夹内
        if (size > count) {
            CombinedFolderType combinedFolderType = getCombinedFolderType(screenLayoutInfo, ySize);
            int folderOccupiedSize = CombineItemsUtil.getCombinedFolderOccupiedSize(combinedFolderType);
            String folderName = ClassifyUtil.getFolderName(tempGroup.getAppType());
            // The folder takes enough icons that the icons left plus the folder fill the space.
            // With 10 items, 6 cells and a 4-cell folder, 10 - (6 - 4) = 8 go into the folder,
            // leaving 2 icons.
            int folderNeedSize = size - (count - folderOccupiedSize);
            checkAddFolder(tempGroup, combinedFolderType, folderNeedSize, folderName);
        }
        // Starts at row 0, in the first column after the form.
        LayoutPoint layoutPoint =
                new LayoutPoint(mCellNumY, mCellNumX, 0, xSize);
        screenLayoutInfo.layoutItemFromPoint(tempGroup,
                new ArrayList<>(tempGroup.getAllLayoutItems()), layoutPoint, false);
    }

    /**
     * Marks the form as a temporary layout item and increments the add-form counter held by
     * ScreenLayoutUtil by reading and then setting it.
     */
    private void setAddFormInfo(PreviewItemInfo<LauncherAbilityFormInfo> formInfo) {
        formInfo.getItemInfo().setIsTempForWisdomLayout(true);
        ScreenLayoutUtil.setAddFormNum(ScreenLayoutUtil.getAddFormNum() + 1);
    }

    /**
     * Pools icons from groups classified ALL_ICONS_LESS_ONE_ROW by primary type, merging different
     * app types of the same primary type into one pool group. It also copies the folders of
     * MEDIUM_FOLDER groups into the nested medium-folder map by primary and app type. Only the
     * small icon groups are dropped from the list; medium-folder groups stay there to be merged
     * later.
     */
    private void collectClassifyTypeGroups(List<ItemInfoGroup> itemGroups) {
        for (ItemInfoGroup itemInfoGroup : itemGroups) {
            ClassificationType primaryType =
                    ClassificationType.getPrimaryType(itemInfoGroup.getAppType());
            if (itemInfoGroup.getClassifyLayout() == ClassifyLayoutStatus.ALL_ICONS_LESS_ONE_ROW) {
                // Get-or-create then put back, so repeated primary types add to the same pool
                // group.
                ItemInfoGroup tempItemInfoGroup =
                        mClassifyIconGroups.getOrDefault(primaryType, new ItemInfoGroup());
                tempItemInfoGroup.setClassificationType(primaryType);
                for (PreviewItemInfo<ShortcutInfo> shortcutInfo : itemInfoGroup.getShortcuts()) {
                    tempItemInfoGroup.addItem(shortcutInfo);
                }
                mClassifyIconGroups.put(primaryType, tempItemInfoGroup);
                continue;
            }
            if (itemInfoGroup.getClassifyLayout() == ClassifyLayoutStatus.MEDIUM_FOLDER) {
                Map<Integer, ItemInfoGroup> appItemMap =
                        mClassifyMediumFolderGroups.getOrDefault(primaryType, new ConcurrentHashMap<>());
                ItemInfoGroup tempItemInfoGroup =
                        appItemMap.getOrDefault(itemInfoGroup.getAppType(), new ItemInfoGroup());
                tempItemInfoGroup.setAppType(itemInfoGroup.getAppType());
                for (PreviewItemInfo<FolderInfo> shortcutInfo : itemInfoGroup.getFolders()) {
                    tempItemInfoGroup.addItem(shortcutInfo);
                }
                appItemMap.put(itemInfoGroup.getAppType(), tempItemInfoGroup);
                mClassifyMediumFolderGroups.put(primaryType, appItemMap);
                continue;
            }
        }
        // Removal is done after the loop so the list is not changed while it is being iterated.
        itemGroups.removeIf(p -> p.getClassifyLayout() == ClassifyLayoutStatus.ALL_ICONS_LESS_ONE_ROW);
    }

    /**
     * Reworks each group by its status using the pooled icons and folders. App types whose folders
     * were merged into another group are gathered in tempGroups, skipped if met later, and removed
     * at the end. Icons still pooled afterwards go to checkCollectIconsGroup.
     */
    private void recheckGroupStatus(List<ItemInfoGroup> itemGroups) {
        List<Integer> tempGroups = new ArrayList<>(8);
        for (ItemInfoGroup itemInfoGroup : itemGroups) {
            // This group's folder was already merged into an earlier group.
            if (tempGroups.contains(itemInfoGroup.getAppType())) {
                // 已经合并的
                continue;
            }
            switch (itemInfoGroup.getClassifyLayout()) {
                case MEDIUM_FOLDER:
                    fillForMediumFolder(tempGroups, itemInfoGroup);
                    break;
                // 填充图标
                case FORM_ROWS_FILLED_AND_ICONS:
                    // 按照块数进行整理
                    organizeIconsToRow(itemInfoGroup);
                    break;
                case FORM_ROWS_UNFILLED:
                    // 填充一整行
                    fillIconsToWholeRow(itemInfoGroup);
                    break;
                case MORE_THAN_ONE_SCREEN:
                    // 超过一屏的分组整理剩余图标
                    fillForMoreThanOneScreen(itemInfoGroup);
                    break;
                default:
                    break;
            }
        }
        // Done after the loop so the list is not changed during iteration.
        for (Integer appTypeValue : tempGroups) {
            itemGroups.removeIf(p -> p.getAppType() == appTypeValue);
        }
        // Runs last so it only sees icons no group took.
        checkCollectIconsGroup(itemGroups);
    }

    // 整理成整行
    private void organizeIconsToRow(ItemInfoGroup itemInfoGroup) {
        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "organizeIconsToRow before group:%s, iconsGroup:%s",
                    itemInfoGroup, Arrays.toString(mClassifyIconGroups.values().toArray())));
        }
        // 整行优化
        int size = itemInfoGroup.getIconOccupiedSize();
        // The folder title comes from the group's app type.
        String folderName = ClassifyUtil.getFolderName(itemInfoGroup.getAppType());
        // 超过两行的，建大文件夹
        if (size >= mCellNumX * 2 + 1) {
            checkAddFolder(itemInfoGroup, CombinedFolderType.BIG,
                    size - (mCellNumX * 2 - 4), folderName);
        } else if (size > mCellNumX) {
            // 超过1行以上的，建中文件夹
            checkAddFolder(itemInfoGroup, CombinedFolderType.MIDDLE,
                    size - (mCellNumX - 2), folderName);
        } else {
            // First tops up from the same primary type, up to mCellNumX - size icons.
            addIconBySameTypeGroups(itemInfoGroup, mCellNumX - size);
            // Takes a target total icon count, not a shortfall, because it recomputes the missing
            // count from the group's current icons.
            addIconByOtherTypeGroups(itemInfoGroup, mCellNumX);
        }
        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "organizeIconsToRow after group:%s, iconsGroup:%s",
                    itemInfoGroup, Arrays.toString(mClassifyIconGroups.values().toArray())));
        }
    }

    // 整理成1行 先同类型内调整 再到其他类型间调整
    private void organizeIconsToOneRow(ItemInfoGroup itemInfoGroup) {
        // Used when only one row is left below the cards, so unlike organizeIconsToRow it never
        // creates a BIG folder.
        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "organizeIconsToOneRow before group:%s, iconsGroup:%s",
                    itemInfoGroup, Arrays.toString(mClassifyIconGroups.values().toArray())));
        }
        int size = itemInfoGroup.getIconOccupiedSize();
        String folderName = ClassifyUtil.getFolderName(itemInfoGroup.getAppType());
        // With mCellNumX = 4 and 7 icons, 7 - 2 = 5 go into a MIDDLE folder, leaving 2 icons next
        // to it.
        if (size > mCellNumX) {
            checkAddFolder(itemInfoGroup, CombinedFolderType.MIDDLE,
                    size - (mCellNumX - 2), folderName);
        } else {
            // Same two-step top-up as organizeIconsToRow.
            addIconBySameTypeGroups(itemInfoGroup, mCellNumX - size);
            addIconByOtherTypeGroups(itemInfoGroup, mCellNumX);
        }

        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "organizeIconsToOneRow after group:%s, iconsGroup:%s",
                    itemInfoGroup, Arrays.toString(mClassifyIconGroups.values().toArray())));
        }
    }

    /**
     * 1.计算出屏高-并填入空间
     *  2.剩余情况分情况
     *  3.最后一行满了-再行进一步处理
     *  4.没满，剩余的加图标
     *
     * @param itemInfoGroup：待排列的元素集合
     */
    private void fillForMoreThanOneScreen(ItemInfoGroup itemInfoGroup) {
        // Lays only the forms, widgets and folders, sorted by span, over scratch pages, then works
        // on the last page. A partly filled last card row gets icons around it. A full last card
        // row with one row left is organized as one row, and otherwise as full rows.
        List<PreviewItemInfo> items = new ArrayList<>(itemInfoGroup.getSpanSortedFormsWidgetsFolders());
        List<ScreenLayoutInfo> tempScreenList = new ArrayList<>(8);
        getScreenLayoutInfo(itemInfoGroup, tempScreenList, items);
        // The page where the group's cards end decides how its icons are arranged.
        ScreenLayoutInfo screenLayoutInfo = updateScreenLayoutInfo(tempScreenList);
        // 1.计算出屏高-并填入空间
        int maxCardRow = screenLayoutInfo.getCurMaxCardRow();

        // 2.剩余情况分情况
        if (screenLayoutInfo.getLastCardRowOccupiedCol() != mCellNumX) {
            // The last card row has gaps, so icons are fitted around the cards.
            fillIconsForMoreThanOneScreen(itemInfoGroup, screenLayoutInfo);
        } else {
            // 3.最后一行满了-再行进一步处理
            // 只剩一行
            if (mCellNumY - maxCardRow == 1) {
                // Example: mCellNumY = 6 with cards ending at row 5 leaves exactly one row.
                organizeIconsToOneRow(itemInfoGroup);
            } else {
                // 剩余不止一行
                organizeIconsToRow(itemInfoGroup);
            }
        }
        if (IS_DEBUG) {
            Logger.info(TAG, "fillForMoreThanOneScreen group:" + itemInfoGroup);
        }
    }

    /**
     * Lays the page's current items again on the page, then counts empty cells from the last card
     * row. With more room than icons it tops up from the pools; with fewer it folds extra icons
     * into a folder; an exact match changes nothing.
     */
    private void fillIconsForMoreThanOneScreen(ItemInfoGroup itemInfoGroup,
            ScreenLayoutInfo screenLayoutInfo) {
        // 无法铺满一行的先安排上去
        screenLayoutInfo.layoutItem(itemInfoGroup,
                new ArrayList<>(screenLayoutInfo.getAllLayoutItems()), false);
        // Read after the relayout, since the card rows may have changed.
        int maxCardRow = screenLayoutInfo.getCurMaxCardRow();
        int emptyGrids = getEmptyGrids(screenLayoutInfo, maxCardRow);
        // 还能塞图标
        if (emptyGrids > itemInfoGroup.getIconOccupiedSize()) {
            // 剩余部分以图标形式补充进来
            addIconBySameTypeGroups(itemInfoGroup, emptyGrids - itemInfoGroup.getIconOccupiedSize());
            // The target is emptyGrids in total, so other types fill what same-type icons left.
            addIconByOtherTypeGroups(itemInfoGroup, emptyGrids);
        }
        if (emptyGrids < itemInfoGroup.getIconOccupiedSize()) {
            // 剩余的图标 仍用有的坑位塞满
            addFolderForExistRect(itemInfoGroup, screenLayoutInfo, maxCardRow);
        }
        // Logged in every build, not only when debugging.
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "fillIconsForMoreThanOneScreen maxCardRow:%d, emptyGrids:%d, group:%d",
                maxCardRow, emptyGrids, itemInfoGroup.getAppType()));
        if (IS_DEBUG) {
            Logger.info(TAG, "fillIconsForMoreThanOneScreen group:" + itemInfoGroup);
        }
    }

    /**
     * 卡片所在行未铺满
     * 1.铺入剩余块数图标
     *  2.剩余部分用更大的文件夹
     *
     * @param itemInfoGroup 待铺设的元素集合
     */
    private void fillIconsToWholeRow(ItemInfoGroup itemInfoGroup) {
        // 计算出有成几行，减去块数-多的图标集合来补充
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        // Trial layout of all items sorted by span on a scratch page, to find how many rows the
        // cards span.
        screenLayoutInfo.layoutItem(itemInfoGroup,
                new ArrayList<>(itemInfoGroup.getSpanSortedItems()), false);
        // Kept from this first layout and used again as the start row in the folder branch.
        int maxCardRow = screenLayoutInfo.getCurMaxCardRow();
        // Cells left in the card rows. Example: mCellNumX = 4, 2 card rows and 6 occupied cells
        // give 8 - 6 = 2 free cells.
        int emptyNum = maxCardRow * mCellNumX - itemInfoGroup.getTotalOccupiedSize();
        // A result of zero changes nothing.
        if (emptyNum > 0) {
            // 剩余部分以图标形式补充进来
            addIconBySameTypeGroups(itemInfoGroup, emptyNum);
            // The target is the icon count that fills the card rows: card-row cells minus non-icon
            // cells, e.g. 8 - (6 - 2) = 4 icons with 2 icons already present.
            addIconByOtherTypeGroups(itemInfoGroup,
                    maxCardRow * mCellNumX - (itemInfoGroup.getTotalOccupiedSize() -
                            itemInfoGroup.getIconOccupiedSize()));
        } else if (emptyNum < 0) {
            // 没法全放下，用文件夹收纳
            screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
            // Only forms, widgets and folders are laid, so the empty-cell count is what the icons
            // must fit into.
            screenLayoutInfo.layoutItem(itemInfoGroup,
                    new ArrayList<>(itemInfoGroup.getSpanSortedFormsWidgetsFolders()), false);
            // Folds icons into a folder so that the remaining icons fill what is left.
            addFolderForExistRect(itemInfoGroup, screenLayoutInfo, maxCardRow);
        }
    }

    /**
     * 存在剩余的空间-检测剩余位置填入指定的文件夹 检测是否能填入文件夹
     *
     * @param itemInfoGroup           待铺部分
     * @param screenLayoutInfo        图层信息
     * @param formEndYRowBeforeCreate 起始行
     */
    private void addFolderForExistRect(ItemInfoGroup itemInfoGroup,
            ScreenLayoutInfo screenLayoutInfo, int formEndYRowBeforeCreate) {
        CombinedFolderType folderType = getCombinedFolderType(screenLayoutInfo,
                formEndYRowBeforeCreate);
        // Cells the chosen folder type occupies, not how many icons it holds.
        int folderCapacity = CombineItemsUtil.getCombinedFolderOccupiedSize(folderType);
        // 自身剩余空间大小
        int emptyGrids = getEmptyGrids(screenLayoutInfo, formEndYRowBeforeCreate);

        // 剩余图标数
        int iconSize = itemInfoGroup.getIconOccupiedSize();

        // 从自身剩余空间中找到最合适的文件夹放入
        int realNeedFolderSize = iconSize - (emptyGrids - folderCapacity);
        // Folder items are the group's lowest entries in WEIGHT_COMPARATOR order.
        checkAddFolder(itemInfoGroup, folderType, realNeedFolderSize,
                ClassifyUtil.getFolderName(itemInfoGroup.getAppType()));
        // Logged in every build.
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "addFolderForExistRect formRow:%d, folderType:%s, group:%d",
                formEndYRowBeforeCreate, folderType, itemInfoGroup.getAppType()));
        if (IS_DEBUG) {
            Logger.info(TAG, "addFolderForExistRect group:" + itemInfoGroup);
        }
    }

    /**
     * Tries BIG, then MIDDLE, then MIDDLE_PORTRAIT, starting from the given row; DEFAULT is used
     * when none can be placed.
     */
    private CombinedFolderType getCombinedFolderType(ScreenLayoutInfo screenLayoutInfo,
            int formRows) {
        CombinedFolderType folderType;
        if (screenLayoutInfo.canLayoutFolder(CombinedFolderType.BIG, formRows)) {
            folderType = CombinedFolderType.BIG;
        } else if (screenLayoutInfo.canLayoutFolder(CombinedFolderType.MIDDLE, formRows)) {
            folderType = CombinedFolderType.MIDDLE;
        } else if (screenLayoutInfo.canLayoutFolder(CombinedFolderType.MIDDLE_PORTRAIT,
                formRows)) {
            folderType = CombinedFolderType.MIDDLE_PORTRAIT;
        } else {
            folderType = CombinedFolderType.DEFAULT;
        }
        return folderType;
    }

    // 中文件夹分组：先合并其他分组的中文件夹，再补充图标
    private void fillForMediumFolder(List<Integer> tempGroups, ItemInfoGroup itemInfoGroup) {
        // Each medium folder is counted as 2 cells of a row, so mCellNumX = 4 allows 2 folders;
        // iconNum then leaves 0 cells for icons with 2 folders or 2 cells with 1 folder.
        int maxFolderNum = mCellNumX / 2;
        // Folders from the same primary type are merged first, and other types only fill slots
        // still free.
        addFolderBySameTypeGroups(itemInfoGroup, tempGroups, maxFolderNum);
        addFolderByOtherTypeGroups(itemInfoGroup, tempGroups, maxFolderNum);
        // Computed after the merges, from the final folder count.
        int iconNum = mCellNumX - itemInfoGroup.getFolders().size() * 2;
        // First tops up from the same primary type's icon pool, up to iconNum icons.
        addIconBySameTypeGroups(itemInfoGroup, iconNum);
        // Then fills up to iconNum icons in total from other types' pools.
        addIconByOtherTypeGroups(itemInfoGroup, iconNum);
        // Marked MIXED only when both the folder slots and the icon cells are exactly full;
        // otherwise it keeps MEDIUM_FOLDER.
        if (itemInfoGroup.getFolders().size() == maxFolderNum && itemInfoGroup.getIconOccupiedSize() == iconNum) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.MEDIUM_FOLDER_MIXED);
        }
        if (IS_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "fillForMediumFolder group:%s, iconsGroup:%s",
                    itemInfoGroup, Arrays.toString(mClassifyIconGroups.values().toArray())));
        }
    }

    // 剩余未分配的图标放入"其他"文件夹，没有则新建"其他"分组
    private void checkCollectIconsGroup(List<ItemInfoGroup> itemGroups) {
        // Collects every icon still in the pools. If the first group with app type -1 holds a
        // folder whose stored title contains the other-apps folder resource, the icons go into
        // that folder. Otherwise a new OTHER group is built from them, classified, added and the
        // list is sorted again.
        List<PreviewItemInfo> leftIcons = new ArrayList<>(8);
        mClassifyIconGroups.values().forEach(p -> leftIcons.addAll(p.getShortcuts()));
        Logger.info(TAG, String.format(Locale.ENGLISH, "checkCollectIconsGroup icons:%s",
                Arrays.toString(leftIcons.toArray(new PreviewItemInfo[0]))));
        if (leftIcons.isEmpty()) {
            return;
        }
        // Sorted so the icons are added in weight order.
        leftIcons.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        PreviewItemInfo<FolderInfo> otherFolder = null;
        for (ItemInfoGroup itemInfoGroup : itemGroups) {
            // Only groups with app type -1 are searched for the other-apps folder.
            if (itemInfoGroup.getAppType() != -1) {
                continue;
            }
            for (PreviewItemInfo<FolderInfo> folder : itemInfoGroup.getFolders()) {
                // If several folders match, the last one found is used.
                if (folder.getItemInfo().getDbTitle().contains("@string/folder_other_apps")) {
                    otherFolder = folder;
                }
            }
            // Only the first app-type -1 group is searched.
            break;
        }
        if (otherFolder != null) {
            FolderInfo folderInfo = otherFolder.getItemInfo();
            for (PreviewItemInfo icon : leftIcons) {
                // Each icon is added to the folder and its container is set to the folder's id so
                // it points to that folder.
                folderInfo.addNotRefreshCardfolderWorkspace((ShortcutInfo) icon.getItemInfo());
                ((ShortcutInfo) icon.getItemInfo()).setContainer(folderInfo.getId());
            }
            // The folder icon is rebuilt to show the added shortcuts.
            CombineItemsUtil.createFolderIcon(folderInfo, false);
        } else {
            ItemInfoGroup otherGroup = new ItemInfoGroup();
            otherGroup.setClassificationType(ClassificationType.OTHER);
            for (PreviewItemInfo icon : leftIcons) {
                otherGroup.addItem(icon);
            }
            // Gets a status, and folders if its size calls for them, just like the original
            // groups.
            calculateGroupStatus(otherGroup, ClassifyUtil.getFolderName(otherGroup.getClassificationType()));
            itemGroups.add(otherGroup);
            // Sorted again so the new group sits at its weight position before pages are
            // generated.
            itemGroups.sort(getGroupSort());
        }
    }

    /**
     * Merges folders from other app types of the same primary type into this group. It takes the
     * first min(map size, maxFolderNum - 1) groups in getGroupSort order; the minus one leaves
     * room for the group's own folder. Every visited entry, the group's own included, is removed
     * from the map so it is not offered again, and merged app types are added to tempGroups so
     * their groups are removed later.
     */
    private void addFolderBySameTypeGroups(ItemInfoGroup itemInfoGroup, List<Integer> tempGroups,
            int maxFolderNum) {
        ClassificationType primaryType = ClassificationType.getPrimaryType(itemInfoGroup.getAppType());
        Map<Integer, ItemInfoGroup> appItemMap = mClassifyMediumFolderGroups.get(primaryType);
        if (appItemMap == null || appItemMap.isEmpty()) {
            return;
        }
        List<ItemInfoGroup> sameTypeGroups = new ArrayList<>(appItemMap.values());
        sameTypeGroups.sort(getGroupSort());
        List<Integer> removeAppTypes = new ArrayList<>(8);
        int count = Math.min(appItemMap.size(), maxFolderNum - 1);
        for (int index = 0; index < count; index++) {
            ItemInfoGroup tempGroup = sameTypeGroups.get(index);
            if (tempGroup.getAppType() != itemInfoGroup.getAppType()) {
                // Only the first folder of each merged group is taken.
                itemInfoGroup.addItem(tempGroup.getFolders().get(0));
                tempGroups.add(tempGroup.getAppType());
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "addFolderBySameTypeGroups addGroup:%d, tempGroup:%d",
                        itemInfoGroup.getAppType(), tempGroup.getAppType()));
            }
            // The group's own entry is removed too when it is among those visited.
            removeAppTypes.add(tempGroup.getAppType());
        }
        for (Integer appType : removeAppTypes) {
            appItemMap.remove(appType);
        }
        // Stores the map back under the same key.
        mClassifyMediumFolderGroups.put(primaryType, appItemMap);
    }

    /**
     * Fills the slots still free with medium folders of other primary types, ordered by use weight
     * through WEIGHT_LONG_COMPARATOR. The merged groups are recorded in tempGroups and removed
     * from the nested map.
     */
    private void addFolderByOtherTypeGroups(ItemInfoGroup itemInfoGroup, List<Integer> tempGroups,
            int maxFolderNum) {
        // No free folder slots are left.
        if (itemInfoGroup.getFolders().size() >= maxFolderNum) {
            return;
        }
        ClassificationType primaryType = ClassificationType.getPrimaryType(itemInfoGroup.getAppType());
        // Copied so entries can be removed from the live maps after the loop without affecting
        // this iteration.
        Collection<Map<Integer, ItemInfoGroup>> appItemMaps = new ArrayList<>(mClassifyMediumFolderGroups.values());
        List<ItemInfoGroup> otherTypeGroups = new ArrayList<>(8);
        appItemMaps.forEach(p -> otherTypeGroups.addAll(p.values()));
        List<Integer> appTypes = ClassificationType.getAppTypes(primaryType);
        // Leaves out every app type of this group's primary type; those were handled by
        // addFolderBySameTypeGroups.
        otherTypeGroups.removeIf(p -> appTypes.contains(p.getAppType()));
        otherTypeGroups.sort((left, right) ->
                WeightUtil.WEIGHT_LONG_COMPARATOR.compare(left.getUseWeight(), right.getUseWeight()));
        List<Integer> removeAppTypes = new ArrayList<>(8);
        // Example: maxFolderNum 3 with 2 folders already in the group takes at most 1 more.
        int count = Math.min(otherTypeGroups.size(), maxFolderNum - itemInfoGroup.getFolders().size());
        for (int index = 0; index < count; index++) {
            ItemInfoGroup tempGroup = otherTypeGroups.get(index);
            if (tempGroup.getAppType() != itemInfoGroup.getAppType()) {
                itemInfoGroup.addItem(tempGroup.getFolders().get(0));
                tempGroups.add(tempGroup.getAppType());
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "addFolderByOtherTypeGroups addGroup:%d, tempGroup:%d",
                        itemInfoGroup.getAppType(), tempGroup.getAppType()));
            }
            removeAppTypes.add(tempGroup.getAppType());
        }
        for (Integer appType : removeAppTypes) {
            removeClassifyGroups(appType);
        }
    }

    /**
     * Deletes one app type's entry from the medium-folder map of its primary type.
     */
    private void removeClassifyGroups(int appType) {
        ClassificationType primaryType = ClassificationType.getPrimaryType(appType);
        Map<Integer, ItemInfoGroup> appItemMap = mClassifyMediumFolderGroups.get(primaryType);
        appItemMap.remove(appType);
        mClassifyMediumFolderGroups.put(primaryType, appItemMap);
    }

    /**
     * Moves up to needSize icons from the pool of this group's primary type, taking the first
     * entries in WEIGHT_COMPARATOR order. Moved icons leave the pool, and an emptied pool is
     * removed from mClassifyIconGroups. A needSize of zero or less changes nothing.
     */
    private void addIconBySameTypeGroups(ItemInfoGroup itemInfoGroup, int needSize) {
        if (needSize <= 0) {
            return;
        }
        ClassificationType primaryType = ClassificationType.getPrimaryType(itemInfoGroup.getAppType());
        ItemInfoGroup iconGroup = mClassifyIconGroups.get(primaryType);
        if (iconGroup == null || iconGroup.isEmpty()) {
            return;
        }
        // A copy is sorted and walked so the pool can be changed during the loop.
        List<PreviewItemInfo> icons = new ArrayList<>(iconGroup.getShortcuts());
        icons.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        int count = Math.min(icons.size(), needSize);
        for (int index = 0; index < count; index++) {
            PreviewItemInfo icon = icons.get(index);
            itemInfoGroup.addItem(icon);
            iconGroup.removeItem(icon);
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "addIconBySameTypeGroups addGroup:%d, icon:%s",
                    itemInfoGroup.getAppType(), icon.getTitle()));
        }
        if (iconGroup.isEmpty()) {
            mClassifyIconGroups.remove(primaryType);
        }
    }

    /**
     * targetSize is the total icon count wanted, not a shortfall. Example: target 4 with 2 icons
     * present and 5 available moves 2. Icons from all other primary-type pools are merged and
     * taken in WEIGHT_COMPARATOR order, each removed from its own pool.
     */
    private void addIconByOtherTypeGroups(ItemInfoGroup itemInfoGroup, int targetSize) {
        if (itemInfoGroup.getIconOccupiedSize() >= targetSize) {
            return;
        }
        ClassificationType primaryType = ClassificationType.getPrimaryType(itemInfoGroup.getAppType());
        List<ItemInfoGroup> otherIconGroups = new ArrayList<>(mClassifyIconGroups.values());
        // Relies on the classification type set on each pool in collectClassifyTypeGroups.
        otherIconGroups.removeIf(p -> p.getClassificationType() == primaryType);
        List<PreviewItemInfo> icons = new ArrayList<>(8);
        for (ItemInfoGroup iconGroup : otherIconGroups) {
            icons.addAll(iconGroup.getShortcuts());
        }
        icons.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        int count = Math.min(icons.size(), targetSize - itemInfoGroup.getIconOccupiedSize());
        List<ClassificationType> emptyTypes = new ArrayList<>(8);
        for (int index = 0; index < count; index++) {
            PreviewItemInfo icon = icons.get(index);
            itemInfoGroup.addItem(icon);
            // Each icon is removed from its own pool, found by the icon's primary type.
            ClassificationType iconPrimaryType = ClassificationType.getPrimaryType(icon.getAppType());
            ItemInfoGroup iconGroup = mClassifyIconGroups.get(iconPrimaryType);
            iconGroup.removeItem(icon);
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "addIconByOtherTypeGroups addGroup:%d, icon:%s",
                    itemInfoGroup.getAppType(), icon.getTitle()));
            if (iconGroup.isEmpty()) {
                emptyTypes.add(iconPrimaryType);
            }
        }
        // Emptied pools are removed after the loop, since the same pool may give several icons.
        for (ClassificationType type : emptyTypes) {
            mClassifyIconGroups.remove(type);
        }
    }

    /**
     * Null or empty groups are removed first, so later steps can assume each group has items.
     */
    private void calculateGroupStatus(List<ItemInfoGroup> itemGroups) {
        itemGroups.removeIf(p -> p == null || p.isEmpty());
        for (ItemInfoGroup itemInfoGroup : itemGroups) {
            calculateGroupStatus(itemInfoGroup, ClassifyUtil.getFolderName(itemInfoGroup.getAppType()));
        }
    }

    /**
     * A group made only of icons is classified by icon count; a group with other items is
     * classified by a trial layout.
     */
    private void calculateGroupStatus(ItemInfoGroup itemInfoGroup, String folderName) {
        int iconSize = itemInfoGroup.getIconOccupiedSize();
        if (iconSize == itemInfoGroup.getTotalOccupiedSize()) {
            calculateAllIconsStatus(itemInfoGroup, folderName, iconSize);
        } else {
            calculateFormIconsStatus(itemInfoGroup, iconSize);
        }
    }

    /**
     * Lays the group's items sorted by span on a scratch page, then reads the list and the card
     * rows. Anything other than icons still in the list after layout means one page is not enough.
     */
    private void calculateFormIconsStatus(ItemInfoGroup itemInfoGroup, int iconSize) {
        ScreenLayoutInfo screenLayoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        List<PreviewItemInfo> items = new ArrayList<>(itemInfoGroup.getSpanSortedItems());
        screenLayoutInfo.layoutItem(itemInfoGroup, items, false);
        // 一屏放不下非图标的元素
        if (!items.isEmpty() && !isAllIcon(items)) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.MORE_THAN_ONE_SCREEN);
            return;
        }
        // Checks in order: a full grid with a full last card row is MORE_THAN_ONE_SCREEN, a partly
        // filled last card row is FORM_ROWS_UNFILLED, no icons is FORM_ROWS_FILLED, and otherwise
        // FORM_ROWS_FILLED_AND_ICONS.
        int maxCardRow = screenLayoutInfo.getCurMaxCardRow();
        int lastCardRowOccupiedCol = screenLayoutInfo.getLastCardRowOccupiedCol();
        if (maxCardRow == mCellNumY && lastCardRowOccupiedCol == mCellNumX) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.MORE_THAN_ONE_SCREEN);
        } else if (lastCardRowOccupiedCol != mCellNumX) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.FORM_ROWS_UNFILLED);
        } else if (iconSize == 0) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.FORM_ROWS_FILLED);
        } else {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.FORM_ROWS_FILLED_AND_ICONS);
        }
    }

    /**
     * Null entries count as icons, and an empty list returns true.
     */
    private boolean isAllIcon(List<PreviewItemInfo> items) {
        if (items.isEmpty()) {
            return true;
        }
        for (PreviewItemInfo item : items) {
            if (item == null || item.getItemInfo() instanceof ShortcutInfo) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * With mCellNumX = 4: 9 or more icons put size - 4 into a BIG folder; 5 to 8 put size - 2 into
     * a MIDDLE folder; exactly 4 form one row; exactly 3 all go into one MIDDLE folder; 2 or fewer
     * are later pooled by collectClassifyTypeGroups.
     */
    private void calculateAllIconsStatus(ItemInfoGroup itemInfoGroup, String folderName, int iconSize) {
        if (iconSize >= mCellNumX * 2 + 1) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.NORMAL_FOLDER_AND_ICONS);
            checkAddFolder(itemInfoGroup, CombinedFolderType.BIG, iconSize - (mCellNumX * 2 - 4), folderName);
        } else if (iconSize > mCellNumX) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.MEDIUM_FOLDER_AND_ICONS);
            checkAddFolder(itemInfoGroup, CombinedFolderType.MIDDLE, iconSize - (mCellNumX - 2), folderName);
        } else if (iconSize == mCellNumX) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.ALL_ICONS_ONE_ROW);
        } else if (iconSize >= mCellNumX - 1) {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.MEDIUM_FOLDER);
            // The whole group is folded, so it becomes a single medium folder that
            // recheckGroupStatus can merge with others.
            checkAddFolder(itemInfoGroup, CombinedFolderType.MIDDLE, iconSize, folderName);
        } else {
            itemInfoGroup.setClassifyLayout(ClassifyLayoutStatus.ALL_ICONS_LESS_ONE_ROW);
        }
    }

    // 将权重最低的若干图标收纳进新建的文件夹
    private void checkAddFolder(ItemInfoGroup itemInfoGroup, CombinedFolderType folderType, int folderSize,
            String folderName) {
        // Works on a copy so the group can be changed during the loop. If folderSize is larger
        // than the shortcut count it logs and leaves the group unchanged.
        LinkedList<PreviewItemInfo> shortcuts = new LinkedList<>(itemInfoGroup.getShortcuts());
        if (folderSize > shortcuts.size()) {
            Logger.err(TAG, "createNewFolder error folderName:" + folderName);
            return;
        }
        // After sorting, pollLast takes entries from the end of WEIGHT_COMPARATOR order, and
        // add(0, …) keeps them in that order inside the folder. Example: 7 shortcuts and
        // folderSize 5 leave the first 2 as icons and put the last 5 in the folder.
        shortcuts.sort(PreviewItemInfo.WEIGHT_COMPARATOR);
        List<PreviewItemInfo> folderItems = new ArrayList<>(folderSize);
        for (int index = 0; index < folderSize; index++) {
            PreviewItemInfo item = shortcuts.pollLast();
            folderItems.add(0, item);
            itemInfoGroup.removeItem(item);
        }
        // The new folder's size class comes from folderType and its title from folderName.
        FolderInfo folderInfo = CombineItemsUtil.createFolderInfo(folderType, folderName);
        for (PreviewItemInfo item : folderItems) {
            folderInfo.addNotRefreshCardfolderWorkspace((ShortcutInfo) item.getItemInfo());
            ((ShortcutInfo) item.getItemInfo()).setContainer(folderInfo.getId());
        }
        // Cell positions inside the folder are reset, then its icon is built.
        CombineItemsUtil.resetIconCellInFolder(folderInfo);
        CombineItemsUtil.createFolderIcon(folderInfo, false);
        PreviewItemInfo folderPreview = new PreviewItemInfo<>(folderInfo).setTitle(folderInfo.getTitle());
        // The folder gets the group's app type so later type lookups treat it as part of the
        // group.
        folderPreview.setAppType(itemInfoGroup.getAppType());
        itemInfoGroup.addItem(folderPreview);
    }

    /**
     * Splitting order sets the insertion order within each group. splitAbilityForms also fills
     * mWorkPreviewForm, which the form creation steps in generateLayout read.
     */
    private void splitItemGroup() {
        splitIcons();
        splitLiveFolders();
        splitAppWidgets();
        splitAbilityForms();
        splitFormStacks();
        splitFormCombinations();
    }

    /**
     * The preview wraps the whole stack. Its app type comes from the stack's current item when
     * that is an ability form and is -1 otherwise.
     */
    private void splitFormStacks() {
        for (FormStackInfo formStackInfo : mWorkspaceFormStacks) {
            if (formStackInfo == null) {
                continue;
            }
            ItemInfo currentInfo = formStackInfo.getCurrentInfo();
            // createPreviewItem is used here only to get the current item's app type; that preview
            // is then discarded.
            int appType = currentInfo instanceof LauncherAbilityFormInfo
                    ? createPreviewItem(currentInfo).getAppType() : -1;
            PreviewItemInfo previewItemInfo = createPreviewItem(formStackInfo);
            previewItemInfo.setAppType(appType);
            addPreviewToGroup(previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "splitFormStacks preview:%s", previewItemInfo));
            }
        }
    }

    /**
     * Combinations with no children are skipped and never grouped. A first child that is a system
     * switch gives app type -1; otherwise the first child's app type is used for the whole
     * combination.
     */
    private void splitFormCombinations() {
        for (FormCombinationInfo combinationInfo : mWorkspaceFormCombinations) {
            if (combinationInfo == null) {
                continue;
            }
            PreviewItemInfo previewItemInfo = createPreviewItem(combinationInfo);
            List<ItemInfo> childList = combinationInfo.getChildList();
            if (CollectionUtil.isListEmpty(childList)) {
                continue;
            }
            ItemInfo firstChild = childList.get(0);
            if (firstChild instanceof SystemSwitchInfo) {
                previewItemInfo.setAppType(-1);
            } else {
                previewItemInfo.setAppType(createPreviewItem(firstChild).getAppType());
            }
            addPreviewToGroup(previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "splitFormCombinations preview:%s", previewItemInfo));
            }
        }
    }

    /**
     * Continuity folders get app type -1, and other live folders get app type 2.
     */
    private void splitLiveFolders() {
        for (FolderInfo folderInfo : mWorkspaceLiveFolders) {
            if (folderInfo == null) {
                continue;
            }
            int appType = CloudFolderUtil.isContinuityFolder(folderInfo.getAppId()) ? -1 : 2;
            PreviewItemInfo previewItemInfo = createPreviewItem(folderInfo);
            previewItemInfo.setAppType(appType);
            addPreviewToGroup(previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "splitLiveFolders preview:%s", previewItemInfo));
            }
        }
    }

    /**
     * Forms from one fixed bundle name are forced to app type 2. Every form is also kept in
     * mWorkPreviewForm so later steps do not create a duplicate of it.
     */
    private void splitAbilityForms() {
        for (LauncherAbilityFormInfo formInfo : mWorkspaceAbilityForms) {
            if (formInfo == null) {
                continue;
            }
            PreviewItemInfo previewItemInfo = createPreviewItem(formInfo);
            if ("com.huawei.ohos.suggestion".equals(formInfo.getBundleName())) {
                previewItemInfo.setAppType(2);
            }
            addPreviewToGroup(previewItemInfo);
            mWorkPreviewForm.add(previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "splitAbilityForms preview:%s", previewItemInfo));
            }
        }
    }

    /**
     * Widgets keep whatever app type createPreviewItem leaves them with.
     */
    private void splitAppWidgets() {
        for (LauncherAppWidgetInfo widgetInfo : mAppWidgets) {
            if (widgetInfo == null) {
                continue;
            }
            PreviewItemInfo previewItemInfo = createPreviewItem(widgetInfo);
            addPreviewToGroup(previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "splitAppWidgets preview:%s", previewItemInfo));
            }
        }
    }

    /**
     * Icons, apart from live icons, are split first, so they come first in each group.
     */
    private void splitIcons() {
        for (ShortcutInfo shortcutInfo : mAllWorkspaceExceptLiveIcons) {
            if (shortcutInfo == null) {
                continue;
            }
            PreviewItemInfo previewItemInfo = createPreviewItem(shortcutInfo);
            addPreviewToGroup(previewItemInfo);
            if (IS_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "splitIcons preview:%s", previewItemInfo));
            }
        }
    }

    /**
     * Sets title and weight from WeightUtil. In debug mode with a debug model set, the app type is
     * replaced by the model's value; otherwise it stays as the PreviewItemInfo constructor sets
     * it.
     */
    private PreviewItemInfo createPreviewItem(ItemInfo itemInfo) {
        PreviewItemInfo previewItemInfo = new PreviewItemInfo<>(itemInfo);
        previewItemInfo.setTitle(itemInfo.getTitle());
        previewItemInfo.setWeight(WeightUtil.calculateItemWeight(itemInfo));
        if (mIsInDebugMode) {
            DebugWisdomModel debugModel = mDebugModel;
            if (debugModel != null) {
                previewItemInfo.setAppType(debugModel.getDebugItemAppType(itemInfo));
            }
        }
        return previewItemInfo;
    }

    /**
     * Puts the preview into the group for its app type, creating the group on first use, and
     * increments the count for its classification type.
     */
    private void addPreviewToGroup(PreviewItemInfo previewItemInfo) {
        if (previewItemInfo == null) {
            return;
        }
        ItemInfoGroup itemInfoGroup =
                mCategoryGroups.getOrDefault(previewItemInfo.getAppType(), new ItemInfoGroup());
        itemInfoGroup.setAppType(previewItemInfo.getAppType());
        itemInfoGroup.addItem(previewItemInfo);
        mCategoryGroups.put(previewItemInfo.getAppType(), itemInfoGroup);
        refreshReportMap(previewItemInfo);
    }

    /**
     * Returns the counter map itself, not a copy.
     */
    public Map<ClassificationType, Integer> getOriginalSplitMap() {
        return mReportSplitMap;
    }
}
