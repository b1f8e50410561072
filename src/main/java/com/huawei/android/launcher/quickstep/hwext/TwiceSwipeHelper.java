/*
 * Holds process-wide state for a check that expects a second trigger within a time window: the
 * last trigger time, a first-trigger flag and a retry toast. Callers record a trigger with
 * setLastTriggerTime and later test isTriggerTimeOut against the 2.5 s window. The toast text
 * comes from refreshConfig; the toast is shown on the UI helper executor and, in landscape only,
 * cancelled 300 ms after a hide request. needCheckTwice uses the game do-not-disturb state on
 * devices with game assist, and otherwise the flag given to setIsSettingCheckTwiceEnable.
 */
package com.huawei.android.launcher.quickstep.hwext;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.interact.ToastUtil;
import com.huawei.android.launcher.utils.io.ResourceUtil;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.os.SystemPropertiesEx;

public final class TwiceSwipeHelper {
    /**
     * Read once at class load; when set, needCheckTwice ignores the setting flag.
     */
    private static final boolean IS_SUPPORT_GAME_ASSIST
            = SystemPropertiesEx.getInt("ro.config.gameassist", 0) == 1;

    private static final TwiceSwipeHelper INSTANCE = new TwiceSwipeHelper();

    private static final long TIMEOUT_MS = 2500L;
    private static final String TOAST_GESTURE_RETRY = "toast_gesture_retry";
    private static final String ANDROIDHWEXT_LOWERCASE = "androidhwext";

    private Toast mRetryToast;
    private boolean mIsFirstTrigger;
    private boolean mIsSettingCheckTwiceEnable;
    /**
     * Starts at 0, so isTriggerTimeOut is true before any trigger once uptime passes 2.5 s.
     */
    private long mLastTriggerTime;
    private String mRetryContent;

    private TwiceSwipeHelper() {
    }

    public void setLastTriggerTime() {
        mLastTriggerTime = SystemClock.uptimeMillis();
    }

    public boolean isTriggerTimeOut() {
        // Uses uptime, which pauses in deep sleep. Example: trigger at 10000 ms; at 12400 the gap
        // of 2400 is not over 2500, so false; at 12600 true; a gap of exactly 2500 still counts as
        // in time.
        return (SystemClock.uptimeMillis() - mLastTriggerTime > TIMEOUT_MS);
    }

    public void refreshConfig(Context context) {
        if (context == null) {
            return;
        }
        // Until this runs, the toast text is null.
        // The vendor framework's string is absent here: the app's own of the same name.
        mRetryContent = ResourceUtil.getStringByName(TOAST_GESTURE_RETRY,
                context.getResources(), context.getPackageName());
    }

    /**
     * show retry toast.
     *
     * @param context Context
     */
    public void showRetryToast(Context context) {
        if (context == null) {
            return;
        }
        // The toast is created on the helper executor's thread, and its reference is kept there
        // for hideRetryToast.
        TaskWrapper taskWrapper = new TaskWrapper(() -> mRetryToast = ToastUtil.showToast(context, mRetryContent,
                Toast.LENGTH_SHORT, true), "showRetryToast");
        ExecutorsEx.UI_HELPER_EXECUTOR.post(taskWrapper);
    }

    /**
     * hide retry toast.
     *
     * @param context Context
     */
    public void hideRetryToast(Context context) {
        // In portrait, or without a context, the toast is left to expire after its short duration.
        if (context == null || !DefaultDisplay.INSTANCE.get(context).isLandscape()) {
            return;
        }
        // The executor's handler is used so the cancel can be delayed.
        Handler handler = ExecutorsEx.UI_HELPER_EXECUTOR.getHandler();
        Runnable runnable = () -> {
            // Checked on the helper thread, where the toast is assigned; it may have been cleared during the 300 ms delay.
            if (mRetryToast != null) {
                mRetryToast.cancel();
                mRetryToast = null;
            }
        };
        TaskWrapper taskWrapper = new TaskWrapper(runnable, "hideRetryToast");
        handler.postDelayed(taskWrapper, 300L);
    }

    public boolean needCheckTwice() {
        if (IS_SUPPORT_GAME_ASSIST) {
            return ActivityManagerEx.isGameDndOnEx();
        } else {
            return mIsSettingCheckTwiceEnable;
        }
    }

    public static TwiceSwipeHelper getInstance() {
        return INSTANCE;
    }

    public boolean getIsFirstTrigger() {
        return mIsFirstTrigger;
    }

    public void setIsFirstTrigger(boolean isFirstTrigger) {
        mIsFirstTrigger = isFirstTrigger;
    }

    public void setIsSettingCheckTwiceEnable(boolean isSettingCheckTwiceEnable) {
        mIsSettingCheckTwiceEnable = isSettingCheckTwiceEnable;
    }
}
