/*
 * Sets the cast stream's frame rate and bitrate from the device's thermal level, and broadcasts
 * collaboration play or pause with a throttle so consecutive broadcasts are at least 30 seconds
 * apart. onSourceConnected registers this object with ThermalCtrlWrapper. Its level callbacks (0
 * to 5) go through onThermalLevelChange, which picks a row from the car or default policy table
 * and passes it to DistributedWindowManager. applyPolicy turns intent events into a wanted play
 * state in mIsPlay and posts a message to a handler on the offload looper, which broadcasts only
 * when that state differs from mLastPlayState. onSourceDisconnect unregisters, drops pending
 * messages and broadcasts pause.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dialog.HighThermalDialogManager;
import com.huawei.android.launcher.thermal.IThermalCtrlAction;
import com.huawei.android.launcher.thermal.ThermalCtrlWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import ohos.superwindow.DistributedWindowManager;

/**
 * 超级桌面投屏温控策略管理
 *
 */

public class ThermalCtrlManager implements IThermalCtrlAction{
    private static final String TAG = "ThermalCtrlManager";

    /**
     * Values of the "event" int extra read by applyPolicy.
     */
    private static final int EVENT_PLAYING = 0;
    private static final int EVENT_STOP = 1;
    private static final int EVENT_SHOW = 2;
    private static final int EVENT_HIDE = 3;

    private static final int MSG_CHANGE_PLAY_STATE = 101;
    /**
     * Milliseconds (30 s) the handler waits after a broadcast before it checks for another state
     * change.
     */
    private static final int PAUSE_ANIMATION_TIME = 30 * 1000;

    /**
     * Stays -1 until the first EVENT_PLAYING, and EVENT_STOP compares against it.
     */
    private int mVirtualDisplayId = -1;

    private ThermalCtrlWrapper mThermalCtrlWrapper = new ThermalCtrlWrapper();
    /**
     * Reset to 0 on connect and disconnect; because onThermalLevelChange skips equal levels, a
     * level-0 callback right after connecting applies nothing.
     */
    private int mLastThermalLevel = 0;
    /**
     * Written on the caller's thread and read on the handler thread, hence atomic.
     */
    private AtomicBoolean mIsPlay = new AtomicBoolean(false);
    /**
     * Last state actually broadcast; since it starts true, a first play request after construction
     * broadcasts nothing until a pause has gone out.
     */
    private boolean mLastPlayState = true;

