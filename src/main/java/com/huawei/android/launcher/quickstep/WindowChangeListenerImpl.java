/*
 * Holds one process-wide pair of window scale factors, written by onWindowScaleChange and read
 * back by callers through the lazily created instance; of the two values, only the X scale has a
 * getter.
 */
package com.huawei.android.launcher.quickstep;

/**
 * singleton for window scale change
 */
public class WindowChangeListenerImpl {
    private static WindowChangeListenerImpl sWindowScaleChangeListener;

    private float mScaleX;
    private float mScaleY;

    private WindowChangeListenerImpl() {
    }

    /**
     * single instance
     * @return the single instance
     */
    public static synchronized WindowChangeListenerImpl getInstance() {
        if (sWindowScaleChangeListener == null) {
            sWindowScaleChangeListener = new WindowChangeListenerImpl();
        }
        return sWindowScaleChangeListener;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void onWindowScaleChange(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }
}
