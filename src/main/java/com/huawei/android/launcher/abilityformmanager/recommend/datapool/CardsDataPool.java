/*
 * Builds the list of recommended cards to show from lists supplied by registered data sources,
 * removes repeated cards, and takes a rotating window over the combined list. getShowDataList runs
 * the steps in a fixed order: it rebuilds mPoolDataMap from the sources, removes duplicates across
 * sources, then flattens the map and picks cards from mLastStartIndex until the layout budget is
 * used. The window end is stored in mLastEndIndex. refreshPool must run between requests for the
 * next call to continue from there instead of showing the same cards. With
 * BaseDatasource.getDataList, the map holds the very lists each source keeps as mDataList, so
 * removing duplicates also shortens those lists.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datapool;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.listener.DataIndexChangeListener;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * basic data pool
 *
 */
public abstract class CardsDataPool {
    private static final String TAG = "CardsDataPool ";

    /**
     * data collection
     */
    protected Map<String, List<LauncherAbilityFormInfo>> mPoolDataMap = new LinkedHashMap<>(8);

    /**
     * data source collection
     */
    protected Map<String, BaseDatasource> mDatasourceMap = new LinkedHashMap<>(8);

    /**
     * start index
     */
    private int mLastStartIndex = 0;

    /**
     * end index
     */
    private int mLastEndIndex = 0;

    /**
     * index Field
     */
    private int mDataSize = 0;

    /**
     * DataIndexChangeListener
     */
    private DataIndexChangeListener dataIndexChangeListener = new DataIndexChangeListener() {};

    /**
     * add data
     *
     * @param obj data
     */
    public void addDataPool(BaseDatasource obj) {
        if (obj != null) {
            // Sources are keyed by getName(). A second source with the same name replaces the
            // first, while the combined-list order still follows the first registration.
            mDatasourceMap.put(obj.getName(), obj);
        }
    }

    /**
     * get show list
     *
     * @return List<LauncherAbilityFormInfo> showDataList
     */
    public List<LauncherAbilityFormInfo> getShowDataList() {
        // filterData works on the map initData has just built, and getDataList flattens what
        // filterData left, so these three calls cannot be reordered.
        initData();
        filterData();
        return getDataList();
    }

    /**
     * init data
     */
    private void initData() {
        Logger.info(TAG, "init mPoolDataMap");
        // Each source's getDataList is called again on every request, so the pool reflects the
        // sources' current lists rather than the previous result.
        mPoolDataMap = getOriginalDataList();
    }

