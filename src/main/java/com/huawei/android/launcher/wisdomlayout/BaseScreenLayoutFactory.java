package com.huawei.android.launcher.wisdomlayout;

import android.content.ComponentName;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.debug.DebugWisdomModel;
import com.huawei.android.launcher.wisdomlayout.layout.GroupLayoutHelper;
import com.huawei.android.launcher.wisdomlayout.layout.GroupLayoutStatus;
import com.huawei.android.launcher.wisdomlayout.layout.GroupType;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutPoint;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Base factory of creating screen.
 */
public class BaseScreenLayoutFactory extends AbsScreenLayoutFactory {
    // weather widget in the top of the main screen
    protected LauncherAppWidgetInfo mWeatherWidgetUpperMainScreen;

    protected boolean mIsInDebugMode = false;

    protected DebugWisdomModel mDebugModel = null;

    /**
     * constructor.
     */
    public BaseScreenLayoutFactory() {
        // initWeatherWidget reads mAppWidgets, so it must run after the base constructor has
        // filled that list.
        super();
        // init member variables, weather widget
        initWeatherWidget();
    }

    /**
     * Obtaining the weather widget in the top of the main screen.
     */
    private void initWeatherWidget() {
        if (CollectionUtil.isListEmpty(mAppWidgets)) {
            return;
        }

        // Only the first widget from the weather package that passes the main-screen-top check is
        // kept; later matches stay in mAppWidgets.
        for (LauncherAppWidgetInfo widgetInfo : mAppWidgets) {
            if (widgetInfo == null || widgetInfo.getIntent() == null) {
                continue;
            }
            ComponentName component = widgetInfo.getIntent().getComponent();
            if (component == null) {
                continue;
            }

            // weather package name
            if ("com.huawei.android.totemweather".equals(component.getPackageName())) {
                initWeatherWidget(widgetInfo);
            }

            // once the weather widget is found, stop the loop
            if (mWeatherWidgetUpperMainScreen != null) {
                break;
            }
        }

        // remove the found weather widget from the app widgets
        if (mWeatherWidgetUpperMainScreen != null) {
            // The kept weather widget is taken out of mAppWidgets so it is not laid out again with
            // the other widgets.
            mAppWidgets.remove(mWeatherWidgetUpperMainScreen);
        }
    }

    /**
     * Obtaining the weather widget in the top of the main screen.
     *
     * @param widgetInfo app widget info
     */
    private void initWeatherWidget(LauncherAppWidgetInfo widgetInfo) {
        // Keeps the first match if a second weather widget is checked.
        if (mWeatherWidgetUpperMainScreen != null) {
            return;
        }

        // The widget's origin grid cell must be non-null, because its screen id is read here.
        if (!WisdomLayoutUtil.isMainScreenTopWeatherWidget(
            widgetInfo, widgetInfo.getOriginGridCell().getScreenId())) {
            return;
        }

        mWeatherWidgetUpperMainScreen = widgetInfo;
    }

    /**
     * layout ItemInfoGroups.
     *
     * @param itemInfoGroups item info groups
     * @param type the type of the group
     * @return layout screen info list
     */
    protected List<ScreenLayoutInfo> layoutItemGroups(List<ItemInfoGroup> itemInfoGroups, GroupType type) {
        List<ScreenLayoutInfo> resultInfoList = new ArrayList<>(8);
        // A null input gives an empty list rather than null. Elements themselves must be non-null.
        if (itemInfoGroups == null) {
            return resultInfoList;
        }

        for (ItemInfoGroup infoGroup : itemInfoGroups) {
            if (infoGroup.isEmpty()) {
                continue;
            }

            // retrieves the divide groups.
            List<ItemInfoGroup> divideGroups = getDivideGroups(infoGroup);
            // layout the divide groups
            for (ItemInfoGroup group: divideGroups) {
                // Each divided group is laid out on its own screens, and the results are appended
                // in input order.
                List<ScreenLayoutInfo> layoutInfos =
                    new GroupLayoutHelper(group, mCellNumX, mCellNumY).layoutItems2Screen();
                resultInfoList.addAll(layoutInfos);
            }
        }

        return resultInfoList;
    }

    /**
     * retrieve divide groups. override the method in the subclass.
     *
     * @param group item info group
     * @return divide groups
     */
    protected List<ItemInfoGroup> getDivideGroups(ItemInfoGroup group) {
        if (group == null) {
            return Collections.emptyList();
        }

        // Default: no division, so the group is laid out as one unit. Subclasses may split it.
        List<ItemInfoGroup> resultList = new ArrayList<>(1);
        resultList.add(group);
        return resultList;
    }

