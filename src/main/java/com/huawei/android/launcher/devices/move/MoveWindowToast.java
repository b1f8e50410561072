/*
 * Turns the result of a window move into a short toast shown through SuperRecentsManager.
 * handleResult picks the message from the result code and, for result 3, from the session's error
 * code. The unsupported case also reports the primary task's package name. It then chooses between
 * a HiWindow toast and one that names the task's title. The class keeps no state, so its calls
 * need no order and one instance can be reused.
 */
package com.huawei.android.launcher.devices.move;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.superrecents.move.HiWindowUtils;
import com.huawei.android.launcher.superrecents.move.MoveWindowSession;
import com.huawei.android.launcher.utils.Logger;

/**
 * MoveWindowToast
 *
 */
public class MoveWindowToast {
    private static final String TAG = "MoveWindowToast";

    /**
     * Returns without any toast when context or session is null. Results other than 3, -10001 and
     * -10002 are only logged at debug level, so no toast appears for them.
     */
    public void handleResult(Context context, MoveWindowSession session, int result) {
        if (context == null || session == null) {
            Logger.info(TAG, "handleResult: invalid parameters.");
            return;
        }
        // For result 3 the session's error code decides the toast: 12 gives the WLAN channel
        // conflict toast, 7 takes the unsupported-app path, and any other code, including
        // unexpected ones, falls back to the generic failure toast.
        if (result == 3) {
            int errorCode = session.getErrorCode();
            Logger.warn(TAG, "handleResult: error code is " + errorCode);
            switch (errorCode) {
                case 12:
                    toastMoveWindowWlanOccupied();
                    break;
                case 7:
                    toastMoveWindowNotSupported(context, session);
                    break;
                default:
                    toastMoveWindowFailed();
                    break;
            }
        } else if (result == -10001) {
            toastMoveWindowFailed();
        } else if (result == -10002) {
            toastMoveWindowNotSupportedSplit();
        } else {
            Logger.dbg(TAG, "handleResult: ignore");
        }
    }

    private void toastMoveWindowFailed() {
        SuperRecentsManager.getInstance().showShortToast(R.string.hop_failed_tips);
    }

    private void toastMoveWindowNotSupportedSplit() {
        SuperRecentsManager.getInstance().showShortToast(R.string.not_supported_hop);
    }

    /**
     * The report is sent before the toast is chosen, so it goes out for HiWindow tasks as well as
     * for ordinary ones.
     */
    private void toastMoveWindowNotSupported(Context context, MoveWindowSession session) {
        MultiDevicesTaskCenterReporter.reportUnsupportedAppForTransfer(context, getTaskPackageName(session));
        if (HiWindowUtils.isHiWindowTask(session.getPrimaryTask())) {
            toastMoveWindowHiWindowNotSupported();
        } else {
            SuperRecentsManager.getInstance().showShortToast(getNotSupportMessage(context, session));
        }
    }

    private String getTaskPackageName(MoveWindowSession session) {
        String result;
        // A missing primary task or an empty package name yields an empty string rather than null,
        // so the report call always receives a non-null name.
        if ((session.getPrimaryTask() == null) || TextUtils.isEmpty(session.getPrimaryTask().packageName)) {
            Logger.info(TAG, "getTaskPackageName : invalid data");
            result = "";
        } else {
            result = session.getPrimaryTask().packageName;
        }
        return result;
    }

    private void toastMoveWindowWlanOccupied() {
        SuperRecentsManager.getInstance().showShortToast(R.string.wlan_channel_conflict);
    }

    private void toastMoveWindowHiWindowNotSupported() {
        SuperRecentsManager.getInstance().showShortToast(R.string.cross_device_toast);
    }

    /**
     * Formats the task title into not_support_hop_tips. getTaskTitle turns a missing task or a
     * null title into an empty string, so the format argument is never null.
     */
    private String getNotSupportMessage(Context context, MoveWindowSession session) {
        return context.getResources().getString(R.string.not_support_hop_tips,
                getTaskTitle(session));
    }

    private String getTaskTitle(MoveWindowSession session) {
        String title = session.getPrimaryTask() == null ? null : session.getPrimaryTask().title;
        if (title == null) {
            title = "";
        }
        return title;
    }
}
