package com.huawei.android.launcher.powersavemode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * battery change for saving power fragment.
 *
 */
public class BatteryChangeModel {
    /**
     * context for battery change view.
     */
    private Context mContext;

    /**
     * battery change listener.
     */
    private OnBatteryChangeListener mOnBatteryChangeListener;

    /**
     * battery register or not.
     */
    private boolean mBatteryReceiverRegistered = false;

    private static final String TAG = "BatteryChangeModel";

    /**
     * Recipient of actual battery change intents.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a context, intent or action are ignored.
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.warn(TAG, "onReceive: fail context is null or intent is null or action is null");
                return;
            }
            String action = intent.getAction();
            Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive: action is %s", action));
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw "level" extra is passed on without dividing by "scale". A missing extra
                // reports 0.
                int percent = IntentUtils.getIntentIntExtra(intent, "level", 0);
                refreshBattery(percent);
            }
        }
    };

    /**
     * construct a battery change model.
     *
     * @param context               context
     * @param onBatteryChangeListener battery change listener
     */
    public BatteryChangeModel(Context context, OnBatteryChangeListener onBatteryChangeListener) {
        mContext = context;
        mOnBatteryChangeListener = onBatteryChangeListener;
    }

    /**
     * register system broadcast receiver system receive battery change msg and call
     * {@link #mBatteryReceiver }.
     */
    public void registerBatteryReceiver() {
        // The flag guards against registering twice and against unregistering a receiver that was
        // never registered. It is set even when mContext is null, and unRegisterBatterReceiver
        // mirrors that.
        if (mBatteryReceiverRegistered) {
            return;
        }
        mBatteryReceiverRegistered = true;
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if(mContext != null) {
            // ACTION_BATTERY_CHANGED is sticky, so the current level is delivered right after
            // registering.
            mContext.registerReceiver(mBatteryReceiver, batteryFilter);
        }
    }

    /**
     * unregister battery receiver.
     */
    public void unRegisterBatterReceiver() {
        if (!mBatteryReceiverRegistered) {
            return;
        }
        mBatteryReceiverRegistered = false;
        if(mContext != null) {
            mContext.unregisterReceiver(mBatteryReceiver);
        }
    }

    private void refreshBattery(int percent) {
        if (mOnBatteryChangeListener != null) {
            mOnBatteryChangeListener.setCurrentBatteryPercent(percent);
        }
    }

    /**
     * Listener notified with the current battery level.
     *
     */
    protected interface OnBatteryChangeListener {
        void setCurrentBatteryPercent(int percent);
    }
}
