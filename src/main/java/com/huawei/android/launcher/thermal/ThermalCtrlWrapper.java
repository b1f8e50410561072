/*
 * Connects the launcher to the thermal callback of IAwareSdkService and passes each reported level
 * on to a ThermalCtrlLevel. onInit creates a Binder callback, links to the service's death and
 * registers the callback under id 3034. Transaction code 1 carries an int level that is forwarded
 * to the level mapper. When the service dies, the offload looper retries the lookup every 5
 * seconds, up to three times, and then links and registers again. onDeinit clears the actions,
 * cancels pending retries, unlinks and unregisters. All of this is skipped when the system
 * property switch is off.
 */
package com.huawei.android.launcher.thermal;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.iaware.IAwareSdkEx;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

public class ThermalCtrlWrapper {
    /**
     * Read once when the class loads and true by default. Every public entry point checks it
     * first.
     */
    public static final boolean IS_THERMAL_CTRL_ENABLE = SystemPropertiesEx.getBoolean("hw_mc.launcher.thermal_ctrl", true);
    private ThermalCallback mCallback = null;
    private ThermalMsgHandler mHandler = new ThermalMsgHandler();
    /**
     * Created only when thermal control is enabled and null otherwise, so each use checks it for
     * null.
     */
    private ThermalCtrlLevel mThermalCtrlLevel;

    private class ThermalCallback extends Binder implements IBinder.DeathRecipient {
        /**
         * Null means not linked. linkToSdkService returns early when this is set, so it must be
         * cleared, as binderDied and onDeinit do, before a new link can happen.
         */
        private IBinder mSdkService;

        private ThermalCallback() {
        }

        private void linkToSdkService() {
            if (this.mSdkService != null) {
                return;
            }
            try {
                this.mSdkService = ServiceManagerEx.getService("IAwareSdkService");
                if (this.mSdkService != null) {
                    this.mSdkService.linkToDeath(this, 0);
                } else {
                    Logger.err("ThermalCtrlWrapper", "Failed to get IAwareSdkService.");
                }
            } catch (RemoteException e) {
                Logger.err("ThermalCtrlWrapper", "linkToSdkService RemoteException");
            }
        }

        /**
         * Clears the dead service so the next link looks up the service again, then schedules the
         * first retry with count 1 after 5000 ms.
         */
        public void binderDied() {
            this.mSdkService = null;
            Logger.info("ThermalCtrlWrapper", "IAwareSdkService died.");
            Message msg = ThermalCtrlWrapper.this.mHandler.obtainMessage(101, 1, 0);
            ThermalCtrlWrapper.this.mHandler.sendMessageDelayed(msg, 5000);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token does not match this descriptor before
                    // the level is read.
                    data.enforceInterface("com.huawei.iaware.sdk.ThermalCallback");
                    reportThermalData(data.readInt());
                    // The reply can be null for one-way calls.
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                default:
                    // Codes other than 1 go to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private void reportThermalData(int level) {
            Logger.info("ThermalCtrlWrapper", "Thermal notify level : " + level);
            if (ThermalCtrlWrapper.this.mThermalCtrlLevel != null) {
                ThermalCtrlWrapper.this.mThermalCtrlLevel.onReportThermalData(level);
            }
        }
    }

