/*
 * Wraps BroadcastReceiver registration and unregistration on a Context. Null arguments and an
 * IllegalArgumentException from the platform are logged and swallowed instead of propagating to
 * the caller.
 */
package com.huawei.android.launcher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.Keep;

/**
 * Broadcast Receiver Util
 */
@Keep
public final class BroadcastReceiverUtil {
    private static final String TAG = "BroadcastReceiverUtil";

    private BroadcastReceiverUtil() {
    }

    /**
     * 安全注册Broadcast Receiver
     *
     * @param context context
     * @param receiver receiver
     * @param filter intent filter
     * @param permission permission
     */
    public static void registerReceiverSafely(Context context,
                                              BroadcastReceiver receiver,
                                              IntentFilter filter,
                                              String permission) {
        // permission is not checked and may be null, which Android treats as no sender permission
        // required.
        if (context == null || receiver == null || filter == null) {
            Logger.warn(TAG, "registerReceiverSafely: invalid arguments.");
            return;
        }
        try {
            // The null scheduler handler makes onReceive run on the main thread.
            context.registerReceiver(receiver, filter, permission, null);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "registerReceiverSafely failed.");
        }
    }

    /**
     * 安全解注册Broadcast Receiver
     *
     * @param context context
     * @param receiver receiver
     */
    public static void unregisterReceiverSafely(Context context,
                                                BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            // Returns silently here, unlike registration, which logs a warning for bad arguments.
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "unregisterReceiverSafely failed.");
        }
    }
}
