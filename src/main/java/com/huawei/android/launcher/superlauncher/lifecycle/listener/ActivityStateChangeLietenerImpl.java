/*
 * Sends activity state changes from this device to the sink identified by the device id. Both
 * callbacks do their work in an ExecutorsManager task keyed by that id. Each fetches the sink
 * cooperative client and gives up with a log if none is returned. Full screen changes are sent on
 * the first event and whenever the requested full screen flag flips. onResume events are always
 * sent, with the component and this device's unique id. Results from the sink are only logged.
 */
package com.huawei.android.launcher.superlauncher.lifecycle.listener;

import android.content.ComponentName;
import android.os.Bundle;

import com.huawei.android.launcher.communication.entry.ActivityStateInfo;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.DeviceUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityStateChangeLietenerImpl implements ActivityStateChangeListener {

    private static final String TAG = "ActivityStateChangeLietenerImpl";
    /**
     * Null until the first full screen event; afterwards it holds the last state sent to the sink.
     */
    private AtomicBoolean mIsRequestFullScreen;
    private String mDeviceId;
    /**
     * Runs tasks per device id; both callbacks submit under mDeviceId.
     */
    private ExecutorsManager mExecutorsManager = new ExecutorsManager();

    public ActivityStateChangeLietenerImpl(String deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public void onLifeStateChange(Bundle bundle) {
        // The task runs on the device's executor, so the bundle is read after this method returns.
        mExecutorsManager.execute(mDeviceId, () -> {
            Logger.info(TAG, "fullscreen state change: " + bundle.toString());
            boolean isRequestFullScreen =
                    bundle.getBoolean("isRequestFullScreen", false);

            // 如果顶部Activity从全屏变为非全屏，或者从非全屏变为全屏，状态需要同步给对端
            sendLifeStateIfNeed(isRequestFullScreen);

            // 首次全屏变化，记录App是否是全屏
            if (null == mIsRequestFullScreen) {
                // Set after sending, so the first event is always sent and becomes the baseline.
                mIsRequestFullScreen = new AtomicBoolean(isRequestFullScreen);
            }
        });
    }

    private void sendLifeStateIfNeed(boolean isRequestFullScreen) {
        if (null != mIsRequestFullScreen) {
            // 从全屏退出到非全屏，或者从非全屏弹出到全屏时，需要发送消息给远端
            if (!mIsRequestFullScreen.compareAndSet(!isRequestFullScreen, isRequestFullScreen)) {
                return;
            }
        }
        Logger.info(TAG, "fullscreen state change need notify remote devices ");
        ISinkCooperativeController controller = (ISinkCooperativeController) CooperativeClient.getSinkCooperativeClient(
            mDeviceId, 6000).orElse(null);
        if (null == controller) {
            Logger.err(TAG, "onLifeStateChange: getCooperativeClient error");
            return;
        }
        controller.sendActivityLifeState(new ActivityStateInfo(isRequestFullScreen),
            new ResultListener() {
                @Override
                public void onResult(Result result) {
                    if (null != result) {
                        Logger.info(TAG, String.format(Locale.ENGLISH, "sendActivityLifeState, result: %d",
                            result.getResultCode()));
                    }
                }
            });
    }

    @Override
    public void doOnResumeBusiness(ComponentName componentName) {
        // Queued on the same executor as this device's full screen events.
        mExecutorsManager.execute(mDeviceId, () -> {
            Logger.info(TAG, "Activity " + componentName.toShortString() + "in onResume, notify remote device");
            ISinkCooperativeController controller = (ISinkCooperativeController) CooperativeClient.getSinkCooperativeClient(
                mDeviceId, 6000).orElse(null);
            if (null == controller) {
                Logger.err(TAG, "onLifeStateChange: getCooperativeClient error");
                return;
            }

            //发送应用信息到远端
            controller.sendLaunchedApp(componentName, DeviceUtil.getLocalDeviceUniqueId(), new ResultListener() {
                @Override
                public void onResult(Result result) {
                    if (null != result) {
                        Logger.info(TAG, String.format(Locale.ENGLISH,
                            "sendActivityLifeState, result:%d", result.getResultCode()));
                    }
                }
            });
        });
    }
}
