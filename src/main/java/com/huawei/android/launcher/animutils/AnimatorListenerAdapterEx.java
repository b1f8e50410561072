package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.utils.Logger;

/**
 * Extend class of AnimatorListenerAdapter, which delivers the end callback even if
 * neither end nor cancel is reported by the animation.
 * 
 */
public class AnimatorListenerAdapterEx extends AnimatorListenerAdapter implements Runnable {
    /**
     * If an animator never reports end or cancel, a delayed post of this Runnable on the main
     * looper delivers the end callback instead.
     */
    private AnimatorListenerCallback mAnimCallback;
    private boolean mIsResetOnEnd = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Animator mAnimation;
    private boolean mIsNeedCheckEnd;
    /**
     * This is reset on each start, so each run of the animation delivers at most one end
     * callback.
     */
    private boolean mIsHandleCallbackCalled = false;

    /**
     * cons.
     *
     * @param callback animation callback
     * @param isResetOnEnd   whether to drop the callback after it has ended
     **/
    public AnimatorListenerAdapterEx(
            AnimatorListenerCallback callback,
            boolean isResetOnEnd) {
        mAnimCallback = callback;
        mIsResetOnEnd = isResetOnEnd;
    }

    /* 默认构造 */
    public AnimatorListenerAdapterEx(
            AnimatorListenerCallback callback) {
        this(callback, true);
    }

    /* 动画监听回调接口类 */
    public interface AnimatorListenerCallback {
        /**
         * called when the animation starts
         */
        default void animStartCallback(Animator animation) {
            Logger.verbose("animStartCallback");
        }

        /**
         * called when the animation ends or is cancelled
         */
        default void animEndCallback(Animator animation) {
            Logger.verbose("animEndCallback");
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        mIsHandleCallbackCalled = false;

        if (null != mAnimCallback) {
            mAnimCallback.animStartCallback(animation);
        }

        if (!mIsNeedCheckEnd) {
            Logger.info("AnimatorListenerAdapterEx", "HwSpringAnimationManager not NeedCheckEnd ");
            return;
        }
        mAnimation = animation;
        // The fallback fires somewhat after the expected end, scaled by the system animation
        // duration setting. For example, 300 ms at scale 1 gives 345 ms, or 1086 ms with springs
        // on.
        long totalDuration = animation.getTotalDuration();
        long mNeedEndDuration;
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            mNeedEndDuration = (long) ((LauncherAnimUtils.getAnimDurationSettingScale()) * 3.6225f * totalDuration);
            Logger.warn("AnimatorListenerAdapterEx", "HwSpringAnimationManager set duration: " + mNeedEndDuration);
        } else {
            mNeedEndDuration = (long) ((LauncherAnimUtils.getAnimDurationSettingScale()) * 1.15f * totalDuration);
        }
        // Nothing is posted when the duration setting is 0 or the total duration is infinite
        // (negative). In that case only a real end or cancel triggers the callback.
        if (mNeedEndDuration > 0) {
            mHandler.postDelayed(this, mNeedEndDuration);
            Logger.info("AnimatorListenerAdapterEx", "postDelayed : " + mNeedEndDuration + "," + this);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        handleCallback(animation);
    }

    /**
     * handle callback.
     *
     * @param animation the finished animation
     **/
    private void handleCallback(Animator animation) {
        // Only the first of end, cancel or the delayed fallback runs the callback. Later calls
        // just log.
        if (mIsHandleCallbackCalled) {
            Logger.info("AnimatorListenerAdapterEx", "Callback already handled");
            return;
        }
        mIsHandleCallbackCalled = true;
        // The pending fallback is dropped so it cannot fire after a real end.
        if (mHandler.hasCallbacks(this)) {
            mHandler.removeCallbacks(this);
            Logger.info("AnimatorListenerAdapterEx", "removeCallbacks : " + this);
        }

        if (null != mAnimCallback) {
            mAnimCallback.animEndCallback(animation);
        } else {
            Logger.warn("AnimatorListenerAdapterEx", "mAnimCallback is null");
        }

        // Dropping the callback releases what it refers to once the animation is over.
        if (mIsResetOnEnd) {
            mAnimCallback = null;
        }
    }

    /**
     * clear Callback.
     **/
    public void clearCallback() {
        // This removes the pending fallback without marking the callback handled. A later end or
        // cancel still delivers it.
        Logger.warn("AnimatorListenerAdapterEx", "HwSpringAnimation clear handlerCallback");
        if (mHandler.hasCallbacks(this)) {
            mHandler.removeCallbacks(this);
            Logger.info("AnimatorListenerAdapterEx", "removeCallbacks: " + this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        handleCallback(animation);
    }

    @Override
    public void run() {
        Logger.warn("AnimatorListenerAdapterEx", "the end or cancel methods are not executed");
        // mAnimation was stored in onAnimationStart, which is the only place this Runnable is
        // posted.
        handleCallback(mAnimation);
    }

    /**
     * set whether the end needs to be checked.
     *
     * @param isNeedCheckEnd whether to post a delayed end check on start
     **/
    public void setIsNeedCheckEnd(boolean isNeedCheckEnd) {
        this.mIsNeedCheckEnd = isNeedCheckEnd;
    }

}
