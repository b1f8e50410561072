/*
 * Buffers exposure strings in memory and reports them in batches of at most 50 through a shared
 * HiFolderApiClient. Callers add strings with insertExposureData, then call uploadExposureList,
 * which reports only in three cases: the caller forces it, 50 or more entries are waiting, or more
 * than an hour has passed since the upload time saved in preferences. If the client is already
 * connected the batch is sent at once. Otherwise, unless the cloud folder is open, it connects
 * first, and onConnected sends the batch on the thread pool. A non-null report result removes the
 * sent entries, saves the upload time and may disconnect the client.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderSpUtil;
import com.huawei.android.launcher.hifolder.CloudManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as both the connection and the failure listener in checkApiClient, so a connect
 * started here comes back through onConnected.
 */
public class CloudFolderExposureManager implements
        HiFolderApiClient.ConnectionCallbacks, HiFolderApiClient.OnConnectionFailedListener {
    private static final String EXPOSURE_LOG_TAG = "CloudFolderExposureManager ";

    /**
     * Used both as the count that triggers an upload and as the cap on one report's batch; also
     * the lists' initial capacity.
     */
    private static final int MAX_EXPOSURE_SIZE = 50;

    /**
     * A report sent through checkInvokeStoreExposure is skipped if the last non-empty report
     * started within this many milliseconds.
     */
    private static final long EXPOSURE_MIN_UPLOAD_INTERVAL = 1000L;

    /**
     * One hour in milliseconds; once the saved upload time is older than this, an upload is
     * triggered whatever the count.
     */
    private static final long EXPOSURE_MAX_UPLOAD_INTERVAL = 3600000L;

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile CloudFolderExposureManager sCloudFolderExposureManager;

    private HiFolderApiClient mContinuityApiClient;

    /**
     * Set only when a non-empty batch is sent; it starts at 0, so the first interval check always
     * passes.
     */
    private long mCurrentInvokeTime;

    /**
     * Pending entries. Inserts and the removal after a report run under this object's monitor.
     */
    private volatile List<String> mExposureDataList = new ArrayList<>(MAX_EXPOSURE_SIZE);

    /**
     * Snapshot of the batch most recently sent, replaced on every invokeStoreExposure.
     */
    private volatile List<String> mTempExposureDataList = new ArrayList<>(MAX_EXPOSURE_SIZE);

    /**
     * While true, uploadExposureList does not start a connection, and entries wait for a later
     * trigger.
     */
    private volatile boolean mIsCloudFolderOpen;

    /**
     * One-shot flag: disconnectApiClient clears it when it actually disconnects.
     */
    private volatile boolean mIsNeedDisconnect = false;

    private CloudFolderExposureManager() {
        // to do nothing.
    }

    public static CloudFolderExposureManager getInstance() {
        if (sCloudFolderExposureManager == null) {
            synchronized (CloudFolderExposureManager.class) {
                if (sCloudFolderExposureManager == null) {
                    sCloudFolderExposureManager = new CloudFolderExposureManager();
                }
            }
        }
        return sCloudFolderExposureManager;
    }

    /**
     * Null or empty strings are dropped. Duplicates are kept, and the buffer has no cap; only a
     * single report's batch is limited.
     */
    public synchronized void insertExposureData(String exposeData) {
        if (TextUtils.isEmpty(exposeData)) {
            Logger.ii(EXPOSURE_LOG_TAG, "insertExposureData exposeData is null");
            return;
        }
        mExposureDataList.add(exposeData);
        Logger.ii(EXPOSURE_LOG_TAG, String.format(Locale.ENGLISH, "mExposureDataList size: %d",
                mExposureDataList.size()));
    }

    /**
     * The nested call to insertExposureData re-enters the same monitor, which Java's reentrant
     * locks allow.
     */
    public synchronized void insertAndUploadExposureData(String exposeData) {
        insertExposureData(exposeData);
        uploadExposureList(false);
    }

    @Override
    public void onConnected(boolean status) {
        Logger.info(EXPOSURE_LOG_TAG, "HiFolderApiClient onConnected");
        // This path sends the batch without going through checkInvokeStoreExposure's one-second
        // check.
        ThreadPoolManager.executeRunnable(this::invokeStoreExposure, "CloudFolderExposureManager.onConnected");
    }

    @Override
    public void onConnectionSuspended(int status) {
        Logger.info(EXPOSURE_LOG_TAG, "mContinuityApiClient onConnectionSuspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.warn(EXPOSURE_LOG_TAG, "HiFolderApiClient onConnectionFailed");
    }

    /**
     * Runs the upload on the thread pool so the caller does not wait on this object's monitor or
     * on the client.
     */
    public void asyncUploadExposureList(boolean isDirectUpload) {
        ThreadPoolManager.executeRunnable(() -> uploadExposureList(isDirectUpload),
                "CloudFolderExposureManager.asyncUploadExposureList");
    }

    public synchronized void uploadExposureList(boolean isDirectUpload) {
        Logger.ii(EXPOSURE_LOG_TAG, "uploadExposureList isDirectUpload = " + isDirectUpload);
        // Example: with isDirectUpload false and 50 entries buffered, isReachedThresholdNumber
        // alone lets the upload go ahead.
        if (isDirectUpload || isReachedThresholdNumber() || isThresholdTime()) {
            if (isApiClientConnected()) {
                Logger.info(EXPOSURE_LOG_TAG, "uploadExposureList has client connect!");
                checkInvokeStoreExposure();
            } else if (!mIsCloudFolderOpen) {
                connectApiClient();
            }
        }
    }

    private void checkInvokeStoreExposure() {
        // Example: if the previous report started 400 ms ago, the difference is 400, which is not
        // above 1000, so this attempt is skipped.
        if (System.currentTimeMillis() - mCurrentInvokeTime > EXPOSURE_MIN_UPLOAD_INTERVAL) {
            invokeStoreExposure();
        } else {
            Logger.ii(EXPOSURE_LOG_TAG, "checkInvokeStoreExposure less than one minute");
        }
    }

    private void connectApiClient() {
        Logger.info(EXPOSURE_LOG_TAG, "mContinuityApiClient connectApiClient.");
        // Ensures a client exists and points its callbacks at this manager before connecting.
        checkApiClient();
        mContinuityApiClient.connect(true, 3,
                "", true, true, true);
    }

    private void disconnectApiClient() {
        // Needs setNeedDisconnect(true) and a connected client. The flag is cleared before
        // disconnecting, so a later callback does not disconnect again.
        if (mIsNeedDisconnect && mContinuityApiClient != null && mContinuityApiClient.isConnected()) {
            mIsNeedDisconnect = false;
            mContinuityApiClient.disconnect();
            Logger.info(EXPOSURE_LOG_TAG, "mContinuityApiClient disconnect.");
        }
    }

    private boolean isReachedThresholdNumber() {
        // Uses >=, so exactly 50 entries already triggers an upload.
        return mExposureDataList.size() >= MAX_EXPOSURE_SIZE;
    }

    private boolean isThresholdTime() {
        // Example: with a saved time of 1,000,000 and a current time of 4,700,000, the gap is
        // 3,700,000, which exceeds 3,600,000, so this returns true.
        return System.currentTimeMillis() - ContinuityFolderSpUtil.getContinuityFolderExposureUploadTime(
                LauncherApplication.getActiveInstance())
                > EXPOSURE_MAX_UPLOAD_INTERVAL;
    }

    private void invokeStoreExposure() {
        // The snapshot fixes the batch before the report starts. The callback captures
        // reportedList so it removes only these entries.
        List<String> reportedList = getTempExposureData();
        mTempExposureDataList = reportedList;
        Logger.ii(EXPOSURE_LOG_TAG, String.format(Locale.ENGLISH,
                "report exposure data, mTempExposureDataList size: %d", mTempExposureDataList.size()));
        // With an empty buffer nothing is sent and mCurrentInvokeTime is left unchanged.
        if (mTempExposureDataList.isEmpty()) {
            return;
        }
        // The time is stamped before the report call, so the one-second check also holds while
        // this report is in flight.
        mCurrentInvokeTime = System.currentTimeMillis();
        String exposureJson = exposureDataToJson(mTempExposureDataList);
        // Hands this manager's client to the shared CloudManager before the report is made through
        // it.
        CloudManager.getInstance(LauncherApplication.getActiveInstance()).setApiClient(mContinuityApiClient);
        CloudManager.getInstance(LauncherApplication.getActiveInstance())
            .reportEvent(17, "", exposureJson, reportResult -> {
                // On a null result the entries stay buffered, the upload time is not saved and the
                // client is not disconnected, so the next trigger retries them.
                if (reportResult == null) {
                    Logger.warn(EXPOSURE_LOG_TAG, "report result null.");
                    return;
                }
                // Entries added during the report stay buffered, and only this report's entries
                // still present are removed. removeAll drops every equal string, including
                // identical entries added later.
                synchronized (CloudFolderExposureManager.this) {
                    mExposureDataList.removeAll(reportedList);
                }
                ContinuityFolderSpUtil.saveContinuityFolderExposureUploadTime(
                        LauncherApplication.getActiveInstance(),
                        System.currentTimeMillis());
                Logger.ii(EXPOSURE_LOG_TAG, String.format(Locale.ENGLISH,
                        "report exposure data succeed, mExposureDataList size: %d", mExposureDataList.size()));
                disconnectApiClient();
            });
    }

    /**
     * Joins the strings verbatim with commas inside brackets, without escaping, so each entry must
     * itself be JSON for the array to parse. Example: {a} and {b} become [{a},{b}]. An empty or
     * null list returns an empty string.
     */
    private String exposureDataToJson(List<String> exposureDataList) {
        if (CollectionUtil.isListEmpty(exposureDataList)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder("[");
        boolean isFirstObj = true;
        for (String data : exposureDataList) {
            if (!isFirstObj) {
                stringBuilder.append(",");
            }
            stringBuilder.append(data);
            isFirstObj = false;
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The first call builds the client with this manager as its listener. Later calls re-register
     * the listener on the existing client, which may have come from setApiClient or
     * isApiClientConnected.
     */
    private void checkApiClient() {
        if (mContinuityApiClient == null) {
            mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication.getActiveInstance())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build(CloudFolderUtil.getContinutiyFolderCatMap());
        } else {
            mContinuityApiClient.setConnectionCallbacks(this);
            mContinuityApiClient.setConnectionFailedListener(this);
        }
    }

    /**
     * Side effect: builds the client lazily, without listeners; checkApiClient attaches them when
     * a connect is needed.
     */
    private boolean isApiClientConnected() {
        if (mContinuityApiClient == null) {
            mContinuityApiClient = new HiFolderApiClient.Builder(LauncherApplication.getActiveInstance())
                    .build(CloudFolderUtil.getContinutiyFolderCatMap());
        }
        return mContinuityApiClient.isConnected();
    }

    /**
     * Copies at most the first 50 entries into a new list, so the batch is not a view onto the
     * buffer. Example: with 120 buffered, the first 50 are sent and the other 70 wait for later
     * reports.
     */
    private synchronized List<String> getTempExposureData() {
        if (mExposureDataList.size() > MAX_EXPOSURE_SIZE) {
            return new ArrayList<>(mExposureDataList.subList(0, MAX_EXPOSURE_SIZE));
        }
        return new ArrayList<>(mExposureDataList);
    }

    public void setIsCloudFolderOpen(boolean isCloudFolderOpen) {
        mIsCloudFolderOpen = isCloudFolderOpen;
    }

    public void setNeedDisconnect(boolean isNeedDisconnect) {
        mIsNeedDisconnect = isNeedDisconnect;
    }

    /**
     * Reads the size without taking the lock; true whenever any entry is pending.
     */
    public boolean isNeedExposure() {
        return mExposureDataList.size() > 0;
    }

    /**
     * Replaces the client used for reports; checkApiClient attaches this manager's listeners to it
     * on the next connect.
     */
    public void setApiClient(HiFolderApiClient apiClient) {
        mContinuityApiClient = apiClient;
    }
}
