/*
 * Keeps at most one pending question: a static listener waits for the answer, and a weak reference
 * points at the activity showing it. Opening a new question answers the old listener with refused
 * and finishes the old activity before starting a new one. answer delivers the result once, clears
 * the listener and finishes the activity. Listener changes are made under the class lock.
 */
package com.huawei.android.launcher.superlauncher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;

import java.lang.ref.WeakReference;

/**
 * Asks the user on the phone whether the device it is cast to may manage the phone's apps, and
 * answers the sink: result 0 when allowed, 1 when refused or closed.
 */
public class SuperLauncherAppManagerConfirmActivity extends Activity {
    private static final int RESULT_ALLOWED = 0;

    private static final int RESULT_REFUSED = 1;

    private static ResultListener sResultListener;

    /**
     * Weak, so a finished activity can still be collected. It is set in onCreate, so it stays
     * empty between startActivity and the activity's creation.
     */
    private static WeakReference<SuperLauncherAppManagerConfirmActivity> sShowing = new WeakReference<>(null);

    /**
     * Shows the question; the listener gets the answer.
     */
    public static synchronized void openAppManagerConfirmDialog(Context context, String eventInfo,
            ResultListener resultListener) {
        SuperLauncherAppManagerConfirmActivity showing = sShowing.get();
        if (sResultListener != null) {
            // The earlier caller is answered with refused before its listener is replaced, so no
            // listener is left without a reply.
            sResultListener.onResult(new Result(RESULT_REFUSED, null));
        }
        if (showing != null) {
            showing.finish();
        }
        sResultListener = resultListener;
        context.startActivity(new Intent(context, SuperLauncherAppManagerConfirmActivity.class)
                .putExtra("eventInfo", eventInfo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Closes the question when the sink withdraws it, as refused; the listener is told that it closed.
     */
    public static synchronized void closeAppManagerConfirmDialog(ResultListener resultListener) {
        SuperLauncherAppManagerConfirmActivity activity = sShowing.get();
        if (activity != null) {
            // answer finishes the activity and, if a listener still waits, gives it refused.
            activity.answer(RESULT_REFUSED);
        }
        // The close caller gets result 0 whether or not a question was showing.
        resultListener.onResult(new Result(RESULT_ALLOWED, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sShowing = new WeakReference<>(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.super_launcher_app_manager_confirm_title)
                .setMessage(R.string.super_launcher_app_manager_confirm_message)
                .setPositiveButton(R.string.super_launcher_app_manager_allow, (dialog, which) -> answer(RESULT_ALLOWED))
                .setNegativeButton(R.string.super_launcher_app_manager_refuse, (dialog, which) -> answer(RESULT_REFUSED))
                .setOnCancelListener(dialog -> answer(RESULT_REFUSED))
                .show();
    }

    private void answer(int result) {
        // Uses the same lock as the static methods. Clearing the listener means later taps,
        // cancels or closes reply to nobody, so the result reaches the listener once.
        synchronized (SuperLauncherAppManagerConfirmActivity.class) {
            if (sResultListener != null) {
                sResultListener.onResult(new Result(result, null));
                sResultListener = null;
            }
        }
        finish();
    }
}
