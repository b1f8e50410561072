/*
 * Routes `call()` requests from other processes to a fixed list of event handlers; the first
 * handler that accepts a method produces the reply. Every other `ContentProvider` operation is a
 * stub that stores and returns nothing.
 */
package com.huawei.android.launcher.superlauncher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.superlauncher.event.CallEventHandler;
import com.huawei.android.launcher.superlauncher.event.SuperDeviceEventHandler;
import com.huawei.android.launcher.utils.Logger;

/**
 * Source device provider that dispatches call events to its handlers.
 */
public class SourceSuperLauncherProvider extends ContentProvider {
    /**
     * Handlers are checked in array order. The one `SuperDeviceEventHandler` is built with a
     * `SignaturePermissionChecker`, so any access check happens inside the handler.
     */
    private final CallEventHandler[] mCallEventHandlers = new CallEventHandler[] {
        new SuperDeviceEventHandler(new SignaturePermissionChecker())
    };

    @Override
    public boolean onCreate() {
        // Returns false without any setup; `call()` does not depend on state prepared here.
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle bundle) {
        Logger.info("SourceSuperLauncherProvider", "call: " + method);
        // An empty or null method name, or a provider not yet attached to a context, gets an empty
        // `Bundle` rather than null.
        if (TextUtils.isEmpty(method)) {
            return new Bundle();
        }
        Context context = getContext();
        if (context == null) {
            return new Bundle();
        }
        // `onInterceptCallEvent` chooses the handler and `onCallEvent` builds the reply. If no
        // handler accepts the method, the caller gets an empty `Bundle`.
        for (CallEventHandler handler : mCallEventHandlers) {
            if (handler.onInterceptCallEvent(context, method, arg, bundle)) {
                return handler.onCallEvent(context, method, arg, bundle);
            }
        }
        return new Bundle();
    }
}
