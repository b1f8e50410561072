/*
 * Tracks whether the parental-control restriction is on and which packages it restricts, and
 * pushes changes to registered observers. The first registerObserver call queues registerInner.
 * That method starts watching two secure settings and a restricted-app content URI, then reads the
 * current state. Each later settings change rereads everything, while a restricted-app change
 * rereads only the list, and only while the restriction is enabled. All reads and updates run as
 * tasks on mSerialExecutor, and updateAndNotify is the one place that changes mEnabled and
 * mRestrictedApps and calls observers.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class LauncherParentControl {
    private static final android.net.Uri URI = android.net.Uri.parse("content://com.huawei.parentcontrol");
    private static final Uri URI_RESTRICTED_APP = URI.buildUpon().appendPath("restricted_app").build();

    private final Context mAppContext;
    /**
     * Two instances of the same observer class watch the two status settings. A change to either
     * one triggers a full reread.
     */
    private final ContentObserver mStateObserver = new StateObserver();
    private final ContentObserver mNewStateObserver = new StateObserver();
    private final ContentObserver mRestrictedAppObserver = new RestrictedAppObserver();
    private final AtomicBoolean mEnabled = new AtomicBoolean(false);
    /**
     * This list stays empty whenever mEnabled is false, because updateAndNotify clears it on
     * disable.
     */
    private final List<String> mRestrictedApps = new CopyOnWriteArrayList<>();

    private final Executor mSerialExecutor = new SerialExecutor();
    /**
     * Guarded by synchronizing on itself. Observers are never removed, so once the content
     * observers are registered they stay registered.
     */
    private final Set<Observer> mObservers = new HashSet<>();

    public LauncherParentControl(Context context) {
        mAppContext = context;
    }

    public void registerObserver(Observer observer) {
        if (observer == null) {
            Logger.warn("LauncherParentControl", "registerObserver: observer is null");
            return;
        }
        synchronized (mObservers) {
            final int number = mObservers.size();
            mObservers.add(observer);
            // Size is compared before and after the add, so only the first new observer triggers
            // registration. Adding the same observer again does not change the size and triggers
            // nothing.
            if (number == 0 && mObservers.size() != 0) {
                // 首个观察者加入时注册内容监听
                mSerialExecutor.execute(this::registerInner);
            }
        }
    }

    public boolean isEnabled() {
        return mEnabled.get();
    }

    public List<String> getRestrictedApps() {
        // Returns a snapshot copy, so later updates do not change what the caller holds.
        return new ArrayList<>(mRestrictedApps);
    }

    private void registerInner() {
        Logger.info("LauncherParentControl", "registerInner:");
        ContentObserverUtil.registerContentObserver(mAppContext.getContentResolver(),
                Settings.Secure.getUriFor("childmode_status"),
                false, mStateObserver);
        ContentObserverUtil.registerContentObserver(mAppContext.getContentResolver(),
                Settings.Secure.getUriFor("parentcontrol_screentime_status"),
                false, mNewStateObserver);
        ContentObserverUtil.registerContentObserver(mAppContext.getContentResolver(),
                URI_RESTRICTED_APP, false, mRestrictedAppObserver);

        final boolean enable = isStudentModeEnabled();
        // When the restriction is off, the provider is not queried at all.
        final List<String> restrictedApps = enable ? getRestrictedAppsInner() : Collections.emptyList();

        updateAndNotify(enable, restrictedApps, "register");
    }

    private void updateAndNotify(boolean enable, List<String> restrictedApps, String message) {
        Logger.info("LauncherParentControl", message + " updateAndNotify: "
                + mEnabled.get() + "->" + enable + "; " + mRestrictedApps.size() + "->" + restrictedApps.size());

        // Disabling always clears the stored list, whatever list was passed in.
        if (!enable) {
            // 无禁用应用
            restrictedApps = Collections.emptyList();
        }
        final boolean stateChanged = updateState(enable);
        final boolean restrictedChanged = updateRestrictedApps(restrictedApps);
        // Observers are called when the enabled flag flips, or when the list changes while
        // enabled. Example: enabled [a] to enabled [a, b] notifies. Enabled [a] to disabled
        // notifies with an empty list. Disabled to disabled with the old list already empty does
        // nothing.
        if (stateChanged || (enable && restrictedChanged)) {
            notifyChanged(enable, restrictedApps);
        }
    }

    private boolean updateState(boolean enable) {
        if (mEnabled.get() != enable) {
            mEnabled.set(enable);
            return true;
        } else {
            return false;
        }
    }

    private boolean updateRestrictedApps(List<String> restrictedApps) {
        List<String> oldRestrictedApps = new ArrayList<>(mRestrictedApps);

        // Both lists empty counts as no change, and no set comparison is done.
        if (oldRestrictedApps.isEmpty() && restrictedApps.isEmpty()) {
            Logger.info("LauncherParentControl", "updateRestrictedApps: both empty");
            return false;
        }

        // Lists are compared as sets. [a, b] against [b, a], or [a, a] against [a], counts as
        // unchanged, and the stored list keeps its old order.
        List<String> added = restrictedApps.parallelStream()
            .filter(pkg -> !oldRestrictedApps.contains(pkg))
            .collect(Collectors.toList());
        List<String> deleted = oldRestrictedApps.parallelStream()
            .filter(pkg -> !restrictedApps.contains(pkg))
            .collect(Collectors.toList());

        if (added.isEmpty() && deleted.isEmpty()) {
            Logger.info("LauncherParentControl", "updateRestrictedApps: nothing changed");
            return false;
        }

        // The list is replaced only after a real difference is found. The clear and addAll are
        // separate steps, so a concurrent getRestrictedApps may briefly return an empty copy.
        mRestrictedApps.clear();
        mRestrictedApps.addAll(restrictedApps);
        Logger.info("LauncherParentControl", "updateRestrictedApps: current "
                + restrictedApps.size() + "; added " + added.size() + "; removed " + deleted.size());
        return true;
    }

    private void notifyChanged(boolean enable, List<String> restrictedApps) {
        // A copy of the set is iterated, so an observer registered during notification does not
        // disturb this loop.
        getObserversCopy().forEach(observer -> observer.onChanged(enable, restrictedApps));
    }

    private Set<Observer> getObserversCopy() {
        synchronized (mObservers) {
            return new HashSet<>(mObservers);
        }
    }

    private boolean isStudentModeEnabled() {
        // The screen-time setting takes priority whenever it exists, even when it is 0. The
        // child-mode setting is checked only when the screen-time setting is absent. Only the
        // value 1 counts as enabled.
        final OptionalInt parentControl = getStatus("parentcontrol_screentime_status");
        if (parentControl.isPresent()) {
            return parentControl.getAsInt() == 1;
        }
        final OptionalInt childmode = getStatus("childmode_status");
        return childmode.isPresent() && childmode.getAsInt() == 1;
    }

    private OptionalInt getStatus(String key) {
        try {
            // Settings.Secure.getInt throws SettingNotFoundException for an absent key, which
            // becomes an empty OptionalInt here.
            return OptionalInt.of(Settings.Secure.getInt(mAppContext.getContentResolver(), key));
        } catch (Settings.SettingNotFoundException ignore) {
            Logger.err("LauncherParentControl", "getStatus: not found");
        } catch (Exception ignore) {
            Logger.err("LauncherParentControl", "getStatus: error");
        }
        return OptionalInt.empty();
    }

    private List<String> getRestrictedAppsInner() {
        try (Cursor cursor = mAppContext.getContentResolver().query(URI_RESTRICTED_APP,
                null, "value <> ?", new String[]{"0"}, null)) {
            if (cursor == null) {
                return Collections.emptyList();
            }

            List<String> restrictedApps = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                restrictedApps.add(cursor.getString(cursor.getColumnIndex("key")));
            }
            return restrictedApps;
        } catch (SQLiteException | IllegalStateException ignore) {
            Logger.err("LauncherParentControl", "getRestrictedApps: exception occurred");
        } catch (Exception ignore) {
            Logger.err("LauncherParentControl", "getRestrictedApps: failed");
        }
        return Collections.emptyList();
    }

    private class StateObserver extends ContentObserver {
        private StateObserver() {
            // With no Handler, onChange runs on whatever thread delivers it, so the real work is
            // handed to mSerialExecutor.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The timestamp tags this change's log lines so they can be matched with the later
            // updateAndNotify log line.
            final String msg = String.valueOf(System.currentTimeMillis());
            Logger.info("LauncherParentControl", msg + " onChange: state changed");
            mSerialExecutor.execute(() -> {
                final boolean enable = isStudentModeEnabled();
                final List<String> restrictedApps = enable ? getRestrictedAppsInner() : Collections.emptyList();
                updateAndNotify(enable, restrictedApps, msg);
            });
        }
    }

    private class RestrictedAppObserver extends ContentObserver {

        private RestrictedAppObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            final String msg = String.valueOf(System.currentTimeMillis());
            Logger.info("LauncherParentControl", msg + " onChange: restricted apps changed");
            mSerialExecutor.execute(() -> {
                // List changes are ignored while the restriction is off. The flag is read on the
                // executor, so it reflects any state update queued before this task.
                if (mEnabled.get()) {
                    final List<String> restrictedApps = getRestrictedAppsInner();
                    updateAndNotify(mEnabled.get(), restrictedApps, msg);
                }
            });
        }
    }

    public interface Observer {
        /**
         * Called on the executor's thread. When enable is false, restrictedApps is always empty.
         */
        void onChanged(boolean enable, List<String> restrictedApps);
    }
}
