/*
 * Collects one navigation gesture's touch data and outcome flags, then sends them as a single JSON
 * event through LauncherReporter. setGestureEvent records the down, move and up or cancel samples,
 * and other launcher code fills in the result through the setters while the gesture plays out.
 * reportGesture sends the report only once both down and up samples exist. It then clears the
 * per-gesture state so the next gesture starts empty. A separate buffer, filled by addInputEvent
 * and drained by reportRecentsSlide, builds a second report about sliding in the recents view.
 */
package com.huawei.android.launcher.report;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gesture Reporter
 */
public class GestureReporter {
    /**
     * Serialized move samples, capped at 100 by addGestureMoveEvent; later moves in the same
     * gesture are dropped.
     */
    private List<JSONObject> mGestureMovePoints = new ArrayList<>(32);

    /**
     * Copy of the up or cancel event, made with MotionEvent.obtain, kept only so reportGesture can
     * read its source and tool type.
     */
    private MotionEvent mGestureMotionEvent;

    private JSONObject mGestureDownEvent;

    private JSONObject mGestureUpEvent;

    private String mUpVelocity;

    /**
     * Wall-clock time of the last down, used by setFirstFrameDelayTime. resetGestureReportData
     * does not clear it, so it keeps the previous down time until the next down.
     */
    private long mGestureDownTime = 0L;

    private boolean mIsHiplayAvailable = false;

    /**
     * Set by setHiplayAndRegion and not reset between gestures, so the last region given is
     * reported again.
     */
    private Rect mHotZone = new Rect();

    private boolean mIsMultiWindow = false;

    private boolean mIsQuickSwitchGesture = false;

    private boolean mIsGestureToHome = false;

    private boolean mIsReachedThreshold = false;

    private boolean mIsToRecents = false;

    private long mFirstFrameDelayTime = 0L;

    private int mFirstFrameBottom = 0;

    /**
     * While true, needReport declines to report but keeps the collected data, so a later
     * reportGesture call can send it once this flag is cleared.
     */
    private boolean mIsNeedWithFirstFrame = false;

    /**
     * Text "x,y" samples for the recents slide report, capped at 100 entries per touch sequence.
     */
    private List<String> mInputEventList = new ArrayList<>(100);

    /**
     * Set by a down in addInputEvent and cleared on overflow or after a report. It gates whether
     * reportRecentsSlide sends anything.
     */
    private boolean mIsNeedReportRecensSlide = false;

    public GestureReporter() {
        Logger.verbose("GestureReporter");
    }

