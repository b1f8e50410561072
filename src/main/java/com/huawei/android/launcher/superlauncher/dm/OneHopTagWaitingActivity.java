/*
 * Shows a waiting dialog after a tag tap and reacts to AUTH_RESULT_CODE in the latest intent.
 * onResume reads that code and finishes when it is absent; 1000 shows a looping waiting animation
 * with a 20-second timeout, and any other code shows a failure view and starts a 4-second
 * countdown that finishes the activity. The timeout switches to the failure view by calling
 * updateView with -1. Dismissing the dialog finishes the activity, and a static reference lets
 * closeWaitingDialog finish the current instance from elsewhere.
 */
package com.huawei.android.launcher.superlauncher.dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 碰一碰等待授权界面，用户可选择取消认证。
 *
 */
public class OneHopTagWaitingActivity extends Activity {
    private static final String TAG = OneHopTagWaitingActivity.class.getSimpleName();

    private AlertDialog mDialog;

    private TextView mContent;

    private LottieAnimationView mAnimationView;

    private Button mCancelButton;

    private Handler mMainHandler = new Handler();

    /**
     * Seconds shown on the button during the failure countdown; starts at 4 to match the 4000 ms
     * timer.
     */
    private int mCancelCountDown = 4;

    /**
     * Set in onCreate and cleared in onDestroy, so it points only at a live instance.
     */
    private static OneHopTagWaitingActivity sWaitingActivity;

    private Runnable authTimeoutRunnable = () -> {
        Logger.err(TAG, "auth time out");
        // -1 is not 1000, so this takes the failure branch.
        updateView(-1);
    };

    private final CountDownTimer mCountDownTimer = new CountDownTimer(4000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Trace: ticks lower the count 4 to 3 to 2 to 1 with a numbered label, and the tick
            // that reaches 0 finishes; onFinish also finishes in case that tick does not come.
            mCancelCountDown--;
            if (mCancelButton == null) {
                Logger.warn(TAG, "mCancelButton is null");
                return;
            }
            if (mCancelCountDown <= 0) {
                mCancelButton.setText(R.string.super_launcher_waiting_auth_failed_confirm);
                finish();
            } else {
                String text = String.format(Locale.ROOT,
                        OneHopTagWaitingActivity.this.getString(R.string.super_launcher_waiting_auth_failed_confirm_count),
                        mCancelCountDown);
                mCancelButton.setText(text);
            }
        }

        @Override
        public void onFinish() {
            Logger.info(TAG, "countDownTimer finish");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        View contentView = LayoutInflater.from(this).inflate(R.layout.super_launcher_device_waiting_pairing_dialog, null,
                false);
        createAndShow(contentView);
        initWindow();
        initView();
        sWaitingActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, onResume's getIntent would keep returning the first intent and miss
        // the new result code.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // A missing extra gives the default -1, treated as invalid input.
        int resultCode = intent.getIntExtra("AUTH_RESULT_CODE", -1);
        Logger.info(TAG, "onResume result code: " + resultCode);
        if (resultCode == -1) {
            Logger.err(TAG, "param invalid");
            finish();
            return;
        }

        updateView(resultCode);
    }

    private void createAndShow(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String cancel = getResources().getString(R.string.super_launcher_cancle_pairing);
        builder.setNegativeButton(cancel, null);
        builder.setView(view);
        mDialog = builder.create();
        // Any dismissal, including the cancel button, finishes the activity.
        mDialog.setOnDismissListener(dialog -> finish());
        mDialog.show();
    }

    private void initWindow() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.4f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp);
        }
    }

    private void initView() {
        mAnimationView = mDialog.findViewById(R.id.auth_animation);
        mCancelButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Dismissing goes through the dismiss listener, which finishes the activity.
        mCancelButton.setOnClickListener(view -> mDialog.dismiss());

        mContent = mDialog.findViewById(R.id.text_content);
    }

    private void updateView(int resultCode) {
        // Clears the pending timeout before each update, so only the latest waiting state's 20
        // seconds count.
        mMainHandler.removeCallbacks(authTimeoutRunnable);
        // 1000 表示仍在等待对端授权
        if (resultCode == 1000) {
            mAnimationView.setAnimation("super_launcher_waiting_auth_pairing_loop.json");
            mCancelButton.setText(getResources().getString(R.string.super_launcher_cancle_pairing));
            mContent.setText(getResources().getString(R.string.super_launcher_waiting_auth_pairing));
            // With no further result within 20 seconds, authTimeoutRunnable shows the failure
            // view.
            mMainHandler.postDelayed(authTimeoutRunnable, 20000L);
        } else {
            mAnimationView.setAnimation("remote_auth_failed.json");
            mCancelButton.setText(getResources().getString(R.string.super_launcher_waiting_auth_failed_confirm));
            mContent.setText(getResources().getString(R.string.super_launcher_waiting_auth_failed));
            mCountDownTimer.start();
        }
        mAnimationView.playAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            // Removes the dialog's window along with the activity.
            mDialog.dismiss();
        }

        sWaitingActivity = null;

        mMainHandler.removeCallbacks(authTimeoutRunnable);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * 关闭一碰一传弹窗
     */
    public static void closeWaitingDialog() {
        // An instance already destroyed is skipped rather than finished again.
        if (sWaitingActivity != null && !sWaitingActivity.isDestroyed()) {
            sWaitingActivity.finish();
        }
    }
}
