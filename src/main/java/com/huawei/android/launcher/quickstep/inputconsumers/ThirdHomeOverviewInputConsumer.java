/*
 * Watches a touch stream and, once the finger has moved vertically by at least the system touch
 * slop, takes the pointers from other receivers and replays the gesture into the activity's drag
 * layer as if it had begun there. The first qualifying move is sent as a synthetic down so the
 * drag layer starts its own tracking, and every later event is forwarded shifted into the layer's
 * coordinates. A second pointer before tracking starts, or any up or cancel, sets mHasInvalidated,
 * and nothing in this class clears it again.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.systemui.shared.system.InputMonitorCompat;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.quickstep.ActivityControlHelper;
import com.huawei.android.launcher.views.BaseDragLayer;

/**
 * 将第三方桌面上的上滑手势转发给拖拽层
 *
 * @param <T> genericType
 */
public class ThirdHomeOverviewInputConsumer<T extends BaseDraggingActivity> implements InputConsumer {
    private final BaseDragLayer mTarget;
    private final InputMonitorCompat mInputMonitor;
    /**
     * Screen position of the drag layer, captured when tracking starts and used by sendEvent to
     * convert raw coordinates into the layer's own.
     */
    private final int[] mLocationOnScreen = new int[2];
    private final int mTouchSlop;
    private final PointF mDownPos = new PointF();
    /**
     * True from the synthetic down onward; every event is then forwarded.
     */
    private boolean mHasTrackingStarted = false;
    private boolean mHasInvalidated = false;

    /**
     * 构造方法
     *
     * @param activityControlHelper activityControlHelper
     * @param activity activity
     * @param inputMonitor inputMonitor
     */
    public ThirdHomeOverviewInputConsumer(ActivityControlHelper<T> activityControlHelper, T activity,
        InputMonitorCompat inputMonitor) {
        mTarget = activity.getDragLayer();
        mTouchSlop = ViewConfiguration.get(mTarget.getContext()).getScaledTouchSlop();
        mInputMonitor = inputMonitor;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // Once invalidated, every later event, even a new down, is ignored, so one instance serves
        // one gesture.
        if (mHasInvalidated) {
            return;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHasTrackingStarted = false;
            mDownPos.set(ev.getX(), ev.getY());
        } else if (!mHasTrackingStarted) {
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // Only vertical travel counts. For example, with a slop of 24 and a down at
                    // y=1000, a move to y=975 gives 25 and starts tracking.
                    float displacement = ev.getY() - mDownPos.y;
                    if (Math.abs(displacement) >= mTouchSlop) {
                        mTarget.getLocationOnScreen(mLocationOnScreen);
                        mInputMonitor.pilferPointers();
                        // The action is switched to DOWN for the synthetic event and restored,
                        // because the same event is forwarded again below as a move.
                        final int originalAction = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        sendEvent(ev);
                        ev.setAction(originalAction);
                        // Set after the synthetic down so sendEvent still runs
                        // onInterceptTouchEvent for it.
                        mHasTrackingStarted = true;
                    }
                } break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP: {
                    // Invalidate the consumer.
                    mHasInvalidated = true;
                } break;
                default: break;
            }
        }
        if (mHasTrackingStarted) {
            sendEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mHasInvalidated = true;
        }
    }

    private void sendEvent(MotionEvent ev) {
        final int edgeFlags = ev.getEdgeFlags();
        // tag the event with an extra edge flag while it is dispatched to the drag layer
        ev.setEdgeFlags(edgeFlags | 0x100);
        // Shifts raw screen coordinates into the drag layer's frame; undone afterwards so the
        // caller's event is left unchanged.
        ev.offsetLocation(-mLocationOnScreen[0], -mLocationOnScreen[1]);
        // Interception runs only for the synthetic down; later events go straight to onTouchEvent.
        if (!mHasTrackingStarted) {
            mTarget.onInterceptTouchEvent(ev);
        }
        mTarget.onTouchEvent(ev);
        ev.offsetLocation(mLocationOnScreen[0], mLocationOnScreen[1]);
        ev.setEdgeFlags(edgeFlags);
    }

    @Override
    public int getType() {
        return 512;
    }
}
