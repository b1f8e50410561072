/*
 * Forwards onResume events of apps shown on a cast display to a listener. call reads the
 * component, state and display id from the extras. It drops the event when any of these is
 * missing, when the display is not listed in the cast displays system property, or when the
 * package is the launcher itself. Any state other than onResume is ignored.
 */
package com.huawei.android.launcher.superlauncher.lifecycle.listener;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

public class ActivityLifeStateNotifier extends AbsBaseChangeNotifier {
    private static final String TAG = "ActivityLifeStateNotifier";
    private ActivityStateChangeListener mActivityStateChangeListener;
    private int spLauncherDisplayId = -1;

    public void call(Bundle extras) {
        if (extras == null) {
            Logger.warn(TAG, " call with null extras");
            return;
        }

        Parcelable componentNameObj = extras.getParcelable("comp");
        if (!(componentNameObj instanceof ComponentName)) {
            Logger.warn(TAG, "call with null componentName");
            return;
        }

        ComponentName componentName = (ComponentName) componentNameObj;
        String pkgName = componentName.getPackageName();
        String state = extras.getString("state");
        if (TextUtils.isEmpty(state) || TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "call with null state or pkgName");
            return;
        }

        // A missing key yields 0.
        int displayId = extras.getInt("displayId");
        // Listed displays appear as "+<id>,", so display 3 passes only if the property contains
        // "+3,"; an empty property rejects every display.
        String xmlCastVal = SystemPropertiesEx.get("hw.multi.window.cast.displays", "");
        /* only doing this when after cast to sink. meanwhile. not include launcher' state */
        if (!xmlCastVal.contains("+" + Integer.toString(displayId) + ",")
                || "com.huawei.android.launcher".equals(pkgName)) {
            Logger.warn(TAG, "Launcher " + state);
            return;
        }

        switch (state) {
            case "onResume":
                // With no listener set, onResume events are dropped.
                if (mActivityStateChangeListener != null) {
                    mActivityStateChangeListener.doOnResumeBusiness(componentName);
                }
                break;
            default:
                break;
        }
    }

    public void setStateChangeListener(ActivityStateChangeListener activityStateChangeListener) {
        mActivityStateChangeListener = activityStateChangeListener;
    }
}
