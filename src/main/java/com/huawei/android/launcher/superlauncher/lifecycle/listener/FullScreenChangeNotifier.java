/*
 * Notifier that passes every non-null extras bundle unchanged to its listener, dropping the event
 * when no listener is set; the listener decides what the bundle means.
 */
package com.huawei.android.launcher.superlauncher.lifecycle.listener;

import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

public class FullScreenChangeNotifier extends AbsBaseChangeNotifier {
    /**
     * Set through setStateChangeListener; null until then.
     */
    private ActivityStateChangeListener mActivityStateChangeListener;

    public void call(Bundle extras) {
        if (extras == null) {
            Logger.warn("ActivityLifeStateNotifier", "call extras is null");
            return;
        }

        // full screen event
        if (mActivityStateChangeListener != null) {
            mActivityStateChangeListener.onLifeStateChange(extras);
        }
    }

    public void setStateChangeListener(ActivityStateChangeListener activityStateChangeListener) {
        mActivityStateChangeListener = activityStateChangeListener;
    }
}
