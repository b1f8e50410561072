/*
 * A helper activity that can show over the lock screen and registers itself with
 * CastActivityManager on creation. A main-thread Handler then moves its task to the background 100
 * ms later. On destroy it reports to CastFixMonitor, which counts rapid destroy cycles, drops
 * pending messages and clears its registration.
 */
package com.huawei.android.launcher.castworkspace;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.android.launcher.castworkspace.manager.CastActivityManager;
import com.huawei.android.launcher.castworkspace.manager.CastFixMonitor;
import com.huawei.android.launcher.castworkspace.utils.Logger;

/**
 * 该Activity为辅助页面
 */
public class CastFixActivity extends AppCompatActivity {
    private static final String TAG = CastFixActivity.class.getSimpleName();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                moveTaskToBack(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        CastActivityManager.getInstance().recordCastFixActivity(this);
        mHandler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy:");
        CastFixMonitor.getInstance().onDestroy();
        // Dropping pending messages stops a queued message 1 from calling moveTaskToBack after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        CastActivityManager.getInstance().recordCastFixActivity(null);
    }
}
