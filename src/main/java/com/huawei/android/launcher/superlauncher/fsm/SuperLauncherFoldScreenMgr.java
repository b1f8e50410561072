/*
 * Forwards fold display mode changes to the paired sink device. A single, eagerly created instance
 * holds one listener. registerFoldDisplayModeChange adds that listener to the cast proxy manager,
 * unregisterFoldDisplayModeChange removes it, and both do nothing when the manager is null.
 * Because both pass the same listener object, a later remove finds the one that was added. On a
 * real mode change, the listener debounces on the offload executor, then wraps the phone's device
 * parameters in a ResponseMap, serializes it to JSON and sends it to the sink.
 */
package com.huawei.android.launcher.superlauncher.fsm;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castworkspace.manager.CastDeviceManager;
import com.huawei.android.launcher.communication.entry.response.ResponseMap;
import com.huawei.android.launcher.foldscreen.FoldDisplayChangeListener;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;
import com.huawei.gson.Gson;

import java.util.Map;
import java.util.Optional;

public class SuperLauncherFoldScreenMgr {
    private static final SuperLauncherFoldScreenMgr INSTANCE = new SuperLauncherFoldScreenMgr();
    private static final String TAG = "SuperLauncherFoldScreenMgr";
    private final FoldDisplayChangeListener mFoldDisplayChangeListener = (oldMode, newMode) -> {
        Logger.info(TAG, "onDisplayModeChanged oldMode:" + oldMode
            + ",newMode:" + newMode);
        // A callback that reports no change in mode sends nothing.
        if (oldMode == newMode) {
            return;
        }
        LooperExecutor schedule = Executors.OFFLOAD_EXECUTOR;
        // Each change drops any pending task posted with the TAG token and reposts with a 500 ms
        // delay, so bursts are coalesced: changes at 0 ms and 200 ms produce one send, at about
        // 700 ms.
        schedule.getHandler().removeCallbacksAndMessages(TAG);
        schedule.getHandler().postDelayed(()->{
            Logger.info(TAG, "onDisplayModeChanged run");
            Map<String, Object> phoneDeviceParams = CastDeviceManager.getInstance().getPhoneDeviceParams();
            ResponseMap responseMap = new ResponseMap(phoneDeviceParams);
            SourceCollaboration.getInstance().notifyPhoneDeviceInfoToSink(new Gson().toJson(responseMap));
        }, TAG, 500);
    };

    private SuperLauncherFoldScreenMgr() {

    }

    public void registerFoldDisplayModeChange() {
        Logger.info(TAG, "registerFoldDisplayModeChange");
        Optional.ofNullable(CastProxyManagerHelper.getCastProxyManager())
            .ifPresent(iCastProxyManager -> iCastProxyManager.addFoldDisplayChangeListener(
                mFoldDisplayChangeListener));
    }

    public void unregisterFoldDisplayModeChange() {
        Logger.info(TAG, "unregisterFoldDisplayModeChange");
        Optional.ofNullable(CastProxyManagerHelper.getCastProxyManager())
            .ifPresent(iCastProxyManager -> iCastProxyManager.removeFoldDisplayChangeListener(
                mFoldDisplayChangeListener));
    }

    public static SuperLauncherFoldScreenMgr getInstance() {
        return INSTANCE;
    }
}
