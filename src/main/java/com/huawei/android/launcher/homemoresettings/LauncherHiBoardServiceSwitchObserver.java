package com.huawei.android.launcher.homemoresettings;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells the settings page when the assistant's own switch (a secure setting) changes.
 */
public class LauncherHiBoardServiceSwitchObserver extends ContentObserver {
    private final OnHiBoardSwitchChangeListener mListener;

    /**
     * Hears the assistant switch change.
     */
    public interface OnHiBoardSwitchChangeListener {
        void onHiBoardServiceSwitchChange();
    }

    public LauncherHiBoardServiceSwitchObserver(Handler handler, OnHiBoardSwitchChangeListener listener) {
        super(handler);
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mListener != null) {
            mListener.onHiBoardServiceSwitchChange();
        }
    }
}
