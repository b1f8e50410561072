/*
 * Loads a saved workspace for one launcher type from content providers on a background thread and
 * holds it for callers. startLoader records the type and the cell counts from the backup info,
 * then an AsyncTask reads the screen rank-to-id rows and the item rows. onPostExecute publishes
 * both on the main thread, builds a key map of non-folder items, applies removals queued during
 * the load and notifies registered callbacks. onItemRemove queues a removal while loading and
 * applies it at once otherwise. reset cancels the task and clears the loaded data; restartLoader
 * runs reset and then startLoader.
 */
package com.huawei.android.launcher.wisdomlayout.original;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.strategy.BaseDownloadIconLoadPolicy;
import com.huawei.android.launcher.model.strategy.ItemLoadPolicy;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OriginLauncherModel {
    private static final String TAG = "OriginLauncherModel";

    private boolean isLoaded;
    private boolean isLoading;
    /**
     * Replaced as a whole in onPostExecute rather than filled in place, so a list reference
     * obtained earlier keeps the old items.
     */
    private List<ItemInfo> mItemInfos = new ArrayList<>();
    private List<Callbacks> mCallbacks = new ArrayList<Callbacks>();

    private LauncherApplication mApp;
    /* all non-folder workspace items, keyed by item key */
    private HashMap<String, ItemInfo> mMaps = new HashMap<String, ItemInfo>();
    /**
     * Removals waiting to be applied; removeItems drains the queue and then clears it.
     */
    private List<ItemInfo> mRemoveItems = new ArrayList<>();

    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;
    /**
     * Screen rank to screen id, iterated in ascending rank.
     */
    private TreeMap<Integer, Long> mScreenOrders = new TreeMap<>();

    private AsyncTask<Void, Void, List<ItemInfo>> mLoaderTask;
    /**
     * -1 means no type has been set; reset puts it back to -1.
     */
    private int mLauncherType = -1;

    /**
     * Cell counts as {x, y}, taken from the backup info for the current launcher type.
     */
    private int[] mCellNum = new int[2];

    public interface Callbacks {
        void onLoaded();
    }

    public OriginLauncherModel() {
        mApp = LauncherApplication.getActiveInstance();
    }

    public void startLoader() {
        Logger.info(TAG, "startLoader");
        // The type must be set first, because the backup info lookup and both query URIs depend on
        // it.
        setLauncherType(Settings.getLauncherType());
        mCellNum[0] = WisdomBackup.getInstance().getBackupInfo(mLauncherType).getCellNumX();
        mCellNum[1] = WisdomBackup.getInstance().getBackupInfo(mLauncherType).getCellNumY();

        mLoaderTask = createLoaderTask();
        mLoaderTask.execute();

    }

    private AsyncTask<Void, Void, List<ItemInfo>> createLoaderTask() {
        return new AsyncTask<Void, Void, List<ItemInfo>>() {
            private TreeMap<Integer, Long> mLoadedScreenOrders;

            @Override
            protected List<ItemInfo> doInBackground(Void... params) {
                // doInBackground runs on a worker thread and onPostExecute on the main thread.
                // The screen orders are read here and published to mScreenOrders on the main thread.
                isLoading = true;
                // Screens are read before items, but both are published only after the items
                // finish loading.
                mLoadedScreenOrders = loadWorkspaceScreensDb();
                return loadItems();
            }

            @Override
            protected void onPostExecute(List<ItemInfo> itemInfos) {
                // Fields are swapped in here on the main thread, so readers never see a partly
                // filled map.
                mScreenOrders = mLoadedScreenOrders;
                mItemInfos = itemInfos;
                // The key map must be rebuilt before removeItems, which finds its targets through
                // mMaps.
                filterItemInfos();
                isLoading = false;
                isLoaded = true;
                // Removals queued while the load ran are applied to the fresh data before
                // callbacks see it.
                removeItems();
                notifyLoadFinish();
            }
        };
    }

    private void filterItemInfos() {
        mMaps.clear();
        for (ItemInfo itemInfo : mItemInfos) {
            if (itemInfo instanceof FolderInfo) {
                continue;
            }
            // If two items share a key, the later one wins in mMaps; the earlier stays only in
            // mItemInfos.
            mMaps.put(getItemKey(itemInfo), itemInfo);
        }
    }

    public void reset() {
        // Queued removals, callbacks and cell counts are left as they are.
        stopLoader();
        mItemInfos.clear();
        mMaps.clear();
        mScreenOrders.clear();
        isLoaded = false;
        isLoading = false;
        mLauncherType = -1;
    }

    public void restartLoader() {
        reset();
        startLoader();
    }

    public void onItemRemove(ItemInfo itemInfo) {
        // Queued in every case; during a load the queue waits for onPostExecute to drain it.
        mRemoveItems.add(itemInfo);
        if (isLoading) {
            Logger.info(TAG, "model is loading remove later");
            return;
        }
        removeItems();
    }

    private void removeItems() {
        for (ItemInfo itemInfo : mRemoveItems) {
            String key = getItemKey(itemInfo);
            // Folders are never keyed, so a removed folder finds no value here and stays in
            // mItemInfos.
            ItemInfo value = mMaps.get(key);
            mMaps.remove(key);
            mItemInfos.remove(value);
            Logger.info(TAG, "removeItems that already not in db " + value);
        }
        mRemoveItems.clear();
    }

    private void notifyLoadFinish() {
        Logger.info(TAG, "load items finished");
        for (Callbacks callbacks : mCallbacks) {
            callbacks.onLoaded();
        }
    }

    private void stopLoader() {
        Logger.info(TAG, "stopLoader");
        if (mLoaderTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so its results are
            // never published and no callbacks fire.
            mLoaderTask.cancel(true);
        }
        mLoaderTask = null;
    }

    public void addCallback(Callbacks callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callbacks callback) {
        mCallbacks.remove(callback);
    }

    public int[] getCellNum() {
        if (mCellNum != null) {
            // Returns a copy, so callers cannot change the stored counts.
            return mCellNum.clone();
        }
        return new int[2];
    }

    private List<ItemInfo> loadItems() {
        ArrayList<ItemInfo> allItems = new ArrayList<>();
        // An empty grid sized max screens by X cells by Y cells, passed to the cursor and to each
        // row's load policy.
        ItemInfo[][][] allInfos = calculateWorkspaceSize();
        loadByContainers(allInfos, allItems);
        return allItems;
    }

    private void loadByContainers(ItemInfo[][][] allInfos, List<ItemInfo> list) {
        // Rows whose container equals any of these four values are excluded.
        String[] selectionArgs = {
                String.valueOf(-102),
                String.valueOf(-103),
                String.valueOf(-10103),
                String.valueOf(-10105),
        };
        StringBuilder queryBuilder = new StringBuilder();
        //exclude these four kinds of container
        for (int i = 0; i < selectionArgs.length; i++) {
            queryBuilder.append(getContainerQueryString());
            if (i != selectionArgs.length - 1) {
                queryBuilder.append(" and ");
            }
        }
        String selection = queryBuilder.toString();
        loadInfosFromDb(allInfos, list, selection, selectionArgs);
    }

    private ItemInfo[][][] calculateWorkspaceSize() {
        // Grid size comes from ModelWriter's current counts, not from mCellNum.
        final int cellCountX = ModelWriter.getCellCountX();
        final int cellCountY = ModelWriter.getCellCountY();
        int[] itemArraySize = new int[3];
        itemArraySize[0] = GridPagedWorkspace.getMaxScreen();
        itemArraySize[1] = cellCountX;
        itemArraySize[2] = cellCountY;
        // Creates all three dimensions at once, with every slot null.
        return (ItemInfo[][][]) Array.newInstance(ItemInfo.class, itemArraySize);
    }

    private void loadInfosFromDb(ItemInfo[][][] allInfos, List<ItemInfo> list,
            String selection, String[] selectionArgs) {
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor itemCursor = null;
        try {
            // The favorites URI depends on the launcher type, so the type must be set before
            // loading.
            Uri contentUri = WisdomBackup.getInstance().getFavoriteQueryUri(getLauncherType());
            itemCursor = contentResolver.query(contentUri,
                    null, selection, selectionArgs, null);
            // A null cursor leaves the list empty.
            if (itemCursor == null) {
                Logger.info(TAG, "load item container cursor null " + contentUri);
                return;
            }
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "loadInfosFromDb cursor count: %d",
                            itemCursor.getCount()));
            LoaderCursor itemInfos = new LoaderCursor(itemCursor, allInfos);
            // An exception on any row ends the loop. It is caught and logged below, and the items
            // already added stay in the list.
            while (itemInfos.moveToNext()) {
                loadAppInDesktop(itemInfos, allInfos, list);
            }
        } catch (SQLiteException e) {
            Logger.err(TAG,
                    "loadInfosFromDb occurs SQLiteException " + e.toString());
        } catch (Exception e) {
            Logger.err(TAG, "loadInfosFromDb occurs exception ");
        } finally {
            if (itemCursor != null) {
                itemCursor.close();
            }
        }
    }

    private void loadAppInDesktop(LoaderCursor itemInfos, ItemInfo[][][] allInfos,
            List<ItemInfo> list) {
        int itemType = itemInfos.getItemType();
        int downloadType = itemInfos.getDownLoadType();
        long serialNumber = itemInfos.getProfileId();
        ILauncherPolicy launcherPolicy = LauncherApplication.getLauncherPolicy();
        int launcherType = getLauncherType();
        // A serial of -1 means the row has no profile, so no user is looked up.
        UserHandleCompat user = serialNumber != -1
                ? UserManagerCompat.getInstance(mApp).getUserForSerialNumber(serialNumber) : null;
        // Rows the policy rejects are skipped before any download checks run.
        if (!launcherPolicy.shouldLoad(itemType, downloadType)) {
            return;
        }
        Context context = getContext();

        //1.update first for install succeed item
        DownloadCutManager.DownloadUpdateInfo downloadUpdateInfo =
                DownloadCutManager.checkAndUpdateDownloadApp(context, itemInfos, launcherType,
                        itemType, user);
        // A finished app download can change the item type, and the widget check below uses the
        // updated type.
        if (downloadUpdateInfo != null) {
            itemType = downloadUpdateInfo.getItemType();
        }
        //2.then update for install succeed widget item
        downloadUpdateInfo = DownloadCutManager.checkAndUpdateDownloadWidget(context, itemInfos,
                itemType, user);
        if (downloadUpdateInfo != null) {
            itemType = downloadUpdateInfo.getItemType();
        }
        //3. load
        ItemLoadPolicy itemLoadPolicy =
                new LoaderTask(mApp).getItemLoadPolicy(context, itemInfos, itemType,
                        downloadUpdateInfo, allInfos);
        if (itemLoadPolicy == null) {
            Logger.err(TAG, "itemLoadPolicy is null");
            return;
        }
        ItemInfo itemInfo = itemLoadPolicy.buildItemInfo();
        // Items that cannot be built, and forms the backup marks as ignored, are left out.
        if (itemInfo == null || WisdomBackup.getInstance().isIgnoreForm(itemInfo)) {
            Logger.info(TAG,"info cannot build "+itemInfo);
            return;
        }
        // Whenever a serial was given, the user looked up above is assigned.
        if (serialNumber != -1) {
            itemInfo.setUser(user);
        }
        if (IS_DEBUG) {
            Logger.info(TAG, "loadAppInDesktop " + itemInfo);
        }
        checkDownloadCutInfo(itemLoadPolicy,itemInfo);
        list.add(itemInfo);
    }

    private void checkDownloadCutInfo(ItemLoadPolicy itemLoadPolicy,ItemInfo itemInfo){
        // Extra info is refreshed only when a download-icon policy has produced a download-cut
        // item.
        if (itemLoadPolicy instanceof BaseDownloadIconLoadPolicy
                && itemInfo instanceof DownloadCutInfo) {
            BaseDownloadIconLoadPolicy loadPolicy = (BaseDownloadIconLoadPolicy)itemLoadPolicy;
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) itemInfo;
            loadPolicy.refreshOtherInfo(downloadCutInfo);
        }
    }

    private TreeMap<Integer, Long> loadWorkspaceScreensDb() {
        TreeMap<Integer, Long> screenOrders = new TreeMap<>();
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        Uri screenUri = WisdomBackup.getInstance().getScreenQueryUri(getLauncherType());
        Cursor sc = null;
        String[] selectionArgs = new String[] {String.valueOf(mLauncherType)};
        String selection = "launcherType=?";
        try {
            sc = cr.query(screenUri, null, selection, selectionArgs, null);
            if (sc == null) {
                Logger.info(TAG, "load workspace screen cursor null " + screenUri);
                return screenOrders;
            }
            // A missing column throws here; the generic catch logs it and an empty map is
            // returned.
            int idIndex = sc.getColumnIndexOrThrow("_id");
            int screenRankIndex = sc.getColumnIndexOrThrow("screenRank");
            while (sc.moveToNext()) {
                long screenId = sc.getLong(idIndex);
                int screenRank = sc.getInt(screenRankIndex);
                // If two rows share a rank, the later row's id wins.
                screenOrders.put(screenRank, screenId);
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "loadWorkspaceScreensDb occurs SQLiteException");
        } catch (Exception e) {
            Logger.err(TAG, "loadWorkspaceScreensDb occurs exception");
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
        return screenOrders;
    }

    public boolean isLoading() {
        return isLoading;
    }

    private String getContainerQueryString() {
        return "container<>?";
    }

    public int getLauncherType() {
        return mLauncherType;
    }

    public void setLauncherType(int launcherType) {
        this.mLauncherType = launcherType;
    }

    private Context getContext() {
        return mApp;
    }

    public TreeMap<Integer, Long> getScreenOrder() {
        // Returns the live map, so reset's clear is visible to holders, while a later load swaps
        // in a new map they do not see.
        return mScreenOrders;
    }

    public HashMap<String, ItemInfo> getWorkspaceInfoMap() {
        return mMaps;
    }

    public List<ItemInfo> getWorkspaceItems() {
        return mItemInfos;
    }

    private String getItemKey(ItemInfo itemInfo) {
        return WisdomBackup.getItemKey(itemInfo);
    }

    public void dump(String prefix, PrintWriter writer) {
        // A null prefix or writer is logged and nothing is written.
        if (prefix == null || writer == null) {
            Logger.warn(TAG, "dump prefix or writer is null");
            return;
        }
        writer.println(prefix + "OriginLauncherModel");
        writer.println("LauncherType:" + mLauncherType + " Cell:" + mCellNum[0] + "x" + mCellNum[1]);
        writer.println("LoaderTask isLoaded:" + isLoaded + " isLoading:" + isLoading);
        writer.println("ScreenOrders:");
        for (Map.Entry<Integer, Long> entry : mScreenOrders.entrySet()) {
            writer.println("rank:" + entry.getKey() + " screenId:" + entry.getValue());
        }
        writer.println("mItemInfos:" + mItemInfos.size());
        for (ItemInfo itemInfo : mItemInfos) {
            writer.println("item " + itemInfo.toString());
        }
        writer.println("mMaps:" + mMaps.size());
        for (Map.Entry<String, ItemInfo> entry : mMaps.entrySet()) {
            writer.println("key: " + entry.getKey() + "->" + entry.getValue());
        }
    }

    public void clearFolderIcon() {
        for (ItemInfo itemInfo : mItemInfos) {
            if (!(itemInfo instanceof FolderInfo)) {
                continue;
            }
            ((FolderInfo) itemInfo).setFolderIcon(null);
        }
    }
}
