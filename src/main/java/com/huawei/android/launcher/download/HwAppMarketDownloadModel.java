/*
 * Turns download and install broadcasts from the store package into DownloadInfo updates for the
 * launcher's download model, and sends control commands back to that package. onReceive lets an
 * app-info-change broadcast end processing at once; otherwise it builds a DownloadInfo of type 1
 * and dispatches on the trimmed action to a handler. That handler fills the id, oper code and
 * title and, when the input is usable, passes the result to handleDownloadUpdated. After the
 * dispatch, onReceive checks for gamebox add/remove and finally defers to the parent. A second
 * part works with the OOBE client: getOobeTaskInfo fills mAppTaskList and mOobeAppList, or
 * restores the list from SharedPreferences, and isPresetApp and the two savePresetApp methods read
 * that shared state, so getOobeTaskInfo should run before them.
 */
package com.huawei.android.launcher.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.monitor.ExceptionMonitor;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.external.KidsModeAppUtils;
import com.huawei.appmarket.oobe.app.aidl.OOBELauncherTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adds action decoding on top of LauncherDownloadModel.onReceive and owns an OOBE client only when
 * DownloadCutManager.IS_OOBE_ENABLED is set at construction, so the methods that use mClient check
 * it for null first.
 */
public class HwAppMarketDownloadModel extends LauncherDownloadModel {
    /**
     * Task list last fetched live from the OOBE client; it is set to null when there is no client
     * and is left as it was when getOobeTaskInfo restores names from SharedPreferences, so icon
     * lookups through getAppInfoByPkgName only find entries after a live fetch.
     */
    private List<OOBELauncherTaskInfo> mAppTaskList;

    /**
     * Stays null unless IS_OOBE_ENABLED was true when the constructor ran.
     */
    private OobeLauncherClient mClient;

    /**
     * Package names of preset apps; cleared at the start of getOobeTaskInfo and refilled from the
     * live task list or the saved string, and checked first by isPresetApp.
     */
    private List<String> mOobeAppList = new ArrayList<>(16);

    public HwAppMarketDownloadModel(LauncherApplication app, IconCache iconCache) {
        super(app, iconCache);
        if (DownloadCutManager.IS_OOBE_ENABLED) {
            mClient = new OobeLauncherClient(app);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is logged and dropped before anything else, including the
        // parent's onReceive.
        if (intent == null) {
            Logger.err("HwAppMarketDownloadModel ", "intent is null");
            return;
        }
        Logger.info("HwAppMarketDownloadModel ", String.format(Locale.ENGLISH, "onReceive intent=%s", intent));
        String action = intent.getAction();
        if (action == null) {
            Logger.err("HwAppMarketDownloadModel ", "intent action is null");
            return;
        }
        String downloadAction = action.trim();

        // An app-info-change broadcast returns here, so neither the switch, the gamebox check nor
        // super.onReceive sees it.
        if (checkHandleRefreshAppTypeBroadcase(context, intent, downloadAction)) {
            return;
        }

        // A fresh DownloadInfo per broadcast; the handlers below mutate it and hand it on, so no
        // state carries over between broadcasts.
        LauncherDownloadModel.DownloadInfo downloadInfo = new LauncherDownloadModel.DownloadInfo();
        downloadInfo.setDownloadType(1);
        switch (downloadAction) {
            case "com.huawei.appmarket.service.downloadservice.progress.Receiver":
            case "com.huawei.appmarket.service.downloadservice.Receiver":
                handleProgressAction(context, intent, downloadInfo);
                break;
            case "com.huawei.appmarket.service.installerservice.Receiver":
                handleInstallAction(context, intent, downloadInfo);
                break;
            case "com.huawei.launcher.intent.action.installanmiend":
                handleInstallanmiendAction(context, intent, downloadInfo);
                break;
            case "com.huawei.launcher.intent.action.deletedownload":
                handleDeleteDownAction(intent, downloadInfo);
                break;
            case "com.huawei.appmarket.intent.action.downloadmanager":
                // The command extra defaults to 3, so a downloadmanager intent without it is
                // handled as a delete; any other command value is ignored here.
                int control = IntentUtils.getIntentIntExtra(intent, "command", 3);
                if (control == 3) {
                    handleDeleteDownAction(intent, downloadInfo);
                }
                break;
            case "com.huawei.appmarket.service.DownloadAgent.StatusReport":
                handleStatusReportAction(context, intent, downloadInfo);
                break;
            case "com.huawei.launcher.intent.action.deletecloudCache":
                handleDeleteCloudCacheAction(intent, downloadInfo);

                break;
            default:
                break;
        }
        // Runs for every action that got past the checks above, including actions the switch did
        // not match.
        handleGameBoxDownloadBroadcast(intent);
        super.onReceive(context, intent);
    }

    /**
     * Returns true only for the app-info-change action; a missing packageName extra becomes "" and
     * is passed unchanged to refreshAllAppCache.
     */
    private boolean checkHandleRefreshAppTypeBroadcase(Context context, Intent data, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("com.huawei.appmarket.intent.action.APP_INFO_CHANGE")) {
            String changePackageName = IntentUtils.getIntentStringExtra(data,
                    "packageName", "");
            PresetAppTypeUtils.getInstance().refreshAllAppCache(
                    context, changePackageName);
            return true;
        }
        return false;
    }

