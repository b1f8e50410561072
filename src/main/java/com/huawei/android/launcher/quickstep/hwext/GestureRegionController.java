/*
 * Decides which navigation gesture a touch in the bottom swipe strip starts, and keeps that
 * strip's bounds current. initTouchBounds builds the strip from the real display size, cuts the
 * notch side in landscape rotations and pushes it to the input monitor. It runs again when the
 * notch switch or the hot-zone secure setting changes. onTouchEvent sorts the first event of a
 * gesture by x into single-hand, quick slide-out or home/task-list, and keeps the down point for
 * the non-home cases. The next event's direction then decides whether the gesture came from a
 * corner. The bounds pass and touch sorting share the strip, mIsLandscape, mSideWidth and
 * mRoConfSideWidth, so touches before a successful initTouchBounds see an empty strip and zero
 * widths.
 */
package com.huawei.android.launcher.quickstep.hwext;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.systemui.shared.system.InputMonitorCompat;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.quickstep.OverviewInteractionState;
import com.huawei.android.launcher.quickstep.SysUiNavigationMode;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.io.ResourceUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureRegionController implements HwNotchUtils.NotchChangeListener {
    private static final String TAG = "GestureRegionController";
    private static final String TAG_EXT = "GestureExt ";

    /**
     * Start-up types returned by checkStartupTarget and kept in mStartUpType; START_INVALID means
     * no gesture is tracked, and each left/right pair selects which corner-angle test the next
     * event gets.
     */
    private static final int START_INVALID = 0;
    private static final int START_SINGLE_HAND_LEFT = 1;
    private static final int START_QUICK_SLIDE_OUT_LEFT = 2;
    private static final int START_HOME_TASK_LIST = 3;
    private static final int START_QUICK_SLIDE_OUT_RIGHT = 4;
    private static final int START_SINGLE_HAND_RIGHT = 5;

    /**
     * Secure setting holding a JSON object with portrait, landscape and navbar strings; it is both
     * observed for rebuilds and parsed for the side width.
     */
    private static final String GESTURE_BOTTOM_HOT_ZONE = "famanager_entry_height_width";
    private static final String GESTURE_PORTRAIT_HOT_ZONE_KEY = "portrait";
    private static final String GESTURE_LANDSCAPE_HOT_ZONE_KEY = "landscape";
    private static final String GESTURE_NAVBAR_HOT_ZONE_KEY = "navbar";

    private static final String ANDROIDHWEXT_GESTURE_NAV_BOTTOM_WINDOW_HEIGHT = "gesture_nav_bottom_window_height";
    private static final String ANDROIDHWEXT_GESTURE_NAV_CURVED_OFFSET = "gesture_nav_curved_offset";
    private static final String ANDROID_GESTURE_NAV_BOTTOM_SIDE_WIDTH = "gesture_nav_bottom_side_width";
    private static final String ANDROIDHWEXT_LOWERCASE = "androidhwext";
    private static final String ANDROID_LOWERCASE = "android";

    private final Context mContext;
    private final OverviewInteractionState mOverviewInteractionState;
    /**
     * Current gesture strip in display pixels; empty until initTouchBounds succeeds, and its width
     * and height drive the zone checks.
     */
    private final Rect mSwipeTouchRegion = new Rect();
    private InputMonitorCompat mInputMonitorCompat;
    /**
     * Width in pixels of each side zone that can start a quick slide-out, set during
     * getGestureSwipeRect.
     */
    private int mSideWidth;
    private boolean mIsLandscape;
    /**
     * Non-null only while a non-home start is tracked; the next event is then tested for a corner
     * swipe.
     */
    private Point mDownPosition = null;
    private int mStartUpType = START_INVALID;
    private QuickSlideOutController mQuickSlideOutController;
    /**
     * Extra width from the layout config, added to both single-hand zones and, in landscape, to
     * the strip height.
     */
    private int mRoConfSideWidth;
    /**
     * Result of the last corner test; it stays set until resetGestureFromCorner is called.
     */
    private boolean mIsGestureFromCorner;

    public GestureRegionController(Context context, OverviewInteractionState overviewInteractionState) {
        mContext = context;
        mOverviewInteractionState = overviewInteractionState;
        HwNotchUtils.getInstance(context).addNotchChangeListener(this);
        mQuickSlideOutController = new QuickSlideOutController(context);
        // Field initializers run before this body, so mServiceCenterHotZoneObserver already exists
        // when it is registered here.
        registerContentObserver(context);
    }

    private void registerContentObserver(Context mContext) {
        Uri uri = Settings.Secure.getUriFor(GESTURE_BOTTOM_HOT_ZONE);
        // Passing true for descendants means changes to URIs below the setting's URI also trigger
        // a rebuild.
        ContentObserverUtil.registerContentObserver(mContext.getContentResolver(), uri, true,
                mServiceCenterHotZoneObserver);
    }

    /**
     * init touch region.
     *
     * @param mode Mode
     */
    public void initTouchBounds(SysUiNavigationMode.Mode mode) {
        // With no context or a mode without gestures, the previous strip and monitor region stay
        // as they were.
        if (mContext == null || !mode.hasGestures()) {
            return;
        }
        // This call also refreshes mIsLandscape and mSideWidth; null means size and orientation
        // disagreed twice, and nothing else is updated.
        Rect swipeTouchRegion = getGestureSwipeRect();
        if (swipeTouchRegion == null) {
            return;
        }
        mRoConfSideWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();

        // Example: bottom height 60 px in landscape with curved offset 10 and side width 20 gives
        // 90, so on a 2400x1080 display the top becomes 1080 - 90 = 990.
        int windowHeight = getBottomHeight();
        if (mIsLandscape && mRoConfSideWidth > 0) {
            windowHeight += getCurvedOffset() + mRoConfSideWidth;
        }
        swipeTouchRegion.top = swipeTouchRegion.bottom - windowHeight;
        // In double-screen mode the left edge moves by the same offset that fitPoint later
        // subtracts from touch x.
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isDoubleScreenMode()) {
            swipeTouchRegion.left += FoldableState.getCoordinateOffsetInDoubleScreenMode();
        }
        int sideWidth2Dp = ViewUtils.px2dip(mContext, mSideWidth);
        mSwipeTouchRegion.set(swipeTouchRegion);
        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.setMonitorRegion(new Region(swipeTouchRegion));
        }
        Logger.info(TAG_EXT, String.format(Locale.ENGLISH,
                "initTouchBounds region=%s, mSideWidth=%d, mIsLand=%b, sideWidthTodp=%d mInputMonitorCompat=%s",
                mSwipeTouchRegion, mSideWidth, mIsLandscape, sideWidth2Dp, mInputMonitorCompat));
    }

    private Rect getGestureSwipeRect() {
        DefaultDisplay.Info defaultDisplayInfo = DefaultDisplay.INSTANCE.get(mContext).getInfo();
        Point realSize = new Point();
        defaultDisplayInfo.getRealSize(realSize);
        // Orientation is read with the size each time because isSizeError compares the two.
        mIsLandscape = DefaultDisplay.INSTANCE.get(mContext).isLandscape();
        // query once more if the size does not match the orientation
        if (isSizeError(realSize)) {
            defaultDisplayInfo = DefaultDisplay.INSTANCE.get(mContext).getInfo();
            defaultDisplayInfo.getRealSize(realSize);
            mIsLandscape = DefaultDisplay.INSTANCE.get(mContext).isLandscape();
            // A second mismatch gives up and returns null instead of building a strip for the
            // wrong orientation.
            if (isSizeError(realSize)) {
                Logger.warn(TAG,
                        String.format(Locale.ENGLISH, "initTouchBounds mIsLandscape=%b realSize=%s", mIsLandscape,
                                realSize));
                return null;
            }
        }

        // Starts as the whole display; initTouchBounds keeps the bottom edge and recomputes the
        // top.
        Rect swipeTouchRegion = new Rect(0, 0, realSize.x, realSize.y);
        boolean isSwitchOpen = HwNotchUtils.getInstance(mContext).isDisplayNotchSwitchOpen();
        int notchHeight = HwNotchUtils.getInstance(mContext).getNotchHeight();
        int rotation = defaultDisplayInfo.getRotation();
        // With the notch switch open, the notch height is cut from the side it sits on: the left
        // for ROTATION_90, the right for ROTATION_270; other rotations keep the full width.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (isSwitchOpen) {
                    swipeTouchRegion.left += notchHeight;
                }
                break;
            case Surface.ROTATION_270:
                if (isSwitchOpen) {
                    swipeTouchRegion.right -= notchHeight;
                }
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                break;
        }
        // Must follow the mIsLandscape update above, since the hot-zone width depends on
        // orientation.
        mSideWidth = getBottomSideWidth(realSize.x);
        return swipeTouchRegion;
    }

    private boolean isSizeError(Point realSize) {
        // Error when landscape is reported but width is below height, or portrait with width above
        // height; a square size never counts as an error.
        return (mIsLandscape && realSize.x < realSize.y) || (!mIsLandscape && realSize.x > realSize.y);
    }

    private int getBottomHeight() {
        // The vendor framework's dimension is absent here: the app's own of the same name.
        return ResourceUtil.getDimenByName(ANDROIDHWEXT_GESTURE_NAV_BOTTOM_WINDOW_HEIGHT,
                mContext.getResources(), mContext.getPackageName());
    }

    private int getBottomSideWidth(int displayWidth) {
        return getHotZoneValue(displayWidth);
    }

    /**
     * Read from the androidhwext package, while getBottomHeight reads the app's own resources.
     */
    private int getCurvedOffset() {
        return ResourceUtil.getDimenByName(ANDROIDHWEXT_GESTURE_NAV_CURVED_OFFSET,
                mContext.getResources(), ANDROIDHWEXT_LOWERCASE);
    }

    private boolean isSingleHandEnableAndAvailable() {
        return SingleHandManager.getInstance().isSingleHandAvailable();
    }

    private boolean isInSpecialMode() {
        // True when the lowest bit of the system UI state flags is set or auxiliary display mode
        // is on; either sends every touch outside the single-hand zones to home/task-list.
        return (mOverviewInteractionState.getSystemUiStateFlags() & (1)) != 0
                || FoldDeviceManager.isAuxiliaryDisplayMode();
    }

    /**
     * False after onDestroy, which clears the controller.
     */
    private boolean isSlideOutEnableAndAvailable() {
        return mQuickSlideOutController != null && mQuickSlideOutController.isSlideOutEnableAndAvailable();
    }

    /**
     * touch event.touch point may move to another display while folder device unfold from hinge(double screen)
     *
     * @param rawX raw x point
     * @return adapt x point
     */
    private int fitPoint(int rawX) {
        // Example: with an offset of 1080, raw x 1200 maps to 120 in strip coordinates.
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isDoubleScreenMode()) {
            return rawX - FoldableState.getCoordinateOffsetInDoubleScreenMode();
        }
        return rawX;
    }

    /**
     * Checks run in priority order: single-hand zones (portrait only), special mode, left
     * slide-out, right slide-out, then home/task-list; START_INVALID is never returned.
     */
    private int checkStartupTarget(int eventX) {
        int adaptX = fitPoint(eventX);
        int swipeRectWidth = mSwipeTouchRegion.width();
        // Example: a 60 px tall strip with ratio 1.4 gives 84 px, so on a 1080 px wide portrait
        // strip with no extra side width, x <= 84 is single-hand left and x >= 996 single-hand
        // right.
        int singleHandWidth = (int) (GestureConstant.BOTTOM_WINDOW_SINGLE_HAND_RATIO * mSwipeTouchRegion.height());
        Logger.info(TAG_EXT, String.format(Locale.ENGLISH,
                "check data width=%d,singleHandWidth=%d,rawAdapt=%d,sideWidth=%d,mSwipeTouchRegion=%s",
                swipeRectWidth, singleHandWidth, adaptX, mSideWidth, mSwipeTouchRegion));

        if (!mIsLandscape && isSingleHandEnableAndAvailable()) {
            if (adaptX <= singleHandWidth + mRoConfSideWidth) {
                return START_SINGLE_HAND_LEFT;
            }
            if (adaptX >= swipeRectWidth - singleHandWidth - mRoConfSideWidth) {
                return START_SINGLE_HAND_RIGHT;
            }
        }

        if (isInSpecialMode()) {
            return START_HOME_TASK_LIST;
        }
        // Comparisons are strict: with mSideWidth 48 and width 1080, x 47 is a left slide-out, x
        // 48 falls through, and the right zone starts at 1033.
        if (adaptX < mSideWidth && isSlideOutEnableAndAvailable()) {
            return START_QUICK_SLIDE_OUT_LEFT;
        }
        if (adaptX > swipeRectWidth - mSideWidth && isSlideOutEnableAndAvailable()) {
            return START_QUICK_SLIDE_OUT_RIGHT;
        }
        return START_HOME_TASK_LIST;
    }

    /**
     * on Touch Event.
     *
     * @param event MotionEvent
     * @return if consume the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Up or cancel ends tracking without consuming; the corner flag from earlier is kept.
        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            mDownPosition = null;
            mStartUpType = START_INVALID;
            return false;
        }

        // Every down reports slide-out availability together with the current strip.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean hasQuickSwitch = isSlideOutEnableAndAvailable();
            TouchInterationManager.getGestureReporter().setHiplayAndRegion(hasQuickSwitch, mSwipeTouchRegion);
        }

        // A stored down point makes this the event after the start: its direction sets the corner
        // flag, and tracking ends so later events are sorted afresh.
        if (mDownPosition != null) {
            boolean hasGestureLeft = processLeftCorner(event);
            boolean hasGestureRight = processRightCorner(event);
            mDownPosition = null;
            mStartUpType = START_INVALID;
            mIsGestureFromCorner = hasGestureLeft || hasGestureRight;
            return mIsGestureFromCorner;
        }

        int tempX = (int) event.getX();
        int tempY = (int) event.getY();
        int startUpType = checkStartupTarget(tempX);
        boolean needStart =
                startUpType == START_HOME_TASK_LIST
                        || startUpType == START_SINGLE_HAND_LEFT
                        || startUpType == START_SINGLE_HAND_RIGHT
                        || startUpType == START_QUICK_SLIDE_OUT_RIGHT
                        || startUpType == START_QUICK_SLIDE_OUT_LEFT;

        // Home/task-list is consumed at once with no down point stored, so each later event is
        // sorted by position again.
        if (startUpType == START_HOME_TASK_LIST) {
            return true;
        }
        if (needStart) {
            // Side and single-hand starts are not consumed; the down point waits for the corner
            // test on the next event.
            mDownPosition = new Point(tempX, tempY);
            Logger.info(TAG, String.format(Locale.ENGLISH, "onTouchEvent set mDownPosition=%s", mDownPosition));
            mStartUpType = startUpType;
        } else {
            Logger.info(TAG_EXT, String.format(Locale.ENGLISH, "onTouchEvent ignore gesture startUp=%d", startUpType));
        }
        return false;
    }

    public boolean isInSwipeTouchRegion(int eventX, int eventY) {
        return mSwipeTouchRegion.contains(eventX, eventY);
    }

    public boolean needMonitorSingleHandTouch(MotionEvent event) {
        // Computed before the clearing below, so an up or cancel still reports the earlier state;
        // the clear stops the following onTouchEvent from running the corner test.
        boolean monitorSingle = mDownPosition != null && isSingleHandEnableAndAvailable();
        if (event != null && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            mDownPosition = null;
        }
        return monitorSingle;
    }

    /**
     * Right-side starts count as corner gestures only for a nearly leftward move beyond 162
     * degrees either way, e.g. down (1000, 2000) to (900, 1990) gives about 174.3.
     */
    private boolean processRightCorner(MotionEvent event) {
        if (mStartUpType != START_SINGLE_HAND_RIGHT && mStartUpType != START_QUICK_SLIDE_OUT_RIGHT) {
            return false;
        }
        float angle = calculateAngle(mDownPosition, event);
        return Float.compare(Math.abs(angle), 162.0f) > 0;
    }

    /**
     * Left-side starts need a nearly rightward move under 18 degrees either way, e.g. down (100,
     * 2000) to (200, 1980) gives atan2(20, 100), about 11.3.
     */
    private boolean processLeftCorner(MotionEvent event) {
        if (mStartUpType != START_SINGLE_HAND_LEFT && mStartUpType != START_QUICK_SLIDE_OUT_LEFT) {
            return false;
        }
        float angle = calculateAngle(mDownPosition, event) ;
        return Float.compare(Math.abs(angle), 18.0f) < 0;
    }

    /**
     * Screen y grows downward, so down minus current y makes upward moves positive; atan2 yields
     * -180 to 180 degrees with 0 pointing right.
     */
    private float calculateAngle(Point downPosition, MotionEvent upEvent) {
        float angle = (float) Math
                .toDegrees(Math.atan2(downPosition.y - upEvent.getY(), upEvent.getX() - downPosition.x));
        Logger.info(TAG, String.format(Locale.ENGLISH, "calculateAngle result=%f", angle));
        return angle;
    }

    public void onDestroy() {
        HwNotchUtils.getInstance(mContext).removeNotchChangeListener(this);
        mQuickSlideOutController.onDestroy();
        mQuickSlideOutController = null;
        ContentResolver resolver = mContext.getContentResolver();
        resolver.unregisterContentObserver(mServiceCenterHotZoneObserver);
    }

    @Override
    public void onNotchSwitchChanged(boolean isOpen) {
        // isOpen is not used; the whole strip is rebuilt, which reads the notch switch again.
        initTouchBounds(SysUiNavigationMode.getMode(mContext));
    }

    /**
     * The no-argument Handler binds to the constructing thread's looper, so onChange and the
     * rebuild run on that thread.
     */
    private final ContentObserver mServiceCenterHotZoneObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "service center hot change isSelfChange=%b", selfChange));
            initTouchBounds(SysUiNavigationMode.getMode(mContext));
        }
    };

    /**
     * get Bottom HotZone Value.
     *
     * @return the bottom HotZone Value.
     */
    private int getHotZoneValue(int displayWidth) {
        // All three keys must be present, or getString throws and the default is used. Only the
        // string for the current orientation is split on commas, and its second part is read as
        // dp: portrait "12,16" gives dip2px(16), while any other part count leaves the width 0.
        String value =
                Settings.Secure.getString(mContext.getContentResolver(), GESTURE_BOTTOM_HOT_ZONE);
        int defaultWidth = 0;

        if (TextUtils.isEmpty(value)) {
            defaultWidth = getDefaultWidth(displayWidth);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(value);
                String portraitValue = jsonObject.getString(GESTURE_PORTRAIT_HOT_ZONE_KEY);
                String landscapeValue = jsonObject.getString(GESTURE_LANDSCAPE_HOT_ZONE_KEY);
                String navbarValue = jsonObject.getString(GESTURE_NAVBAR_HOT_ZONE_KEY);
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "getHotZoneValue() portraitValue=%s, landscapeValue=%s, navbarValue=%s", portraitValue,
                        landscapeValue, navbarValue));

                String[] data = null;
                if (mIsLandscape) {
                    data = landscapeValue.split(",");
                } else {
                    data = portraitValue.split(",");
                }
                // check the result is abnormal.
                if (data.length != 2) {
                    Logger.info(TAG, "The array data is abnormal.");
                } else {
                    defaultWidth = ViewUtils.dip2px(mContext, Integer.parseInt(data[1]));
                }
            } catch (JSONException e) {
                // Malformed JSON, a missing key or a non-integer second part all fall back to the
                // default width.
                defaultWidth = getDefaultWidth(displayWidth);
                Logger.info(TAG, "getHotZoneValue data parsing or numberFormat error.");
            } catch (NumberFormatException e1) {
                defaultWidth = getDefaultWidth(displayWidth);
                Logger.info(TAG, "getHotZoneValue data parsing or numberFormat error.");
            }
        }

        return defaultWidth;
    }

    private int getDefaultWidth(int displayWidth) {
        // Landscape uses a twelfth of the display width, e.g. 2400 / 12 = 200 px; portrait reads
        // gesture_nav_bottom_side_width from the android package.
        return mIsLandscape ? (displayWidth / 12)
                : ResourceUtil.getDimenByName(ANDROID_GESTURE_NAV_BOTTOM_SIDE_WIDTH, mContext.getResources(),
                        ANDROID_LOWERCASE);
    }

    /**
     * Reflects only the most recent corner test.
     */
    public boolean isGestureFromCorner() {
        return mIsGestureFromCorner;
    }

    public boolean isLandGestureRegion() {
        return mIsLandscape;
    }

    public void resetGestureFromCorner() {
        mIsGestureFromCorner = false;
    }

    public void setInputMonitorCompat(InputMonitorCompat inputMonitorCompat) {
        // Only stores the monitor; its region is set on the next initTouchBounds.
        mInputMonitorCompat = inputMonitorCompat;
    }
}
