/*
 * Tracks the user currently in the foreground and the user this process runs as, so callers can
 * tell when the launcher runs for a sub-user that is in the background. The one instance is built
 * the first time getInstance is called. init, reached through onCreate, reads both ids and
 * registers a USER_SWITCHED receiver that refreshes them on each switch. free, reached through
 * onDestroy, unregisters that receiver. Both are synchronized and check the receiver field, so a
 * repeated init or free does nothing.
 */
package com.huawei.android.launcher.systemcontext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

import java.util.Locale;

public class UserSwitchManager implements ActivityFollower {
    /**
     * Both ids stay -1 until init or a broadcast fills them in.
     */
    private int mCurrentUserId;
    private int mMyUserId;
    private UserSwitchedReceiver mUserSwitchReceiver;

    private static class UserSwitchManagerHolder {
        /**
         * The holder class is loaded only on first access, and the JVM runs its initializer once,
         * so exactly one manager exists.
         */
        private static UserSwitchManager sUserSwitchManager = new UserSwitchManager();

        private UserSwitchManagerHolder() {
        }
    }

    private class UserSwitchedReceiver extends BroadcastReceiver {
        private UserSwitchedReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn("UserSwitchManager ", "Receive null intent.");
                return;
            }
            // Falls back to 0 when the broadcast carries no user handle extra.
            UserSwitchManager.this.mCurrentUserId = IntentUtils.getIntentIntExtra(intent, "android.intent.extra.user_handle", 0);
            UserSwitchManager.this.mMyUserId = UserHandleEx.myUserId();
            Logger.info("UserSwitchManager ", String.format(Locale.ROOT, "Receive user change:currentUserId:%d, myUserId:%d, isQuitSubuser:%b", new Object[]{Integer.valueOf(UserSwitchManager.this.mCurrentUserId), Integer.valueOf(UserSwitchManager.this.mMyUserId), Boolean.valueOf(UserSwitchManager.this.isBackgroundSubuser())}));
        }
    }

    private UserSwitchManager() {
        this.mCurrentUserId = -1;
        this.mMyUserId = -1;
    }

    public void onCreate(Context context) {
        init(context);
    }

    public void onDestroy(Context context) {
        free(context);
    }

    public static synchronized UserSwitchManager getInstance() {
        UserSwitchManager userSwitchManager;
        synchronized (UserSwitchManager.class) {
            userSwitchManager = UserSwitchManagerHolder.sUserSwitchManager;
        }
        return userSwitchManager;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            // A non-null receiver means one is already registered, so a second init neither reads
            // the ids again nor registers twice.
            if (this.mUserSwitchReceiver == null) {
                initUserInfo();
                registerReceiver(context);
            }
        }
    }

    public synchronized void free(Context context) {
        if (context != null) {
            if (this.mUserSwitchReceiver != null) {
                context.unregisterReceiver(this.mUserSwitchReceiver);
                // Cleared so that a later init can register a new receiver.
                this.mUserSwitchReceiver = null;
            }
        }
    }

    private void initUserInfo() {
        this.mCurrentUserId = ActivityManagerEx.getCurrentUser();
        this.mMyUserId = UserHandleEx.myUserId();
        Logger.info("UserSwitchManager ", String.format(Locale.ROOT, "currentUserId:%d, myUserId:%d", new Object[]{Integer.valueOf(this.mCurrentUserId), Integer.valueOf(this.mMyUserId)}));
    }

    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.USER_SWITCHED");
        this.mUserSwitchReceiver = new UserSwitchedReceiver();
        context.registerReceiver(this.mUserSwitchReceiver, intentFilter);
    }

    public int getMyUserId() {
        // Filled lazily so callers get a real id even before init has run.
        if (this.mMyUserId == -1) {
            this.mMyUserId = UserHandleEx.myUserId();
        }
        return this.mMyUserId;
    }

    public int getCurrentUserId() {
        // Returns -1 until init or the first broadcast has set it.
        return this.mCurrentUserId;
    }

    public boolean isBackgroundSubuser() {
        // True only when this process's user is neither the foreground user nor user 0. For
        // example, current 0 and mine 10 gives true, and current 10 and mine 10 gives false.
        // Before init both are -1, which gives false.
        return (this.mCurrentUserId == this.mMyUserId || this.mMyUserId == 0) ? false : true;
    }
}