    /**
     * handle gameBox download broadcast
     *
     * @param intent intent
     */
    private void handleGameBoxDownloadBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        // Compares the scheme-specific part of the data URI, so for a package URI only the bare
        // package name must equal the gamebox package.
        if (!"com.huawei.gamebox".equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        boolean isReplecing = IntentUtils.getIntentBooleanExtra(intent,
                Intent.EXTRA_REPLACING, false);
        // Add/remove broadcasts that carry EXTRA_REPLACING are skipped, so an upgrade, which sends
        // a remove and then an add, does not unregister and re-register the gamebox receiver.
        if (isReplecing) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String downloadType = action.trim();
        if (downloadType.equals(Intent.ACTION_PACKAGE_ADDED)) {
            DownloadCutManager.getInstance().registerGameBoxDownloadBroadcast();
        } else if (downloadType.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            DownloadCutManager.getInstance().unRegisterGameBoxDownloadBroadcast();
        }
    }

    /**
     * Maps a progress-broadcast op to an oper code and title. The caller has already set oper 1,
     * so ops 1, 16 and 2 below full progress only change the title and keep oper 1. An op outside
     * the listed cases returns false and the caller skips the update.
     */
    private boolean handleDownloadInfoByProgressAction(Context context, int op,
                                                       DownloadInfo downloadInfo,
                                                       Bundle downloadAllBundle) {
        boolean isActionValid = true;
        Logger.info("HwAppMarketDownloadModel ", "handleDownloadInfoByProgressAction op:" + op);
        switch (op) {
            case 0:
                downloadInfo.buildOper(0)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_wait));
                break;
            case 1:
                downloadInfo.setDownloadTitle(context.getResources().getString(R.string.download_ready));
                break;
            case 2:
                downloadInfo.setDownloadTitle(context.getResources().getString(R.string.download_start));
                // progress_ is an integer percentage scaled to a fraction, e.g. 57 becomes 0.57; a
                // missing key reads as 0.
                downloadInfo.setProgress(downloadAllBundle.getInt("progress_") / 100.0F);
                // At 100 or more (1.0f or above) the oper switches from 1 to 2 while the title
                // stays download_start.
                if (Float.compare(downloadInfo.getProgress(), 1.0f) >= 0) {
                    downloadInfo.buildOper(2);
                }

