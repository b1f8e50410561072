package com.huawei.android.launcher;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.motiondetection.MotionDetectionListener;
import com.huawei.motiondetection.MotionDetectionManager;
import com.huawei.motiondetection.MotionRecoResult;

import java.util.ArrayList;

/**
 * Wraps MotionDetectionManager with one proxy listener that passes each result on to the
 * registered result listeners.
 */
public class MotionManager {
    private MotionDetectionManager mMotionDetectMgr;
    /**
     * Holds each listener at most once, because add and remove check membership first.
     */
    private ArrayList<IMotionResultListener> mMotionResultListeners = null;
    private MotionDetectionListener mProxyListener;

    /**
     * motion result listener
     */
    public interface IMotionResultListener {
        /**
         * motion result listener
         *
         * @param motionType motion type
         * @param motionDirection motion direction
         */
        public void notifyMotionRecoSuccessed(int motionType, int motionDirection);
        /**
         * motion result listener reset state
         */
        public void resetMotionResultListenerState();
    }

    public MotionManager(Context context) {
        mMotionDetectMgr = new MotionDetectionManager(context);
        final int motionListSize = 8;
        mMotionResultListeners = new ArrayList<IMotionResultListener>(motionListSize);
        /*
         * Forwards the type and direction of each detected motion
         * to all registered result listeners.
         */
        mProxyListener = new MotionDetectionListener() {
            @Override
            public void notifyMotionRecoResult(MotionRecoResult result) {
                int size = mMotionResultListeners.size();
                // Listeners are called in the order they were added.
                for (int i = 0; i < size; i++) {
                    mMotionResultListeners.get(i).notifyMotionRecoSuccessed(result.mMotionType,
                            result.mMotionDirection);
                }
            }

        };
        // The proxy is registered as soon as the manager exists. removeProxyDetectionListener and
        // addProxyDetectionListener pause and resume delivery without touching the result
        // listeners.
        mMotionDetectMgr.addMotionListener(mProxyListener);
    }

    /**
     * Check motion service exist or not.
     * @param context context
     * @return true if exist
     */
    public static boolean isMotionServiceExist(Context context) {
        // Motion support counts as present only when an activity answers the settings action and
        // the detection SDK class can be found.
        Intent settingsIntent = new Intent("com.huawei.action.MOTION_SETTINGS");
        boolean settingsStatus = PackageManagerHelper.checkApkExist(context, settingsIntent);
        boolean sdkStatus = PackageManagerHelper.checkClassExist("com.huawei.motiondetection"
                + ".MotionDetectionManager");

        return settingsStatus && sdkStatus;
    }

    /**
     * Add result listener.
     * @param listener listener of motion result
     */
    public void addResultListener(IMotionResultListener listener) {
        if (!mMotionResultListeners.contains(listener)) {
            mMotionResultListeners.add(listener);
        }
    }

    /**
     * Remove result listener.
     * @param listener listener need to remove
     */
    public void removeResultListener(IMotionResultListener listener) {
        if (mMotionResultListeners.contains(listener)) {
            mMotionResultListeners.remove(listener);
        }
    }

    /**
     * Re add proxy detection listener.
     */
    public void addProxyDetectionListener() {
        mMotionDetectMgr.addMotionListener(mProxyListener);
    }

    /**
     * Remove proxy detection listener.
     */
    public void removeProxyDetectionListener() {
        mMotionDetectMgr.removeMotionListener(mProxyListener);
    }

    /**
     * Destroys the motion detection manager.
     */
    public void destroyMotionDetectionManager() {
        // Only the detection manager is destroyed. The result listeners and the proxy reference
        // are kept.
        mMotionDetectMgr.destroy();
    }
}
