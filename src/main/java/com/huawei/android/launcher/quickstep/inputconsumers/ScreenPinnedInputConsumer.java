/*
 * While screen pinning is active, each touch down starts the home activity and records where the
 * finger went down. At up or cancel, a swipe that left the hot area counts as one trigger. A
 * second trigger in a row stops screen pinning through the system UI proxy. Trigger state lives in
 * the TwiceSwipeHelper singleton, so it is shared beyond this instance, and a timed-out first
 * trigger is dropped at the next down.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.QuickStepContract;
import com.huawei.android.launcher.quickstep.hwext.TwiceSwipeHelper;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;

public class ScreenPinnedInputConsumer implements InputConsumer {
    private final Context mContext;
    private final ISystemUiProxy mSystemUiProxy;
    private final int mTouchSlop;

    private final PointF mDownPos = new PointF();

    public ScreenPinnedInputConsumer(Context context, ISystemUiProxy systemUiProxy) {
        mContext = context;
        mSystemUiProxy = systemUiProxy;
        // Drag slop from QuickStepContract, used for the hot-area test at the up.
        mTouchSlop = QuickStepContract.getQuickStepDragSlopPx();
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer events match no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownPos.set(event.getX(), event.getY());
                // A stale first trigger is cleared before this gesture can count, so two far-apart
                // swipes do not stop pinning.
                if (TwiceSwipeHelper.getInstance().isTriggerTimeOut()) {
                    // 超时后重置第一次手势
                    TwiceSwipeHelper.getInstance().setIsFirstTrigger(false);
                }
                ActivityUtil.startHome(mContext);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 监听UP事件
                actionUp(event);
                break;
            }
        }
    }

    /**
     * 停止屏幕固定
     */
    private void stopScreenPinning() {
        // With no proxy nothing happens; a remote failure is logged and swallowed.
        if (mSystemUiProxy == null) {
            return;
        }
        try {
            mSystemUiProxy.stopScreenPinning();
        } catch (RemoteException e) {
            Logger.err("ScreenPinnedConsumer ", "Unable to stop screen pinning ");
        }
    }

    /**
     * ACTION_UP时判断是否滑出热区，连续两次滑出则退出屏幕固定
     *
     * @param event 触摸事件
     */
    private void actionUp(MotionEvent event) {
        float displacement = event.getY() - mDownPos.y;
        boolean isMoveOutHotArea =
            RecentsAnimUtils.isMoveOutHotArea(event.getX() - mDownPos.x, displacement, mTouchSlop);
        if (!isMoveOutHotArea) {
            return;
        }

        // The second trigger clears the flag, so the next swipe starts a new two-step sequence.
        if (TwiceSwipeHelper.getInstance().getIsFirstTrigger()) {
            // 第二次 退出屏幕固定
            TwiceSwipeHelper.getInstance().setIsFirstTrigger(false);
            stopScreenPinning();
        } else {
            // 第一次触发 设置第一次触发标志位
            TwiceSwipeHelper.getInstance().setIsFirstTrigger(true);
            // Records when the first trigger happened for the timeout check at the next down.
            TwiceSwipeHelper.getInstance().setLastTriggerTime();
        }
    }

    @Override
    public int getType() {
        return 64;
    }

}
