/*
 * Stand-in for Huawei's motion-gesture SDK (com.huawei.motiondetection), which no registry serves.
 * The device's motion sensors and recognition service are not here: listeners are kept, and no
 * motion is ever recognised.
 */
package com.huawei.motiondetection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MotionDetectionManager {
    private final List<MotionDetectionListener> mListeners = new ArrayList<>();

    public MotionDetectionManager(Context context) {
    }

    public void addMotionListener(MotionDetectionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMotionListener(MotionDetectionListener listener) {
        mListeners.remove(listener);
    }

    public void destroy() {
        mListeners.clear();
    }
}
