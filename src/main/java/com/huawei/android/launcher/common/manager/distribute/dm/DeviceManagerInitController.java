/*
 * Runs the device manager connection through a lifecycle of four states (idle, initialising,
 * success, failure), doing init and uninit on the offload executor and passing results to
 * registered listeners. initDeviceManager moves from idle to initialising and then waits for
 * InternalInitCallback to report the outcome. A failure reported by the callback sets the failure
 * state, and setState then queues unInitDeviceManager. That call tears the connection down,
 * returns to idle, notifies listeners and finally drops the listeners, the callback and the API
 * reference.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.hwdevicemanager.IInitCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

class DeviceManagerInitController {
    private static final String TAG = "DeviceManagerInitController";

    private static final int IDLE = 0;
    private static final int DEVICE_MANAGER_INITING = 1;
    private static final int DEVICE_MANAGER_INIT_SUCCESS = 2;
    private static final int DEVICE_MANAGER_INIT_FAIL = 3;

    private IInitCallback mInitCallback;
    private DeviceManagerApi mDeviceManager;
    /**
     * A copy-on-write list lets each forEach walk a snapshot, so a listener added or removed
     * during a notification does not disturb the walk in progress.
     */
    private List<IDeviceManagerInitListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the state is read without the lock on executor and callback threads, while
     * writes go through the synchronized setState.
     */
    private volatile int mInitState = IDLE;

    DeviceManagerInitController(DeviceManagerApi deviceManager) {
        this.mDeviceManager = deviceManager;
        mInitCallback = new InternalInitCallback();
    }

    /**
     * init DeviceManager.
     *
     */
    public void initDeviceManager() {
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            int result;
            Logger.info(TAG, "initDeviceManager: mInitState: " + mInitState);
            // Only an idle controller starts init; a call made while initialising or after success
            // is logged and dropped.
            if (mInitState != IDLE) {
                Logger.err(TAG, "initDeviceManager: initDeviceManager is not idle state");
                return;
            }
            // The state is set before the remote call so that an overlapping request already sees
            // it as busy.
            setState(DEVICE_MANAGER_INITING);
            try {
                result = mDeviceManager.initDeviceManager("com.huawei.android.launcher", mInitCallback);
                Logger.info(TAG, "initDeviceManager: result " + DeviceManagerApi.toResultString(result));
            } catch (SecurityException e) {
                Logger.err(TAG, "initDeviceManager: has no permission to call initDeviceManager");
                result = DeviceManagerApi.RESULT_CODE_SECURITY_EXCEPTION;
            } catch (Exception e) {
                Logger.err(TAG, "initDeviceManager: occurred other exception");
                result = DeviceManagerApi.RESULT_CODE_UNKNOWN_EXCEPTION;
            }
            // 0 and 20015 are not treated as init failures
            if ((result != 0)
                    && (result != 20015)) {
                // Any other code, including this API's own RESULT_CODE_* values, resets to idle
                // and reports failure without a teardown; on the two accepted codes the state
                // stays initialising until InternalInitCallback reports.
                setState(IDLE);
                onInitFailure(result);
            }
        });
    }

    private synchronized void setState(int state) {
        mInitState = state;
        Logger.info(TAG, "setState: " + state);
        // Entering the failure state queues a teardown; it runs later on the executor, where the
        // failure state passes its not-initialised check.
        if (state == DEVICE_MANAGER_INIT_FAIL) {
            unInitDeviceManager();
        }
    }

    /**
     * Un init deviceManager.
     *
     */
    public void unInitDeviceManager() {
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            Logger.info(TAG, "unInitDeviceManager: mInitState： " + mInitState);
            // Idle and initialising mean there is nothing to undo, so only the success or failure
            // state goes on to the remote uninit.
            if (mInitState == IDLE || mInitState == DEVICE_MANAGER_INITING) {
                Logger.err(TAG, "unInitDeviceManager: device manager has not been initialized");
                return;
            }
            int result;
            try {
                result = mDeviceManager.unInitDeviceManager("com.huawei.android.launcher", mInitCallback);
            } catch (SecurityException e) {
                Logger.err(TAG, "unInitDeviceManager: has no permission to call initDeviceManager");
                result = DeviceManagerApi.RESULT_CODE_SECURITY_EXCEPTION;
            } catch (Exception e) {
                Logger.err(TAG, "unInitDeviceManager: occurred other exception");
                result = DeviceManagerApi.RESULT_CODE_UNKNOWN_EXCEPTION;
            } finally {
                // The finally block runs even when the call throws, so listeners still get
                // onUninitSucceed, and they get it before releaseResource empties the list.
                setState(IDLE);
                onUninitSucceed();
                releaseResource();
            }
            Logger.info(TAG, "unInitDeviceManager: result " + DeviceManagerApi.toResultString(result));
        });
    }

    private void onInitFailure(int code) {
        mListeners.forEach((listener) -> {
            listener.onInitFailure(code);
        });
    }

    /**
     * add a deviceManager init listener.
     *
     * @param listener deviceManager init listener
     */
    public void addListener(IDeviceManagerInitListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are found by equals, so adding the same listener twice keeps one entry.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * add deviceManager init listeners.
     *
     * @param listeners deviceManager init listeners
     */
    public void addListeners(List<IDeviceManagerInitListener> listeners) {
        if (CollectionUtil.isListEmpty(listeners)) {
            return;
        }
        listeners.forEach((listener) -> {
            addListener(listener);
        });
    }

    /**
     * remove a deviceManager init listener.
     *
     * @param listener deviceManager init listener
     */
    public void removeListener(IDeviceManagerInitListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    private void releaseResource() {
        mListeners.clear();
        mInitCallback = null;
        // After this the controller holds no API, so it cannot reach the device manager again.
        mDeviceManager = null;
    }

    private void onUninitSucceed() {
        mListeners.forEach(IDeviceManagerInitListener::onUninitSucceed);
    }

    /**
     * check the deviceManager whether init success.
     *
     * @return true if init success
     */
    public boolean isSucceedInit() {
        return mInitState == DEVICE_MANAGER_INIT_SUCCESS;
    }

    private class InternalInitCallback implements IInitCallback {
        /**
         * Set once init succeeds, so later exception callbacks no longer count as init failures.
         */
        private AtomicBoolean mIsInitDone = new AtomicBoolean(false);

        @Override
        public void onInitDone(int result) {
            Logger.info(TAG, "InternalInitCallback:onInitDone: result:" + result);
            if (result == 0) {
                mIsInitDone.compareAndSet(false, true);
                setState(DEVICE_MANAGER_INIT_SUCCESS);
                mListeners.forEach(IDeviceManagerInitListener::onInitSucceed);
            } else {
                // Listeners hear of the failure before the state change, because that change
                // queues the teardown that clears the listener list.
                onInitFailure(result);
                setState(DEVICE_MANAGER_INIT_FAIL);
            }
        }

        @Override
        public void onException(int errorCode) {
            Logger.info(TAG, "InternalInitCallback:onException: errorCode: " + errorCode
                    + " isInitDone: " + mIsInitDone.get());
            if (!mIsInitDone.get()) {
                onInitFailure(errorCode);
                setState(DEVICE_MANAGER_INIT_FAIL);
            }
        }
    }
}