    /**
     * filter data
     */
    private void filterData() {
        if (mPoolDataMap == null || mPoolDataMap.size() == 0) {
            return;
        }
        // Keys seen so far across all sources, so the first source in map order keeps a card and
        // later sources lose their copies.
        Set<String> uniquePackageNames = new HashSet<>(16);
        Iterator<Map.Entry<String, List<LauncherAbilityFormInfo>>> iterator = mPoolDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            List<LauncherAbilityFormInfo> infoList = iterator.next().getValue();
            if (infoList == null || infoList.size() == 0) {
                continue;
            }
            Iterator<LauncherAbilityFormInfo> listIterator = infoList.iterator();
            while (listIterator.hasNext()) {
                LauncherAbilityFormInfo abilityInfo = listIterator.next();
                String uniqueKey = RecommendUtils.getFormUniqueKey(abilityInfo);
                if (uniquePackageNames.contains(uniqueKey)) {
                    // The duplicate is removed from the source's list itself. If that empties the
                    // list, removeData drops the whole map entry through the outer iterator, which
                    // works because that entry is the one the outer iterator returned last. The
                    // inner loop then ends because the list is empty.
                    listIterator.remove();
                    removeData(infoList, iterator);
                } else {
                    uniquePackageNames.add(uniqueKey);
                }
            }
        }
    }

    /**
     * remove data
     *
     * @param dataList data List
     * @param iterator key
     */
    private void removeData(List<LauncherAbilityFormInfo> dataList,
                            Iterator<Map.Entry<String, List<LauncherAbilityFormInfo>>> iterator) {
        if (dataList.size() == 0) {
            iterator.remove();
        }
    }

    /**
     * get data
     *
     * @return showList
     */
    private List<LauncherAbilityFormInfo> getDataList() {
        List<LauncherAbilityFormInfo> showDataList = new ArrayList<>(8);
        List<LauncherAbilityFormInfo> allDataList = transMapToList();
        if (allDataList == null || allDataList.size() == 0) {
            Logger.info(TAG, "the dataList is null");
            return showDataList;
        }
        // The list can be shorter than when the start index was stored, so a start past the end
        // begins again at 0.
        if (mLastStartIndex >= allDataList.size()) {
            mLastStartIndex = 0;
        }
        // normal
        List<LauncherAbilityFormInfo> normalWidgetsToShow = new ArrayList<>(8);
        // medium
        List<LauncherAbilityFormInfo> multiCellWidgetsToShow = new ArrayList<>(8);
        Logger.info(TAG, "getDataList mLastStartIndex:" + mLastStartIndex + " mLastEndIndex=" + mLastEndIndex);
        // Fills both lists with copies taken circularly from the start index. It returns the
        // position after the last card read, or the start index itself after a full lap.
        int dataIndex = getRecommendCardIndexEverytime(normalWidgetsToShow, multiCellWidgetsToShow, allDataList);
        int multiCellCount = RecommendUtils.getAddMediumCardCount();

        // get medium card
        List<LauncherAbilityFormInfo> multiCellWidgetsList = new ArrayList<>(8);
        // If the scan picked no medium-layout card, up to getAddMediumCardCount normal cards that
        // have a medium form are shown in that form instead. Each converted card is also put in
        // multiCellWidgetsToShow so that removeAll takes it out of the normal list.
        if (multiCellWidgetsToShow.size() == 0) {
            for (LauncherAbilityFormInfo normalCardInfo : normalWidgetsToShow) {
                if (multiCellWidgetsList.size() >= multiCellCount) {
                    break;
                }
                LauncherAbilityFormInfo mediumCardInfo = RecommendUtils.getMediumForm(normalCardInfo).orElse(null);
                if (mediumCardInfo != null) {
                    Logger.info(TAG, "getMediumForm mediumForm:" + mediumCardInfo.getInfoPackageName());
                    multiCellWidgetsList.add(mediumCardInfo);
                    multiCellWidgetsToShow.add(normalCardInfo);
                }
            }
            // remove extra data
            normalWidgetsToShow.removeAll(multiCellWidgetsToShow);
            // The end index moves back by the number of converted cards and wraps past zero to the
            // list end. With 10 cards, index 5 and 2 converted gives 3, and index 1 and 2
            // converted gives 10 - (2 - 1) = 9.
            if (dataIndex < multiCellWidgetsToShow.size()) {
                dataIndex = allDataList.size() - (multiCellWidgetsToShow.size() - dataIndex);
            } else {
                dataIndex -= multiCellWidgetsToShow.size();
            }
        }

        mLastEndIndex = dataIndex;
        // Normal cards come first, followed by the medium forms built above.
        showDataList.addAll(normalWidgetsToShow);
        showDataList.addAll(multiCellWidgetsList);
        return showDataList;
    }

    /**
     * get index
     *
     * @param normalWidgetsToShow normalWidgetsToShow
     * @param multiCellWidgetsToShow multiCellWidgetsToShow
     * @param allDataList allDataList
     * @return dataIndex
     */
    private int getRecommendCardIndexEverytime(List<LauncherAbilityFormInfo> normalWidgetsToShow,
                                               List<LauncherAbilityFormInfo> multiCellWidgetsToShow, List<LauncherAbilityFormInfo> allDataList) {
        HwColumnSystem hwColumnSystem = new HwColumnSystem(Launcher.getLauncher());
        hwColumnSystem.setColumnType(0);
        int columnNum = ColumnSystemUtils.getRequireColumnCount(hwColumnSystem);
        // The budget is counted in normal-card units. With 4 recommend rows and 5 columns,
        // mediumCardCount is 2 and maxCardCount is 2 * 5 / 2 = 5. With 4 columns, maxCardCount is
        // 4 and mediumCardCount becomes 0.
        int mediumCardCount = RecommendUtils.getRecommendCardRow() / 2;
        int maxCardCount = mediumCardCount * columnNum / 2;
        if (columnNum % 2 == 0) {
            mediumCardCount = 0;
        }
        int index = mLastStartIndex;
        boolean allDataCompleted = false;
        int currentCardCount = 0;
        // The loop stops when the budget is reached or the index has gone all the way round. A
        // medium card added one unit below the budget pushes the count one past it, and a budget
        // of 0 returns the start index unchanged.
        while (!allDataCompleted && currentCardCount < maxCardCount) {
            // The provenance is set on a copy, so the pool's own objects are not changed by it.
            LauncherAbilityFormInfo infoCopy = new LauncherAbilityFormInfo(allDataList.get(index));
            infoCopy.setRelatedCount(allDataList.get(index).getRelatedCount());
            // set source type
            infoCopy.setAbilityProvenance(1);
            // normal
            if (infoCopy.getFormLayout() == 2) {
                normalWidgetsToShow.add(infoCopy);
                currentCardCount++;
            }
            // medium
            if (infoCopy.getFormLayout() == 3 && multiCellWidgetsToShow.size() > maxCardCount - mediumCardCount) {
                // The last position wraps to 0, and arriving back at mLastStartIndex means every
                // card has been looked at once.
                index = (index != allDataList.size() - 1) ? index + 1 : 0;
                if (index != mLastStartIndex) {
                    continue;
                }
                allDataCompleted = true;
            } else {
                if (infoCopy.getFormLayout() == 3) {
                    multiCellWidgetsToShow.add(infoCopy);
                    // 2 * normal
                    currentCardCount += 2;
                }
                index = (index != allDataList.size() - 1) ? index + 1 : 0;
                if (index != mLastStartIndex) {
                    continue;
                }
                allDataCompleted = true;
            }
        }
        return index;
    }

    /**
     * list info
     *
     * @return List<LauncherAbilityFormInfo> dataList
     */
    private List<LauncherAbilityFormInfo> transMapToList() {
        // An empty pool returns early without updating mDataSize, which keeps the size from the
        // last non-empty flattening.
        if (mPoolDataMap == null || mPoolDataMap.size() == 0) {
            return new ArrayList<>(0);
        }
        List<LauncherAbilityFormInfo> dataList = new ArrayList<>(8);
        for (Map.Entry<String, List<LauncherAbilityFormInfo>> entry : mPoolDataMap.entrySet()) {
            dataList.addAll(entry.getValue());
        }
        mDataSize = dataList.size();
        return dataList;
    }

    /**
     * refresh pool
     */
    public void refreshPool() {
        Logger.info(TAG, String.format(Locale.ENGLISH, "There are %d cards in the card pool.", mDataSize));
        // The next window starts at the last end index, wrapping to 0 at the list size. A
        // start beyond the list is reset by getDataList.
        if (mLastEndIndex == mDataSize) {
            mLastStartIndex = 0;
            return;
        }
        mLastStartIndex = mLastEndIndex;
    }

    /**
     * get recommend data
     *
     * @return Map<String, List<LauncherAbilityFormInfo>> dataMap
     */
    private Map<String, List<LauncherAbilityFormInfo>> getOriginalDataList() {
        Map<String, List<LauncherAbilityFormInfo>> dataMap = new LinkedHashMap<>(8);
        Map<String, BaseDatasource> dataMapSource = getDataSourceMap();
        if (dataMapSource == null || dataMapSource.size() == 0) {
            return dataMap;
        }
        for (Map.Entry<String, BaseDatasource> entry : dataMapSource.entrySet()) {
            String key = entry.getKey();
            List<LauncherAbilityFormInfo> dataList = entry.getValue().getDataList();
            // Sources with a null or empty list get no entry, so every list in the map has at
            // least one card and is keyed by source name in registration order.
            if (dataList != null && dataList.size() > 0) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "%s has %d cards", key, dataList.size()));
                dataMap.put(key, dataList);
            }
        }
        return dataMap;
    }

    /**
     * get index listener
     *
     * @return DataIndexChangeListener listener
     */
    public DataIndexChangeListener getDataIndexChangeListener() {
        return dataIndexChangeListener;
    }

    /**
     * data source Map
     *
     * @return Map<String, BaseDatasource>
     */
    protected Map<String, BaseDatasource> getDataSourceMap() {
        return mDatasourceMap;
    }
}
