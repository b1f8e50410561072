/*
 * Keeps the launcher's continuity folders filled with card data fetched through HiFolderApiClient,
 * and keeps their contents in step with installs, fast-app downloads, data clearing and removal of
 * the hifolder package. A single shared instance maps folder app ids (cat ids) to FolderInfo
 * objects and package names to cat ids, rebuilding the folder map lazily in getFolderByAppId.
 * Startup runs init or finishBindingItems, then handleInitRun, then initOnConnected, then
 * getAllContinuityInfo, with the worker and thread pool doing the requests. Results pass through
 * handleFolderInfoResult and handleDataByResponseCode, which post view-state runnables; folder
 * contents are mostly rebuilt as a merged ShortcutInfo list applied by ArrangeChildrenRunnable.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.hifolder.CloudManager;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.checkcreatefolder.HiFolderCheckCreateFolder;
import com.huawei.hifolder.api.checkprotocol.CheckProtocolResult;
import com.huawei.hifolder.api.checkprotocol.CheckUserProtocol;
import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.notifyupdate.FolderNotifyUpdate;
import com.huawei.hifolder.api.notifyupdate.NotifyUpdateResult;
import com.huawei.hifolder.api.removeapp.HiFolderRemoveApp;
import com.huawei.hifolder.api.removeapp.RemoveAppResult;
import com.huawei.hifolder.api.removefolder.HiFolderRemoveFolderType;
import com.huawei.hifolder.api.removefolder.RemoveFolderResult;
import com.huawei.hifolder.api.tabdetail.HiFolderDetailRequest;
import com.huawei.hifolder.api.tabdetail.folder.FolderAppInfoListResult;
import com.huawei.hifolder.api.tabdetail.folder.FolderCardInfo;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.ResultCallback;
import com.huawei.launcher.cust.CustUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 强联动文件夹转收管理
 */
public class ContinuityFolderManager {
    private static final String TAG = "ContinuityFolderManager ";
    /**
     * Broadcast action handled by HiFolderControlReceiver; receiving it clears the continuity
     * folders of their cards and marks init as not done.
     */
    private static final String CLEAR_DATA_ACTION = "com.huawei.hifolder.action.CLEAR_DATA";
    /**
     * Reconnect limit in initConnectionFailed: with 3, the fourth consecutive failure stops
     * retrying and shows the no-data layout.
     */
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Delay given to the worker before InitRunnable runs in init and before
     * CheckCreateContinuityFolder runs in loadContinuityFolderInfo.
     */
    private static final int INIT_DELAY_TIME = 500;
    /**
     * Milliseconds refreshItemsInHiFolder waits on the main executor handler before the folder is
     * rearranged.
     */
    private static final int REMOVE_FOLDER_DELAY_TIME = 400;
    /**
     * Used only as the connection flag passed to connect in handleCheckCreateContinuityFolder.
     */
    private static final int RETRY_INTERVAL = 2;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ContinuityFolderManager sManager;
    /**
     * Cache of workspace shortcuts with item type 7, rebuilt by isShortcutContinuityFolderExists
     * only while sIsNewAddShortcut is true.
     */
    private static List<ShortcutInfo> sFastAppList = new ArrayList<>(128);
    /**
     * Set true only once init finds no folder needing a refresh; the clear-data broadcast,
     * finishBindingItems and loadInit reset it so init can run again.
     */
    private static boolean sIsContinuityFolderInited = false;
    /**
     * Package name to cat id. The synchronized wrapper covers single calls; clearAppCatMap also
     * locks the map itself because bulk iteration over a synchronized map is not atomic.
     */
    private static Map<String, String> sAppCatMap = Collections.synchronizedMap(new HashMap<>(128));
    // 是否有联网时或者首次下载 fastApp 的时候更新了卡片数据
    private static boolean sIsNewAddShortcut = true;
    /**
     * Non-null only while registered; registerNetChangeReceiver checks it so the callback is never
     * registered twice.
     */
    private NetChangeCallback mNetChangeCallback = null;

    /**
     * Client for init, full refresh, removal reports and folder creation; handleInitRun and
     * handleCheckCreateContinuityFolder replace it, other paths reuse it, and disConnectApiClient
     * disconnects it.
     */
    private HiFolderApiClient mContinuityApiClient;
    /**
     * Separate client supplied through setHiFolderApiClient and used when a folder is opened and
     * by dealOpenRecommendRequestData; nothing in this class disconnects it.
     */
    private HiFolderApiClient mHiFolderApiClient;
    /**
     * Package name to the remembered position of a fast-app placeholder; the first position per
     * package wins and moveFastAppToContinuityFolder consumes the entry.
     */
    private Map<String, FastAppPosition> mFastAppPositionMap = new HashMap<>(128);
    // 是否是启动 launcher 后第一次录卡
    private boolean mIsFirstLaunch = false;
    /**
     * Continuity folder app id to its FolderInfo, filled by initFolderMap; entries are never
     * removed there, so callers wanting a fresh scan call clearContinuityFolderMap first.
     */
    private Map<String, FolderInfo> mContinuityFolderMap = new HashMap<>(8);
    /**
     * Counts reconnect attempts after failed init connections; reset to zero once the limit is
     * reached.
     */
    private AtomicInteger mRetryTimes = new AtomicInteger(0);
    /**
     * Created and registered on the first init that gets past the folder-map check; the null check
     * keeps it to one registration.
     */
    private HiFolderControlReceiver mHiFolderControlReceiver = null;
    /**
     * Download app id to cat id, filled by addToListCardDownloadMap and consumed one entry at a
     * time by addDownloadAppsToContinuityFolder.
     */
    private Map<String, String> mContinuityFolderListCardDownloadMap = new HashMap<>(8);
    private String mClickAppId;
    /**
     * Keeps checkCreateContinuityFolder from starting overlapping creation requests; only loadInit
     * clears it.
     */
    private boolean mIsCreatingFolderByOta = false;

    /**
     * Set by finishBindingItems while the user is still locked so the work can be repeated after
     * unlock; read through isNeedExcWhenFirstUnLock.
     */
    private boolean isNeedExecuteWhenFirstUnLock = false;

    /**
     * When true, init queues every continuity folder and cached responses (code 1001) force a full
     * rebuild; handleFolderInfoResult resets it after each handled result.
     */
    private boolean isLoadWisdomLayout = false;

    // 是否已经卸载云文件夹
    private boolean mIsHasUninstallCloudFolder = false;

    /**
     * Network callback registered while some folder still waits for its first data. When a network
     * becomes available it refreshes the open cloud folder if one is open, otherwise it reconnects
     * and reruns init. The manager is held weakly and nothing happens once it is gone.
     */
    private static final class NetChangeCallback extends ConnectivityManager.NetworkCallback {
        private final WeakReference<ContinuityFolderManager> mWeakReference;

        NetChangeCallback(ContinuityFolderManager manager) {
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Logger.info(TAG, "onAvailable");
            ContinuityFolderManager manager = mWeakReference.get();
            if (manager == null) {
                return;
            }
            if (CloudFolderUtil.hasCloudFolderOpend()) {
                manager.refreshDataByReconnectHiFolder();
            } else {
                manager.refreshDataByReconnectContinuityFolder();
            }
        }
    }

    /**
     * Reacts only to the clear-data action with a non-null context and intent: marks init as not
     * done, clears the continuity folders, and starts a full refresh right away when no cloud
     * folder is open.
     */
    private static class HiFolderControlReceiver extends BroadcastReceiver {
        private final WeakReference<ContinuityFolderManager> mWeakReference;

        HiFolderControlReceiver(ContinuityFolderManager manager) {
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ContinuityFolderManager manager = mWeakReference.get();
            if (intent == null || context == null || manager == null
                    || !CLEAR_DATA_ACTION.equals(intent.getAction())) {
                return;
            }
            // reset Hifolder
            sIsContinuityFolderInited = false;
            manager.clearAllFolderData();
            // 没有云文件夹打开需要重新初始化
            if (!CloudFolderUtil.hasCloudFolderOpend()) {
                Logger.info(TAG, "no cloud folder open need reInit");
                manager.refreshAllContinuityFolderData();
            }
        }
    }

    /**
     * Carries the cat ids that need a refresh to handleInitRun on the worker after the init delay;
     * does nothing if the manager is gone.
     */
    private static class InitRunnable implements Runnable {
        private List<String> catList;
        private final WeakReference<ContinuityFolderManager> mWeakReference;

        InitRunnable(List<String> catList, ContinuityFolderManager manager) {
            this.catList = catList;
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            ContinuityFolderManager manager = mWeakReference.get();
            if (manager != null) {
                manager.handleInitRun(catList);
            }
        }
    }

    /**
     * Shows the no-network layout, but only if the folder is still a continuity folder when the
     * runnable runs.
     */
    private static class SetNoNetworkLayoutVisibilityRunnable implements Runnable {
        private FolderInfo folderInfo;

