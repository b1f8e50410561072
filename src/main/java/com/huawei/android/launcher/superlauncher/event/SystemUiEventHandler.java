/*
 * Handles one call, statusBarAppearChange. When the display id in the extras matches the launcher
 * display id read from a content provider, it forwards the extras to the connected sink device's
 * cooperative controller on a background executor. onInterceptCallEvent stores the Context that
 * the later provider query uses, so it must run before onCallEvent or the match cannot succeed.
 * Every path returns an empty Bundle, and outcomes are only logged.
 */
package com.huawei.android.launcher.superlauncher.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.superlauncher.PermissionChecker;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * systemui related event handler.
 *
 */
public class SystemUiEventHandler implements CallEventHandler {
    private static final String TAG = "SystemUiEventHandler";
    /**
     * Provider URI whose first row, first column holds the launcher display id.
     */
    private static final Uri SUPER_LAUNCHER_ID_URI = Uri.parse(
            "content://com.huawei.ohos.collaboration/display_id/SUPER_LAUNCHER");
    private final PermissionChecker mPermissionChecker;
    /**
     * Runs the forwarding tasks, submitted under the sink device id as key.
     */
    private ExecutorsManager mExecutorsManager = new ExecutorsManager();
    /**
     * Set on each intercept call, and read by notifyStatusBarStateChanged in place of its own
     * context argument.
     */
    private Context mContext;

    public SystemUiEventHandler(PermissionChecker permissionChecker) {
        mPermissionChecker = permissionChecker;
    }

    @Override
    public boolean onInterceptCallEvent(Context context, String method, String arg, Bundle extras) {
        Logger.info(TAG, "onInterceptCallEvent: " + method);
        // Stored before the method check, so it is updated for any method name, not only the one
        // handled here.
        mContext = context;
        if ("statusBarAppearChange".equals(method)) {
            return true;
        }
        return false;
    }

    @Override
    public Bundle onCallEvent(Context context, String method, String arg, Bundle extras) {
        if ("statusBarAppearChange".equals(method)) {
            return notifyStatusBarStateChanged(context, extras);
        }
        return new Bundle();
    }

    private Bundle notifyStatusBarStateChanged(Context context, Bundle args) {
        // Read permission is checked on the passed context, but the display query below uses
        // mContext.
        if (!mPermissionChecker.isReadGranted(context)) {
            return new Bundle();
        }
        SuperLauncherState superLauncherState = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        // -1 marks a missing display_id and is also the failure value of
        // getSuperLauncherDisplayId, so it is rejected explicitly and two failures never count as
        // a match. Example: display_id 3 with provider value 3 forwards, but display_id 3 with a
        // provider failure (-1) does not.
        int resultLaunchId = args.getInt("display_id", -1);
        if (superLauncherState != null && resultLaunchId != -1
                && resultLaunchId == getSuperLauncherDisplayId(mContext)) {
            String sinkDeviceId = superLauncherState.getSinkDeviceId();
            // The lookup can wait up to 6000 ms for the sink client, so it runs off the caller's
            // thread. sinkDeviceId is captured before posting.
            mExecutorsManager.execute(sinkDeviceId, () -> {
                ISinkCooperativeController sinkController = (ISinkCooperativeController) CooperativeClient.
                        getSinkCooperativeClient(sinkDeviceId, 6000).orElse(null);
                if (sinkController == null) {
                    Logger.err(TAG, "notifyStatusBarStateChanged: getCooperativeClient error");
                    return;
                }
                // The caller's extras Bundle is passed to the sink as is.
                sinkController.sendSystemUiStateChanged(args, new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        // A null result is not logged.
                        if (result != null) {
                            Logger.info(TAG, String.format(Locale.ENGLISH,
                                    "sendSystemUiStateChanged, result: %d", result.getResultCode()));
                        }
                    }
                });
            });
        }
        return new Bundle();
    }

    private static int getSuperLauncherDisplayId(Context context) {
        if (context == null) {
            return -1;
        }
        // try-with-resources closes the cursor on every return and exception, and a null cursor is
        // allowed and skipped on close.
        try (Cursor cursorTemp = context.getContentResolver().query(SUPER_LAUNCHER_ID_URI,
                null, null, null, null)) {
            if (cursorTemp == null) {
                Logger.warn(TAG, "getSuperLauncherDisplayId: cursor is null");
                return -1;
            }
            if (cursorTemp.moveToFirst()) {
                // Only the first column of the first row is used, and any further rows are
                // ignored.
                int columnIndex = 0;
                int result = cursorTemp.getInt(columnIndex);
                Logger.warn(TAG, "getSuperLauncherDisplayId: result " + result);
                return result;
            }
            Logger.warn(TAG, "getSuperLauncherDisplayId: cursor is empty");
        } catch (SQLiteException exception) {
            Logger.err(TAG, "getSuperLauncherDisplayId: sql exception");
        } catch (Exception exe) {
            Logger.err(TAG, "getSuperLauncherDisplayId: failed");
        }
        return -1;
    }
}
