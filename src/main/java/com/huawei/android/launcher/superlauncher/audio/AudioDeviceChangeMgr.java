package com.huawei.android.launcher.superlauncher.audio;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.notify.SuperLauncherNotificationManager;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.media.IAudioModeCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * When a mobile screen is projected to a large screen, the manager uses DMSDP to switch between large and small screen audio.
 */
public class AudioDeviceChangeMgr {
    // Minimum interval between two handled clicks on the audio switch, in milliseconds
    private static final int MIN_DEBOUNCE_TIME = 1000;

    private static final String TAG = "AudioDeviceChangeMgr ";
    private static AudioDeviceChangeMgr sInstance;

    /**
     * Currently connected A2DP devices
     */
    private final Set<BluetoothDevice> mConnectedA2dpDevices = new CopyOnWriteArraySet<>();

    /**
     * Currently connected SCO (headset profile) devices
     */
    private final Set<BluetoothDevice> mConnectedScoDevices = new CopyOnWriteArraySet<>();

    /**
     * Indicates whether the A2DP event has been registered
     */
    private final AtomicBoolean mIsA2dpRegistered = new AtomicBoolean(false);

    /**
     * Indicates whether the SCO event has been registered
     */
    private final AtomicBoolean mIsScoRegistered = new AtomicBoolean(false);

    /**
     * An instance of AudioManagerEx
     */
    private final AudioManagerEx mAudioManagerEx = new AudioManagerEx();

    /**
     * Indicates whether the audio Mode change event has been registered
     */
    private final AtomicBoolean mIsAudioModeRegistered = new AtomicBoolean(false);

    /**
     * Stores the DMSDP proxy status. If it is true, it is disabled
     */
    private final AtomicBoolean mIsMsdpSuspend = new AtomicBoolean(false);

    /**
     * Audio Mode
     */
    private volatile int mPhoneAudioMode = AudioManager.MODE_NORMAL;

    /**
     * Indicates whether the default car machine sound is supported
     */
    private boolean mIsSupportDefaultCarSound = false;

    /**
     * Bluetooth MAC address of the car machine
     */
    private String mCarBtMac = "";

