package com.huawei.android.launcher.quickstep;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity of the recent tasks when another app is the default home. It keeps the instance
 * that is shown, for the layout helpers that need the recents screen's activity. Its recents
 * screen itself is not part of this program (nothing starts it: the overview intent opens the
 * home activity).
 */
public class RecentsActivity extends Activity {
    private static RecentsActivity sRecentsActivity;

    public static RecentsActivity getRecentsActivity() {
        return sRecentsActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sRecentsActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (sRecentsActivity == this) {
            sRecentsActivity = null;
        }
        super.onDestroy();
    }
}
