/*
 * Keeps one process-wide list of locked package names, each paired with this process's user id.
 * The list is static, so every instance and every reader shares it. registerAppLockedObserver
 * loads the list at once and then follows the setting, whose observer reloads it on the main
 * thread. Each reload replaces the whole list.
 */
package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The apps that the system's app lock guards with a password, read from the secure setting
 * "app_lock_list" and followed while the application runs. A recents card of a locked app hides its
 * snapshot.
 */
public class AppLockedManager {
    private static final String APP_LOCK_LIST = "app_lock_list";
    /**
     * A copy-on-write list, so readers can loop over it while a reload clears and refills it
     * without a concurrent-modification error.
     */
    private static final List<TaskInfo> S_TASK_LIST = new CopyOnWriteArrayList<>();

    private final ContentObserver mObserver;

    public AppLockedManager(Context context) {
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadLockedApps(context);
            }
        };
    }

    public static List<TaskInfo> getsTaskList() {
        return S_TASK_LIST;
    }

    public static boolean getAppLockedState(Task task) {
        // A task with no key or component counts as unlocked.
        if (task == null || task.key == null || task.key.getComponent() == null) {
            return false;
        }
        String packageName = task.key.getComponent().getPackageName();
        for (TaskInfo info : S_TASK_LIST) {
            // Package and user must both match, so the same package under another user is not
            // locked.
            if (info.getPackageName().equals(packageName) && info.getUserId() == task.key.userId) {
                return true;
            }
        }
        return false;
    }

    public void registerAppLockedObserver(Context context) {
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(APP_LOCK_LIST), false, mObserver);
        loadLockedApps(context);
    }

    public void unregisterAppLockedObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(mObserver);
    }

    /** The setting lists the locked packages; every package-like word of it counts, for this user. */
    private static void loadLockedApps(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), APP_LOCK_LIST);
        List<TaskInfo> locked = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // For example, "com.a.b;com.c.d,1" splits into "com.a.b", "com.c.d" and "1"; the last
            // has no dot and is dropped.
            for (String word : value.split("[^A-Za-z0-9._]+")) {
                if (word.contains(".")) {
                    locked.add(new TaskInfo(word, UserHandle.myUserId()));
                }
            }
        }
        // The new list is built first, so the shared one is cleared only just before it is
        // refilled.
        S_TASK_LIST.clear();
        S_TASK_LIST.addAll(locked);
    }
}