    /**
     * retrieve divide groups.
     *
     * A group that does not fit is separated to multiple screens.
     *
     * @param group item info group
     * @param srcGroups the groups returned when the group cannot be divided
     * @return divide groups
     */
    protected List<ItemInfoGroup> getDivideGroups(ItemInfoGroup group, List<ItemInfoGroup> srcGroups) {
        if (group == null || CollectionUtil.isListEmpty(srcGroups)) {
            return Collections.emptyList();
        }

        List<ItemInfoGroup> resultList;

        // attempt to layout the group
        List<ScreenLayoutInfo> layoutInfoList = new GroupLayoutHelper(group, mCellNumX, mCellNumY).layoutItems4NotCombined();
        // If the group cannot be laid out, or any later item does not fit, srcGroups is returned
        // and the partly filled groups are dropped.
        if (CollectionUtil.isListEmpty(layoutInfoList)) {
            // cannot layout the group, then return
            return srcGroups;
        }

        List<PreviewItemInfo<ShortcutInfo>> shortcuts = group.getShortcuts();
        List<PreviewItemInfo> formsWidgetsFolders = group.getSpanSortedFormsWidgetsFolders();
        int screenSize = layoutInfoList.size();
        resultList = getDivideGroups(group, screenSize);

        //check the Forms are added to group or not
        for (int i = 0; i < formsWidgetsFolders.size(); i++) {
            // The start index is round-robin. With 2 screens, items 0 to 4 start at groups 0, 1,
            // 0, 1, 0.
            if (!checkAddFormToGroup(resultList, i % screenSize, formsWidgetsFolders.get(i))) {
                return srcGroups;
            }
        }

        //check the Shortcuts are added to group or not
        for (PreviewItemInfo<ShortcutInfo> shortcut : shortcuts) {
            if (!checkAddShortcutToGroup(resultList, shortcut)) {
                return srcGroups;
            }
        }

        Logger.info("BaseScreenLayoutFactory ", String.format(Locale.ENGLISH,
            "getDivideGroups screenSize:%d, group:%s", screenSize, group));

        return resultList;
    }

    /**
     * divide group to increase.
     *
     * @param srcGroup The source group
     * @param screenSize The screen size
     * @return List<ItemInfoGroup> Divide groups
     */
    private List<ItemInfoGroup> getDivideGroups(ItemInfoGroup srcGroup, int screenSize) {
        List<ItemInfoGroup> divideGroups = new ArrayList<>(8);
        for (int i = 0; i < screenSize; i++) {
            ItemInfoGroup tempGroup = new ItemInfoGroup();
            tempGroup.setLayoutStatus(GroupLayoutStatus.ONE_WHOLE_SCREEN);
            tempGroup.setColorType(srcGroup.getColorType());
            tempGroup.setClassificationType(srcGroup.getClassificationType());
            tempGroup.setAppType(srcGroup.getAppType());
            divideGroups.add(tempGroup);
        }

        return divideGroups;
    }