    public void reportGesture(Context context) {
        if (!needReport(context)) {
            return;
        }

        StringBuilder configStr = new StringBuilder(8);
        // Packs five feature flags into a digit string in this fixed order, for example gesture
        // nav on, horizontal switch off, indicator on, single hand on, hiplay off gives "10110".
        configStr.append(GestureUtil.isGestureNav() ? "1" : "0")
                 .append(RecentsAnimUtils.isSupportHorizontalSwitch() ? "1" : "0")
                 .append(LauncherAnimUtils.isDisplayIndicator() ? "1" : "0")
                 .append(SingleHandManager.getInstance().isSingleHandAvailable() ? "1" : "0")
                 .append(mIsHiplayAvailable ? "1" : "0");

        int deviceType = 0;
        // Device type stays 0 when no up or cancel was recorded; otherwise it is the raw input
        // source bitmask of that event.
        if (mGestureMotionEvent != null) {
            deviceType = mGestureMotionEvent.getSource();
            // A mouse-source event whose first pointer is a finger is treated as a touchpad, so
            // touchpad swipes are told apart from real mouse input.
            if (deviceType == InputDevice.SOURCE_MOUSE
                    && mGestureMotionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                // touchpad
                deviceType = InputDevice.SOURCE_TOUCHPAD;
            }
        }

        int orientation = DisplayRotationListener.isLandscape()
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        boolean singleHand = SingleHandManager.getInstance().isSingleHandMode();
        int displayMode = getDisplayMode();
        JSONArray actionMove = addMoveEventString();
        // Screen height from this size also feeds the first-frame offset in the result object.
        Point point = LayoutUtil.getScreenSize(context, false, true);
        String resolution = String.valueOf(point.x) + "x" + String.valueOf(point.y);
        JSONObject result = addGestureResultString(point.y);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("config", configStr);
            jsonObj.put("orientation", orientation);
            jsonObj.put("split", mIsMultiWindow);
            jsonObj.put("small", singleHand);
            jsonObj.put("resolution", resolution);
            jsonObj.put("hotzone", mHotZone.toShortString());
            jsonObj.put("foldexpand", displayMode);
            // The nested events are stored as JSON strings rather than objects, so the receiver
            // gets serialized text inside the outer object.
            jsonObj.put("action_down", (mGestureDownEvent != null) ? mGestureDownEvent.toString() : null);
            jsonObj.put("action_move", actionMove.toString());
            jsonObj.put("action_up", (mGestureUpEvent != null) ? mGestureUpEvent.toString() : null);
            jsonObj.put("result", result.toString());
            jsonObj.put("device_type", deviceType);
            // The id is offset by a fixed base inside LauncherReporter before sending.
            LauncherReporter.reportDataByJsonObject(context, 880, jsonObj);
        } catch (JSONException e) {
            Logger.err("GestureReporter ", "reportHomeGesture exception");
        }
        // Reset runs even when building the JSON failed, so a broken gesture is never reported
        // twice.
        resetGestureReportData();
    }

    private int getDisplayMode() {
        // Returns -1 for non-foldable devices, 1 for a foldable in full display mode and 0 for a
        // folded one.
        return FoldDeviceManager.isFoldable()
                ? (FoldDeviceManager.isFullDisplayMode() ? 1 : 0)
                : -1;
    }

    private boolean needReport(Context context) {
        // Each rejecting branch clears state so stale samples do not leak into the next gesture,
        // except the first-frame wait below.
        if (!LauncherMonitor.IS_BETA_CHINA) {
            resetGestureReportData();
            return false;
        }

        if (context == null) {
            resetGestureReportData();
            Logger.err("GestureReporter ", "context is null");
            return false;
        }

        if (mGestureDownEvent == null) {
            Logger.info("GestureReporter ", "needReport down event is null");
            resetGestureReportData();
            return false;
        }

        if (mGestureUpEvent == null) {
            Logger.info("GestureReporter ", "needReport up event is null");
            resetGestureReportData();
            return false;
        }

        if (mIsNeedWithFirstFrame) {
            return false;
        }

        return true;
    }

    /**
     * Derives the outcome codes. noHomeReason is 0 when the gesture went home. Otherwise it is 2,
     * raised to 3 if the threshold was reached, and to 4 if it also went to recents; for example
     * not home, threshold reached and not to recents gives 3.
     */
    private JSONObject addGestureResultString(int screenHeight) {
        int noHomeReason = 0;
        if (!mIsGestureToHome) {
            noHomeReason = 2;
            if (mIsReachedThreshold) {
                noHomeReason = 3;
                if (mIsToRecents) {
                    noHomeReason = 4;
                }
            }
        }

        int otherGesture = mIsQuickSwitchGesture ? 1 : 0;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("home", (mIsGestureToHome) ? 1 : 0);
            jsonObj.put("no_home_reason", noHomeReason);
            jsonObj.put("other_gesture", otherGesture);
            jsonObj.put("first_frame_delay", mFirstFrameDelayTime);
            // Distance from the screen bottom to the first frame's bottom, for example height 2340
            // and bottom 2000 gives 340; 0 means no first frame bottom was recorded.
            jsonObj.put("first_frame_offset",
                    mFirstFrameBottom == 0 ? 0 : screenHeight - mFirstFrameBottom);
        } catch (JSONException e) {
            Logger.err("GestureReporter ", "addGestureResultString exception");
        }
        return jsonObj;
    }

    /**
     * Builds {speed?, ts, x, y} with coordinates truncated to int and ts in the event's uptime
     * clock. A null event gives an empty object.
     */
    private JSONObject convertEventToJson(MotionEvent event, boolean needSpeed) {
        if (event == null) {
            Logger.err("GestureReporter ", "convertEventToJson event is null");
            return new JSONObject();
        }

        JSONObject eventObj = new JSONObject();
        try {
            // Speed is only attached to the up or cancel event, so setGestureUpSpeed must run
            // before setGestureEvent receives that event.
            if (needSpeed) {
                eventObj.put("speed", mUpVelocity);
            }
            eventObj.put("ts", event.getEventTime());
            eventObj.put("x", (int) event.getX());
            eventObj.put("y", (int) event.getY());
        } catch (JSONException e) {
            Logger.err("GestureReporter ", String.format(Locale.ENGLISH,
                    "convertEventToJson exception. %d", event.getAction()));
        }
        return eventObj;
    }

    private JSONArray addMoveEventString() {
        // Copies the buffered samples into a fresh array so the buffer can be cleared after
        // reporting without touching the output.
        if (mGestureMovePoints == null || mGestureMovePoints.size() <= 0) {
            return new JSONArray();
        }

        JSONArray jsonArray = new JSONArray();
        for (JSONObject jsonObject : mGestureMovePoints) {
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    private void resetGestureReportData() {
        mUpVelocity = "";
        mIsHiplayAvailable = false;
        mIsMultiWindow = false;
        mGestureDownEvent = null;
        mGestureUpEvent = null;
        mGestureMovePoints.clear();
        mIsQuickSwitchGesture = false;
        mIsGestureToHome = false;
        mIsReachedThreshold = false;
        mFirstFrameDelayTime = 0L;
        mFirstFrameBottom = 0;
        mIsNeedWithFirstFrame = false;
        mIsToRecents = false;
        mGestureMotionEvent = null;
    }

    /**
     * Dispatches on the full action value, so pointer-down and pointer-up of extra fingers fall
     * into the default branch and are ignored.
     */
    public void setGestureEvent(MotionEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mGestureDownEvent = convertEventToJson(event, false);
                // Wall-clock capture, not the event's uptime timestamp, so first-frame times
                // passed in later must use the same clock.
                mGestureDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGestureUpEvent = convertEventToJson(event, true);
                mGestureMotionEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                addGestureMoveEvent(event);
                break;
            default:
                break;
        }
    }

    public void setGestureUpSpeed(float velocityX, float velocityY) {
        // Velocities are truncated and joined with a bar, for example 1200.7 and -350.2 give
        // "1200|-350".
        mUpVelocity = String.valueOf((int) velocityX) + '|' + String.valueOf((int) velocityY);
    }

    private void addGestureMoveEvent(MotionEvent event) {
        final int maxPointSize = 100;
        if (mGestureMovePoints.size() >= maxPointSize) {
            return;
        }
        JSONObject point = convertEventToJson(event, false);
        mGestureMovePoints.add(point);
    }

    /**
     * recents Slide Param
     */
    public static class RecentsSlideParam {
        /**
         * Plain holder filled through chained setters and read directly by reportRecentsSlide;
         * unset points are reported as empty strings.
         */
        private Point mStartPoint;
        private Point mVelocity;
        private float mOffset;
        private int mPages;
        private float mFinalX;

        public RecentsSlideParam setStartPoint(Point startPoint) {
            this.mStartPoint = startPoint;
            return this;
        }

        public RecentsSlideParam setVelocity(Point velocity) {
            this.mVelocity = velocity;
            return this;
        }

        public RecentsSlideParam setOffset(float offset) {
            this.mOffset = offset;
            return this;
        }

        public RecentsSlideParam setPages(int pages) {
            this.mPages = pages;
            return this;
        }

        public RecentsSlideParam setFinalX(float finalX) {
            this.mFinalX = finalX;
            return this;
        }
    }

    /**
     * RecentsView Report
     *
     * @param recentsSlideParam Recents Slide Param
     */
    public void reportRecentsSlide(RecentsSlideParam recentsSlideParam) {
        // Every call drains the input buffer, whether or not it reports, so samples never carry
        // over into the next slide.
        Launcher launcher = Launcher.getLauncher();
        if (mIsNeedReportRecensSlide && launcher != null && recentsSlideParam != null) {
            StringBuilder inputEvents = new StringBuilder(128);
            // Samples are joined with spaces, leaving a trailing space, for example "10.0,20.0
            // 12.0,25.0 ".
            for (String inputEvent : mInputEventList) {
                inputEvents.append(inputEvent).append(" ");
            }
            String velocityPoint = "";
            if (recentsSlideParam.mVelocity != null) {
                velocityPoint = recentsSlideParam.mVelocity.x + "," + recentsSlideParam.mVelocity.y;
            }
            String startPoint = "";
            if (recentsSlideParam.mStartPoint != null) {
                startPoint = recentsSlideParam.mStartPoint.x + "," + recentsSlideParam.mStartPoint.y;
            }
            LauncherReporter.reportData(launcher, 892,
                    "{\"input\":\"%s\", \"velocity\":\"%s\", \"offset\":%f," +
                    " \"pages\":%d, \"start\":\"%s\", \"finalX\":%f}",
                    inputEvents.toString(), velocityPoint, recentsSlideParam.mOffset,
                    recentsSlideParam.mPages, startPoint, recentsSlideParam.mFinalX);
            mInputEventList.clear();
            mIsNeedReportRecensSlide = false;
            return;
        }
        mInputEventList.clear();
    }

    /**
     * Add InputEvent
     *
     * @param event MotionEvent
     */
    public void addInputEvent(MotionEvent event) {
        if (event == null) {
            return;
        }
        // A down starts a new sequence: it enables reporting and discards earlier samples before
        // the down itself is stored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsNeedReportRecensSlide = true;
            mInputEventList.clear();
        }
        int maxPointSize = 100;
        // Overflow past 100 samples disables this sequence's report instead of sending a truncated
        // one; the flag comes back only on the next down.
        if (mInputEventList.size() >= maxPointSize) {
            mIsNeedReportRecensSlide = false;
            return;
        }
        mInputEventList.add(event.getX() + "," + event.getY());
    }

    public void setFirstFrameBottom(float bottom) {
        mFirstFrameBottom = (int) bottom;
    }

    public void setFirstFrameDelayTime(long time) {
        // The delay is computed only when both times are positive, for example a down at 1000 and
        // a frame at 1045 give 45; otherwise it is 0.
        if (time > 0L && mGestureDownTime > 0L) {
            mFirstFrameDelayTime = time - mGestureDownTime;
        } else {
            mFirstFrameDelayTime = 0L;
        }
    }

    public void setGestureToHome(boolean isHome) {
        mIsGestureToHome = isHome;
    }

    public void setHiplayAndRegion(boolean hiplay, Rect region) {
        mIsHiplayAvailable = hiplay;
        mHotZone = region;
    }

    public void setIsMultiWindow(boolean isMulti) {
        mIsMultiWindow = isMulti;
    }

    public void setIsQuickSwitchGesture(boolean isQuick) {
        mIsQuickSwitchGesture = isQuick;
    }

    public void setIsReachedThreshold(boolean isReached) {
        mIsReachedThreshold = isReached;
    }

    public void setIsToRecents(boolean isToRecents) {
        mIsToRecents = isToRecents;
    }

    public void setNeedWithFirstFrame(boolean need) {
        mIsNeedWithFirstFrame = need;
    }
}
