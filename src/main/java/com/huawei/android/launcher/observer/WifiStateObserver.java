/*
 * Reports Wi-Fi being switched on or off. A receiver for the Wi-Fi state-change broadcast turns
 * each settled enabled or disabled state into notifyStateChange, while isSwitchOpened asks
 * WifiUtils for the current value. startObserving and stopObserving register and unregister the
 * receiver, guarded by an atomic flag so repeated calls act once.
 */
package com.huawei.android.launcher.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.BroadcastReceiverUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.WifiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class WifiStateObserver extends AbsStateObserver {
    private static final String TAG = "WifiStateObserver";

    private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn(TAG, "onReceive: intent is null");
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing state extra becomes WIFI_STATE_UNKNOWN, which falls to the default
                // branch below and notifies nobody.
                int state =
                        IntentUtils.getIntentIntExtra(intent, WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_UNKNOWN);
                notifyWifiStateChanged(state);
            }
        }
    };
    private final AtomicBoolean mIsObserving = new AtomicBoolean(false);

    public WifiStateObserver(Context context) {
        super(context);
    }

    @Override
    public void startObserving() {
        if (mContext == null) {
            Logger.warn(TAG, "startObserving: invalid argument");
            return;
        }
        // Only the call that changes the flag from false to true registers, so starting twice
        // registers the receiver once.
        if (mIsObserving.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            BroadcastReceiverUtil.registerReceiverSafely(mContext, mWifiStateReceiver, intentFilter, null);
            mIsObserving.set(true);
        }
    }

    @Override
    public void stopObserving() {
        if (mContext == null) {
            Logger.warn(TAG, "stopObserving: invalid argument");
            return;
        }
        // Unregisters only when an earlier start succeeded; otherwise the call returns without
        // touching the receiver.
        if (mIsObserving.compareAndSet(true, false)) {
            BroadcastReceiverUtil.unregisterReceiverSafely(mContext, mWifiStateReceiver);
            mIsObserving.set(false);
        }
    }

    @Override
    public boolean isSwitchOpened() {
        // Without a context the switch reads as closed and WifiUtils is not called.
        if (mContext == null) {
            Logger.warn(TAG, "isOpened: invalid argument");
            return false;
        }
        return WifiUtils.isWifiEnabled(mContext);
    }

    private void notifyWifiStateChanged(int state) {
        Logger.info(TAG, "notifyWifiStateChanged: " + state);
        // Only the enabled and disabled states reach listeners; WIFI_STATE_ENABLING,
        // WIFI_STATE_DISABLING and unknown are only logged. A repeated state is notified again,
        // since no previous value is kept.
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                notifyStateChange(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                notifyStateChange(true);
                break;
            default:
                Logger.dbg(TAG, "notifyWifiStateChanged: unused state");
                break;
        }
    }
}
