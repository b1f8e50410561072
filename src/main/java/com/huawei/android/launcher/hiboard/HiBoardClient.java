/*
 * Drives the hiboard overlay by forwarding gestures, window states and lifecycle events to a
 * HiBoardClientImpl. The connection is managed with three runnables run on the IntelligentManager
 * interaction thread. Start and resume paths cancel any pending disconnect and schedule a connect;
 * onStop cancels the connect and schedules a disconnect. That disconnect is delayed when memory is
 * not resident. Drag-layer progress resets go as what=1 messages through a Handler whose callback
 * is the client callback.
 */
package com.huawei.android.launcher.hiboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.unlock.NormalUnlockAnimationManager;
import com.huawei.android.launcher.unlock.SoftLightUnlockAnimationManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.widget.MemoryManager;

import java.util.Locale;

/**
 * HiBoardClient
 *
 */
public class HiBoardClient extends NegativeScreenClient {
    private HiBoardClientImpl mClient;

    /**
     * Raw X at the start of a gesture, the baseline for delta in onScroll.
     */
    private float mDownX;
    /**
     * Set by startScroll and cleared on the first onScroll where a frame can be drawn and the
     * client is connected. This makes handleOverlayScrollChanged fire at most once per gesture.
     */
    private boolean mIsFirst;
    private int mSnapToPageDuration;
    private INegativeScreenClientCallBack mClientCallBack;
    /**
     * True when total memory is at least 6 GB; it selects the immediate or the delayed disconnect
     * in onStop and gates handleChangeHiBoardSwitch.
     */
    private boolean isResidentMemory;
    // 表示未开始解冻hiboard，需要push功耗数据，默认为true，push一次之后置为false
    private boolean isUnfreezenHiboard = true;

    private final Handler mHandler;
    /**
     * The runnables are kept as fields so the same instances given to IntelligentManager can later
     * be passed to removeCallbacks.
     */
    private final Runnable mDisconnectionRunnable = this::disconnectWhenStopped;
    private final Runnable mConnectionRunnable = this::connectWhenStart;
    private final Runnable mUnfreezenHiboard = this::pushLogPower;

    HiBoardClient(Activity activity, INegativeScreenClientCallBack callback) {
        super(activity);
        // Handler(callback) binds to the looper of the thread that constructs this client, so
        // progress messages are handled there.
        mHandler = new Handler(callback);
        mClient = new HiBoardClientImpl(activity, callback);
        mClientCallBack = callback;
        mSnapToPageDuration = mLauncher.getResources().getInteger(R.integer.snap_to_page_duration);
        isResidentMemory = MemoryManager.getMemoryInfo(activity).getTotalInGb() >= 6;
    }

    @Override
    public void windowAttached() {
        boolean isShow = mClient.isActiveHiBoard();
        Logger.info("HiBoardClient ", String.format(Locale.ENGLISH, "windowAttached isActiveHiBoard=%b", isShow));
        if (!isShow) {
            return;
        }
        mClient.onAttachedToWindow();
    }

    @Override
    public void openOverlay(boolean animation, Bundle bundle) {
        mClient.showOverlay(animation, bundle);
    }

    /**
     * Sends window state -1000 and then progress -1.0f; resetDragLayerState sends 0.0f instead.
     */
    @Override
    public void onConfigurationChanged() {
        invoke(-1000, null);

        // reset drag layer
        sendOverlayScrollProgress(-1.0f, "configuration_changed");
    }

    @Override
    public void resetDragLayerState(String fromWhere) {
        sendOverlayScrollProgress(0.0f, fromWhere);
    }

