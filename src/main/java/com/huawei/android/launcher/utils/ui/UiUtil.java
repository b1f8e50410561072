package com.huawei.android.launcher.utils.ui;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.CheckLongPressHelper;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.utils.Logger;

/**
 * The definition of UI utilization, including callbacks, long press timeout
 * and text shadow status.
 *
 */
public class UiUtil {
    /**
     * Async callback.
     *
     * @param handler a looper of thread.
     * @param callback a runnable.
     * @param isFront whether to insert queue at the front of the message queue.
     */
    public static void postAsyncCallback(Handler handler, Runnable callback, boolean isFront) {
        // A null handler or callback is silently ignored and nothing is posted.
        if (handler == null || callback == null) {
            return;
        }
        Logger.dbg("UiUtil", "postAsyncCallback, handler = " + handler + ",callback = " + callback
            + ",isFront = " + isFront);
        // Message.obtain takes a message from the shared pool and sets the runnable as its
        // callback, so the handler runs it on its own looper thread.
        Message message = Message.obtain(handler, callback);
        // Asynchronous messages are not held back by synchronization barriers, so the callback can
        // run while a view traversal barrier is pending.
        message.setAsynchronous(true);
        if (isFront) {
            // Front of queue means it runs before messages already waiting on this handler.
            handler.sendMessageAtFrontOfQueue(message);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Async callback.
     *
     * @param handler a looper of thread.
     * @param callback a runnable.
     */
    public static void postAsyncCallback(Handler handler, Runnable callback) {
        postAsyncCallback(handler, callback, false);
    }

    /**
     * get LongPress timeout value
     *
     * @param isMtm whether to use the view configuration timeout in edit mode.
     * @return LongPressTimeout
     */
    public static int getLongPressTimeout(boolean isMtm) {
        // Outside edit mode the timeout is always a fixed 450 ms, whatever isMtm says.
        if (!CheckLongPressHelper.inEditMode()) {
            return 450;
        }
        if (isMtm) {
            return ViewConfiguration.getLongPressTimeout();
        } else {
            return CheckLongPressHelper.getLongPressTimeout();
        }
    }

    /**
     * Get LongPressTimeout with isMtm set to false.
     *
     * @return LongPressTimeout
     */
    public static int getLongPressTimeout() {
        return getLongPressTimeout(false);
    }

    /**
     * get text shadow status in given view.
     *
     * @param viewId id of the given view.
     * @return true if view enable text shadow.
     */
    public static boolean getShadowEnable(int viewId) {
        boolean result = false;
        // Ids not listed here always get false.
        switch (viewId) {
            case R.id.folder_icon_name:
            case R.id.dynamicIconApp:
            case R.id.application:
                result = Settings.isSupportWorkspaceApptextShadow();
                break;

            case R.id.application_folder:
            case R.id.dynamicIconFolder:
            case R.id.folder_add_button_view:
                result = Settings.isSupportFolderApptextShadow();
                break;

            case R.id.folderaddedapp:
                result = Settings.isSupportFolderAddApptextShadow();
                break;

            case R.id.ability_form_stack_title:
            case R.id.ability_form_host_view_title:
            case R.id.form_combination_group_title:
                // These titles always get a shadow, independent of any Settings flag.
                result = true;
                break;

            default:
                break;
        }

        return result;
    }
}