    /**
     * Indexed by clamped level 0 to 5; columns are level, fps, current bitrate, minimum and
     * maximum. Level 0 allows 3,000,000 to 5,000,000, while higher levels narrow this to 1,000,000
     * to 3,000,000.
     */
    private final ThermalCtrlPolicy[] mDefaultPolicy = new ThermalCtrlPolicy[]{
            new ThermalCtrlPolicy(0, 60, 3000000, 3000000, 5000000),
            new ThermalCtrlPolicy(1, 60, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(2, 60, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(3, 60, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(4, 60, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(5, 60, 3000000, 1000000, 3000000),
    };

    /**
     * Same as the default table except that fps drops from 60 to 30 from level 2 upward.
     */
    private final ThermalCtrlPolicy[] mCarPolicy = new ThermalCtrlPolicy[]{
            new ThermalCtrlPolicy(0, 60, 3000000, 3000000, 5000000),
            new ThermalCtrlPolicy(1, 60, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(2, 30, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(3, 30, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(4, 30, 3000000, 1000000, 3000000),
            new ThermalCtrlPolicy(5, 30, 3000000, 1000000, 3000000)
    };

    private ThermalCtrlManager(){
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static ThermalCtrlManager getInstance() {
        // Holder idiom: the instance is created on first call, and class initialisation makes that
        // thread-safe.
        return Instance.INSTANCE;
    }

    /**
     * 已连接onSourceInited处理，负责注册温控相关
     */
    public void onSourceConnected() {
        // Cleared before registering, so the first nonzero level reported is applied.
        mLastThermalLevel = 0;
        mThermalCtrlWrapper.onInit();
        mThermalCtrlWrapper.registerThermalCtrlAction(this);
        HighThermalDialogManager.getInstance().registerScreenReceiver();
    }

    /**
     * onSourceDisconnect资源断开
     */
    public void onSourceDisconnect() {
        mThermalCtrlWrapper.unregisterThermalCtrlAction(this);
        mThermalCtrlWrapper.onDeinit();
        mLastThermalLevel = 0;
        HighThermalDialogManager.getInstance().unRegisterScreenReceiver();
        // Drops a pending or delayed throttle message so no stale play broadcast follows the pause
        // sent below.
        mHandler.removeMessages(MSG_CHANGE_PLAY_STATE);
        // Sends pause directly, bypassing the throttle, and sets mLastPlayState to false.
        sendCollaborationStateChange(false);
    }

    /**
     * 获取指定温度档位的策略
     * @param thermalLevel 温度档位
     * @return 策略
     */
    public ThermalCtrlPolicy getThermalCtrlPolicy(int thermalLevel) {
        // Clamps into the table range, e.g. -2 becomes 0 and 7 becomes 5; the log shows the raw
        // value.
        int level = thermalLevel;
        if (thermalLevel <= 0) {
            level = 0;
        }

        if (thermalLevel >= 5) {
            level = 5;
        }

        Logger.info(TAG, "getThermalCtrlPolicy thermalLevel " + thermalLevel);
        SuperLauncherState newState = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        // Without a launcher state the default table is used, as for any non-car sink.
        if (newState == null) {
            return mDefaultPolicy[level];
        } else {
            return getThermalCtrlPolicyByDeviceType(newState.getSinkDeviceType(), level);
        }
    }

    private ThermalCtrlPolicy getThermalCtrlPolicyByDeviceType(int deviceType, int thermalLevel) {
        Logger.info(TAG, "deviceType: " + deviceType);

        ThermalCtrlPolicy [] thermalCtrlPolicies = null;
        // The sink type is an int compared against the CAR enum's ordinal.
        if (DeviceBasicInfo.DeviceType.CAR.ordinal() == deviceType) {
            thermalCtrlPolicies = mCarPolicy;
        } else {
            thermalCtrlPolicies = mDefaultPolicy;
        }

        return thermalCtrlPolicies[thermalLevel];
    }

    /**
     * 将当前温度对应档位策略下发
     * @param thermalLevel 温度档位
     */
    public void applyThermalCtrlPolicy(int thermalLevel) {
        // Called by onThermalLevelChange before mLastThermalLevel is updated, so the new level is
        // passed explicitly.
        ThermalCtrlPolicy thermalCtrlPolicy = getThermalCtrlPolicy(thermalLevel);
        adjustFpsAndBitrate(thermalCtrlPolicy.mFps, thermalCtrlPolicy.mBitrate,
                thermalCtrlPolicy.mMinBitrate, thermalCtrlPolicy.mMaxBitrate);
    }

    /**
     * Frame rate the sink asks for, with the bitrates of the current thermal level.
     *
     * @param fps frames per second
     */
    public void adjustFps(int fps) {
        // Keeps the bitrates of the current level but replaces the policy fps with the requested
        // one.
        ThermalCtrlPolicy thermalCtrlPolicy = getThermalCtrlPolicy(mLastThermalLevel);
        adjustFpsAndBitrate(fps, thermalCtrlPolicy.mBitrate, thermalCtrlPolicy.mMinBitrate,
                thermalCtrlPolicy.mMaxBitrate);
    }

    /**
     * applyPolicy 调节帧率
     *
     * @param intent 接收的intent
     */
    public void applyPolicy(Intent intent) {
        // Missing extras read as -1; an event of -1 falls to the default branch and does nothing.
        int type = intent.getIntExtra("event", -1);
        int virtualId = intent.getIntExtra("virtualDisplayId", -1);
        Logger.info(TAG, "applyPolicy, type :" + type + " virtualDisplayId : "
                + virtualId);

        switch (type) {
            case EVENT_PLAYING:
                // Each playing event overwrites the stored display id and reapplies the current
                // level's policy.
                mVirtualDisplayId = virtualId;
                ThermalCtrlPolicy thermalCtrlPolicy = getThermalCtrlPolicy(mLastThermalLevel);
                adjustFpsAndBitrate(thermalCtrlPolicy.mFps, thermalCtrlPolicy.mBitrate,
                        thermalCtrlPolicy.mMinBitrate, thermalCtrlPolicy.mMaxBitrate);
                mIsPlay.compareAndSet(false, true);
                sendStateChangeMessage(true);
                break;
            case EVENT_STOP:
                // A stop is honoured only for a display id at or above the stored one, e.g. stored
                // 3 ignores a stop for 2; while the stored id is -1 any stop counts.
                if (virtualId >= mVirtualDisplayId) {
                    mIsPlay.compareAndSet(true, false);
                    sendStateChangeMessage(false);
                }
                break;

            // Show and hide only request a state; they change neither the display id nor the
            // bitrate.
            case EVENT_SHOW:
                sendStateChangeMessage(true);
                break;

            case EVENT_HIDE:
                sendStateChangeMessage(false);
                break;

            default:
                break;
        }
    }

    /**
     * 重置状态，广播暂停
     */
    /**
     * The virtual display that the cast plays on, as the last play event gave it; -1 before any.
     */
    public int getVirtualDisplayId() {
        return mVirtualDisplayId;
    }

    /**
     * Broadcasts pause at once but leaves mIsPlay and queued handler messages untouched.
     */
    public void resetState() {
        sendCollaborationStateChange(false);
    }

    @Override
    public void onNormal() {
        Logger.info(TAG, "IThermalCtrlAction onNormal, mLastThermalLevel:" + mLastThermalLevel);
        // Levels 0 to 3 cancel the dialog manager's delayed runnable; levels 4 and 5 do not.
        HighThermalDialogManager.getInstance().removeDelayRunnable();
        onThermalLevelChange(0);
    }

    @Override
    public void onSightlyHot() {
        Logger.info(TAG, "IThermalCtrlAction onSightlyHot, mLastThermalLevel:" + mLastThermalLevel);
        HighThermalDialogManager.getInstance().removeDelayRunnable();
        onThermalLevelChange(1);
    }

    @Override
    public void onModerateHot() {
        Logger.info(TAG, "IThermalCtrlAction onModerateHot, mLastThermalLevel:" + mLastThermalLevel);
        HighThermalDialogManager.getInstance().removeDelayRunnable();
        onThermalLevelChange(2);
    }

    @Override
    public void onSevereHot() {
        Logger.info(TAG, "IThermalCtrlAction onSevereHot, mLastThermalLevel:" + mLastThermalLevel);
        HighThermalDialogManager.getInstance().removeDelayRunnable();
        onThermalLevelChange(3);
    }

    @Override
    public void onVeryHot() {
        Logger.info(TAG, "IThermalCtrlAction onVeryHot, mLastThermalLevel:" + mLastThermalLevel);
        onThermalLevelChange(4);
    }

    @Override
    public void onUltraHot() {
        Logger.info(TAG, "IThermalCtrlAction onUltraHot, mLastThermalLevel:" + mLastThermalLevel);
        // Checked before the level is updated, so the dialog appears only on entering level 5, not
        // on repeat callbacks at 5.
        checkShowHighThermalDialog();
        onThermalLevelChange(5);
    }
    /**
     * 记录播放状态，并触发播放状态变化处理
     *
     * @param isPlay 播放状态
     */
    private void sendStateChangeMessage(boolean isPlay) {
        // The wanted state is stored even when throttled, and the delayed message reads the latest
        // value: play at 0 s broadcasts, pause at 5 s is held, and pause goes out at 30 s.
        mIsPlay.set(isPlay);
        // 距上次变化30s后才能再次触发播放和暂停
        if (mHandler.hasMessages(MSG_CHANGE_PLAY_STATE)) {
            // 当前不允许变化，存在待处理的消息，不做额外处理
            return;
        }
        // 当前可以变化，发送handle消息
        mHandler.sendEmptyMessage(MSG_CHANGE_PLAY_STATE);
        return;
    }

    private void sendCollaborationStateChange(boolean isPlay) {
        Logger.info(TAG, "sendCollaborationStateChange :" + isPlay);
        mLastPlayState = isPlay;
        Context context = SuperLauncherConfig.getAppContext();
        Intent intent = new Intent();
        if (isPlay) {
            intent.setAction("com.huawei.ohos.collaboration.play");
        } else {
            intent.setAction("com.huawei.ohos.collaboration.pause");
        }
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, "com.huawei.android.launcher.permission.SOURCE_BUILD_SUPER_LAUNCHER");
    }

    private void checkShowHighThermalDialog() {
        if (mLastThermalLevel < 5) {
            HighThermalDialogManager.getInstance().showHighThermalDialog();
        }
    }

    private void onThermalLevelChange(int thermalLevel) {
        // While disconnected the level is not recorded, so the next callback after connecting is
        // still applied.
        if (!isSuperLauncherConnected()) {
            Logger.info(TAG, "super launcher not connect.");
            return;
        }

        if (mLastThermalLevel == thermalLevel) {
            return;
        }
        Logger.info(TAG, "onThermalLevelChange, mLastThermalLevel:" + mLastThermalLevel + " level:" + thermalLevel);
        applyThermalCtrlPolicy(thermalLevel);
        // Recorded after applying, even if no window manager was available to take it.
        mLastThermalLevel = thermalLevel;
    }

    private boolean isSuperLauncherConnected() {
        SuperLauncherState superState = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        if (superState == null || !superState.isConnected()) {
            return false;
        }
        return true;
    }

    private void adjustFpsAndBitrate(int fps, int current, int min, int max) {
        DistributedWindowManager windowManager = DistributedWindowManager.getInstance();
        // With no window manager the adjustment is silently skipped.
        if (null == windowManager) {
            return;
        }

        try {
            Logger.info(TAG, "fps:" + fps + "-cur:" + current + "-min:" + min + "-max:" + max);
            windowManager.adjustFpsAndBitrate(fps, current, min, max);
        } catch (IllegalArgumentException exception) {
            Logger.warn(TAG, "adjustFpsAndBitrate illegalArgumentException:");
        }

    }

    /**
     * Runs on the offload executor's looper, so play-state messages are processed one at a time
     * off the callers' threads.
     */
    private Handler mHandler = new Handler(Executors.OFFLOAD_EXECUTOR.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_PLAY_STATE:
                    boolean isPlay = mIsPlay.get();
                    // 当前状态与上一状态相异，才触发动作
                    if (mLastPlayState == isPlay ) {
                        return;
                    }

                    // 播放与暂停会广播
                    sendCollaborationStateChange(isPlay);

                     // 播放或暂停后，30s后触发下一次变化
                     sendEmptyMessageDelayed(MSG_CHANGE_PLAY_STATE, PAUSE_ANIMATION_TIME);
                    break;
                default:
                    Logger.warn(TAG, "unknown msg");
                    break;
            }
        }
    };

    private static class Instance {
        private static final ThermalCtrlManager INSTANCE = new ThermalCtrlManager();
    }

    /**
     * One row of a policy table; the level argument is not stored, since the row's index gives the
     * level.
     */
    private static class ThermalCtrlPolicy {
        private int mFps;
        private int mBitrate;
        private int mMinBitrate;
        private int mMaxBitrate;

        public ThermalCtrlPolicy(int level, int fps, int bitrate, int minBitrate, int maxBitrate) {
            this.mFps = fps;
            this.mBitrate = bitrate;
            this.mMinBitrate = minBitrate;
            this.mMaxBitrate = maxBitrate;
        }
    }
}
