/*
 * Combines two fps requests, one from thermal control and one from the service side via accept,
 * and sends the lower of the two to the cast peer as a JSON message. Both setters store their
 * value and then call calcFpsAndSet. Under a lock, that method compares the minimum with the last
 * value sent and sends only when it differs. The shared singleton holds all three fps fields, each
 * starting at 60.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import android.text.TextUtils;

import com.huawei.android.launcher.communication.biconsumer.BaseBiConsumer;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  省电模式fps设置调用
 *
 */
public class PowerSavingConsumer extends BaseBiConsumer {
    /**
     * This is the single shared instance returned by getInstance, and the private constructor
     * prevents any other.
     */
    private static final PowerSavingConsumer INSTANCE = new PowerSavingConsumer();

    private final Object mFpsLock = new Object();

    // 热控设置的fps
    private int mThermalCtrlFps = 60;
    // 设置给服务端的fps
    private int mServiceFps = 60;
    // 上次发送给服务端的fps
    private int mLastFps = 60;

    private PowerSavingConsumer() {
    }

    @Override
    public void accept(String param, ResultListener resultListener) {
        Logger.info(getTag(), "accept, param: " + param);
        if (TextUtils.isEmpty(param)) {
            Logger.warn(getTag(), "param is empty.");
            // Code 10001 is returned for empty or non-numeric input, while 0 and 1 report whether
            // a new fps was sent.
            callbackResult(resultListener, 10001, null);
            return;
        }

        try {
            int fps = Integer.parseInt(param);
            boolean isSendSuccess = setServiceFps(fps);
            Logger.info(getTag(), "accept: " + isSendSuccess);
            // A result of 1 also covers the case where the combined fps equals the last value
            // sent, because nothing is sent then.
            callbackResult(resultListener, isSendSuccess ? 0 : 1, null);
        } catch (NumberFormatException e) {
            Logger.warn(getTag(), "NumberFormatException, param: " + param);
            callbackResult(resultListener, 10001, null);
        }
    }

    @Override
    public String getTag() {
        return PowerSavingConsumer.class.getSimpleName();
    }

    /**
     * 设置热控的fps
     *
     * @param fps 热控设置的fps
     * @return 是否设置成功
     */
    public boolean setThermalCtrlFps(int fps) {
        Logger.info(getTag(), "setThermalCtrlFps: fps: " + fps);
        mThermalCtrlFps = fps;
        return calcFpsAndSet();
    }

    /**
     * 设置fps给服务端
     *
     * @param fps 设置的fps
     * @return 是否设置成功
     */
    public boolean setServiceFps(int fps) {
        Logger.info(getTag(), "setServiceFps: fps: " + fps);
        mServiceFps = fps;
        return calcFpsAndSet();
    }

    private boolean calcFpsAndSet() {
        synchronized (mFpsLock) {
            // Example: thermal 30 and service 60 give 30. If 30 was the last value sent, the
            // method returns false and sends no message.
            int calcFps = Math.min(mThermalCtrlFps, mServiceFps);
            Logger.info(getTag(), "calcFpsAndSet: fps: " + calcFps + ", lastFps: " + mLastFps);
            if (calcFps == mLastFps) {
                return false;
            }

            Logger.info(getTag(), "calcFpsAndSet start.");
            // 与上次的fps不同时，发送给服务端
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("MsgType", 6);
                jsonData.put("fps", calcFps);
                boolean isSent = SourceCollaboration.getInstance().inputJsonDataForCast(jsonData.toString());
                // mLastFps advances only after a successful send, so after a failed send the next
                // call with the same value tries again.
                if (isSent) {
                    mLastFps = calcFps;
                }
                return isSent;
            } catch (JSONException e) {
                Logger.warn(getTag(), "JSONException occur.");
                return false;
            }
        }
    }

    public static PowerSavingConsumer getInstance() {
        return INSTANCE;
    }
}
