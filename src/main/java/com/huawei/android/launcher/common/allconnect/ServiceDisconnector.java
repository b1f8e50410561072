/*
 * Disconnects the local all-connect service tasks that are still active, except those of an
 * ignored device or service, and reports a result code to a listener. A request captures the
 * active tasks. If there are none it reports success at once; otherwise it registers a state
 * listener, asks the registry to disconnect the tasks and schedules a 5-second timeout on the main
 * looper. Either a state change that leaves no active tasks or the timeout unregisters the
 * listener and reports the result, and both paths run that work on mSerialExecutor. While
 * mCancelled is true, new requests and results are dropped.
 */
package com.huawei.android.launcher.common.allconnect;

import android.allconnect.DistributedTaskInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.allconnect.AllConnectManagerEx;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ServiceDisconnector {
    private static final String TAG = "ServiceDisconnector";

    private static final int MSG_TYPE_TIMEOUT = 100;

    private static final long TIMEOUT_MILLS = 5000L;

    private static final int RESULT_CODE_SUCCESS = 0;

    private static final int RESULT_CODE_DISCONNECT_FAILED = 2;

    /**
     * Tasks whose service type exactly matches an entry here are never collected, so they are
     * never disconnected.
     */
    private static final String[] IGNORED_SERVICE = new String[] {
        "FeatureAbility",
        "BluetoothHeadset",
        "SuperLauncher"
    };

    private static final Predicate<String> IGNORED_SERVICE_CHECKER = serviceType -> {
        return Arrays.asList(IGNORED_SERVICE).contains(serviceType);
    };

    /**
     * Both the state callback and the timeout hand their checking and notifying work to this
     * executor, not running it on the calling thread.
     */
    private final Executor mSerialExecutor = new SerialExecutor();

    /**
     * Set on each request and reused by the no-argument getActiveDevices when the callback or the
     * timeout re-checks the tasks.
     */
    private String mIgnoredUniqueId;

    private String mIgnoredServiceType;

    private ResultListener mResultListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_TYPE_TIMEOUT) {
                return;
            }

            Logger.info(TAG, "handleMessage: timeout");
            // On timeout the tasks are queried again: if none remain, success is reported with the
            // service types captured at request time; otherwise code 2 is reported with an empty
            // list.
            mSerialExecutor.execute(() -> {
                AllConnectRegistry.getInstance().removeOnStateChangeListener(mAllConnectStateListener);
                if (getActiveDevices().isEmpty()) {
                    notifyResult(RESULT_CODE_SUCCESS, mActiveServices);
                } else {
                    // the connection is not disconnected
                    notifyResult(RESULT_CODE_DISCONNECT_FAILED, Collections.emptyList());
                }
            });
        }
    };

    private final AllConnectStateListener mAllConnectStateListener = new AllConnectStateListener() {
        /**
         * This method will be called back when all-connected state changed
         *
         * @param serviceTypeList the changed service types
         * @param stateList the changed service states
         * @param isReconnecting flag to determin whether to reconnect after disconnection
         */
        @Override
        public void onStateChanged(List<String> serviceTypeList, List<String> stateList, boolean isReconnecting) {
            Logger.info(TAG, "onStateChanged: ");
            mSerialExecutor.execute(() -> {
                StringBuilder builder = new StringBuilder();
                builder.append("serviceTypes: ");
                for (String serviceType : serviceTypeList) {
                    builder.append(serviceType);
                    builder.append(", ");
                }
                builder.append("stateMessages: ");
                for (String stateMessage : stateList) {
                    builder.append(stateMessage);
                    builder.append(", ");
                }
                Logger.info(TAG, "onStateChanged: " + builder);

                // A remaining active task means disconnection is still in progress, so nothing is
                // reported and a later callback or the timeout decides.
                List<AllConnectInfo> devices = getActiveDevices();
                if (!devices.isEmpty()) {
                    return;
                }
                // A pending timeout means no result has been sent for this request yet; removing
                // the timeout before notifying stops the timeout path from reporting a second
                // result. The listener removal is posted to the main looper, where the timeout
                // also runs.
                if (mHandler.hasMessages(MSG_TYPE_TIMEOUT)) {
                    mHandler.removeMessages(MSG_TYPE_TIMEOUT);
                    mHandler.post(() -> {
                        AllConnectRegistry.getInstance().removeOnStateChangeListener(mAllConnectStateListener);
                    });

                    notifyResult(RESULT_CODE_SUCCESS, mActiveServices);
                }
            });
        }
    };

    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    /**
     * Service types captured when the request starts; the success paths report this list, not the
     * current tasks.
     */
    private final List<String> mActiveServices = new CopyOnWriteArrayList<>();

    public interface ResultListener {
        /**
         * This method will be called when complete
         *
         * @param resultCode the result code, 0 on success, 2 if services are still active at timeout
         * @param disconnectServices the service types which will be disconnected
         */
        void onResult(int resultCode, List<String> disconnectServices);
    }

    /**
     * request disconnect local service connections
     *
     * @param ignoredUniqueId the unique id of ignored device
     * @param ignoredServiceType the ignored service type, can be null
     * @param listener the result listener
     */
    public void requestDisconnectLocalServices(String ignoredUniqueId, String ignoredServiceType,
            ResultListener listener) {
        if (mCancelled.get()) {
            Logger.warn(TAG, "requestDisconnectServices: cancelled");
            return;
        }

        Logger.info(TAG, "requestDisconnectLocalServices: "
                + AnonymizeUtils.anonymize(ignoredUniqueId) + "; " + ignoredServiceType);
        mIgnoredUniqueId = ignoredUniqueId;
        mIgnoredServiceType = ignoredServiceType;
        mResultListener = listener;
        // The ignore filters must be stored before this call, because the no-argument overload
        // reads them from the fields.
        List<AllConnectInfo> activeDevices = getActiveDevices();
        mActiveServices.clear();
        mActiveServices.addAll(activeDevices.stream().map(AllConnectInfo::getServiceType).collect(Collectors.toList()));
        // With zero active tasks, success is reported with an empty list, and no listener or
        // timeout is registered.
        if (activeDevices.isEmpty()) {
            notifyResult(RESULT_CODE_SUCCESS, Collections.emptyList());
        } else {
            disconnectServices(activeDevices);
        }
    }

    private List<AllConnectInfo> getActiveDevices() {
        return getActiveDevices(mIgnoredUniqueId, mIgnoredServiceType);
    }

    /**
     * get active devices
     *
     * @param ignoredUniqueId the ignored unique id
     * @param ignoredServiceType the ignored service type
     * @return the active devices
     */
    public static List<AllConnectInfo> getActiveDevices(String ignoredUniqueId, String ignoredServiceType) {
        List<AllConnectInfo> devices = new ArrayList<>();
        try {
            List<DistributedTaskInfo> distributedTaskInfos =
                    AllConnectManagerEx.getInstance().getDistributedTaskInfos();
            for (DistributedTaskInfo info : distributedTaskInfos) {
                String uniqueId = info.getDeviceId();
                String serviceType = info.getServiceType();
                int state = info.getState();
                Map<String, Object> extraInfo = info.getExtraInfo();
                // A missing extra-info map, a missing key or a non-Integer value all give 0; only
                // a value of 2 causes the task to be skipped below.
                int canDisconnectFlag = Optional.ofNullable(extraInfo).map(map -> map.get("canDisconnectFlag"))
                        .filter(obj -> obj instanceof Integer).map(obj -> (Integer) obj).orElse(0);

                Logger.info(TAG, "gatherConnectingAndConnectedDevices: uniqueId=" + AnonymizeUtils.anonymize(uniqueId)
                        + "; type=" + serviceType + "; state=" + state + "; flag=" + canDisconnectFlag);
                if (canDisconnectFlag == 2) {
                    Logger.info(TAG, "gatherConnectingAndConnectedDevices: ignored 1 " + AnonymizeUtils.anonymize(uniqueId));
                    continue;
                }

                if (IGNORED_SERVICE_CHECKER.test(serviceType)) {
                    Logger.info(TAG, "gatherConnectingAndConnectedDevices: ignored 2 " + AnonymizeUtils.anonymize(uniqueId));
                    continue;
                }

                // Example: with ignoredUniqueId "A" and a null ignoredServiceType, every task of
                // device A is skipped; with ignoredServiceType "X", only A's task of type X is
                // skipped.
                if (Objects.equals(uniqueId, ignoredUniqueId) && (ignoredServiceType == null
                        || Objects.equals(serviceType, ignoredServiceType))) {
                    Logger.info(TAG, "gatherConnectingAndConnectedDevices: ignored 3 " + AnonymizeUtils.anonymize(uniqueId));
                    continue;
                }

                // only tasks in an active state are collected
                if (state == 1 || state == 2 || state == 6) {
                    devices.add(new AllConnectInfo(uniqueId, serviceType));
                }
            }
        } catch (NoSuchMethodError error) {
            Logger.err(TAG, "gatherConnectingAndConnectedDevices: method not found");
        }

        return devices;
    }

    private void disconnectServices(List<AllConnectInfo> devices) {
        Logger.info(TAG, "disconnectServices: ");
        // The listener is registered before the disconnect request, so state changes caused by
        // that request are received.
        AllConnectRegistry.getInstance().addOnStateChangeListener(mAllConnectStateListener);
        AllConnectRegistry.getInstance().disconnectDevices(devices);

        // If no state change clears all tasks within 5000 ms, the timeout handler decides the
        // result.
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_TIMEOUT, TIMEOUT_MILLS);
    }

    private void notifyResult(int resultCode, List<String> disconnectServices) {
        Logger.info(TAG, "notifyResult: code " + resultCode + "; " + mCancelled);
        // Once cancelled, results from the callback or the timeout are discarded, even if a
        // disconnect was already in progress.
        if (mCancelled.get()) {
            Logger.warn(TAG, "notifyResult: cancelled");
            return;
        }
        if (mResultListener != null) {
            mResultListener.onResult(resultCode, disconnectServices);
        }
    }
}
