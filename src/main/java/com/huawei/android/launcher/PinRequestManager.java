/*
 * Keeps one pending pin request and its widget options in static fields guarded by LOCK.
 * setRequestAndOptions stores them, and accept completes the request according to its type.
 * acceptWidget first writes a widget id into the options and then accepts.
 */
package com.huawei.android.launcher;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import com.huawei.android.launcher.compat.PinItemRequestCompat;
import com.huawei.android.launcher.utils.Logger;

/**
 * Manager for pin request.
 */
public class PinRequestManager {

    private static final Object LOCK = new Object();

    private static PinItemRequestCompat sRequest;
    private static Bundle sWidgetOptions;

    public static void accept() {
        synchronized (LOCK) {
            if (sRequest == null) {
                Logger.err("PinRequestManager", "accept error, sRequest == null");
                return;
            }
            int type = sRequest.getRequestType();
            switch (type) {
                // Type 1 is accepted without options.
                case 1:
                    sRequest.accept();
                    break;
                // Type 2 passes the stored options when they exist, otherwise it accepts plainly.
                case 2:
                    if (sWidgetOptions != null) {
                        sRequest.accept(sWidgetOptions);
                    } else {
                        sRequest.accept();
                    }
                    break;
                default:
                    break;
            }
        }
        // The request is cleared after every accept, even for unmatched types, so a stored request
        // is accepted at most once.
        setRequestAndOptions(null, null);
    }

    public static void setRequestAndOptions(PinItemRequestCompat request, Bundle options) {
        synchronized (LOCK) {
            sRequest = request;
            sWidgetOptions = options;
        }
    }

    public static void acceptWidget(int appWidgetId) {
        synchronized (LOCK) {
            // Without stored options, nothing is accepted and the request stays pending.
            if (sWidgetOptions != null) {
                sWidgetOptions.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            } else {
                return;
            }
        }
        accept();
    }
}
