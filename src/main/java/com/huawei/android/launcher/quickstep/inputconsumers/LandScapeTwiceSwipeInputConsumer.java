/*
 * Shows a retry prompt when a swipe moves too far, and records this in the shared TwiceSwipeHelper
 * singleton. On DOWN it records the start point and pointer. The first MOVE that leaves the hot
 * area, with the quick-step drag slop as its size, shows a retry toast. On UP or CANCEL after such
 * a move it sets the helper's first-trigger flag and trigger time. While that flag is set, every
 * event is ignored.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.android.systemui.shared.system.QuickStepContract;
import com.huawei.android.launcher.quickstep.hwext.TwiceSwipeHelper;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;

/**
 * LandScapeTwiceSwipeInputConsumer
 */
public class LandScapeTwiceSwipeInputConsumer implements InputConsumer {
    private final PointF mDownPos = new PointF();
    private final Context mContext;
    private final int mTouchSlop;
    private int mActivePointerId;
    /**
     * Set once a move leaves the hot area. It keeps the toast to a single showing and lets
     * actionUp set the first trigger.
     */
    private boolean mPassedInitialSlop;

    /**
     * LandScapeTwiceSwipeInputConsumer
     *
     * @param base base
     */
    public LandScapeTwiceSwipeInputConsumer(Context base) {
        mContext = base;
        mTouchSlop = QuickStepContract.getQuickStepDragSlopPx();
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        // Once the helper's flag is set, every event is dropped here, including DOWN.
        if (TwiceSwipeHelper.getInstance().getIsFirstTrigger()) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos.set(event.getX(), event.getY());
                mActivePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Displacement is measured from the DOWN point using the event's default pointer
                // coordinates.
                float displacementY = event.getY() - mDownPos.y;
                float displacementX = event.getX() - mDownPos.x;
                int pointerIndex = event.findPointerIndex(mActivePointerId);

                // -1 means the pointer from DOWN is gone from this event. After the slop has been
                // passed, later moves skip the check.
                if (pointerIndex == -1 || mPassedInitialSlop) {
                    break;
                }
                if (RecentsAnimUtils.isMoveOutHotArea(displacementX, displacementY, mTouchSlop)) {
                    mPassedInitialSlop = true;
                    TwiceSwipeHelper.getInstance().showRetryToast(mContext);
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled exactly like UP.
            case MotionEvent.ACTION_CANCEL:
                actionUp(event);
                break;
            default:
        }
    }

    private void actionUp(MotionEvent event) {
        if (mPassedInitialSlop) {
            TwiceSwipeHelper.getInstance().setIsFirstTrigger(true);
            TwiceSwipeHelper.getInstance().setLastTriggerTime();
        }
    }

    @Override
    public int getType() {
        // Fixed type code; the default getName resolves it through InputConsumerHelper.
        return 64;
    }
}
