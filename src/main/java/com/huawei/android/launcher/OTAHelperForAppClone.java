/*
 * Restores the stored data of apps listed in a secure setting into a cloned-app profile after a
 * system update, on the owner user only. handleOtaForAppClone is the entry point; it returns early
 * for the wrong user or an empty list, waits for an external card to mount if one is the primary,
 * and measures free space on a background thread before anything is copied. That measurement
 * reaches sHandler, which either calls handleOtaForAppClone again to start RestoreAppDataTask or
 * posts a failure notification. The task finds or creates the profile, copies each package's
 * folder from every writable volume, reports progress in a notification, then fixes icons and
 * clears the setting. A content observer on the same setting sets a cancel flag that the copy
 * loops check.
 */
package com.huawei.android.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.android.provider.SettingsEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class OTAHelperForAppClone {
    /**
     * Used only as the sHandler message code that carries the result of the background storage
     * check.
     */
    private static final int  OTA_STORAGE_AVAILABLE = 0x40000000;
    /**
     * Both notification IDs also serve as the type selector in sendTipsNotificaton, so one ID
     * always maps to one notification layout.
     */
    private static final int NOTIFICATION_ID_RESTORE_RUNNING = 0x10000000;
    private static final int NOTIFICATION_ID_RESTORE_FAILURE = 0x20000000;
    private static final int USER_OWNER = 0;
    // flag of StorageManagerEx.getVolumeList: volumes for writing
    private static final int VOLUME_FLAG_FOR_WRITE = 0x100;
    private static final int CLONE_PROFILE_FLAG = 0x04000000;
    private static final int TWINAPP_NAME_RES_ID = R.string.twinapp_name;
    private static final int RUNNING_TIP_RES_ID = R.string.twinapp_data_restore_running;
    /**
     * Semicolon-separated package names read for USER_OWNER; emptying it during a restore is what
     * SecureContentObserver treats as cancellation.
     */
    private static final String SETTINGS_SECURE_CLONE_APP_LIST = "clone_app_list";
    private static final String SETTINGS_SECURE_PRIMARYSD_EXTERNAL = "is_default_primarysd_external";
    private static final String SETTINGS_SECURE_USER_SETUP_COMPLETE = "user_setup_complete";
    private static final String PRIMARYSD_PERSIST_KEY = "persist.sys.primarysd";
    /**
     * Folder name under each writable volume root that holds one subfolder per listed package;
     * both the size count and the copy read from there.
     */
    private static final String TWINAPP = "_hwclone";
    private static final String SEMICOLON = ";";

    /**
     * Shared by getInstance, sHandler and the mount receiver, so they all act on the same state.
     */
    private static OTAHelperForAppClone single = null;
    /**
     * Runs on the main looper, so the storage result computed on a worker thread is handled on the
     * main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OTA_STORAGE_AVAILABLE:
                    if (null == single) {
                        break;
                    }
                    // A true result re-enters the full flow; storageAvailableForOta now returns
                    // false, which lets the restore task start.
                    if (single.isStorageAvailableForOTA) {
                        single.handleOtaForAppClone(false);
                    } else {
                        // not enough storage, send tips to notification bar
                        single.sendTipsNotificaton(NOTIFICATION_ID_RESTORE_FAILURE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private Context mContext;
    private String mCloneAppList;
    private UserManager mUserManager;
    private NotificationManager mNotificationManager;
    private StorageManager mStorageManager;
    private Notification.Builder mBuilder;
    /**
     * -1 means not measured yet; isStorageAvailableForOTA fills it once, and later calls reuse the
     * cached byte count.
     */
    private long mTotalSize = -1;
    /**
     * Same caching as mTotalSize: -1 until the system low-storage threshold for the data directory
     * has been fetched.
     */
    private long mMemLowThreshold = -1;
    /**
     * Running total, in bytes, of source file lengths handled by folderCopy; updateProgress turns
     * it into a percentage.
     */
    private long mMoveTotalSize;
    /**
     * Despite its name, this holds the last percentage passed to publishProgress, not a byte
     * count.
     */
    private long mHasMovedSize;
    /**
     * Set only by SecureContentObserver; the copy loops stop when they see it, and onPostExecute
     * uses it to choose between removing clone profiles and finishing.
     */
    private boolean mIsCancelled;
    private boolean mRegisted = false;
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Only ever set to true in this class, so after one start every later call to
     * handleOtaForAppClone shows the running toast instead of starting another task.
     */
    private boolean isOTARunning = false;

    private ContentObserver mObserver = null;
    /**
     * Starts true, so RestoreAppDataTask blocks after copying until setLoadingLocked(false) has
     * been called and the monitor is woken.
     */
    private boolean mWorkspaceLoading = true;
    private boolean hasHandleOta4CloneApp = false;
    /**
     * Written on a worker thread in storageAvailableForOta and read on the main thread by
     * sHandler.
     */
    private boolean isStorageAvailableForOTA = false;

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized OTAHelperForAppClone getInstance(Context context) {
        if (single == null) {
            single = new OTAHelperForAppClone(context);
        }
        return single;
    }

    private OTAHelperForAppClone(Context context) {
        mContext = context;
        mUserManager = context.getSystemService(UserManager.class);
        mNotificationManager = context.getSystemService(NotificationManager.class);
        mStorageManager = context.getSystemService(StorageManager.class);
        mBuilder = new Notification.Builder(context);
        // Read once here; onPostExecute later sets it to null, and from then on the empty-list
        // check ends every call.
        mCloneAppList = SettingsEx.Secure.getStringForUser(context.getContentResolver(),
                SETTINGS_SECURE_CLONE_APP_LIST, USER_OWNER);
    }

    /**
     * handle OTA for one time of startup
     */
    public void handOtaForCloneAppifNeeded() {
        // Guards against repeated launcher startups in one process; setHasHandleOtaForCloneApp can
        // clear the guard to allow another pass.
        if (!hasHandleOta4CloneApp) {
            hasHandleOta4CloneApp = true;
            handleOtaForAppClone(false);
        }
    }

    /**
     * handle OTA
     *
     * @param fromSystemAppUpgrage whether to show the running tip while storage is being evaluated
     * @return in clone-app flow
     */
    public boolean handleOtaForAppClone(boolean fromSystemAppUpgrage) {
        // check userid
        if (ContextEx.getUserId(mContext) != USER_OWNER) {
            // Every return from this method except the three false cases reports true, meaning the
            // clone-app flow has taken over: waiting for a mount, waiting for storage evaluation,
            // or already restoring.
            return false;
        }

        // check cloneapp list exists
        if (TextUtils.isEmpty(mCloneAppList)) {
            return false;
        } else {
            // default primary sdcard is external
            String persist = SystemPropertiesEx.get(PRIMARYSD_PERSIST_KEY, "0");
            // When the persistent property marks the external card as primary, the setting is
            // recorded and the restore is deferred; the next call then reads that setting below.
            if ("1".equals(persist)) {
                SettingsEx.Secure.putStringForUser(mContext.getContentResolver(),
                        SETTINGS_SECURE_PRIMARYSD_EXTERNAL, "true",
                        USER_OWNER);
                Logger.info("OTAHelperForAppClone", "default primary sd is external");
                return false;
            }
        }

        // check whether the default primary sdcard is external
        String defaultPrimarySD = SettingsEx.Secure.getStringForUser(mContext.getContentResolver(),
                SETTINGS_SECURE_PRIMARYSD_EXTERNAL,
                USER_OWNER);
        boolean primarySDExternal = "true".equals(defaultPrimarySD);
        StorageVolume[] volumes = StorageManagerEx.getVolumeList(ContextEx.getUserId(mContext),
                VOLUME_FLAG_FOR_WRITE);
        // Index 1 is taken as the external card, so this check applies only when at least two
        // writable volumes exist.
        if (primarySDExternal && volumes.length > 1) {
            if (!Environment.MEDIA_MOUNTED.equals(volumes[1].getState())) {
                // The external sdcard is not mounted yet, so regist sdcard mounted receiver
                registerSdMountedReceiver();
                // ExternalSdMountedBroadcastReceiver calls back into this method once a
                // non-emulated volume mounts.
                return true;
            }
        }

        // clone-app flow is running, ignore this call
        if (isOTARunning) {
            showOTARunningToast();
            return true;
        }

        // On the first pass this only schedules the size check and returns; the restore starts on
        // the second pass triggered from sHandler.
        if (storageAvailableForOta(fromSystemAppUpgrage)) {
            return true;
        }

        if (!isOTARunning) {
            isOTARunning = true;
            // Clears any earlier "not enough storage" notice, because this pass has passed the
            // storage check.
            mNotificationManager.cancel(NOTIFICATION_ID_RESTORE_FAILURE);

            // Registered before the task starts so that emptying the list during the copy is seen
            // as a cancel; onPostExecute unregisters it.
            mObserver = new SecureContentObserver(new Handler());
            ContentObserverUtil.registerContentObserver(mContext.getContentResolver(),
                    android.provider.Settings.Secure.getUriFor(
                            SETTINGS_SECURE_CLONE_APP_LIST), true, mObserver);

            // The context is passed as the task argument and becomes the current user for the
            // profile lookup and path rewriting.
            new RestoreAppDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);
        }
        return true;
    }

    /**
     * Returns true while the storage result is still pending, which makes the caller stop; it
     * returns false only once a background check has set the flag.
     */
    private boolean storageAvailableForOta(boolean fromSystemAppUpgrage) {
        //if isStorageAvailableForOTA is false, re-evaluate it
        if (!isStorageAvailableForOTA) {
            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                // The check is skipped once a restore is running, so a late worker cannot post
                // another message that would re-enter the flow.
                if (isOTARunning) {
                    return;
                }
                isStorageAvailableForOTA = isStorageAvailableForOTA();
                // Removing pending messages first means at most one queued result, the newest, is
                // handled.
                sHandler.removeMessages(OTA_STORAGE_AVAILABLE);
                sHandler.sendMessage(sHandler.obtainMessage(OTA_STORAGE_AVAILABLE));
                Logger.info("OTAHelperForAppClone", String.format(Locale.ENGLISH,
                        "send message OTA_STORAGE_AVAILABLE isStorageAvailableForOTA = %b",
                            isStorageAvailableForOTA));
            }, "OTAHelperForAppClone.storageAvailableForOta"));

            // storage evaluation is still running, the result arrives through sHandler
            if (!isStorageAvailableForOTA && fromSystemAppUpgrage) {
                showOTARunningToast();
            }
            // The caller must treat true as "not yet"; the real decision comes later through
            // sHandler.
            return true;
        }
        // Reached only when an earlier check found enough space, letting handleOtaForAppClone go
        // on to start the restore.
        return false;
    }

    private void registerSdMountedReceiver() {
        // mRegisted prevents a second registration when several calls arrive before the card
        // mounts; onPostExecute unregisters and resets it.
        if (!mRegisted) {
            mBroadcastReceiver = new ExternalSdMountedBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media-mounted broadcasts carry a file-scheme data URI, so without this scheme the
            // filter would not match them.
            intentFilter.addDataScheme("file");
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
            mRegisted = true;
        }
    }

    private void showOTARunningToast() {
        String msg = mContext.getResources().getString(RUNNING_TIP_RES_ID);
        LauncherApplication.showToast(mContext, msg, Toast.LENGTH_LONG);
    }

    /**
     * Needs both free space above 105% of the data to copy and free space at or above the
     * low-storage threshold.
     */
    private boolean isStorageAvailableForOTA() {
        long priSdAvailSize = getStorageAvailableSize(mStorageManager);
        String[] packageList = mCloneAppList.split(SEMICOLON);
        if (mTotalSize < 0) {
            // The package folders are walked only on the first call; later checks compare against
            // the cached total.
            mTotalSize = getAppDataSize(packageList);
        }
        // Example: with 400,000,000 bytes to copy the device needs at least 420,000,000 bytes
        // free, so 410,000,000 free fails here.
        if (priSdAvailSize < (long) (mTotalSize * 1.05)) {
            return false;
        }
        if (mMemLowThreshold < 0) {
            // Fetched only after the size test passes; a run that fails the size test leaves it at
            // -1.
            mMemLowThreshold = StorageManagerEx.getStorageLowBytes(mStorageManager,
                    Environment.getDataDirectory());
        }
        // Example: 2 GB free against a 500 MB threshold passes; 300 MB free against the same
        // threshold fails even when the data is small.
        return priSdAvailSize >= mMemLowThreshold;
    }

    private void sendTipsNotificaton(int type) {
        if (type == NOTIFICATION_ID_RESTORE_RUNNING) {
            mBuilder.setSmallIcon(R.drawable.twinapp_icon);
            // Begins at 10% because updateProgress maps zero copied bytes to the same 10% floor.
            mBuilder.setSubText("10%");
            mBuilder.setContentTitle(mContext.getResources().getString(
                    R.string.twinapp_data_restore_running));
            mBuilder.setProgress(100, 10, false);
            mBuilder.setShowWhen(false);
            Notification notification = mBuilder.build();
            putExtraAppName(notification);
            mNotificationManager.notify(NOTIFICATION_ID_RESTORE_RUNNING, notification);
        } else if (type == NOTIFICATION_ID_RESTORE_FAILURE) {
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.drawable.twinapp_icon);
            mBuilder.setContentTitle(mContext.getResources().getString(
                    R.string.twinapp_data_restore_failure));
            // The amount shown is the larger of the two limits isStorageAvailableForOTA checks.
            // Example: 400 MB of data needs 420 MB, so with a 500 MB threshold the text asks for
            // 500 MB.
            long emptyMemory = (long)(mTotalSize * 1.05);
            // If the size test failed first, mMemLowThreshold may still be -1, and the 105% figure
            // always wins the comparison.
            long restoreMemory = emptyMemory > mMemLowThreshold ? emptyMemory : mMemLowThreshold;
            mBuilder.setContentText(mContext.getResources().getString(
                    R.string.twinapp_data_restore_storage_reserved,
                    Formatter.formatFileSize(mContext, restoreMemory)));
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            // A single zero-length entry as the vibration pattern, set together with maximum
            // priority on the failure notification.
            long[] vibratePattern = {0};
            mBuilder.setVibrate(vibratePattern);
            // mBuilder is shared with the running notification, so settings made for one type
            // remain on the builder for the next build.
            Notification notification = mBuilder.build();
            putExtraAppName(notification);
            mNotificationManager.notify(NOTIFICATION_ID_RESTORE_FAILURE, notification);
        }
    }

    /**
     * Writes the twin-app name into the built notification's extras under that key; a notification
     * without extras is left unchanged.
     */
    private void putExtraAppName(Notification notification) {
        Bundle extras = notification.extras;
        if (extras != null) {
            String stringExtraAppName = mContext.getResources().getString(TWINAPP_NAME_RES_ID);
            extras.putCharSequence("android.extraAppName",
                    HideApiManager.safeCharSequence(stringExtraAppName));
        }
    }

    private void removeTipsNotificaton() {
        mNotificationManager.cancel(NOTIFICATION_ID_RESTORE_RUNNING);
    }

    /**
     * Static so the receiver holds no outer instance; it finds the helper again through
     * getInstance.
     */
    private static class ExternalSdMountedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (!Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                return;
            }
            Logger.dbg("OTAHelperForAppClone", "onReceive intent = " + intent);
            StorageVolume extra = null;
            try {
                // A malformed parcel in the intent is logged and leaves the extra null, which the
                // instanceof test below then rejects.
                extra = (StorageVolume) IntentUtils.getIntentParcelableExtra(intent,
                        "android.os.storage.extra.STORAGE_VOLUME");
            } catch (BadParcelableException e) {
                Logger.err("OTAHelperForAppClone", "onReceive has exception :" + e);
            }
            // Emulated volumes are internal storage, so only a real external volume mounting
            // resumes the flow.
            if (extra instanceof StorageVolume && !extra.isEmulated()) {
                OTAHelperForAppClone.getInstance(context).handleOtaForAppClone(false);
            }
        }
    }

    /**
     * the wrapper class of copyToFile
     *
     * @param inputStream the input inputStream
     * @param destFile    the destFile to be written
     */
    private static void copyToFileOrThrow(InputStream inputStream, File destFile) {
        // destFile.delete() if destFile exists and can delete.
        try {
            // An existing target is deleted before writing; if the delete fails the copy is
            // skipped and the old file stays.
            if (destFile.exists() && !destFile.delete()) {
                Logger.info("OTAHelperForAppClone", "copyToFileOrThrow destFile.delete() failed.");
                return;
            }
        } catch (SecurityException e) {
            Logger.err("OTAHelperForAppClone", " copyToFileOrThrow destFile.delete() Failed checking.");
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Reads 4096-byte chunks until read returns -1 at end of stream; each chunk is written
            // with its exact length.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            Logger.err("OTAHelperForAppClone", " copyToFileOrThrow. File illegal.");
        } catch (SecurityException e) {
            Logger.err("OTAHelperForAppClone", " copyToFileOrThrow. Unknown issue.");
        } catch (IOException e) {
            Logger.err("OTAHelperForAppClone", " copyToFileOrThrow. Read failed.");
        } finally {
            if (out != null) {
                try {
                    // Flush and sync push the bytes to disk before close. Failures are logged at
                    // each stage and never reach the caller.
                    out.flush();
                    out.getFD().sync();
                } catch (IOException e) {
                    Logger.err("OTAHelperForAppClone", " copyToFileOrThrow out.flush failed.");
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.err("OTAHelperForAppClone", " copyToFileOrThrow out.close failed");
                    }
                }
            }
        }
    }

    /**
     * Opens the source, hands the stream to copyToFileOrThrow, and always closes the stream; a
     * missing source is logged and nothing is written.
     */
    private static void copyFileOrThrow(File srcFile, File destFile) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            copyToFileOrThrow(inputStream, destFile);
        } catch (FileNotFoundException e) {
            Logger.err("OTAHelperForAppClone", " copyFileOrThrow. Param illegal.");
        } catch (SecurityException e) {
            Logger.err("OTAHelperForAppClone", " copyFileOrThrow SecurityException");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.err("OTAHelperForAppClone", " copyFileOrThrow inputStream.close() IOException");
                }
            }
        }
    }

    /**
     * Runs on the thread pool executor: copy in doInBackground, progress in onProgressUpdate,
     * notification and cleanup on the main thread.
     */
    private class RestoreAppDataTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... args) {
            // Either the cloned profile's user ID or Integer.MIN_VALUE when no profile was found
            // or the copy was cancelled.
            int result = copyDataInBackground(args[0]);

            Logger.info("OTAHelperForAppClone", "doInBackground() mWorkspaceLoading = "
                    + mWorkspaceLoading);
            try {
                // Waits on the helper's own monitor so that onPostExecute, which changes icons and
                // badges, runs only after the workspace has finished loading.
                synchronized (OTAHelperForAppClone.this) {
                    while (mWorkspaceLoading) {
                        OTAHelperForAppClone.this.wait();
                    }
                }
            } catch (InterruptedException e) {
                Logger.warn("OTAHelperForAppClone", "doInBackground() Interrupted exception = "
                        + e.getMessage());
            }
            // The integer crosses the String result type and is parsed back in onPostExecute.
            return Integer.toString(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            setProgressPercent(values[0]);
        }

        @Override
        protected void onPreExecute() {
            Logger.info("OTAHelperForAppClone", "onPreExecute");
            sendTipsNotificaton(NOTIFICATION_ID_RESTORE_RUNNING);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.info("OTAHelperForAppClone", "onPostExecute");
            removeTipsNotificaton();
            // Integer.MIN_VALUE is the marker for no profile or a cancelled copy.
            int resultCode = DataProcessUtil.string2Int(result);
            // A cancelled copy removes every cloned profile of this user, leaving no partly
            // restored clone behind.
            if (mIsCancelled && resultCode == Integer.MIN_VALUE) {
                List<UserInfoEx> profiles = UserManagerEx.getProfiles(mUserManager,
                        ContextEx.getUserId(mContext));
                for (int i = 0, size = profiles.size(); i < size; i++) {
                    if (profiles.get(i).isClonedProfile()) {
                        UserManagerEx.removeUser(mUserManager, profiles.get(i).getUserInfoId());
                    }
                }
            } else if (resultCode != Integer.MIN_VALUE) {
                try {
                    // A successful restore starts the clone user so its apps can run before icons
                    // are updated.
                    ActivityManagerEx.startUserInBackground(resultCode);
                } catch (RemoteException e) {
                    Logger.err("OTAHelperForAppClone", " onPostExecute, RemoteException:"
                            + e.getMessage());
                }
                // Must run before mCloneAppList is set to null below, because it walks that list.
                updateCloneAppIcon(resultCode);
                Launcher launcher = LauncherApplication.getActiveInstance().getModel().getLauncher();
                if (launcher != null) {
                    launcher.updateBadge();
                }
            }
            // Stops cancellation tracking; the observer registered in handleOtaForAppClone has no
            // other unregister.
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            // With the field null and the stored list empty, later calls to handleOtaForAppClone
            // stop at the empty-list check. The restore therefore runs once per non-empty list.
            // Without a clone profile and without a cancellation the stored list is kept, so a
            // later start tries again.
            mCloneAppList = null;
            if (mIsCancelled || resultCode != Integer.MIN_VALUE) {
                SettingsEx.Secure.putStringForUser(mContext.getContentResolver(),
                        SETTINGS_SECURE_CLONE_APP_LIST, "", USER_OWNER);
            }

            // If the flow had waited for an external card, the receiver goes away and the
            // external-primary setting is set to "false", so the mount check is not repeated.
            if (mRegisted) {
                mContext.unregisterReceiver(mBroadcastReceiver);
                mRegisted = false;
                SettingsEx.Secure.putStringForUser(mContext.getContentResolver(),
                        SETTINGS_SECURE_PRIMARYSD_EXTERNAL, "false", USER_OWNER);
            }
        }

        private void updateCloneAppIcon(int result) {
            // Reads the current setting, which the user may have trimmed during the restore, and
            // adds a trailing semicolon so each entry can be matched as "name;". Example:
            // "a.b;c.d" becomes "a.b;c.d;", so "c.d;" matches.
            String addCloneAppList =
                    SettingsEx.Secure.getStringForUser(mContext.getContentResolver(),
                    SETTINGS_SECURE_CLONE_APP_LIST, USER_OWNER)
                    + SEMICOLON;
            //add icon
            for (String packageName : mCloneAppList.split(SEMICOLON)) {
                if (!TextUtils.isEmpty(packageName)) {
                    // Packages still listed get their desktop icon handled; packages removed from
                    // the setting during the restore are uninstalled instead.
                    if (addCloneAppList.contains(packageName + SEMICOLON)) {
                        CloneAppManager.getInstance().handleOtaForDesktopIcon(packageName);
                    } else {
                        if (VersionUtil.isOversea()) {
                            ActivityUtil.startUninstallActivity(mContext, packageName);    //uninstall app
                        } else {
                            // The uninstall targets the clone user found by result, not the owner
                            // user.
                            PackageManagerHelper.uninstallSinglePackage(mContext, packageName,
                                    UserInfoCache.getInstance().getUserHandle(result), true);
                        }
                    }
                }
            }
        }

        /**
         * Reuses the builder from the running notification, so only the bar and the percentage
         * text change.
         */
        private void setProgressPercent(int percentage) {
            mBuilder.setProgress(100, percentage, false);
            mBuilder.setSubText(percentage + "%");
            mNotificationManager.notify(NOTIFICATION_ID_RESTORE_RUNNING, mBuilder.build());
        }

        /**
         * Maps copied bytes onto 10..100%: the first 10% is the starting value from
         * sendTipsNotificaton, and copying spans the remaining 90%.
         */
        private void updateProgress(long updateSize) {
            final int lowerValue = 10;
            final double higherValue = 0.9;
            final int maxProgress = 100;
            final long significantValue = 1;
            mMoveTotalSize = mMoveTotalSize + updateSize;
            // Example: 100,000,000 of 200,000,000 bytes copied gives 100,000,000 × 0.9 /
            // 200,000,000 × 100 + 10 = 55%. mTotalSize is above zero here because
            // copyDataInBackground copies only in that case.
            int percentage = (int) (mMoveTotalSize * higherValue / mTotalSize * maxProgress
                    + lowerValue);
            if (percentage >= maxProgress) {
                percentage = maxProgress;
            }
            // 100% is never published from here; copyDataInBackground publishes 100 itself after
            // each package.
            if (percentage == maxProgress) {
                mHasMovedSize = percentage;
                return;
            }
            // Publishes only when the value has risen by at least one point since the last
            // publish, which keeps notification updates few.
            if (percentage - mHasMovedSize >= significantValue) {
                publishProgress(percentage);
                mHasMovedSize =  percentage;
            }
        }

        private void folderCopy(File source, File dest) {
            File[] filelist = HideApiManager.listFilesOrEmpty(source);

            // A destination that does not exist and cannot be created skips the whole folder,
            // including its progress.
            if (!dest.exists() && !dest.mkdirs()) {
                return;
            }

            try {
                // Canonical paths are used so that each child path begins with the same text that
                // is replaced to build its target.
                String srcPath = source.getCanonicalPath();
                String dstPath = dest.getCanonicalPath();
                String filePath;
                for (int i = 0; i < filelist.length; i++) {
                    if (mIsCancelled) {
                        break;
                    }
                    filePath = filelist[i].getCanonicalPath();
                    if (filelist[i].isDirectory()) {
                        // Example: with source ".../TWINAPP/pkg" and dest "D", the child
                        // ".../TWINAPP/pkg/a/b.txt" maps to "D/a/b.txt"; subfolders recurse with
                        // the same mapping.
                        folderCopy(filelist[i], new File(filePath.replace(srcPath, dstPath)));
                    } else {
                        File dstFile =
                                new File(filePath.replace(source.getCanonicalPath(),
                                        dest.getCanonicalPath()));
                        // Files already at the target are kept, so a restore run again after an
                        // interruption copies only what is missing.
                        if (!dstFile.exists()) {
                            copyFileOrThrow(filelist[i], dstFile);
                        }
                        // The length is counted even for skipped files, so progress still reaches
                        // the end.
                        updateProgress(filelist[i].length());
                    }
                }
            } catch (IOException e) {
                Logger.warn("OTAHelperForAppClone", "Error when copying folder.");
            }
        }
        /**
         * @param context the context of the current user
         * @return the user id of the cloned profile, or Integer.MIN_VALUE if none or cancelled
         */
        private int copyDataInBackground(final Context context) {
            // May create a new profile, so a profile can exist even when the copy is later
            // cancelled.
            UserInfoEx clonedProfile = getClonedProfile(context).orElse(null);
            if (clonedProfile == null) {
                return Integer.MIN_VALUE;
            }

            String[] packageList = mCloneAppList.split(SEMICOLON);
            StorageVolume[] volumes = StorageManagerEx.getVolumeList(ContextEx.getUserId(context),
                    VOLUME_FLAG_FOR_WRITE);
            // With nothing to copy the bar jumps to 100% and no package is touched, but the
            // profile ID is still returned.
            if (mTotalSize <= 0) {
                publishProgress(100);
            } else {
                // Entries left empty by split, for example from a trailing semicolon, are skipped.
                for (int i = 0; i < packageList.length; i++) {
                    if (TextUtils.isEmpty(packageList[i])) {
                        continue;
                    }

                    PackageInfo pi = null;
                    try {
                        pi = PackageManagerEx.getPackageInfoAsUser(context.getPackageManager(),
                                packageList[i], PackageManager.MATCH_DIRECT_BOOT_AWARE
                                        | PackageManager.MATCH_DIRECT_BOOT_UNAWARE,
                                USER_OWNER);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.err("OTAHelperForAppClone", " copyDataInBackground. Name not found.");
                    }
                    // Packages not installed for the owner user are skipped and add nothing to
                    // progress.
                    if (pi == null) {
                        continue;
                    }

                    File source;
                    File dest;
                    for (StorageVolume volume : volumes) {
                        Logger.info("OTAHelperForAppClone", String.format(Locale.ENGLISH,
                                "copy sdcard data begin for package=%s from=%s",
                                packageList[i], StorageVolumeEx.getPath(volume)));
                        // Each writable volume is searched, so data split across internal and
                        // external storage is merged into one target.
                        source = new File(StorageVolumeEx.getPath(volume) + File.separator
                                + TWINAPP + File.separator + packageList[i]);
                        // The target swaps the current user's ID segment in the external storage
                        // path for the clone's ID. Example: "/storage/emulated/0/" with user 0 and
                        // clone 10 becomes "/storage/emulated/10", so every volume copies into the
                        // same place.
                        dest = new File((Environment.getExternalStorageDirectory().getPath()
                                + File.separator).replace(File.separator
                                + ContextEx.getUserId(context) + File.separator,
                                File.separator + clonedProfile.getUserInfoId()));
                        folderCopy(source, dest);
                        Logger.info("OTAHelperForAppClone", "copy sdcard data end");
                        // A cancel seen after any folder stops the whole restore with the marker
                        // value, which tells onPostExecute to remove the clone profile.
                        if (mIsCancelled) {
                            return Integer.MIN_VALUE;
                        }
                    }
                    // Marks the package as finished; updateProgress never publishes 100 itself.
                    publishProgress(100);
                }
            }
            // Returned even if some packages were skipped, so onPostExecute treats the restore as
            // done.
            return clonedProfile.getUserInfoId();
        }
    }

    /**
     * Uses the first cloned profile whose setup is complete and starts it; a clone with setup not
     * complete is removed and a new profile is created. An empty profile list returns empty
     * without creating one.
     */
    private Optional<UserInfoEx> getClonedProfile(final Context context) {
        List<UserInfoEx> profiles = UserManagerEx.getProfiles(mUserManager,
                ContextEx.getUserId(context));
        if (CollectionUtil.isListEmpty(profiles)) {
            return Optional.empty();
        }
        boolean needNewClonedProfile = true;
        UserInfoEx clonedProfile = null;
        for (UserInfoEx item : profiles) {
            // Null entries in the list are skipped.
            if (item != null && item.isClonedProfile()) {
                final int PROFILE_USERID = item.getUserInfoId();
                // A profile is taken as complete only when its setup setting reads exactly 1; a
                // missing value defaults to 0.
                if (SettingsEx.Secure.getIntForUser(mContext.getContentResolver(),
                        SETTINGS_SECURE_USER_SETUP_COMPLETE, 0, PROFILE_USERID) != 1) {
                    // remove clone-profile which is not a setup-complete user
                    UserManagerEx.removeUser(mUserManager, PROFILE_USERID);
                    Logger.info("OTAHelperForAppClone", String.format(Locale.ENGLISH,
                            "remove clone profile=%d because it is not a setup-complete user",
                            PROFILE_USERID));
                    // Leaves needNewClonedProfile true, so a fresh profile is created below in
                    // place of the removed one.
                    break;
                }
                needNewClonedProfile = false;
                clonedProfile = item;
                try {
                    ActivityManagerEx.startUserInBackground(PROFILE_USERID);
                } catch (RemoteException e) {
                    Logger.err("OTAHelperForAppClone", "copyDataInBackground, RemoteException");
                }
                break;
            }
        }
        // Set only when a complete cloned profile was found and started.
        if (!needNewClonedProfile) {
            return Optional.ofNullable(clonedProfile);
        }
        String name = mContext.getResources().getString(TWINAPP_NAME_RES_ID);
        // The new profile is named from the twin-app string and tied to the current user; a null
        // result becomes an empty Optional, so the task returns the marker value.
        clonedProfile = UserManagerEx.createProfileForUser(mUserManager, name,
                CLONE_PROFILE_FLAG, ContextEx.getUserId(context));
        return Optional.ofNullable(clonedProfile);
    }

    /**
     * Recursive byte count: a missing path or null gives 0, a file gives its length, and a
     * directory gives the sum of its children.
     */
    public static long getTotalSizeOfFilesInDir(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long r = 0;
        // A directory that cannot be listed gives null and counts as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                r += getTotalSizeOfFilesInDir(files[i]);
            }
        }
        return r;
    }

    /**
     * Sums the size of "<volume>/TWINAPP/<package>/" over every writable volume and every
     * non-empty package name; this is the total that progress and the storage checks are based on.
     */
    private long getAppDataSize(String[] packageList) {
        Logger.dbg("OTAHelperForAppClone", "getAppDataSize begin");
        long startTime = SystemClock.uptimeMillis();
        long totalSize = 0;
        for (int i = 0; i < packageList.length; i++) {
            if (!TextUtils.isEmpty(packageList[i])) {
                // The volume list is fetched again for each package, inside the loop.
                StorageVolume[] volumes = StorageManagerEx.getVolumeList(
                        ContextEx.getUserId(mContext), VOLUME_FLAG_FOR_WRITE);
                int num = volumes.length;
                for (int j = 0; j < num; j++) {
                    String path = StorageVolumeEx.getPath(volumes[j]) + File.separator
                            + TWINAPP + File.separator + packageList[i] + File.separator;
                    File file = new File(path);
                    long fileSize = getTotalSizeOfFilesInDir(file);
                    totalSize = totalSize + fileSize;
                }
            }
        }
        long endTime = SystemClock.uptimeMillis();
        Logger.dbg("OTAHelperForAppClone", "getAppDataSize end size:" + totalSize
                + " and cost time:" + (endTime - startTime));
        return totalSize;
    }

    /**
     * Measures free space on the last non-removable emulated volume in the list, as block size
     * times available blocks.
     */
    public static long getStorageAvailableSize(StorageManager manager) {
        Logger.dbg("OTAHelperForAppClone", "getStorageAvailableSize begin");
        long size = 0;
        try {
            String path = "";
            StorageVolume[] volumes = StorageManagerEx.getVolumeList(manager);
            for (int i = 0; i < volumes.length; i++) {
                // A later match overwrites an earlier one, so the last such volume in the list
                // wins.
                if (!volumes[i].isRemovable() && volumes[i].isEmulated()) {
                    path = StorageVolumeEx.getPath(volumes[i]);
                }
            }
            // If no volume matched, the path stays empty; an IllegalArgumentException here is
            // caught and the method returns 0.
            StatFs stat = new StatFs(path);
            long blocksize = stat.getBlockSize();
            long blockcount = stat.getAvailableBlocks();
            size = blocksize * blockcount;
        } catch (IllegalArgumentException e) {
            Logger.err("OTAHelperForAppClone", " getStorageAvailableSize, IllegalArgumentException:"
                    + e.getMessage());
        }
        Logger.dbg("OTAHelperForAppClone", "getStorageAvailableSize end");
        return size;
    }

    /**
     * Setting false lets the next handOtaForCloneAppifNeeded call run the flow again.
     */
    public void setHasHandleOtaForCloneApp(boolean value) {
        hasHandleOta4CloneApp = value;
    }

    /**
     * @param value is the loading status of Workspace
     */
    public void setLoadingLocked(boolean value) {
        // Changes only the flag; the waiting task leaves its loop only after its wait returns with
        // the flag false.
        mWorkspaceLoading = value;
    }

    /**
     * Runs on a handler created on the thread that started the restore, and reacts to any change
     * of the clone-app list setting.
     */
    private class SecureContentObserver extends ContentObserver {
        public SecureContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            String cloneAppList = SettingsEx.Secure.getStringForUser(mContext.getContentResolver(),
                    SETTINGS_SECURE_CLONE_APP_LIST, USER_OWNER);
            // Only a change from a non-empty in-memory list to an empty stored list counts as a
            // cancel; other edits are handled later by updateCloneAppIcon.
            if (TextUtils.isEmpty(cloneAppList) && !TextUtils.isEmpty(mCloneAppList)) {
                mIsCancelled = true;
            }
        }
    }
}