    @Override
    public void startScroll(MotionEvent event) {
        Logger.info("HiBoardClient ", "startScroll");
        // Interrupts a running gesture-to-home animation so it does not run against the new
        // overlay drag.
        if (AnimationManager.isAnimationRunning("gesture_to_home_anim")) {
            AnimationManager.interrupt(Integer.valueOf(16384));
            Logger.info("HiBoardClient ", "intercept the anim to home");
        }
        // Drops any pending delayed connect, since reconnect is called directly on the next line.
        IntelligentManager.removeCallbacks(mConnectionRunnable);
        reconnect(false);
        openOverlay(false, null);

        int windowState;
        // The window state sent at scroll start depends on the minimal navigation bar: -22 when it
        // is shown, otherwise -11.
        if (mLauncher.getMinNavigationBar()) {
            windowState = -22;
        } else{
            windowState = -11;
        }
        invoke(windowState, null);

        mDownX = event.getRawX();
        mClient.startScroll(event);
        mIsFirst = true;
    }

    @Override
    @SuppressLint("AvoidMax/Min")
    public void onScroll(MotionEvent event) {
        View draglayer = mLauncher.getDragLayer();
        if (draglayer == null) {
            return;
        }

        float delta = event.getRawX() - mDownX;
        float progress = 0.0f;
        // Progress counts only when moving toward the overlay side: rightward (delta >= 0) for
        // LTR, leftward for RTL. Otherwise it stays 0.
        boolean isDeltaNeed = (RtlUtil.isLayoutRtl(draglayer) && Float.compare(delta, 0) <= 0)
                || (!RtlUtil.isLayoutRtl(draglayer) && Float.compare(delta, 0) >= 0);
        if (isDeltaNeed) {
            int width = draglayer.getMeasuredWidth();
            // A zero measured width would make the division below meaningless, so progress stays
            // 0.
            if (width == 0) {
                Logger.info("HiBoardClient ", "draglayer measure width is 0");
            } else {
                // For example, delta 270 on a 1080 px wide layer gives 0.25; delta 1500 is clamped
                // to 1.0.
                progress = Math.max(0.0f, Math.min(1.0f, Math.abs(delta) / draglayer.getMeasuredWidth()));
            }
        }

        if (mIsFirst && mClient.canDrawFirstFrame() && mClient.isConnected()) {
            Logger.info("HiBoardClient ", String.format(Locale.ENGLISH, "onScroll progressX:%f,delta:%f", progress,
                    delta));
            mIsFirst = false;
            mClientCallBack.handleOverlayScrollChanged(progress, "on_scroll");
            mClient.removeDelayedMessage();
        }
        // Every move event reaches the client with the clamped progress, including the first one.
        mClient.updateMove(event, progress);
    }

    /**
     * Removes pending what=1 messages so only the latest progress is delivered. The progress is
     * the message object and the caller name is stored under "calling".
     */
    private void sendOverlayScrollProgress(float progress, String caller) {
        mHandler.removeMessages(1);
        Message message = mHandler.obtainMessage(1, progress);
        message.getData().putString("calling", caller);
        message.sendToTarget();
    }

    @Override
    public void endScroll(MotionEvent event) {
        mClient.endMove(event);
    }

    @Override
    public void closeOverlay(int duration, boolean resetDragLayerProgress) {
        // The duration comes from DataProcessUtil.getMinValue of the requested duration and the
        // configured snap-to-page duration.
        int durationToUse = DataProcessUtil.getMinValue(duration, mSnapToPageDuration);
        // The drag layer is reset here only for a non-positive duration; animated closes leave the
        // progress alone.
        if (resetDragLayerProgress && durationToUse <= 0) {
            // reset drag layer
            sendOverlayScrollProgress(0.0f, "close_overlay");
        }

        // hide overlay in Hiboard
        mClient.hideOverlay(durationToUse);
    }

    @Override
    public void removeOpenOverlayMessage() {
        mClient.removeOpenOverlayMessage();
    }

    @Override
    public void invoke(int windowState, Bundle bundle) {
        mClient.invoke(windowState, bundle);
    }

    @Override
    public void onDetachedFromWindow() {
        mClient.onDetachedFromWindow();
    }

