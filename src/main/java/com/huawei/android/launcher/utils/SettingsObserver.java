package com.huawei.android.launcher.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches one on/off setting (1 is on) of {@link Settings.Secure} or {@link Settings.System} and
 * tells {@link #onSettingChanged(boolean)} its value when observing starts and after every change,
 * on the main thread.
 */
public abstract class SettingsObserver extends ContentObserver {
    private final ContentResolver mResolver;

    private String mKey;

    private int mDefaultValue;

    SettingsObserver(ContentResolver resolver) {
        super(new Handler(Looper.getMainLooper()));
        mResolver = resolver;
    }

    /**
     * Starts observing the setting, read as 0 while unset.
     */
    public void register(String key) {
        register(key, 0);
    }

    /**
     * Starts observing the setting, read as the given default while unset, and reports its value.
     */
    public void register(String key, int defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
        mResolver.registerContentObserver(getUri(key), false, this);
        onSettingChanged(isEnabled());
    }

    public void unregister() {
        mResolver.unregisterContentObserver(this);
    }

    /**
     * Whether the observed setting is now 1.
     */
    public boolean isEnabled() {
        return mKey != null && getValue(mResolver, mKey, mDefaultValue) == 1;
    }

    @Override
    public void onChange(boolean selfChange) {
        onSettingChanged(isEnabled());
    }

    protected abstract Uri getUri(String key);

    protected abstract int getValue(ContentResolver resolver, String key, int defaultValue);

    /**
     * Called with whether the setting is now on.
     */
    public abstract void onSettingChanged(boolean isEnabled);

    /**
     * Observes a {@link Settings.Secure} setting.
     */
    public abstract static class Secure extends SettingsObserver {
        public Secure(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected Uri getUri(String key) {
            return Settings.Secure.getUriFor(key);
        }

        @Override
        protected int getValue(ContentResolver resolver, String key, int defaultValue) {
            return Settings.Secure.getInt(resolver, key, defaultValue);
        }
    }

    /**
     * Observes a {@link Settings.System} setting.
     */
    public abstract static class System extends SettingsObserver {
        public System(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected Uri getUri(String key) {
            return Settings.System.getUriFor(key);
        }

        @Override
        protected int getValue(ContentResolver resolver, String key, int defaultValue) {
            return Settings.System.getInt(resolver, key, defaultValue);
        }
    }
}
