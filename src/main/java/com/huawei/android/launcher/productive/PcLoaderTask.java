package com.huawei.android.launcher.productive;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.strategy.ItemLoadPolicy;
import com.huawei.android.launcher.productive.download.PcDownloadCutManager;
import com.huawei.android.launcher.productive.model.PcDownloadItemLoadPolicy;
import com.huawei.android.launcher.productive.model.PcHomeApplicationLoadPolicy;
import com.huawei.android.launcher.productive.model.PcHomeDeepShortcutLoadPolicy;
import com.huawei.android.launcher.productive.model.PcHomeFolderItemLoadPolicy;
import com.huawei.android.launcher.productive.model.PcHomeLiveFolderItemLoadPolicy;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.io.SqlUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Loads the PC desktop: its pages (the saved order of launcher type 6), then its items row by row
 * of the "pchome_" favorites through the PC load policies (apps, folders, live folders, deep
 * shortcuts, download placeholders), then the apps not placed yet (PcRestAppLoadHandler); each item
 * is bound to the desktop as it is loaded, through the PC model's callbacks, on the main thread.
 */
public class PcLoaderTask extends LoaderTask {
    private static final String TAG = "PcLoaderTask";

    private static final int ITEM_TYPE_APPLICATION = 0;

    private static final int ITEM_TYPE_FOLDER = 2;

    private static final int ITEM_TYPE_LIVE_FOLDER = 3;

    private static final int ITEM_TYPE_DOWNLOAD = 6;

    private static final int ITEM_TYPE_DEEP_SHORTCUT = 7;

    private final PcLauncherModel mPcModel;

    private final LauncherApplication mPcApp;

    private final PcBgDataModel mPcBgDataModel;

    private final SoftReference<LauncherModel.Callbacks> mPcCallbacks;

    private final boolean mIsPcLaunching;

    private final HwCustLauncher mPcCustLauncher;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<ShortcutInfo> mPcRestApps = new ArrayList<>();

    private volatile boolean mIsPcStopped;

    private volatile boolean mIsLoadingWorkspace;

    private volatile boolean mHasPcLoadWorkspace;

    public PcLoaderTask(PcLauncherModel model, LauncherApplication app, boolean isLaunching,
            PcBgDataModel bgDataModel, SoftReference<LauncherModel.Callbacks> callbacks) {
        super(app);
        mPcModel = model;
        mPcApp = app;
        mIsPcLaunching = isLaunching;
        mPcBgDataModel = bgDataModel;
        mPcCallbacks = callbacks;
        mPcCustLauncher = HwCustManager.getInstance().getHwCustObj(HwCustLauncher.class, app);
    }

    @Override
    public void run() {
        mIsLoadingWorkspace = true;
        try {
            loadAndBindWorkspace();
        } finally {
            mIsLoadingWorkspace = false;
        }
        synchronized (mPcModel) {
            if (mPcModel.getLoaderTask() == this) {
                mPcModel.setLoaderTask(null);
            }
        }
    }

