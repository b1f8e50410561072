/*
 * Keeps a process-wide snapshot of launcher items and screen order, fetched from the ICastProxy
 * that CastProxyManagerHelper returns, and answers lookups against it. reloadData clears every
 * cache and calls loadScreen, which copies the screen order. It then calls loadAppData, which
 * pulls workspace items, widgets, folder contents, form stacks and form combinations, converts
 * them to CastMetaData, and keeps in mAllItems only those with non-negative cell coordinates. The
 * query methods filter mAllItems by container and screen, or return the per-id lists held in the
 * three maps. Nothing is cached until reloadData runs, and release empties everything again.
 */
package com.huawei.android.launcher.castworkspace.data;

import android.text.TextUtils;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxy;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastDataManager {
    private static final String TAG = "CastDataManager";
    private static CastDataManager sInstance;
    /**
     * The list fields are CopyOnWriteArrayList, so getBgScreenOrder can hand out its list without
     * locking; the three maps are plain HashMap and are only touched inside synchronized methods.
     */
    private final List<Long> mBgScreenOrders = new CopyOnWriteArrayList<>();
    private final List<CastMetaData> mWorkspaceItems = new CopyOnWriteArrayList<>();
    /**
     * Maps a folder id to the converted items of that folder; filled only by
     * addFolderMetadataList, and holds no entry for a folder whose list was empty.
     */
    private final Map<String, List<CastMetaData>> mFolderItems = new HashMap<>();
    private final List<CastMetaData> mWidgets = new CopyOnWriteArrayList<>();
    private final List<CastMetaData> mAllItems = new CopyOnWriteArrayList<>();
    private final Map<String, List<CastMetaData>> mFormStackItems = new HashMap<>();
    private final Map<String, List<CastMetaData>> mFormCombinationItems = new HashMap<>();

    private CastDataManager() {
    }

    /**
     * Get CastDataManager
     *
     * @return CastDataManager
     */
    public synchronized static CastDataManager getInstance() {
        // Because the method locks on the class, concurrent first calls create a single instance.
        if (sInstance == null) {
            sInstance = new CastDataManager();
        }
        return sInstance;
    }

    /**
     * Empties every cache but does not touch the proxy; both reloadData and release call it while
     * holding the instance lock.
     */
    private void clearData() {
        mBgScreenOrders.clear();
        mAllItems.clear();
        mWorkspaceItems.clear();
        mFolderItems.clear();
        mWidgets.clear();
        mFormStackItems.clear();
        mFormCombinationItems.clear();
    }

    /**
     * reload cast data.
     */
    public synchronized void reloadData() {
        // Clearing first means that if the proxy is unavailable, both loaders return early and
        // leave every cache empty instead of keeping the previous snapshot.
        clearData();
        loadScreen();
        loadAppData();
    }

    /**
     * release data
     */
    public synchronized void release() {
        clearData();
    }

    private void loadScreen() {
        mBgScreenOrders.clear();

        ICastProxy castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "loadScreen: castProxyManager is null.");
            return;
        }

        List<Long> bgScreenOrders = castProxyManager.getBgScreenOrders();
        // A null or empty order from the proxy leaves mBgScreenOrders empty rather than failing.
        if (!CollectionUtil.isListEmpty(bgScreenOrders)) {
            mBgScreenOrders.addAll(bgScreenOrders);
        }
        Logger.info(TAG, "loadScreen: mBgScreenOrders size: " + mBgScreenOrders.size());
    }

    private void loadAppData() {
        mAllItems.clear();
        List<CastMetaData> list = loadAppFromCache();
        for (int i = 0; i < list.size(); i++) {
            CastMetaData metaData = list.get(i);
            // Items with a negative cellX or cellY are left out of mAllItems, so the container and
            // screen queries never return them, yet they remain in the per-id maps. For example, a
            // folder entry with cellX -1 is returned by getItemsInFolder but not by
            // getContainerItems.
            if (metaData.getCellX() >= 0 && metaData.getCellY() >= 0) {
                mAllItems.add(metaData);
            }
        }
        Logger.info(TAG, "loadAppData: mAllItems size: " + mAllItems.size());
    }

    private List<CastMetaData> loadAppFromCache() {
        // Clears the per-type caches here as well, so they are emptied even when the proxy turns
        // out to be null below.
        mWorkspaceItems.clear();
        mWidgets.clear();
        mFolderItems.clear();
        mFormStackItems.clear();
        mFormCombinationItems.clear();

        ICastProxy castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "loadAppFromCache: castProxyManager is null.");
            return Collections.emptyList();
        }

        // The combined list is built in a fixed order: workspace, widgets, folders, form stacks,
        // then form combinations. mAllItems and the two container queries keep that order.
        List<CastMetaData> list = new ArrayList<>();

        List<CastMetaData> workspaceList = CastUtil.convertItemInfo2MetaData(castProxyManager.getWorkspaceList());
        mWorkspaceItems.addAll(workspaceList);
        list.addAll(workspaceList);

        List<CastMetaData> widgets = CastUtil.convertItemInfo2MetaData(castProxyManager.getWidgetList());
        mWidgets.addAll(widgets);
        list.addAll(widgets);

        addFolderMetadataList(list, castProxyManager.getFolderItems());
        addFormStackMetadataList(list, castProxyManager.getFormStacksItems());
        addFormCombinationMetadataList(list, castProxyManager.getFormCombinationsItems());

        return list;
    }

    /**
     * get bg screen order.
     *
     * @return List of bg screen order
     */
    public List<Long> getBgScreenOrder() {
        // Returns the live cached list itself, not a copy, and without taking the lock; its
        // contents are replaced in place by the next reloadData or emptied by release.
        return mBgScreenOrders;
    }

    /**
     * get data by screen id and container type.
     *
     * @param screenId  target screen id.
     * @param container target container type.
     * @return List of item data.
     */
    public synchronized List<CastMetaData> getItemsByCondition(int screenId, int container) {
        // Only the container values -100 and -101 are accepted; any other value, such as -102,
        // logs a warning and yields an empty immutable list.
        if (container != -100 && container != -101) {
            Logger.warn(TAG, "getItemsByCondition: containerType is invalid: " + container);
            return Collections.emptyList();
        }

        // Each match must equal both container and screenId; null entries are skipped, and a new
        // list is built on each call, so callers may change it without affecting the cache.
        List<CastMetaData> list = new ArrayList<>();
        for (CastMetaData metaData : mAllItems) {
            if (metaData != null
                    && metaData.getContainer() == container
                    && metaData.getScreenId() == screenId) {
                list.add(metaData);
            }
        }
        Logger.info(TAG, "getItemsByCondition screenId : " + screenId + ", containerType: " + container + "->" + list.size());
        return list;
    }

    /**
     * get data by container type.
     *
     * @param container target container type.
     * @return List of item data.
     */
    public synchronized List<CastMetaData> getContainerItems(int container) {
        // Unlike getItemsByCondition, any container value is accepted, and an unknown one simply
        // yields an empty list.
        List<CastMetaData> list = new ArrayList<>();
        for (CastMetaData metaData : mAllItems) {
            if (metaData != null && metaData.getContainer() == container) {
                list.add(metaData);
            }
        }
        Logger.info(TAG, "getContainerItems " + container + "->" + list.size());
        return list;
    }

    /**
     * get data by folder id.
     *
     * @param folderId : folder identify
     * @return in folder items list data
     */
    public synchronized List<CastMetaData> getItemsInFolder(String folderId) {
        // Returns a fresh empty list for a null, empty or unknown id, but returns the cached list
        // itself when the id is found, so a caller that changes that list alters the cache until
        // the next reload.
        if (TextUtils.isEmpty(folderId)) {
            return new ArrayList<>();
        }
        List<CastMetaData> targetItemsInFolder = mFolderItems.get(folderId);
        if (targetItemsInFolder == null) {
            return new ArrayList<>();
        }
        return targetItemsInFolder;
    }

    /**
     * get data by formstack id.
     *
     * @param formStackId form stack id.
     * @return List of item data.
     */
    public synchronized List<CastMetaData> getFormStackItems(String formStackId) {
        // Same lookup rules as getItemsInFolder, applied to mFormStackItems.
        if (TextUtils.isEmpty(formStackId)) {
            return new ArrayList<>();
        }
        List<CastMetaData> formStackItems = mFormStackItems.get(formStackId);
        if (formStackItems == null) {
            return new ArrayList<>();
        }
        return formStackItems;
    }

    /**
     * get data by form combination id.
     *
     * @param formCombinationId : form combination identify
     * @return form combination items list data
     */
    public synchronized List<CastMetaData> getFormCombinationItems(String formCombinationId) {
        // Same lookup rules again, applied to mFormCombinationItems.
        if (TextUtils.isEmpty(formCombinationId)) {
            return new ArrayList<>();
        }
        List<CastMetaData> formCombinationItems = mFormCombinationItems.get(formCombinationId);
        if (formCombinationItems == null) {
            return new ArrayList<>();
        }
        return formCombinationItems;
    }

    /**
     * get layout cell number.
     *
     * @param screenId screen id.
     * @return CastMetaData
     */
    public CastMetaData getLayoutCellNumbers(int screenId) {
        // Not cached: each call asks the proxy again, and because the method is not synchronized
        // it does not wait for a reload in progress. Without a proxy it returns a blank
        // CastMetaData rather than null.
        ICastProxy castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "getLayoutCellNumbers: castProxyManager is null.");
            return new CastMetaData();
        }
        return CastUtil.convertItemInfo2MetaData(castProxyManager.getCellNumbers(screenId));
    }

    /**
     * Each non-empty folder list is converted once, stored under its key and appended to the
     * combined list, so mFolderItems and mAllItems share the same CastMetaData objects; a null or
     * empty map only logs a warning.
     */
    private void addFolderMetadataList(List<CastMetaData> list, Map<String, List<BaseItemInfo>> folderItems) {
        if (CollectionUtil.isMapEmpty(folderItems)) {
            Logger.warn(TAG, "add folder metadata list with null map");
            return;
        }

        for (Map.Entry<String, List<BaseItemInfo>> entry : folderItems.entrySet()) {
            final List<BaseItemInfo> itemList = entry.getValue();
            if (CollectionUtil.isListEmpty(itemList)) {
                continue;
            }
            String key = entry.getKey();
            List<CastMetaData> inFolderItems = CastUtil.convertItemInfo2MetaData(itemList);
            mFolderItems.put(key, inFolderItems);
            list.addAll(inFolderItems);
        }
    }

    /**
     * Follows the same steps as addFolderMetadataList for form stacks, keyed by form stack id.
     */
    private void addFormStackMetadataList(List<CastMetaData> list, Map<String, List<BaseItemInfo>> formStackItems) {
        if (CollectionUtil.isMapEmpty(formStackItems)) {
            Logger.warn(TAG, "add form stack metadata list with null map");
            return;
        }

        for (Map.Entry<String, List<BaseItemInfo>> entry : formStackItems.entrySet()) {
            final List<BaseItemInfo> itemList = entry.getValue();
            if (CollectionUtil.isListEmpty(itemList)) {
                continue;
            }
            String key = entry.getKey();
            List<CastMetaData> formItems = CastUtil.convertItemInfo2MetaData(itemList);
            mFormStackItems.put(key, formItems);
            list.addAll(formItems);
        }
    }

    /**
     * Same steps once more, filling mFormCombinationItems.
     */
    private void addFormCombinationMetadataList(List<CastMetaData> list,
                                                Map<String, List<BaseItemInfo>> formCombinationItems) {
        if (CollectionUtil.isMapEmpty(formCombinationItems)) {
            Logger.warn(TAG, "add form combination metadata list with null map");
            return;
        }

        for (Map.Entry<String, List<BaseItemInfo>> entry : formCombinationItems.entrySet()) {
            final List<BaseItemInfo> itemList = entry.getValue();
            if (CollectionUtil.isListEmpty(itemList)) {
                continue;
            }

            String key = entry.getKey();
            List<CastMetaData> combinationItems = CastUtil.convertItemInfo2MetaData(itemList);
            mFormCombinationItems.put(key, combinationItems);
            list.addAll(combinationItems);
        }
    }
}
