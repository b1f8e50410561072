/*
 * Pairing screen started by DevicePairingManager. It reads the device name, the unique id and a
 * show-dialog flag from the intent and takes the manager's pending ResultListener. It then either
 * shows the base class dialog or finishes at once with state 1. notifySinkResult runs from
 * setStateAndFinish and again from onDestroy; because it clears the listener after the first
 * report, one Result is delivered.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.dm.BasePairingActivity;
import com.huawei.android.launcher.superlauncher.reporter.DFTReporter;
import com.huawei.android.launcher.superlauncher.reporter.HopTagReporter;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * 配对Activity
 */
public class DevicePairingActivity extends BasePairingActivity {
    private ResultListener mResultListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with the manager cancels its 3 s relaunch loop, even when this activity then
        // finishes because of bad input.
        DevicePairingManager.getInstance().addActivity(this);

        Intent intent = getIntent();
        boolean isShowPairingDialog = false;
        if (intent != null) {
            mDeviceName = IntentUtils.getIntentStringExtra(intent, "deviceName", "");
            mUniqueDeviceId = IntentUtils.getIntentStringExtra(intent, "uniqueDeviceId",
                "");
            isShowPairingDialog = IntentUtils.getIntentBooleanExtra(intent,
                "isShowPairingDialog", false);
        }
        // Without an id or a listener there is nothing to report. Finishing here leaves
        // mResultListener null, so onDestroy sends nothing.
        if (TextUtils.isEmpty(mUniqueDeviceId)) {
            Logger.warn("DevicePairingActivity", "device id is null");
            finish();
            return;
        }

        mResultListener = DevicePairingManager.getInstance().getResultListener();
        if (mResultListener == null) {
            Logger.warn("DevicePairingActivity", "PairResultListener is null");
            finish();
            return;
        }

        // A request that asks for pairing shows the pairing dialog; otherwise no dialog is shown and
        // state 1 is reported at once.
        if (isShowPairingDialog) {
            this.show();
        } else {
            // No dialog: state 1 is set and reported, and the activity finishes at once.
            setStateAndFinish(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DevicePairingManager.getInstance().removeActivity(this);
        notifySinkResult();
    }

    @Override
    protected void setStateAndFinish(int state) {
        super.setStateAndFinish(state);
        notifySinkResult();
    }

    /**
     * Reports through the listener: state 1 gives Result code 0, state 3 gives 2, and any other
     * state gives 1. The pair report gets 0 for state 1, 2 for state 3, 1 for state 2 and 3 for
     * any other state. Build failure is reported with 1 for state 3 and 0 for any state other than
     * 1 or 3.
     */
    private void notifySinkResult() {
        if (mResultListener == null) {
            return;
        }
        Logger.info("DevicePairingActivity", "notifySinkResult " + mState);
        switch (mState) {
            case 1:
                mResultListener.onResult(new Result(0, mUniqueDeviceId));
                HopTagReporter.reportPairResult(this, 0);
                break;
            case 3:
                mResultListener.onResult(new Result(2, mUniqueDeviceId));
                DFTReporter.reportSuperLauncherBuildFailed(this, 1);
                HopTagReporter.reportPairResult(this, 2);
                break;
            default:
                mResultListener.onResult(new Result(1, mUniqueDeviceId));
                DFTReporter.reportSuperLauncherBuildFailed(this, 0);
                HopTagReporter.reportPairResult(this, mState == 2 ? 1 : 3);
                break;
        }
        // Cleared so the onDestroy call that follows setStateAndFinish does not send a second
        // result.
        mResultListener = null;
    }
}