    @Override
    public void onStart() {
        Logger.info("HiBoardClient ", "onStart, mDisconnectionRunnable = " + mDisconnectionRunnable
                + ", mConnectionRunnable = " + mConnectionRunnable);
        if (Settings.isHiboardOpened()) {
            // Start-time reconnects use bind code 10002 and only happen while the hiboard setting
            // is opened.
            reconnectAfterUnfreeze(0, 10002);
        }
    }

    /**
     * Does nothing unless the client reports an active hiboard. Otherwise it sets the bind code,
     * cancels a pending disconnect, and posts the power log once per connect cycle. It then
     * schedules the connect after delay ms.
     */
    private void reconnectAfterUnfreeze(long delay, int bindCode) {
        boolean isActiveHiBoard = mClient.isActiveHiBoard();
        Logger.info("HiBoardClient ",
                String.format(Locale.ENGLISH, "reconnectAfterUnfreeze isActiveHiBoard=%b", isActiveHiBoard));
        if (!isActiveHiBoard) {
            return;
        }
        mClient.setBindCode(bindCode);
        IntelligentManager.removeCallbacks(mDisconnectionRunnable);
        // Cleared by pushLogPower and set again by connectWhenStart, so repeated calls before a
        // connect push the log only once.
        if (isUnfreezenHiboard) {
            IntelligentManager.runOnInteractionThread(mUnfreezenHiboard);
        }

        IntelligentManager.runOnInteractionThreadDelay(mConnectionRunnable, delay);
    }

    /**
     * reconnect if need
     * @param isUpdateStartTime whether update begin time of use hiboard
     */
    public void reconnectIfNeed(boolean isUpdateStartTime) {
        boolean isActiveHiBoard = false;
        // The active state is read before updating the last-use time, so 10003 is used only when
        // the hiboard was inactive before this call.
        if (isUpdateStartTime) {
            isActiveHiBoard = !mClient.isActiveHiBoard();
            mClient.updateLastTimeOfUseHiBoard();
        }
        reconnectAfterUnfreeze(200L,
                isActiveHiBoard ? 10003 : 10002);
    }