    /**
     * check add form to group.
     *
     * @param infoGroups the group list
     * @param startIndex start index
     * @param itemInfo the item info to add
     * @return can add or not
     */
    private boolean checkAddFormToGroup(List<ItemInfoGroup> infoGroups, int startIndex, PreviewItemInfo itemInfo) {
        int size = infoGroups.size();
        // Tries startIndex to the end, then wraps around to 0 up to startIndex - 1, so every group
        // is tried once.
        for (int j = startIndex; j < size; j++) {
            ItemInfoGroup divideGroup = infoGroups.get(j);
            if (canGroupAddForm(divideGroup, itemInfo)) {
                return true;
            }
        }
        for (int k = 0; k < startIndex; k++) {
            ItemInfoGroup divideGroup = infoGroups.get(k);
            if (canGroupAddForm(divideGroup, itemInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * can group add form item info or not.
     *
     * @param tempGroup the group
     * @param itemInfo the format item info
     * @return can add or not
     */
    private boolean canGroupAddForm(ItemInfoGroup tempGroup, PreviewItemInfo itemInfo) {
        // The item is added first so the trial layout includes it. A failed fit removes it again,
        // leaving the group as it was.
        tempGroup.addItem(itemInfo);
        // The new ScreenLayoutInfo is only used as a fit test and is discarded afterwards.
        if (new ScreenLayoutInfo(mCellNumX, mCellNumY).layoutItem(tempGroup, tempGroup.getSpanSortedItems(), false)) {
            return true; //破坏分组成功
        } else {
            tempGroup.removeItem(itemInfo);
            return false;
        }
    }

    /**
     * check add shortcut to group.
     *
     * @param infoGroups the item info groups
     * @param itemInfo the shortcut item info
     * @return can add or not
     */
    private boolean checkAddShortcutToGroup(List<ItemInfoGroup> infoGroups, PreviewItemInfo itemInfo) {
        // First fit: earlier groups fill up before later ones get shortcuts.
        for (ItemInfoGroup divideGroup : infoGroups) {
            if (canGroupAddShortcut(divideGroup, itemInfo)) {
                return true;//破坏分组成功
            }
        }

        return false;
    }

    /**
     * check if the group can add shortcut or not.
     *
     * @param tempGroup the group
     * @param itemInfo shortcut item info
     * @return can add or not
     */
    private boolean canGroupAddShortcut(ItemInfoGroup tempGroup, PreviewItemInfo itemInfo) {
        // the shortcut is only added while the group does not fill the whole screen
        if (tempGroup.getTotalOccupiedSize() < mCellNumY * mCellNumX) {
            tempGroup.addItem(itemInfo);
            return true; //破坏分组成功
        }

        return false;
    }

    /**
     * sort the groups by use weight.
     *
     * @param itemGroups item info groups
     * @return sorted result list
     */
    protected List<ItemInfoGroup> sortGroupsByUseWeight(Collection<ItemInfoGroup> itemGroups) {
        List<ItemInfoGroup> resultList = new ArrayList<>();
        if (itemGroups == null) {
            return resultList;
        }

        // calculate the used weight
        for (ItemInfoGroup itemGroup : itemGroups) {
            if (itemGroup != null && !itemGroup.isEmpty()) {
                // calculate the total weight of each group
                itemGroup.calculateUseWeight();
                Logger.info("BaseScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "sortGroupsByUseWeight itemGroup color:%s, classify:%s, useWeight:%d",
                    itemGroup.getColorType(), itemGroup.getClassificationType(), itemGroup.getUseWeight()));
                resultList.add(itemGroup);
            }
        }

        // sort screen group by the used weight of each group
        resultList.sort(getGroupSort());
        return resultList;
    }

    /**
     * the groups sort by weight.
     *
     * @return group comparator
     */
    protected Comparator<ItemInfoGroup> getGroupSort() {
        return new Comparator<ItemInfoGroup>() {
            @Override
            public int compare(ItemInfoGroup grp01, ItemInfoGroup grp02) {
                if (grp01 == null || grp02 == null) {
                    return -1;
                } else {
                    // Order follows WeightUtil.WEIGHT_LONG_COMPARATOR on the use weight.
                    // Subclasses can override this method to change the group order.
                    return WeightUtil.WEIGHT_LONG_COMPARATOR.compare(grp01.getUseWeight(), grp02.getUseWeight());
                }
            }
        };
    }

    /**
     * Adjust screen info layout.
     *
     * @param screenLayoutInfoList the screen layout info list
     */
    protected void adjustItemsInScreen(List<ScreenLayoutInfo> screenLayoutInfoList) {
        if (screenLayoutInfoList == null) {
            return;
        }

        for (ScreenLayoutInfo screenLayoutInfo : screenLayoutInfoList) {
            // Each screen is adjusted in place.
            screenLayoutInfo.adjustItemsLayout();
        }
    }

    /**
     * enter debug mode, re-initialize the data.
     *
     * @param model debug icons and forms data model
     */
    public void enterDebugMode(DebugWisdomModel model) {
        if (model == null) {
            return;
        }

        Logger.info("BaseScreenLayoutFactory ", "enterDebugMode");
        // mWeatherWidgetUpperMainScreen is not reset here, so the widget found in the constructor
        // stays.
        mIsInDebugMode = true;
        mDebugModel = model;

        // re-init data
        mAppWidgets = model.getAppWidgets();
        mWorkspaceAbilityForms = model.getWorkspaceAbilityForms();
        mAllWorkspaceExceptLiveIcons = model.getAllWorkspaceExceptLiveIcons();
        mWorkspaceIcons = model.getWorkspaceIcons();
        mWorkspaceFolders.clear();
        mWorkspaceLiveFolders.clear();
        mWorkspaceFormStacks.clear();
        mWorkspaceFormCombinations.clear();

        // re-calculate the position weight
        int screenSize = model.getScreenSize();
        List<Long> screenList = new ArrayList<>(screenSize);
        // Debug screens are numbered 0 to screenSize - 1. With screenSize 3 the ids are 0, 1, 2.
        for (long i = 0; i < screenSize; i++) {
            screenList.add(i);
        }

        // Weights are refreshed last, after the item collections have been replaced by the model's
        // data.
        List<ItemInfo> itemInfos = getAllItems();
        WeightUtil.refreshOriginPositionWeight(itemInfos, screenList, model.getMainScreen());
    }

    /**
     * dump groupInfo.
     *
     * @param itemInfoGroups item info groups
     * @param prefix prefix string
     */
    protected void dumpGroupInfo(List<ItemInfoGroup> itemInfoGroups, String prefix) {
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG && itemInfoGroups != null) {
            String result = prefix + Arrays.toString(itemInfoGroups.toArray(new ItemInfoGroup[0]));
            Logger.info("BaseScreenLayoutFactory ", result);
        }
    }

    /**
     * dump groupOrder.
     *
     * @param itemInfoGroups item info groups
     * @param prefix prefix string
     */
    protected void dumpGroupOrder(List<ItemInfoGroup> itemInfoGroups, String prefix) {
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG && itemInfoGroups != null) {
            StringBuilder builder = new StringBuilder(128);
            builder.append(prefix + "group order: ");
            for (ItemInfoGroup group : itemInfoGroups) {
                String colorType = String.valueOf(group.getColorType());
                builder.append(colorType + "-");
            }
            // Drops the trailing "-". On an empty list it removes the trailing space of the label
            // instead.
            builder.deleteCharAt(builder.length() - 1);

            Logger.info("BaseScreenLayoutFactory ", builder.toString());
        }
    }

    /**
     * dump screenInfo.
     *
     * @param screenLayoutInfoList screen layout info list
     * @param prefix  prefix string
     */
    protected void dumpScreenInfo(List<ScreenLayoutInfo> screenLayoutInfoList, String prefix) {
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG && screenLayoutInfoList != null) {
            StringBuilder builder = new StringBuilder(256);
            builder.append(prefix + " screen info: ");
            builder.append(System.lineSeparator());
            for (ScreenLayoutInfo screenLayoutInfo : screenLayoutInfoList) {
                String screenStr = screenLayoutInfo.dump();
                builder.append(screenStr);
                String footer = "------------";
                builder.append(footer);
                builder.append(System.lineSeparator());
            }
            builder.append(System.lineSeparator());
            builder.append("************");
            Logger.info("BaseScreenLayoutFactory ", builder.toString());
        }
    }

