package com.huawei.android.launcher.hiboard;

import android.os.Handler;

/**
 * used for callback
 *
 */
public interface INegativeScreenClientCallBack extends Handler.Callback {
    /**
     * onOverlayScrollChanged
     *
     * @param xPosition
     *            last x position
     * @param packageName
     *            last action pakcage name
     */
    void onOverlayScrollChanged(float xPosition, String packageName);

    /**
     * onServiceStateChanged
     *
     * @param isConnect
     *            if connect
     * @param hasHost
     *            if has host
     */
    void onServiceStateChanged(boolean isConnect, boolean hasHost);

    /**
     * handleOverlayScrollChanged
     *
     * @param position
     *            last x position
     * @param packageName
     *            last action pakcage name
     */
    void handleOverlayScrollChanged(float position, String packageName);
}
