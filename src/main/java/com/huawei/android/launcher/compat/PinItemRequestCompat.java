package com.huawei.android.launcher.compat;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;

/**
 * A request from another app to pin a shortcut (type 1) or a widget (type 2) to the home screen,
 * wrapping {@link LauncherApps.PinItemRequest}.
 */
public class PinItemRequestCompat {
    private final LauncherApps.PinItemRequest mRequest;

    private PinItemRequestCompat(LauncherApps.PinItemRequest request) {
        mRequest = request;
    }

    /**
     * The request that the intent carries; null when it carries none.
     */
    public static PinItemRequestCompat getPinItemRequest(Intent intent) {
        if (intent == null) {
            return null;
        }
        LauncherApps.PinItemRequest request = intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        return request == null ? null : new PinItemRequestCompat(request);
    }

    public int getRequestType() {
        return mRequest.getRequestType();
    }

    public ShortcutInfo getShortcutInfo() {
        return mRequest.getShortcutInfo();
    }

    /**
     * The widget provider a widget request (type 2) asks to place.
     */
    public AppWidgetProviderInfo getAppWidgetProviderInfo(Context context) {
        return mRequest.getAppWidgetProviderInfo(context);
    }

    public boolean isValid() {
        return mRequest.isValid();
    }

    /**
     * Accepts the request; false when it is no longer valid or was already answered.
     */
    public boolean accept() {
        return mRequest.accept();
    }

    /**
     * Accepts a widget request with the options to bind the widget with.
     */
    public boolean accept(Bundle options) {
        return mRequest.accept(options);
    }
}