    private class ThermalMsgHandler extends Handler {
        public ThermalMsgHandler() {
            // Messages are handled on the looper that Executors.OFFLOAD_EXECUTOR provides, so the
            // retry lookups run there.
            super(Executors.OFFLOAD_EXECUTOR.getLooper());
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    ThermalCtrlWrapper.this.checkSdkService(msg.arg1);
                    return;
                default:
                    Logger.warn("ThermalCtrlWrapper", "Unknown msg: " + msg.what);
                    return;
            }
        }
    }

    public ThermalCtrlWrapper() {
        if (IS_THERMAL_CTRL_ENABLE) {
            this.mThermalCtrlLevel = new ThermalCtrlLevel();
        }
    }

    /**
     * arg1 counts attempts. A death schedules count 1, and each missed lookup schedules count plus
     * one. Count 4 stops, so at most three lookups run, the last about 15 seconds after the death.
     */
    private void checkSdkService(int count) {
        if (count > 3) {
            Logger.err("ThermalCtrlWrapper", "failed to get IAwareSdkService. Out of count 3");
            return;
        }
        Logger.info("ThermalCtrlWrapper", "checkSdkService retry time: " + count);
        if (ServiceManagerEx.getService("IAwareSdkService") != null) {
            Logger.err("ThermalCtrlWrapper", "IAwareSdkService on");
            // mSdkService was cleared in binderDied, so this looks up the new service and links to
            // its death before registering again.
            this.mCallback.linkToSdkService();
            IAwareSdkEx.registerCallback(3034, "com.huawei.android.launcher", this.mCallback);
            return;
        }
        Message msg = this.mHandler.obtainMessage(101, count + 1, 0);
        this.mHandler.sendMessageDelayed(msg, 5000);
    }

    public void onInit() {
        if (IS_THERMAL_CTRL_ENABLE) {
            Logger.info("ThermalCtrlWrapper", "onInit");
            // An existing callback is reused, so repeated onInit calls register the same Binder.
            if (this.mCallback == null) {
                this.mCallback = new ThermalCallback();
            }
            this.mCallback.linkToSdkService();
            IAwareSdkEx.registerCallback(3034, "com.huawei.android.launcher", this.mCallback);
            if (this.mThermalCtrlLevel != null) {
                // Empties the action list. registerThermalCtrlAction calls onInit before adding,
                // so the action it is registering survives.
                this.mThermalCtrlLevel.onInit();
            }
        }
    }

    public void onDeinit() {
        if (IS_THERMAL_CTRL_ENABLE) {
            Logger.info("ThermalCtrlWrapper", "onDeinit");
            if (this.mThermalCtrlLevel != null) {
                this.mThermalCtrlLevel.onDeinit();
            }
            if (this.mCallback == null) {
                Logger.warn("ThermalCtrlWrapper", "Callback is null!");
            } else {
                // Drops pending retries so that a retry cannot register the callback again after
                // deinit.
                this.mHandler.removeMessages(101);
                if (this.mCallback.mSdkService != null) {
                    this.mCallback.mSdkService.unlinkToDeath(this.mCallback, 0);
                    // Cleared so that a later onInit links to the service again.
                    this.mCallback.mSdkService = null;
                }
                // mCallback stays non-null afterwards, so a later registerThermalCtrlAction does
                // not run onInit on its own.
                unregisterCallback(this.mCallback);
            }
        }
    }

    public void registerThermalCtrlAction(IThermalCtrlAction thermalAction) {
        if (IS_THERMAL_CTRL_ENABLE) {
            // The first registration starts the service connection when onInit has not been
            // called.
            if (this.mCallback == null) {
                onInit();
            }
            if (this.mThermalCtrlLevel != null) {
                this.mThermalCtrlLevel.registerThermalCtrlAction(thermalAction);
                Logger.warn("ThermalCtrlWrapper", String.format(Locale.ENGLISH, "registerThermalCtrlAction:%s", new Object[]{thermalAction == null ? null : thermalAction.getClass()}));
            }
        }
    }

    public void unregisterThermalCtrlAction(IThermalCtrlAction thermalAction) {
        if (IS_THERMAL_CTRL_ENABLE) {
            // With no callback created, only onDeinit's list clearing and its null warning take
            // effect.
            if (this.mCallback == null) {
                onDeinit();
                return;
            }
            if (this.mThermalCtrlLevel != null) {
                this.mThermalCtrlLevel.unregisterThermalCtrlAction(thermalAction);
                Logger.warn("ThermalCtrlWrapper", String.format(Locale.ENGLISH, "unregisterThermalCtrlAction:%s", new Object[]{thermalAction == null ? null : thermalAction.getClass()}));
            }
        }
    }

    private void unregisterCallback(IBinder callback) {
        try {
            IAwareSdkEx.unregisterCallback(callback);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from unregistering is logged and swallowed, so deinit
            // still finishes.
            Logger.warn("ThermalCtrlWrapper", "unregisterCallback illegalArgumentException:");
        }
    }
}
