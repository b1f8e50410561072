/*
 * An activity that only runs the base onCreate and builds no screen content of its own.
 */
package com.huawei.launcher.cust;

import android.app.Activity;
import android.os.Bundle;

public class LauncherShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No UI at all.
    }
}
