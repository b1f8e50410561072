/*
 * Opens the detail view for a card in a continuity folder, and manages the connection to the
 * HiFolder service and the broadcast receivers that go with it. A card whose download status is
 * 101 is launched straight through a hwfastapp URI; any other card stores the click, registers
 * receivers and connects, reconnects or reuses the HiFolderApiClient so that the clickAppItem
 * request is sent once the connection is up. Broadcasts then update card download state, react to
 * policy consent, and start a 60-second timer that disconnects and unregisters unless a detail
 * page opens first.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.hifolder.CloudManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.common.ConnectionResult;
import com.huawei.hifolder.api.ui.DisplayResult;
import com.huawei.hifolder.api.ui.HiFolderUiSkip;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.ResultCallback;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责持续性文件夹入口
 */
public class ContinuityCardFolderManager implements HiFolderApiClient.ConnectionCallbacks,
        HiFolderApiClient.OnConnectionFailedListener {
    private static final String TAG = "ContinuityCardFolderManager ";

    private static final String HIFOLDER_PACKAGE_NAME = "com.huawei.hifolder";

    private static final String HIFOLDER_DOWNLOAD_RECEIVER = "com.huawei.hifolder.service.downloadservice.Receiver";

    private static final String HIFOLDER_BROADCAST_PERMISSION =
            "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST";

    private static final String HIFOLDER_REFRESH_ACTION = "com.huawei.hifolder.action.refresh.OPERATE";

    private static final String ACTION_HIFOLDER_PRIVACY_CLICK = "com.huawei.hifolder.service.privacy.click";

    private static final String HIFOLDER_NOTICE_ACTION = "com.huawei.hifolder.action.notice.OPERATE";

    private static final String HIFOLDER_AGREE_STATUS = "notice_agree_status";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static ContinuityCardFolderManager sManager;

    /**
     * Shared client, also handed to ContinuityFolderManager and CloudManager on each uncached
     * click, so a disconnect here affects all three users.
     */
    private HiFolderApiClient mContinuityApiClient;

    private HiFolderEnableBroadcastReceiver mHiFolderEnableBroadcastReceiver = null;

    private DetailDialogDismissBroadcastReceiver mDetailDialogDismissBroadcastReceiver = null;

    private PolicyBroadcastReceiver mPolicyReceiver = null;

    /**
     * The catAppId, appId and view of the latest uncached click, kept so that onConnected and
     * onConnectionSuspended can finish that click after the asynchronous connect.
     */
    private String mCatAppId = null;

    private String mClickIconAppId = null;

    private View mClickView = null;
    // 上次点击的圈选应用的catappid
    private String mLastClickCatAppId = null;

    /**
     * Delayed disconnect task; replaced by each refresh broadcast and cancelled when a detail
     * result arrives.
     */
    private Timer mTimer;

    /**
     * Marks a disconnect made only to reconnect for a new item, so onConnectionSuspended
     * reconnects instead of staying down.
     */
    private boolean mIsDisConnect = false;

    private ContinuityCardFolderManager() {
    }

    /**
     * 获取 {@link ContinuityCardFolderManager} 的单例
     * @return 单例对象
     */
    public static ContinuityCardFolderManager getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from creating two instances.
        if (sManager == null) {
            synchronized (ContinuityCardFolderManager.class) {
                if (sManager == null) {
                    sManager = new ContinuityCardFolderManager();
                }
            }
        }
        return sManager;
    }

    /**
     * 卡片点击拉详情接口
     * @param clickView 拉起详情的控件
     */
    public void cardFolderOpenDetail(View clickView) {
        // Does nothing when the feature setting is off, or for a view whose tag is not a
        // ContinuityCutInfo.
        if (!Settings.isContinuityFolderEnabled() || clickView == null) {
            return;
        }
        Object tag = clickView.getTag();
        ContinuityCutInfo info = null;
        if (tag instanceof ContinuityCutInfo) {
            info = (ContinuityCutInfo) tag;
        }
        if (info == null) {
            return;
        }

        final String catAppId = info.getCatAppId();
        final String appId = info.getAppId();
        // 下载状态为 101 代表已安装，直接打开快应用
        if (info.getDownloadStatus() == 101) {
            // The download app id becomes the URI host, with a fixed shortcut policy query
            // parameter, and the NEW_TASK flag is needed because the intent is started from the
            // application context and not from an activity.
            Uri uri = Uri.parse("hwfastapp://" + info.getDownloadAppId() + "?hw_shortcut_policy=4");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 增加新任务栈的标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherApplication.getActiveInstance().startActivity(intent);
            // Records which folder and card launched the fast app so ContinuityFolderManager can
            // use that position later; the installed path never touches the API client.
            FastAppPosition position = new FastAppPosition(catAppId, info, info.getDownloadAppId());
            ContinuityFolderManager.getInstance().setFastAppPosition(position);
            return;
        }
        handleDownloadOpenDetail(catAppId, appId, clickView);
    }

    /**
     * 处理未安装卡片的点击，连接服务后拉起详情
     *
     * @param catAppId  catAppId
     * @param appId appId
     * @param clickView view
     */
    private void handleDownloadOpenDetail(String catAppId, String appId, View clickView) {
        // Both ids are needed, because catAppId selects the folder and resource to connect and
        // appId names the item in clickAppItem.
        if (TextUtils.isEmpty(catAppId) || TextUtils.isEmpty(appId)) {
            return;
        }
        // Stored before any connect, because the connection callbacks read these fields and not
        // the arguments.
        mCatAppId = catAppId;
        mClickIconAppId = appId;
        mClickView = clickView;
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleDownloadOpenDetail catAppId = %s,"
                + "clickIconAppId = %s", catAppId, appId));
        // 注册广播接受者
        registerBroadCastReceiver();
        // The client is built or rebound before it is shared, so the other managers always get
        // this instance.
        checkApiClient();
        ContinuityFolderManager.getInstance().setApiClient(mContinuityApiClient);
        CloudManager.getInstance(LauncherApplication.getActiveInstance()).setApiClient(mContinuityApiClient);
        // Three cases follow. For example, after opening item A, a click on A again while
        // connected goes straight to the click; a click on B while connected disconnects first and
        // reconnects for B; when not connected at all, it connects for B directly.
        boolean connected = mContinuityApiClient != null && mContinuityApiClient.isConnected();
        boolean connecting = mContinuityApiClient != null && mContinuityApiClient.isConnecting();
        if (connected && catAppId.equals(mLastClickCatAppId)) {
            continutiyFolderIconClick(catAppId, appId, clickView);
            // 埋点
            CloudManager.getInstance(LauncherApplication.getActiveInstance()).reportEvent(8, mCatAppId, null);
            return;
        }
        // 两次点击不同采集项或正在连接时，先断连，断连回调中再连接
        if ((connected && !catAppId.equals(mLastClickCatAppId)) || connecting) {
            // Set before disconnecting so that onConnectionSuspended knows to reconnect using
            // mCatAppId, which already holds the new item.
            mIsDisConnect = true;
            disConnectApiClient();
            return;
        }
        connectApiClient(catAppId);
    }

    private void checkApiClient() {
        // Built lazily on first use from the continuity folder category map, with this manager as
        // both the connection and the failure listener.
        if (mContinuityApiClient == null) {
            mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication.getActiveInstance())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build(CloudFolderUtil.getContinutiyFolderCatMap());
            return;
        }
        // A client passed in through setApiClient may carry other listeners, so this manager is
        // attached again each time.
        mContinuityApiClient.setConnectionCallbacks(this);
        mContinuityApiClient.setConnectionFailedListener(this);
    }

    @Override
    public void onConnected(boolean isRefresh) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onConnected mCatAppId = %s, mClickIconAppId = %s",
                mCatAppId, mClickIconAppId));
        // 需要刷新时刷新全部数据，否则拉起详情
        if (isRefresh) {
            ContinuityFolderManager.getInstance().refreshAllContinuityFolderData();
        } else {
            // 进来说明连接成功了
            continutiyFolderIconClick(mCatAppId, mClickIconAppId, mClickView);
            ContinuityFolderExchangeEventUtil.reportFolderExchangeEventData();
        }
        // 埋点
        CloudManager.getInstance(LauncherApplication.getActiveInstance()).reportEvent(8, mCatAppId, null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // 主动断连后，重新连接当前点击的采集项
        if (mIsDisConnect) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "onConnectionSuspended mCatAppId =%s", mCatAppId));
            connectApiClient(mCatAppId);
            // Cleared after the connect call, so one disconnect yields at most one reconnect.
            mIsDisConnect = false;
        }
    }

    /**
     * Skips the connect when there is no client or when the folder for this catAppId has no icon,
     * so no callback and no detail page follow in that case.
     */
    private void connectApiClient(String catAppId) {
        if (mContinuityApiClient == null) {
            return;
        }
        FolderInfo folderInfo = ContinuityFolderManager.getInstance().getFolderByAppId(catAppId);
        if (folderInfo == null || folderInfo.getFolderIcon() == null) {
            return;
        }
        // The resource id comes from the folder type table keyed by catAppId and may be null for
        // an id not in that table.
        String resourceId = (String) ContinuityFolderConstant.getFolderType().get(catAppId);
        Object folder = folderInfo.getFolderIcon().getFolder();
        // A ContinuityFolder reports whether it holds installed and continuity apps; any other
        // folder object connects as having installed apps and no continuity apps.
        if (folder instanceof ContinuityFolder) {
            ContinuityFolder continuityFolder = (ContinuityFolder)folder;
            mContinuityApiClient.connect(false, 3, resourceId,
                    continuityFolder.hasInstalledApps(), continuityFolder.hasContinuityApps());
            return;
        }
        mContinuityApiClient.connect(false, 3, resourceId, true, false);
    }

    private void disConnectApiClient() {
        if (mContinuityApiClient != null) {
            mContinuityApiClient.disconnect();
        }
    }

    // 持续性文件夹icon点击
    private void continutiyFolderIconClick(String catAppId, String clickIconAppId, View clickView) {
        // 删除圈选版本的红点
        ContinuityFolderRedDotUtils.hideActiveRedDotWhenClickedInBigFolderScene(clickView);
        // catAppId 前加 10 前缀
        PendingResult<DisplayResult> pendingResult = HiFolderUiSkip.UI_SKIP_API.clickAppItem(mContinuityApiClient,
                "10" + catAppId, clickIconAppId, 0);
        // The view stays unclickable until the result callback, which blocks repeated taps while a
        // request is pending.
        clickView.setClickable(false);
        // Lets a later click on the same item reuse the live connection instead of reconnecting.
        mLastClickCatAppId = catAppId;
        // 拉起详情页时标记不关闭大文件夹
        Launcher.getLauncher().setNeedCloseFloderOnSaveState(false);
        pendingResult.setResultCallback(new ResultCallback<DisplayResult>() {
            @Override
            public void onResult(DisplayResult displayResult) {
                Logger.info(TAG, "continutiyFolderIconClick onResult");
                clickView.setClickable(true);
                // Marks that a detail page opened, so a pending timer task will not disconnect;
                // the timer is also cancelled right after.
                isOpenDetailPage = true;
                releaseTimer();
            }
        });
    }

    /**
     * Safe to call repeatedly: the timer is nulled after cancel, so later calls do nothing.
     */
    public void releaseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Volatile because the Timer thread reads it while the result callback writes it.
     */
    private volatile boolean isOpenDetailPage = false;

    public boolean isOpenDetailPage() {
        return isOpenDetailPage;
    }

    /**
     * Each receiver is registered at most once, and every click calls this method, so the null
     * checks keep receivers from piling up. The method is synchronized with
     * unregisterBroadcastReceiver, which may run on a pool thread.
     */
    private synchronized void registerBroadCastReceiver() {
        if (mHiFolderEnableBroadcastReceiver == null) {
            mHiFolderEnableBroadcastReceiver = new HiFolderEnableBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(HIFOLDER_DOWNLOAD_RECEIVER);
            // Registering with the broadcast permission means only senders holding that permission
            // reach these receivers.
            LauncherApplication.getActiveInstance().registerReceiver(mHiFolderEnableBroadcastReceiver, filter,
                    HIFOLDER_BROADCAST_PERMISSION, null);
        }

        // 注册 持续性文件夹详情页消失监听
        if (mDetailDialogDismissBroadcastReceiver == null) {
            mDetailDialogDismissBroadcastReceiver = new DetailDialogDismissBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(HIFOLDER_REFRESH_ACTION);
            LauncherApplication.getActiveInstance().registerReceiver(mDetailDialogDismissBroadcastReceiver, filter,
                    HIFOLDER_BROADCAST_PERMISSION, null);
        }

        if (mPolicyReceiver == null) {
            mPolicyReceiver = new PolicyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            // 隐私弹窗的点击事件action
            filter.addAction(ACTION_HIFOLDER_PRIVACY_CLICK);
            // 隐私弹窗隐私状态修改的事件的action
            filter.addAction(HIFOLDER_NOTICE_ACTION);
            LauncherApplication.getActiveInstance().registerReceiver(mPolicyReceiver, filter,
                    HIFOLDER_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Nulls each field after unregistering, so a later click registers fresh receivers and a
     * second call does not unregister twice.
     */
    private synchronized void unregisterBroadcastReceiver() {
        if (mHiFolderEnableBroadcastReceiver != null) {
            LauncherApplication.getActiveInstance().unregisterReceiver(mHiFolderEnableBroadcastReceiver);
            mHiFolderEnableBroadcastReceiver = null;
        }
        if (mDetailDialogDismissBroadcastReceiver != null) {
            LauncherApplication.getActiveInstance().unregisterReceiver(mDetailDialogDismissBroadcastReceiver);
            mDetailDialogDismissBroadcastReceiver = null;
        }
        if (mPolicyReceiver != null) {
            LauncherApplication.getActiveInstance().unregisterReceiver(mPolicyReceiver);
            mPolicyReceiver = null;
        }
    }

    /**
     * 断连和反注册广播 接收者
     */
    public void disConnectAndUnregister() {
        // Runs on the thread pool, so the caller returns before the client is disconnected and
        // receivers are removed.
        ThreadPoolManager.executeRunnable(() -> {
            Logger.info(TAG, "disConnectAndUnregister");
            disConnectApiClient();
            unregisterBroadcastReceiver();
        }, "ContinuityCardFolderManager.disConnectAndUnregister");
    }

    /**
     * Withdrawn consent disconnects and unregisters everything; given consent triggers a full
     * reload of continuity folder data.
     */
    private void handlePolicyStatusAction(boolean status) {
        if (!status) {
            disConnectAndUnregister();
        } else {
            // 同意政策需要刷新数据
            Logger.info(TAG, "agree policy need refresh all continuity folder data");
            ContinuityFolderManager.getInstance().refreshAllContinuityFolderData();
        }
    }

    /**
     * Static, so it reaches the manager through getInstance instead of holding an outer reference.
     */
    static class PolicyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            if (HIFOLDER_NOTICE_ACTION.equals(intent.getAction())) {
                boolean status = false;
                try {
                    // A missing or wrong-typed extra leaves status false, which is treated as
                    // withdrawn consent.
                    status = intent.getBooleanExtra(HIFOLDER_AGREE_STATUS, false);
                } catch (ClassCastException e) {
                    Logger.err("get policy state from broadcast error");
                }
                Logger.info(TAG, String.format(Locale.ENGLISH, "PolicyBroadcastReceiver status = %b", status));
                ContinuityCardFolderManager.getInstance().handlePolicyStatusAction(status);
            } else {
                Logger.info(TAG, "not match broadcast");
            }
        }
    }

    /**
     * Applies download state changes that the service broadcasts for continuity cards, but only
     * while the HiFolder package is installed.
     */
    static class HiFolderEnableBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            // 如果应用没安装 直接返回
            if (!PackageManagerHelper.isApkInstalled(context, HIFOLDER_PACKAGE_NAME)) {
                return;
            }
            if (HIFOLDER_DOWNLOAD_RECEIVER.equals(intent.getAction())) {
                Logger.ii(TAG, "get hifolder download broadcast start");
                String packageName = IntentUtils.getIntentStringExtra(intent, "packageName", "");
                String appstatus = IntentUtils.getIntentStringExtra(intent, "status", "");
                String catAppId = IntentUtils.getIntentStringExtra(intent, "catAppId", "");
                // A data source of 0 updates the card entry in the folder list with the new
                // status; any other value records the package and catAppId in the list card
                // download map instead.
                int dataSource = IntentUtils.getIntentIntExtra(intent, "dataSource", 0);
                Logger.info(TAG, String.format(Locale.ENGLISH, "dataSource = %d", dataSource));
                if (dataSource == 0) {
                    ContinuityFolderManager.getInstance().updateContinuityCutInfoInList(packageName,
                            appstatus, catAppId);
                } else {
                    ContinuityFolderManager.getInstance().addToListCardDownloadMap(packageName, catAppId);
                }
            }
        }
    }

    /**
     * Treats the refresh action as the detail page closing and starts the delayed teardown.
     */
    private static class DetailDialogDismissBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            // 如果应用没安装 直接返回
            if (!PackageManagerHelper.isApkInstalled(context, HIFOLDER_PACKAGE_NAME)) {
                return;
            }
            if (HIFOLDER_REFRESH_ACTION.equals(intent.getAction())) {
                Logger.info(TAG, "DetailDialogDismissBroadcastReceiver HIFOLDER_REFRESH_ACTION ");
                // 详情页和icon断连 和反注册广播 接收者
                ContinuityCardFolderManager.getInstance().handleDisConnectAndUnregister();
            }
        }
    }

    /**
     * Resets the detail flag and replaces any running timer, so only the latest refresh counts.
     * For example, with a refresh at t=0 and a detail result at t=20s, the timer is cancelled and
     * the connection stays; with no result, disconnectAndUnregister runs at t=60s.
     */
    private void handleDisConnectAndUnregister() {
        isOpenDetailPage = false;
        releaseTimer();
        // 开启定时器，延时后若未打开详情页则断连并反注册接收者
        mTimer = new Timer("Timer-DisConnectAndUnregister");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked again when the task fires, because a detail page may have opened after
                // scheduling without cancelling this timer.
                if (!isOpenDetailPage) {
                    disConnectAndUnregister();
                }
            }
        }, 60000L);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * 反注册广播，释放Timer
     */
    public void handleReleaseTimerAndUnregister() {
        releaseTimer();
        unregisterBroadcastReceiver();
    }

    /**
     * 息屏时，延时断连和反注册广播
     */
    public void screenOffDisConnectAndUnregister() {
        Logger.info(TAG, "screenOffDisConnectAndUnregister");
        releaseTimer();
        handleDisConnectAndUnregister();
    }

    /**
     * 设置mContinuityApiClient
     * @param continuityApiClient 持续性文件夹API
     */
    public void setApiClient(HiFolderApiClient continuityApiClient) {
        mContinuityApiClient = continuityApiClient;
    }
}
