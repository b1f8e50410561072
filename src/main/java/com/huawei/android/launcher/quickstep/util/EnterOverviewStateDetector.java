/*
 * Decides, from the touch events of one gesture, when an upward swipe has slowed or settled enough
 * to enter the recent tasks view. ACTION_DOWN resets the baseline position, time and speed. Each
 * ACTION_MOVE computes a signed speed and an acceleration against the previous event, then needs
 * the distance check, the speed check and no split mode before it returns true and tells the
 * listener.
 */
package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.MdmManager;

import java.util.Locale;

/**
 * EnterOverviewStateDetector
 */

public class EnterOverviewStateDetector {
    private static final String TAG = "EnterOverviewStateDetector ";

    /**
     * Speeds are in pixels per millisecond; a value below this means moving up faster than 1
     * px/ms.
     */
    private static final float GOTO_OVERVIEW_MIN_SPEED = -1f;
    private InputConsumer mConsumer;

    private int mScreenHeight;

    private float mLastSpeed = 0f;

    private float mLastX = 0f;

    private float mLastY = 0f;

    private long mLastTime = 0L;

    private long mLastSpeedTime = 0L;

    private OnEnterOverviewListener mListener;

    public EnterOverviewStateDetector(Context context, InputConsumer consumer) {
        // NO_OP replaces a null consumer so isFromLauncherBottom can be called without checks.
        mConsumer = consumer == null ? InputConsumer.NO_OP : consumer;
        mScreenHeight = LayoutUtil.getCacheScreenSize(context).y;
    }

    public boolean detectToOverview(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTime = ev.getEventTime();
            mLastY = ev.getY();
            mLastX = ev.getX();
            mLastSpeed = 0f;
            mLastSpeedTime = ev.getEventTime();
            return false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !MdmManager.getInstance().isRecentDisabled()) {
            float speed1 = ((ev.getY() - mLastY) / (ev.getEventTime() - mLastTime));
            float speed2 = ((ev.getX() - mLastX) / (ev.getEventTime() - mLastTime));
            float speedMove = (float) Math.sqrt(speed1 * speed1 + speed2 * speed2);
            // The magnitude includes horizontal motion, but the sign follows the vertical
            // direction only, with downward positive. Example: y going from 1000 to 900 in 20 ms
            // with no x change gives speed -5; with a previous speed of -2 the acceleration is
            // (-5+2)/20 = -0.15.
            float speed = ev.getY() > mLastY ? speedMove : -speedMove;
            float acceleration = (speed - mLastSpeed) / (ev.getEventTime() - mLastTime);
            // Records the time of the latest fast upward sample; the speed check needs more than
            // 80 ms to have passed since it.
            if (Float.compare(speed, GOTO_OVERVIEW_MIN_SPEED) <= -1) {
                mLastSpeedTime = ev.getEventTime();
            }

            mLastSpeed = speed;
            mLastY = ev.getY();
            mLastX = ev.getX();
            mLastTime = ev.getEventTime();
            boolean distance = isRecentsViewShowOfDistanceLimit(ev);
            boolean speedRange = isRecentsViewShowOfSpeedLimit(ev, acceleration, speed);
            boolean spit = LayoutUtil.isSplitMode();
            Logger.dbg(TAG, String.format(Locale.ENGLISH,
                    "detectToOverview ev=%s acceleration=%f speed=%f distance=%b, speed=%b, split=%b, listener=%s"
                    , ev, acceleration, speed, distance, speedRange, spit, mListener));
            // Returns true on every qualifying move, so the listener may be called several times
            // in one gesture.
            if (distance && speedRange && !spit) {
                if (mListener != null) {
                    mListener.onEnterOverviewChanged(true);
                }
                return true;
            }

        }
        return false;
    }

    private boolean isRecentsViewShowOfDistanceLimit(MotionEvent event) {
        return RecentsAnimUtils.withinDistanceLimitMin(mScreenHeight, event.getY());
    }

    private boolean isRecentsViewShowOfSpeedLimit(MotionEvent event, float acc, float curSpeed) {
        boolean thirdHome = TouchInteractionService.isThirdHome();
        boolean fromLauncherBottom = !thirdHome
                && mConsumer.isFromLauncherBottom();
        Launcher launcher;
        boolean appsViewVisible = !thirdHome
                && ((launcher = Launcher.getLauncher()) instanceof DrawerLauncher)
                && ((DrawerLauncher) launcher).isAppsViewVisible();
        // Passes when the gesture is accelerating (above 0.05) and not moving up faster than 5
        // px/ms, or when it is slower than 1 px/ms upward more than 80 ms after the last fast
        // sample. From the launcher bottom with the apps view visible, the first bound tightens to
        // 4. In the example above neither holds.
        if (fromLauncherBottom && appsViewVisible) {
            return (acc > 0.05f && (curSpeed > -4)) ||
                    (curSpeed > GOTO_OVERVIEW_MIN_SPEED &&
                        (event.getEventTime() - mLastSpeedTime) > 80);
        }
        return (acc > 0.05f && (curSpeed > -5)) ||
                (curSpeed > GOTO_OVERVIEW_MIN_SPEED
                        && (event.getEventTime()  - mLastSpeedTime) > 80 );
    }

    public void setListener(OnEnterOverviewListener listener) {
        this.mListener = listener;
    }

    /**
     * Monitor enter recentTasks interface listener
     */
    public interface OnEnterOverviewListener {
        void onEnterOverviewChanged(boolean flag);
    }

}
