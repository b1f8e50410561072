/*
 * Turns overlay scroll progress into a horizontal translation of the launcher's dragLayer and
 * tracks whether the overlay service is attached. Progress arrives through onOverlayScrollChanged
 * or as message 1. It is clamped to 0..1, forced to 0 by judgeFoldAnimReady unless the service is
 * attached with no fold animation pending, and skipped when it equals the last applied value.
 * Reaching exactly 1 or 0 flips the launcher's showing and moving flags and reports animation and
 * frame-scene boundaries by comparing with the previous progress. After a detach, messages 2 and 3
 * drive reconnect attempts with a growing delay until the service reattaches or 100 timeouts pass.
 */
package com.huawei.android.launcher.hiboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.exitapp.ReturnHomeParallelManager;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.external.LogPowerUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

/**
 * Base callback of the negative screen client, which moves the dragLayer with the overlay scroll progress.
 *
 */
public abstract class NegativeScreenClientCallBack implements INegativeScreenClientCallBack {
    /**
     * Bound to the constructing thread's looper with this class as callback, so messages 1 to 3
     * are handled by handleMessage on that thread.
     */
    protected final Handler mHandler;

    protected final boolean mIsRtl;

    /**
     * 0 means attached and 2 means detached with checks running; 1 is the starting value, which
     * judgeFoldAnimReady treats like detached.
     */
    private int mServiceState = 1;

    private boolean mIsDestroyed = false;

    /**
     * Counts message-3 timeouts; it grows the retry delay and stops rescheduling at 100, and
     * clearCheckServiceState resets it.
     */
    private int mTimeoutCount = 0;

    /**
     * Last applied clamped progress; a repeated value returns early, and a negative progress in
     * handleOverlayScrollChanged reuses it.
     */
    private float mCurrentProgress;

    /**
     * Progress at the end of the previous applied update, compared with the new value to tell the
     * scroll direction.
     */
    private float mLastProgressPara;

    /**
     * Last progress value that was logged, used to throttle the scroll log.
     */
    private float mLogProgress;

    NegativeScreenClientCallBack(boolean isSupportRtl) {
        mHandler = new Handler(Looper.myLooper(), this);
        Context context = Launcher.getLauncher();
        if (context == null) {
            mIsRtl = false;
        } else {
            // Without a launcher context the direction defaults to left-to-right.
            mIsRtl = isSupportRtl && RtlUtil.isRtl(context.getResources());
        }
    }

