/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.ContentResolverEx, which no
 * registry serves: it hands on to ContentResolver's per-user registration.
 */
package com.huawei.android.content;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

public class ContentResolverEx {
    public static void registerContentObserver(ContentResolver resolver, Uri uri, boolean notifyForDescendents,
        ContentObserver observer, int userHandle) {
        resolver.registerContentObserver(uri, notifyForDescendents, observer, userHandle);
    }
}
