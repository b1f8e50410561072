/*
 * Connects the launcher's download icons with the game box package in both directions. Incoming
 * intents reach onReceive, which fills a fresh DownloadInfo from the intent's extras through one
 * of the private handlers and passes it to handleDownloadUpdated, then always hands the intent to
 * the parent receiver. The two status-mapping helpers turn the game box's numeric statuses into an
 * oper code plus a title string. Their boolean result decides whether an update is pushed at all.
 * Going the other way, sendStatusToHwGameBox and sendDownloadStatusBroadCast turn an icon toggle
 * or a control command into one of two things: a local broadcast whose action onReceive
 * dispatches, or a service start aimed at the game box package. isHwGameBoxSupport gates several
 * incoming paths on a metadata flag of the installed game box.
 */
package com.huawei.android.launcher.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.monitor.ExceptionMonitor;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.external.KidsModeAppUtils;

import java.util.Locale;
import java.util.Optional;

public class HwGameBoxDownloadModel extends LauncherDownloadModel {
    public HwGameBoxDownloadModel(LauncherApplication launcherApplication, IconCache iconCache) {
        super(launcherApplication, iconCache);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first because the action is trimmed and switched on below, and a switch on a
        // null string throws NullPointerException.
        if (intent == null || intent.getAction() == null) {
            Logger.err("HwGameBoxDownloadModel ", "onReceive intent or action is null, return");
            return;
        }
        String format = String.format(Locale.ENGLISH, "onReceive intent=%s", intent);
        Logger.info("HwGameBoxDownloadModel ", format);
        String action = intent.getAction().trim();
        // A new DownloadInfo is built for each intent and tagged with download type 5, so no state
        // carries over between broadcasts; whichever handler runs fills this one object.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadType(5);
        // Dispatch by action; most actions are only handled when the game box supports launcher downloads
        switch (action) {
            // Cloud-cache deletion, status reports and the launcher's own deletedownload broadcast
            // run without the isHwGameBoxSupport check; the remaining actions are dropped when
            // support is missing.
            case "com.huawei.launcher.intent.action.deletecloudCache":
                handleDeleteCloudCacheAction(intent, downloadInfo);
                break;
            case "com.huawei.gamebox.service.downloadservice.Receiver":
            case "com.huawei.gamebox.service.downloadservice.progress.Receiver":
                if (isHwGameBoxSupport(context)) {
                    handleProgressAction(context, intent, downloadInfo);
                }
                break;
            case "com.huawei.gamebox.service.DownloadAgent.StatusReport":
                handleStatusReportAction(context, intent, downloadInfo);
                break;
            case "com.huawei.launcher.intent.action.gamebox.installanmiend":
                if (isHwGameBoxSupport(context)) {
                    handleInstallanmiendAction(context, intent, downloadInfo);
                }
                break;
            case "com.huawei.gamebox.intent.action.downloadmanager":
                // A missing command extra defaults to 3, so an intent without it is treated like
                // command 3; any other command is ignored here.
                if (isHwGameBoxSupport(context) && IntentUtils.getIntentIntExtra(intent, "command", 3) == 3) {
                    handleDeleteDownAction(intent, downloadInfo);
                }
                break;
            case "com.huawei.gamebox.service.installerservice.Receiver":
                if (isHwGameBoxSupport(context)) {
                    handleInstallAction(context, intent, downloadInfo);
                }
                break;
            case "com.huawei.launcher.intent.action.gamebox.deletedownload":
                handleDeleteDownAction(intent, downloadInfo);
                break;
            default:
                break;
        }
        // Reached for every action, handled or not, so the parent receiver sees the intent after
        // this class has pushed its own update.
        super.onReceive(context, intent);
    }

