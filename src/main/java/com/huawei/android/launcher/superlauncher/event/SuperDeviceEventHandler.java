/*
 * Serves provider-style call requests about the multi-device launcher. onInterceptCallEvent claims
 * six method names, and onCallEvent routes each one to a handler that returns its answer in a
 * Bundle. Every handler first checks read or write permission through the shared PermissionChecker
 * and returns an empty Bundle when it is refused. Query calls read the current SuperLauncherState
 * and the SpLauncherBuildManager lists. Build, seize and disconnect resolve a sink device from the
 * extras, map the caller package to a numeric trigger mode and hand off to SpLauncherBuildManager,
 * while returnHome forwards to the sink device on a background thread.
 */
package com.huawei.android.launcher.superlauncher.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.utils.DeviceStatusUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.PermissionChecker;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSession;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSessionMap;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.superlauncher.util.BundleUtils;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.DeviceUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * super device related event handler.
 *
 */
public class SuperDeviceEventHandler implements CallEventHandler {
    // timeout in milliseconds for getting the sink device client when returning home
    private static final int RETURN_HOME_TIME_OUT = 10000;
    private static final String TAG = "SuperDeviceEventHandler";
    /**
     * Decides read access for the two query calls, and write access for build, seize, disconnect
     * and returnHome.
     */
    private final PermissionChecker mPermissionChecker;

    public SuperDeviceEventHandler(PermissionChecker permissionChecker) {
        mPermissionChecker = permissionChecker;
    }

    @Override
    public boolean onInterceptCallEvent(Context context, String method, String arg, Bundle extras) {
        Logger.info(TAG, "onInterceptCallEvent: " + method);
        // Must list exactly the names handled in onCallEvent: a name accepted here but missing
        // there falls to its default and gets an empty Bundle. Switching on a String throws
        // NullPointerException for a null method.
        switch (method) {
            case "querySuperLauncherState":
            case "buildSuperLauncher":
            case "disconnectSuperLauncher":
            case "queryAppList":
            case "seizeSuperLauncher":
            case "returnHome":
                return true;
            default:
                return false;
        }
    }

    @Override
    public Bundle onCallEvent(Context context, String method, String arg, Bundle extras) {
        switch (method) {
            case "querySuperLauncherState":
                return querySuperLauncherState(context);
            case "buildSuperLauncher":
                return buildSuperLauncher(context, extras);
            case "disconnectSuperLauncher":
                return disconnectSuperLauncher(context, extras);
            case "queryAppList":
                return queryVisibleAppList(context);
            case "seizeSuperLauncher":
                return seizeSuperLauncher(context, extras);
            case "returnHome":
                return returnHome(context);
            default:
                // Unknown methods get an empty Bundle, which carries no is_succeed key.
                return new Bundle();
        }
    }

    private Bundle querySuperLauncherState(Context context) {
        // A refusal yields an empty Bundle. Callers can tell this apart from the disconnected
        // answer, which carries the availability flag set to false.
        if (!mPermissionChecker.isReadGranted(context)) {
            return new Bundle();
        }
        Bundle data = new Bundle();
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        Logger.info(TAG, "querySuperLauncherState: state " + state);
        // A null state is treated the same as a disconnected one, and the sink fields are added
        // only when connected.
        if (state == null || !state.isConnected()) {
            data.putBoolean("is_super_launcher_avaiable", false);
            return data;
        }
        data.putBoolean("is_super_launcher_avaiable", true);
        data.putString("current_sink_device_id", state.getSinkDeviceId());
        data.putInt("current_sink_device_type", state.getSinkDeviceType());
        data.putString("current_sink_device_model", state.getSinkDeviceModel());
        data.putString("current_sink_device_hmos_version", state.getSinkDeviceVersion());
        data.putInt("current_sink_device_dpi", state.getSinkDeviceDpi());
        data.putString("current_sink_device_language", state.getSinkDeviceLanguage());
        return data;
    }

    private Bundle buildSuperLauncher(Context context, Bundle extras) {
        // Plain build passes forceBuild false, so an existing connection to another device is kept
        // and the call reports failure.
        return buildSuperLauncherInner(context, extras, false);
    }

    private Bundle disconnectSuperLauncher(Context context, Bundle extras) {
        if (!mPermissionChecker.isWriteGranted(context)) {
            return new Bundle();
        }
        Optional<EnhancedDeviceBasicInfo> sinkDeviceInfoOp = getDeviceInfoFromBundle(extras);
        Optional<String> callFromOp = BundleUtils.getString(extras, "call_from");
        Logger.info(TAG, "disconnectSuperLauncher: " + sinkDeviceInfoOp + " " + callFromOp);
        if (!sinkDeviceInfoOp.isPresent()) {
            Logger.info(TAG, "disconnectSuperLauncher: device not found");
            return createSuperLauncherResult(false);
        }
        // The caller package decides the mode: the control center gives 2200, the cards package
        // 2202, and anything else or absent gives 2000.
        int triggerMode = getDisconnectTriggerMode(callFromOp.orElse(null));
        return disconnectSuperLauncherInner(sinkDeviceInfoOp.get(), triggerMode);
    }

