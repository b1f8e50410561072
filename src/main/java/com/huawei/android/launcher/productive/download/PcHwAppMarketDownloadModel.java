/*
 * Receives broadcasts from the app market's download, install and status services, turns each one
 * into a DownloadInfo update for the launcher's download placeholders, and sends control commands
 * back to the market. onReceive builds one DownloadInfo marked as coming from the market and
 * routes it by action to a handler. The handler fills the id, oper and title from intent extras
 * and passes the filled object to handleDownloadUpdated; the intent then goes on to the
 * superclass. Icons for downloads are fetched as bytes through the market's image content URI. A
 * client created only when PcDownloadCutManager.IS_OOBE_ENABLED is set supplies a preset app list,
 * which is cached in SharedPreferences so that later calls read it from there instead.
 */
package com.huawei.android.launcher.productive.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.LauncherDownloadModel;
import com.huawei.android.launcher.download.OobeLauncherClient;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.monitor.ExceptionMonitor;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.external.KidsModeAppUtils;
import com.huawei.appmarket.oobe.app.aidl.OOBELauncherTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class PcHwAppMarketDownloadModel extends PcLauncherDownloadModel {
    private static final String TAG = "PcHwAppMarketDownloadModel ";

    private static final String DOWNLOAD_SERVICE_ACTION = "com.huawei.appmarket.service.downloadservice.Receiver";

    private static final String DOWNLOAD_PROGRESS_SERVICE_ACTION =
            "com.huawei.appmarket.service.downloadservice.progress.Receiver";

    private static final String ACTION_INSTALL = "com.huawei.appmarket.service.installerservice.Receiver";

    // action to start market to delete downloaded cache file
    private static final String ACTION_DELETE_DOWN = "com.huawei.launcher.intent.action.deletedownload";

    // action to send to market when the installed of the downloaded cache file is finished
    private static final String ACTION_INSTALLANMISTART_DOWN = "com.huawei.launcher.intent.action.installanmiend";

    //start the market to echo the command
    private static final String ACTION_DOWNLOAD_MANAGER = "com.huawei.appmarket.intent.action.downloadmanager";

    //delete download cache macro by launcher recycle
    private static final String ACTION_DELETE_CLOUD_CACHE = "com.huawei.launcher.intent.action.deletecloudCache";

    private static final String ACTION_STATUS_REPORT = "com.huawei.appmarket.service.DownloadAgent.StatusReport";

    private static final String GAME_BOX_PACKAGE_NAME = "com.huawei.gamebox";

    private static final String HWAPPMARKET_PKGNAME = "com.huawei.appmarket";

    private static final String HWAPPMARKET_PERMISSION_DOWNLOADMANAGER =
            "com.huawei.appmarket.permission.downloadmanager";

    private static final String HWAPPMARKET_IMAGE_URI = "content://com.huawei.appmarket.imageservice.CONTENT_URI/item/";

    private static final String LAUNCHER_FLAG = "launcher_flag";

    private static final String OOBE_PRESET_APPLIST = "OOBE_preset_applist";

    private static final String PARAM_PACKAGENAME = "packagename";

    //the all download progress info from receiver
    private static final String PROGRESS = "progress_";

    //the status of downloading status from receiver
    private static final String STATUS = "status_";

    private static final String PACKAGE_NAME = "packageName_";

    private static final String DOWNLOAD_APP_NAME = "name_";

    private static final String DOWNLOAD_ICON_URL = "iconUrl_";

    private static final String DOWNLOAD_COMMAND = "command";

    private static final String DOWNLOAD_RETURNCODE = "returncode";

    private static final String DOWNLOAD_STATUS = "status";

    private static final String DOWNLOAD_TYPE_ALL = "downloadtask.all";

    private static final String DOWNLOADTASK_STATUS = "downloadtask.status";

    /**
     * Written into every DownloadInfo that onReceive builds, marking the market as the source of
     * the update.
     */
    private static final int DOWNLOAD_FROM_HW_APP_MARKET = 1;

    /**
     * Default for the downloadtask.status extra when it is missing. It is also one of the two task
     * statuses, with 16, for which handleStatusReportAction keeps the saved progress.
     */
    private static final int DEFAULT_STATE = 2; // represent state DOWNLOADING

    /**
     * Used as the default command in onReceive, so an ACTION_DOWNLOAD_MANAGER intent without a
     * command extra counts as a delete. It is also both an accepted input and the value sent in
     * sendDownloadStatusBroadCast.
     */
    private static final int COMMAND_DELETE = 3;

    /**
     * Values actually placed in the command extra sent to the market: COMMAND_RESUME_DOWNLOAD (6)
     * is sent as 1 and COMMAND_CONTINUE_DOWNLOAD (16) as 2.
     */
    private static final int COMMAND_RESUME = 1; //download resume

    private static final int COMMAND_CONTINUE = 2; //download continue

    /**
     * Command values accepted by sendDownloadStatusBroadCast from its callers; they differ from
     * the values sent on to the market.
     */
    private static final int COMMAND_RESUME_DOWNLOAD = 6;

    private static final int COMMAND_CANCEL_INSTALLANMI = 15;

    private static final int COMMAND_CONTINUE_DOWNLOAD = 16;

    private static final int COMMAND_CANCEL_DOWNLOADCACHE = 17;

    /**
     * Default for the status extra in handleStatusReportAction. It matches no case in
     * handleDownloadInfoByTaskStatus, so a report without a status ends with no update.
     */
    private static final int INVALID_COMMAND = -100;

    /**
     * Oper values set by the install handlers: 10 for install progress, 12 for the install-anmi
     * end, and 13 for a failed install.
     */
    private static final int INSTALL_OP = 10;

    private static final int INSTALL_ANMI_OP = 12;

    private static final int INSTALL_FAILED_OP = 13;

    /**
     * Progress at or above this value, which is 100 percent after the division by 100, switches
     * the oper to 2.
     */
    private static final float FULL_PRESENT = 1.0f;

    /**
     * Filled only by getOobeTaskInfo. It is set to null when there is no client and left unchanged
     * when the list comes from SharedPreferences.
     */
    private List<OOBELauncherTaskInfo> mAppTaskList;

    // store OOBE OEM preset app list
    private List<String> mOobeAppList = new ArrayList<>(16);

    /**
     * Stays null unless the OOBE flag was set when this model was built; every OOBE method checks
     * for null first and then does nothing.
     */
    private OobeLauncherClient mClient;

    public PcHwAppMarketDownloadModel(LauncherApplication application, IconCache iconCache) {
        super(application, iconCache);
        // The flag is read once here, so setting it later does not create a client for this
        // instance.
        if (PcDownloadCutManager.IS_OOBE_ENABLED) {
            mClient = new OobeLauncherClient(application);
        }
    }

    /**
     * A null intent or a null action returns before the superclass sees the intent. Otherwise
     * every intent is passed to super.onReceive, including those this class handled itself.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return;
        }
        Logger.info(TAG, "onReceive intent=" + intent);
        String action = intent.getAction();
        if (action == null) {
            Logger.warn("PcHwAppMarketDownloadModel intent action is null");
            return;
        }
        // Trimmed so that an action padded with whitespace still matches the constants below.
        action = action.trim();
        // One DownloadInfo is shared by the handlers. The actions are distinct strings, so at most
        // one of the checks below matches for a given intent.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadType(DOWNLOAD_FROM_HW_APP_MARKET);
        // The progress action and the plain download-service action carry the same downloadtask
        // bundle, so both take the same path.
        if (action.equals(DOWNLOAD_PROGRESS_SERVICE_ACTION) || action.equals(DOWNLOAD_SERVICE_ACTION)) {
            handleProgressAction(context, intent, downloadInfo);
        }
        if (action.equals(ACTION_DOWNLOAD_MANAGER)) {
            int command = IntentUtils.getIntentIntExtra(intent, DOWNLOAD_COMMAND, COMMAND_DELETE);
            // Other command values on this action are ignored here; only a delete, or a missing
            // command, removes the download.
            if (command == COMMAND_DELETE) {
                handleDeleteDownAction(intent, downloadInfo);
            }
        }
        if (action.equals(ACTION_INSTALL)) {
            handleInstallAction(context, intent, downloadInfo);
        }

        if (action.equals(ACTION_INSTALLANMISTART_DOWN)) {
            handleInstallanmiendAction(context, intent, downloadInfo);
        }

        if (action.equals(ACTION_DELETE_DOWN)) {
            handleDeleteDownAction(intent, downloadInfo);
        }

        if (action.equals(ACTION_DELETE_CLOUD_CACHE)) {
            handleDeleteCloudCacheAction(intent, downloadInfo);
        }

        if (action.equals(ACTION_STATUS_REPORT)) {
            handleStatusReportAction(context, intent, downloadInfo);
        }

        // Runs for every action, including package broadcasts that match none of the checks above.
        handleGameBoxDownloadBroadcast(intent);
        super.onReceive(context, intent);
    }

    private void handleGameBoxDownloadBroadcast(Intent intent) {
        if (intent == null || intent.getData() == null) {
            Logger.warn(TAG, "intent is null, or intent getData is null");
            return;
        }
        // The data URI of a package broadcast holds the package name, for example
        // "package:com.example" gives "com.example".
        String packageName = intent.getData().getSchemeSpecificPart();
        if (!GAME_BOX_PACKAGE_NAME.equals(packageName)) {
            Logger.info(TAG, "packageName is : " +
                    packageName + "; not equals " + GAME_BOX_PACKAGE_NAME);
            return;
        }
        boolean isReplacing = IntentUtils.getIntentBooleanExtra(intent, Intent.EXTRA_REPLACING, false);
        // Broadcasts sent during an update of an installed app are skipped, so only a fresh add or
        // remove passes this point.
        if (isReplacing) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            Logger.warn(TAG, "intent getData is null");
            return;
        }
        Logger.info(TAG, "handleGameBoxDownloadBroadcast action not ADDED or REMOVED");
    }

    // op is the download task status reported by the app market
    private boolean handleDownloadInfoByProgressAction(
            Context context, final int op, final DownloadInfo downloadInfoItem, Bundle downloadAll) {
        // Maps the market's status code to an oper and title and returns true for 0 to 6 and 16;
        // for any other code it returns false and the caller skips the update. Cases 1, 2 and 16
        // set only a title, so they keep oper 1, which handleProgressAction set earlier.
        boolean isActionValid = false;
        Logger.info(TAG, "handleDownloadInfoByProgressAction op:" + op);
        switch (op) {
            case 0:
                downloadInfoItem.buildOper(0);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(2131755471));
                isActionValid = true;
                break;

            case 1:
                downloadInfoItem.setDownloadTitle(context.getResources().getString(2131755469));
                isActionValid = true;
                break;

            case 2:
                downloadInfoItem.setDownloadTitle(context.getResources().getString(2131755470));
                // The bundle holds an integer percentage, so 45 becomes 0.45 and 100 becomes 1.0.
                // At 1.0 the oper is switched to 2, the same oper that status 4 sets. A missing
                // key reads as 0 from Bundle.getInt.
                downloadInfoItem.setProgress((float) (downloadAll.getInt(PROGRESS)) / 100.0f);
                if (downloadInfoItem.getProgress() >= FULL_PRESENT) {
                    downloadInfoItem.buildOper(2);
                }
                isActionValid = true;
                break;

            case 3:
                downloadInfoItem.buildOper(3);
                isActionValid = true;
                break;

            case 4:
                downloadInfoItem.buildOper(2);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(2131755470));
                isActionValid = true;
                break;

            case 5:
                downloadInfoItem.buildOper(5);
                isActionValid = true;
                break;

            case 6:
                downloadInfoItem.buildOper(4);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(2131755468));
                isActionValid = true;
                break;

            case 16:
                downloadInfoItem.setDownloadTitle(context.getResources().getString(2131755470));
                isActionValid = true;
                break;

            default:
                break;
        }

        return isActionValid;
    }

    /**
     * Reads the downloadtask.all bundle for package name, app name, icon URL and progress. Without
     * that bundle it returns false and nothing is updated.
     */
    private boolean handleProgressAction(Context context, Intent intent, DownloadInfo downloadInfo) {
        boolean isActionValid = false;
        Bundle downloadAll = IntentUtils.getIntentBundleExtra(intent, DOWNLOAD_TYPE_ALL);
        if (downloadAll == null) {
            Logger.warn("PcHwAppMarketDownloadModel get getBundleExtra with downloadtask all return null!");
            return isActionValid;
        }
        int status = IntentUtils.getIntentIntExtra(intent, DOWNLOADTASK_STATUS, DEFAULT_STATE);
        int isStatusConsistency = downloadAll.getInt(STATUS);
        // The status appears both as a top-level extra and inside the bundle. When they differ,
        // the top-level value is kept; when they agree, either will do.
        if (status != isStatusConsistency) {
            Logger.warn("PcHwAppMarketDownloadModel the download status from downloadall is different from "
                    + "downloadtaskstatus, use downloadtaskstatus!" + "status from downloadall is:" + isStatusConsistency
                    + " downloadtaskstatus is:" + status);
        } else {
            status = isStatusConsistency;
        }

        // The package name serves as the download id. Oper 1 is the baseline that the status
        // mapping below may override.
        downloadInfo.buildDownloadId(downloadAll.getString(PACKAGE_NAME));
        downloadInfo.buildOper(1);
        downloadInfo.setAppName(downloadAll.getString(DOWNLOAD_APP_NAME));
        downloadInfo.setIconUrl(downloadAll.getString(DOWNLOAD_ICON_URL));

        isActionValid = handleDownloadInfoByProgressAction(context, status, downloadInfo, downloadAll);

        if (isActionValid) {
            handleDownloadUpdated(downloadInfo);
        } else {
            Logger.warn(TAG, " isActionValid is false, the op is:" + status);
        }

        return isActionValid;
    }

    /**
     * Like handleDownloadInfoByProgressAction, but it sets oper 1 explicitly for statuses 1, 2 and
     * 16 and reads no progress, because status reports carry none. It returns false for unlisted
     * codes, including INVALID_COMMAND.
     */
    private boolean handleDownloadInfoByTaskStatus(Context context, final int status, DownloadInfo downloadInfoItem) {
        boolean isActionValid = false;
        switch (status) {
            case 0:
                downloadInfoItem.buildOper(0);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(
                        2131755471));
                isActionValid = true;
                break;

            case 1:
                downloadInfoItem.buildOper(1);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(
                        2131755469));
                isActionValid = true;
                break;

            case 2:
            case 16:
                downloadInfoItem.buildOper(1);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(
                        2131755470));
                isActionValid = true;
                break;

            case 3:
                downloadInfoItem.buildOper(3);
                isActionValid = true;
                break;

            case 4:
                downloadInfoItem.buildOper(2);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(
                        2131755470));
                isActionValid = true;
                break;

            case 5:
                downloadInfoItem.buildOper(5);
                isActionValid = true;
                break;

            case 6:
                downloadInfoItem.buildOper(4);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(
                        2131755468));
                isActionValid = true;
                break;

            default:
                break;
        }
        return isActionValid;
    }

    private void handleStatusReportAction(Context context, Intent intent, DownloadInfo downloadInfoItem) {
        // A missing return code defaults to 0, so it is handled as the success branch and the task
        // status decides the outcome.
        final int returnCode = IntentUtils.getIntentIntExtra(intent, DOWNLOAD_RETURNCODE, 0);
        String packageName = IntentUtils.getIntentStringExtra(intent, PARAM_PACKAGENAME, "");
        final int taskStatus = IntentUtils.getIntentIntExtra(intent, DOWNLOAD_STATUS, INVALID_COMMAND);
        Logger.ii("PcHwAppMarketDownloadModel returnCode:" + returnCode + " packageName:" + packageName
                + " taskStatus:" + taskStatus);
        // Each branch below needs the package as the download id, so an empty package stops the
        // handling before anything changes.
        if (DataProcessUtil.isStringEmpty(packageName)) {
            Logger.warn(TAG, " packageName is null, or empty string");
            return;
        }

        // Return code -2 marks the download with oper 4, a title and a short toast. Return code -1
        // marks it with oper 3, which the log text describes as removal from the desktop and
        // database.
        if (returnCode == -2) {
            downloadInfoItem.buildDownloadId(packageName);
            downloadInfoItem.buildOper(4);
            downloadInfoItem.buildDownloadTitle(context.getResources().
                    getString(2131755468));
            Logger.warn("PcHwAppMarketDownloadModel continue download fail, the "
                    + "downloadid is:" + packageName);
            LauncherApplication.showToast(2131755467,
                    Toast.LENGTH_SHORT);
            handleDownloadUpdated(downloadInfoItem);
        } else if (returnCode == -1) {
            downloadInfoItem.buildDownloadId(packageName);
            downloadInfoItem.buildOper(3);
            Logger.warn("PcHwAppMarketDownloadModel continue download fail, the downloadid is:" + packageName
                    + ", return para error, delete download from desk and databases!");
            LauncherApplication.showToast(2131755466, Toast.LENGTH_SHORT);
            handleDownloadUpdated(downloadInfoItem);
        } else if (returnCode == 0) {
            downloadInfoItem.setDownloadId(packageName);
            boolean isActionValid = handleDownloadInfoByTaskStatus(context, taskStatus, downloadInfoItem);
            if (!isActionValid) {
                Logger.warn("PcHwAppMarketDownloadModel control download success, "
                        + "isActionValid is false, download status is:" + downloadInfoItem.getOper());
                return;
            }
            // Looks up the stored placeholder by id and user. The user is not set in this method,
            // so the lookup uses whatever user the new DownloadInfo holds by default.
            DownloadCutInfo downloadCutInfoItem = getPcAllIdleAppsList().findDownloadInfo(getPcAllIdleAppsList
                    ().data, downloadInfoItem.getDownloadId(), downloadInfoItem.getUser());
            if (downloadCutInfoItem == null) {
                Logger.warn("PcHwAppMarketDownloadModel downloadCutInfoItem is null");
                return;
            }
            // Nothing is sent when the reported oper matches the stored status, which avoids
            // redundant refreshes of the placeholder.
            if (downloadCutInfoItem.getDownloadStatus() == downloadInfoItem.getOper()) {
                return;
            }

            // Statuses 2 and 16 map to oper 1 without a progress value, so the stored progress is
            // copied in and the update keeps the placeholder's current progress.
            if (taskStatus == 16 || taskStatus == DEFAULT_STATE) {
                downloadInfoItem.setProgress(downloadCutInfoItem.getDownloadProgress());
            }
            Logger.warn("PcHwAppMarketDownloadModel while control download, return download status is different"
                    + " from saved status, returns download is:" + taskStatus
                    + ", saved download status is:" + downloadCutInfoItem.getDownloadStatus());
            handleDownloadUpdated(downloadInfoItem);
        } else {
            Logger.info(TAG, "handleStatusReportAction returnCode invalid case");
        }
    }

    /**
     * A missing package extra becomes an empty id and is rejected. A valid id is marked with oper
     * 21 so that the cloud cache entry for it is removed.
     */
    private void handleDeleteCloudCacheAction(Intent intent, DownloadInfo downloadInfoItem) {
        downloadInfoItem.setDownloadId(IntentUtils.getIntentStringExtra(intent, PARAM_PACKAGENAME, ""));
        if (DataProcessUtil.isStringEmpty(downloadInfoItem.getDownloadId())) {
            Logger.warn("PcHwAppMarketDownloadModel handleDeleteCloudCacheAction downloadid is null or empty.");
            return;
        }

        downloadInfoItem.setOper(21);
        handleDownloadUpdated(downloadInfoItem);
    }

    /**
     * Reached both from ACTION_DELETE_DOWN and from a delete command on ACTION_DOWNLOAD_MANAGER.
     * The package is dropped from the kids-mode app list before the placeholder is marked with
     * oper 3.
     */
    private void handleDeleteDownAction(Intent intent, DownloadInfo downloadInfoItem) {
        downloadInfoItem.setDownloadId(IntentUtils.getIntentStringExtra(intent, PARAM_PACKAGENAME, ""));
        if (DataProcessUtil.isStringEmpty(downloadInfoItem.getDownloadId())) {
            Logger.warn("PcHwAppMarketDownloadModel  handleDeleteDownAction downloadid is null or empty.");
            return;
        }
        KidsModeAppUtils.removePackage(downloadInfoItem.getDownloadId());
        downloadInfoItem.setOper(3);
        handleDownloadUpdated(downloadInfoItem);
    }

    /**
     * Marks the download with INSTALL_ANMI_OP and sets a title. It runs only for the install-anmi
     * end action that sendDownloadStatusBroadCast also sends.
     */
    private void handleInstallanmiendAction(Context context, Intent intent, DownloadInfo downloadInfoItem) {
        downloadInfoItem.setDownloadId(IntentUtils.getIntentStringExtra(intent, PARAM_PACKAGENAME, ""));
        if (DataProcessUtil.isStringEmpty(downloadInfoItem.getDownloadId())) {
            Logger.warn("PcHwAppMarketDownloadModel handleInstallanmiendAction downloadid is null or empty.");
            return;
        }
        downloadInfoItem.buildOper(INSTALL_ANMI_OP);
        downloadInfoItem.buildDownloadTitle(context.getResources().getString(2131755464));
        handleDownloadUpdated(downloadInfoItem);
    }

    private void handleInstallAction(Context context, Intent intent, DownloadInfo downloadInfoItem) {
        downloadInfoItem.setDownloadId(IntentUtils.getIntentStringExtra(intent, PARAM_PACKAGENAME, ""));
        if (DataProcessUtil.isStringEmpty(downloadInfoItem.getDownloadId())) {
            Logger.warn("PcHwAppMarketDownloadModel handleInstallAction downloadid is null or empty.");
            return;
        }
        boolean shouldUpdate = true;
        // A missing status defaults to -1, so it is handled as a failed install rather than
        // ignored.
        int op = IntentUtils.getIntentIntExtra(intent, DOWNLOAD_STATUS, -1);
        Logger.warn("PcHwAppMarketDownloadModel handleInstallAction op: " + op);
        switch (op) {
            // Statuses 1 and 0 both give INSTALL_OP and differ only in the title shown.
            case 1:
                downloadInfoItem.buildOper(INSTALL_OP);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(2131755464));
                break;
            case 0:
                downloadInfoItem.buildOper(INSTALL_OP);
                downloadInfoItem.buildDownloadTitle(context.getResources().getString(2131755465));
                break;
            // Status -2 falls through to -1, so both are marked INSTALL_FAILED_OP with no new
            // title.
            case -2:

            case -1:
                downloadInfoItem.buildOper(INSTALL_FAILED_OP);
                break;

            // Any other status leaves the placeholder untouched.
            default:
                shouldUpdate = false;
                break;
        }
        if (shouldUpdate) {
            handleDownloadUpdated(downloadInfoItem);
        }
    }

    /**
     * Skips a null info, a download whose icon the idle-apps list says needs no update, and an
     * info without an icon URL. The changed flag is set only after a decode succeeds, so a failed
     * fetch keeps the current icon.
     */
    @Override
    protected void getDownloadIcon(Context context, DownloadInfo downloadInfo) {
        Bitmap appIcon;
        if (downloadInfo == null
                || !getPcAllIdleAppsList().isNeedUpdateDownloadAppIcon(downloadInfo)
                || TextUtils.isEmpty(downloadInfo.getIconUrl())) {
            Logger.warn(TAG, " getDownloadIcon input param downloadInfo is invalid.");
            return;
        }

        appIcon = getDownloadAppIcon(downloadInfo.getIconUrl(), downloadInfo.getDownloadId());

        if (appIcon != null) {
            downloadInfo.setIsDownloadIconChanged(true);
            downloadInfo.setDownloadIcon(appIcon);
        }
    }

    /**
     * An empty byte array from the market's image service counts as failure and gives null.
     * decodeByteArray also returns null for bytes it cannot decode, and getDownloadIcon treats
     * that as no icon.
     */
    private Bitmap getDownloadAppIcon(String downloadIconUrl, String downloadAppId) {
        Bitmap appIcon;
        byte[] bitmapArray = IconBitmapUtils.getDownloadImageFromAppMarket(HWAPPMARKET_IMAGE_URI, downloadIconUrl, true);
        if (bitmapArray.length > 0) {
            appIcon = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } else {
            appIcon = null;
            Logger.warn("PcHwAppMarketDownloadModel getDownloadAppIcon failed, downloadAppId: " + downloadAppId);
        }
        return appIcon;
    }

    /**
     * Sends a control command to the market for one package and returns at once when the context
     * or package is null. Commands 15 and 17 are broadcast. Commands 3, 6 and 16 go to the
     * market's service, unless the package is already installed for the given user; in that case a
     * delete-download broadcast is sent instead. Any exception is caught and logged, so a caller
     * never sees a failure.
     */
    public static void sendDownloadStatusBroadCast(Context context,
                                                   int sendStatus,
                                                   String stopPackagename,
                                                   UserHandleCompat user) {
        if (context == null || stopPackagename == null) {
            return;
        }
        try {
            String errorString = "sendDownloadStatusBroadCast control download:" +
                    stopPackagename +
                    ",the command is:" +
                    sendStatus;
            Logger.ii("PcHwAppMarketDownloadModel " + errorString);
            // Every command is recorded in the exception monitor, including ones that succeed.
            ExceptionMonitor.getInstance().record(errorString);
            if (sendStatus == COMMAND_CANCEL_INSTALLANMI) {
                Intent intentToInstallanmistart = new Intent(ACTION_INSTALLANMISTART_DOWN);
                intentToInstallanmistart.putExtra(PARAM_PACKAGENAME, stopPackagename);
                // Only receivers holding the market's download-manager permission get this
                // broadcast. It uses the same action string that onReceive handles through
                // handleInstallanmiendAction.
                context.sendBroadcast(intentToInstallanmistart, HWAPPMARKET_PERMISSION_DOWNLOADMANAGER);
            } else if (sendStatus == COMMAND_CANCEL_DOWNLOADCACHE) {
                Intent intentToDeletedown = new Intent(ACTION_DELETE_DOWN);
                intentToDeletedown.putExtra(PARAM_PACKAGENAME, stopPackagename);
                context.sendBroadcast(intentToDeletedown, HWAPPMARKET_PERMISSION_DOWNLOADMANAGER);
            } else if (sendStatus == COMMAND_DELETE
                    || sendStatus == COMMAND_RESUME_DOWNLOAD
                    || sendStatus == COMMAND_CONTINUE_DOWNLOAD) {
                UserAppPackage userAppPackage = new UserAppPackage(stopPackagename, user);
                // An installed package has no download left to control, so the cached download is
                // deleted instead of sending the command.
                if (PackageManagerHelper.isAppInstalled(context, userAppPackage)) {
                    Logger.warn("PcHwAppMarketDownloadModel when control the download of package,but the package has "
                            + "installed.the package is:" + stopPackagename);
                    Intent intentToDeletedown = new Intent(ACTION_DELETE_DOWN);
                    intentToDeletedown.putExtra(PARAM_PACKAGENAME, stopPackagename);
                    context.sendBroadcast(intentToDeletedown, HWAPPMARKET_PERMISSION_DOWNLOADMANAGER);
                } else {
                    Intent intentToStartMarket = new Intent(ACTION_DOWNLOAD_MANAGER);
                    intentToStartMarket.putExtra(PARAM_PACKAGENAME, stopPackagename);
                    // Setting the package makes the service intent explicit, which
                    // Context.startService requires on current Android versions.
                    intentToStartMarket.setPackage(HWAPPMARKET_PKGNAME);
                    // Command 3 is sent unchanged, 6 is sent as COMMAND_RESUME (1), and anything
                    // else reaching here, which can only be 16, is sent as COMMAND_CONTINUE (2).
                    if (sendStatus == COMMAND_DELETE) {
                        intentToStartMarket.putExtra(DOWNLOAD_COMMAND, COMMAND_DELETE);
                    } else if (sendStatus == COMMAND_RESUME_DOWNLOAD) {
                        intentToStartMarket.putExtra(DOWNLOAD_COMMAND, COMMAND_RESUME);
                    } else {
                        intentToStartMarket.putExtra(DOWNLOAD_COMMAND, COMMAND_CONTINUE);
                    }
                    context.startService(intentToStartMarket);
                }
            } else {
                Logger.info(TAG, "sendDownloadStatusBroadCast sendStatus invalid case");
            }
        } catch (Exception e) {
            Logger.err("PcHwAppMarketDownloadModel while sendDownloadStatusBroadCast exception has occured");
        }
    }

    /**
     * Does nothing when the OOBE client was never created.
     */
    public void disconnectOobeService() {
        if (mClient != null) {
            mClient.disconnectService();
        }
    }

    /**
     * Does nothing when the OOBE client was never created.
     */
    public void connectOobeService() {
        if (mClient != null) {
            mClient.connectService();
        }
    }

    /**
     * Rebuilds mOobeAppList. It is cleared first, so repeated calls do not add duplicates. A list
     * saved in SharedPreferences takes priority, and the client is queried only when nothing
     * usable is stored. The client's result is then saved for later calls.
     */
    public void getOobeTaskInfo() {
        mOobeAppList.clear();
        if (mClient == null) {
            mAppTaskList = null;
            return;
        }

        // When the stored list is used, mAppTaskList keeps whatever an earlier call left in it.
        if (getAppInfoFromSp()) {
            Logger.warn("PcHwAppMarketDownloadModel getOobeTaskInfo it is not first boot, get oobe app list from SharedPreferences.");
            return;
        }
        mAppTaskList = mClient.getOobeTaskInfo();
        if (mAppTaskList == null || mAppTaskList.size() <= 0) {
            Logger.warn("PcHwAppMarketDownloadModel getOobeTaskInfo there is no OOBE download app task list.");
            return;
        }

        int size = mAppTaskList.size();
        // Builds a semicolon-terminated list; for example, packages a and b give "a;b;", which
        // getAppInfoFromSp splits back into two entries.
        StringBuffer saveAppInfo = new StringBuffer(256);
        for (int i = 0; i < size; i++) {
            OOBELauncherTaskInfo info = mAppTaskList.get(i);
            mOobeAppList.add(info.getPackageName());
            saveAppInfo.append(info.getPackageName()).append(";");

            Logger.info(TAG, "OOBE task info[" + i + "]: package name: " + info.getPackageName()
                    + ", title: " + info.getName() + ", icon: " + info.getIcon());
        }

        if (saveAppInfo.length() > 0) {
            // Uses mApp from the superclass; without it the list is kept in memory only and is not
            // saved.
            Application app = mApp;
            if (app != null) {
                app.getSharedPreferences(LAUNCHER_FLAG, Context.MODE_PRIVATE)
                        .edit()
                        .putString(OOBE_PRESET_APPLIST, saveAppInfo.toString())
                        .apply();
            }
        }
    }

    /**
     * Fills mOobeAppList from the saved string and returns true only when that string is non-empty
     * and splits into at least one part. A missing or empty value returns false, so
     * getOobeTaskInfo falls back to the client.
     */
    private boolean getAppInfoFromSp() {
        if (mApp == null) {
            return false;
        }
        SharedPreferences shared =
                mApp.getSharedPreferences(LAUNCHER_FLAG, Context.MODE_PRIVATE);
        String oobeAppStr = shared.getString(OOBE_PRESET_APPLIST, null);
        if (TextUtils.isEmpty(oobeAppStr)) {
            Logger.warn("PcHwAppMarketDownloadModel oobeAppStr is null or empty.");
            return false;
        }
        // String.split drops trailing empty parts, so "a;b;" gives two entries and ";;" gives
        // none, which returns false below.
        String[] oobeApp = oobeAppStr.split(";");
        if (oobeApp.length <= 0) {
            return false;
        }
        for (int i = 0, length = oobeApp.length; i < length; i++) {
            // Empty parts between adjacent separators, as in "a;;b", are skipped rather than added
            // as blank package names.
            if (!TextUtils.isEmpty(oobeApp[i])) {
                mOobeAppList.add(oobeApp[i]);
                Logger.info(TAG, "OOBE app info[" + i + "]: package name: " + oobeApp[i]);
            }
        }
        return true;
    }
}