    /**
     * Maps a progress-broadcast status onto downloadInfo, whose oper handleProgressAction already
     * set to 1. Statuses 1, 16 and 2 (below full progress) change only the title, so they keep
     * oper 1. Any status outside 0–6 and 16 returns false, and the caller then skips the update.
     */
    private boolean handleDownloadInfoByProgressAction(Context context, int status, DownloadInfo downloadInfo, Bundle bundle) {
        String format = String.format(Locale.ENGLISH, "handleDownloadInfoByProgressAction op:%d", Integer.valueOf(status));
        Logger.info("HwGameBoxDownloadModel ", format);
        boolean isKnownStatus = true;
        switch (status) {
            case 0:
                downloadInfo.buildOper(0);
                downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_wait));
                break;
            case 1:
                downloadInfo.setDownloadTitle(context.getResources().getString(R.string.download_ready));
                break;
            case 2:
                downloadInfo.setDownloadTitle(context.getResources().getString(R.string.download_start));
                // Progress comes from the bundle's progress_ int via DataProcessUtil.getPercent;
                // once it reaches 1.0 the oper becomes 2 instead of staying at 1.
                downloadInfo.setProgress(DataProcessUtil.getPercent(IntentUtils.getInt(bundle, "progress_")));
                if (downloadInfo.getProgress() >= 1.0f) {
                    downloadInfo.buildOper(2);
                    break;
                }
                break;
            case 3:
                downloadInfo.buildOper(3);
                break;
            case 4:
                downloadInfo.buildOper(2);
                downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_start));
                break;
            case 5:
                downloadInfo.buildOper(5);
                break;
            case 6:
                downloadInfo.buildOper(4);
                downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_pause));
                break;
            default:
                isKnownStatus = false;
                break;
        }
        // Status 16 has no case above, so it first lands in default; this branch then accepts it
        // as known and gives it the download_start title.
        if (!isKnownStatus && status == 16) {
            downloadInfo.setDownloadTitle(context.getResources().getString(R.string.download_start));
            return true;
        }
        return isKnownStatus;
    }

    /**
     * Same idea for status reports, but every case sets its own oper. Statuses 2 and 16 share the
     * tail: taskStatus 2 breaks out of the switch and ends with oper 1 and the download_start
     * title, exactly like 16. Unlisted values return false, including the -100 default from
     * handleStatusReportAction.
     */
    private boolean handleDownloadInfoByTaskStatus(Context context, int taskStatus, DownloadInfo downloadInfo) {
        if (taskStatus != 16) {
            switch (taskStatus) {
                case 0:
                    downloadInfo.buildOper(0);
                    downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_wait));
                    return true;
                case 1:
                    downloadInfo.buildOper(1);
                    downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_ready));
                    return true;
                case 2:
                    break;
                case 3:
                    downloadInfo.buildOper(3);
                    return true;
                case 4:
                    downloadInfo.buildOper(2);
                    downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_start));
                    return true;
                case 5:
                    downloadInfo.buildOper(5);
                    return true;
                case 6:
                    downloadInfo.buildOper(4);
                    downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_pause));
                    return true;
                default:
                    return false;
            }
        }
        downloadInfo.buildOper(1);
        downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_start));
        return true;
    }

    /**
     * Reads the whole task from the downloadtask.all bundle; without that bundle nothing is
     * updated and false is returned.
     */
    private boolean handleProgressAction(Context context, Intent intent, DownloadInfo downloadInfo) {
        Bundle intentBundleExtra = IntentUtils.getIntentBundleExtra(intent, "downloadtask.all");
        if (intentBundleExtra == null) {
            Logger.warn("HwGameBoxDownloadModel ", "get getBundleExtra with downloadtask all return null!");
            return false;
        }
        // The downloadtask.status extra (default 2) wins over the bundle's status_ when they
        // disagree. For example, extra 6 with status_ 4 maps through 6, giving oper 4 and the
        // pause title.
        int status = IntentUtils.getIntentIntExtra(intent, "downloadtask.status", 2);
        int bundleStatus = intentBundleExtra.getInt("status_");
        if (status != bundleStatus) {
            Logger.warn("HwGameBoxDownloadModel ", "the download status from downloadall is different from downloadtaskstatus, use downloadtaskstatus!status from downloadall is:" + bundleStatus + " downloadtaskstatus is:" + status);
        } else {
            status = bundleStatus;
        }
        downloadInfo.buildDownloadId(intentBundleExtra.getString("packageName_"));
        // Oper 1 is a baseline that handleDownloadInfoByProgressAction overwrites only for the
        // statuses that set their own oper.
        downloadInfo.buildOper(1);
        downloadInfo.setAppName(intentBundleExtra.getString("name_"));
        downloadInfo.setIconUrl(intentBundleExtra.getString("iconUrl_"));
        boolean isActionValid = handleDownloadInfoByProgressAction(context, status, downloadInfo, intentBundleExtra);
        if (isActionValid) {
            handleDownloadUpdated(downloadInfo);
        } else {
            Logger.info("HwGameBoxDownloadModel ", String.format(Locale.ENGLISH, "isActionValid is false. the op is:%d", Integer.valueOf(status)));
        }
        return isActionValid;
    }

    /**
     * returncode defaults to 0, so a report without it counts as success. Codes other than -2, -1
     * and 0 are only logged, and so is a report with an empty package name.
     */
    private void handleStatusReportAction(Context context, Intent intent, DownloadInfo downloadInfo) {
        int returnCode = IntentUtils.getIntentIntExtra(intent, "returncode", 0);
        String packageName = IntentUtils.getIntentStringExtra(intent, "packagename", "");
        int taskStatus = IntentUtils.getIntentIntExtra(intent, "status", -100);
        String format = String.format(Locale.ENGLISH, "returnCode:%d,packageName:%s,taskStatus:%d", Integer.valueOf(returnCode), packageName, Integer.valueOf(taskStatus));
        Logger.info("HwGameBoxDownloadModel ", format);
        if (DataProcessUtil.isStringEmpty(packageName)) {
            return;
        }
        if (returnCode == -2) {
            handleStatusReportContinuefailAction(context, downloadInfo, packageName);
        } else if (returnCode == -1) {
            handleStatusReportParaErrorAction(downloadInfo, packageName);
        } else if (returnCode == 0) {
            handleStatusReportSuccessAction(context, downloadInfo, packageName, taskStatus);
        }
    }

    /**
     * Forces oper 4 with the pause title whatever state the icon had, and shows the
     * download_not_network toast before pushing the update.
     */
    private void handleStatusReportContinuefailAction(Context context, DownloadInfo downloadInfo, String downloadId) {
        downloadInfo.buildDownloadId(downloadId);
        downloadInfo.buildOper(4);
        downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_pause));
        String format = String.format(Locale.ENGLISH, "continue download fail, the downloadid is:%s", downloadId);
        Logger.info("HwGameBoxDownloadModel ", format);
        LauncherApplication.showToast(R.string.download_not_network, Toast.LENGTH_SHORT);
        handleDownloadUpdated(downloadInfo);
    }

    /**
     * Sets oper 3 and shows the download_not_exist toast; unlike the path above, no title is set.
     */
    private void handleStatusReportParaErrorAction(DownloadInfo downloadInfo, String downloadId) {
        downloadInfo.buildDownloadId(downloadId);
        downloadInfo.buildOper(3);
        String format = String.format(Locale.ENGLISH, "continue download fail, the downloadid is:%s,para error, delete download from desk and databases!", downloadId);
        Logger.warn("HwGameBoxDownloadModel ", format);
        LauncherApplication.showToast(R.string.download_not_exist, Toast.LENGTH_SHORT);
        handleDownloadUpdated(downloadInfo);
    }

    /**
     * Pushes an update only when the mapped oper differs from the status saved for this package in
     * the idle-apps list. A package with no saved entry, or one whose saved status matches,
     * produces no update.
     */
    private void handleStatusReportSuccessAction(Context context, DownloadInfo downloadInfo, String downloadId, int taskStatus) {
        downloadInfo.setDownloadId(downloadId);
        if (handleDownloadInfoByTaskStatus(context, taskStatus, downloadInfo)) {
            DownloadCutInfo findDownloadInfo = getAllIdleAppsList().findDownloadInfo(getAllIdleAppsList().getAllAppData(), downloadInfo.getDownloadId(), downloadInfo.getUser());
            if (findDownloadInfo != null && findDownloadInfo.getDownloadStatus() != downloadInfo.getOper()) {
                // A status report carries no progress for statuses 16 and 2, so the saved progress
                // is copied in rather than sending the update without one.
                if (taskStatus == 16 || taskStatus == 2) {
                    downloadInfo.setProgress(findDownloadInfo.getDownloadProgress());
                }
                String format = String.format(Locale.ENGLISH, "download status is different from saved status,download status:%d,saved download status:%d", Integer.valueOf(taskStatus), Integer.valueOf(findDownloadInfo.getDownloadStatus()));
                Logger.warn("HwGameBoxDownloadModel ", format);
                handleDownloadUpdated(downloadInfo);
                return;
            }
            return;
        }
        String format = String.format(Locale.ENGLISH, "control download success, isActionValid is false, download status is:%d", Integer.valueOf(downloadInfo.getOper()));
        Logger.warn("HwGameBoxDownloadModel ", format);
    }

    /**
     * Needs a non-empty packagename extra, then sets oper 12 with the download_installing title;
     * sendInstallSuccessStatusBroadCast sends this action locally for command 15.
     */
    private void handleInstallanmiendAction(Context context, Intent intent, DownloadInfo downloadInfo) {
        downloadInfo.setDownloadId(IntentUtils.getIntentStringExtra(intent, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadInfo.getDownloadId())) {
            Logger.err("HwGameBoxDownloadModel ", "handleInstallanmiendAction downloadid is null or empty.");
            return;
        }
        downloadInfo.buildOper(12);
        downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_installing));
        handleDownloadUpdated(downloadInfo);
    }

    /**
     * Serves both the launcher's deletedownload broadcast and the game box's downloadmanager
     * command 3. It removes the package through KidsModeAppUtils before pushing oper 3.
     */
    private void handleDeleteDownAction(Intent intent, DownloadInfo downloadInfo) {
        downloadInfo.setDownloadId(IntentUtils.getIntentStringExtra(intent, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadInfo.getDownloadId())) {
            Logger.err("HwGameBoxDownloadModel ", " handleDeleteDownAction downloadid is null or empty.");
            return;
        }
        KidsModeAppUtils.removePackage(downloadInfo.getDownloadId());
        downloadInfo.setOper(3);
        handleDownloadUpdated(downloadInfo);
    }

    private void handleDeleteCloudCacheAction(Intent intent, DownloadInfo downloadInfo) {
        downloadInfo.setDownloadId(IntentUtils.getIntentStringExtra(intent, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadInfo.getDownloadId())) {
            Logger.err("HwGameBoxDownloadModel ", "handleDeleteCloudCacheAction downloadid is null or empty.");
            return;
        }
        // Oper 21 is pushed with only the download id set; no title or progress goes with it.
        downloadInfo.setOper(21);
        handleDownloadUpdated(downloadInfo);
    }

    private void handleInstallAction(Context context, Intent intent, DownloadInfo downloadInfo) {
        downloadInfo.setDownloadId(IntentUtils.getIntentStringExtra(intent, "packagename", ""));
        if (DataProcessUtil.isStringEmpty(downloadInfo.getDownloadId())) {
            Logger.err("HwGameBoxDownloadModel ", "handleInstallAction downloadid is null or empty.");
            return;
        }
        // status defaults to -1, so a missing extra is treated like the failure codes -2 and -1
        // and yields oper 13. Statuses 0 and 1 both give oper 10 and differ only in title
        // (installwait versus installing), and any other status pushes nothing.
        int status = IntentUtils.getIntentIntExtra(intent, "status", -1);
        boolean shouldUpdate = true;
        if (status != -2 && status != -1) {
            if (status == 0) {
                downloadInfo.buildOper(10);
                downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_installwait));
            } else if (status != 1) {
                shouldUpdate = false;
            } else {
                downloadInfo.buildOper(10);
                downloadInfo.buildDownloadTitle(context.getResources().getString(R.string.download_installing));
            }
        } else {
            downloadInfo.buildOper(13);
        }
        if (shouldUpdate) {
            handleDownloadUpdated(downloadInfo);
        }
    }

    /**
     * Replaces the icon only when the idle-apps list asks for it, the icon URL is non-empty and a
     * bitmap decodes. The conditions are ordered so the content-provider fetch runs last. A null
     * downloadInfo or any failure leaves the current icon and the changed flag untouched.
     */
    @Override // com.huawei.android.launcher.download.LauncherDownloadModel
    protected void getDownloadIcon(Context context, DownloadInfo downloadInfo) {
        Bitmap icon;
        if (downloadInfo != null && getAllIdleAppsList().isNeedUpdateDownloadAppIcon(downloadInfo) && !TextUtils.isEmpty(downloadInfo.getIconUrl()) && (icon = getDownloadAppIcon(downloadInfo.getIconUrl(), downloadInfo.getDownloadId()).orElse(null)) != null) {
            downloadInfo.setIsDownloadIconChanged(true);
            downloadInfo.setDownloadIcon(icon);
        }
    }

    /**
     * Fetches the image bytes through IconBitmapUtils, passing both the game box image content URI
     * and the icon URL. Null or empty bytes give an empty Optional. Undecodable data does too,
     * because BitmapFactory.decodeByteArray returns null for it.
     */
    private Optional<Bitmap> getDownloadAppIcon(String iconUrl, String downloadAppId) {
        byte[] imageFromDownloadUrl = IconBitmapUtils.getImageFromDownloadUrl("content://com.huawei.gamebox.imageservice.CONTENT_URI/itemV2/", iconUrl);
        String format = String.format(Locale.ENGLISH, "BITMAPURL:%s, iconUrl:%s", "content://com.huawei.gamebox.imageservice.CONTENT_URI/itemV2/", iconUrl);
        Logger.info("HwGameBoxDownloadModel ", format);
        if (imageFromDownloadUrl == null || imageFromDownloadUrl.length <= 0) {
            String format2 = String.format(Locale.ENGLISH, "getDownloadAppIcon failed, downloadAppId:%s", downloadAppId);
            Logger.err("HwGameBoxDownloadModel ", format2);
            return Optional.empty();
        }
        return Optional.ofNullable(BitmapFactory.decodeByteArray(imageFromDownloadUrl, 0, imageFromDownloadUrl.length));
    }

    /**
     * Control entry point; the message is recorded in ExceptionMonitor before dispatch. Commands
     * 15 and 17 become local broadcasts whose actions onReceive dispatches, while 3, 6 and 16 go
     * to the game box service; any other command does nothing. A null context or package name
     * returns at once, and exceptions from sending are logged, never rethrown.
     */
    public static void sendDownloadStatusBroadCast(Context context, int controlCommand, String packageName, UserHandleCompat userHandleCompat) {
        if (context == null || packageName == null) {
            return;
        }
        try {
            String format = String.format(Locale.ENGLISH, "sendDownloadStatusBroadCast control download:%s,the command is:%d", packageName, Integer.valueOf(controlCommand));
            Logger.info("HwGameBoxDownloadModel ", format);
            ExceptionMonitor.getInstance().record(format);
            if (controlCommand == 15) {
                sendInstallSuccessStatusBroadCast(context, packageName);
            } else if (controlCommand == 17) {
                sendDeleteDownLoadStatusBroadCast(context, packageName);
            } else if (controlCommand == 3 || controlCommand == 6 || controlCommand == 16) {
                sendOtherDownLoadStatusBroadCast(context, packageName, controlCommand, userHandleCompat);
            }
        } catch (SecurityException e) {
            Logger.err("HwGameBoxDownloadModel ", "while sendDownloadStatusBroadCast SecurityException has occured");
        } catch (IllegalStateException e) {
            Logger.err("HwGameBoxDownloadModel ", "while sendDownloadStatusBroadCast IllegalStateException has occured");
        } catch (Exception e) {
            Logger.err("HwGameBoxDownloadModel ", "while sendDownloadStatusBroadCast exception has occured");
        }
    }

    private static void sendInstallSuccessStatusBroadCast(Context context, String packageName) {
        Intent intent = new Intent("com.huawei.launcher.intent.action.gamebox.installanmiend");
        intent.putExtra("packagename", packageName);
        // LocalBroadcastManager delivers only within this process, to receivers registered with it
        // for this action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendDeleteDownLoadStatusBroadCast(Context context, String packageName) {
        Intent intent = new Intent("com.huawei.launcher.intent.action.gamebox.deletedownload");
        intent.putExtra("packagename", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendOtherDownLoadStatusBroadCast(Context context, String packageName, int command, UserHandleCompat userHandleCompat) {
        // An already installed package needs no download control. The icon is told to drop the
        // download instead, through the same local deletedownload broadcast used for command 17.
        if (PackageManagerHelper.isAppInstalled(context, new UserAppPackage(packageName, userHandleCompat))) {
            String format = String.format(Locale.ENGLISH, "when control the download of package,but the package:%s has installed.", packageName);
            Logger.warn("HwGameBoxDownloadModel ", format);
            sendDeleteDownLoadStatusBroadCast(context, packageName);
            return;
        }
        Intent intent = new Intent("com.huawei.gamebox.intent.action.downloadmanager");
        intent.putExtra("packagename", packageName);
        // Setting the package makes the service intent explicit, which Android requires for
        // startService from API 21 on.
        intent.setPackage("com.huawei.gamebox");
        // Map launcher control commands to the game box download manager commands
        if (command == 3) {
            intent.putExtra("command", 3);
        } else if (command == 6) {
            intent.putExtra("command", 1);
        } else {
            // From sendDownloadStatusBroadCast only 16 reaches this branch, so it is sent as game
            // box command 2, while 6 above becomes 1.
            intent.putExtra("command", 2);
        }
        // startService can throw SecurityException, or IllegalStateException when background
        // starts are not allowed; sendDownloadStatusBroadCast catches both.
        context.startService(intent);
    }

    /**
     * True only when the installed game box declares higame_support_function metadata with bit 0
     * set. A value of 3 gives 3 & 1 = 1 and passes, while 2 gives 0 and fails. A missing key reads
     * as 0. An absent package throws NameNotFoundException. Both cases return false.
     */
    public static boolean isHwGameBoxSupport(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Without GET_META_DATA, metaData would be null.
            PackageItemInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.huawei.gamebox", PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData == null) {
                    return false;
                }
                if ((applicationInfo.metaData.getInt("higame_support_function") & 1) != 0) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err("HwGameBoxDownloadModel ", "NameNotFoundException exception.");
            return false;
        } catch (NumberFormatException e) {
            Logger.err("HwGameBoxDownloadModel ", "NumberFormatException exception.");
            return false;
        }
    }

    /**
     * Toggles a downloading icon. Status 1 sends command 6 (game box command 1) and switches the
     * icon to 4 with the pause title. Status 4 sends command 16 (game box command 2) and switches
     * it back to 1 with the start title. The icon changes at once without waiting for the game
     * box, each branch reports its own event id with the package name, and other statuses do
     * nothing.
     */
    public static void sendStatusToHwGameBox(Context context, BubbleTextView bubbleTextView, DownloadCutInfo downloadCutInfo) {
        if (context == null || bubbleTextView == null || downloadCutInfo == null) {
            return;
        }
        if (bubbleTextView.getDownloadStatus() == 1) {
            sendDownloadStatusBroadCast(context, 6, downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser());
            bubbleTextView.setDownloadStatusAndTitle(4, context.getResources().getString(R.string.download_pause));
            LauncherReporter.reportData(context, 1059, "{\"packageName\":\"%s\"}", downloadCutInfo.getDownloadAppId());
        } else if (bubbleTextView.getDownloadStatus() == 4) {
            sendDownloadStatusBroadCast(context, 16, downloadCutInfo.getDownloadAppId(), downloadCutInfo.getUser());
            bubbleTextView.setDownloadStatusAndTitle(1, context.getResources().getString(R.string.download_start));
            LauncherReporter.reportData(context, 929, "{\"packageName\":\"%s\"}", downloadCutInfo.getDownloadAppId());
        }
    }
}
