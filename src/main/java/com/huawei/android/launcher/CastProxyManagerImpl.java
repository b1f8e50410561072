/*
 * Answers ICastProxyManager queries from launcher model state: unlock status, launcher mode,
 * screen order, widgets, workspace items, and the contents of folders, form stacks and form
 * combinations. Each item is converted to BaseItemInfo through ItemConvertUtils. Database
 * observers are handed to DbChangeObserverCache. For fold display-mode changes, one internal
 * listener is registered with FoldDeviceManager only while at least one external listener exists,
 * and each change is passed to those listeners on a pool thread.
 */
package com.huawei.android.launcher;

import android.app.Application;

import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.decouple.dbmodelobserver.DbChangeObserverCache;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.entity.IDbChangeCallback;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldscreen.FoldDisplayChangeListener;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.ItemConvertUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ability for third-part
 */
public class CastProxyManagerImpl implements ICastProxyManager {
    private static final String TAG = "CastProxyManagerImpl";

    /**
     * Static, yet set by the constructor, so each new instance replaces the Application that every
     * instance returns.
     */
    private static Application mApplication;

    /**
     * Guarded by the instance monitor through the synchronized getter and setter.
     */
    private boolean mIsPhoneStyleCastExist = false;

    /**
     * Added to FoldDeviceManager when the first external listener arrives and removed when the
     * last one leaves. It forwards each change on a pool thread, so slow listeners do not hold up
     * the caller of onDisplayModeChanged.
     */
    private final FoldDeviceManager.FoldDisplayChangeListener mFoldDisplayChangeListener =
            new FoldDeviceManager.FoldDisplayChangeListener() {
                @Override
                public void onDisplayModeChanged(int oldDisplayMode, int newDisplayMode) {
                    Logger.info(TAG, "onDisplayModeChanged old: " + oldDisplayMode
                            + ",new:" + newDisplayMode);
                    Executors.THREAD_POOL_EXECUTOR.execute(() -> {
                        // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or
                        // removed during dispatch cause no ConcurrentModificationException.
                        for (FoldDisplayChangeListener listener : mListeners) {
                            listener.onDisplayModeChanged(oldDisplayMode, newDisplayMode);
                        }
                    });
                }
            };

    /**
     * The pool thread reads this set without a lock while add and remove change it under
     * synchronized. As a set, it drops duplicate listeners.
     */
    private final Set<FoldDisplayChangeListener> mListeners =
            new CopyOnWriteArraySet<>();

    /**
     * constructor
     *
     * @param application Application
     */
    public CastProxyManagerImpl(Application application) {
        mApplication = application;
    }

    @Override
    public synchronized boolean isPhoneStyleCastExist() {
        return mIsPhoneStyleCastExist;
    }

    @Override
    public synchronized void setPhoneStyleCastExist(boolean phoneStyleCastExist) {
        mIsPhoneStyleCastExist = phoneStyleCastExist;
    }

    @Override
    public boolean isCurrentUserUnlock() {
        // Depends on the static Application, so it uses whichever instance was constructed last.
        return TranslateLauncherDatabases.isCurrentUserUnlock(getApplication());
    }

    @Override
    public int getLauncherMode() {
        return Settings.getLauncherType();
    }

    @Override
    public List<Long> getBgScreenOrders() {
        return LauncherModel.getBgScreenOrder();
    }

    @Override
    public List<BaseItemInfo> getWidgetList() {
        // Copying into a new list turns a null or empty model result into an empty list. It also
        // lets the wildcard-typed widget list become a List<ItemInfo>.
        List<ItemInfo> itemInfos = new ArrayList<>();
        List<? extends ItemInfo> widgets = LauncherModel.getAppWidget();
        if (!CollectionUtil.isListEmpty(widgets)) {
            itemInfos.addAll(widgets);
        }
        Logger.info(TAG, "getWorkspaceList: widgets size: " + itemInfos.size());
        return ItemConvertUtils.convertItemInfoList(itemInfos);
    }

    @Override
    public List<BaseItemInfo> getWorkspaceList() {
        List<ItemInfo> itemInfos = new ArrayList<>();
        List<ItemInfo> workspaceItems = LauncherModel.getWorkspaceItems();
        if (!CollectionUtil.isListEmpty(workspaceItems)) {
            itemInfos.addAll(workspaceItems);
        }
        Logger.info(TAG, "getWorkspaceList: workspace item size: " + itemInfos.size());
        return ItemConvertUtils.convertItemInfoList(itemInfos);
    }

    @Override
    public Map<String, List<BaseItemInfo>> getFolderItems() {
        // Keys are container ids written as decimal strings, so id 42 becomes "42".
        HashMap<String, List<BaseItemInfo>> folderItems = new HashMap<>();
        Map<Long, FolderInfo> folderInfoMap = LauncherModel.getFolders();
        if (folderInfoMap == null) {
            Logger.warn(TAG, "getFolderItems folderInfoMap is null.");
            return folderItems;
        }
        for (Map.Entry<Long, FolderInfo> entry : folderInfoMap.entrySet()) {
            final String key = String.valueOf(entry.getKey());
            // The key is added before the null check, so a null FolderInfo still appears in the
            // result with an empty list.
            if (!folderItems.containsKey(key)) {
                folderItems.put(key, new ArrayList<>());
            }
            final List<BaseItemInfo> list = folderItems.get(key);
            FolderInfo folderInfo = entry.getValue();
            if (folderInfo == null) {
                Logger.warn(TAG, "getFolderItems folderInfo is null.");
                continue;
            }
            // Iterates over a copy of the shortcut list rather than the folder's own list. Items
            // that convertItemInfo returns empty for are dropped.
            final List<ShortcutInfo> shortcutInfos = new ArrayList<>(folderInfo.getFolderShortcutList());
            for (ShortcutInfo itemInfo : shortcutInfos) {
                ItemConvertUtils.convertItemInfo(itemInfo).ifPresent(list::add);
            }
        }
        return folderItems;
    }

