/*
 * Persists the last SpLauncherSession as a JSON string under one Settings.Secure key and reads it
 * back by parsing that string. Removal writes an empty string rather than deleting the key, and
 * the getter treats empty as no session. A null context leaves the resolver null, so every method
 * becomes a logged no-op, and the getter returns null.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

/**
 * SuperLauncherSecuritySetting
 *
 */
public class SuperLauncherSecuritySetting {
    private static final String TAG = SuperLauncherSecuritySetting.class.getSimpleName();

    private static final String LAST_SUPER_LAUNCHER_SESSION = "last_super_launcher_session";

    private ContentResolver mContentResolver;

    public SuperLauncherSecuritySetting(Context context) {
        if (context == null) {
            Logger.err(TAG, "context is null");
            return;
        }
        mContentResolver = context.getContentResolver();
    }

    /**
     * setSuperLauncherSession
     *
     * @param spSession the session to save
     */
    public void setSuperLauncherSession(SpLauncherSession spSession) {
        if (mContentResolver == null) {
            Logger.err(TAG, "setLastSuperLauncherSession contentResolver is null");
            return;
        }
        // Writing to Settings.Secure requires the WRITE_SECURE_SETTINGS permission. The whole
        // session is stored as one string.
        Settings.Secure.putString(mContentResolver, LAST_SUPER_LAUNCHER_SESSION, spSession.toJsonString());
    }

    /**
     * removeSuperLauncherSession
     */
    public void removeSuperLauncherSession() {
        if (mContentResolver == null) {
            Logger.err(TAG, "removeSuperLauncherSession contentResolver is null");
            return;
        }
        Settings.Secure.putString(mContentResolver, LAST_SUPER_LAUNCHER_SESSION, "");
    }

    /**
     * getSuperLauncherSession
     *
     * @return SpLauncherSession
     */
    public SpLauncherSession getSuperLauncherSession() {
        if (mContentResolver == null) {
            Logger.err(TAG, "getSuperLauncherSession contentResolver is null");
            return null;
        }
        String stringValue = Settings.Secure.getString(mContentResolver, LAST_SUPER_LAUNCHER_SESSION);
        if (TextUtils.isEmpty(stringValue)) {
            return null;
        }
        // Parsing is delegated to SpLauncherSession.toSpLauncherSession. A null or empty stored
        // value returns null before any parsing happens.
        return SpLauncherSession.toSpLauncherSession(stringValue);
    }
}
