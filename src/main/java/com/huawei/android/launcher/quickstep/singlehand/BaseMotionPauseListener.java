/*
 * Base for listeners that react when MotionSingleHandDetector reports a pause. A pause is accepted
 * only with a context, a callback registered in SingleHandManager, and lazy mode not already
 * active; the animation then starts on the main handler. Subclasses override startSingleAnim and
 * may tighten checkPause, and goSingleHand writes the chosen side to a global setting.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

/**
 * 单手切换实现类
 *
 */
public abstract class BaseMotionPauseListener implements MotionSingleHandDetector.OnMotionPauseListener {
    private static final String TAG = "BaseMotionPauseListener ";

    /**
     * Set through the subclasses' setAnimCallBack methods; may stay null.
     */
    protected SingleHandAnimCallBack mCallBack;

    protected Context mContext;

    public BaseMotionPauseListener(Context context) {
        mContext = context;
    }

    /**
     * 处理手势停顿回调
     *
     * @param pause 是否停顿
     * @param isToRight 是否移动至右侧
     */
    @Override
    public void onMotionPauseChanged(boolean pause, boolean isToRight) {
        if (checkPause(pause)) {
            Logger.info(TAG, "need go lazymode:" + isToRight);

            // Posted rather than run inline, so startSingleAnim always runs on the main executor's
            // handler.
            Executors.MAIN_EXECUTOR.getHandler().post(() -> startSingleAnim(isToRight));
        }
    }

    protected void startSingleAnim(boolean isToRight) {
        // Subclasses call this first, so the gesture flag is raised before any animation is built.
        LauncherAnimUtils.setIsSingleHandGestureDoing(true);
    }

    protected boolean checkPause(boolean pause) {
        if (mContext == null) {
            Logger.err(TAG, "checkPause mContext is null");
            return false;
        }

        if (!SingleHandManager.getInstance().isCallBackExist()) {
            Logger.warn(TAG, "checkPause no single hand callback");
            return false;
        }
        // A reported un-pause (pause false) is never acted on.
        return pause && !SingleHandVerified.isLazyMode();
    }

    /**
     * 设置进入单手模式
     * @param isRight 是否使用右手模式
     */
    void goSingleHand(boolean isRight) {
        if (mContext == null) {
            Logger.err(TAG, "goSingleHand mContext is null");
            return;
        }
        String status = isRight ? "right" : "left";
        // Stores "right" or "left" under the global key single_hand_mode.
        Settings.Global.putString(mContext.getContentResolver(), "single_hand_mode", status);
    }
}
