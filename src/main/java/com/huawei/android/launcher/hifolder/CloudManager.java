/*
 * Keeps one shared instance that sends launcher events through a HiFolderApiClient supplied by
 * setApiClient. reportEvent sends a report only when a client is set and connected; otherwise the
 * event is dropped without notice. reportRemoveFolder handles a removed continuity folder. It
 * reads the folder's type from ContinuityFolderConstant and removes it there. It then reports at
 * once if the client is connected, or connects on a pool thread and reports from onConnected. Both
 * paths disconnect the client after reporting. No report goes out until setApiClient has been
 * called.
 */
package com.huawei.android.launcher.hifolder;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.continuityfolder.ContinuityFolder;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderConstant;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.bi.HiFolderBiReport;
import com.huawei.hifolder.api.bi.ReportResult;
import com.huawei.hifolder.support.api.client.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * CloudManager
 */
public class CloudManager {
    private static CloudManager sCloudManager;

    // HiFolder client
    private HiFolderApiClient mApiClient = null;

    private CloudManager(Context context) {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static synchronized CloudManager getInstance(Context context) {
        if (sCloudManager == null) {
            sCloudManager = new CloudManager(LauncherApplication.getActiveInstance());
        }

        return sCloudManager;
    }

    /**
     * Launcher client event reporting interface.
     *
     * @param type event type.
     * @param pkgName app package name.
     * @param reserve reserve field.
     */
    public void reportEvent(int type, String pkgName, String reserve) {
        // A null or empty package name is dropped before the client is checked, so no report is
        // sent.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        } else if (mApiClient != null && mApiClient.isConnected()) {
            Logger.dbg("(CloudDataManager) ",
                    String.format(Locale.ENGLISH, "report event, type: %d", type));
            // The result is only logged. A null result and the status code are told apart so that
            // failures show in logs.
            HiFolderBiReport.BI_REPORT_API.reporting(mApiClient, type, reserve, pkgName).setResultCallback(
                    new ResultCallback<ReportResult>() {
                        @Override
                        public void onResult(ReportResult result) {
                            if (result == null) {
                                Logger.info("(CloudDataManager) ", "report result null.");
                            } else {
                                Logger.dbg("(CloudDataManager) ",
                                        String.format(Locale.ENGLISH, "report result: %d",
                                                result.getStatus().getStatusCode()));
                            }
                        }
                    });
        }
    }

    /**
     * Launcher client event reporting interface.
     *
     * @param type event type.
     * @param pkgName application package name.
     * @param reserve reserve field.
     * @param callback report result callback.
     */
    public void reportEvent(int type, String pkgName, String reserve, ResultCallback<ReportResult> callback) {
        // Unlike the three-argument overload, this one does not check pkgName. The caller's
        // callback receives the report result.
        if (mApiClient != null && mApiClient.isConnected()) {
            Logger.dbg("(CloudDataManager) ",
                    String.format(Locale.ENGLISH, "report event, type: %d", type));
            HiFolderBiReport.BI_REPORT_API.reporting(mApiClient, type, reserve, pkgName).setResultCallback(callback);
        }
    }

    /**
     * Report event during remove continuity folder.
     *
     * @param folder the removed folder
     * @param launcher launcher
     */
    public void reportRemoveFolder(Folder folder, Launcher launcher) {
        // A null mApiClient means setApiClient has not run, so the removal is silently not
        // reported.
        if (folder == null || folder.getInfo() == null || mApiClient == null || launcher == null) {
            return;
        }

        String folderId = folder.getInfo().getAppId();
        if (TextUtils.isEmpty(folderId)) {
            return;
        }

        // The type must be read before the entry is removed from the shared map, or it would be
        // lost for the deferred report on the pool thread.
        final String folderType = ContinuityFolderConstant.getFolderType().get(folderId);
        ContinuityFolderConstant.removeContinuityFolderType(folderId);
        if (!mApiClient.isConnected()) {
            // When the client is not connected, the connect-and-report work moves to the thread
            // pool. The runnable holds this manager only weakly.
            ThreadPoolManager.executeRunnable(new RemoveContinuityFolderRunnable(folder, folderId, folderType, this),
                    "CloudManager.reportRemoveFolder");
        } else {
            reportRemoveFolderEvent(folderId);
            ContinuityFolderReporter.reportDeleteContinuityFolder(mApiClient, folderType, "remove_allapp_delete");
            // Each removal report ends by disconnecting, so the client is left disconnected after
            // either path.
            mApiClient.disconnect();
        }
    }

    private void handleRemoveContinuityFolderRunnable(Folder folder, final String folderId, final String folderType) {
        if (folder instanceof ContinuityFolder) {
            ContinuityFolder cFolder = (ContinuityFolder) folder;
            // A continuity folder passes its own installed-app and continuity-app flags. Any other
            // folder passes true and false in those positions.
            mApiClient.connect(true, 1,
                    folderType,
                    cFolder.hasInstalledApps(), cFolder.hasContinuityApps(), true);
        } else {
            mApiClient.connect(true, 1,
                    folderType,
                    true, false, true);
        }

        // onConnected sends both the removal event and the delete report, then disconnects, just
        // as the connected branch of reportRemoveFolder does.
        mApiClient.setConnectionCallbacks(new HiFolderApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(boolean connectionStatus) {
                reportRemoveFolderEvent(folderId);
                ContinuityFolderReporter.reportDeleteContinuityFolder(mApiClient, folderType, "remove_allapp_delete");
                mApiClient.disconnect();
            }

            @Override
            public void onConnectionSuspended(int errorCode) {
                // A suspended connection is only logged. The removal event is not retried.
                Logger.info("(CloudDataManager) ",
                        String.format(Locale.ENGLISH, "RemoveContinuityFolder onConnectionSuspended %d", errorCode));
            }
        });
    }

    /**
     * The folder id stands in the package-name argument of reportEvent, so the same empty check
     * applies to it.
     */
    public void reportRemoveFolderEvent(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        // 9: remove continuity folder event
        reportEvent(9, folderId, null);
    }

    /**
     * The class is static and holds the manager weakly, so a queued task does not keep the manager
     * alive. If the manager is collected, run does nothing.
     */
    private static class RemoveContinuityFolderRunnable implements Runnable {
        private final WeakReference<CloudManager> mCloudManagerWeakReference;

        private Folder mFolder;
        private String mFolderId;
        private String mFolderType;

        RemoveContinuityFolderRunnable(Folder folder, String folderId, String folderType, CloudManager cManager) {
            mFolder = folder;
            mFolderId = folderId;
            mFolderType = folderType;
            mCloudManagerWeakReference = new WeakReference<>(cManager);
        }

        @Override
        public void run() {
            CloudManager manager = mCloudManagerWeakReference.get();
            if (manager == null) {
                return;
            }
            manager.handleRemoveContinuityFolderRunnable(mFolder, mFolderId, mFolderType);
        }
    }

    /**
     * Set Api Client
     *
     * @param apiClient api client
     */
    public void setApiClient(HiFolderApiClient apiClient) {
        // The deferred path reads mApiClient when the runnable runs, not when it was queued.
        // Replacing the client therefore affects pending removal reports too.
        mApiClient = apiClient;
    }
}
