/*
 * Singleton that tracks two flags, whether super recents is supported and whether the feature
 * switch is on, and notifies two listener lists when they change. featureControllerInit keeps the
 * application context, reads both flags once, registers one content observer on two settings URIs,
 * and starts Wi-Fi and Bluetooth state observers. Every callback from these goes into checkState,
 * which re-reads both values. Feature listeners hear only support changes, while state listeners
 * get both flags on any change. releaseResources undoes the registration, and init must run first
 * because later reads go through mContext.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.huawei.android.launcher.observer.BluetoothStateObserver;
import com.huawei.android.launcher.observer.StateObserver;
import com.huawei.android.launcher.observer.WifiStateObserver;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feature Support State Change Controller
 *
 */
public class FeatureSupportStateChangeController implements IFeatureSupportController {
    private static final String TAG = "FeatureSupportStateChangeController";
    private static final FeatureSupportStateChangeController INSTANCE = new FeatureSupportStateChangeController();
    /**
     * Receives notifyFeatureSupportStateChange with the new support flag. The synchronized wrapper
     * guards each add, remove and contains call, and its forEach holds the list lock while
     * notifying.
     */
    private final List<IFeatureSupportStateChangeListener> mListeners = Collections.synchronizedList(
            new ArrayList<>(32));
    /**
     * Receives notifyStateChange with both flags whenever either one changes.
     */
    private final List<IFeatureSupportStateChangeListener> mStateListeners = Collections.synchronizedList(
        new ArrayList<>(32));
    private WifiStateObserver mWifiStateObserver;
    private BluetoothStateObserver mBluetoothStateObserver;
    /**
     * Guards registration, so repeated init calls register observers only once until
     * releaseResources resets the flag.
     */
    private final AtomicBoolean mIsObserverRegistered = new AtomicBoolean(false);
    private Context mContext;
    /**
     * Cached values that checkState compares against fresh reads. They are updated only on a real
     * change.
     */
    private final AtomicBoolean mIsFeatureEnabled = new AtomicBoolean(false);
    private final AtomicBoolean mIsOsdSwitchEnabled = new AtomicBoolean(false);

    /**
     * Shared by the Wi-Fi and Bluetooth observers. The boolean it receives is ignored, and both
     * flags are re-read instead.
     */
    private StateObserver.StateChangeListener mStateChangeListener = new StateObserver.StateChangeListener() {
        @Override
        public void onStateChange(boolean isWifiOpen) {
            checkState();
        }
    };

