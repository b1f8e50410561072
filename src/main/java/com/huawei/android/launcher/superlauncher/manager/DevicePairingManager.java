/*
 * Singleton that launches DevicePairingActivity for a pairing request. It keeps relaunching the
 * activity every 3000 ms on the main looper until an activity registers through addActivity or a
 * newer request arrives. The latest ResultListener is stored here and read by the activity in
 * onCreate, so a new request replaces the listener of an earlier one. onInit must run first,
 * because requests are dropped while mContext is null. Only the application context is stored, so
 * no activity context is kept.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配对管理
 */
public class DevicePairingManager {
    private static final DevicePairingManager INSTANCE = new DevicePairingManager();

    private Context mContext;

    /**
     * The live pairing activities; addActivity ignores duplicates and nulls.
     */
    private List<Activity> mPairActivity = new CopyOnWriteArrayList<>();

    /**
     * Main-looper handler that only carries the retry runnable. removeCallbacksAndMessages(null)
     * clears every pending retry at once.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ResultListener mResultListener;

    /**
     * init
     *
     * @param context application context
     */
    public void onInit(final Context context) {
        if (context == null) {
            Logger.err("DevicePairingManager", "init: context is null, fail to init");
            return;
        }

        mContext = context.getApplicationContext();
    }

    /**
     * 启动配对界面，并在界面未出现时定时重试
     *
     * @param parameters 配对请求参数
     * @param resultListener 配对结果回调
     */
    public void requestPairInternal(final RequestParameters parameters, final ResultListener resultListener) {
        if (mContext == null) {
            Logger.warn("DevicePairingManager", "context is null");
            return;
        }
        if (parameters == null || TextUtils.isEmpty(parameters.getUniqueDeviceId())) {
            Logger.warn("DevicePairingManager", "parameters not vaild");
            return;
        }
        // The listener is stored before the launch, so the activity started by this intent reads
        // this request's listener.
        this.mResultListener = resultListener;
        // Cancels the retry left by an earlier request or an earlier round, so at most one retry
        // is pending after this call.
        mHandler.removeCallbacksAndMessages(null);

        Intent intent = new Intent(mContext, DevicePairingActivity.class);
        intent.putExtra("deviceName", parameters.getDeviceName());
        intent.putExtra("uniqueDeviceId", parameters.getUniqueDeviceId());
        intent.putExtra("isShowPairingDialog", parameters.isPairing());

        try {
            // CLEAR_TASK together with NEW_TASK clears an existing task for this activity first,
            // so each relaunch replaces an earlier pairing screen instead of stacking on it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            Logger.err("DevicePairingManager", "startActivity.");
        } catch (ActivityNotFoundException e) {
            Logger.err("DevicePairingManager", "activity not found.");
        }
        // The retry is posted whether or not the start succeeded, and only addActivity or a new
        // request cancels it. Example: if onCreate never runs, the launch repeats at 3 s, 6 s, 9 s
        // and so on with the same parameters.
        mHandler.postDelayed(() -> requestPairInternal(parameters, resultListener), 3000);
    }

    /**
     * 发起配对
     *
     * @param parameters 配对请求参数
     * @param resultListener 配对结果回调
     */
    public void requestPair(final RequestParameters parameters, final ResultListener resultListener) {
        requestPairInternal(parameters, resultListener);
    }

    /**
     * addActivity
     *
     * @param oneActivity added activity
     */
    public void addActivity(final Activity oneActivity) {
        // A new activity ends the retry loop; a duplicate add leaves pending retries as they are.
        if (oneActivity == null || mPairActivity.contains(oneActivity)) {
            return;
        }
        mPairActivity.add(oneActivity);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * removeActivity
     *
     * @param oneActivity activity will removed
     */
    public void removeActivity(final Activity oneActivity) {
        if (oneActivity == null) {
            return;
        }
        // Removing an activity does not restart the retries.
        mPairActivity.remove(oneActivity);
    }

    /**
     * getInstance
     *
     * @return DevicePairingManager
     */
    public static DevicePairingManager getInstance() {
        return INSTANCE;
    }

    /**
     * getResultListener
     *
     * @return PairResultListener
     */
    public ResultListener getResultListener() {
        return mResultListener;
    }
}