    private Bundle seizeSuperLauncher(Context context, Bundle extras) {
        // Seize differs from build only by forceBuild true, which lets it replace a connection to
        // another device.
        return buildSuperLauncherInner(context, extras, true);
    }

    private Bundle buildSuperLauncherInner(Context context, Bundle extras, boolean forceBuild) {
        if (!mPermissionChecker.isWriteGranted(context)) {
            return new Bundle();
        }
        Optional<EnhancedDeviceBasicInfo> sinkDeviceInfoOp = getDeviceInfoFromBundle(extras);
        Optional<String> callFromOp = BundleUtils.getString(extras, "call_from");
        // Defaults to 0L when absent and is passed on unchanged to notifySinkConnect.
        long sinkNetworkId = BundleUtils.getLong(extras, "sink_network_id", 0L);
        Logger.info(TAG, "buildSuperLauncherInner: " + sinkDeviceInfoOp + ", callFrom " + callFromOp + ", forceBuild " + forceBuild);
        if (!sinkDeviceInfoOp.isPresent()) {
            Logger.info(TAG, "buildSuperLauncherInner: device not found");
            return createSuperLauncherResult(false);
        }
        // The mode is chosen before checkoutTriggerMode, so the device-status broadcast fires only
        // for the cards caller, which maps to 1201.
        int triggerMode = getConnectTriggerMode(callFromOp.orElse(null));
        checkoutTriggerMode(sinkDeviceInfoOp.get(), triggerMode);
        return buildSuperLauncherInner(sinkDeviceInfoOp.get(), triggerMode, sinkNetworkId, forceBuild);
    }

    /**
     * Side effect only: returns at once for every mode except 1201, and the build result below
     * does not depend on it.
     */
    private static void checkoutTriggerMode(EnhancedDeviceBasicInfo sinkDevice, int triggerMode) {
        if (triggerMode != 1201) {
            return;
        }
        // triggered from the cards service: broadcast the cached local device status together with the sink device
        Optional<EnhancedDeviceBasicInfo> sourceDeviceOp = FeatureEnablerManager.getInstance()
                .getSourceDeviceController()
                .getCachedLocalDevice();
        // A missing cached local device is passed as null instead of skipping the broadcast.
        DeviceStatusUtils.sendBroadCastDeviceStatus(SuperLauncherConfig.getAppContext(), sourceDeviceOp.orElse(null),
                sinkDevice, true);
    }

    private Bundle disconnectSuperLauncherInner(EnhancedDeviceBasicInfo sinkDeviceInfo, int triggerMode) {
        // The session is looked up by device id, while the disconnect notice below uses the unique
        // id of the same device.
        SpLauncherSession session = SpLauncherSessionMap.getInstance().getSession(sinkDeviceInfo.getDeviceId());
        if (session == null || !session.isActive()) {
            Logger.info(TAG, "disconnectSuperLauncher: " + (session == null ? "session=null" : "not active"));
            return createSuperLauncherResult(false);
        }
        // Success here means the disconnect was handed to the build manager, not that the link is
        // already down.
        SpLauncherBuildManager.getInstance().notifySinkDisConnect(sinkDeviceInfo.getUniqueId(), triggerMode);
        return createSuperLauncherResult(true);
    }

    private Bundle createSuperLauncherResult(boolean result) {
        Bundle res = new Bundle();
        // Every build, seize and disconnect answer uses this single key.
        res.putBoolean("is_succeed", result);
        return res;
    }

    private Bundle returnHome(Context context) {
        if (!mPermissionChecker.isWriteGranted(context)) {
            return new Bundle();
        }
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        // Without a connected sink id there is no target for returnHome, so the call ends with an
        // empty Bundle.
        if (state == null || !state.isConnected() || state.getSinkDeviceId() == null) {
            Logger.err(TAG, "no connected device");
            return new Bundle();
        }
        // The client lookup can block for up to ten seconds, so it runs on the pool. Every path of
        // returnHome gives the caller an empty Bundle, and the outcome is only logged.
        Executors.THREAD_POOL_EXECUTOR.execute(
                new TaskWrapper(() -> handleReturnHome(state), "SuperDeviceEventHandler.returnHome"));
        return new Bundle();
    }

