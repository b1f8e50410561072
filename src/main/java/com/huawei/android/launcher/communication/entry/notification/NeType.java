/*
 * Integer codes for notification event kinds: a click (1) and a removal (2).
 */
package com.huawei.android.launcher.communication.entry.notification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NeType {
    int TYPE_CLICK_NOTIFICATION = 1;
    int TYPE_REMOVE_NOTIFICATION = 2;
}
