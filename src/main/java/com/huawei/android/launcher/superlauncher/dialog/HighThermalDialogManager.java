/*
 * Shows a one-button overheating warning as an overlay dialog built from the application context.
 * showHighThermalDialog marks a warning as pending and shows it at once if the screen is on.
 * Otherwise the screen-on receiver, registered for the session, schedules the warning half a
 * second after the screen comes on. removeDelayRunnable clears the pending mark and any scheduled
 * show, so a warning already on screen stays but one still waiting is dropped. The pending mark
 * and the dialog are touched only on the main thread.
 */
package com.huawei.android.launcher.superlauncher.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.utils.Logger;

/**
 * Warns the user when the phone gets too hot during a super-device session. With the screen off the
 * warning waits for the screen to come on; a lower thermal level drops a warning still waiting.
 */
public final class HighThermalDialogManager {
    private static final String TAG = "HighThermalDialogManager";

    /**
     * Lets the unlock finish before the warning shows.
     */
    private static final long SHOW_DELAY_MS = 500L;

    private static final HighThermalDialogManager INSTANCE = new HighThermalDialogManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance, so removeCallbacks can find and cancel the scheduled show.
     */
    private final Runnable mShowRunnable = this::showDialog;

    /**
     * True from a warning request until the warning is shown or dropped. showDialog does nothing
     * while it is false.
     */
    private boolean mIsPending;

    /**
     * Guards both calls: a second registration is skipped, and unregistering a receiver that isn't
     * registered, which throws IllegalArgumentException, is avoided.
     */
    private boolean mIsReceiverRegistered;

    private AlertDialog mDialog;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && mIsPending) {
                // Removing first keeps repeated screen-on events from queueing more than one show,
                // and each new screen-on restarts the 500 ms wait.
                mMainHandler.removeCallbacks(mShowRunnable);
                mMainHandler.postDelayed(mShowRunnable, SHOW_DELAY_MS);
            }
        }
    };

    private HighThermalDialogManager() {
    }

    public static HighThermalDialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the session connects.
     */
    public void registerScreenReceiver() {
        Context context = SuperLauncherConfig.getAppContext();
        // If setContext has not run, nothing is registered, and a warning held back by a dark
        // screen waits until a later request finds the screen on.
        if (context == null || mIsReceiverRegistered) {
            return;
        }
        context.registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        mIsReceiverRegistered = true;
    }

    /**
     * Called when the session ends; a warning still waiting is dropped.
     */
    public void unRegisterScreenReceiver() {
        // This is posted, so the pending mark clears on the main thread after this method returns,
        // while the receiver is removed at once.
        removeDelayRunnable();
        Context context = SuperLauncherConfig.getAppContext();
        if (context == null || !mIsReceiverRegistered) {
            return;
        }
        context.unregisterReceiver(mScreenReceiver);
        mIsReceiverRegistered = false;
    }

    /**
     * Shows the warning now, or when the screen next comes on.
     */
    public void showHighThermalDialog() {
        mMainHandler.post(() -> {
            Context context = SuperLauncherConfig.getAppContext();
            if (context == null) {
                Logger.warn(TAG, "showHighThermalDialog: no context");
                return;
            }
            mIsPending = true;
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            // With no PowerManager the screen is taken as on, and the warning shows at once.
            if (powerManager == null || powerManager.isInteractive()) {
                showDialog();
            } else {
                Logger.info(TAG, "showHighThermalDialog: screen off, wait for screen on");
            }
        });
    }

    /**
     * The phone cooled down: a warning still waiting is not shown.
     */
    public void removeDelayRunnable() {
        mMainHandler.post(() -> {
            mIsPending = false;
            mMainHandler.removeCallbacks(mShowRunnable);
        });
    }

    private void showDialog() {
        Context context = SuperLauncherConfig.getAppContext();
        // Covers a show that was scheduled before removeDelayRunnable ran, and a second run after
        // a warning was already shown.
        if (!mIsPending || context == null) {
            return;
        }
        mIsPending = false;
        // A warning already on screen is kept rather than stacked, and the request is still used
        // up.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_high_thermal_layout, null, false);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView description = view.findViewById(R.id.dialog_description);
        title.setText(R.string.phone_high_thermal_dialog_title);
        description.setText(R.string.phone_high_thermal_dialog_description);
        mDialog = new AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(R.string.dialog_confirm, null)
            .create();
        Window window = mDialog.getWindow();
        if (window != null) {
            // The application context has no activity window, so the dialog is given an overlay
            // window type to show on its own.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mDialog.show();
    }
}
