package com.huawei.android.launcher.common.utils;

import android.view.Choreographer;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VsyncTimer notifies registered callbacks on each vsync frame.
 *
 */
public class VsyncTimer {
    private static final String TAG = "VsyncTimer";
    /**
     * Choreographer.getInstance() is per-thread and throws on a thread without a Looper, so the
     * timer must be created on a looper thread, and frames arrive there.
     */
    private final Choreographer mChoreographer = Choreographer.getInstance();
    private List<VsyncCallback> mVsyncListeners = Collections.synchronizedList(new ArrayList<>(8));
    private final Object mLock = new Object();
    private AtomicBoolean mIsStarted = new AtomicBoolean(false);

    private Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        /**
         * update each frame time.
         *
         * @param frameTimeNanos each frame time.
         */
        @Override
        public void doFrame(long frameTimeNanos) {
            VsyncTimer.this.notifyListeners(frameTimeNanos);
            // Reposts only while started; after stop() the pending frame still fires once and
            // notifies listeners, then the chain ends.
            if (VsyncTimer.this.mIsStarted.get()) {
                VsyncTimer.this.mChoreographer.postFrameCallback(this);
            }
        }
    };

    /**
     * Callback of each vsync frame.
     *
     */
    public interface VsyncCallback {
        /**
         * VsyncListener in callback.
         *
         * @param frameTimeNanos frameTimeNanos
         */
        void onTrigger(long frameTimeNanos);
    }

    /**
     * Start notifying callbacks on each frame.
     */
    public void start() {
        synchronized (mLock) {
            // compareAndSet keeps repeated start() calls from posting a second callback chain.
            if (mIsStarted.compareAndSet(false, true)) {
                mChoreographer.removeFrameCallback(mFrameCallback);
                mChoreographer.postFrameCallback(mFrameCallback);
            }
        }
    }

    /**
     * Stop notifying callbacks.
     */
    public void stop() {
        synchronized (mLock) {
            mIsStarted.compareAndSet(true, false);
        }
    }

    /**
     * It is judged whether it is opened or not.
     *
     * @return is Started
     */
    public boolean isStart() {
        return mIsStarted.get();
    }

    /**
     * Add VsyncListener.
     *
     * @param listener VsyncListener
     */
    public void addVsyncCallback(VsyncCallback listener) {
        // Duplicates are ignored, so each listener gets one call per frame.
        if (!mVsyncListeners.contains(listener)) {
            mVsyncListeners.add(listener);
        } else {
            Logger.info(TAG, "addVsyncCallback: listeners contains the callback");
        }
    }

    /**
     * Remove VsyncListener.
     *
     * @param listener VsyncListener
     */
    public void removeVsyncCallback(VsyncCallback listener) {
        if (mVsyncListeners.contains(listener)) {
            mVsyncListeners.remove(listener);
        } else {
            Logger.info(TAG, "removeVsyncCallback: listeners not contains the callback");
        }
    }

    private void notifyListeners(long frameTimeNanos) {
        // Listeners run in order of addition on the thread that owns the Choreographer.
        for (VsyncCallback vsyncCallback : new ArrayList<>(mVsyncListeners)) {
            vsyncCallback.onTrigger(frameTimeNanos);
        }
    }
}
