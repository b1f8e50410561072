/*
 * Declares an activity that renders nothing and ends itself inside onCreate, so launching it only
 * leaves a log entry.
 */
package com.huawei.android.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

/**
 * Logs the open source statement request and finishes immediately.
 */
public class EmptyLicenseActivity extends Activity {
    private static final String TAG = "EmptyLicenseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.ii(TAG, "Software open source statement:onCreate");
        finish();
    }
}