    /**
     * Built without a Handler, so onChange runs on the thread that delivers the notification. The
     * two compare-and-update methods are synchronized on this object.
     */
    private final ContentObserver mFeatureSwitchChangeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            checkState();
        }
    };

    private FeatureSupportStateChangeController() {
    }

    @Override
    public void featureControllerInit(Context context) {
        if (context == null) {
            Logger.warn(TAG, "init: context is null");
            return;
        }
        // The application context is kept for later reads in checkState, freshOsdSwitch and
        // isSupportFeature.
        mContext = context.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        // Initial flag values are read before the observers start, so the first callback compares
        // against real values rather than the false defaults.
        if (resolver != null && mIsObserverRegistered.compareAndSet(false, true)) {
            boolean isFeatureEnable = Utils.isSupportSuperRecents(context);
            boolean isOsdSwitchEnable = Utils.isFeatureSwitchOn(resolver);
            mIsFeatureEnabled.set(isFeatureEnable);
            mIsOsdSwitchEnabled.set(isOsdSwitchEnable);
            // One observer instance watches both settings URIs, including descendants, so
            // releaseResources removes it with a single unregister call.
            ContentObserverUtil.registerContentObserver(resolver,
                Settings.Global.getUriFor("is_support_super_recents"), true, mFeatureSwitchChangeObserver);
            ContentObserverUtil.registerContentObserver(resolver,
                Settings.Secure.getUriFor("childmode_status"), true, mFeatureSwitchChangeObserver);
            mWifiStateObserver = new WifiStateObserver(context);
            mWifiStateObserver.addStateChangeListener(mStateChangeListener);
            mWifiStateObserver.startObserving();
            mBluetoothStateObserver = new BluetoothStateObserver(context);
            mBluetoothStateObserver.addStateChangeListener(mStateChangeListener);
            mBluetoothStateObserver.startObserving();
        }
    }

    @Override
    public void releaseResources() {
        if (mContext == null) {
            Logger.warn(TAG, "releaseResources: context is null");
            return;
        }
        ContentResolver resolver = mContext.getContentResolver();
        // compareAndSet lets teardown run only after a successful init, and only once per
        // registration.
        if (resolver != null && mIsObserverRegistered.compareAndSet(true, false)) {
            ContentObserverUtil.unregisterContentObserver(resolver, mFeatureSwitchChangeObserver);
            if (mWifiStateObserver != null) {
                mWifiStateObserver.removeStateChangeListener(mStateChangeListener);
                mWifiStateObserver.stopObserving();
            }

            if (mBluetoothStateObserver != null) {
                mBluetoothStateObserver.removeStateChangeListener(mStateChangeListener);
                mBluetoothStateObserver.stopObserving();
            }
            mIsObserverRegistered.set(false);
        }

        // Feature listeners are cleared even when nothing was registered. State listeners are not
        // cleared here.
        mListeners.clear();
    }

    @Override
    public boolean isSupportFeature() {
        // Reads the live value rather than the cached flag, so it can differ from isFeatureEnabled
        // until checkState next runs.
        return Utils.isSupportSuperRecents(mContext);
    }

    private void checkState() {
        // Both checks run before branching, so each cached flag is updated even when both changed.
        // A support change also notifies state listeners, which covers a switch change made at the
        // same time.
        boolean isFeatureChange = isFeatureStateChanged();
        boolean isDataChange = isOsdSwitchChanged();
        if (isFeatureChange) {
            notifySuperFeatureStateChanged();
            notifyStateChanged();
        } else if (isDataChange) {
            notifyStateChanged();
        } else {
            Logger.info(TAG, "no state changed");
        }
    }

    private synchronized boolean isFeatureStateChanged() {
        boolean isFeatureEnable = Utils.isSupportSuperRecents(mContext);
        if (isFeatureEnable != mIsFeatureEnabled.get()) {
            mIsFeatureEnabled.set(isFeatureEnable);
            return true;
        }
        return false;
    }

    private synchronized boolean isOsdSwitchChanged() {
        // Requires featureControllerInit to have set mContext. The observers that lead here are
        // registered only there.
        boolean isOsdSwitchEnable = Utils.isFeatureSwitchOn(mContext.getContentResolver());
        if (isOsdSwitchEnable != mIsOsdSwitchEnabled.get()) {
            mIsOsdSwitchEnabled.set(isOsdSwitchEnable);
            return true;
        }
        return false;
    }

    private void notifySuperFeatureStateChanged() {
        mListeners.forEach((listener) -> listener.notifyFeatureSupportStateChange(mIsFeatureEnabled.get()));
    }

    private void notifyStateChanged() {
        mStateListeners.forEach((listener) ->
            listener.notifyStateChange(mIsOsdSwitchEnabled.get(), mIsFeatureEnabled.get()));
    }

    @Override
    public void addFeatureListener(IFeatureSupportStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicate listeners are ignored, so each is notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeFeatureListener(IFeatureSupportStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void addStateChangeListener(IFeatureSupportStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public void removeStateChangeListener(IFeatureSupportStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mStateListeners.contains(listener)) {
            mStateListeners.remove(listener);
        }
    }

    public boolean isFeatureEnabled() {
        return mIsFeatureEnabled.get();
    }

    public boolean isOsdSwitchEnabled() {
        return mIsOsdSwitchEnabled.get();
    }

    /**
     * Syncs the cached switch value without notifying any listener. After this, a later checkState
     * will not report the same change. Like the checks above, it needs mContext from
     * featureControllerInit.
     */
    public void freshOsdSwitch() {
        boolean isOsdSwitchEnable = Utils.isFeatureSwitchOn(mContext.getContentResolver());
        if (isOsdSwitchEnable != mIsOsdSwitchEnabled.get()) {
            mIsOsdSwitchEnabled.set(isOsdSwitchEnable);
            Logger.info(TAG, "freshOsdSwitch, mIsOsdSwitchEnabled: " + mIsOsdSwitchEnabled.get());
        }
    }

    public static FeatureSupportStateChangeController getInstance() {
        return INSTANCE;
    }
}
