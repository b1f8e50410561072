/*
 * Turns broadcasts from the cloud-backup restore service into DownloadInfo updates handed to
 * handleDownloadUpdated, and sends download commands back to that service. Restore state is kept
 * on disk under the app data directory's files folder: a marker file whose presence means a
 * restore is running, and a restoreOrder file holding package names joined by "###". Two static
 * maps are shared by all callers: positions to package names, filled by addDownloadAppInfo and
 * flushed by saveCloudBackupData, and package names to icon URLs, rebuilt by
 * initCloudDownloadAppList. Callers add entries first, then call backupRecoverComplement (which
 * writes only while the marker exists), and later read the list back with getCloudBackupData.
 */
package com.huawei.android.launcher.download;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 下载广播接收中心
 */
public class HwCloudBackupDownloadModel extends LauncherDownloadModel {
    private static final String TAG = "HwCloudBackupDownloadModel";

    /**
     * Name of the marker file; isInCloudBackup looks only at whether it exists, never at its
     * content.
     */
    private static final String FLAG_MARK_CLOUDBACKUP = "/cloudbackup";

    /**
     * Folder under getDataDir that holds both the marker and the order file; markCloudBackup and
     * saveCloudBackupData create it when it is absent.
     */
    private static final String MARKED_FILE_PATH = "/files";

    private static final String RESTORE_ORDER_FILE = "/restoreOrder";

    /**
     * Separator used for both writing and splitting the order file, so the round trip keeps only
     * package names that do not themselves contain it.
     */
    private static final String CLOUDBACKUP_DATA_SPLIT_STR = "###";

    /**
     * Keyed by position; valueAt walks keys in ascending order, so the saved order follows
     * positions, not insertion order, and reusing a position replaces the earlier name.
     */
    private static SparseArray<String> sCloudBackupDownloadApps = new SparseArray<>();

    /**
     * Package name to icon URL; getAppsFromCloudbackup hands out this same map, so callers see
     * each later rebuild.
     */
    private static Map<String, String> sCloudAppList = new HashMap<>(16);

    HwCloudBackupDownloadModel(LauncherApplication launcherApplication, IconCache iconCache) {
        super(launcherApplication, iconCache);
    }