    private void loadAndBindWorkspace() {
        final LauncherModel.Callbacks callbacks = getPcCallbacks();
        if (callbacks == null) {
            return;
        }
        // As the phone's loader, what the last load kept goes first (else its apps are repeats).
        mPcBgDataModel.clear();
        mPcBgDataModel.getCheckIntent().clear();
        mPcBgDataModel.getCheckComponents().clear();
        mPcModel.getAllAppData().clear();
        // as the phone's loader resets its downloads: the market's list takes the placeholders loaded now
        PcDownloadCutManager.getInstance().clearItems();
        // As the phone's loader: the PC favorites table and pages are checked first, and the writer
        // places items on the PC grid, that of the PC home's display (the app's display is the phone's).
        PcCellNumCalculator calculator = PcCellNumCalculator.getInstance((Context) callbacks);
        PcModelWriter.updateWorkspaceLayoutCells(calculator.getCellNumX(), calculator.getCellNumY());
        mPcApp.getLauncherProvider().getDatabaseHelper().checkNormalFavoritesTable(PcModelWriter.getLauncherType());
        mPcApp.getLauncherProvider().getDatabaseHelper().checkWorkspaceScreenTable(PcModelWriter.getLauncherType());
        // As the phone's loader: TrustSpace's protected apps are read again (after TrustSpace was closed).
        PcTrustSpaceAppManager.getInstance().initTrustSpaceManager(mPcApp);
        initPcUserInfo();
        List<Long> screens = PcLauncherModel.getBgScreenOrder();
        screens.clear();
        screens.addAll(PcModelWriter.loadWorkspaceScreensDb(mPcApp, PcModelWriter.getLauncherType()).values());
        loadScreensOfItems(screens);
        final List<Long> boundScreens = new ArrayList<>(screens);
        post(() -> {
            callbacks.startBinding();
            callbacks.bindScreens(boundScreens);
        });
        PcInvariantDeviceProfile profile = PcInvariantDeviceProfile.INSTANCE.get(mPcApp);
        ItemInfo[][][] occupied = new ItemInfo[Math.max(1, screens.size()) + 1][profile.getNumColumns() + 1]
                [profile.getNumRows() + 1];
        // A download's placeholder is bound only while the phone's pages show it: a reload of the phone's pages at the
        // same time (a TrustSpace switch reloads both) ends first, on the phone's loader thread.
        if (Looper.myLooper() != LauncherModel.getWorkerLooper()) {
            java.util.concurrent.CountDownLatch phoneLoaded = new java.util.concurrent.CountDownLatch(1);
            LauncherModel.getWorker().post(phoneLoaded::countDown);
            try {
                phoneLoaded.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // In the desktop's order: a page packs its items as they are bound (PcWorkspace.addInScreen).
        try (Cursor cursor = mPcApp.getContentResolver().query(PcModelWriter.getLauncherPolicy().getContentUri(),
                null, null, null, "screen, cellY, cellX")) {
            if (cursor != null) {
                loadHotseatAndDeskTop(cursor, mPcApp, occupied);
            }
        }
        if (!mIsPcStopped) {
            new PcRestAppLoadHandler(mPcApp, mPcApp.getIconCache().getUpdateHandler(), mPcBgDataModel, this,
                    occupied).load();
            // As the phone's loader: the apps placed now are saved, so later moves and folders keep them.
            saveRestAppsToDb();
        }
        if (mIsPcStopped) {
            return;
        }
        mHasPcLoadWorkspace = true;
        post(callbacks::finishBindingItems);
        // As the phone's loader, once the desktop is bound: a folder left empty or with one app gives its place to it.
        CountDownLatch bound = new CountDownLatch(1);
        mMainHandler.post(bound::countDown);
        try {
            bound.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mPcModel.checkEmptyOrSingleItemFolders();
    }

    /**
     * As the phone's loader: when the PC data was just loaded from a preset (which gives items and no
     * pages), the pages are 0 to the highest page of the desktop's items, and that order is saved.
     */
    private void loadScreensOfItems(List<Long> screens) {
        int type = PcModelWriter.getLauncherType();
        if (!mPcApp.getLauncherProvider().isLoadScreenFromFavoriateTable(type)) {
            return;
        }
        long maxScreenId = 0;
        try (Cursor cursor = mPcApp.getContentResolver().query(PcModelWriter.getContentUri(),
                new String[] {"Max(screen)"}, SqlUtil.getContainerQueryString(), new String[] {"-100"}, null)) {
            if (cursor != null && cursor.moveToNext()) {
                maxScreenId = cursor.getLong(0);
            }
        }
        if (maxScreenId + 1 > screens.size()) {
            screens.clear();
            for (long id = 0; id <= maxScreenId; id++) {
                screens.add(id);
            }
            PcModelWriter.updateWorkspaceScreenOrder(mPcApp, type);
        }
    }

    /** Each row of the cursor (the desktop's, or a folder's) through its PC load policy. */
    @Override
    public void loadHotseatAndDeskTop(Cursor cursor, Context context, ItemInfo[][][] occupied) {
        try (LoaderCursor loaderCursor = new LoaderCursor(cursor, occupied)) {
            while (!mIsPcStopped && loaderCursor.moveToNext()) {
                // as the phone's loader: the row of a user that no longer exists is skipped and goes
                if (UserManagerCompat.getInstance(context).getUserForSerialNumber(loaderCursor.getProfileId()) == null) {
                    PcModelWriter.deleteItemByIdFromDataBase(context, (int) loaderCursor.getId());
                    continue;
                }
                ItemLoadPolicy<?> policy = getPcItemLoadPolicy(context, loaderCursor, occupied);
                if (policy != null) {
                    policy.load();
                }
            }
        }
    }

    /** As the phone's loader: the quiet mode of each user, which the load policies read. */
    private void initPcUserInfo() {
        UserManagerCompat userManager = UserManagerCompat.getInstance(mPcApp);
        mPcBgDataModel.getQuietMode().clear();
        for (UserHandleCompat user : userManager.getUserProfiles()) {
            long serialNumber = UserInfoCache.getInstance().getUserSerialNumber(userManager, user);
            mPcBgDataModel.getQuietMode().put(serialNumber, userManager.isQuietModeEnabled(user));
        }
    }

    private ItemLoadPolicy<?> getPcItemLoadPolicy(Context context, LoaderCursor cursor, ItemInfo[][][] occupied) {
        switch (cursor.getItemType()) {
            case ITEM_TYPE_APPLICATION:
                return new PcHomeApplicationLoadPolicy(context, cursor, mPcBgDataModel, mPcCustLauncher, this);
            case ITEM_TYPE_FOLDER:
                return new PcHomeFolderItemLoadPolicy(context, cursor, mPcBgDataModel, this, occupied);
            case ITEM_TYPE_DEEP_SHORTCUT:
                return new PcHomeDeepShortcutLoadPolicy(context, cursor, mPcBgDataModel, mPcCustLauncher, this);
            case ITEM_TYPE_LIVE_FOLDER:
                return new PcHomeLiveFolderItemLoadPolicy(context, cursor, mPcBgDataModel, this, occupied);
            case ITEM_TYPE_DOWNLOAD:
                return new PcDownloadItemLoadPolicy(context, cursor, mPcBgDataModel, this);
            default:
                Logger.warn(TAG, "no PC load policy for item type " + cursor.getItemType());
                return null;
        }
    }

    private LauncherModel.Callbacks getPcCallbacks() {
        LauncherModel.Callbacks callbacks = mPcCallbacks == null ? null : mPcCallbacks.get();
        return callbacks != null && mPcModel.isCurrentCallbacks(callbacks) ? callbacks : null;
    }

    private void post(Runnable runnable) {
        mMainHandler.post(() -> {
            if (!mIsPcStopped) {
                runnable.run();
            }
        });
    }

    /** An item loaded from the data: kept in the PC data and, on the desktop, bound. */
    @Override
    public void bindLoadedInfo(ShortcutInfo info, LoaderCursor loaderCursor) {
        if (info == null) {
            return;
        }
        if (info.getItemType() == ITEM_TYPE_APPLICATION) {
            mPcModel.getAllAppData().add(info);
        }
        if (info.getContainer() == -100) {
            mPcBgDataModel.getWorkspaceItems().add(info);
            bindInfo(info);
        } else if (info.getContainer() > 0) {
            PcLauncherModel.findOrMakeFolder(mPcBgDataModel.getFolders(), info.getContainer()).add(info);
        }
        mPcBgDataModel.getItemsIdMap().put(info.getId(), info);
    }

    /** An app the data did not place (PcRestAppLoadHandler): kept in the PC data, bound with the rest and saved. */
    @Override
    public void addRestAppInfo(ShortcutInfo info) {
        if (info == null) {
            return;
        }
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
        mPcModel.getAllAppData().add(info);
        mPcBgDataModel.getWorkspaceItems().add(info);
        mPcRestApps.add(info);
    }

    private void saveRestAppsToDb() {
        for (ShortcutInfo info : mPcRestApps) {
            PcModelWriter.addItemToDatabase(mPcApp, info, false);
        }
        mPcRestApps.clear();
    }

    @Override
    public void bindRestAppInfo() {
        for (ShortcutInfo info : mPcRestApps) {
            bindInfo(info);
        }
    }

    @Override
    public void bindInfo(ItemInfo info) {
        final LauncherModel.Callbacks callbacks = getPcCallbacks();
        if (info == null || callbacks == null || mIsPcStopped) {
            return;
        }
        post(() -> callbacks.bindItem(info));
    }

    @Override
    public void bindFolder(FolderInfo folderInfo) {
        final LauncherModel.Callbacks callbacks = getPcCallbacks();
        if (folderInfo == null || callbacks == null || mIsPcStopped) {
            return;
        }
        post(() -> callbacks.bindFolder(folderInfo));
    }

    /**
     * The page for the rest app of the index: an existing page, or a new one added to the desktop.
     */
    @Override
    public long getScreenIdForRestApp(int index, List<Long> workspaceScreens) {
        final LauncherModel.Callbacks callbacks = getPcCallbacks();
        if (callbacks == null || workspaceScreens == null) {
            return -1;
        }
        if (index >= 0 && index < workspaceScreens.size()) {
            return workspaceScreens.get(index);
        }
        final long screenId = mPcApp.getLauncherProvider().generateNewScreenId();
        workspaceScreens.add(screenId);
        PcLauncherModel.getBgScreenOrder().add(screenId);
        post(() -> {
            if (callbacks instanceof PcHomeLauncher && ((PcHomeLauncher) callbacks).getWorkspace() != null) {
                ((PcHomeLauncher) callbacks).getWorkspace().insertNewWorkspaceScreen(screenId);
            }
        });
        return screenId;
    }

    @Override
    public boolean isUserUnlock() {
        return TranslateLauncherDatabases.isCurrentUserUnlock(mPcApp);
    }

    @Override
    public boolean isLaunching() {
        return mIsPcLaunching;
    }

    @Override
    public boolean isStopped() {
        return mIsPcStopped;
    }

    public boolean isLoadingWorkspace() {
        return mIsLoadingWorkspace;
    }

    public boolean pcHasLoadWorkspace() {
        return mHasPcLoadWorkspace;
    }

    /** Stops the loading: nothing more is loaded or bound. */
    public void pcStopLocked() {
        mIsPcStopped = true;
        stopLocked();
    }
}