    @Override
    public Map<String, List<BaseItemInfo>> getFormStacksItems() {
        // Builds the same shape as getFolderItems, with each form stack's content list as the
        // values.
        HashMap<String, List<BaseItemInfo>> folderItems = new HashMap<>();
        Map<Long, FormStackInfo> infoMap = LauncherModel.getAbilityFormStacks();
        if (infoMap == null) {
            Logger.warn(TAG, "getFormStacksItems infoMap is null.");
            return folderItems;
        }
        for (Map.Entry<Long, FormStackInfo> entry : infoMap.entrySet()) {
            final String key = String.valueOf(entry.getKey());
            if (!folderItems.containsKey(key)) {
                folderItems.put(key, new ArrayList<>());
            }
            final List<BaseItemInfo> list = folderItems.get(key);
            FormStackInfo formStackInfo = entry.getValue();
            if (formStackInfo == null) {
                Logger.warn(TAG, "getFormStacksItems formStackInfo is null.");
                continue;
            }
            final List<ItemInfo> itemInfos = new ArrayList<>(formStackInfo.getContentList());
            for (ItemInfo itemInfo : itemInfos) {
                ItemConvertUtils.convertItemInfo(itemInfo).ifPresent(list::add);
            }
        }
        return folderItems;
    }

    @Override
    public Map<String, List<BaseItemInfo>> getFormCombinationsItems() {
        // Builds the same shape again, keyed by form combination id.
        HashMap<String, List<BaseItemInfo>> folderItems = new HashMap<>();
        Map<Long, FormCombinationInfo> infoMap = LauncherModel.getFormCombinations();
        if (infoMap == null) {
            Logger.warn(TAG, "getFormCombinationsItems infoMap is null.");
            return folderItems;
        }
        for (Map.Entry<Long, FormCombinationInfo> entry : infoMap.entrySet()) {
            final String key = String.valueOf(entry.getKey());
            if (!folderItems.containsKey(key)) {
                folderItems.put(key, new ArrayList<>());
            }
            final List<BaseItemInfo> list = folderItems.get(key);
            FormCombinationInfo formStackInfo = entry.getValue();
            if (formStackInfo == null) {
                Logger.warn(TAG, "getFormCombinationsItems formStackInfo is null.");
                continue;
            }
            final List<ItemInfo> itemInfos = new ArrayList<>(formStackInfo.getContentList());
            for (ItemInfo itemInfo : itemInfos) {
                ItemConvertUtils.convertItemInfo(itemInfo).ifPresent(list::add);
            }
        }
        return folderItems;
    }

    /**
     * Type 0 gives the workspace grid from ModelWriter. Type 1 gives the hotseat, with Y fixed at
     * 1. Any other value returns a fresh CastMetaData whose cell counts are never set.
     */
    @Override
    public BaseItemInfo getCellNumbers(int cellNumType) {
        BaseItemInfo baseItemInfo = new BaseItemInfo();
        CastMetaData castMetaData = new CastMetaData();
        baseItemInfo.setMetaData(castMetaData);
        switch (cellNumType) {
            case 0:
                castMetaData.setCellNumX(ModelWriter.getCellCountX());
                castMetaData.setCellNumY(ModelWriter.getCellCountY());
                Logger.info(TAG, "getCellNumbers: getCellCountX = " +
                        castMetaData.getCellNumX() + ", getCellCountY=" + castMetaData.getCellNumY());
                break;
            case 1:
                castMetaData.setCellNumX(Settings.getHotSeatCellCountX());
                castMetaData.setCellNumY(1);
                break;
            default:
                break;
        }
        return baseItemInfo;
    }

    @Override
    public void addDbChangeObserver(IDbChangeCallback observer) {
        DbChangeObserverCache.getInstance().addObserver(observer);
    }

    @Override
    public void removeDbChangeObserver(IDbChangeCallback observer) {
        DbChangeObserverCache.getInstance().removeObserver(observer);
    }

    @Override
    public boolean hasOhosUnReadBadge(String packageName) {
        return RightTopMarkUpdaterManager.hasOhosUnReadBadge(packageName);
    }

    /**
     * synchronized makes the empty check, the registration and the add one step against remove.
     * Without it, two callers could both see an empty set and register the internal listener
     * twice.
     */
    @Override
    public synchronized void addFoldDisplayChangeListener(FoldDisplayChangeListener listener) {
        if (listener == null) {
            Logger.info(TAG, "addFoldDisplayChangeListener listener is null");
            return;
        }

        // Returning early on a duplicate keeps the registration decision from running again.
        if (mListeners.contains(listener)) {
            return;
        }

        // The emptiness check comes before the add, so only the first listener triggers
        // registration.
        if (mListeners.isEmpty()) {
            FoldDeviceManager.addDisplayModeListener(mFoldDisplayChangeListener);
        }
        mListeners.add(listener);
    }

    @Override
    public synchronized void removeFoldDisplayChangeListener(FoldDisplayChangeListener listener) {
        if (listener == null) {
            Logger.info(TAG, "removeFoldDisplayChangeListener listener is null");
            return;
        }

        if (!mListeners.contains(listener)) {
            return;
        }
        // The emptiness check comes after the removal, so only the last listener to leave
        // unregisters. A null or unknown listener changes nothing.
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            FoldDeviceManager.removeDisplayModeListener(mFoldDisplayChangeListener);
        }
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }
}
