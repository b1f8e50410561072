/*
 * Reports the Bluetooth radio being switched on or off. A receiver for the adapter's state-change
 * broadcast maps each settled on or off state to notifyStateChange, while isSwitchOpened reads the
 * default adapter directly. startObserving and stopObserving register and unregister that
 * receiver, guarded by an atomic flag so repeated calls act only once.
 */
package com.huawei.android.launcher.observer;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.BroadcastReceiverUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class BluetoothStateObserver extends AbsStateObserver {
    private static final String TAG = "BluetoothStateObserver";

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn(TAG, "onReceive: intent is null");
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A broadcast without the state extra falls back to STATE_OFF, so listeners are
                // told the switch is closed.
                int state = IntentUtils.getIntentIntExtra(intent, BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                notifyBluetoothStateChanged(state);
            }
        }
    };
    private final AtomicBoolean mIsObserving = new AtomicBoolean(false);

    public BluetoothStateObserver(Context context) {
        super(context);
    }

    @Override
    public void startObserving() {
        if (mContext == null) {
            Logger.warn(TAG, "startObserving: invalid argument mContext is null");
            return;
        }
        // compareAndSet lets only the call that flips the flag from false to true register, so two
        // start calls in a row register the receiver once.
        if (mIsObserving.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            BroadcastReceiverUtil.registerReceiverSafely(mContext, mBluetoothStateReceiver, intentFilter, null);
            mIsObserving.set(true);
        }
    }

    @Override
    public void stopObserving() {
        if (mContext == null) {
            Logger.warn(TAG, "stopObserving: invalid argument mContext is null");
            return;
        }
        // Only a call that finds the flag true unregisters, so stopping without a prior start does
        // nothing here.
        if (mIsObserving.compareAndSet(true, false)) {
            BroadcastReceiverUtil.unregisterReceiverSafely(mContext, mBluetoothStateReceiver);
            mIsObserving.set(false);
        }
    }

    @Override
    public boolean isSwitchOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // devices without bluetooth have no default adapter
        if (adapter == null) {
            return false;
        }
        return adapter.isEnabled();
    }

    private void notifyBluetoothStateChanged(int state) {
        Logger.info(TAG, "notifyBluetoothStateChanged: " + state);
        // Only the settled states are reported; transitional states such as STATE_TURNING_ON are
        // only logged, so listeners get one callback per completed switch. Each STATE_ON or
        // STATE_OFF broadcast notifies, even if it repeats the last value.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                notifyStateChange(false);
                break;
            case BluetoothAdapter.STATE_ON:
                notifyStateChange(true);
                break;
            default:
                Logger.dbg(TAG, "notifyBluetoothStateChanged: unused state");
                break;
        }
    }
}
