/*
 * Tracks whether the quick slide-out gesture may start; GestureRegionController asks this on each
 * down event and while sorting a start. The gesture is available whenever the package named by
 * SERVICE_CENTER_PACKAGE was installed at construction. Otherwise it is available only on overseas
 * builds where the assistant gesture setting is on and the assistant setting names a valid
 * component. A settings observer rereads both secure settings on change, and mLock keeps those
 * writes and the availability check consistent across threads. The installed check runs once and
 * is not refreshed.
 */
package com.huawei.android.launcher.quickstep.hwext;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;

public class QuickSlideOutController {
    private static final String TAG_SLIDE_OUT = "GestureExt_SOC ";
    private static final String GESTURE_NAVIGATION_ASSISTANT = "secure_gesture_navigation_assistant";
    private static final String ASSISTANT = "assistant";
    private static final String SERVICE_CENTER_PACKAGE = "com.huawei.ohos.famanager";

    /**
     * Guards the settings-derived flags, which the observer's handler thread writes and callers
     * read.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private SettingsObserver mSettingsObserver;
    private boolean mIsSlideOutEnabled;
    private boolean mIsAssistantGestureOn;
    private boolean mHasAssistant;
    private boolean mHasServiceCenter;

    public QuickSlideOutController(Context context) {
        mContext = context;
        // Settings are read before the observer is registered, so the flags are valid from
        // construction on.
        updateSettings();
        mHasServiceCenter = isServiceCenterInstalled();
        registerReceivers();
        Logger.ii(TAG_SLIDE_OUT + "mHasServiceCenter:" + mHasServiceCenter);
    }

    private void registerReceivers() {
        mSettingsObserver = new SettingsObserver(new Handler());
        ContentResolver resolver = mContext.getContentResolver();
        ContentObserverUtil.registerContentObserver(resolver,
                Settings.Secure.getUriFor(GESTURE_NAVIGATION_ASSISTANT), false,
                mSettingsObserver);
        ContentObserverUtil.registerContentObserver(resolver, Settings.Secure.getUriFor(ASSISTANT), false,
                mSettingsObserver);
    }

    private boolean isAssistantGestureEnabled() {
        if (!VersionUtil.isOversea()) {
            return false;
        }
        // An unset value defaults to 1, so the gesture counts as on until the setting says
        // otherwise.
        return Settings.Secure.getInt(mContext.getContentResolver(), GESTURE_NAVIGATION_ASSISTANT, 1) == 1;
    }

    private boolean hasAssist() {
        String value = Settings.Secure.getString(mContext.getContentResolver(), ASSISTANT);
        // Null, or a string that does not parse as a package/class component name, gives false.
        return value != null && ComponentName.unflattenFromString(value) != null;
    }

    /**
     * Check if service center is installed.
     */
    private boolean isServiceCenterInstalled() {
        return PackageManagerHelper.isAppInstalled(mContext, new UserAppPackage(SERVICE_CENTER_PACKAGE,
                UserHandleCompat.myUserHandle()));
    }

    private void updateSettings() {
        synchronized (mLock) {
            mIsAssistantGestureOn = isAssistantGestureEnabled();
            mHasAssistant = hasAssist();
            // Each update, including the one in the constructor, sets this true.
            mIsSlideOutEnabled = true;
            Logger.ii(TAG_SLIDE_OUT + "assistOn=" + mIsAssistantGestureOn
                    + " mHasAssistant=" + mHasAssistant);
        }
    }

    public boolean isSlideOutEnableAndAvailable() {
        synchronized (mLock) {
            if (!mIsSlideOutEnabled) {
                return false;
            }
            // The installed package alone is enough, whatever the assistant settings say.
            if (mHasServiceCenter) {
                return true;
            }
            if (VersionUtil.isOversea()) {
                return mIsAssistantGestureOn && mHasAssistant;
            }
            return false;
        }
    }

    public void onDestroy() {
        // The same observer was registered for both secure URIs.
        ContentObserverUtil.unregisterContentObserver(mContext.getContentResolver(), mSettingsObserver);
        mSettingsObserver = null;
    }

    private final class SettingsObserver extends ContentObserver {

        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateSettings();
        }
    }
}
