package com.huawei.android.launcher.exitapp;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Singleton that passes return-to-home swipe offsets to one of three ParallelConsumer strategies,
 * chosen by setConsumerType. updateReturnHomeOffsetX forwards an offset only while the
 * gesture-to-home animation is running or the animating flag is set, and not for capsule exits or
 * hotseat items. The EA consumer sets that flag, and setConsumerType and reset clear it. Log
 * output is throttled to one message per 100 ms.
 */
public class ReturnHomeParallelManager {
    private static final String TAG = "ReturnHomeParallelManager";

    /**
     * Type codes accepted by setConsumerType. Any other value, such as -1, leaves no consumer.
     */
    private static final int CONSUMER_NORMAL = 0;

    private static final int CONSUMER_EA = 1;

    private static final int CONSUMER_RT = 2;

    /**
     * mIsAnimating
     * 控制桌面X偏移方法是否执行核心流程
     */
    private boolean mIsAnimating = false;

    /**
     * Time of the last throttled log, in wall-clock milliseconds.
     */
    private long mLastLogMills = 0;

    /**
     * mConsumer
     * 当前手势滑动距离执行方案抽象
     */
    private ParallelConsumer mConsumer = null;

    /**
     * mType
     * 当前方案类型
     */
    private int mType = -1;

    private ReturnHomeParallelManager() {
    }

    public static ReturnHomeParallelManager getInstance() {
        return ReturnHomeParallelManagerSingletonHolder.INSTANCE;
    }

    public void updateReturnHomeOffsetX(int offsetX) {
        this.updateReturnHomeOffsetX(offsetX, false);
    }

    /**
     * updateReturnHomeOffsetX
     * 更新回到桌面屏幕X偏移
     *
     * @param offsetX offsetX
     * @param ignoreHotSeat 是否忽略Hotseat判断
     */
    public void updateReturnHomeOffsetX(int offsetX, boolean ignoreHotSeat) {
        // Both conditions must be false to skip. For example, after an EA update has set the flag,
        // offsets still pass once the animation ends.
        if (!AnimationManager.isAnimationRunning("gesture_to_home_anim") && !isAnimating()) {
            checkToLog("updateReturnHomeOffsetX return for not in animation");
            return;
        }

        if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
            checkToLog("updateReturnHomeOffsetX return for CapsuleAnim");
            return;
        }

        // Hotseat items get no offset unless the caller passes ignoreHotSeat as true.
        if (isHotSeatIcon() && !ignoreHotSeat) {
            return;
        }

        if (mConsumer != null) {
            checkToLog("updateOffset, animRunning: " + AnimationManager.isAnimationRunning("gesture_to_home_anim")
                    + ", isOffsetDoing: " + isAnimating()
                    + ", type: " + mType + " offsetX=" + offsetX);
            mConsumer.updateOffset(offsetX);
        } else {
            checkToLog("updateReturnHomeOffsetX, consumer is null");
        }
    }

    /**
     * setConsumerType
     * 根据类型设置实现方案
     *
     * @param type 设置类型
     * @param caller 调用者
     */
    public void setConsumerType(int type, String caller) {
        // Cleared even when the type does not change, so every call restarts gating from the
        // animation state alone.
        setIsAnimating(false);
        // 类型相同时不重复创建
        if (mType != type) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "setConsumerType: type=%s caller=%s", type, caller));
            mType = type;
            // A new consumer instance replaces the old one, so a NormalParallelConsumer's stored
            // offset is lost when the type changes.
            switch (type) {
                case CONSUMER_EA:
                    mConsumer = new EaParallelConsumer();
                    break;
                case CONSUMER_RT:
                    mConsumer = new RtParallelConsumer();
                    break;
                case CONSUMER_NORMAL:
                    mConsumer = new NormalParallelConsumer();
                    break;
                default:
                    mConsumer = null;
                    break;
            }
        }
    }

    /**
     * reset
     * 重置状态
     */
    public void reset() {
        // Passing -1 drops the consumer, so later offsets log "consumer is null" until a type is
        // set again.
        setConsumerType(-1, "reset");
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().setIsMovedX(false);
        }
    }

    /**
     * isHotSeatIcon
     * 判断当前动画是否为hotSeat区域上的动画
     *
     * @return boolean
     */
    private boolean isHotSeatIcon() {
        ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getAnimationInfo();
        // True only when animation info and its item are present and the item's container equals
        // -101.
        return info != null
                && info.getInfo() != null
                && info.getInfo().getContainer() == -101L;
    }

    private void checkToLog(String msg) {
        long current = System.currentTimeMillis();
        // Logs at most once per 100 ms. A message 60 ms after the last one logged is dropped, and
        // one at 120 ms is logged.
        if ((current - mLastLogMills) > 100L) {
            Logger.info(TAG, msg);
            mLastLogMills = current;
        }
    }

    public ParallelConsumer getConsumer() {
        return mConsumer;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void setIsAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
    }

    private static class ReturnHomeParallelManagerSingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which makes creation lazy and
         * thread-safe without locking.
         */
        static final ReturnHomeParallelManager INSTANCE = new ReturnHomeParallelManager();
    }
}