    /**
     * Handle the broadcast received.
     *
     * @param context current context.
     * @param intent broadcast received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here also skips super.onReceive, so the base class never sees an intent with
        // no action.
        if (intent == null || intent.getAction() == null) {
            Logger.err(TAG, "intent or action is null");
            return;
        }
        String action = intent.getAction();
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "onReceive intent : %s, action : %s", intent, action));

        // Every branch below fills this one info of download type 3, except the cancel branch,
        // which builds its own.
        DownloadInfo downloadInfo = new DownloadInfo().buildDownloadType(3);
        if ("com.huawei.hidisk.cloudbackup.downloadservice.progress.Receiver".equals(action)
            || "com.huawei.hidisk.cloudbackup.downloadservice.Receiver".equals(action)) {
            handleProgressAciton(context, intent, downloadInfo);
        } else if ("com.huawei.hidisk.cloudbackup.installerservice.Receiver".equals(action)) {
            handleInstallAction(context, intent, downloadInfo);
        } else if ("com.huawei.hidisk.cloudbackup.downloadservice.cancelrestore".equals(action)) {
            // The marker is removed before the clear update is sent, so isInCloudBackup already
            // returns false to anything reacting to that update.
            markCloudBackup(context, false);
            handleClearAction();
        } else if ("com.huawei.launcher.intent.action.cloudbackup.installanmiend".equals(action)) {
            handleInstallanmiendAction(context,intent,downloadInfo);
        }
        // Runs for every non-null action, including ones matched by none of the branches above.
        super.onReceive(context, intent);
    }

    /**
     * Maps the service's status_ code to an oper and title; returning false for an unknown code
     * tells the caller to send no update. Statuses 1 and 2 keep the oper of 1 that the caller
     * preset, unless progress reaches 1.
     */
    private boolean handleDownloadInfoByProgressAction(Context context, DownloadInfo dInfo, Bundle bundle) {
        int operation = bundle.getInt("status_");
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "handleProgressAciton operation : %d", operation));
        String tips;

        switch (operation) {
            case 0:
                dInfo.buildOper(0)
                    .buildDownloadTitle(context.getResources().getString(R.string.download_wait));
                break;

            case 1:
                tips = context.getResources().getString(R.string.download_ready);
                dInfo.setDownloadTitle(tips);
                break;

            case 4:
                dInfo.buildOper(2).
                    buildDownloadTitle(context.getResources().getString(R.string.download_start));
                break;

            case 6:
                dInfo.buildOper(4).
                    buildDownloadTitle(context.getResources().getString(R.string.download_pause));
                break;

            // progress_ is read as a whole percentage: 45 becomes 0.45f, and 100 becomes 1.0f,
            // which moves oper to 2. A missing key reads as 0 and gives 0.0f.
            case 2:
                dInfo.buildDownloadTitle(context.getResources().getString(R.string.download_start)).setProgress(bundle.getInt("progress_") / 100.0f);
                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "handleProgressAciton download progress: %f", dInfo.getProgress()));

                if (dInfo.getProgress() >= 1.0f) {
                    dInfo.setOper(2);
                }
                break;

            // These four statuses share oper 5 and leave the title unset.
            case 3:
            case 5:
            case 7:
            case 8:
                dInfo.setOper(5);
                break;

            default:
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "isActionValid is false, the operation is: %d", operation));
                return false;
        }
        return true;
    }

    /**
     * Serves both the progress action and the plain download action, which carry the same
     * DownloadTask bundle.
     */
    private boolean handleProgressAciton(Context context, Intent intent, DownloadInfo dInfo) {
        Bundle downloadTask = IntentUtils.getIntentBundleExtra(intent, "DownloadTask");
        if (downloadTask == null) {
            Logger.err(TAG, "get DownloadTask bundle is null");
            return false;
        }

        // packageName_ becomes the download id, and oper 1 is the default that the status mapping
        // may override.
        dInfo.buildDownloadId(downloadTask.getString("packageName_")).buildOper(1);
        boolean result = handleDownloadInfoByProgressAction(context, dInfo, downloadTask);

        if (result) {
            handleDownloadUpdated(dInfo);
        }
        return result;
    }

    private void handleInstallAction(Context context, Intent intent, DownloadInfo dInfo) {
        String packageName = IntentUtils.getIntentStringExtra(intent, "packagename", "");
        // Rejects a missing package name and also a name made only of whitespace.
        if (packageName == null || packageName.trim().length() == 0) {
            Logger.err(TAG, "install intent packagename is invalid!");
            return;
        }

        dInfo.setDownloadId(packageName);
        // A missing status reads as -1, which maps to oper 13 with no title.
        int op = IntentUtils.getIntentIntExtra(intent, "status", -1);
        String logTips = String.format(Locale.ENGLISH, "handleInstallAction packageName = %s, op = %d", packageName, op);
        Logger.info(TAG, logTips);
        switch (op) {
            case -1:
                dInfo.buildOper(13);
                break;
            case 0:
                dInfo.buildOper(10)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_installwait));
                break;
            case 1:
                dInfo.buildOper(10)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
                break;
            // Same title as status 1 but oper 12, the oper the install-end action also uses.
            case 2:
                dInfo.buildOper(12)
                        .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
                break;
            // An unrecognised status returns here, so no update is sent.
            default:
                return;
        }
        handleDownloadUpdated(dInfo);
    }

    /**
     * The clear update carries no download id, so it is not tied to any single package.
     */
    private void handleClearAction() {
        handleDownloadUpdated(new DownloadInfo().buildDownloadType(3)
            .buildOper(24));
    }

    /**
     * Receives the broadcast that sendDownloadStatusBroadCast sends for status 13, and reports it
     * as oper 12 with the installing title.
     */
    private void handleInstallanmiendAction(Context context, Intent intent, DownloadInfo dInfo) {
        String packageName = IntentUtils.getIntentStringExtra(intent, "packagename", "");
        dInfo.setDownloadId(packageName);
        // Checked after setting the id, so the test uses what DataProcessUtil.isStringEmpty treats
        // as empty.
        if (DataProcessUtil.isStringEmpty(dInfo.getDownloadId())) {
            Logger.err(TAG, "handleInstallanmiendAction downloadid is null or empty.");
            return;
        }
        dInfo.buildOper(12)
                .buildDownloadTitle(context.getResources().getString(R.string.download_installing));
        handleDownloadUpdated(dInfo);
    }

    /**
     * Send broadcast for download status.
     *
     * @param context for get cloud download process bar status
     * @param sendStatus status of down load
     * @param packageName the pkg being downloaded
     * @param serialNumber user of the package
     */
    public static void sendDownloadStatusBroadCast(Context context, int sendStatus,
        String packageName, UserHandleCompat serialNumber) {
        // Statuses 1 to 3 start the restore service with a command. Status 13 sends the
        // install-end broadcast that onReceive handles in this class. Every other status does
        // nothing.
        if (context == null) {
            Logger.err(TAG, "sendDownloadStatusBroadCast context is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "send broadcast packageName : %s, sendStatus : %d", packageName, sendStatus));
        switch (sendStatus) {
            case 1:
            case 2:
            case 3:
                Intent intent = new Intent("com.huawei.hidisk.intent.action.cloudbackup.downloadmanager");
                intent.putExtra("packagename", packageName);
                intent.setPackage("com.huawei.hidisk");
                // An app already installed for that user is sent command 4 instead of its status,
                // for example status 2 for an installed package sends 4.
                if (PackageManagerHelper.isAppInstalled(context,
                    new UserAppPackage(packageName, serialNumber))) {
                    intent.putExtra("command", 4);
                } else {
                    intent.putExtra("command", sendStatus);
                }
                try {
                    context.startService(intent);
                } catch (SecurityException securityException) {
                    Logger.info(TAG, "sendDownloadStatusBroadCast startService Exception");
                }
                break;
            case 13:
                Intent installFinish = new Intent("com.huawei.launcher.intent.action.cloudbackup.installanmiend");
                installFinish.putExtra("packagename", packageName);
                context.sendBroadcast(installFinish);
                break;
            default:
                break;
        }
    }

    /**
     * 标记在恢复中
     *
     * @param context context to open file
     * @param create mark source data
     */
    public static void markCloudBackup(Context context, boolean create) {
        // A failed mkdir is only logged; the later create or delete then fails too and logs its
        // own error.
        if (context == null) {
            return;
        }

        String cloudbackupPath = context.getDataDir().getAbsolutePath() + MARKED_FILE_PATH;
        File originPath = new File(cloudbackupPath);
        if (!originPath.exists() && !originPath.mkdir()) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                "markCloudBackup mkdir not successful"));
        }
        File file = new File(cloudbackupPath + FLAG_MARK_CLOUDBACKUP);

        // Creating leaves an existing marker as it is, and deleting a marker that is absent is not
        // an error.
        if (create) {
            // Create if the file does not exist
            createNewFile(file);
        } else {
            // delete if the file is exist
            if (file.exists() && !file.delete()) {
                Logger.err(TAG, "markCloudBackup del not successful!");
            }
        }
    }

    /**
     * Does nothing when the file exists; both a false return and an IOException are only logged.
     */
    private static void createNewFile(File file) {
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Logger.err(TAG, "markCloudBackup createNewFile not successful!");
                }
            } catch (IOException e) {
                Logger.err(TAG, "markCloudBackup target file create error");
            }
        }
    }

    /**
     * 是否在恢复中
     *
     * @param context context to open file
     * @return true or false
     */
    public static boolean isInCloudBackup(Context context) {
        // A null context counts as not restoring.
        if (context == null) {
            return false;
        }
        String toMarkCloudBackup =
            context.getDataDir().getAbsolutePath() + MARKED_FILE_PATH + FLAG_MARK_CLOUDBACKUP;
        File file = new File(toMarkCloudBackup);

        return file.exists();
    }

    /**
     * 记录恢复正在下载数据
     *
     * @param context context to open file
     */
    public static void saveCloudBackupData(Context context) {
        // Deleting and recreating the file empties it, so the append in doSaveCloudBackupData
        // writes the only content. If creation throws, the method returns before
        // doSaveCloudBackupData runs, so the pending entries are kept and not cleared.
        if (context == null) {
            Logger.err(TAG, "saveCloudBackupData context is null");
            return;
        }

        String restoreOrderPath = context.getDataDir().getAbsolutePath() + MARKED_FILE_PATH;
        File originPath = new File(restoreOrderPath);
        if (!originPath.exists() && !originPath.mkdir()) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                "saveCloudBackupData mkdir not successful"));
        }

        File file = new File(restoreOrderPath + RESTORE_ORDER_FILE);

        try {
            if (file.exists() && !file.delete()) {
                Logger.err(TAG, "saveCloudBackupData delete file not successful!");
            }
            if (!file.createNewFile()) {
                Logger.err(TAG, "saveCloudBackupData create file not successful!");
            }
        } catch (IOException e) {
            Logger.err(TAG, "saveCloudBackupData target file create error");
            return;
        }

        doSaveCloudBackupData(file);
    }

    /**
     * Joins the names in key order with "###", for example positions {0: "a", 2: "b"} give
     * "a###b", and writes that with no line break.
     */
    private static void doSaveCloudBackupData(File file) {
        StringBuilder apps;
        int size = sCloudBackupDownloadApps.size();
        // With no pending names or no file, nothing is written and the file stays empty.
        if (size > 0 && file.exists()) {
            apps = new StringBuilder(256);
            for (int num = 0; num < size; num++) {
                apps.append(sCloudBackupDownloadApps.valueAt(num));
                if (num < sCloudBackupDownloadApps.size() - 1) {
                    apps.append(CLOUDBACKUP_DATA_SPLIT_STR);
                }
            }

            Logger.info(TAG, String.format(Locale.ENGLISH,
                "saveCloudBackupData apps : %s", apps));

            // Opened in append mode with the platform default charset, the same charset
            // getCloudBackupData reads with.
            try (OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(file, true),
                Charset.defaultCharset());
                 BufferedWriter bufferedWriter = new BufferedWriter(output)){
                bufferedWriter.write(apps.toString());
            } catch (FileNotFoundException e) {
                Logger.warn(TAG, "saveCloudBackupData. Illegal path.");
            } catch (IOException e) {
                Logger.warn(TAG, "saveCloudBackupData IOException.");
            } catch (Exception e) {
                Logger.warn(TAG, "saveCloudBackupData Exception.");
            }
        }
        // Runs on every path through this method, so the pending names are dropped even when the
        // write failed.
        sCloudBackupDownloadApps.clear();
    }

    /**
     * 获取正在下载的图标
     *
     * @param context context to get Icon
     * @param uri uri to open file
     * @return bitmap
     */
    public static Bitmap getDownloadIcon(Context context, String uri) {
        // The uri is appended directly to the provider authority, so it has to begin with "/" to
        // form a valid path. Any exception, a null descriptor, or data BitmapFactory cannot decode
        // gives null.
        Bitmap bitmap = null;
        if (context == null || TextUtils.isEmpty(uri)) {
            Logger.err(TAG, "getDownloadIcon context is null or url null");
            return bitmap;
        }
        try (ParcelFileDescriptor descriptor = context.
                getContentResolver().openFileDescriptor(Uri.parse("content://com.huawei.hidisk.cloudbackup.apprestore" + uri), "r")) {
            if (descriptor == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "getDownloadIcon descriptor error"));
            } else {
                bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
            }
        } catch (Exception e) {
            Logger.err(TAG, "getDownloadIcon throw error");
        }

        return bitmap;
    }

    /**
     * add DownloadApp Info,SparseArray<String>
     *
     * @param position position
     * @param packageName package name of the app
     */
    public static void addDownloadAppInfo(int position, String packageName) {
        // Writing a position that is already set replaces its package name.
        sCloudBackupDownloadApps.put(position, packageName);
    }

    /**
     * init Cloud backup downloagd app list
     *
     * @param context context to query the app list
     */
    public static void initCloudDownloadAppList(Context context) {
        // Both maps are cleared before the query, so after any failure they are empty rather than
        // stale.
        if (context == null) {
            Logger.err(TAG, "initCloudDownloadAppList context is null");
            return;
        }
        sCloudBackupDownloadApps.clear();
        sCloudAppList.clear();
        final String cloudBackupScheme = "content://com.huawei.hidisk.cloudbackup.apprestore";
        Uri uriCall = Uri.parse(cloudBackupScheme + "/applist");
        ContentProviderClient cloudData = null;
        Cursor cursor = null;

        try {
            // An unstable client lets this process survive the provider's process dying; the death
            // then shows up as DeadObjectException below.
            cloudData = context.getContentResolver().acquireUnstableContentProviderClient(uriCall);
            if (cloudData != null) {
                // Null projection, selection and sort order ask for every column of every row.
                cursor = cloudData.query(uriCall, null, null, null, null);
            }
            if (cursor != null) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "initCloudDownloadAppList cursor count : %d", cursor.getCount()));
                while (cursor.moveToNext()) {
                    // If a column is missing, getColumnIndex gives -1 and getString throws; the
                    // general catch then stops the loop, so later rows are lost.
                    String packageName =
                        cursor.getString(cursor.getColumnIndex("packageName"));
                    String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    Logger.info(TAG, String.format(Locale.ENGLISH,
                        "updateDownloadIcon packagename = %s", packageName));
                    if (TextUtils.isEmpty(packageName)) {
                        Logger.warn(TAG, "get applist for cloudbackup packagename is null!");
                        continue;
                    }
                    // A package listed twice keeps the icon URL of its last row.
                    sCloudAppList.put(packageName, iconUrl);
                }
            }
        } catch (DeadObjectException e) {
            Logger.err(TAG, "initCloudDownloadAppList huawei hidisk has died");
        } catch (Exception dbException) {
            Logger.info(TAG, "initCloudDownloadAppList db throw exception");
        } finally {
            // Closed in finally so neither the cursor nor the client is kept open after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
            if (cloudData != null) {
                cloudData.close();
            }
        }
    }

    /**
     * 读取记录的恢复下载数据
     *
     * @param context context to open file
     * @return app list
     */
    public static ArrayList<String> getCloudBackupData(Context context) {
        // A missing file gives an empty list. A file that exists but is empty gives a list with
        // one empty string, because splitting "" returns [""].
        if (context == null) {
            Logger.err(TAG, "getCloudBackupData context is null");
            return new ArrayList<>(0);
        }

        ArrayList<String> appList = new ArrayList<>(256);
        String restoreOrderPath = context.getDataDir().getAbsolutePath() + MARKED_FILE_PATH;
        File file = new File(restoreOrderPath + RESTORE_ORDER_FILE);
        String strTmp = "";

        if (file.exists()) {
            BufferedReader br = null;
            InputStreamReader reader = null;

            try {
                reader = new InputStreamReader(new FileInputStream(file), Charset.defaultCharset());
                br = new BufferedReader(reader);

                StringBuilder apps = new StringBuilder(256);
                // Lines are joined with nothing in between, so a line break never separates
                // entries; only "###" does.
                for (; (strTmp = br.readLine()) != null; ) {
                    apps.append(strTmp);
                }
                Logger.info(TAG, String.format(Locale.ENGLISH,
                    "getCloudBackupData apps = %s", apps));

                // For example "a###b" gives [a, b]; trailing empty pieces are dropped by split,
                // and surrounding whitespace is trimmed first.
                Collections.addAll(appList, apps.toString().trim().split(CLOUDBACKUP_DATA_SPLIT_STR));
            } catch (FileNotFoundException e) {
                Logger.err(TAG, "getCloudBackupData FileNotFoundException");
            } catch (IOException e) {
                Logger.err(TAG, "getCloudBackupData IOException");
            } catch (Exception e) {
                Logger.err(TAG, "get cloudbackup file error");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.err(TAG, "Exception when close reader.");
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Logger.err(TAG, "Exception when close br.");
                    }
                }
            }
        }

        return appList;
    }

    /**
     * 在恢复中时记录正在下载的数据
     *
     * @param context context to open file
     */
    public static void backupRecoverComplement(Context context) {
        // Outside a restore nothing is written, and the pending names stay in memory until a later
        // save or init clears them.
        if (!isInCloudBackup(context)) {
            // not in recover, return
            return;
        }

        saveCloudBackupData(context);
    }

    /**
     * Returns the shared static map itself rather than a copy, and the next
     * initCloudDownloadAppList clears it.
     */
    public static Map<String, String> getAppsFromCloudbackup() {
        return sCloudAppList;
    }
}