    /**
     * Record click time
     */
    private long mOnClickTime = 0L;
    private Context mContext;
    private final BroadcastReceiver mA2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            Logger.info(TAG, "a2dpStateReceive: action " + intent.getAction());
            if (TextUtils.isEmpty(action) || !TextUtils
                    .equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, action)) {
                Logger.warn(TAG, "not a2dpStateChange.");
                return;
            }

            onConnectionStateChange(intent, mConnectedA2dpDevices, BluetoothProfile.A2DP);
        }
    };
    private final BroadcastReceiver mScoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            Logger.info(TAG, "scoStateReceiver: action " + intent.getAction());
            if (TextUtils.isEmpty(action) || !TextUtils
                    .equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, action)) {
                Logger.warn(TAG, "not scoStateChange.");
                return;
            }

            onConnectionStateChange(intent, mConnectedScoDevices, BluetoothProfile.HEADSET);
        }
    };
    /**
     * The mode stored here drives isShowForceSwitch. The field is volatile, so a value written on
     * the callback thread is visible to readers on other threads.
     */
    private final IAudioModeCallback mAudioModeCallback = new IAudioModeCallback() {
        public void onAudioModeChanged(int mode) {
            Logger.info(TAG, "onAudioModeChanged: mode = " + mode);
            mPhoneAudioMode = mode;

            updateNotification();
        }
    };

    /**
     * Constructors
     *
     * @param context context
     */
    private AudioDeviceChangeMgr(Context context) {
        mContext = context;
    }

    /**
     * Get and create instances
     *
     * @return instance
     */
    public static synchronized AudioDeviceChangeMgr getInstance() {
        if (sInstance == null) {
            sInstance = new AudioDeviceChangeMgr(SuperLauncherConfig.getAppContext());
        }

        return sInstance;
    }

    /**
     * Sets whether the default car machine sound is supported
     *
     * @param supportDefaultCarSound Supports default car machine audio
     */
    public void setSupportDefaultCarSound(boolean supportDefaultCarSound) {
        Logger.info(TAG, "setSupportDefaultCarSound: " + supportDefaultCarSound);
        mIsSupportDefaultCarSound = supportDefaultCarSound;
    }

    /**
     * Whether the forced audio switch is shown
     *
     * @return true if not in a call and the car machine has no A2DP connection
     */
    public boolean isShowForceSwitch() {
        // The switch is hidden during a call and while the car itself holds an A2DP connection.
        return mPhoneAudioMode != AudioManager.MODE_IN_CALL && !isCarA2dpConnected();
    }

    /**
     * Whether any Bluetooth A2DP device is connected to the phone
     *
     * @return Whether A2DP is connected
     */
    public boolean isA2dpConnected() {
        // This counts any A2DP device, not only the car.
        return !mConnectedA2dpDevices.isEmpty();
    }

    /**
     * Whether the car machine is connected over A2DP
     *
     * @return true/false
     */
    public boolean isCarA2dpConnected() {
        // With no car MAC set, the car can never be matched, so the answer is always false.
        if (TextUtils.isEmpty(mCarBtMac)) {
            Logger.warn(TAG, "isCarA2dpConnected: sink mac is empty.");
            return false;
        }

        for (BluetoothDevice device : mConnectedA2dpDevices) {
            if (device == null) {
                continue;
            }

            if (TextUtils.isEmpty(device.getAddress())) {
                continue;
            }

            if (device.getAddress().equals(mCarBtMac)) {
                return true;
            }
        }

        Logger.info(TAG, "isCarA2dpConnected: connectedA2dpDevices size: " + mConnectedA2dpDevices.size());
        return false;
    }

    /**
     * DMSDP has been suspended
     *
     * @return Whether a suspend occurs
     */
    public boolean isMsdpSuspend() {
        return mIsMsdpSuspend.get();
    }

    /**
     * Whether a SCO device other than the car machine is connected
     *
     * @return Whether SCO is connected
     */
    public boolean isPhoneScoConnected() {
        // With no car MAC, car and phone headsets cannot be told apart, so this reports false.
        if (TextUtils.isEmpty(mCarBtMac)) {
            Logger.warn(TAG, "isPhoneScoConnected: car mac is empty.");
            return false;
        }

        for (BluetoothDevice device : mConnectedScoDevices) {
            if (device == null) {
                continue;
            }

            if (TextUtils.isEmpty(device.getAddress())) {
                continue;
            }

            // Any SCO device whose address differs from the car's counts; the car's own headset
            // link is ignored.
            if (!device.getAddress().equals(mCarBtMac)) {
                Logger.info(TAG, "isPhoneScoConnected is true.");
                return true;
            }
        }

        Logger.info(TAG, "isPhoneScoConnected: connectedScoDevices size: " + mConnectedScoDevices.size());
        return false;
    }

    /**
     * Process the audio switching notification bar event
     *
     * @param context Context
     */
    public void dealAudioDeviceChanged(Context context) {
        // A click within 1000 ms of the last handled click is dropped. For example, last handled
        // at 5000 and a click at 5800 gives 800 < 1000, so it is ignored; a click at 6000 is
        // handled. Only handled clicks move the timestamp, so rapid taps do not keep extending the
        // window.
        if (System.currentTimeMillis() - mOnClickTime < MIN_DEBOUNCE_TIME) {
            Logger.warn(TAG, "dealAudioDeviceChanged too fast.");
            return;
        }

        mOnClickTime = System.currentTimeMillis();
        // This is a toggle: a suspended DMSDP is re-enabled and an active one is suspended. The
        // notification is refreshed afterwards so it shows the new state.
        if (isMsdpSuspend()) {
            enableDmsdp();
        } else {
            disableDmsdp();
        }

        updateNotification();
    }

    /**
     * Handles the super launcher connection
     */
    public void dealSpLauncherConnected() {
        Logger.info(TAG, "dealSpLauncherConnected.");
        // When default car sound is off, nothing below runs, so no receivers or callbacks are
        // registered.
        if (!isSupportDefaultCarSound()) {
            Logger.info(TAG, "not support default car sound.");
            return;
        }

        // Initialize Bluetooth A2DP and SCO devices and the audio mode
        initA2dpDevices();
        initScoDevices();
        initAudioMode();

        // Register A2DP, SCO and Mode callback services
        registerA2dpStateCallback();
        registerScoStateCallback();
        registerAudioModeCallback();
        // initBtDevices only starts asynchronous proxy queries, so both sets may still be empty
        // here. The route is computed again in onServiceConnected once the connected devices
        // arrive.
        updateDmsdpState();
        updateNotification();
    }

    /**
     * Keeps the given set in step with one connection broadcast and picks the DMSDP route. Missing
     * state extras default to STATE_DISCONNECTED, and any state other than STATE_CONNECTED
     * (connecting or disconnecting too) removes the device. A newly connected car headset (SCO)
     * routes audio back to DMSDP. Any other new connection, including the car over A2DP, suspends
     * DMSDP.
     */
    private void onConnectionStateChange(Intent intent, Set<BluetoothDevice> connectedDevices, int type) {
        final int previousState = IntentUtils
                .getIntentIntExtra(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
        final int state = IntentUtils
                .getIntentIntExtra(intent, BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        final BluetoothDevice device = (BluetoothDevice) IntentUtils
                .getIntentParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
        // Without a device the event cannot be matched to a set, so the sets and the route stay as
        // they are.
        if (device == null) {
            Logger.warn(TAG, "onConnectionStateChange: bluetoothDevice is null.");
            return;
        }

        Logger.info(TAG, "onConnectionStateChange: " + AnonymizeUtils.anonymize(device.getAddress())
                + "; previousState " + previousState + "; currentState " + state);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            connectedDevices.add(device);
            if (type == BluetoothProfile.HEADSET && isCarDevice(device)) {
                enableDmsdp();
            } else {
                disableDmsdp();
            }
        } else {
            // After a removal the route is recomputed from the devices that remain, so another
            // device that is still connected keeps DMSDP suspended.
            connectedDevices.remove(device);
            updateDmsdpState();
        }

        updateNotification();
    }

    /**
     * This is an exact, case-sensitive match against the value given to setSinkBtMac. It is false
     * for a missing address.
     */
    private boolean isCarDevice(BluetoothDevice device) {
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            Logger.warn(TAG, "isCarDevice: device is null.");
            return false;
        }

        return device.getAddress().equals(mCarBtMac);
    }

    private void enableDmsdp() {
        // 24 routes audio to the DMSDP device
        AudioManagerEx.setDeviceActive(24);
        mIsMsdpSuspend.set(false);
        Logger.info(TAG, "enable dmsdp");
    }

    private void disableDmsdp() {
        // -1 clears the active device
        AudioManagerEx.setDeviceActive(-1);
        mIsMsdpSuspend.set(true);
        Logger.info(TAG, "disable dmsdp");
    }

    /**
     * Seeds the mode so isShowForceSwitch is correct before the first mode callback arrives.
     */
    private void initAudioMode() {
        AudioManager audioManager = mContext.getSystemService(AudioManager.class);
        mPhoneAudioMode = audioManager.getMode();
        Logger.info(TAG, "initAudioMode: " + mPhoneAudioMode);
    }

    private void initA2dpDevices() {
        initBtDevices(BluetoothProfile.A2DP, mConnectedA2dpDevices);
    }

    private void initScoDevices() {
        initBtDevices(BluetoothProfile.HEADSET, mConnectedScoDevices);
    }

    /**
     * getProfileProxy returns at once and the listener fills the set later. Only one snapshot is
     * taken; later changes arrive through the broadcast receivers. Adding into a set means a
     * device already added by a broadcast is not counted twice.
     */
    private void initBtDevices(int profile, final Set<BluetoothDevice> connectedDevices) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logger.warn(TAG, "initBtDevices: bluetoothAdapter is null.");
            return;
        }

        bluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (proxy == null) {
                    return;
                }

                if (!mIsSupportDefaultCarSound) {
                    bluetoothAdapter.closeProfileProxy(profile, proxy);
                    return;
                }

                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                for (BluetoothDevice device : devices) {
                    Logger.info(TAG, "onDeviceConnected: " + device);
                }

                connectedDevices.addAll(devices);
                // The proxy is released right after the snapshot is read.
                bluetoothAdapter.closeProfileProxy(profile, proxy);
                updateDmsdpState();
                updateNotification();
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, profile);
    }

    private void updateNotification() {
        SuperLauncherNotificationManager.getInstance().updateNotification(mContext);
    }

    /**
     * DMSDP is suspended while any A2DP device (the car included) or any non-car SCO device is
     * connected, and active otherwise. For example, the car on A2DP alone gives suspended; the car
     * on SCO alone gives active.
     */
    private void updateDmsdpState() {
        if (isA2dpConnected() || isPhoneScoConnected()) {
            disableDmsdp();
        } else {
            enableDmsdp();
        }
    }

    private void registerA2dpStateCallback() {
        if (mContext == null) {
            Logger.warn(TAG, "registerA2dpStateCallback, context is null.");
            return;
        }

        // compareAndSet registers the receiver only once, even if dealSpLauncherConnected is
        // called again. The unregister side flips the flag back, so unregisterReceiver is never
        // called for a receiver that is not registered; that call would throw
        // IllegalArgumentException.
        if (mIsA2dpRegistered.compareAndSet(false, true)) {
            IntentFilter a2dpFilter = new IntentFilter();
            a2dpFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            // Only senders holding BLUETOOTH_CONNECT can deliver this broadcast to the receiver.
            mContext.registerReceiver(mA2dpReceiver, a2dpFilter, Manifest.permission.BLUETOOTH_CONNECT, null);
            Logger.info(TAG, "registerA2dpStateCallback success.");
        } else {
            Logger.info(TAG, "Already registered A2dpStateCallback.");
        }
    }

    private void registerScoStateCallback() {
        if (mContext == null) {
            Logger.warn(TAG, "registerScoStateCallback, context is null.");
            return;
        }

        if (mIsScoRegistered.compareAndSet(false, true)) {
            IntentFilter scoFilter = new IntentFilter();
            scoFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            mContext.registerReceiver(mScoReceiver, scoFilter, Manifest.permission.BLUETOOTH_CONNECT, null);
            Logger.info(TAG, "registerScoStateCallback success.");
        } else {
            Logger.info(TAG, "Already registered scoStateCallback.");
        }
    }

    private void registerAudioModeCallback() {
        Logger.info(TAG, "registerAudioModeCallback");
        if (mAudioManagerEx == null || mAudioModeCallback == null) {
            Logger.err(TAG, "registerAudioModeCallback fail.");
            return;
        }

        if (mIsAudioModeRegistered.compareAndSet(false, true)) {
            mAudioManagerEx.registerAudioModeCallback(mAudioModeCallback, null);
            Logger.info(TAG, "registerAudioModeCallback success.");
        } else {
            Logger.info(TAG, "Already registered AudioModeCallback.");
        }
    }

    private void unRegisterA2dpStateCallback() {
        if (mContext == null) {
            Logger.warn(TAG, "unRegisterA2dpStateCallback, context is null.");
            return;
        }

        // Be sure to cancel the registration. Otherwise, there is a memory leak
        if (mIsA2dpRegistered.compareAndSet(true, false)) {
            mContext.unregisterReceiver(mA2dpReceiver);
        }

        Logger.info(TAG, "unRegisterA2dpStateCallback success.");
    }

    private void unRegisterScoStateCallback() {
        if (mContext == null) {
            Logger.warn(TAG, "unRegisterScoStateCallback, context is null.");
            return;
        }

        // Be sure to cancel the registration. Otherwise, there is a memory leak
        if (mIsScoRegistered.compareAndSet(true, false)) {
            mContext.unregisterReceiver(mScoReceiver);
        }

        Logger.info(TAG, "unRegisterScoStateCallback success.");
    }

    private void unRegisterAudioModeCallback() {
        if (mAudioManagerEx == null || mAudioModeCallback == null) {
            Logger.err(TAG, "unRegisterAudioModeCallback fail.");
            return;
        }

        // Be sure to cancel the registration. Otherwise, there is a memory leak
        if (mIsAudioModeRegistered.compareAndSet(true, false)) {
            mAudioManagerEx.unregisterAudioModeCallback(mAudioModeCallback);
        }

        Logger.info(TAG, "unRegisterAudioModeCallback success.");
    }

    /**
     * Resets all state when the super launcher disconnects
     */
    public void dealSpLauncherDisConnected() {
        // Nothing was registered while support was off, so there is nothing to undo. This also
        // makes a second disconnect a no-op.
        if (!mIsSupportDefaultCarSound) {
            Logger.info(TAG, "spLauncher disConnect, not need process.");
            return;
        }

        mIsSupportDefaultCarSound = false;

        // After a disconnect, isMsdpSuspend reports false even though the active device is
        // cleared.
        mIsMsdpSuspend.set(false);
        AudioManagerEx.setDeviceActive(-1);

        // Be sure to cancel the registration. Otherwise, there is a memory leak
        unRegisterA2dpStateCallback();
        unRegisterScoStateCallback();
        unRegisterAudioModeCallback();

        mConnectedA2dpDevices.clear();
        mConnectedScoDevices.clear();

        mPhoneAudioMode = AudioManager.MODE_NORMAL;
        mCarBtMac = "";
        mContext = null;
        // The next getInstance builds a fresh manager with the app context. A caller still holding
        // this object sees only cleared state.
        sInstance = null;
    }

    /**
     * Whether the default car machine audio is supported
     *
     * @return Supports default car machine audio
     */
    public boolean isSupportDefaultCarSound() {
        return mIsSupportDefaultCarSound;
    }

    /**
     * Set the Bluetooth Mac of the car machine
     *
     * @param btMac mac
     */
    public void setSinkBtMac(String btMac) {
        // The value is stored without any normalization. An empty or null value makes all car
        // checks return false.
        mCarBtMac = btMac;
    }
}
