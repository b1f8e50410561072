/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.PendingIntentEx: the intent that a
 * pending intent sends, through the framework's hidden PendingIntent.getIntent.
 */
package com.huawei.android.app;

import android.app.PendingIntent;
import android.content.Intent;

public class PendingIntentEx {
    public static Intent getIntent(PendingIntent pendingIntent) {
        return pendingIntent == null ? null : pendingIntent.getIntent();
    }
}
