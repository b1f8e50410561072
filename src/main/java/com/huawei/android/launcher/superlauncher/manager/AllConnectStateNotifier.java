/*
 * Turns launcher connection states for a sink device into state messages sent to
 * AllConnectRegistry under the "SuperLauncher" tag. handleSuperLauncherState sends states 1001 to
 * 1004 on at once. State 1000 instead starts a 500 ms timeout on a private HandlerThread and also
 * registers a P2P-disconnect listener; whichever fires first runs handleDisconnectedState.
 * notifyAllConnectState looks up the device's Bluetooth details and then, on a shared executor,
 * registers the disconnect callback again and posts the built message. The handler, the thread and
 * the pending timeout are instance state, and each disconnect tears them down.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.android.launcher.common.allconnect.AllConnectRegistry;
import com.huawei.android.launcher.common.allconnect.AllConnectStateMessage;
import com.huawei.android.launcher.common.allconnect.RequestDisconnectCallback;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.superlauncher.audio.AudioDeviceChangeMgr;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.SerialExecutor;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.concurrent.Executor;

/**
 * Notifier
 */
public class AllConnectStateNotifier {
    /**
     * Static, so every instance of this notifier submits its registry register, notify and
     * unregister work to the same executor.
     */
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    /**
     * The pending delayed disconnect task. It is kept so a repeated state 1000 can cancel the
     * earlier timeout before posting a new one, and so the P2P listener can cancel it when the
     * listener fires first.
     */
    private Runnable mDisconnectListenerTimeout;

    /**
     * Notify SuperLauncher state
     *
     * @param sinkDeviceId sinkDeviceId
     * @param uniqueDeviceId uniqueDeviceId
     * @param state state
     * @param sourceType sourceType
     * @param reason reason
     */
    public void handleSuperLauncherState(String sinkDeviceId, String uniqueDeviceId, int state, int sourceType,
        int reason) {
        // Both ids are needed, because the P2P listener is keyed by the sink id and the registry
        // by the unique id.
        if (TextUtils.isEmpty(sinkDeviceId) || TextUtils.isEmpty(uniqueDeviceId)) {
            Logger.warn("AllConnectStateNotifier", hashCode() + "notifySuperLauncherState: invalid device id");
            return;
        }
        Logger.info("AllConnectStateNotifier", hashCode() + " notifySuperLauncherState: " + state + "; id "
            + AnonymizeUtils.anonymize(sinkDeviceId) + "; uniqueId "
            + AnonymizeUtils.anonymize(uniqueDeviceId) + "; reason " + reason);
        // Only sourceType 1200 gets the first label; every other value, including 0, is reported
        // as "Others".
        String connectSource = sourceType == 1200 ? "HiPlay" : "Others";
        switch (state) {
            case 1000:
                // The thread is built lazily and rebuilt here because handleDisconnectedState
                // nulls mHandler and quits the thread. Without this check, a later state 1000
                // would post to a handler whose looper has stopped.
                if (mHandler == null || mHandlerThread == null || !mHandlerThread.isAlive()) {
                    mHandlerThread = new HandlerThread("AllConnectNotifyThread");
                    mHandlerThread.start();
                    mHandler = new Handler(mHandlerThread.getLooper());
                }
                if (mDisconnectListenerTimeout != null) {
                    mHandler.removeCallbacks(mDisconnectListenerTimeout);
                }
                String finalConnectSource = connectSource;
                // The runnable captures the ids and the reason from this call. A new state 1000
                // replaces it only after the old one is removed from the handler.
                mDisconnectListenerTimeout = () -> handleDisconnectedState(sinkDeviceId, uniqueDeviceId, reason,
                    finalConnectSource);
                // If no P2P disconnect report arrives within 500 ms, the timeout runs the same
                // teardown anyway.
                mHandler.postDelayed(mDisconnectListenerTimeout, 500);
                // This races the timeout. The listener path removes the pending timeout before
                // tearing down, and the timeout path unregisters this listener inside
                // handleDisconnectedState. A false report is only logged and leaves the timeout to
                // fire.
                SessionManager.getInstance().registerP2pDisconnect(sinkDeviceId, isP2pDisconnected -> {
                    Logger.info("AllConnectStateNotifier", "isP2pDisconnected = " + isP2pDisconnected);
                    if (isP2pDisconnected) {
                        // Disconnected on disconnect listener
                        mHandler.removeCallbacks(mDisconnectListenerTimeout);
                        handleDisconnectedState(sinkDeviceId, uniqueDeviceId, reason, finalConnectSource);
                    }
                });
                break;
            // Mapping to registry process states: 1001 and 1002 both become 1, 1003 becomes 2 and
            // 1004 becomes 3, each with error code 0. Process state 0 is sent only from the
            // disconnect path.
            case 1001:
            case 1002:
                notifyAllConnectState(sinkDeviceId, uniqueDeviceId, 1, connectSource, 0);
                break;
            case 1003:
                notifyAllConnectState(sinkDeviceId, uniqueDeviceId, 2, connectSource, 0);
                break;
            case 1004:
                notifyAllConnectState(sinkDeviceId, uniqueDeviceId, 3, connectSource, 0);
                break;
            default:
                Logger.dbg("AllConnectStateNotifier", hashCode() + "notifySuperLauncherState: unknown state");
                break;
        }
    }