    @Override
    public synchronized void onOverlayScrollChanged(float progress, String callName) {
        // Logs the raw, unclamped value before any filtering.
        dumpScrollProgress(progress, callName);
        progress = AnimationUtil.boundToRange(progress, 0f, 1f);
        progress = judgeFoldAnimReady(progress);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Placed after judgeFoldAnimReady, so while the service is not attached every call maps to
        // 0 and repeats stop here.
        if (Float.compare(progress, mCurrentProgress) == 0) {
            return;
        }
        mCurrentProgress = progress;
        launcher.setMovingToHiboard(true);
        View dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            // Example: width 1080 and progress 0.5 give x = 540, or -540 in RTL, so the dragLayer
            // slides the opposite way.
            final float x = dragLayer.getMeasuredWidth() * progress * (mIsRtl ? -1 : 1);
            // Returning here skips the translation and leaves mLastProgressPara unchanged,
            // although mCurrentProgress and the moving flag are already set.
            if (isCheckScrollProgress(x, dragLayer, progress)) {
                Logger.info("NegativeScreenClientCallBack", "onOverlayScrollChanged return!");
                return;
            }
            // Posted to the front of the main queue so the translation runs before other pending
            // main-thread work.
            Executors.MAIN_EXECUTOR.postAtFrontOfQueue(() -> dragLayer.setTranslationX(x));
            ReturnHomeParallelManager.getInstance().updateReturnHomeOffsetX((int) x, true);
            if (Float.compare(progress, 1f) == 0) {
                launcher.setHiBoardShowing(true);
                launcher.setMovingToHiboard(false);
                Logger.info("NegativeScreenClientCallBack", "onOverlayScrollChanged progress is 1");
                ProductivityAnimationUtilities.setNegationToLauncherAnimEnd(false);
                if (launcher.getStateManager().getState().equals(LauncherState.OVERVIEW)) {
                    launcher.hideHiboardIfNecessary(0, "MyselfInOverview");
                }
                launcher.closeAbilityFormContainer(false);
                finishMoveToHiBoard(launcher, progress);
            } else if (Float.compare(progress, 0f) == 0) {
                launcher.setHiBoardShowing(false);
                launcher.setMovingToHiboard(false);
                Logger.info("NegativeScreenClientCallBack", "onOverlayScrollChanged progress is 0");
                ProductivityAnimationUtilities.setNegationToLauncherAnimEnd(true);
                // True only when arriving at 0 from a higher value, so a repeated or initial 0
                // does not report the end.
                if (Float.compare(mLastProgressPara, progress) > 0) {
                    LogPowerUtils.pushLogPower(7);
                    notifyAnimationEnd(launcher);
                }
            }
            // These run before mLastProgressPara is updated, so they still see the previous
            // progress.
            setSnapSenceState(progress);
            setAlpha(dragLayer, progress);
            refreshLauncherChildBlurView(launcher);
        } else {
            Logger.err("NegativeScreenClientCallBack", " onOverlayScrollChanged getDragLayer is null");
        }
        mLastProgressPara = progress;
    }

    /**
     * Example: state 2 and progress 0.6 give 0; attached with a ready fold animation and progress
     * 1 clears that animation and also gives 0. Only the attached case with no ready or custom
     * fold animation passes the value through.
     */
    private float judgeFoldAnimReady(float progress) {
        if ((mServiceState == 0) && !FoldAnimationManager.getInstance().isFoldAnimationReady()
            && !FoldAnimationManager.getInstance().isCustomFoldAnimation()) {
            return progress;
        }
        if (Float.compare(progress, 1f) == 0
            && FoldAnimationManager.getInstance().isFoldAnimationReady()) {
            FoldAnimationManager.getInstance().clearFoldAnimation();
        }
        return 0f;
    }

    /**
     * Example: with 0.2 last logged, 0.3 (difference 0.1) is not logged, but 0.4 (difference 0.2)
     * is logged and becomes the new reference; an exact 0 or 1 is logged whenever it differs from
     * the reference.
     */
    private void dumpScrollProgress(float progress, String callName) {
        final float maxProgressDiff = 0.15f;
        float diff = Math.abs(progress - mLogProgress);
        boolean condition = diff > maxProgressDiff ||
            (Float.compare(diff, 0f) != 0
                && (Float.compare(progress, 0f) == 0 || Float.compare(progress, 1f) == 0));
        if (condition) {
            mLogProgress = progress;
            Logger.info("NegativeScreenClientCallBack",
                String.format(Locale.ENGLISH, "onOverlayScrollChanged:%f caller=%s", progress, callName));
        }
    }

    private void finishMoveToHiBoard(Launcher launcher, float progress) {
        // Notifies only when 1 was reached from a lower value.
        if (Float.compare(mLastProgressPara, progress) < 0) {
            LogPowerUtils.homeToHiBoard();
            notifyAnimationEnd(launcher);
        }
    }

    // Tell the APS service that the workspace scrolling animation has ended.
    private void notifyAnimationEnd(Launcher launcher) {
        if (launcher.getWorkspace() != null) {
            ApsServiceHelper.notifyAnimationEnd("H_HEH", launcher.getWorkspace().hashCode());
        }
    }

    /**
     * Example: 0.8 to 1 ends scene 15, 1 to 0.9 starts scene 16, and 0.1 to 0 ends scene 16; any
     * other change reports nothing.
     */
    private void setSnapSenceState(float progress) {
        if (Float.compare(progress, 1f) == 0 && Float.compare(mLastProgressPara, progress) < 0) {
            AnimationFrameUtils.setJankSceneEnd(15);
        } else if (Float.compare(mLastProgressPara, 1f) == 0 && Float.compare(mLastProgressPara, progress) > 0) {
            AnimationFrameUtils.setJankSceneStart(16);
        } else if (Float.compare(progress, 0f) == 0 && Float.compare(mLastProgressPara, progress) > 0) {
            AnimationFrameUtils.setJankSceneEnd(16);
        }
    }

    @Override
    public synchronized void onServiceStateChanged(boolean overlayAttached, boolean force) {
        Logger.err("NegativeScreenClientCallBack",
            " onServiceStateChanged overlayAttached = " + overlayAttached + " mServiceState = " + mServiceState);
        if (overlayAttached) {
            mServiceState = 0; // attached
            clearCheckServiceState();
        } else {
            // The dragLayer is moved back to 0 before reconnect checks begin.
            onOverlayScrollChanged(0, "service_state_changed");

            // to avoid timer reenter
            if (mServiceState != 2) {
                mServiceState = 2;
                // Starts the cycle: message 2 after 300 ms and message 3 after 2000 ms while
                // mTimeoutCount is 0.
                checkServiceState(false, true, false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // msg.obj must be a boxed Float, or the unboxing cast throws; the work is moved to
                // the UI thread.
                final float progress = (float) msg.obj;
                final String callName = msg.getData().getString("calling");
                Executors.runOnUiThread(() -> handleOverlayScrollChanged(progress, callName));
                return true;
            case 2:
                // A plain reconnect that schedules nothing further.
                checkServiceState(true, false, false);
                return true;
            case 3:
                mTimeoutCount++;
                // Each timeout reconnects and schedules the next round with a 200 ms reconnect and
                // a longer timeout.
                checkServiceState(true, true, true);
                return true;
            default:
                return false;
        }
    }

    @Override
    public synchronized void handleOverlayScrollChanged(float progress, String callName) {
        // A negative value asks to reapply the current progress; it returns early unless the fold
        // check maps it to a different value.
        if (Float.compare(progress, 0f) < 0) {
            onOverlayScrollChanged(mCurrentProgress, callName);
        } else {
            onOverlayScrollChanged(progress, callName);
        }
    }

    private void checkServiceState(boolean reconect, boolean check, boolean timeout) {
        final int maxCheckCount = 100;
        Logger.info("NegativeScreenClientCallBack",
            " checkServiceState reconect = " + reconect + " check = " + check + " timeout = " + timeout);
        // Stops and clears pending checks once the service is attached.
        if (mIsDestroyed || mServiceState == 0) {
            clearCheckServiceState();
            return;
        }
        if (!HiBoardClientManager.getInstance().isApkExisted()) {
            clearCheckServiceState();
            return;
        }
        if (reconect) {
            // onAttachedToWindow is called right after reconnect on each attempt.
            HiBoardClientManager.getInstance().reconnect(timeout);
            HiBoardClientManager.getInstance().onAttachedToWindow();
        }

        if (!mIsDestroyed && check && mTimeoutCount < maxCheckCount) {
            final long intervalNormal = 300;
            final long intervalFast = 200;
            mHandler.sendEmptyMessageDelayed(2,
                timeout ? intervalFast : intervalNormal);
            // The delay is count² × 2000 + 2000 ms: counts 0, 1, 2 and 3 give 2 s, 4 s, 10 s and
            // 22 s.
            mHandler.sendEmptyMessageDelayed(3,
                (long) mTimeoutCount * mTimeoutCount * 2000L + 2000L);
        }
    }

    private void clearCheckServiceState() {
        mTimeoutCount = 0;
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
    }

    /**
     * Returning true aborts the update before the dragLayer moves.
     */
    protected abstract boolean isCheckScrollProgress(float x, View dragLayer, float progress);

    protected abstract void refreshLauncherChildBlurView(Launcher launcher);

    protected abstract void setAlpha(View dragLayer, float progress);
}