        SetNoNetworkLayoutVisibilityRunnable(FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                        .setNoNetworkLayoutVisibility(true);
            }
        }
    }

    /**
     * Shows the close-recommend layout if the folder is still a continuity folder when the
     * runnable runs.
     */
    private static class SetCloseRecommendLayoutVisibilityRunnable implements Runnable {
        private FolderInfo folderInfo;

        SetCloseRecommendLayoutVisibilityRunnable(FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                        .setCloseRecommendLayoutVisibility(true);
            }
        }
    }

    /**
     * Shows the no-data layout if the folder is still a continuity folder when the runnable runs.
     */
    private static class SetNoDataLayoutVisibilityRunnable implements Runnable {
        private FolderInfo folderInfo;

        SetNoDataLayoutVisibilityRunnable(FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                        .setNoDataLayoutVisibility(true);
            }
        }
    }

    /**
     * Shows the loading layout only when the folder has no items; posted before a response is
     * handled, so an empty folder shows loading until SetLoadingVisibilityRunnable hides it.
     */
    private static class SetLayoutVisibilityRunnable implements Runnable {
        private FolderInfo folderInfo;

        SetLayoutVisibilityRunnable(FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ContinuityFolder continuityFolder = (ContinuityFolder)
                        folderInfo.getFolderIcon().getFolder();
                if (folderInfo.isFolderEmpty()) {
                    continuityFolder.setLoadingVisibility(true);
                }
            }
        }
    }

    /**
     * Shows or hides the folder's ad info button according to the value captured when the runnable
     * was made.
     */
    private static class SetAdInfoBtnVisibilityRunnable implements Runnable {
        private boolean isShowAdInfoBtn;
        private FolderInfo folderInfo;

        SetAdInfoBtnVisibilityRunnable(boolean isShowAdInfoBtn, FolderInfo folderInfo) {
            this.isShowAdInfoBtn = isShowAdInfoBtn;
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                        .setContinuityFolderAdInfoVisibility(isShowAdInfoBtn);
            }
        }
    }

    /**
     * Applies a rebuilt item list to a continuity folder. When the hifolder package was removed
     * and nothing is left, the whole folder icon is removed and its data cleaned up instead;
     * without a Launcher it falls back to arranging the empty list.
     */
    private static class ArrangeChildrenRunnable implements Runnable {
        private FolderInfo mFolderInfo;
        private List<ShortcutInfo> mNewShortcutInfos;
        private boolean mIsHiFolderRemove;

        ArrangeChildrenRunnable(FolderInfo folderInfo, List<ShortcutInfo> newShortcutInfos,
                                boolean isHiFolderRemove) {
            mFolderInfo = folderInfo;
            mNewShortcutInfos = newShortcutInfos;
            mIsHiFolderRemove = isHiFolderRemove;
        }

        @Override
        public void run() {
            if (!(mFolderInfo instanceof ContinuityFolderInfo)) {
                return;
            }
            ContinuityFolderInfo continuityFolderInfo = (ContinuityFolderInfo) mFolderInfo;
            if (mIsHiFolderRemove && mNewShortcutInfos.isEmpty()) {
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    Logger.info(TAG, "handle data when Remove FolderIcon ");
                    launcher.removeEmptyFolderIcon(mFolderInfo.getFolderIcon());
                    CloudFolderUtil.handleDataWhenRemoveFolderIcon(mFolderInfo);
                } else {
                    Logger.warn(TAG, "launcher is null");
                    continuityFolderInfo.arrangeChildrenForContinuityFolder(mNewShortcutInfos,
                            mIsHiFolderRemove);
                }
            } else {
                Logger.info(TAG, "arrangeChildrenForContinuityFolder launcher ");
                continuityFolderInfo.arrangeChildrenForContinuityFolder(mNewShortcutInfos,
                        mIsHiFolderRemove);
            }
        }
    }

    /**
     * Shows the no-data layout once init connection retries are used up; same effect as
     * SetNoDataLayoutVisibilityRunnable.
     */
    private static class InitConnectionFailedRunnable implements Runnable {
        private FolderInfo folderInfo;

        InitConnectionFailedRunnable(FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                        .setNoDataLayoutVisibility(true);
            }
        }
    }

    /**
     * Shows the loading layout when the folder is empty; posted by refreshDataByReconnectHiFolder
     * before the folder refetches its data.
     */
    private static class SetNoNetworkLayoutGoneRunnable implements Runnable {
        private FolderInfo mFolderInfo;

        SetNoNetworkLayoutGoneRunnable(FolderInfo folderInfo) {
            this.mFolderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(mFolderInfo)) {
                ContinuityFolder continuityFolder = (ContinuityFolder)
                        mFolderInfo.getFolderIcon().getFolder();
                if (mFolderInfo.isFolderEmpty()) {
                    continuityFolder.setLoadingVisibility(true);
                }
            }
        }
    }

    /**
     * Runs handleCheckCreateContinuityFolder on the worker; does nothing if the manager is gone.
     */
    private static class CheckCreateContinuityFolder implements Runnable {
        private final WeakReference<ContinuityFolderManager> mWeakReference;

        CheckCreateContinuityFolder(ContinuityFolderManager manager) {
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            ContinuityFolderManager manager = mWeakReference.get();
            if (manager != null) {
                manager.handleCheckCreateContinuityFolder();
            }
        }
    }

    /**
     * Hides the loading layout; posted after a response has been handled, so on the model handler
     * it runs after the state layouts posted during handling.
     */
    private static class SetLoadingVisibilityRunnable implements Runnable {
        private FolderInfo folderInfo;

        SetLoadingVisibilityRunnable(FolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        @Override
        public void run() {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                        .setLoadingVisibility(false);
            }
        }
    }

    private ContinuityFolderManager() {

    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static ContinuityFolderManager getInstance() {
        if (sManager == null) {
            synchronized (ContinuityFolderManager.class) {
                if (sManager == null) {
                    sManager = new ContinuityFolderManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Remembers where a fast-app placeholder sits, keyed by its package name. Null positions and
     * empty names are ignored and an existing entry is never replaced, so the first position
     * recorded for a package is the one moveFastAppToContinuityFolder restores.
     */
    public void setFastAppPosition(FastAppPosition fastAppPosition) {
        if (fastAppPosition == null) {
            return;
        }
        String packageName = fastAppPosition.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!mFastAppPositionMap.containsKey(packageName)) {
            mFastAppPositionMap.put(packageName, fastAppPosition);
        }
    }

    /**
     * 强联动文件夹录卡初始化
     */
    public void init() {
        // Runs only with the feature enabled and until an earlier pass found nothing left to
        // refresh; callers that need a rerun reset sIsContinuityFolderInited first.
        if (!Settings.isContinuityFolderEnabled() || sIsContinuityFolderInited) {
            return;
        }
        Logger.info(TAG, "ContinuityFolder init.");

        // 初始化 ContinuityFolderMap
        initFolderMap();
        // Without any continuity folder in the model nothing is registered or requested.
        if (mContinuityFolderMap.isEmpty()) {
            Logger.warn(TAG, " init failed. ContinuityFolderMap is empty.");
            return;
        }
        // Lets initOnConnected send its notify-update request once for this pass.
        mIsFirstLaunch = true;
        List<String> continuityFolderList = ContinuityFolderConstant.getContinuityFolderList();
        List<String> needRefreshCatList = new ArrayList<>(continuityFolderList.size());
        for (String catId : continuityFolderList) {
            FolderInfo info = getFolderByAppId(catId);
            if (CloudFolderUtil.isContinuityFolder(info)) {
                ContinuityFolder continuityFolder = (ContinuityFolder) info.getFolderIcon()
                        .getFolder();
                // A folder is queued when it has no continuity apps yet or a wisdom layout load is
                // pending; each continuity folder found still rebuilds its package-to-cat entries.
                if (!continuityFolder.hasContinuityApps() || isLoadWisdomLayout()) {
                    needRefreshCatList.add(catId);
                }
                continuityFolder.initAppCatMap(catId);
            }
        }
        // Registers the network callback while anything is queued, so a later connection reruns
        // init; otherwise marks init finished and unregisters the callback.
        checkIsContinuityFolderInitFinished(needRefreshCatList);

        if (!needRefreshCatList.isEmpty()) {
            Logger.ii(TAG,
                    String.format(Locale.ENGLISH, "ContinuityFolder init is need refresh. "
                            + "needRefreshCatList : %s", needRefreshCatList));
            // The queued cats are handed to handleInitRun on the worker after the init delay, not
            // on the calling thread.
            LauncherModel.getWorker().postDelayed(new InitRunnable(needRefreshCatList,
                    this), INIT_DELAY_TIME);
        } else {
            Logger.info(TAG, "ContinuityFolder init is not need refresh.");
        }
        // Reached even when nothing needs a refresh, so the clear-data receiver is registered on
        // the first init that finds a folder.
        registerReceiver();
    }

    /**
     * 刷新所有强联动文件夹数据
     */
    public void refreshAllContinuityFolderData() {
        // Forces a fetch for every configured cat regardless of current contents, provided the
        // database holds a continuity folder; unlike init it ignores the inited flag and the
        // per-folder checks.
        if (Settings.isContinuityFolderEnabled() && checkHasContinuityFolder()) {
            Logger.info(TAG, "ContinuityFolderManager refreshAllContinuityFolderData.");
            initFolderMap();
            if (mContinuityFolderMap.isEmpty()) {
                Logger.warn(TAG, " init failed. ContinuityFolderMap is empty.");
                return;
            }
            // Also re-arms the notify-update step that initOnConnected performs on a later init
            // connection.
            mIsFirstLaunch = true;
            refreshAllContinuityInfo(ContinuityFolderConstant.getContinuityFolderList());
        } else {
            Logger.info(TAG, "continuity folder disable or launcher has no continuity folder");
        }
    }

    private void registerReceiver() {
        // The receiver is registered with a permission, so only senders holding that permission
        // reach it; the null check keeps it to one registration.
        if (mHiFolderControlReceiver == null) {
            mHiFolderControlReceiver = new HiFolderControlReceiver(this);
            IntentFilter filter = new IntentFilter();
            // hifolder三方数据清除通知
            filter.addAction(CLEAR_DATA_ACTION);
            LauncherApplication.getActiveInstance().registerReceiver(mHiFolderControlReceiver,
                    filter, "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST", null);
        }
    }

    /**
     * get all continuity info
     *
     * @param catLists             all continuity folderInfo catLists in top level
     * @param needDisConnectClient true: disconnect the client after all requests return
     *                             false: keep the client connected
     */
    public void getAllContinuityInfo(final List<String> catLists, final boolean needDisConnectClient) {
        Logger.info(TAG, " getAllContinuityInfo");
        // Empty input or a missing or disconnected client makes this a no-op; it never connects
        // the client itself.
        if (catLists == null || catLists.size() == 0) {
            return;
        }
        if (mContinuityApiClient == null || !mContinuityApiClient.isConnected()) {
            Logger.info(TAG, " getAllContinuityInfo mContinuityApiClient "
                    + "null or not connected");
            return;
        }
        // Requests are issued from the thread pool; each cat that has a folder gets one page-1
        // detail request carrying whether the folder is empty.
        ThreadPoolManager.executeRunnable(() -> {
            // Single-element array used as a mutable counter shared by the result lambdas, since
            // captured locals must be effectively final. With catLists of size 3 the third
            // callback disconnects the client, and only if needDisConnectClient is set and no card
            // detail page is open.
            int[] requestNum = new int[]{0};
            for (String cat : catLists) {
                FolderInfo info = getFolderByAppId(cat);
                if (info == null) {
                    continue;
                }
                boolean isFolderEmpty = info.isFolderEmpty();

                PendingResult<FolderAppInfoListResult> pendingResult = HiFolderDetailRequest
                        .DETAIL_REQUEST_API
                        .getFolderDetailList(mContinuityApiClient, cat, 1, isFolderEmpty);
                Logger.info(TAG, String.format(Locale.ENGLISH, "request ContinuityInfo %s", cat));
                pendingResult.setResultCallback(result -> {
                    requestNum[0] = requestNum[0] + 1;
                    handleFolderInfoResult(result);
                    if (needDisConnectClient && requestNum[0] == catLists.size()) {
                        if (!ContinuityCardFolderManager.getInstance().isOpenDetailPage()) {
                            disConnectApiClient();
                        }
                    }
                });
            }
        }, "ContinuityFolderManager.getAllContinuityInfo");
    }

    private void refreshAllContinuityInfo(List<String> catLists) {
        // Builds the client on first use and shares it with ContinuityCardFolderManager, so both
        // work over the same connection.
        if (mContinuityApiClient == null) {
            mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication
                    .getActiveInstance())
                    .build(CloudFolderUtil.getContinutiyFolderCatMap());
        }
        ContinuityCardFolderManager.getInstance().setApiClient(mContinuityApiClient);
        // A later connection leads to the protocol check; if the client is already connected the
        // check starts right away below.
        mContinuityApiClient.setConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(boolean b) {
                Logger.ii(TAG, "refreshAllContinuityInfo onConnected");
                getAllContinuityInfoByHiFolderProtocol(catLists);
            }

            @Override
            public void onConnectionSuspended(int i) {
                Logger.ii(TAG, "refreshAllContinuityInfo onConnectionSuspended");
            }
        });

        if (mContinuityApiClient.isConnected()) {
            Logger.ii(TAG, "refreshAllContinuityInfo has connected");
            getAllContinuityInfoByHiFolderProtocol(catLists);
        } else {
            Logger.ii(TAG, "refreshAllContinuityInfo need connect");
            mContinuityApiClient.connect(true, 1);
        }
    }

    private void getAllContinuityInfoByHiFolderProtocol(final List<String> catLists) {
        Logger.ii(TAG, "getAllContinuityInfoByHiFolderProtocol");
        // Data is fetched only after the user has agreed to the protocol, and the client stays
        // connected afterwards; refusal disconnects it, and a null result leaves it as it is.
        CheckUserProtocol.CHECK_PROTOCOL_API.checkUserProtocol(mContinuityApiClient)
                .setResultCallback(new ResultCallback<CheckProtocolResult>() {
                    @Override
                    public void onResult(CheckProtocolResult protocolResult) {
                        if (protocolResult != null) {
                            boolean isAgree = protocolResult.isAgree();
                            Logger.info(TAG, String.format(Locale.ENGLISH, "isAgree: %b", isAgree));
                            if (isAgree) {
                                getAllContinuityInfo(catLists,false);
                            } else {
                                disConnectApiClient();
                            }
                        }
                    }
                });
    }

    /**
     * Connects mHiFolderApiClient when needed, with flag 4 for a live card folder and 0 otherwise,
     * then requests every cat with the opened one first. Returns false for empty input, a missing
     * client, or a client still not connected right after connect, and then nothing is requested.
     */
    public boolean getAllContinuityInfoWhenOpenFolder(final List<String> catLists, final String openCat) {
        Logger.info(TAG, " getAllContinuityInfoWhenOpenFolder");
        if (catLists == null || catLists.size() == 0 || mHiFolderApiClient == null) {
            Logger.info(TAG, " getAllContinuityInfoWhenOpenFolder, catList is null.");
            return false;
        }
        if (!mHiFolderApiClient.isConnected()) {
            int connectFlag = 0;
            FolderInfo openFolderInfo = getFolderByAppId(openCat);
            if (CloudFolderUtil.isLiveCardFolder(openFolderInfo)) {
                connectFlag = 4;
            }
            mHiFolderApiClient.connect(true, connectFlag);
        }
        if (!mHiFolderApiClient.isConnected()) {
            Logger.info(TAG, "getAllContinuityInfoWhenOpenFolder, mHiFolderApiClient is not connect");
            return false;
        }
        getContinuityInfoData(catLists, openCat);
        return true;
    }

    /**
     * 打开文件夹时获取所有卡片信息
     *
     * @param catLists 所有连续体文件夹
     * @param openCat  打开的文件夹
     */
    private void getContinuityInfoData(final List<String> catLists, final String openCat) {
        // The opened folder is requested first when it is in catLists; the loop then skips it,
        // while non-continuity entries pass on to dealOpenContinuityFolderData, which ignores
        // them.
        ThreadPoolManager.executeRunnable(() -> {
            // 打开的文件夹先请求
            FolderInfo openFolderInfo = getFolderByAppId(openCat);
            if (catLists.contains(openCat)) {
                dealOpenContinuityFolderData(openCat, openFolderInfo);
            }
            for (String cat : catLists) {
                FolderInfo info = getFolderByAppId(cat);
                if (CloudFolderUtil.isContinuityFolder(info)
                        && (cat.equals(openCat) || !CloudFolderUtil.isContinuityFolder(info))) {
                    continue;
                }
                dealOpenContinuityFolderData(cat, info);
            }
        }, "ContinuityFolderManager.getContinuityInfoData");
    }

    private void dealOpenContinuityFolderData(String catId, FolderInfo folderInfo) {
        if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
            ContinuityFolder continuityFolder = (ContinuityFolder) folderInfo.getFolderIcon()
                    .getFolder();
            // Package-to-cat entries for this cat are dropped and rebuilt from the folder before
            // its data is requested, so mappings from earlier results are replaced.
            clearAppCatMap(catId);
            continuityFolder.initAppCatMap(catId);

            PendingResult<FolderAppInfoListResult> pendingResult = HiFolderDetailRequest
                    .DETAIL_REQUEST_API.getFolderDetailList(mHiFolderApiClient, catId, 1,
                    folderInfo.isFolderEmpty());
            Logger.ii(TAG, String.format(Locale.ENGLISH, " request cat : %s", catId));
            pendingResult.setResultCallback(new ResultCallback<FolderAppInfoListResult>() {
                @Override
                public void onResult(FolderAppInfoListResult folderAppInfoListResult) {
                    handleFolderInfoResult(folderAppInfoListResult);
                }
            });
        }
    }

    /**
     * 重新加载数据
     *
     * @param folderInfo   ContinuityFolder FolderInfo
     * @param needLoadBack 透传给详情请求的标记
     */
    public void dealOpenRecommendRequestData(final FolderInfo folderInfo, final boolean needLoadBack) {
        // Re-requests only this continuity folder over mHiFolderApiClient; needLoadBack is
        // forwarded to the detail request unchanged.
        if (!CloudFolderUtil.isContinuityFolder(folderInfo)) {
            return;
        }
        String openCat = folderInfo.getAppId();
        PendingResult<FolderAppInfoListResult> pendingResult = HiFolderDetailRequest
                .DETAIL_REQUEST_API.getFolderDetailList(mHiFolderApiClient, openCat, 1,
                folderInfo.isFolderEmpty(), needLoadBack);
        Logger.ii(TAG, String.format(Locale.ENGLISH, "dealOpenRecommendData request cat : %s",
                openCat));
        pendingResult.setResultCallback(new ResultCallback<FolderAppInfoListResult>() {
            @Override
            public void onResult(FolderAppInfoListResult folderAppInfoListResult) {
                handleFolderInfoResult(folderAppInfoListResult);
            }
        });
    }

    /**
     * Moves result handling onto the thread pool. Results whose cat has no continuity folder are
     * dropped; otherwise the loading layout is shown for empty folders, the response code is
     * handled, and loading is hidden, posted to the model handler in that order.
     */
    private void handleFolderInfoResult(final FolderAppInfoListResult appCardInfoListResult) {
        ThreadPoolManager.executeRunnable(new Runnable() {
            private void handleResult(int responseCode, FolderInfo info) {
                handleDataByResponseCode(appCardInfoListResult, responseCode, info);
            }

            @Override
            public void run() {
                if (appCardInfoListResult == null) {
                    return;
                }
                int responseCode = appCardInfoListResult.getResponseCode();
                Logger.ii(TAG, String.format(Locale.ENGLISH,
                        " FolderAppInfoListResult cat = %s, responseCode = %d, isShowAdInfo = %b",
                        appCardInfoListResult.getCat(), responseCode,
                        appCardInfoListResult.isShowAdInfo()));
                FolderInfo folderInfo = getFolderByAppId(appCardInfoListResult.getCat());

                if (!CloudFolderUtil.isContinuityFolder(folderInfo)) {
                    Logger.ii(TAG, String.format(Locale.ENGLISH,
                            " folderInfo is not ContinuityFolder, cat = %s",
                            appCardInfoListResult.getCat()));
                    return;
                }
                setLayoutVisibility(folderInfo);
                handleResult(responseCode, folderInfo);

                LauncherModel.getHandler().post(new SetLoadingVisibilityRunnable(folderInfo));

                // A result has been handled, so later cached responses no longer force a full
                // rebuild.
                isLoadWisdomLayout = false;
            }
        }, "ContinuityFolderManager.handleFolderInfoResult");
    }

    private void setLayoutVisibility(final FolderInfo folderInfo) {
        LauncherModel.getHandler().post(new SetLayoutVisibilityRunnable(folderInfo));
    }

    public void removeFastAppItemInContinuityFolder(final ShortcutInfo deepShortcutInfo) {
        // Offers the shortcut to every configured cat; doRemoveCutInfoInContinuityFolder ignores
        // cats without a folder, and with isHiFolderRemove false a matching placeholder is dropped
        // rather than replaced.
        for (String cat : ContinuityFolderConstant.getContinuityFolderList()) {
            FolderInfo folderInfo = getFolderByAppId(cat);
            doRemoveCutInfoInContinuityFolder(folderInfo, deepShortcutInfo, false);
        }
    }

    /**
     * Codes 3 and 1012 get their own layouts only for empty folders; for a folder with items they
     * fall into the last branch. Example: code 3 on a folder with items sets the recommend flag to
     * true and posts the no-data layout. The inner-recommend switch, ad button and red-dot refresh
     * are applied for every code.
     */
    private void handleDataByResponseCode(FolderAppInfoListResult appCardInfoListResult,
                                          int responseCode, FolderInfo folderInfo) {
        // 连续体文件夹内推荐入口开关
        setContinuityFolderInnerRecommendStatus(folderInfo, responseCode);

        Logger.ii(TAG, String.format(Locale.ENGLISH, " setShowContinuityFolderAdInfo : %b ",
                appCardInfoListResult.isShowAdInfo()));
        LauncherModel.getHandler().post(new SetAdInfoBtnVisibilityRunnable(appCardInfoListResult
                .isShowAdInfo(), folderInfo));

        if (responseCode == 0) {
            handleResultCodeNewData(appCardInfoListResult, folderInfo);
        } else if (responseCode == 1001) {
            handleResultCodeOldData(appCardInfoListResult, folderInfo);
        } else if (responseCode == 3
                && folderInfo.isFolderEmpty()) {
            LauncherModel.getHandler().post(new SetNoNetworkLayoutVisibilityRunnable(folderInfo));
        } else if (responseCode == 1012
                && folderInfo.isFolderEmpty()) {
            LauncherModel.getHandler().post(new SetCloseRecommendLayoutVisibilityRunnable(
                    folderInfo));
        } else {
            if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
                setIsRecommendApp(folderInfo, responseCode);
            }
            LauncherModel.getHandler().post(new SetNoDataLayoutVisibilityRunnable(folderInfo));
        }
        refreshFolderAndCutRed(folderInfo, appCardInfoListResult);
    }

    /**
     * Only code 1002 clears the recommend flag; every other code that reaches here sets it.
     */
    private void setIsRecommendApp(FolderInfo folderInfo, int responseCode) {
        Folder folderIcon = folderInfo.getFolderIcon().getFolder();
        if (!(folderIcon instanceof ContinuityFolder)) {
            return;
        }
        ContinuityFolder tempFolder = (ContinuityFolder) folderIcon;
        boolean hasRecommend = true;
        if (responseCode == 1002) {
            hasRecommend = false;
        }
        tempFolder.setIsRecommendApp(hasRecommend);
    }

    /**
     * Inner recommendation stays enabled for every code except 1012; refreshItemsInHiFolder later
     * reads this flag to skip new data.
     */
    private void setContinuityFolderInnerRecommendStatus(FolderInfo folderInfo, int responseCode) {
        if (folderInfo instanceof ContinuityFolderInfo) {
            ContinuityFolderInfo continuityFolderInfo = (ContinuityFolderInfo) folderInfo;
            // 连续体文件夹内推荐入口开关
            continuityFolderInfo.setFolderInnerRecommendEnable(responseCode != 1012);
        }
    }

    /**
     * A missing card list is treated as empty; an empty list shows the no-data layout but still
     * goes through handleResultData, so the folder is rearranged with its kept non-continuity
     * items.
     */
    private void handleResultCodeNewData(FolderAppInfoListResult appCardInfoListResult,
                                         FolderInfo folderInfo) {
        if (appCardInfoListResult == null) {
            return;
        }
        List<FolderCardInfo> appCardInfoList = appCardInfoListResult.getFolderAppList();
        if (appCardInfoList == null) {
            appCardInfoList = new ArrayList<>(8);
        }
        if (appCardInfoList.isEmpty()) {
            LauncherModel.getHandler().post(new SetNoDataLayoutVisibilityRunnable(folderInfo));
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, " getContinuityInfo : %s, appList size : %d ",
                appCardInfoListResult.getCat(), appCardInfoList.size()));
        handleResultData(appCardInfoList, folderInfo);
        HiFolderTools.setEmptyDrawable(null);
    }

    /**
     * Handles a cached response: a full rebuild only when the folder has no continuity apps or a
     * wisdom layout is pending, an icon refresh when some item asks for one, and nothing
     * otherwise.
     */
    private void handleResultCodeOldData(FolderAppInfoListResult appCardInfoListResult,
                                         FolderInfo folderInfo) {
        ContinuityFolder continuityFolder = (ContinuityFolder) folderInfo.getFolderIcon().getFolder();
        if (!(folderInfo instanceof ContinuityFolderInfo)) {
            return;
        }
        ContinuityFolderInfo continuityFolderInfo = (ContinuityFolderInfo) folderInfo;
        if (!continuityFolder.hasContinuityApps() || isLoadWisdomLayout()) {
            Logger.info(TAG, "need refresh all for there is no continuity app "
                    + "or isLoadWisdomLayout.");
            handleResultCodeNewData(appCardInfoListResult, folderInfo);
        } else {
            if (continuityFolderInfo.hasAppRefreshIcon()) {
                Logger.info(TAG, "handleResultCodeOldData some app need refresh icon!");
                continuityFolder.refreshIconForContinuityApp(appCardInfoListResult);
            } else {
                Logger.info(TAG,
                        "get Continuity Apps data from hifolder is cache, no need to "
                                + "refresh folder.");
            }
        }
    }

    public void showCloseRecommendLayout(final FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        LauncherModel.getHandler().post(new SetCloseRecommendLayoutVisibilityRunnable(folderInfo));
    }

    public void showAdInfoBtn(final boolean isShowAdInfo, final FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        LauncherModel.getHandler().post(new SetAdInfoBtnVisibilityRunnable(isShowAdInfo,
                folderInfo));
    }

    /**
     * Posted for every handled response after the state layouts, on the same handler, so red dots
     * are recomputed from the same result.
     */
    private void refreshFolderAndCutRed(FolderInfo folderInfo, FolderAppInfoListResult
            appCardInfoListResult) {
        LauncherModel.getHandler().post(new ContinuityRedDotRefreshRunnable(folderInfo,
                appCardInfoListResult));

    }

    /**
     * Turns cards into ContinuityCutInfo items by app type: type 3 gets status 101 and is dropped
     * when a matching fast-app shortcut already exists on the desktop, type 12 gets status 102 and
     * is always kept, and any other type gets status 100, this folder's cat id and an entry in
     * sAppCatMap. The list then goes to refreshItemsInHiFolder as new data.
     */
    private void handleResultData(List<FolderCardInfo> appCardInfoList, FolderInfo folderInfo) {
        List<ShortcutInfo> newShortcutInfos = new ArrayList<>(16);
        // 卡片数据已更新，需要重新收集桌面 fastApp
        setIsNewAddShortcut(true);
        for (FolderCardInfo folderCardInfo : appCardInfoList) {
            ContinuityCutInfo cutInfo = createCommonCutInfo(folderCardInfo);
            if (folderCardInfo.getAppType() == 3) {
                cutInfo.setDownloadStatus(101);

                if (!isShortcutContinuityFolderExists(cutInfo)) {
                    newShortcutInfos.add(cutInfo);
                }
            } else if (folderCardInfo.getAppType() == 12) {
                cutInfo.setDownloadStatus(102);
                // 不过滤手机已有的apk
                newShortcutInfos.add(cutInfo);
            } else {
                cutInfo.setDownloadStatus(100);
                cutInfo.setCatAppId(folderInfo.getAppId());
                newShortcutInfos.add(cutInfo);
                sAppCatMap.put(cutInfo.getDownloadAppId(), cutInfo.getCatAppId());
            }
        }
        refreshItemsInHiFolder(newShortcutInfos, folderInfo, true);

        // 是否是第一次曝光
        if (folderInfo != null && folderInfo.getFolderIcon() != null
                && folderInfo.getFolderIcon().getHiFolder() != null) {
            HiFolder hiFolder = folderInfo.getFolderIcon().getHiFolder();
            // The exposure upload time is saved only on the first exposure, after which the flag
            // is cleared so later results skip it.
            if (hiFolder.isIsFirstExposure()) {
                ContinuityFolderSpUtil.saveContinuityFolderExposureUploadTime(
                        LauncherApplication.getActiveInstance(), System.currentTimeMillis());
                folderInfo.getFolderIcon().getHiFolder().setIsFirstExposure(false);
            }
        }

        // An exposure event is sent again whenever new data arrives while the folder is open.
        if (CloudFolderUtil.isContinuityFolder(folderInfo) && folderInfo.isOpened()) {
            Logger.ii(TAG, "refresh openFolder exposure");
            CloudFolderExposureEventDispatcher.dispatcherExposureEvent(8,
                    (ContinuityFolder) folderInfo.getFolderIcon().getFolder(), 0);
        }
    }

    /**
     * Builds a placeholder item from a card: the component has the card's package and an empty
     * class name, the intent carries extra action 2, the bitmap comes from a drawable built with
     * no bytes, and the original icon is the default folder icon when a Launcher exists. A null or
     * empty title is stored as an empty string.
     */
    private ContinuityCutInfo createCommonCutInfo(FolderCardInfo folderCardInfo) {
        ContinuityCutInfo cutInfo = new ContinuityCutInfo();
        cutInfo.mPackageName = folderCardInfo.getPackageName();
        cutInfo.setTitle(folderCardInfo.getAppName());
        cutInfo.setAppId(folderCardInfo.getAppId());
        cutInfo.setDownloadAppId(folderCardInfo.getPackageName());
        cutInfo.setDownloadIconType(1);
        cutInfo.setDownloadAppType(1);
        cutInfo.componentName = new ComponentName(folderCardInfo.getPackageName(), "");
        cutInfo.setIconUrl(folderCardInfo.getIconUrl());

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(folderCardInfo.getPackageName(), ""));
        intent.putExtra("action", 2);
        cutInfo.mIntent = intent;

        Drawable drawable = HiFolderTools
                .getDrawableFromByte(LauncherApplication.getActiveInstance(), null);
        cutInfo.setIconSource(1);
        cutInfo.setIcon(IconBitmapUtils.drawableToBitmap(drawable));

        Context context = Launcher.getLauncher();
        if (context != null) {
            cutInfo.setDownloadOriginIcon(GraphicUtil.drawableToBitmap(context.getResources()
                    .getDrawable(R.drawable.hifolder_default_icon)));
        }
        if (TextUtils.isEmpty(cutInfo.getTitle())) {
            cutInfo.setTitle("");
        }
        return cutInfo;
    }

    /**
     * Disconnects only mContinuityApiClient; mHiFolderApiClient is never touched here.
     */
    private void disConnectApiClient() {
        if (mContinuityApiClient != null) {
            Logger.info(TAG, " disConnectApiClient");
            mContinuityApiClient.disconnect();
        }
    }

    /**
     * Returns null for an empty id or an id with no continuity folder; an empty map is rebuilt
     * first, so the first lookup after clearContinuityFolderMap rescans the model.
     */
    public FolderInfo getFolderByAppId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (mContinuityFolderMap.isEmpty()) {
            initFolderMap();
        }
        return mContinuityFolderMap.get(appId);
    }

    /**
     * Clears preset folder types, then scans every model folder and adds each continuity folder
     * under its app id while reading its config; entries are added or overwritten but never
     * removed here.
     */
    private void initFolderMap() {
        ContinuityFolderConstant.removePresetFolderType();
        Collection<FolderInfo> folderInfoList = LauncherModel.getFolders().values();
        for (FolderInfo folderInfo : folderInfoList) {
            if (folderInfo == null || !CloudFolderUtil.isContinuityFolder(folderInfo.getAppId())) {
                continue;
            }
            mContinuityFolderMap.put(folderInfo.getAppId(), folderInfo);
            ContinuityFolderConstant.readContinuityFolderConfig(folderInfo.getAppId());
            Logger.ii(TAG, String.format(Locale.ENGLISH, " the init current continuityFolder id is : %s",
                    folderInfo.getAppId()));
        }
    }

    /**
     * For an existing download item of type 6, the first new item whose component package equals
     * its download app id is removed, so the existing item takes its place instead of appearing
     * twice; the existing item is then re-inserted at its old index.
     */
    private void refreshOneItemInHiFolder(ShortcutInfo info, int index,
                                                                  List<ShortcutInfo> newShortcutInfos) {
        int itemType = info.getItemType();
        if (info instanceof DownloadCutInfo) {
            if (itemType == 6) {
                int size = newShortcutInfos.size();
                for (int i = 0; i < size; i++) {
                    if (newShortcutInfos.get(i) == null) {
                        continue;
                    }
                    DownloadCutInfo originInfo = (DownloadCutInfo) info;
                    if (!TextUtils.isEmpty(originInfo.getDownloadAppId())
                            && newShortcutInfos.get(i).getComponent() != null
                            && originInfo.getDownloadAppId()
                            .equals(newShortcutInfos.get(i).getComponent().getPackageName())) {
                        newShortcutInfos.remove(i);
                        break;
                    }
                }
            }
        }
        refreshOneItemWhenNotContinuityApp(info, index, newShortcutInfos);
    }

    /**
     * Re-inserts an existing item at its reading-order index, or at the end when the index is past
     * the list size; example: index 5 into a list of 3 appends it as the fourth item. Items of
     * type 10000 are not carried over, so the new cards replace them.
     */
    private List<ShortcutInfo> refreshOneItemWhenNotContinuityApp(ShortcutInfo info, int index,
                                                                  List<ShortcutInfo> newShortcutInfos) {
        if (info.getItemType() == 10000) {
            // 连续体 app 不重新加入
        } else {
            if (index <= newShortcutInfos.size()) {
                newShortcutInfos.add(index, info);
            } else {
                newShortcutInfos.add(info);
            }
        }
        return newShortcutInfos;
    }

    /**
     * Merges new cards with the folder's current items into a copy of the input, leaving the
     * caller's list unchanged. Returns early for a non-continuity folder or a null list, and also
     * when handling new data for a folder whose inner recommendation is off, unless
     * isHiFolderRemove is set.
     */
    public void refreshItemsInHiFolder(List<ShortcutInfo> newShortcutInfos, FolderInfo folderInfo,
                                       boolean isHiFolderRemove, boolean isHandleNewData) {
        if (!CloudFolderUtil.isContinuityFolder(folderInfo) || newShortcutInfos == null) {
            Logger.warn(TAG, "refreshItemsInHiFolder need return");
            return;
        }
        List<ShortcutInfo> originShortcutInfos = new ArrayList<>(newShortcutInfos);

        // 得到原有 item 数据循环赋值到新数组 newShortcutInfos 中
        List<View> originViewsInfos = folderInfo.getFolderIcon().getFolder().getItemsInReadingOrder();
        int size = originViewsInfos.size();
        // The index counts every view in reading order, including views whose tag is not a
        // ShortcutInfo, so kept items return to their original positions.
        for (int i = 0; i < size; i++) {
            View view = originViewsInfos.get(i);
            if (!(view.getTag() instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) view.getTag();
            refreshOneItemInHiFolder(info, i, originShortcutInfos);
        }

        // 强联动文件夹关闭时不显示连续体内容
        checkContinuityFolderEnable(originShortcutInfos);

        if (folderInfo instanceof ContinuityFolderInfo && !isHiFolderRemove) {
            ContinuityFolderInfo continuityFolderInfo = (ContinuityFolderInfo) folderInfo;
            // 文件夹内推荐关闭，强联动文件夹不做推荐数据处理
            if (isHandleNewData && !continuityFolderInfo.isFolderInnerRecommendEnable()) {
                Logger.info(TAG, "refreshItemsInHiFolder handleNewData but inner recommend is "
                        + "close, do nothing!");
                return;
            }
        }
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(new ArrangeChildrenRunnable(folderInfo,
                originShortcutInfos, isHiFolderRemove), REMOVE_FOLDER_DELAY_TIME);
    }

    /**
     * Shorter form for callers that are not handling removal of the hifolder package.
     */
    public void refreshItemsInHiFolder(List<ShortcutInfo> newShortcutInfos, FolderInfo folderInfo,
                                       boolean isHandleNewData) {
        refreshItemsInHiFolder(newShortcutInfos, folderInfo, false, isHandleNewData);

    }

    /**
     * 强联动文件夹关闭时移除连续体内容
     *
     * @param shortcutInfos 文件夹卡片集合
     */
    private void checkContinuityFolderEnable(List<ShortcutInfo> shortcutInfos) {
        if (!Settings.isContinuityFolderEnabled()) {
            shortcutInfos.removeIf(cut -> cut != null
                    && cut.getItemType() == 10000);
        }
    }

    /**
     * 长按空文件夹删除强联动文件夹
     *
     * @param folderInfo empty folder info
     */
    public void removeEmptyHiFolderIcon(FolderInfo folderInfo) {
        // Needs an existing mContinuityApiClient; this method never creates one.
        if (!CloudFolderUtil.isContinuityFolder(folderInfo) || mContinuityApiClient == null) {
            return;
        }
        // The folder type is looked up by app id and sent both with the connect call and with the
        // deletion report.
        String folderType = (String) ContinuityFolderConstant.getFolderType().get(folderInfo.getAppId());
        // When disconnected, connects with the folder's type and whether it has installed and
        // continuity apps, and reports from the callback; in both branches the client is
        // disconnected after reporting.
        if (!mContinuityApiClient.isConnected()) {
            Folder originFolder = folderInfo.getFolderIcon().getFolder();
            if (originFolder instanceof ContinuityFolder) {
                ContinuityFolder originContinuityFolder = (ContinuityFolder) originFolder;
                mContinuityApiClient.connect(true, 1, folderType,
                        originContinuityFolder.hasInstalledApps(),
                        originContinuityFolder.hasContinuityApps(), true);
            }
            mContinuityApiClient.setConnectionCallbacks(new HiFolderApiClient
                    .ConnectionCallbacks() {
                @Override
                public void onConnected(boolean restored) {
                    reportRemoveEmptyFolder(folderInfo.getAppId());
                    ContinuityFolderReporter.reportDeleteContinuityFolder(mContinuityApiClient,
                            folderType, "long_click_delete");
                    disConnectApiClient();
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        } else {
            reportRemoveEmptyFolder(folderInfo.getAppId());
            ContinuityFolderReporter.reportDeleteContinuityFolder(mContinuityApiClient, folderType,
                    "long_click_delete");
            disConnectApiClient();
        }
    }

    /**
     * Sends the removal request for the cat and only logs the result; does nothing without a
     * client or cat id.
     */
    public void reportRemoveEmptyFolder(String catId) {
        if (mContinuityApiClient == null || catId == null) {
            return;
        }
        HiFolderRemoveFolderType.REMOVE_FOLDER_API.removeFolderFromType(
                mContinuityApiClient, catId).setResultCallback(new ResultCallback<RemoveFolderResult>() {
                    @Override
                    public void onResult(RemoveFolderResult result) {
                        if (result != null && result.getStatus() != null) {
                            Logger.info(TAG, String.format(Locale.ENGLISH, "remove app result code: %d",
                                    result.getStatus().getStatusCode()));
                        }
                    }
        });
    }

    /**
     * Always builds a new client for this pass, wired so a connection leads to initOnConnected and
     * a failure to initConnectionFailed.
     */
    private void handleInitRun(List<String> catList) {
        Logger.info(TAG, "checkApiClient create mContinuityApiClient in ContinuityFolderManager");
        mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication
                .getActiveInstance())
                .addConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(boolean restored) {
                        initOnConnected(catList);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Logger.info(TAG, " init onConnectionSuspended");
                    }
                })
                .addOnConnectionFailedListener(result ->
                        initConnectionFailed(result, catList))
                .build(CloudFolderUtil.getContinutiyFolderCatMap());
        if (mContinuityApiClient.isConnected()) {
            Logger.ii(TAG, "InitRunnable has connected");
            initOnConnected(catList);
        } else {
            Logger.ii(TAG, "InitRunnable need connect");
            mContinuityApiClient.connect(true, 1);
        }
    }

    /**
     * Error codes 1005 and 1010 disconnect without retrying. Other errors reconnect while fewer
     * than MAX_RETRY_TIMES attempts were made and no connection is in progress; a failure seen
     * with the counter at the limit resets it and posts the no-data layout for each queued cat.
     * Example: counters 0, 1 and 2 reconnect, counter 3 gives up.
     */
    private void initConnectionFailed(ConnectionResult result, List<String> catList) {
        Logger.warn(TAG, String.format(Locale.ENGLISH, "init onConnectionFailed, error code : %d",
                result.getErrorCode()));
        if (result.getErrorCode() == 1005) {
            disConnectApiClient();
        } else if (result.getErrorCode() != 1010) {
            int times = mRetryTimes.get();
            if (times < MAX_RETRY_TIMES
                    && mContinuityApiClient != null
                    && !mContinuityApiClient.isConnecting()) {
                Logger.ii(TAG, String.format(Locale.ENGLISH, " init retry: %d", times));
                mRetryTimes.incrementAndGet();
                mContinuityApiClient.connect(true, 1);
            }
            if (times >= MAX_RETRY_TIMES) {
                mRetryTimes.set(0);
                for (String catId : catList) {
                    FolderInfo folderInfo = getFolderByAppId(catId);
                    LauncherModel.getHandler().post(new InitConnectionFailedRunnable(folderInfo));
                }
            }
        } else {
            // 低版本，无需重试
            disConnectApiClient();
        }
    }

    /**
     * Runs the notify-update step once per init pass: mIsFirstLaunch is cleared before the
     * request, so repeated onConnected calls do nothing. A ready result fetches every queued cat
     * and disconnects afterwards; a result that is not ready disconnects at once.
     */
    private void initOnConnected(List<String> catList) {
        Logger.info(TAG, " init onConnected");
        if (!mIsFirstLaunch) {
            return;
        }
        if (mContinuityApiClient == null) {
            return;
        }
        mIsFirstLaunch = false;
        Logger.info(TAG, " init notifyUpdate request");
        FolderNotifyUpdate.NOTIFY_UPDATE_API.notifyUpdate(mContinuityApiClient)
                .setResultCallback(new ResultCallback<NotifyUpdateResult>() {
                    @Override
                    public void onResult(NotifyUpdateResult notifyUpdateResult) {
                        if (notifyUpdateResult == null) {
                            return;
                        }
                        Logger.ii(TAG, String.format(Locale.ENGLISH, " init NotifyUpdateResult : %b",
                                notifyUpdateResult.isReady()));
                        if (notifyUpdateResult.isReady()) {
                            getAllContinuityInfo(catList, true);
                        } else {
                            disConnectApiClient();
                        }
                    }
                });
    }

    /**
     * 根据卸载信息清除数据
     *
     * @param packageName packageName
     */
    public void onPackageAddedOrRemove(String packageName) {
        // Only events for the hifolder package matter, and only until an uninstall has been
        // handled once.
        if (!"com.huawei.hifolder".equals(packageName)
                || mIsHasUninstallCloudFolder) {
            Logger.ii(TAG, String.format(Locale.ENGLISH, "packageName is error "
                    + "or has uninstall cloud folder"));
            return;
        }
        boolean isInstallHifolder = PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
                "com.huawei.hifolder");
        Logger.ii(TAG, String.format(Locale.ENGLISH, "onPackageAddedOrRemove isInstalledHifolder : %b",
                isInstallHifolder));
        // The installed state is stored in both cases; an install stops here.
        Settings.setIsInstalledHiFolder(isInstallHifolder);
        if (isInstallHifolder) {
            Logger.ii(TAG, String.format(Locale.ENGLISH, "onPackageAddedOrRemove is installHiFolder"));
            return;
        }
        // Set before clearing so later events for the package are ignored.
        mIsHasUninstallCloudFolder = true;
        clearFolderDataAfterPackageRemove();
        CloudFolderUtil.handleTopAppsFolderWhenUninstallCloudFolder();
    }

    /**
     * 云文件夹卸载后清理数据
     */
    public void onCloudFolderUninstallOpt() {
        // Same cleanup as the uninstall path of onPackageAddedOrRemove, without checking the
        // package.
        mIsHasUninstallCloudFolder = true;
        clearFolderDataAfterPackageRemove();
        CloudFolderUtil.handleTopAppsFolderWhenUninstallCloudFolder();
    }

    /**
     * After a short worker delay, moves to the thread pool and rebuilds each continuity folder
     * from an empty card list with isHiFolderRemove set: non-continuity items are kept, and a
     * folder left with nothing is removed by ArrangeChildrenRunnable.
     */
    private void clearFolderDataAfterPackageRemove() {
        LauncherModel.getWorker().postDelayed(() -> ThreadPoolManager.executeRunnable(() -> {
            for (String id : ContinuityFolderConstant.getContinuityFolderList()) {
                if (!CloudFolderUtil.isContinuityFolderId(id)) {
                    Logger.info(TAG, "clearFolderDataAfterPackageRemove not continuity folder");
                    continue;
                }
                FolderInfo folderInfo = ContinuityFolderManager.getInstance()
                        .getFolderByAppId(id);
                List<ShortcutInfo> newShortcutInfos = new ArrayList<>(32);
                refreshItemsInHiFolder(newShortcutInfos, folderInfo, true, true);
            }
        }, "ContinuityFolderManager.clearFolderDataAfterPackageRemove"), 100);
    }

    /**
     * Hides the no-network, loading and no-data layouts, then rebuilds each continuity folder from
     * an empty card list as old data, which drops its continuity apps but keeps other items and
     * the folder itself.
     */
    private void clearAllFolderData() {
        Logger.info(TAG, "clearAllContinuityFolderData");
        ThreadPoolManager.executeRunnable(() -> {
            for (String id : ContinuityFolderConstant.getContinuityFolderList()) {
                FolderInfo folderInfo = ContinuityFolderManager.getInstance().getFolderByAppId(id);
                List<ShortcutInfo> newShortcutInfos = new ArrayList<>(32);
                if (!CloudFolderUtil.isContinuityFolder(folderInfo)) {
                    continue;
                }
                ContinuityFolder continuityFolder = (ContinuityFolder) folderInfo.getFolderIcon()
                        .getFolder();
                LauncherModel.getHandler().post(() -> {
                    continuityFolder.setNoNetworkLayoutVisibility(false);
                    continuityFolder.setLoadingVisibility(false);
                    continuityFolder.setNoDataLayoutVisibility(false);
                });
                refreshItemsInHiFolder(newShortcutInfos, folderInfo, false);
            }
        }, "ContinuityFolderManager.clearAllFolderData");
    }

    /**
     * 判断当前安装应用是否存在连续体文件夹中，存在就移除
     *
     * @param shortcutInfoList all app in homePage
     * @param pkg              当前安装应用 package name
     * @param user             当前安装应用 userHandle
     * @return true 不存在 false 存在
     */
    public boolean isInstallInContinuityFolder(List<ShortcutInfo> shortcutInfoList, String pkg,
                                               UserHandleCompat user) {
        // Invalid input counts as not present and changes nothing.
        if (CollectionUtil.isListEmpty(shortcutInfoList) || TextUtils.isEmpty(pkg)
                || user == null) {
            Logger.warn(TAG, "isInstallInContinuityFolder param is null");
            return true;
        }
        // The method returns right after removing a match from the list, so iteration never
        // continues over the modified list.
        for (ShortcutInfo info : shortcutInfoList) {
            if (!(info instanceof ContinuityCutInfo) || info.getUser() == null) {
                continue;
            }
            ContinuityCutInfo continuityCutInfo = (ContinuityCutInfo) info;
            if (!TextUtils.isEmpty(continuityCutInfo.getDownloadAppId())
                    && isRemoveItemInContinuityFolder(info, pkg, user)) {
                removeItemInContinuityFolder(shortcutInfoList, continuityCutInfo);
                Logger.ii(TAG,
                        String.format(Locale.ENGLISH, "isInstallInContinuityFolder false : %s", pkg));
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on the same user, a download app id equal to the package after trimming both,
     * download status 100, and an item not yet flagged by updateContinuityCutInfoInList.
     */
    private boolean isRemoveItemInContinuityFolder(ShortcutInfo info, String pkg,
                                                   UserHandleCompat user) {
        if (!(info instanceof ContinuityCutInfo)) {
            return false;
        }
        ContinuityCutInfo continuityCutInfo = (ContinuityCutInfo) info;
        return info.getUser().equals(user)
                && continuityCutInfo.getDownloadAppId().trim()
                .equals(pkg.trim())
                && continuityCutInfo.getDownloadStatus() == 100
                && !continuityCutInfo.isInstallInContinuityFolder();
    }

    /**
     * 下载后的app移除集合，再次刷新集合
     *
     * @param shortcutInfoList shortcutInfoList
     * @param continuityCutInfo need remove  item
     */
    private void removeItemInContinuityFolder(List<ShortcutInfo> shortcutInfoList,
                                              ContinuityCutInfo continuityCutInfo) {
        if (shortcutInfoList.isEmpty() || continuityCutInfo == null) {
            Logger.warn(TAG, "removeItemInContinuityFolder param is null");
            return;
        }
        // Removes the item from the given list, tells hifolder, fills a missing cat id from
        // sAppCatMap, and then rebuilds the owning folder without it.
        shortcutInfoList.remove(continuityCutInfo);
        notifyRemoveToHiFolder(continuityCutInfo);
        // 添加 appCatMap 异常补救措施保留
        if (TextUtils.isEmpty(continuityCutInfo.getCatAppId())
                && !TextUtils.isEmpty(continuityCutInfo.getDownloadAppId())) {
            Logger.ii(TAG, String.format(Locale.ENGLISH, "initAppCatMap pkg: %s, cat: %s",
                    continuityCutInfo.getDownloadAppId(), getCatAppIdByPkgName(
                    continuityCutInfo.getDownloadAppId())));
            continuityCutInfo.setCatAppId(getCatAppIdByPkgName(continuityCutInfo.getDownloadAppId()));
        }
        // If no cat id is known the folder lookup yields null and the folder is left unchanged.
        doRemoveCutInfoInContinuityFolder(getFolderByAppId(
                continuityCutInfo.getCatAppId()), continuityCutInfo, false);
    }

    /**
     * Ignores a null folder, folder icon or item; otherwise hands the folder's current views in
     * reading order to removeCutInfoInContinuityFolder.
     */
    private void doRemoveCutInfoInContinuityFolder(FolderInfo folderInfo, ShortcutInfo info,
                                                   boolean isHiFolderRemove) {
        if (folderInfo == null || folderInfo.getFolderIcon() == null
                || info == null) {
            Logger.info(TAG, "removeItemInContinuityFolder folderInfo is null");
            return;
        }
        List<View> listFolderIcons = folderInfo.getFolderIcon().getFolder()
                .getItemsInReadingOrder();
        removeCutInfoInContinuityFolder(folderInfo, listFolderIcons, info, isHiFolderRemove);
    }

    /**
     * Decides whether one existing view survives. For a continuity item being removed, matching
     * continuity entries are dropped and the rest kept. For a type 7 item, a matching placeholder
     * is replaced by the new item when isHiFolderRemove is set and dropped otherwise.
     */
    private void removeOneCutInfoInContinuityFolder(List<ShortcutInfo> origalCutinfos,
                                                    ShortcutInfo needRemoveCutInfo, View view,
                                                    boolean isHiFolderRemove) {
        if (!(view.getTag() instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo originCutInfo = (ShortcutInfo) view.getTag();

        if (needRemoveCutInfo.getItemType() == 10000
                && needRemoveCutInfo instanceof ContinuityCutInfo) {
            if (isNoDownloadToRemove(originCutInfo, (ContinuityCutInfo) needRemoveCutInfo)) {
                // 需要移除的项不再添加
            } else {
                origalCutinfos.add(originCutInfo);
            }
        } else if (needRemoveCutInfo.getItemType() == 7) {
            if (isFastAppToRemove(originCutInfo, needRemoveCutInfo.getDeepShortcutId())) {
                if (isHiFolderRemove) {
                    origalCutinfos.add(needRemoveCutInfo);
                }
            } else {
                origalCutinfos.add(originCutInfo);
            }
        } else {
            Logger.info(TAG, "shortcut info item type not support no need to handle.");
        }
    }

    /**
     * Rebuilds the list from the folder's views; one view without a ShortcutInfo tag aborts the
     * whole rebuild with no rearrangement. The result is filtered by the feature switch and posted
     * to the model handler without delay.
     */
    private void removeCutInfoInContinuityFolder(FolderInfo originFolderInfo, List<View>
            listFolderIcons, ShortcutInfo needRemoveCutInfo, boolean isHiFolderRemove) {
        List<ShortcutInfo> origalCutinfos = new ArrayList<>(32);
        for (View view : listFolderIcons) {
            // 判断是否是连续体文件夹内元素错误
            if (!(view.getTag() instanceof ShortcutInfo)) {
                return;
            }
            removeOneCutInfoInContinuityFolder(origalCutinfos, needRemoveCutInfo, view,
                    isHiFolderRemove);
        }
        // 需要再次判断强联动文件夹开关状态
        checkContinuityFolderEnable(origalCutinfos);

        LauncherModel.getHandler().post(new ArrangeChildrenRunnable(originFolderInfo,
                origalCutinfos, false));
    }

    /**
     * 判断文件夹内原有卡片是否为需要移除的连续体 app
     *
     * @param originCutInfo     文件夹内原有卡片
     * @param needRemoveCutInfo 需要移除的卡片
     * @return true 需要移除
     */
    private boolean isNoDownloadToRemove(ShortcutInfo originCutInfo, ContinuityCutInfo
            needRemoveCutInfo) {
        if (needRemoveCutInfo == null) {
            return false;
        }
        // Only existing entries of type 10000 with a non-empty download app id equal to the one
        // being removed match.
        if (originCutInfo instanceof ContinuityCutInfo) {
            DownloadCutInfo downloadCutInfo = (ContinuityCutInfo) originCutInfo;
            if (originCutInfo.getItemType() == 10000
                    && !TextUtils.isEmpty(downloadCutInfo.getDownloadAppId())
                    && needRemoveCutInfo.getDownloadAppId().equals(downloadCutInfo
                    .getDownloadAppId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件夹内原有卡片是否为需要移除的 fastApp
     *
     * @param originCutInfo 文件夹内原有卡片
     * @param downloadAppId deepShortcutId
     * @return true 需要移除
     */
    private boolean isFastAppToRemove(ShortcutInfo originCutInfo, String downloadAppId) {
        if (downloadAppId == null) {
            return false;
        }
        // Only existing type 10000 placeholders with download status 101, the status
        // handleResultData gives app type 3 cards, match.
        if (originCutInfo instanceof ContinuityCutInfo) {
            DownloadCutInfo downloadCutInfo = (ContinuityCutInfo) originCutInfo;
            if (originCutInfo.getItemType() == 10000
                    && !TextUtils.isEmpty(downloadCutInfo.getDownloadAppId())
                    && downloadCutInfo.getDownloadStatus() == 101
                    && downloadCutInfo.getDownloadAppId().equals(downloadAppId)) {
                return true;
            }
        }
        return false;
    }

    // 通知 hifolder 当前删除的 app 从连续体移除
    private void notifyRemoveToHiFolder(final ContinuityCutInfo continuityCutInfo) {
        // Creates a client when none exists; the removal is sent at once when connected, otherwise
        // from the callback installed after connect is started with flag 0.
        if (mContinuityApiClient == null) {
            Logger.warn(TAG, "notifyRemoveToHiFolder client is null "
                    + "need new a HiFolderApiClient ");
            mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication.getActiveInstance())
                    .build(CloudFolderUtil.getContinutiyFolderCatMap());
        }
        if (!mContinuityApiClient.isConnected()) {
            Logger.info(TAG, "notifyRemoveToHiFolder connect hifolder ");
            mContinuityApiClient.connect(true, 0);
            mContinuityApiClient.setConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(boolean b) {
                    Logger.info(TAG, "notifyRemoveToHiFolder onConnected");
                    removeActionToHiFolder(mContinuityApiClient,
                            continuityCutInfo.getDownloadAppId(), continuityCutInfo.getCatAppId());
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        } else {
            Logger.info(TAG, "notifyRemoveToHiFolder mContinuityApiClient connnected "
                    + "remove action start");
            removeActionToHiFolder(mContinuityApiClient, continuityCutInfo.getDownloadAppId(),
                    continuityCutInfo.getCatAppId());
        }
    }

    /**
     * The removal result is only logged.
     */
    private void removeActionToHiFolder(HiFolderApiClient hiFolderApiClient, String packageName,
                                        String catId) {
        HiFolderRemoveApp.REMOVE_APP_API.removeAppFromPkg(hiFolderApiClient, packageName, catId)
                .setResultCallback(new ResultCallback<RemoveAppResult>() {
                    @Override
                    public void onResult(RemoveAppResult removeAppResult) {
                        Logger.info(TAG, "removeActionToHiFolder end");
                    }
                });
    }

    /**
     * A null package is ignored; a null cat id is stored as given.
     */
    public static void addToAppCatMap(String packageName, String catId) {
        if (packageName == null) {
            return;
        }
        sAppCatMap.put(packageName, catId);
    }

    /**
     * Removes every package mapped to this cat; the lock is needed because removeIf iterates, and
     * iteration over a synchronized map must be guarded by hand.
     */
    public static void clearAppCatMap(String catId) {
        if (TextUtils.isEmpty(catId)) {
            Logger.warn(TAG, "clearAppCatMap cat is null");
            return;
        }
        synchronized (sAppCatMap) {
            sAppCatMap.entrySet().removeIf(entry -> TextUtils.equals(catId, entry.getValue()));
        }
    }

    /**
     * Returns an empty string for a null package but null for an unknown one.
     */
    public static String getCatAppIdByPkgName(String packageName) {
        if (packageName == null) {
            return "";
        }
        return sAppCatMap.get(packageName);
    }

    /**
     * update download cutInfo
     *
     * @param name    pkgName name
     * @param removed "0" marks the app as installed in the continuity folder
     * @param catId   cat id about pkg
     */
    public void updateContinuityCutInfoInList(String name, String removed, String catId) {
        // All three values are required.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(removed) || TextUtils.isEmpty(catId)) {
            Logger.info(TAG, "updateContinuityCutInfoInList msg is null");
            return;
        }
        // Scans the idle apps of download mode 1 and updates only the first continuity item with
        // this download app id.
        for (ShortcutInfo shortcutInfo : DownloadCutManager.getInstance().getLauncherDownloadMode(1)
                .getAllIdleAppsList().getAllAppData()) {
            if (!(shortcutInfo instanceof ContinuityCutInfo)) {
                continue;
            }
            ContinuityCutInfo continuityCutInfo = (ContinuityCutInfo) shortcutInfo;
            if (TextUtils.isEmpty(continuityCutInfo.getDownloadAppId())
                    || !name.equals(continuityCutInfo.getDownloadAppId())) {
                continue;
            }
            // Only the exact value "0" sets the flag; any other value clears it.
            boolean isRemoved = TextUtils.equals(removed, "0");
            continuityCutInfo.setCatAppId(catId);
            continuityCutInfo.setInstallInContinuityFolder(isRemoved);
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "updateContinuityCutInfoInList pkg: %s, is: %b",
                    name, isRemoved));
            break;
        }
    }

    /**
     * 强联动是否首次下载动画播放
     *
     * @param shortcutInfo 安装的卡片
     * @return 是否有显示
     */
    public boolean isAnimateForContinuityNewApp(ShortcutInfo shortcutInfo) {
        // True only for a non-null item with an app id, item type 0 and the new-installed marker
        // equal to 1.
        return shortcutInfo != null && !TextUtils.isEmpty(shortcutInfo.getAppId())
                && shortcutInfo.getItemType() == 0
                && shortcutInfo.getIsNewInstalled() == 1;
    }

    /**
     * 首次下载 fastApp 完成添加到 hiFolder 首层
     *
     * @param shortcutInfo shortcutInfo
     * @return true 添加了 false 未添加
     */
    public boolean moveFastAppToContinuityFolder(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            Logger.info(TAG, "moveFastAppToFolder param is null!");
            return false;
        }
        if (mFastAppPositionMap.isEmpty()) {
            Logger.info(TAG, "not a hifolder shortcut!");
            return false;
        }
        boolean isMoveFinished = false;
        // The lookup uses the deep shortcut id against keys that setFastAppPosition stores as
        // package names, so a match needs the two to be equal.
        String deepShortcutId = shortcutInfo.getDeepShortcutId();
        if (TextUtils.isEmpty(deepShortcutId)) {
            return false;
        }
        if (mFastAppPositionMap.containsKey(deepShortcutId)) {
            FastAppPosition fastAppPosition = mFastAppPositionMap.get(deepShortcutId);
            FolderInfo folderInfo = getFolderByAppId(fastAppPosition.getFolderId());
            ItemInfo itemInfo = fastAppPosition.getShortcutInfo();
            // The new shortcut takes over the placeholder's cell, screen and container.
            shortcutInfo.setCellX(itemInfo.getCellX()).setCellY(itemInfo
                    .getCellY()).setScreenId(itemInfo.getScreenId())
                    .setContainer(itemInfo.getContainer());
            isMoveFinished = true;
            // 只需要影响 mashUpFolder 元素结构
            doRemoveCutInfoInContinuityFolder(folderInfo, shortcutInfo, true);
            // Removing the entry makes each remembered position apply to at most one download.
            mFastAppPositionMap.remove(deepShortcutId);
        }
        return isMoveFinished;
    }

    /**
     * 判断当前 fastApp 是否已作为快捷方式存在于桌面
     *
     * @param continuityCutInfo continuityCutInfo
     * @return true 存在 false 不存在
     */
    public static synchronized boolean isShortcutContinuityFolderExists(ContinuityCutInfo continuityCutInfo) {
        if (continuityCutInfo == null) {
            return false;
        }
        // The cache is rebuilt only after new card data was handled; the set drops items present
        // in both the workspace list and the id map.
        if (continuityCutInfo != null && isNewAddShortcut()) {
            Set<ItemInfo> allItems = new HashSet<>(LauncherModel.getWorkspaceItems());
            allItems.addAll(LauncherModel.getItemsIdMap().values());
            sFastAppList.clear();
            for (ItemInfo info : allItems) {
                if (!(info instanceof ShortcutInfo)) {
                    continue;
                }
                if (info.getItemType() == 7) {
                    sFastAppList.add((ShortcutInfo) info);
                }
            }
            // Later calls reuse the cache until handleResultData sets the flag again.
            setIsNewAddShortcut(false);
        }
        if (!sFastAppList.isEmpty()) {
            for (ShortcutInfo item : sFastAppList) {
                String downloadAppId = continuityCutInfo.getDownloadAppId();
                Intent intent = item.mIntent;
                String shortcutId = intent != null ? intent.getStringExtra(
                        "shortcut_id") : null;
                // Compared without regard to case against the shortcut_id extra of each cached
                // shortcut's intent.
                if (downloadAppId != null && downloadAppId.equalsIgnoreCase(shortcutId)) {
                    // 有需要替换的 app
                    return true;
                }
            }
        }
        return false;
    }

    private void checkIsContinuityFolderInitFinished(List<String> needRefreshCatList) {
        if (needRefreshCatList != null && !needRefreshCatList.isEmpty()
                && !sIsContinuityFolderInited) {
            registerNetChangeReceiver();
        } else {
            // 初始化完成
            sIsContinuityFolderInited = true;
            unRegisterNetChangeReceiver();
        }
    }

    public void registerNetChangeReceiver() {
        // Registers only on Nougat and later, and only when no callback is held; the request asks
        // for networks with capability 12.
        if (!VersionUtil.IS_AT_LEAST_NOUGAT
                || mNetChangeCallback != null) {
            return;
        }
        Logger.info(TAG, "registerNetReceiver");
        mNetChangeCallback = new NetChangeCallback(this);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(12);
        NetworkRequest build = builder.build();
        ConnectivityManager connectivityManager = LauncherApplication.getActiveInstance()
                .getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return;
        }
        connectivityManager.registerNetworkCallback(build, mNetChangeCallback);
    }

    /**
     * Clearing the field lets registerNetChangeReceiver register again later.
     */
    private void unRegisterNetChangeReceiver() {
        ConnectivityManager connectivityManager = LauncherApplication.getActiveInstance()
                .getSystemService(ConnectivityManager.class);
        if (connectivityManager == null || mNetChangeCallback == null) {
            return;
        }
        Logger.info(TAG, "unRegisterNetReceiver");
        connectivityManager.unregisterNetworkCallback(mNetChangeCallback);
        mNetChangeCallback = null;
    }

    private void refreshDataByReconnectContinuityFolder() {
        // Disconnects a connected client before rerunning init, which does work only while init
        // has not finished.
        if (mContinuityApiClient != null && mContinuityApiClient.isConnected()) {
            disConnectApiClient();
        }
        // 云文件夹未打开时，断开连接后重新初始化请求hifolder数据
        init();
    }

    private void refreshDataByReconnectHiFolder() {
        // Refreshes only a folder open on the workspace that has a HiFolder, showing loading first
        // when it is empty.
        Launcher launcher = Launcher.getLauncher();
        Workspace workspace = launcher.getWorkspace();
        Folder openFolder = workspace.getOpenFolder();
        if (openFolder == null) {
            return;
        }
        FolderInfo info = openFolder.getInfo();
        if (info == null) {
            return;
        }
        HiFolder hiFolder = info.getFolderIcon().getHiFolder();
        if (hiFolder != null) {
            launcher.getHandler().post(new SetNoNetworkLayoutGoneRunnable(info));
            hiFolder.refreshDataByReconnect();
        }
    }

    /**
     * 设置连续体文件夹为无数据状态
     *
     * @param folderInfo information of ContinuityFolder
     */
    public static void setContinuityFolderNoRecomandData(final FolderInfo folderInfo) {
        // The recommend flag is set on the calling thread, while the layout changes are posted to
        // the model handler.
        if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
            LauncherModel.getHandler().post(() -> ((ContinuityFolder) folderInfo.getFolderIcon().
                    getFolder()).setLoadingVisibility(false));
            // 连续体文件夹没有推荐应用数据，设置没有推荐应用的状态
            ((ContinuityFolder) folderInfo.getFolderIcon().getFolder())
                    .setIsRecommendApp(false);
            LauncherModel.getHandler().post(new SetNoDataLayoutVisibilityRunnable(folderInfo));
        }
    }

    public void clearContinuityFolderMap() {
        Logger.info(TAG, "clearContinuityFolderMap");
        mContinuityFolderMap.clear();
    }

    /**
     * An empty app id is ignored; a later call for the same id replaces its cat id.
     */
    public void addToListCardDownloadMap(String appId, String catId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        mContinuityFolderListCardDownloadMap.put(appId, catId);
    }

    /**
     * Finds the cat recorded for the item's download app id and adds the item to that folder. The
     * entry is removed whether or not a folder was found, and an unrecorded id gives a null cat,
     * so the folder lookup returns null.
     */
    public void addDownloadAppsToContinuityFolder(ShortcutInfo shortcutInfo) {
        Logger.dbg(TAG, "addDownloadAppsToContinuityFolder");
        if (!(shortcutInfo instanceof DownloadCutInfo)) {
            return;
        }
        String appId = ((DownloadCutInfo) shortcutInfo).getDownloadAppId();
        String catId = null;
        Iterator<Map.Entry<String, String>>entries = mContinuityFolderListCardDownloadMap
                .entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (entry.getKey().equals(appId)) {
                catId = entry.getValue();
                break;
            }
        }
        FolderInfo folderInfo = ContinuityFolderManager.getInstance()
                .getFolderByAppId(catId);
        if (CloudFolderUtil.isContinuityFolder(folderInfo)) {
            ((ContinuityFolderInfo) folderInfo).addAppToContinutyFolder(shortcutInfo);
        }
        mContinuityFolderListCardDownloadMap.remove(appId);
    }

    /**
     * True only for a download item whose non-empty download app id was recorded by
     * addToListCardDownloadMap and not yet consumed.
     */
    public boolean isContainInDownloadMap(ShortcutInfo shortcutInfo) {
        Logger.dbg(TAG, "isContainInDownloadMap");
        if (!(shortcutInfo instanceof DownloadCutInfo)) {
            return false;
        }
        String appId = ((DownloadCutInfo) shortcutInfo).getDownloadAppId();
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if (mContinuityFolderListCardDownloadMap.isEmpty()) {
            Logger.dbg(TAG, "mContinuityFolderListCardDownloadMap isEmpty!");
            return false;
        }
        return mContinuityFolderListCardDownloadMap.containsKey(appId);
    }

    /**
     * Schedules the create-or-init check on the worker after INIT_DELAY_TIME when the feature is
     * enabled.
     */
    public void loadContinuityFolderInfo() {
        if (!Settings.isContinuityFolderEnabled()) {
            Logger.ii(TAG, "loadContinuityFolderInfo launcher no support continuityFolder");
            return;
        }
        Logger.ii(TAG, "loadContinuityFolderInfo runOnWorkerThreadWithDelay");
        LauncherModel.runOnWorkerThreadWithDelay(new CheckCreateContinuityFolder(this), INIT_DELAY_TIME);
    }

    /**
     * Existing folders skip creation and go straight to loadInit. Otherwise a new client is
     * connected; success leads to checkCreateContinuityFolder, while suspension or failure falls
     * back to loadInit so init still runs.
     */
    private void handleCheckCreateContinuityFolder() {
        // 数据库已经包含强联动文件夹的情况直接返回
        if (checkHasContinuityFolder()) {
            loadInit();
            return;
        }
        Logger.ii(TAG, "CheckCreateContinuityFolder run");
        mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication.getActiveInstance())
                        .addConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(boolean b) {
                        Logger.ii(TAG, "checkCreateContinuityFolder onConnected success");
                        checkCreateContinuityFolder();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Logger.ii(TAG, "checkCreateContinuityFolder init onConnectionSuspended");
                        loadInit();
                    }
                }).addOnConnectionFailedListener(result -> {
                    Logger.ii(TAG, String.format(Locale.ENGLISH,
                            "checkCreateContinuityFolder init connect fail %d",
                            result.getErrorCode()));
                    loadInit();
                }).build(CloudFolderUtil.getContinutiyFolderCatMap());
        mContinuityApiClient.connect(true, RETRY_INTERVAL);
    }

    /**
     * Creates only the cats the favorites table lacks, and saves the created-folder flag only when
     * every needed folder was built. Example: for cats a and b with a already stored, only b is
     * created; if b fails the flag stays unset and the empty list makes this return false.
     */
    private boolean createContinuityFolderByOta(List<String> needCreateFolderCatList) {
        SQLiteDatabase sqLiteDatabase = CustUtils.getLauncherDatabase();
        List<ContentValues> needCreateFolderInfoList = null;
        String tableName = ContinuityFolderRestoreManager.getCurrentTableName("favorites");
        if (sqLiteDatabase != null) {
            needCreateFolderInfoList = ContinuityFolderRestoreManager.
                    queryContinuityFolderInfo(sqLiteDatabase,tableName);
        }
        // result values,some failures don't need return false.the method need to create later
        boolean value = true;
        List<FolderInfo> continuityFolderList = new ArrayList<>(needCreateFolderCatList.size());
        for (String appId : needCreateFolderCatList) {
            boolean needCreate = isNeedCreate(appId, needCreateFolderInfoList);
            Logger.ii(TAG, String.format(Locale.ENGLISH, "isNeedCreate = %b,appId = %s",
                    needCreate, appId));
            if (!needCreate) {
                continue;
            }
            // create folderInfo
            FolderInfo folderInfo = createFolderInfoById(appId);
            if (folderInfo != null) {
                continuityFolderList.add(folderInfo);
            } else {
                value = false;
            }
        }
        if (value) {
            // check ok then  save flag
            ContinuityFolderSpUtil.saveCreateContinuityFolderFlag(
                    LauncherApplication.getActiveInstance(), true);
        }
        return addContinuityFolderToWorkSpace(continuityFolderList);
    }

    /**
     * An empty id is never created; with no local folders every other id is.
     */
    private boolean isNeedCreate(String appId, List<ContentValues> localFolderList) {
        if (TextUtils.isEmpty(appId)) {
            Logger.warn(TAG, "isNeedCreate appid is null");
            return false;
        }
        if (localFolderList == null || localFolderList.isEmpty()) {
            Logger.dbg(TAG, "isNeedCreate local no exist continuity folder");
            return true;
        }
        for (ContentValues values : localFolderList) {
            String appIdLocal = values.getAsString("appId");
            if (appId.equals(appIdLocal)) {
                Logger.ii(TAG, String.format(Locale.ENGLISH,
                        "create id isExist appId = %s", appId));
                // 已存在的情况不需要重新创建
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a new workspace folder for the id to the database and to the in-memory model. The
     * database row gets the database form of the title, and only afterwards is the display title
     * switched to the localized one, so the order of the setTitle calls decides what is stored.
     */
    private FolderInfo createFolderInfoById(String appId) {
        if (!CloudFolderUtil.isContinuityFolderId(appId)) {
            Logger.warn(TAG, "createFolderInfoById fail, appId invalid");
            return null;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || TextUtils.isEmpty(appId)) {
            Logger.warn(TAG, "createFolderInfoById fail, param is null");
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        LauncherModel model =LauncherApplication.getActiveInstance().getModel();
        if (workspace == null || model == null) {
            Logger.warn(TAG, "createContinuityFolderInfo fail, workspace is null");
            return null;
        }

        LauncherApplication application = LauncherApplication.getActiveInstance();
        ContinuityFolderInfo folderInfo = new ContinuityFolderInfo(application, 3);
        final String tag = ContinuityFolderConstant.getStringTagById(appId);
        String title = CloudFolderUtil.getContinuityFolderTitleByTag(application, tag);
        String databaseTitle = CloudFolderUtil.getDatabaseTitle(tag, title);
        folderInfo.setTitle(databaseTitle);
        folderInfo.setAppId(appId);
        folderInfo.setContainer(-100L);
        // 放入全局配置
        ContinuityFolderConstant.setContinutityFolderConfig(appId, databaseTitle);
        ModelWriter.addItemToDatabase(application, folderInfo,
                new GridCell(folderInfo.getContainer(), folderInfo.getScreenId(),
                        folderInfo.getCellX(), folderInfo.getCellY()), false);

        // 此处为了适应创建文件夹可以展示国际化效果
        folderInfo.setTitle(title);
        // 放入第一页数据结构
        LauncherModel.getFolders().put(folderInfo.getId(), folderInfo);
        LauncherModel.getWorkspaceItems().add(folderInfo);
        // 标题支持多语言
        folderInfo.setIsTitleSupportMutiLang(true);
        CloudManager.getInstance(application).reportEvent(14, appId, null);
        return folderInfo;
    }

    /**
     * Returns true once the add is posted, not when it finishes; loadInit then runs on the handler
     * thread whether or not the Launcher was available.
     */
    private  boolean addContinuityFolderToWorkSpace(List<FolderInfo> continuityFolderList) {
        if (continuityFolderList.isEmpty()) {
            Logger.warn(TAG, "addContinuityFolderToWorkSpace param is empty");
            return false;
        }
        Runnable runnable = () -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null || launcher.getWorkspace() == null) {
                Logger.warn(TAG, "addContinuityFolderToWorkSpace launcher is null");
                // 尝试后续重新触发
                loadInit();
                return;
            }
            launcher.getWorkspace().addedFolderInfoOnWorkSpace(continuityFolderList,
                    "addContinuityFolder");
            loadInit();
        };
        // 在主线程添加
        LauncherModel.getHandler().post(runnable);
        return true;
    }

    /**
     * 检查用户本地是否需要创建强联动文件夹
     */
    private void checkCreateContinuityFolder() {
        // Without a client it falls back to plain init.
        if (mContinuityApiClient == null) {
            Logger.ii(TAG, " mContinuityApiClient is null");
            loadInit();
            return;
        }
        // While the workspace is still loading it returns without falling back to loadInit.
        if (!hasLoaderWorkSpace()) {
            Logger.ii(TAG, "checkCreateContinuityFolder is loading workspace");
            return;
        }
        if (mIsCreatingFolderByOta) {
            Logger.ii(TAG, "loadContinuityFolderInfo is creating folder by ota, do nothing!");
            return;
        }
        // Set before the request and cleared only by loadInit, so a second check during creation
        // does nothing.
        mIsCreatingFolderByOta = true;
        HiFolderCheckCreateFolder.CHECK_CREATE_FOLDER.checkCreateContinuityFolder(mContinuityApiClient)
                .setResultCallback(
                        (createFolderInfoResult) -> {
                            boolean isNeedCreateFolder = createFolderInfoResult.isNeedCreateFolder();
                            Logger.ii(TAG, String.format(Locale.ENGLISH,
                                    "checkCreateContinuityFolder createFolderInfoResult success %b",
                                    isNeedCreateFolder));
                            List<String> needCreateFolderCatList =
                                    createFolderInfoResult.getNeedCreateFolderCatList();
                            if (isNeedCreateFolder && needCreateFolderCatList != null
                                    && !needCreateFolderCatList.isEmpty()) {
                                CloudManager.getInstance(LauncherApplication.getActiveInstance())
                                        .setApiClient(mContinuityApiClient);
                                if (createContinuityFolderByOta(needCreateFolderCatList)) {
                                    Logger.ii(TAG, "checkCreateContinuityFolder create success");
                                    // On success loadInit runs later, from the posted workspace
                                    // add.
                                    return;
                                }
                            }
                            loadInit();
                        }
                );
    }

    /**
     * Reads the favorites table rather than the in-memory model; with no database the list stays
     * empty and the result is false.
     */
    public boolean checkHasContinuityFolder() {
        SQLiteDatabase sqLiteDatabase = CustUtils.getLauncherDatabase();
        List<ContentValues> listContinuityFolder = new ArrayList<ContentValues>(8);
        String tableName = ContinuityFolderRestoreManager.getCurrentTableName("favorites");
        if (sqLiteDatabase != null) {
            listContinuityFolder = ContinuityFolderRestoreManager.
                    queryContinuityFolderInfo(sqLiteDatabase, tableName);
        }
        for (ContentValues values : listContinuityFolder) {
            String id = values.getAsString("appId");
            if (!TextUtils.isEmpty(id) && CloudFolderUtil.isContinuityFolder(id)) {
                Logger.ii(TAG, String.format(Locale.ENGLISH, "checkHasContinuityFolder id is %s", id));
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point after workspace binding: nothing happens without the hifolder package, the work
     * is deferred while the user is locked, and otherwise init is fully rerun when the database
     * holds a continuity folder, or a one-time creation check runs, guarded by the saved
     * created-folder flag.
     */
    public void finishBindingItems() {
        if (!PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
                "com.huawei.hifolder")) {
            Logger.ii(TAG, "finishBindingItems hifolder apk is not installed ");
            return;
        }
        if (!TranslateLauncherDatabases.isCurrentUserUnlock(LauncherApplication.getActiveInstance())) {
            Logger.ii(TAG, "finishBindingItems current user is not unlock ");
            setNeedExcWhenFirstUnLock(true);
            return;
        }
        setNeedExcWhenFirstUnLock(false);
        Logger.ii(TAG, "finishBindingItems execute");
        if (checkHasContinuityFolder()) {
            // 重新初始化流程数据
            setContinuityFolderIsInited(false);
            clearContinuityFolderMap();
            init();
        } else {
            // 本地没有文件夹时创建文件夹，避免执行多次创建
            if (!ContinuityFolderSpUtil.isCreatedContinuityFolder(
                    LauncherApplication.getActiveInstance())) {
                Logger.ii(TAG, "finishBindingItems loadContinuityFolderInfo");
                loadContinuityFolderInfo();
            } else {
                Logger.ii(TAG, "finishBindingItems has created continuity folder");
            }
        }
    }

    /**
     * Resets all init state, disconnects the client and reruns init from a fresh folder map; the
     * common fallback of the creation flow.
     */
    private void loadInit() {
        mIsCreatingFolderByOta = false;
        disConnectApiClient();
        setContinuityFolderIsInited(false);
        clearContinuityFolderMap();
        init();
    }

    /**
     * False unless the Launcher and its model exist and the model reports the workspace as loaded.
     */
    private boolean hasLoaderWorkSpace() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        LauncherModel launcherModel = launcher.getModel();
        if (launcherModel == null) {
            return false;
        }
        return launcherModel.hasLoadWorkspace();
    }

    private static boolean isNewAddShortcut() {
        return sIsNewAddShortcut;
    }

    public static void setContinuityFolderIsInited(boolean inited) {
        sIsContinuityFolderInited = inited;
    }

    private static void setIsNewAddShortcut(boolean isNewAddShortcut) {
        sIsNewAddShortcut = isNewAddShortcut;
    }

    private void setNeedExcWhenFirstUnLock(boolean needExcWhenFirstUnLock) {
        isNeedExecuteWhenFirstUnLock = needExcWhenFirstUnLock;
    }

    public String getClickAppId() {
        return mClickAppId;
    }

    public boolean isLoadWisdomLayout() {
        return isLoadWisdomLayout;
    }

    public boolean isNeedExcWhenFirstUnLock() {
        return isNeedExecuteWhenFirstUnLock;
    }

    /**
     * Replaces the shared client without disconnecting the previous one.
     */
    public void setApiClient(HiFolderApiClient apiClient) {
        mContinuityApiClient = apiClient;
    }

    public void setClickAppId(String clickAppId) {
        mClickAppId = clickAppId;
    }

    public void setHiFolderApiClient(HiFolderApiClient apiClient) {
        mHiFolderApiClient = apiClient;
    }

    public void setLoadWisdomLayout(boolean loadWisdomLayout) {
        isLoadWisdomLayout = loadWisdomLayout;
    }
}