    /**
     * Final teardown for one connection: it stops the P2P listener, reports process state 0 with
     * the error code mapped from the reason, and queues an unregistration. The state-0
     * notification is submitted to the executor before the unregister task, then every handler
     * task is cleared and the thread is quit.
     */
    private void handleDisconnectedState(String sinkDeviceId, String uniqueDeviceId,
        int reason, String connectSource) {
        SessionManager.getInstance().unregisterP2pDisconnect(sinkDeviceId);
        notifyAllConnectState(sinkDeviceId, uniqueDeviceId, 0, connectSource,
            toErrorCode(reason));
        unregisterFromAllConnect(uniqueDeviceId);
        if (mHandler != null) {
            // With mHandler nulled, the next state 1000 builds a fresh thread and handler instead
            // of reusing this one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * registerToAllConnect
     *
     * @param uniqueDeviceId uniqueDeviceId
     * @param callback callback
     * @return has registered
     */
    public boolean registerToAllConnect(String uniqueDeviceId, RequestDisconnectCallback callback) {
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            Logger.warn("AllConnectStateNotifier", hashCode() + "registerToAllConnect: invalid args.");
            return false;
        }
        // Returns whatever the registry reports; a blank id returns false without calling it.
        return AllConnectRegistry.getInstance().registerStateCallback(
            uniqueDeviceId, "SuperLauncher", callback);
    }

    /**
     * unregisterFromAllConnect
     *
     * @param uniqueDeviceId uniqueDeviceId
     */
    public void unregisterFromAllConnect(String uniqueDeviceId) {
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            return;
        }
        // Queued on the same executor as notifications, so it is submitted after any notification
        // this notifier queued before it.
        SERIAL_EXECUTOR.execute(() -> AllConnectRegistry.getInstance().unregisterStateCallback(
            uniqueDeviceId, "SuperLauncher"));
    }

    /**
     * Passed as the RequestDisconnectCallback on every notification. When the registry asks to
     * disconnect, it forwards only the sink id, with code 2201, to SpLauncherBuildManager.
     */
    private void disconnectFromAllConnect(String sinkDeviceId, String uniqueId) {
        if (TextUtils.isEmpty(sinkDeviceId)) {
            Logger.info("AllConnectStateNotifier", hashCode() + "disconnectFromAllConnect: invalid id");
            return;
        }
        Logger.info("AllConnectStateNotifier", hashCode() + "disconnectFromAllConnect: "
            + AnonymizeUtils.anonymize(sinkDeviceId));
        SpLauncherBuildManager.getInstance().notifySinkDisConnect(sinkDeviceId, 2201);
    }

    private void notifyAllConnectState(
        String sinkDeviceId, String uniqueDeviceId, int processState, String connectSource, int errorCode) {
        if (TextUtils.isEmpty(sinkDeviceId) || TextUtils.isEmpty(uniqueDeviceId)) {
            return;
        }
        // The lookup runs on the calling thread. Device info is kept only when it has a non-empty
        // Bluetooth MAC; otherwise info is null and the message carries empty MAC, type and name.
        EnhancedDeviceBasicInfo info = FeatureEnablerManager.getInstance().getSourceDeviceController()
            .getDevice(sinkDeviceId)
            .filter(device -> !TextUtils.isEmpty(device.getBluetoothMac()))
            .orElse(null);
        SERIAL_EXECUTOR.execute(() -> {
            // Registration is repeated before each notification, so the disconnect callback is in
            // place again even after an earlier unregisterFromAllConnect.
            registerToAllConnect(uniqueDeviceId, this::disconnectFromAllConnect);
            AllConnectRegistry.getInstance().notifyConnectState(
                uniqueDeviceId,
                "SuperLauncher",
                createMessage(info, sinkDeviceId, uniqueDeviceId, processState, connectSource, errorCode));
        });
    }

    private AllConnectStateMessage createMessage(EnhancedDeviceBasicInfo info, String sinkDeviceId,
        String uniqueDeviceId, int processState, String connectSource, int errorCode) {
        // The event time is taken when the message is built on the executor, not when the state
        // arrived. The audio mode is 1 only when default car sound is supported and the process
        // state is 2; otherwise it is -1.
        return new AllConnectStateMessage.Builder()
            .setDeviceId(sinkDeviceId)
            .setUniqueId(uniqueDeviceId)
            .setBrMac(info != null ? info.getBluetoothMac() : "")
            .setProcessState(processState)
            .setErrorCode(errorCode)
            .setDeviceType(info != null ? retrieveAllConnectType(info) : "")
            .setConnectSource(connectSource)
            .setEventTime(System.currentTimeMillis())
            .setDevName(info != null ? info.getDeviceName() : "")
            .setRoleType("source")
            .setSuperLauncherAudioMode(AudioDeviceChangeMgr.getInstance().isSupportDefaultCarSound()
                && processState == 2 ? 1 : -1)
            .build();
    }

    /**
     * Car, television and pad each get their own registry type code; every other device type falls
     * back to "00E".
     */
    private String retrieveAllConnectType(EnhancedDeviceBasicInfo info) {
        DeviceBasicInfo.DeviceType type = info.getDeviceType();
        switch (type) {
            case CAR:
                return "083";
            case TELEVISION:
                return "09C";
            case PAD:
                return "011";
            default:
                return "00E";
        }
    }

    /**
     * Reasons 1 and 2 both become 7004; any other reason, including 0, gives error code 0.
     */
    private int toErrorCode(int reason) {
        switch (reason) {
            case 1:
                // fall-through
            case 2:
                return 7004;
            default:
                return 0;
        }
    }
}