    @Override
    public void onResume() {
        // Reconnects only in the normal launcher state, after cancelling any pending disconnect.
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            IntelligentManager.removeCallbacks(mDisconnectionRunnable);
            long delayTime = 0;
            // While locked and an unlock animation is in use, the connect is delayed 200 ms.
            if (!mLauncher.isUnlock()) {
                if (NormalUnlockAnimationManager.isSupport()
                        || SoftLightUnlockAnimationManager.isUnlockUseSoftLightAnim()) {
                    delayTime = 200;
                }
            }
            boolean isActiveHiBoard = mClient.isActiveHiBoard();
            Logger.info("HiBoardClient ", String.format(Locale.ENGLISH,
                    "onResume reconnect to hi board isUnlock=%b delayTime=%d isActiveHiBoard=%b",
                    mLauncher.isUnlock(), delayTime, isActiveHiBoard));
            if (isActiveHiBoard) {
                IntelligentManager.runOnInteractionThreadDelay(mConnectionRunnable, delayTime);
            }
        }
        // Resume (-111) and pause (-222) window states are forwarded only while the hiboard is
        // showing.
        if (mLauncher.isHiboardShowing()) {
            invoke(-111, null);
        }
    }

    @Override
    public void onPause() {
        if (mLauncher.isHiboardShowing()) {
            invoke(-222, null);
        }
    }

    @Override
    public void onStop() {
        Logger.info("HiBoardClient ", "onStop,mConnectionRunnable = " + mConnectionRunnable);
        // A pending connect must not run after the launcher has stopped.
        IntelligentManager.removeCallbacks(mConnectionRunnable);
        // The connection is kept while the hiboard is showing or being moved to.
        if (mLauncher.isHiboardShowing() || mLauncher.isMovingToHiboard()) {
            Logger.info("HiBoardClient ", "do not need disconnect, hiboard showing");
            return;
        }

        // Below 6 GB, disconnect after 3000 ms; a start or resume within that time cancels it.
        if (!isResidentMemory) {
            Logger.info("HiBoardClient ", String.format(Locale.ENGLISH, "onStop,mDisconnectionRunnable=%s", mDisconnectionRunnable));
            IntelligentManager.runOnInteractionThreadDelay(mDisconnectionRunnable, 3000L);
        } else {
            boolean isActiveHiBoard = mClient.isActiveHiBoard();
            Logger.info("HiBoardClient ", String.format(Locale.ENGLISH, "onStop,mDisconnectionRunnable=%s isActiveHiBoard=%b", mDisconnectionRunnable, isActiveHiBoard));
            // With resident memory, disconnect immediately, but only when the hiboard is inactive
            // and still connected; detach from the window first.
            if (!isActiveHiBoard && mClient.isConnected()) {
                onDetachedFromWindow();
                IntelligentManager.runOnInteractionThread(mDisconnectionRunnable);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes every queued message and callback so no progress update reaches the callback
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mClient.onDestroy();
    }

    private void disconnectWhenStopped() {
        Logger.info("HiBoardClient ", "disconnectWhenStopped");
        // Showing is checked again at run time because the state may have changed during the
        // delay.
        if (mLauncher != null && !mLauncher.isHiboardShowing()) {
            mClient.disconnect();
        }
    }

    @Override
    public void reconnect(boolean reconnectNow) {
        mClient.reconnect(reconnectNow);
    }

    private void connectWhenStart() {
        Logger.info("HiBoardClient ", "connectWhenStart");
        reconnect(false);
        // Re-arms the power log for the next reconnectAfterUnfreeze.
        isUnfreezenHiboard = true;
    }

    /**
     * is connected
     * @return true or false
     */
    public boolean isConnected() {
        // Guards isConnected against a missing client.
        if (mClient == null) {
            return false;
        }

        return mClient.isConnected();
    }

    private void pushLogPower() {
        if (mLauncher == null) {
            return;
        }
        Utilities.pushLogPower(Launcher.getLauncher(), 275);
        isUnfreezenHiboard = false;
    }

    /**
     * set bind code
     * @param bindCode bindCode
     */
    public void setBindCode(int bindCode) {
        mClient.setBindCode(bindCode);
    }

    /**
     * handle hiboard switch changed
     * @param isHiBoardOpen  whether switch is open
     * @param isChange whether change to or off hiboard
     */
    public void handleChangeHiBoardSwitch(boolean isHiBoardOpen, boolean isChange) {
        // Switch changes are acted on only with resident memory and when isSupportAddFaToHiboard
        // is false.
        if (!isResidentMemory || HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            return;
        }
        // Turning the switch off schedules a disconnect after 3000 ms; turning it on reconnects
        // only when isChange is set, using bind code 10004.
        if(!isHiBoardOpen) {
            IntelligentManager.runOnInteractionThreadDelay(mDisconnectionRunnable, 3000L);
        } else if (isChange) {
            Logger.info("HiBoardClient ", "handleChangeHiBoardSwitch change to hiBoard");
            mClient.updateLastTimeOfUseHiBoard();
            reconnectAfterUnfreeze(0, 10004);
        }
    }

    /**
     * reset is resident memory
     * @param isSupportAddFaToHiboard isSupportAddFaToHiboard
     */
    public void resetIsResidentMemory(boolean isSupportAddFaToHiboard) {
        boolean isResident = false;
        // Unlike the constructor, this requires isSupportAddFaToHiboard as well as at least 6 GB.
        if (isSupportAddFaToHiboard && MemoryManager.getMemoryInfo(mLauncher).getTotalInGb() >= 6) {
            isResident = true;
        }
        isResidentMemory = isResident;
        Logger.info("HiBoardClient ", String.format(Locale.ENGLISH, "resetIsResidentMemory isResidentMemory=%b, isSupportAddFaToHiboard=%b", isResident, isSupportAddFaToHiboard));
    }

    /**
     * update last time of use hiboard
     */
    public void updateLastTimeOfUseHiBoard() {
        mClient.updateLastTimeOfUseHiBoard();
    }

}
