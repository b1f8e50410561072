/*
 * Tracks whether any nearby device reports an active continuity state, by registering a Binder
 * callback with EmcomManagerEx and writing the result into ProductivityBackgroundUtilities.
 * startDeviceStateListener registers the single stateNotifyCallback instance and
 * stopDeviceStateListener unregisters it, both under LOCK so the two cannot interleave. Each
 * notification scans the state strings and sets the continuity flag to true as soon as one entry
 * is not judged disconnected, otherwise false. The class is a process-wide singleton reached
 * through getInstance.
 */
package com.huawei.android.launcher.productivity.manager;

import android.emcom.IStateNotifyCallback;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.android.launcher.productivity.utilities.ProductivityBackgroundUtilities;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Continuity Manager for productivity mode.
 */
public class ProductivityContinuityManager {
    private static final String TAG = "ProductivityContinuityManager ";

    private static final Object LOCK = new Object();

    private static final ProductivityContinuityManager INSTANCE = new ProductivityContinuityManager();

    /**
     * Shared by start and stop and created once per instance, so repeated starts register the same
     * callback object.
     */
    private IStateNotifyCallback stateNotifyCallback = new IStateNotifyCallback.Stub() {
        /**
         * notifyDeviceState
         *
         * @param deviceIdList device id list
         * @param deviceStateList device state list
         * @param isDevicesChanged devicesSate is changed or not
         */
        @Override
        public void notifyDeviceState(List<String> deviceIdList, List<String> deviceStateList, boolean isDevicesChanged) {
            // The two lists are treated as parallel, so a null list or unequal sizes drop the
            // whole notification and leave the stored flag unchanged.
            if (deviceIdList == null || (deviceStateList == null || deviceStateList.size() != deviceIdList.size())) {
                Logger.err(TAG, "notifyDeviceState input err");
                return;
            }
            Logger.info(TAG, "notifyDeviceState stateMessages is received");
            // Only the state strings decide the result; the ids are not read. Example: states
            // [processState 0, processState 2] give true at the second entry, while [processState
            // 0] alone, or an empty list, falls through to false.
            for (String stateMessages : deviceStateList) {
                if (stateMessages == null) {
                    continue;
                }
                if (!isDeviceDisConnected(stateMessages)) {
                    ProductivityBackgroundUtilities.setIsInContinuityStatus(true);
                    return;
                }
            }
            ProductivityBackgroundUtilities.setIsInContinuityStatus(false);
        }

        private boolean isDeviceDisConnected(String stateMessage) {
            try {
                final JSONObject jsonObject = new JSONObject(stateMessage);
                // A missing or non-integer processState yields -1, and a string that fails to
                // parse returns false, so both count as not disconnected and set the flag to true
                // in the loop.
                return jsonObject.optInt("processState", -1) == 0;
            } catch (JSONException e) {
                Logger.warn(TAG, "JSONException occurs, invalid json string");
                return false;
            }
        }
    };

    private ProductivityContinuityManager() {
    }

    /**
     * start listening for connected device state changes
     */
    public void startDeviceStateListener() {
        synchronized (LOCK) {
            // Emcom management listens for nearby device states
            EmcomManagerEx connectManager = EmcomManagerEx.getInstance();
            if (connectManager == null) {
                Logger.err(TAG, "start connectManager is null");
                return;
            }
            // The Error catches cover platforms whose EmcomManagerEx lacks this method or its
            // classes; the callback is then simply not registered.
            try {
                connectManager.registerDeviceStateSubscriberCb(stateNotifyCallback);
            } catch (NoSuchMethodError e) {
                Logger.err(TAG, "registerDeviceStateSubscriberCb is not exist");
                return;
            } catch (NoClassDefFoundError e) {
                Logger.err(TAG, "registerDeviceStateSubscriberCb is not exist");
                return;
            }
            Logger.info(TAG, "add deviceStateListeners");
        }
    }

    /**
     * stop listening for connected device state changes
     */
    public void stopDeviceStateListener() {
        synchronized (LOCK) {
            // Emcom management listens for nearby device states
            EmcomManagerEx connectManager = EmcomManagerEx.getInstance();
            if (connectManager == null) {
                Logger.err(TAG, "stop connectManager is null");
                return;
            }
            try {
                connectManager.unRegisterDeviceStateSubscriberCb();
            } catch (NoSuchMethodError e) {
                Logger.err(TAG, "unRegisterDeviceStateSubscriberCb is not exist");
            }
        }
    }

    public static ProductivityContinuityManager getInstance() {
        return INSTANCE;
    }
}
