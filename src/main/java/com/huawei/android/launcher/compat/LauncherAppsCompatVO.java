/*
 * Forwards each launcher call to the LauncherApps service obtained in the constructor. It turns
 * the launcher's UserHandleCompat into the platform UserHandle with getUser and wraps returned
 * activity infos in LauncherActivityInfoCompatVL. Package and shortcut events flow the other way:
 * each launcher callback is wrapped in a WrappedCallback registered with the service, and
 * mCallbacks remembers that wrapper so the same one can be unregistered later. Each method that
 * takes a user calls getUser on it, so a null user throws NullPointerException.
 */
package com.huawei.android.launcher.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link LauncherAppsCompat} on the platform's {@link LauncherApps} service.
 */
public class LauncherAppsCompatVO extends LauncherAppsCompat {
    private static final String TAG = "LauncherAppsCompatVO";

    private final LauncherApps mLauncherApps;

    /**
     * Keyed by the launcher callback; the synchronized blocks guard only this map, not the calls
     * to the service.
     */
    private final Map<OnAppsChangedCallbackCompat, WrappedCallback> mCallbacks = new HashMap<>();

    LauncherAppsCompatVO(Context context) {
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    @Override
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        // The service's list may be null, and that case yields an empty list rather than null.
        List<LauncherActivityInfo> list = mLauncherApps.getActivityList(packageName, user.getUser());
        List<LauncherActivityInfoCompat> compatList = new ArrayList<>(list == null ? 0 : list.size());
        if (list != null) {
            for (LauncherActivityInfo info : list) {
                compatList.add(new LauncherActivityInfoCompatVL(info));
            }
        }
        return compatList;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandleCompat user) {
        try {
            // A package unknown for that user makes the service throw NameNotFoundException, which
            // becomes a null result.
            return mLauncherApps.getApplicationInfo(packageName, flags, user.getUser());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void startActivityForProfile(ComponentName componentName, UserHandleCompat user, Rect sourceBounds,
        Bundle opts) {
        // Starts the component's main activity in the given user's profile, passing the source
        // bounds and options through unchanged.
        mLauncherApps.startMainActivity(componentName, user.getUser(), sourceBounds, opts);
    }

    @Override
    public LauncherActivityInfoCompat resolveActivity(Intent intent, UserHandleCompat user) {
        LauncherActivityInfo info = mLauncherApps.resolveActivity(intent, user.getUser());
        return info == null ? null : new LauncherActivityInfoCompatVL(info);
    }

    @Override
    public boolean isPackageEnabledForProfile(String packageName, UserHandleCompat user) {
        return mLauncherApps.isPackageEnabled(packageName, user.getUser());
    }

    @Override
    public void addOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        // Each call makes a new wrapper, which is put in the map before it is registered, so a
        // later remove can find it.
        WrappedCallback wrapped = new WrappedCallback(callback);
        synchronized (mCallbacks) {
            mCallbacks.put(callback, wrapped);
        }
        // Called outside the lock, so the service call does not hold mCallbacks.
        mLauncherApps.registerCallback(wrapped);
    }

    @Override
    public void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        WrappedCallback wrapped;
        synchronized (mCallbacks) {
            wrapped = mCallbacks.remove(callback);
        }
        // A callback that was never added, or was already removed, finds no wrapper and leaves the
        // service untouched.
        if (wrapped != null) {
            mLauncherApps.unregisterCallback(wrapped);
        }
    }

    /**
     * Hands the platform's package events on to a launcher callback, with the launcher's types.
     */
    private static class WrappedCallback extends LauncherApps.Callback {
        private final OnAppsChangedCallbackCompat mCallback;

        WrappedCallback(OnAppsChangedCallbackCompat callback) {
            mCallback = callback;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            // UserHandleCompat.fromUser turns a null handle into null, so the launcher callback
            // may receive a null user.
            mCallback.onPackageRemoved(new UserAppPackage(packageName, UserHandleCompat.fromUser(user)));
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            mCallback.onPackageAdded(new UserAppPackage(packageName, UserHandleCompat.fromUser(user)));
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            mCallback.onPackageChanged(new UserAppPackage(packageName, UserHandleCompat.fromUser(user)));
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            mCallback.onPackagesAvailable(packageNames, UserHandleCompat.fromUser(user), replacing);
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            mCallback.onPackagesUnavailable(packageNames, UserHandleCompat.fromUser(user), replacing);
        }

        @Override
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesSuspended(packageNames, UserHandleCompat.fromUser(user));
        }

        @Override
        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesUnsuspended(packageNames, UserHandleCompat.fromUser(user));
        }

        @Override
        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
            // The list is read without a null check; each platform ShortcutInfo becomes a
            // ShortcutInfoCompat, in the same order, before the launcher callback runs.
            List<ShortcutInfoCompat> compatList = new ArrayList<>(shortcuts.size());
            for (ShortcutInfo shortcut : shortcuts) {
                compatList.add(new ShortcutInfoCompat(shortcut));
            }
            Logger.info(TAG, "onShortcutsChanged " + packageName + ", count " + compatList.size());
            mCallback.onShortcutsChanged(packageName, compatList, UserHandleCompat.fromUser(user));
        }
    }
}
