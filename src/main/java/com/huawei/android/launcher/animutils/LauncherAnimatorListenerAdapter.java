package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.quickstep.util.AnimationSuccessListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * This class defines an adapter that listens for the return of AnimatorSet.
 *
 */
public class LauncherAnimatorListenerAdapter extends AnimationSuccessListener {
    private final static String TAG = "LauncherAnimatorListenerAdapter ";

    private static final float LISTENER_DELAY_RATE = 1.15f;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * This map is static and shared by all instances, keyed by mId. Whichever path removes an
     * entry first runs its callback, so each callback runs at most once.
     */
    private static Map<Integer, AnimationCompleteCallBack> sListCompleteRunnable = new ConcurrentHashMap<>(2);

    /**
     * This timeout fallback runs on the offload looper and fires the callback if onAnimationEnd
     * never arrives.
     */
    private static final Handler S_LISTENER_HANDLER = new Handler(Executors.OFFLOAD_EXECUTOR.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final int key = msg.what;
            AnimationCompleteCallBack completeCallBack = sListCompleteRunnable.remove(key);
            if (completeCallBack != null) {
                Logger.info(TAG, "do onCompleteRunnable key = " + key);
                sListCompleteRunnable.remove(key);
                completeCallBack.onCompleteRunnable();
            }
        }
    };

    private int mId;

    private AnimationCompleteCallBack mCompleteRunnable;

    private long mDuration = 0;

    /**
     * AnimationSuccessListener with a handler for delayed automatic execution.
     *
     * @param onCompleteRunnable which will be run when onAnimationEnd or delay complete.
     */
    public LauncherAnimatorListenerAdapter(AnimationCompleteCallBack onCompleteRunnable) {
        mCompleteRunnable = onCompleteRunnable;
        // The same random int is both the map key and the Message.what.
        mId = SECURE_RANDOM.nextInt();
    }

    /**
     * AnimationSuccessListener with a handler for customed delayed runnable.
     *
     * @param onCompleteRunnable which will be run when onAnimationEnd or delay complete.
     * @param duration define the duration for delay runnable.
     */
    public LauncherAnimatorListenerAdapter(AnimationCompleteCallBack onCompleteRunnable, long duration) {
        this(onCompleteRunnable);
        mDuration = duration;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Logger.info(TAG, "onAnimationEnd! mId:" + mId);
        doFinishAndRemoveForceMessage();
    }

    private void doFinishAndRemoveForceMessage() {
        // The pending timeout is dropped first, and the callback runs only if the timeout has not
        // already taken it.
        S_LISTENER_HANDLER.removeMessages(mId);
        AnimationCompleteCallBack callBack = sListCompleteRunnable.remove(mId);
        Logger.dbg(TAG, " doFinishAndRemoveForceMessage callback:" + callBack);
        if (callBack != null) {
            callBack.onCompleteRunnable();
        }
        sListCompleteRunnable.remove(mId);
    }

    @Override
    public void onAnimationSuccess(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        Logger.info(TAG, "onAnimationStart! mId:" + mId);
        if (mCompleteRunnable != null) {
            // Starting again replaces the entry and restarts the timeout.
            sListCompleteRunnable.put(mId, mCompleteRunnable);
            S_LISTENER_HANDLER.removeMessages(mId);
            // For example, a 300 ms animation gives a 345 ms timeout. If the scale makes the delay
            // 0, no timeout is posted and only the end callback remains.
            long delay = mDuration <= 0 ? (long) (animation.getDuration() * LISTENER_DELAY_RATE) : mDuration;
            delay = (long) ((delay) * LauncherAnimUtils.getAnimDurationSettingScale());
            if (delay > 0) {
                S_LISTENER_HANDLER.sendEmptyMessageDelayed(mId, delay);
            }
        }
    }

    /**
     * Called while destory.
     */
    public static void onDestory() {
        // Every pending callback runs once, and queued timeouts are removed so none fire later.
        if (!sListCompleteRunnable.isEmpty()) {
            for (Map.Entry<Integer, AnimationCompleteCallBack> entry :
                    sListCompleteRunnable.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().onCompleteRunnable();
                }
            }
        }
        sListCompleteRunnable.clear();
        S_LISTENER_HANDLER.removeCallbacksAndMessages(null);
    }

    /**
     * This interface defines an interface that is run when the animation is completed.
     * <br>Use this interface when using LauncherAnimatorListenerAdapter.
     *
     */
    public interface AnimationCompleteCallBack {
        /**
         * When the animation completes, run this method.
         */
        void onCompleteRunnable();
    }
}
