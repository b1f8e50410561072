/*
 * Null-checked wrappers around ContentObserver registration: a null resolver, uri or observer
 * makes each call do nothing, and registration failures are logged rather than thrown.
 */
package com.huawei.android.launcher.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.annotation.Keep;

import com.huawei.android.content.ContentResolverEx;

@Keep
public final class ContentObserverUtil {
    private static final String TAG = "ContentObserverUtil ";

    /**
     * notifyForChildren is passed through unchanged; a SecurityException or any other Exception is
     * logged with the uri and swallowed, so the caller gets no sign that registration failed.
     */
    public static void registerContentObserver(ContentResolver resolver, Uri uri, boolean notifyForChildren, ContentObserver observer) {
        if (resolver != null && uri != null && observer != null) {
            try {
                resolver.registerContentObserver(uri, notifyForChildren, observer);
            } catch (SecurityException e) {
                Logger.err(TAG, "registerContentObserver failed. uri:" + uri);
            } catch (Exception e2) {
                Logger.err(TAG, "registerContentObserver failed for exception, uri:" + uri);
            }
        }
    }

    /**
     * Same checks and logging as registerContentObserver, but registers for the given userId
     * through ContentResolverEx and adds the user id to the log.
     */
    public static void registerContentObserverWithUser(ContentResolver resolver, Uri uri, boolean notifyForChildren, ContentObserver observer, int userId) {
        if (resolver != null && uri != null && observer != null) {
            try {
                ContentResolverEx.registerContentObserver(resolver, uri, notifyForChildren, observer, userId);
            } catch (SecurityException e) {
                Logger.err(TAG, "registerContentObserver failed. uri:" + uri + " user:" + userId);
            } catch (Exception e2) {
                Logger.err(TAG, "registerContentObserver failed for exception, uri:" + uri + " user:" + userId);
            }
        }
    }

    /**
     * Unlike the register methods, this call is not wrapped in a try, so an exception from the
     * resolver reaches the caller.
     */
    public static void unregisterContentObserver(ContentResolver resolver, ContentObserver observer) {
        if (resolver != null && observer != null) {
            resolver.unregisterContentObserver(observer);
        }
    }
}
