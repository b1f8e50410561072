/*
 * Integer codes for notification pack kinds: post (1), remove (2) and ranking update (3).
 * NotificationPack constructors choose one of these for each pack.
 */
package com.huawei.android.launcher.communication.entry.notification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NfType {
    int TYPE_POST_NOTIFICATION = 1;
    int TYPE_REMOVE_NOTIFICATION = 2;
    int TYPE_UPDATE_RANKING = 3;
}
