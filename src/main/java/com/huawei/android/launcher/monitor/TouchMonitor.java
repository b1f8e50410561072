/*
 * Static logging helpers for touch input and workspace paging, plus one shared flag that records
 * whether scrolling back is allowed. dumpTouchEvent logs every non-move event with its raw screen
 * position and a landscape-without-animation check. endScroll sets the flag back to true, and
 * setCanScrollBackStatus sets it to any value.
 */
package com.huawei.android.launcher.monitor;

import android.view.MotionEvent;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A Monitor to monitor touching events and other touching behaviors
 */
public class TouchMonitor {
    private static final String TAG = "FPSMonitor ";
    /**
     * Maps masked action codes to readable labels and is filled once in the static block below.
     */
    protected static final Map<Integer, String> TOUCH = new HashMap<>(16);

    static {
        TOUCH.put(MotionEvent.ACTION_DOWN, " Event down");
        TOUCH.put(MotionEvent.ACTION_MOVE, " Event move");
        TOUCH.put(MotionEvent.ACTION_UP, " Event up");
        TOUCH.put(MotionEvent.ACTION_CANCEL, "cancel event");

        TOUCH.put(MotionEvent.ACTION_POINTER_DOWN, "pointer down event");
        TOUCH.put(MotionEvent.ACTION_POINTER_UP, "pointer up event");
        TOUCH.put(MotionEvent.ACTION_OUTSIDE, "outside event");
    }

    /**
     * call this method in onTouchEvent to log a touch event, move events are skipped
     * @param event touching motion event
     * @param type extra info to log
     */
    public static void dumpTouchEvent(MotionEvent event, Object... type) {
        if (event == null) {
            return;
        }
        int action = event.getActionMasked();
        // Move events arrive for every pointer movement during a gesture, so they are dropped to
        // keep the log short.
        if (action == MotionEvent.ACTION_MOVE) {
            return;
        }
        // Raw coordinates are relative to the screen and are truncated to int, not rounded, so
        // 10.9 logs as 10.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // True only when the launcher rotation setting is off, the display is landscape and the
        // back-home animation status is false.
        boolean isLandAndNoAnim = !Settings.getLauncherRotate() && DisplayRotationListener.isLandscape()
            && !LauncherAnimUtils.getBackHomeAnimatioStatus();
        // The extra arguments are printed as an array first, e.g. "[Workspace] ACTION_UP (540,
        // 1200), isLandAndNoAnim = false".
        Logger.info(TAG, Arrays.toString(type) + " " + MotionEvent.actionToString(action) + " (" + rawX + ", " + rawY
            + "), isLandAndNoAnim = " + isLandAndNoAnim);
    }

    public static void startScroll(boolean xMoved, boolean xPaged, int xDiff) {
        Logger.info(TAG, "startScroll xMoved = " + xMoved + "  xPaged = " + xPaged + " xDiff =  " + xDiff);
    }

    public static void endScroll() {
        Logger.info(TAG, "endScroll");
        // Ending a scroll always turns scroll-back on again, whatever setCanScrollBackStatus set
        // during the gesture.
        sIsCanScrollBack = true;
    }

    private static boolean sIsCanScrollBack = true;
    public static boolean getCanScrollBackStatus() {
        return sIsCanScrollBack;
    }

    public static void setCanScrollBackStatus(boolean isScrollBack) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "setCanScrollBackStatus isScrollBack=%b", isScrollBack));
        sIsCanScrollBack = isScrollBack;
    }

    public static void snapToPage(int whichPage, int delta, int duration) {
        // The message is passed as a lambda, so the string is built when the Logger calls it
        // rather than at this call site.
        Logger.info(() -> TAG + "snapToPage whichPage = " + whichPage + " delta = " + delta + " duration = " + duration);
    }
}
