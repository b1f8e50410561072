/*
 * Feeds touch events on one dock icon to a DockListener. Each event first goes through the base
 * swipe detector. DOWN, MOVE, and UP or CANCEL then map to onDragStart, onDrag and onDragEnd,
 * passing the icon given at construction. Every call returns true.
 */
package com.huawei.android.launcher.productive.dock.detector;

import android.content.Context;
import android.view.MotionEvent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.abilityform.AbilityFormSwipeDetector;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.utils.Logger;

/**
 * Select App icon in dock bar to drag event intercept.
 *
 */
public class PcDockSwipeDetector extends AbilityFormSwipeDetector {
    private DockListener mDockListener;
    private BubbleTextView mIcon;

    public PcDockSwipeDetector(Context context, SwipeDetector.Listener listener, DockListener dockListener,
            BubbleTextView bubbleTextView) {
        super(context, listener, SwipeDetector.VERTICAL, 0.0, new float[]{0.0f, 0.0f, 0.0f});
        mDockListener = dockListener;
        mIcon = bubbleTextView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is still reported as handled, without reaching the base detector or the
        // listener.
        if (event == null) {
            return true;
        }

        // The base detector sees every event before the listener does; its return value is
        // ignored.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Logger.info("PcDockSwipeDetector ", "onTouchEvent ACTION_DOWN event:" + event + " icon:" + mIcon);
                mDockListener.onDragStart(event, mIcon);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.info("PcDockSwipeDetector ", "onTouchEvent ACTION_MOVE event:" + event + " icon:" + mIcon);
                mDockListener.onDrag(event, mIcon);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled the same as UP, so an interrupted gesture still ends the drag.
            case MotionEvent.ACTION_CANCEL:
                Logger.info("PcDockSwipeDetector ", "onTouchEvent ACTION_CANCEL ACTION_UP" + " event:" + event + " icon:" + mIcon);
                mDockListener.onDragEnd(event, mIcon);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Callbacks receive the raw MotionEvent plus the icon the detector was built for, so one
     * listener can serve several icons.
     */
    public interface DockListener {
        void onDragStart(MotionEvent event, BubbleTextView icon);

        void onDrag(MotionEvent event, BubbleTextView icon);

        void onDragEnd(MotionEvent event, BubbleTextView icon);
    }
}
