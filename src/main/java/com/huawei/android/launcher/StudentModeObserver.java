/*
 * Watches two secure settings, child mode status and parent-control screen-time status, and turns
 * each change into a debounced refresh of restricted app icons. A change notification posts a
 * delayed message to an internal handler; when it fires, the changed restricted-app list is
 * computed on the LauncherModel worker thread and passed to the StudentModeCallback given by
 * setCallback, so that callback should be set before registration. A static child-mode flag is
 * seeded at registration and recomputed only on screen-time changes, and a flip of that flag
 * refreshes a feature switch through FeatureSupportStateChangeController.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.common.manager.distribute.dm.FeatureSupportStateChangeController;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * student mode Observer.
 */
public class StudentModeObserver extends ContentObserver {
    private static final String TAG = "StudentModeObserver";

    private static final String CHILD_MODE_STATUS = "childmode_status";

    private static final String PARENT_CONTROL_SCREEN_TIME_STATUS = "parentcontrol_screentime_status";

    private static final int ON_CHANGE_CODE = 101;

    /**
     * Static, so isInChildMode answers without an instance and all observers share one value;
     * stays false until registration finds a status.
     */
    private static AtomicBoolean sIsChildModeOn = new AtomicBoolean(false);

    private StudentModeCallback mCallback;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this observer, so
     * updates are scheduled there.
     */
    private final Handler mUpdate = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == ON_CHANGE_CODE) {
                handleUpdateStudentMode();
            }
        }
    };

    public StudentModeObserver() {
        super(new Handler());
    }

    private void handleUpdateStudentMode() {
        // Building the list and invoking the callback both happen on the worker thread, not the
        // handler thread.
        LauncherModel.getWorker().post(() -> {
            List<ShortcutInfo> changedList = RestrictedAppUtilities.getChangedAppList();
            mCallback.updateStudentModeRestrictAppIcon(changedList);
        });
    }

    /**
     * register content observer to observe whether open student mode.
     *
     * @param context context
     * @param descendants descendants
     */
    public void registerUpdaterObserver(Context context, boolean descendants) {
        // Without the parent control package nothing is registered and the child-mode flag is
        // never seeded.
        if (!PackageManagerHelper.isApkInstalled(context, "com.huawei.parentcontrol")) {
            return;
        }
        // Both URIs are registered on this same observer; onChange tells them apart by URI.
        ContentObserverUtil.registerContentObserver(
                LauncherApplication.getActiveInstance().getContentResolver(),
                android.provider.Settings.Secure.getUriFor(CHILD_MODE_STATUS), descendants, this);
        ContentObserverUtil.registerContentObserver(
                LauncherApplication.getActiveInstance().getContentResolver(), android.provider.Settings.Secure
                        .getUriFor(PARENT_CONTROL_SCREEN_TIME_STATUS),
                descendants, this);
        // An absent status leaves the flag unchanged here, whereas onChange resets it to false.
        OptionalInt status = RestrictedAppUtilities.getChildMode();
        if (status.isPresent()) {
            sIsChildModeOn.set(status.getAsInt() == 1);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.info(TAG, "student mode is on:" + selfChange);
        // Dropping any pending message before posting a new one coalesces bursts: changes at 0 ms
        // and 150 ms give a single update at 350 ms.
        mUpdate.removeMessages(ON_CHANGE_CODE);
        mUpdate.sendEmptyMessageDelayed(ON_CHANGE_CODE, 200);
        // screen time status changed: refresh the child mode state
        if (uri == null
                || uri.compareTo(android.provider.Settings.Secure.getUriFor(
                        PARENT_CONTROL_SCREEN_TIME_STATUS))
                        != 0) {
            // A null URI or a child mode status change only triggers the icon refresh above; the
            // flag is recomputed only for the screen-time setting.
            return;
        }
        OptionalInt status = RestrictedAppUtilities.getChildMode();
        boolean curState = sIsChildModeOn.get();
        if (status.isPresent()) {
            sIsChildModeOn.set(status.getAsInt() == 1);
        } else {
            sIsChildModeOn.set(false);
        }
        // The switch is refreshed only on a real transition, e.g. false to true, not when the
        // status is rewritten with the same value.
        if (curState != sIsChildModeOn.get()) {
            FeatureSupportStateChangeController.getInstance().freshOsdSwitch();
        }
    }

    /**
     * check whether the equipment is in child mode.
     *
     * @return in child mode or not
     */
    public static boolean isInChildMode() {
        return sIsChildModeOn.get();
    }

    public void setCallback(StudentModeCallback callback) {
        this.mCallback = callback;
    }
}
