/*
 * Classifies a one-finger drag on a launcher icon into a swipe type and records its touch trace,
 * then turns that trace and classification into JSON-like report strings. Events pass through
 * onTouchEvent. ACTION_DOWN resets the per-gesture state and records the first point. Each move
 * updates displacement, velocity and angle, may start dragging, adds a trace point and
 * reclassifies the swipe. The three report methods read this accumulated state, so they must run
 * after the gesture's events and before the next ACTION_DOWN clears it; mIsReported limits the
 * swipe report to one per gesture.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.unihome.UniHomeLauncherPolicy;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AbilityFormSwipeDetector extends SwipeDetector {
    private static final String TAG = "AbilityFormSwipeDetector ";

    /**
     * The SWIPE_* codes become the "type" field of the swipe report. Their values do not follow
     * declaration order: 6 is declared before 3, 4 and 5.
     */
    private static final int WRONG_SWIPE_TYPE = -1;

    private static final int SWIPE_UP = 0;
    private static final int SWIPE_RIGHT_UP = 1;
    private static final int SWIPE_RIGHT_DOWN = 2;
    private static final int SWIPE_RELEASE_OUTSIDE_OF_HOT_AREA = 6;
    private static final int SWIPE_DOWN = 3;
    private static final int SWIPE_NO_REGULAR = 4;
    private static final int SWIPE_INIT = 5;
    private static final int SWIPE_NOT_OVER_THE_MIN_ANGLE = 7;

    /**
     * Compact "[x, y, ms]" points for event 888. The list is cleared on ACTION_DOWN, after each
     * call report, and when more than 40 points have piled up.
     */
    private List<String> mTracePointList = new ArrayList<>(32);

    /**
     * Detailed points holding x, y, angle in degrees, linear displacement, velocity, active slop,
     * slop and ms. Only the first 20 go into event 895.
     */
    private List<String> mSwipeTracePointList = new ArrayList<>(32);

    /**
     * In radians, produced by atan of a non-negative ratio, so it stays in [0, π/2).
     */
    private double mSwipeAngle;

    /**
     * Between calls this holds the elapsedRealtime of the previous trace point; inside
     * reportTracePoint it briefly holds the delta.
     */
    private long mTimesStamp = 0;

    private int mTracePointIndex = 0;

    private float mLinearDisplacement;

    private float mMinMoveDisplacement;

    private float mMoveDisplacement;

    private float mMoveVelocity;

    private float mActiveTouchSlop;

    private int mSwipeType = WRONG_SWIPE_TYPE;

    /**
     * Latch: once the angle reaches the threshold, setSwipeType keeps using its second branch for
     * the rest of the gesture, even if the angle drops back.
     */
    private boolean mIsAngleSatisfied = false;

    private boolean mIsMinAngleSatisfied = false;

    private boolean mIsReported = false;

    // whether the touch position is outside of the hot area
    private boolean mIsPositionOutsideOfHotArea = false;

    /**
     *  construct function
     * @param context context
     * @param listener  listener
     * @param dir dir
     * @param swipeAngleThreshold swipeAngleThreshold
     * @param displacementThreshold displacementThreshold
     */
    public AbilityFormSwipeDetector(Context context, Listener listener, Direction dir, double swipeAngleThreshold,
        float[] displacementThreshold) {
        super(context, listener, dir, swipeAngleThreshold);
        // displacementThreshold needs at least three entries, in this order: minimum one-axis
        // displacement, linear displacement, velocity. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        mMinMoveDisplacement = displacementThreshold[0];
        mMoveDisplacement = displacementThreshold[1];
        mMoveVelocity = displacementThreshold[2];
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return true;
        }

        // Every non-null event is passed to reportEvent first, including moves whose pointer is
        // missing and are ignored below.
        reportEvent(ev);

        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener sees the raw up/cancel event before the base class processes it.
                mListener.handleTouchEventReport(ev);
                processActionUp(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                processActionDown(ev);
                // initActionDown runs after processActionDown, so the reset happens once the down
                // state is set and the down point becomes trace point zero.
                initActionDown(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerUpIndex = ev.getActionIndex();
                int pointerUpId = ev.getPointerId(pointerUpIndex);

                if (pointerUpId == mActivePointerId) {
                    // Pick a new pointer to pick as the active pointer.
                    int newPointerIndex = pointerUpIndex == 0 ? 1 : 0;
                    // Shifts mDownPos so the down-to-last offset is kept for the new pointer.
                    // Example: down (100,500), last (100,300), new pointer at (200,320) gives down
                    // (200,520) and last (200,320), so the displacement stays -200.
                    mDownPos.set(ev.getRawX(newPointerIndex) - (mLastPos.x - mDownPos.x),
                        ev.getRawY(newPointerIndex) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getRawX(newPointerIndex), ev.getRawY(newPointerIndex));
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // The active pointer is not in this event, so the move is skipped without updating
                // any state.
                if (pointerIndex == -1) {
                    return true;
                }
                handleEventActionMove(ev, pointerIndex);
                break;
            default:
                break;
        }
        return true;
    }

    private void handleEventActionMove(MotionEvent ev, int pointerIndex) {
        // Linear and one-axis displacements are measured from mDownPos, and velocity from
        // mLastPos. mLastPos is only updated at the end, so this order must be kept.
        computeLinerDisplacement(ev, pointerIndex);
        mDisplacement = mDir.getDisplacement(ev, pointerIndex, mDownPos);
        computeVelocity(mDir.getDisplacement(ev, pointerIndex, mLastPos), ev.getEventTime());
        // Dragging can only start while the touch is inside the hot area. Once dragging has
        // started, leaving the area does not stop it here.
        if (!mIsPositionOutsideOfHotArea && mState != ScrollState.DRAGGING) {
            if (shouldScrollStart(ev, pointerIndex)) {
                setState(ScrollState.DRAGGING);
            }
        }
        // The angle needs the mDisplacement computed above, and setSwipeType needs both the angle
        // and the velocity, so these calls must come after those updates.
        computeSwipeAngle(ev, pointerIndex);
        reportTracePoint(ev);
        setSwipeType();
        if (mState == ScrollState.DRAGGING && isPositiveOk()) {
            reportDragging();
        }
        mLastPos.set(ev.getRawX(pointerIndex), ev.getRawY(pointerIndex));
        mVelocityTracker.addMovement(ev);
    }

    // calculate Linear Displacement of swipe from the down position
    private void computeLinerDisplacement(MotionEvent ev, int pointerIndex) {
        if (ev == null) {
            return;
        }
        // Straight-line distance from the down point. Example: dx 30 and dy 40 give 50.
        float displacementX = HORIZONTAL.getDisplacement(ev, pointerIndex, mDownPos);
        float displacementY = VERTICAL.getDisplacement(ev, pointerIndex, mDownPos);
        mLinearDisplacement = (float) Math.sqrt(Math.pow(displacementX, 2) + Math.pow(displacementY, 2));
    }

    // calculate Angle of swipe , the value of SwipeAngle should be in [0,pi/2]
    private void computeSwipeAngle(MotionEvent ev, int pointerIndex) {
        if (ev == null) {
            return;
        }
        // use TouchSlop if getActiveTouchSlop is less than TouchSlop
        mActiveTouchSlop = DataProcessUtil.getMaxValue(
                mDir.getActiveTouchSlop(ev, pointerIndex, mDownPos), mTouchSlop);
        float dispY = Math.abs(mDisplacement);
        if (Float.compare(mActiveTouchSlop, 0) == 0) {
            mSwipeAngle = 0;
        }
        // Example: slop 20 and |displacement| 20 give atan(1) = π/4 (45°). Displacement 40 gives
        // about 63.4°.
        mSwipeAngle = Math.atan(dispY / mActiveTouchSlop);
    }

    private void initActionDown(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        // Clears every per-gesture field, so a new gesture never inherits the previous
        // classification, trace or report flag.
        mIsAngleSatisfied = false;
        mIsMinAngleSatisfied = false;
        mIsReported = false;
        mTracePointList.clear();
        mSwipeTracePointList.clear();
        mTimesStamp = 0;
        mLinearDisplacement = 0.0f;
        mSwipeAngle = 0;
        mTracePointIndex = 0;
        mActiveTouchSlop = 0.0f;
        mSwipeType = WRONG_SWIPE_TYPE;
        // The first point is recorded with mTracePointIndex 0, so its time field is the absolute
        // elapsedRealtime rather than a delta.
        reportTracePoint(ev);
    }

    private void setSwipeType() {
        // The linear displacement is reduced by the magnitude of the base class's
        // mSubtractDisplacement before it is compared with mMoveDisplacement.
        float subLinearDisplacement = mLinearDisplacement - Math.abs(mSubtractDisplacement);
        boolean isVelocityOk = Math.abs(mVelocity) >= mMoveVelocity;
        boolean isOneDispYOk = Math.abs(mDisplacement) >= mMinMoveDisplacement;
        boolean isLinearDispOk = Math.abs(subLinearDisplacement) >= mMoveDisplacement;
        // While the angle stays below the threshold and the latch is unset, every move classifies
        // as SWIPE_DOWN.
        if (mSwipeAngle < mSwipeAngleThreshold && !mIsAngleSatisfied) {
            // π/2 minus 45° is π/4, so any angle above 45° marks the minimum angle as satisfied.
            if (mSwipeAngle > Math.PI / 2 - Math.toRadians(45)) {
                mIsMinAngleSatisfied = true;
            }
            mSwipeType = SWIPE_DOWN;
        } else {
            mIsMinAngleSatisfied = true;
            mIsAngleSatisfied = true;
            // the velocity and y displacement met, recognized as swipe
            if (isVelocityOk && isOneDispYOk && !isLinearDispOk) {
                mSwipeType = SWIPE_UP;
            } else if (isVelocityOk && !isOneDispYOk) {
                mSwipeType = SWIPE_NO_REGULAR;
            } else if (isLinearDispOk && !isVelocityOk) {
                mSwipeType = SWIPE_RIGHT_UP;
            } else if (isLinearDispOk && isVelocityOk) {
                mSwipeType = SWIPE_RIGHT_DOWN;
            } else {
                mSwipeType = SWIPE_INIT;
            }
        }
    }

    /**
     * report data for ability form
     * @param reportDataWithSwipeInfo true indicate report swipe information
     * @return get report swipe type
     */
    public int getReportSwipeType(boolean reportDataWithSwipeInfo) {
        // Precedence is: no swipe info gives 7, then outside the hot area gives 6, otherwise the
        // stored mSwipeType is returned.
        if (!reportDataWithSwipeInfo) {
            return SWIPE_NOT_OVER_THE_MIN_ANGLE;
        }
        if (mIsPositionOutsideOfHotArea) {
            return SWIPE_RELEASE_OUTSIDE_OF_HOT_AREA;
        }
        return getSwipeType();
    }

    @Override
    protected boolean reportDragging() {
        // An unchanged displacement is skipped unless TouchInteractionService.isGoToOverView()
        // returns true.
        if (mDisplacement == mLastDisplacement && !TouchInteractionService.isGoToOverView()) {
            return true;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDrag disp=%.1f, velocity=%.1f", mDisplacement, mVelocity));
        mLastDisplacement = mDisplacement;
        float subLinearDisplacement = mLinearDisplacement - Math.abs(mSubtractDisplacement);
        // The listener receives the reduced linear displacement, the one-axis displacement and the
        // velocity, and its result is returned.
        return mListener.onDrag(subLinearDisplacement, mDisplacement, mVelocity);
    }

    // record a trace point with the time elapsed since the previous one
    private void reportTracePoint(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        // Only the first point of a trace carries mTouchSlop; every later point writes 0 in that
        // column.
        float touchSlop = mTouchSlop;
        if (mTracePointIndex == 0) {
            mTimesStamp = SystemClock.elapsedRealtime();
        } else {
            // Turns the stored previous time into a delta. Example: a first point at 10000 records
            // 10000, and a next point at 10016 records 16.
            mTimesStamp = SystemClock.elapsedRealtime() - mTimesStamp;
            touchSlop = 0.0f;
        }

        double degreeSwipeAngle = Math.toDegrees(mSwipeAngle);
        String pointFormat = "[%.1f, %.1f, %d]";
        String detailPointFormat = "[%.1f, %.1f, %.1f, %.1f, %.1f, %.1f, %.0f, %d]";
        String tracePoint = String.format(Locale.ROOT, pointFormat, ev.getRawX(), ev.getRawY(), mTimesStamp);
        String swipeTracePoint = String.format(Locale.ROOT, detailPointFormat, ev.getRawX(), ev.getRawY(),
            degreeSwipeAngle, mLinearDisplacement, mVelocity, mActiveTouchSlop, touchSlop, mTimesStamp);
        mTracePointList.add(tracePoint);
        mSwipeTracePointList.add(swipeTracePoint);
        mTracePointIndex++;
        // Stores the current time as the base for the next point's delta.
        mTimesStamp = SystemClock.elapsedRealtime();
    }

    /**
     * report call ability form data
     * @param context: context
     * @param velocity: velocity
     * @param formInfo: formInfo
     */
    public void reportDataOfCallAbilityForm(Context context, float velocity, LauncherAbilityFormInfo formInfo) {
        if (!LauncherMonitor.IS_BETA_CHINA) {
            return;
        }
        // A velocity of zero or below is treated as invalid, and nothing is reported.
        if (context == null || Float.compare(velocity, 0) <= 0 || formInfo == null) {
            Logger.info(TAG, "reportDataOfCallAbilityForm with invalid para");
            return;
        }

        // A trace of more than 40 points is dropped without reporting. Only the compact list and
        // the index are reset; the detailed list is left as it is.
        if (mTracePointIndex > 40) {
            mTracePointList.clear();
            mTracePointIndex = 0;
            Logger.info(TAG, "reportDataOfCallAbilityForm with invalid para");
            return;
        }

        String moduleName = AbilityFormReporterUtil.getModuleName(formInfo, formInfo.getIntent());
        String formName = AbilityFormReporterUtil.getFormName(formInfo, formInfo.getIntent());

        // get package name
        String packageNameChinaShop = formInfo.getInfoPackageName();

        // eventid 888 for call ability form
        String reportMsgFormat = "{\"trace\":\"%s\", \"speed\":%f,\"formId\":\"%s\", "
            + "\"moduleName\":\"%s\", \"formName\":\"%s\", \"versionCode\":\"%s\"}";
        // The array supplies values for the first five placeholders, in order: trace, speed,
        // formId, moduleName, formName.
        Object[] reportObjs = new Object[]{mTracePointList.toString(), velocity, formInfo.getFormId(),
            moduleName, formName};

        LauncherReporter.getFaVersionAndReportData(context, 888, reportMsgFormat,
            packageNameChinaShop, reportObjs);
        // Clearing after the report means the next call report starts a new trace, even within the
        // same gesture.
        mTracePointList.clear();
        mTracePointIndex = 0;
    }

    /**
     * report data for swipe
     * @param context: context
     * @param result: swipe result
     * @param responseTime: response time
     * @param view: bubble text view
     * @param reportDataWithSwipeInfo: true for report swipe information
     */
    public void reportDataOfSwipeAbilityForm(Context context, int result, String responseTime, BubbleTextView view,
        boolean reportDataWithSwipeInfo) {
        // Stops on a non-beta build, a non-UniHome policy, a null argument or an earlier report in
        // this gesture.
        if (isReportFactorNotValid(context, view)) {
            return;
        }
        int[] iconTextViewLocation = new int[2];
        // The icon's screen position is the view's screen location plus the icon bounds' top-left
        // offset inside the view.
        view.getLocationOnScreen(iconTextViewLocation);
        Rect iconRect = new Rect();
        view.getIconBounds(iconRect);
        ShortcutInfo launcherInfo = view.getInfo();
        CellNumCalculator cellCalculator = CellNumCalculator.getInstance(context);
        if (cellCalculator == null || launcherInfo == null) {
            return;
        }

        int paraNum = 16;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        String resolution = String.format(Locale.ENGLISH, "%d* %d", displayMetrics.widthPixels,
            displayMetrics.heightPixels);

        // The flag is set before the report is built, so any further call in this gesture is
        // rejected by isReportFactorNotValid.
        mIsReported = true;
        List<String> reportTracePointList = getReportSwipeTracePointList();
        int containerType = AbilityFormReporter.getInfoContainerType(launcherInfo);
        // Each of the 16 slots fills, in order, one of the 16 placeholders of reportString. Reason
        // and stayTime are -1 because they only apply to the close report.
        Object[] reportObjs = new Object[paraNum];
        reportObjs[0] = getReportSwipeType(reportDataWithSwipeInfo);
        reportObjs[1] = result;
        reportObjs[2] = reportTracePointList.toString();
        reportObjs[3] = mIsMinAngleSatisfied;
        reportObjs[4] = -1;
        reportObjs[5] = -1;
        reportObjs[6] = responseTime;
        reportObjs[7] = resolution;
        reportObjs[8] = String.format(Locale.ENGLISH, "%d* %d", cellCalculator.getCellNumX(),
            cellCalculator.getCellNumY());
        reportObjs[9] = String.format(Locale.ENGLISH, "(%d, %d)", launcherInfo.getCellX(), launcherInfo.getCellY());
        reportObjs[10] = String.format(Locale.ENGLISH, "(%d, %d)", iconTextViewLocation[0] + iconRect.left,
            iconTextViewLocation[1] + iconRect.top);
        reportObjs[11] = String.format(Locale.ENGLISH, "(%.1f, %.1f)", mDownPos.x, mDownPos.y);
        reportObjs[12] = cellCalculator.getIconSize(false);
        reportObjs[13] = view.getInfo().getInfoPackageName();
        // The time field uses elapsedRealtime, while stayTime in the close report is measured with
        // uptimeMillis.
        reportObjs[14] = SystemClock.elapsedRealtime();
        reportObjs[15] = containerType;
        String reportString = "{\"type\":%d, \"result\":%d, \"trace\":\"%s\", \"angle\":%b, \"reason\":%d, \"stayTime\":%d, "
            + "\"responseTime\":\"%s\", \"resolution\":\"%s\", \"cellLayout\":\"%s\", \"iconCell\":\"%s\", "
            + "\"iconPos\":\"%s\", \"downPos\":\"%s\", \"iconSize\":\"%s\", \"packageName\":\"%s\", \"time\":\"%s\", " + "\"containerType\":%d}";
        // Event 895 is shared with reportDataOfCloseTempAbilityForm, which uses the same 16-field
        // layout.
        LauncherReporter.reportData(context, 895, reportString, reportObjs);
    }

    /**
     * Returns true when the swipe report must be skipped; the order of checks decides which cases
     * are logged.
     */
    private boolean isReportFactorNotValid(Context context, BubbleTextView view) {
        if (!LauncherMonitor.IS_BETA_CHINA) {
            return true;
        }
        if (!(LauncherApplication.getLauncherPolicy() instanceof UniHomeLauncherPolicy)) {
            return true;
        }
        if (context == null || view == null) {
            Logger.info(TAG, "reportDataOfSwipeAbilityForm with invalid para");
            return true;
        }
        if (mIsReported) {
            Logger.info(TAG, "reportDataOfSwipeAbilityForm has reported");
            return true;
        }
        return false;
    }

    private List<String> getReportSwipeTracePointList() {
        List<String> reportTracePointList = new ArrayList<>(32);
        for (String swipeTracePoint : mSwipeTracePointList) {
            // Keeps the first 20 detailed points and stops at the 21st, so later points are never
            // reported.
            if (reportTracePointList.size() < 20) {
                reportTracePointList.add(swipeTracePoint);
            } else {
                Logger.info(TAG, "reportDataOfCallAbilityForm with too many track points");
                return reportTracePointList;
            }
        }
        return reportTracePointList;
    }

    /**
     * report data for close temp ability form
     * @param context: context
     * @param reason: reason
     * @param startTime: start time
     * @param bubbleTextView: textView
     */
    public void reportDataOfCloseTempAbilityForm(Context context, int reason, long startTime,
        BubbleTextView bubbleTextView) {
        if (!LauncherMonitor.IS_BETA_CHINA) {
            return;
        }
        if (!(LauncherApplication.getLauncherPolicy() instanceof UniHomeLauncherPolicy)) {
            return;
        }
        // A reason of -1 or a startTime of 0 counts as missing input.
        if (context == null || reason == -1 || bubbleTextView == null || startTime == 0) {
            Logger.info(TAG, "reportDataOfCloseTempAbilityForm with invalid para");
            return;
        }
        ShortcutInfo launcherInfo = bubbleTextView.getInfo();
        if (launcherInfo == null) {
            Logger.info(TAG, "reportDataOfCloseTempAbilityForm with invalid shortcutInfo");
            return;
        }
        int paraNum = 16;
        Object[] reportObjs = new Object[paraNum];
        int containerType = AbilityFormReporter.getInfoContainerType(launcherInfo);
        // startTime must come from SystemClock.uptimeMillis, or stayTime will be meaningless.
        long stayTime = SystemClock.uptimeMillis() - startTime;
        // Type 8 lies outside the SWIPE_* codes and marks a close event. Fields that don't apply
        // here are passed as null.
        reportObjs[0] = 8;
        reportObjs[1] = -1;
        reportObjs[2] = null;
        reportObjs[3] = mIsMinAngleSatisfied;
        reportObjs[4] = reason;
        reportObjs[5] = stayTime;
        reportObjs[6] = null;
        reportObjs[7] = null;
        reportObjs[8] = null;
        reportObjs[9] = null;
        reportObjs[10] = null;
        reportObjs[11] = String.format(Locale.ENGLISH, "(%.1f, %.1f)", mDownPos.x, mDownPos.y);
        reportObjs[12] = null;
        reportObjs[13] = launcherInfo.getInfoPackageName();
        reportObjs[14] = SystemClock.elapsedRealtime();
        reportObjs[15] = containerType;
        String reportFormat = "{\"type\":%d, \"result\":%d, \"trace\":\"%s\", \"angle\":%b, \"reason\":%d, "
            + "\"stayTime\":%d, \"responseTime\":\"%s\", \"resolution\":\"%s\", \"cellLayout\":\"%s\", "
            + "\"iconCell\":\"%s\", \"iconPos\":\"%s\", \"downPos\":\"%s\", \"iconSize\":\"%s\", "
            + "\"packageName\":\"%s\", \"time\":\"%s\", \"containerType\":%d}";
        LauncherReporter.reportData(context, 895, reportFormat, reportObjs);
    }

    public boolean getIsPositionOutsideOfHotArea() {
        return mIsPositionOutsideOfHotArea;
    }

    public int getSwipeType() {
        return mSwipeType;
    }

    /**
     * Callers set this flag; it blocks dragging from starting in handleEventActionMove and turns
     * the report type into 6.
     */
    public void setIsPositionOutsideOfHotArea(boolean isPositionOutsideOfHotArea) {
        this.mIsPositionOutsideOfHotArea = isPositionOutsideOfHotArea;
    }
}