    /**
     * get ScreenLayout info.
     *
     * @param itemInfoGroup item info group
     * @param screenLayoutInfoList screen layout info list
     * @param itemInfos item info list
     * @return emptyScreen
     */
    protected ScreenLayoutInfo getScreenLayoutInfo(ItemInfoGroup itemInfoGroup,
        List<ScreenLayoutInfo> screenLayoutInfoList, List<PreviewItemInfo> itemInfos) {
        ScreenLayoutInfo emptyScreen = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        // The loop ends only when itemInfos is empty, so each layoutItemFromPoint call has to
        // remove the items it places from that list.
        while (!itemInfos.isEmpty()) {
            emptyScreen = new ScreenLayoutInfo(mCellNumX, mCellNumY);
            // Every new screen is filled starting from the top-left cell (0, 0).
            emptyScreen.layoutItemFromPoint(itemInfoGroup,
                itemInfos, new LayoutPoint(mCellNumY, mCellNumX, 0, 0), false);
            screenLayoutInfoList.add(emptyScreen);
        }
        // Returns the last screen created. If itemInfos is empty at the start, this is a new
        // screen that was not added to the list.
        return emptyScreen;
    }

    /**
     * update ScreenLayout info.
     *
     * @param gotScreenLayoutInfo got screen layout info
     * @return emptyScreen
     */
    protected ScreenLayoutInfo updateScreenLayoutInfo(List<ScreenLayoutInfo> gotScreenLayoutInfo) {
        ScreenLayoutInfo emptyScreen = new ScreenLayoutInfo(mCellNumX, mCellNumY);
        Iterator<ScreenLayoutInfo> iter = gotScreenLayoutInfo.iterator();

        while (iter.hasNext()) {
            // Returns the first screen with at least one free cell. If every screen is full, the
            // last screen is returned. On an empty list, a new screen not in the list is returned.
            emptyScreen = iter.next();
            int remainSpace = getEmptyGrids(emptyScreen, mCellNumY);
            if (remainSpace != 0) {
                break;
            }
        }
        return emptyScreen;
    }

    /**
     * get screen empty grids.
     *
     * @param screenLayoutInfo screen layout info
     * @param height the number of rows to check
     * @return int
     */
    protected int getEmptyGrids(ScreenLayoutInfo screenLayoutInfo, int height) {
        int verTotal = 0;
        // The occupancy array is indexed [row][column]. The outer loop walks height rows, and the
        // inner loop walks mCellNumX columns. With height 6 and 4 columns, 24 cells are counted.
        // Height must not exceed the array's row count.
        for (int iX = 0; iX < height; iX++) {
            for (int iY = 0; iY < mCellNumX; iY++) {
                if (!screenLayoutInfo.getIsOccupied()[iX][iY]) {
                    verTotal++;
                }
            }
        }
        return verTotal;
    }
}
