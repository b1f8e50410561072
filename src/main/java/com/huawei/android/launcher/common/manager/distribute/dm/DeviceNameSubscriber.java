/*
 * Subscribes a new DeviceNameChangedListener to device list changes through a profile client that
 * DeviceProfileApi obtains asynchronously. The request asks only for the devName key, and the
 * outcome read from the returned bundle is only logged.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;

class DeviceNameSubscriber {
    private static final String TAG = "DeviceNameSubscriber";
    private static final String DEVICE_NAME = "devName";
    private static final String CONNECT_RESULT_CODE_KEY = "retCode";
    private static final String EXTRA_INFO_KEY = "subscribeDeviceInfo";
    private static final int CONNECT_RESULT_SUCCESS = 0;
    private static final int CONNECT_RESULT_FAILED = 1;

    private DeviceNameSubscriber() {
    }

    static void subscribe(Context context) {
        if (context == null) {
            Logger.warn(TAG, "subscribe: context is null");
            return;
        }
        // The subscription runs later on a callback; DeviceProfileApi calls it only when its
        // access check passes and a profile client is present.
        DeviceProfileApi.asyncExecuteEx(context.getApplicationContext(), DeviceNameSubscriber::subscribe);
    }

    private static void subscribe(ProfileClientApi profileClient) {
        if (profileClient == null) {
            Logger.warn(TAG, "subscribe: profileClient is null");
            return;
        }
        // Each call registers a fresh listener object, and the result code is not acted on.
        Bundle result = profileClient.subscribeDeviceList(8,
                new DeviceNameChangedListener(), createExtraInfo());
        Logger.info(TAG, "subscribe: isSubscribeSuccess = " + getSubscribeResultFromBundle(result));
    }

    private static boolean getSubscribeResultFromBundle(Bundle bundle) {
        if (bundle == null) {
            Logger.warn(TAG, "getSubscribeResultFromBundle: bundle is null");
            return false;
        }
        // A missing retCode falls back to failure, so only an explicit 0 counts as success.
        return bundle.getInt(CONNECT_RESULT_CODE_KEY, CONNECT_RESULT_FAILED) == CONNECT_RESULT_SUCCESS;
    }

    private static Bundle createExtraInfo() {
        Bundle extras = new Bundle();
        // The extras list the profile keys to watch under subscribeDeviceInfo; here that is just
        // devName.
        extras.putStringArrayList(EXTRA_INFO_KEY, createSubscribeDeviceInfo());
        return extras;
    }

    private static ArrayList<String> createSubscribeDeviceInfo() {
        ArrayList<String> keys = new ArrayList<>(1);
        keys.add(DEVICE_NAME);
        return keys;
    }
}
