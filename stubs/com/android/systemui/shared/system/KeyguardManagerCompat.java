/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.KeyguardManagerCompat (not
 * served by any registry): asks KeyguardManager whether a user's device is locked.
 */
package com.android.systemui.shared.system;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardManagerCompat {
    private final KeyguardManager mKeyguardManager;

    public KeyguardManagerCompat(Context context) {
        mKeyguardManager = context.getSystemService(KeyguardManager.class);
    }

    public boolean isDeviceLocked(int userId) {
        return mKeyguardManager.isDeviceLocked(userId);
    }
}