    private void handleReturnHome(SuperLauncherState state) {
        if (state == null) {
            return;
        }
        ISinkCooperativeController sinkController = (ISinkCooperativeController) CooperativeClient
                .getSinkCooperativeClient(state.getSinkDeviceId(), RETURN_HOME_TIME_OUT)
                .orElse(null);
        // No client within RETURN_HOME_TIME_OUT means the request is dropped without any log.
        if (sinkController == null) {
            return;
        }
        // Sends this device's unique id to the sink, and the listener only logs the result.
        sinkController.returnHome(DeviceUtil.getLocalDeviceUniqueId(), new ResultListener() {
            @Override
            public void onResult(Result result) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "returnHome result:%s", result));
            }
        });
    }

    private Bundle buildSuperLauncherInner(EnhancedDeviceBasicInfo sinkDeviceInfo, int triggerMode, long sinkNetworkId,
            boolean forceBuild) {
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        Logger.info(TAG, "buildSuperLauncherInner: " + sinkDeviceInfo + " " + state);
        // Feature support is checked before any connection state, so an unsupported device reports
        // failure even when it is already connected.
        if (!FeatureEnablerManager.getInstance().isFeatureSupported()) {
            Logger.info(TAG, "buildSuperLauncherInner: feature not supported");
            return createSuperLauncherResult(false);
        }
        // When the same device is already connected, the call reports success without notifying
        // the build manager again.
        if (state != null && state.isConnected()
                && Objects.equals(state.getSinkDeviceId(), sinkDeviceInfo.getDeviceId())) {
            Logger.info(TAG, "buildSuperLauncherInner: already connected the specified device");
            return createSuperLauncherResult(true);
        }
        // Example: while connected to A, a build for B returns false, but a seize for B goes on to
        // notifySinkConnect(B).
        if (state != null && state.isConnected()
                && !Objects.equals(state.getSinkDeviceId(), sinkDeviceInfo.getDeviceId()) && !forceBuild) {
            Logger.info(TAG, "buildSuperLauncherInner: connected the other device, and not force build");
            return createSuperLauncherResult(false);
        }
        Bundle result = new Bundle();
        // Success means the connect request was handed over, not that the launcher is already
        // built.
        SpLauncherBuildManager.getInstance().notifySinkConnect(sinkDeviceInfo.getDeviceId(), triggerMode, sinkNetworkId);
        result.putBoolean("is_succeed", true);
        return result;
    }

    private Optional<EnhancedDeviceBasicInfo> getDeviceInfoFromBundle(Bundle extras) {
        // Null extras resolve to no device, which the callers turn into is_succeed false.
        if (extras == null) {
            return Optional.empty();
        }
        Optional<String> sinkDeviceIdOp = BundleUtils.getString(extras, "sink_device_id");
        Optional<String> sinkNetworkIdOp = BundleUtils.getString(extras, "sink_network_id");
        Logger.info(TAG, "getDeviceInfoFromBundle: deviceId " + AnonymizeUtils.anonymize(sinkNetworkIdOp.orElse(""))
                + " uniqueId " + AnonymizeUtils.anonymize(sinkDeviceIdOp.orElse("")));
        // sink_device_id wins and is looked up as a unique id. sink_network_id is used only when
        // sink_device_id is absent, so a present but unknown sink_device_id yields empty without
        // trying the network id.
        return Optional.ofNullable(
                sinkDeviceIdOp.isPresent() ? getDeviceInfoByUniqueId(sinkDeviceIdOp.get()).orElse(null)
                        : sinkNetworkIdOp.flatMap(this::getDeviceInfo).orElse(null));
    }

    /**
     * A null or empty id returns empty without querying the controller.
     */
    private Optional<EnhancedDeviceBasicInfo> getDeviceInfo(String sinkDeviceId) {
        if (TextUtils.isEmpty(sinkDeviceId)) {
            return Optional.empty();
        }
        return FeatureEnablerManager.getInstance().getSourceDeviceController().getDevice(sinkDeviceId);
    }

    /**
     * Same empty guard as getDeviceInfo, but the lookup is by unique id.
     */
    private Optional<EnhancedDeviceBasicInfo> getDeviceInfoByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return Optional.empty();
        }
        return FeatureEnablerManager.getInstance().getSourceDeviceController().getDeviceByUniqueId(uniqueId);
    }

    private Bundle queryVisibleAppList(Context context) {
        Bundle data = new Bundle();
        if (!mPermissionChecker.isReadGranted(context)) {
            return data;
        }
        // The visible list is always put, copied into an ArrayList as putStringArrayList requires.
        // The forbidden-list key is left out when the manager returns null.
        List<String> list = SpLauncherBuildManager.getInstance().getVisibleAppList();
        data.putStringArrayList("visible_app_list", new ArrayList<>(list));
        List<String> forbiddenRelaunchList = SpLauncherBuildManager.getInstance().getForbidRelaunchList();
        if (forbiddenRelaunchList != null) {
            data.putStringArrayList("forbid_relaunch_list",
                    new ArrayList<>(forbiddenRelaunchList));
        }
        return data;
    }

    private int getConnectTriggerMode(String callFrom) {
        // The null check comes first because a String switch throws NullPointerException on null.
        if (callFrom == null) {
            return 1000;
        }
        // Example: com.huawei.controlcenter gives 1200, the cards package gives 1201, and any
        // other caller gives 1000. getDisconnectTriggerMode uses 2200, 2202 and 2000 for the same
        // cases.
        switch (callFrom) {
            case "com.huawei.ohos.cardsde":
                return 1201;
            case "com.huawei.controlcenter":
                return 1200;
            default:
                return 1000;
        }
    }

    private int getDisconnectTriggerMode(String callFrom) {
        if (callFrom == null) {
            return 2000;
        }
        switch (callFrom) {
            case "com.huawei.ohos.cardsde":
                return 2202;
            case "com.huawei.controlcenter":
                return 2200;
            default:
                return 2000;
        }
    }
}