                break;
            case 3:
                downloadInfo.buildOper(3);
                break;
            case 4:
                downloadInfo.buildOper(2)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_start));
                break;
            case 5:
                downloadInfo.buildOper(5);
                break;
            case 6:
                downloadInfo.buildOper(4)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_pause));
                break;
            case 16:
                downloadInfo.setDownloadTitle(context.getResources().getString(R.string.download_start));
                break;
            default:
                isActionValid = false;
                break;
        }
        return isActionValid;
    }

    /**
     * Handle Downloadprogress/downloadservice broadcast
     *
     * @param context      context
     * @param data         intent
     * @param downloadinfo download info
     * @return true if the action is valid
     */
    private boolean handleProgressAction(Context context, Intent data,
                                         DownloadInfo downloadinfo) {
        boolean isActionValid;
        Bundle downloadAllBundle = IntentUtils.getIntentBundleExtra(data,
                "downloadtask.all");
        int op = getOpFromIntent(data, downloadAllBundle);
        // Any negative op stops here, including the -1 returned for a missing bundle, so
        // downloadAllBundle is non-null below.
        if (op < 0) {
            return false;
        }
        // Oper 1 is a default that handleDownloadInfoByProgressAction may overwrite.
        downloadinfo.buildDownloadId(downloadAllBundle.getString("packageName_"))
                .buildOper(1);
        downloadinfo.setAppName(downloadAllBundle.getString("name_"));
        downloadinfo.setIconUrl(downloadAllBundle.getString("iconUrl_"));
        isActionValid = handleDownloadInfoByProgressAction(context, op, downloadinfo,
                downloadAllBundle);
        if (isActionValid) {
            handleDownloadUpdated(downloadinfo);
        } else {
            Logger.warn("HwAppMarketDownloadModel ", "isActionValid is false, the op is:" + op);
        }
        return isActionValid;
    }

    /**
     * Picks the op from two sources. When they disagree, the top-level downloadtask.status extra
     * wins, e.g. extra 4 and status_ 6 give op 4. Because that extra defaults to 2, a bundle with
     * status_ 6 and no extra also yields op 2.
     */
    private int getOpFromIntent(Intent intent, Bundle downloadAllBundle) {
        if (downloadAllBundle == null) {
            Logger.warn("HwAppMarketDownloadModel ", "get getBundleExtra with downloadtask all return null!");
            return -1;
        }
        int statusFromDownloadTaskStatus = IntentUtils.getIntentIntExtra(intent, "downloadtask.status", 2);
        int statusFromDownloadAll = downloadAllBundle.getInt("status_");
        int op;
        if (statusFromDownloadTaskStatus != statusFromDownloadAll) {
            Logger.warn("HwAppMarketDownloadModel ", "the download status from downloadall is different from "
                    + "downloadtaskstatus, use downloadtaskstatus!status from downloadall is:" + statusFromDownloadAll
                    + " downloadtaskstatus is:" + statusFromDownloadTaskStatus);
            op = statusFromDownloadTaskStatus;
        } else {
            op = statusFromDownloadAll;
        }
        return op;
    }

    /**
     * Like handleDownloadInfoByProgressAction but without progress data, so ops 1, 2 and 16 set
     * oper 1 explicitly and status 2 never moves to oper 2.
     */
    private boolean handleDownloadInfoByTaskStatus(Context context, int taskStatus,
                                                   DownloadInfo downloadInfo) {
        boolean isActionValid = true;
        switch (taskStatus) {
            case 0:
                downloadInfo.buildOper(0)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_wait));
                break;
            case 1:
                downloadInfo.buildOper(1)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_ready));
                break;
            case 2:
            case 16:
                downloadInfo.buildOper(1)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_start));
                break;
            case 3:
                downloadInfo.buildOper(3);
                break;
            case 4:
                downloadInfo.buildOper(2)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_start));
                break;
            case 5:
                downloadInfo.buildOper(5);
                break;
            case 6:
                downloadInfo.buildOper(4)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_pause));
                break;
            default:
                isActionValid = false;
                break;
        }
        return isActionValid;
    }

    /**
     * Handles the reply to a control command. A missing returncode reads as 0 and is treated as
     * success, and a missing status reads as -100, which handleDownloadInfoByTaskStatus rejects.
     * Return codes other than -2, -1 and 0 are ignored.
     */
    private void handleStatusReportAction(Context context, Intent data,
                                          DownloadInfo downloadinfo) {
        int returnCode = IntentUtils.getIntentIntExtra(data, "returncode", 0);
        String packageName = IntentUtils.getIntentStringExtra(data, "packagename",
                "");
        int taskStatus = IntentUtils.getIntentIntExtra(data, "status", -100);
        Logger.ii("HwAppMarketDownloadModel ", "returnCode:" + returnCode + " packageName:" + packageName
                + " taskStatus:" + taskStatus);
        if (DataProcessUtil.isStringEmpty(packageName)) {
            return;
        }
        // -2 marks the download paused (oper 4) and shows the no-network toast; -1 sets oper 3 and
        // shows the not-exist toast.
        if (returnCode == -2) {
            downloadinfo.buildDownloadId(packageName)
                    .buildOper(4)
                    .buildDownloadTitle(context.getResources().getString(R.string.download_pause));
            Logger.warn("HwAppMarketDownloadModel ", "continue download fail, the downloadid is:" + packageName);
            LauncherApplication.showToast(R.string.download_not_network, Toast.LENGTH_SHORT);
            handleDownloadUpdated(downloadinfo);
        } else if (returnCode == -1) {
            downloadinfo.buildDownloadId(packageName)
                    .buildOper(3);
            Logger.warn("HwAppMarketDownloadModel ", "continue download fail, the downloadid is:" + packageName
                    + ", return para error, delete download from desk and databases!");
            LauncherApplication.showToast(R.string.download_not_exist, Toast.LENGTH_SHORT);
            handleDownloadUpdated(downloadinfo);
        } else if (returnCode == 0) {
            downloadinfo.setDownloadId(packageName);
            if (!handleDownloadInfoByTaskStatus(context, taskStatus, downloadinfo)) {
                Logger.warn("HwAppMarketDownloadModel control download success, "
                        + "isActionValid is false, download status is:" + downloadinfo.getOper());
                return;
            }
            // The saved record for this package and user decides whether anything changes; with no
            // record, or when the saved status already equals the new oper, no update is sent.
            DownloadCutInfo download = getAllIdleAppsList().findDownloadInfo(
                    getAllIdleAppsList().getAllAppData(), downloadinfo.getDownloadId(), downloadinfo.getUser());
            if (download == null) {
                return;
            }
            if (download.getDownloadStatus() == downloadinfo.getOper()) {
                return;
            }
            // Status replies carry no progress, so for 2 and 16 the saved progress is copied in,
            // which keeps the shown progress from being reset to the default.
            if (taskStatus == 16 || taskStatus == 2) {
                downloadinfo.setProgress(download.getDownloadProgress());
            }
            Logger.warn("HwAppMarketDownloadModel while control download, return download status is different from "
                    + "saved status, returns download is:" + taskStatus + ", saved download status is:"
                    + download.getDownloadStatus());
            handleDownloadUpdated(downloadinfo);
        }
    }

    /**
     * A missing packagename gives "" and is rejected; otherwise oper 21 is sent for that id.
     */
    private void handleDeleteCloudCacheAction(Intent data, DownloadInfo downloadinfo) {
        downloadinfo.setDownloadId(IntentUtils.getIntentStringExtra(data,
                "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadinfo.getDownloadId())) {
            Logger.err("HwAppMarketDownloadModel ", "handleDeleteCloudCacheAction downloadid is null or empty.");
            return;
        }
        downloadinfo.setOper(21);
        handleDownloadUpdated(downloadinfo);
    }

    /**
     * The package is removed through KidsModeAppUtils before oper 3 is sent, and only when the id
     * is non-empty.
     */
    private void handleDeleteDownAction(Intent data, DownloadInfo downloadinfo) {
        downloadinfo.setDownloadId(
                IntentUtils.getIntentStringExtra(data, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadinfo.getDownloadId())) {
            Logger.err("HwAppMarketDownloadModel ", " handleDeleteDownAction downloadid is null or empty.");
            return;
        }
        KidsModeAppUtils.removePackage(downloadinfo.getDownloadId());
        downloadinfo.setOper(3);
        handleDownloadUpdated(downloadinfo);
    }

    /**
     * Sets oper 12 with the installing title for the named package.
     */
    private void handleInstallanmiendAction(Context context, Intent data, DownloadInfo downloadinfo) {
        downloadinfo.setDownloadId(IntentUtils.getIntentStringExtra(data, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadinfo.getDownloadId())) {
            Logger.err("HwAppMarketDownloadModel ", "handleInstallanmiendAction downloadid is null or empty.");
            return;
        }
        downloadinfo.buildOper(12)
                .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
        handleDownloadUpdated(downloadinfo);
    }

    /**
     * Install status 0 and 1 both give oper 10 and differ only in the title. A missing status
     * defaults to -1 and so falls into the oper 13 case. Any other status returns without an
     * update.
     */
    private void handleInstallAction(Context context, Intent data, DownloadInfo downloadinfo) {
        downloadinfo.setDownloadId(IntentUtils.getIntentStringExtra(data, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadinfo.getDownloadId())) {
            Logger.err("HwAppMarketDownloadModel ", "handleInstallAction downloadid is null or empty.");
            return;
        }
        int op = IntentUtils.getIntentIntExtra(data, "status", -1);
        Logger.err("HwAppMarketDownloadModel ", "handleInstallAction op: " + op);
        switch (op) {
            case 1:
                downloadinfo.buildOper(10)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
                break;
            case 0:
                downloadinfo.buildOper(10)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_installwait));
                break;
            case -2:
            case -1:
                downloadinfo.buildOper(13);
                break;

            default:
                return;
        }
        handleDownloadUpdated(downloadinfo);
    }

    /**
     * Fetches an icon only when the idle-app list reports that one is needed and an icon URL is
     * present; on a failed fetch the info is left unchanged.
     */
    @Override
    protected void getDownloadIcon(Context context, DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (!getAllIdleAppsList().isNeedUpdateDownloadAppIcon(info)) {
            return;
        }

        String iconUrl = info.getIconUrl();
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }

        Bitmap bit = getDownloadAppIcon(iconUrl, info.getDownloadId());
        if (bit != null) {
            info.setIsDownloadIconChanged(true);
            info.setDownloadIcon(bit);
        }
    }

    /**
     * Reads the image bytes through the image-service content URI prefix. An empty array is logged
     * and gives null, and decodeByteArray itself returns null for bytes it cannot decode.
     */
    private Bitmap getDownloadAppIcon(String iconUrl, String downloadAppId) {
        byte[] icon = IconBitmapUtils.getDownloadImageFromAppMarket(
                "content://com.huawei.appmarket.imageservice.CONTENT_URI/item/", iconUrl, true);
        if (icon.length > 0) {
            return BitmapFactory.decodeByteArray(icon, 0, icon.length);
        } else {
            Logger.err("HwAppMarketDownloadModel ", "getDownloadAppIcon failed, downloadAppId: " +
                    downloadAppId);
            return null;
        }
    }

    /**
     * send download status broadcast
     *
     * @param mApp        context
     * @param command     op
     * @param downloadId  download id
     * @param userHandle  user handle
     */
    public static void sendDownloadStatusBroadCast(Context mApp, int command, String downloadId,
                                                   UserHandleCompat userHandle) {
        if (mApp == null) {
            return;
        }
        if (downloadId == null) {
            return;
        }
        try {
            String msg = "sendDownloadStatusBroadCast control download:" + downloadId
                    + ",the command is:" + command;
            Logger.ii("HwAppMarketDownloadModel ", msg);
            ExceptionMonitor.getInstance().record(msg);
            if (command == 15) {
                Intent installIntent = new Intent("com.huawei.launcher.intent.action.installanmiend");
                installIntent.putExtra("packagename", downloadId);
                mApp.sendBroadcast(installIntent, "com.huawei.appmarket.permission.downloadmanager");
            } else if (command == 17) {
                Intent cancelIntent = new Intent("com.huawei.launcher.intent.action.deletedownload");
                cancelIntent.putExtra("packagename", downloadId);
                mApp.sendBroadcast(cancelIntent, "com.huawei.appmarket.permission.downloadmanager");
            } else if (command == 3
                    || command == 6
                    || command == 16) {
                // If the package is already installed for this user, a delete broadcast is sent
                // instead of the service command and the method returns.
                if (PackageManagerHelper.isAppInstalled(mApp, new UserAppPackage(downloadId,
                        userHandle))) {
                    Logger.warn("HwAppMarketDownloadModel ", String.format(Locale.ENGLISH,
                            "when control the download of package,but the package : %s has installed", downloadId));
                    Intent cancelIntent = new Intent("com.huawei.launcher.intent.action.deletedownload");
                    cancelIntent.putExtra("packagename", downloadId);
                    mApp.sendBroadcast(cancelIntent, "com.huawei.appmarket.permission.downloadmanager");
                    return;
                }
                Intent intent = new Intent("com.huawei.appmarket.intent.action.downloadmanager");
                intent.putExtra("packagename", downloadId);
                intent.setPackage("com.huawei.appmarket");
                // Launcher command 3 is forwarded as 3, 6 as 1 and 16 as 2 in the command extra.
                if (command == 3) {
                    intent.putExtra("command", 3);
                } else if (command == 6) {
                    intent.putExtra("command", 1);
                } else {
                    intent.putExtra("command", 2);
                }
                // startService can throw, for example when the app may not start services from the
                // background; the catch below only logs.
                mApp.startService(intent);
            }
        } catch (Exception ex) {
            Logger.err("HwAppMarketDownloadModel ", "while sendDownloadStatusBroadCast exception has occured");
        }
    }

    /**
     * connect oobe service.
     */
    public void connectOobeService() {
        if (mClient != null) {
            mClient.connectService();
        }
    }

    /**
     * disconnect oobe service.
     */
    public void disconnectOobeService() {
        if (mClient != null) {
            mClient.disconnectService();
        }
    }

    /**
     * get oobe layout data.
     *
     * @return layout data, empty bytes if there is no client
     */
    public byte[] getOobeLayoutData() {
        // Without a client an empty array is returned, so callers never get null from this path.
        if (mClient == null) {
            return new byte[0];
        }
        return mClient.getLayoutData();
    }

    /**
     * get oobe task info.
     */
    public void getOobeTaskInfo() {
        // The list is cleared first, so after a null-client return it stays empty and isPresetApp
        // falls back to getAppInfoByPkgName, which also finds nothing because mAppTaskList is
        // null.
        mOobeAppList.clear();
        if (mClient == null) {
            mAppTaskList = null;
            return;
        } else if (getAppInfoFromSp()) {
            Logger.warn("HwAppMarketDownloadModel ", "getOobeTaskInfo it is not first boot, get oobe app list from SharedPreferences.");
            return;
        }

        List<OOBELauncherTaskInfo> taskInfos = mClient.getOobeTaskInfo();
        mAppTaskList = taskInfos;
        if (mAppTaskList == null || mAppTaskList.size() <= 0) {
            Logger.warn("HwAppMarketDownloadModel ", "getOobeTaskInfo there is no OOBE download app task list.");
            return;
        }
        int appCount = mAppTaskList.size();
        StringBuffer buffer = new StringBuffer(256);
        for (int i = 0; i < appCount; i++) {
            OOBELauncherTaskInfo task = mAppTaskList.get(i);
            mOobeAppList.add(task.getPackageName());
            buffer.append(task.getPackageName()).append(";");
            Logger.info("HwAppMarketDownloadModel ",
                    String.format(Locale.ENGLISH,
                            "OOBE task info[%d]: package name: %s, title: %s, icon: %s",
                            i, task.getPackageName(), task.getName(), task.getIcon()));
        }
        // The names are saved joined with ";" and a trailing separator, e.g. packages a and b give
        // "a;b;", so later calls take the SharedPreferences path above.
        if (buffer.length() > 0 && mApp != null) {
            mApp.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE).edit()
                    .putString("OOBE_preset_applist", buffer.toString()).apply();
        }
    }

    /**
     * is preset app
     *
     * @param pkgName pkg name
     * @return result
     */
    public boolean isPresetApp(String pkgName) {
        // With DEBUG_OOBE set, every package counts as preset, including null or empty names.
        if (DownloadCutManager.DEBUG_OOBE) {
            return true;
        }

        if (TextUtils.isEmpty(pkgName)) {
            Logger.err("HwAppMarketDownloadModel ", "isPresetApp return false because pkg name is null.");
            return false;
        }
        // The name list is checked first; the task list is consulted only when the name list is
        // empty.
        if (mOobeAppList.size() > 0) {
            return mOobeAppList.contains(pkgName);
        }
        return getAppInfoByPkgName(pkgName) != null;
    }

    private boolean getAppInfoFromSp() {
        if (mApp == null) {
            return false;
        }
        SharedPreferences sp = mApp.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        String applist = sp.getString("OOBE_preset_applist", null);
        if (TextUtils.isEmpty(applist)) {
            return false;
        }
        // split drops trailing empty strings, so "a;b;" gives ["a","b"], and ";" gives an empty
        // array, which returns false below. Empty entries between separators are skipped.
        String[] appPkgNames = applist.split(";");
        if (appPkgNames.length <= 0) {
            return false;
        }
        for (int i = 0, len = appPkgNames.length; i < len; i++) {
            if (!TextUtils.isEmpty(appPkgNames[i])) {
                mOobeAppList.add(appPkgNames[i]);
                Logger.info("HwAppMarketDownloadModel ", "OOBE app info[" + i + "]: package name: " +
                        appPkgNames[i]);
            }
        }
        // Returns true even if every entry was skipped, which stops getOobeTaskInfo from querying
        // the client.
        return true;
    }

    /**
     * Linear search of the live task list; returns null for an empty name, before a fetch, or when
     * no entry has that package name.
     */
    private OOBELauncherTaskInfo getAppInfoByPkgName(String pkgName) {
        if (DataProcessUtil.isStringEmpty(pkgName)) {
            return null;
        }
        if (mAppTaskList == null) {
            return null;
        }
        for (OOBELauncherTaskInfo info : mAppTaskList) {
            if (pkgName.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * save preset app info to DB
     *
     * @param context    context
     * @param initialValues initial values
     * @param appId      app id
     * @param fromDB     refresh from db
     */
    public void savePresetAppInfoToDb(Context context, ContentValues initialValues,
                                      String appId, boolean fromDB) {
        // Only preset packages are changed; for others the values are left untouched.
        if (!isPresetApp(appId)) {
            return;
        }
        if (initialValues == null) {
            Logger.warn("HwAppMarketDownloadModel ", "savePresetAppInfoToDb. Null values.");
            return;
        }

        // When the row is refreshed from the database (fromDB true), the existing title is kept;
        // otherwise the download_wait title is written.
        if (!fromDB && (context != null)) {
            initialValues.put("title",
                    context.getResources().getString(R.string.download_wait));
        }
        // Marks the row as a type-1 download of appId with status 0.
        initialValues.put("downloadAppType", Integer.valueOf(1));
        initialValues.put("downloadAppId", appId);
        initialValues.put("downloadStatus", Integer.valueOf(0));
    }

    /**
     * save preset app icon to DB.
     *
     * @param context context
     * @param values  initial values
     * @param appId   app id
     */
    public void savePresetAppIconToDb(Context context, ContentValues values, String appId) {
        if (!isPresetApp(appId)) {
            return;
        }
        // Needs the live task entry with a non-empty icon URL, so after the SharedPreferences
        // restore path this usually returns without writing an icon.
        OOBELauncherTaskInfo presetApp = getAppInfoByPkgName(appId);
        if (values == null || presetApp == null || TextUtils.isEmpty(presetApp.getIcon())) {
            return;
        }
        if (context == null) {
            return;
        }
        Bitmap bit = getDownloadAppIcon(presetApp.getIcon(), appId);
        final Resources resources = context.getResources();
        // Wrapping the bitmap in a BitmapDrawable and reading it back gives the same bitmap;
        // iconType 3 is stored next to the bitmap bytes that writeDownloadBitmap adds.
        BitmapDrawable iconDrawable = new BitmapDrawable(resources, bit);
        values.put("iconType", Integer.valueOf(3));
        Bitmap iconBitmap = iconDrawable.getBitmap();

        Logger.info("HwAppMarketDownloadModel ", String.format(Locale.ENGLISH,
                "savePresetAppIconToDb writeDownloadBitmap:%s", presetApp));
        ItemInfo.writeDownloadBitmap(values, iconBitmap);
    }
}
