/*
 * Drives the overlay shown while a running app is dragged upward from the bottom edge, offering
 * floating, split and middle targets. A caller sends the touch stream through motionEventDown,
 * motionEventMove and motionEventUp, then setUpGone; each position is mapped to an
 * OscarWindowState, and gotoState starts value animators that scale, move, reshape and fade the
 * three OscarIconView tiles of the HwOscarWindow. Support flags from the public setters decide
 * which tiles take part and which hot regions are tested. The single shared instance holds
 * geometry derived from the current rotation, per-tile animators whose frame lambdas read mutable
 * target fields, and counters and timestamps reported when a hot region is left.
 */
package com.huawei.android.launcher.oscarwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.TaskInfoEx;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;

/**
 * OscarWindowMgr
 * oscar window manager
 */
public class OscarWindowMgr implements HwNotchUtils.NotchChangeListener {

    private static final String TAG = "OscarWindowMgr";

    /**
     * Together with the right ratio, bounds the middle hot area horizontally to x / screen width
     * in (0.359, 0.641]; with a 2000 px width that is x in (718, 1282].
     */
    private static final float MID_HOT_AREA_LEFT_RATIO = 0.359f;

    private static final float MID_HOT_AREA_RIGHT_RATIO = 0.641f;

    /**
     * Vertical bound of the middle hot area: y / screen height must be at most 0.625, and y must
     * be above 0.
     */
    private static final float MID_HOT_AREA_UP_RATIO = 0.625f;

    /**
     * Subtracted from ROUND_RECT_MAX_TRANS_RATIO; half of the 0.11 difference times the screen
     * size gives the split and middle round-rect offset, e.g. 1080 * 0.11 / 2 = 59.4 px before the
     * margin is subtracted.
     */
    private static final float ROUND_RECT_BASE_TRANS_RATIO = 0.78f;

    /**
     * Fraction of the split or middle window size that the round-rect background grows to while
     * its tile is hot.
     */
    private static final float ROUND_RECT_MAX_TRANS_RATIO = 0.89f;

    /**
     * Lower clamp for the follow-hand background scale; 1 + eased ratio * 1.4 is kept within
     * [MIN_SCALE, MAX_SCALE].
     */
    private static final float MIN_SCALE = 1.0f;

    /**
     * Upper clamp for the follow-hand background scale, and the background scale fixed on a tile
     * that turns round, so round-rect size and radius targets are divided by it.
     */
    private static final float MAX_SCALE = 2.4f;

    /**
     * Portrait vertical semi-axis of the hot ellipses as a fraction of screen height, e.g. 2400 *
     * 0.62 = 1488 px.
     */
    private static final float MID_MODE_SHAPE_HOT_Y_RATIO = 0.62f;

    /**
     * Background alpha of a shown tile that is not in its round-rect shape.
     */
    private static final float BG_ALPHA_TRANS = 0.2f;

    /**
     * Background alpha a tile fades to once it turns into its round rect.
     */
    private static final float BG_ALPHA_TRANS_TARGET = 0.5f;

    /**
     * Zero alpha, used both for icons hidden in BG_VISIBLE and for fully faded tiles.
     */
    private static final float ICON_ALPHA_TRANS = 0.0f;

    private static final float STROKE_ALPHA_TRANS = 0.0f;

    /**
     * Stroke alpha of a round-rect tile; other shown tiles use STROKE_ALPHA_TRANS, which is zero.
     */
    private static final float STROKE_ALPHA_TRANS_TARGET = 0.2f;

    /**
     * Duration in ms of every hide animation, both scale and alpha.
     */
    private static final int DELAY_200MS = 200;

    /**
     * Halving divisor for the round-rect offsets, and the exponent in the middle ellipse test.
     */
    private static final int R_HALF = 2;

    /**
     * Duration in ms of the alpha fade that runs when a gesture finishes inside a hot region.
     */
    private static final int TRANS_UP_TIME = 300;

    private static final int ALPHA_UP_TIME = 300;

    /**
     * Fraction of screen height above which icons show and follow-hand scaling starts, e.g. 0.8 *
     * 2400 = 1920 px.
     */
    private static final float SCALE_HOT_Y_RATIO = 0.8f;

    /**
     * Fraction of screen height above which backgrounds appear, e.g. 0.9 * 2400 = 2160 px; lower
     * positions leave the overlay GONE.
     */
    private static final float SHOW_BG_HOT_Y_RATIO = 0.9f;

    /**
     * Background scale at the BG_VISIBLE line; scaleBg eases it up to SCALE1 at the icon line.
     */
    private static final float SCALE0 = 0.6f;

    private static final float SCALE1 = 1.0f;

    /**
     * Full scale and full alpha; also the value recoveryShape pulls bg scale X/Y and radius scale
     * back to.
     */
    private static final float FLOAT_ICON_SHOW_SCALE_MAX = 1.0f;

    /**
     * Scale a tile shrinks to when hidden, and the icon scale while only backgrounds show.
     */
    private static final float FLOAT_ICON_SHOW_SCALE_MIN = 0.2f;

    /**
     * Zero translation, the default and clamp bound for round-rect offsets.
     */
    private static final float FLOAT_ICON_TRANS_SCALE_DEFAULT = 0.0f;

    /**
     * Minimum gap since the last vibration before entering a hot region vibrates again.
     */
    private static final long MIN_VIBRATE_INTERVAL_TIME = 500L;

    /**
     * Time a finger must stay in one region before isOneStepWindow counts it as hot.
     */
    private static final long MIN_RESPONDING_INTERVAL_TIME = 120L;

    /**
     * Durations in ms for the shape-size, radius and show-scale animators of each tile; floating
     * radius runs for 150, the rest for 300.
     */
    private static final int FLOAT_ANIMATOR_DURATION = 300;

    private static final int SPLIT_ANIMATOR_DURATION = 300;

    private static final int MID_ANIMATOR_DURATION = 300;

    private static final int FLOAT_SHAPE_DURATION = 150;

    private static final int SPLIT_SHAPE_DURATION = 300;

    private static final int MID_SHAPE_DURATION = 300;

    private static final int FLOAT_ICON_TRANS_DURATION = 300;

    private static final int SPLIT_ICON_TRANS_DURATION = 300;

    private static final int MIDDLE_ICON_TRANS_DURATION = 300;

    /**
     * Keys used to build the JSON for the middle-region reports.
     */
    private static final String PACKAGE_NAME = "PACKAGENAME";

    private static final String DURATION = "DURATION";

    private static final String TRIGGER_TIMES = "TRIGGERTIMES";

    private static final String SUCCESS = "SUCCESS";

    /**
     * Value of the primaryPosition bundle entry that isLeftRightMultiWindows counts as true.
     */
    private static final int R_TRUE = 1;

    /**
     * Region codes matched in changeState; they equal SPLIT and MIDDLE.
     */
    private static final int NUM2 = 2;

    private static final int NUM3 = 3;

    /**
     * Region codes returned by isInRegion and stored in mOscarWindowType; DEFAULT means no region.
     */
    private static final int DEFAULT = 0;

    private static final int FLOATING = 1;

    private static final int SPLIT = 2;

    private static final int MIDDLE = 3;

    // oscar window view
    private HwOscarWindow mHwOscarWindow;

    // floating view
    private OscarIconView mFloatingView;

    // split view
    private OscarIconView mSplitView;

    // Middle view
    private OscarIconView mMidView;

    /**
     * Region code the finger was last in, set by isInRegion before the dwell check, read by
     * isActionUpInHot, and reset to DEFAULT on GONE or when no region matches.
     */
    private int mOscarWindowType;

    // oscar window in mid area prompt
    private TextView mMidWindowPrompt;

    // is supporting free form or not
    private boolean isSupportFreeForm;

    // is supporting split screen or not
    private boolean isSupportSplitScreen;

    // is supporting hw middle ground or not
    private boolean isSupportsHwMiddleGround;

    // is supporting middle mode or not
    private boolean isSupportMidMode;

    // whether the floating icon is turned into a round rect
    private boolean mChange2RoundRect = false;

    // whether the split icon is turned into a round rect
    private boolean mSplitChange2RoundRect = false;

    /**
     * Whether the middle tile is in its round-rect shape; only startMidShapeAnimator switches it
     * on, and it is cleared by the gone animator and readyToShow.
     */
    private boolean mMidChange2RoundRect = false;

    /**
     * Becomes true only once the launcher supplies the overlay view; the public entry points log
     * and return while it is false.
     */
    private boolean isInit = false;

    /**
     * Current gesture state; every transition goes through gotoState.
     */
    private OscarWindowState mState = OscarWindowState.GONE;

    /**
     * Y above which tiles scale by their distance to the hot regions; equals mShowIconHotY after
     * updateLayoutParams.
     */
    private float mScaleHotY;

    /**
     * Y threshold (0.9 of height) above which the overlay is visible.
     */
    private float mShowBgHotY;

    /**
     * Y threshold (0.8 of height) above which icons are visible.
     */
    private float mShowIconHotY;

    /**
     * Target bg scale of the floating tile; the scale animator reads it on every frame, so writing
     * it mid-animation changes where that animation ends.
     */
    private float mFloatingBgScale;

    /**
     * Target icon scale of the floating tile, read each frame by the scale and shape animators.
     */
    private float mFloatingIconScale;

    private float mFloatingTransX;

    /**
     * Target vertical margin offset of the floating tile; the shape-size animator reads it every
     * frame as its end point.
     */
    private float mFloatingTransY;

    /**
     * Show or hide scale animation of the floating tile; while it runs, follow-hand setters only
     * store their targets.
     */
    private ValueAnimator mFloatingScaleAnimator;

    private ValueAnimator mFloatingAlphaAnimator;

    private ValueAnimator mSplitScaleAnimator;

    private ValueAnimator mSplitAlphaAnimator;

    private ValueAnimator mMidScaleAnimator;

    private ValueAnimator mMidAlphaAnimator;

    /**
     * Split tile bg scale target; same retargeting rule as mFloatingBgScale.
     */
    private float mSplitBgScale;

    private float mSplitIconScale;

    private float mSplitTransX;

    private float mSplitTransY;

    /**
     * Round-rect size and offset animation of the floating tile; while it runs, follow-hand scale
     * and translation writes go only to fields.
     */
    private ValueAnimator mFloatingShapeSizeAnimator;

    private ValueAnimator mSplitShapeSizeAnimator;

    /**
     * Middle tile bg scale target; same retargeting rule as the floating and split fields.
     */
    private float mMidBgScale;

    private float mMidIconScale;

    private float mMidTransX;

    private float mMidTransY;

    private ValueAnimator mMidShapeSizeAnimator;

    /**
     * Corner radius animation for the floating round rect.
     */
    private ValueAnimator mFloatingShapeRadiusAnimator;

    private ValueAnimator mSplitShapeRadiusAnimator;

    private ValueAnimator mMidShapeRadiusAnimator;

    /**
     * Fold display mode at the last geometry update; -1 until initOscarWindow reads it, so a later
     * difference triggers a rebuild.
     */
    private int mFoldDisplayMode = -1;

    /**
     * Whether the finger is already counted inside a hot region, so vibration fires once per
     * entry.
     */
    private boolean mIsInHot = false;

    /**
     * Time the finger entered its current region; 0 means no dwell timing is running.
     */
    private long mEnterHotStartMills;

    /**
     * Rotation the hot geometry was last computed for.
     */
    private int mRotation = Surface.ROTATION_0;

    private boolean isSupportLandscapeFreeForm;

    private boolean isSupportsOneStepLandscapeHwSplitScreen;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Horizontal semi-axis of the hot ellipses; half the screen width in portrait.
     */
    private float mShapeHotX;

    /**
     * Vertical semi-axis of the hot ellipses; equal to mShapeHotX in phone landscape.
     */
    private float mShapeHotY;

    /**
     * Lazily created by getInstance and cleared by release.
     */
    private static OscarWindowMgr sInstance;

    /**
     * Pad or full display flag captured at each touch down.
     */
    private boolean isDisplayLikePad = false;

    /**
     * Listeners told about rotation changes found at touch down, in insertion order.
     */
    private final List<RotationChangeListener> mRotationListeners = new ArrayList<>(8);

    /**
     * Entry and exit times of the floating, split and middle regions; differences become the
     * reported durations.
     */
    private long mEnterFloatRegion = 0;

    private long mEnterSplitRegion = 0;

    private long mExitFloatRegion = 0;

    private long mExitSplitRegion = 0;

    private long mEnterMidRegion = 0;

    private long mExitMidRegion = 0;

    /**
     * Multi-window flag from setIsMultiWindows; it hides floating and split targets and changes
     * the middle-mode and recents checks.
     */
    private boolean isMultiWindows;

    private boolean isSupportsPortraitHwSplitScreen;

    /**
     * Package of the running task at touch down, used in reports and the package exclusion in
     * isSupportFloatSplitWindow.
     */
    private String mRunningTaskPackageName;

    /**
     * Package list in List.toString form, or empty when middle mode is off or there are no tasks;
     * middle reports are sent only when it is non-empty.
     */
    private String mRunningTaskPackages;

    /**
     * Task list from touch down, counted by isMidModeTwoWindow.
     */
    private List<ActivityManagerWrapperEx.RunningTaskInfo> mRunningTasks;

    /**
     * Entries into the floating or split region during one gesture; reset only when the state
     * becomes GONE.
     */
    private int mTriggerTimes = 0;

    /**
     * Entries into the middle region during one gesture; reset with mTriggerTimes.
     */
    private int mTriggerMidTimes = 0;

    /**
     * Tries init once; getInstance tries again while isInit stays false.
     */
    private OscarWindowMgr() {
        init();
    }

    /**
     * getInstance
     *
     * @return OscarWindowMgr
     */
    public static synchronized OscarWindowMgr getInstance() {
        // The notch listener is added only when the instance is created; release removes it.
        if (sInstance == null) {
            sInstance = new OscarWindowMgr();
            HwNotchUtils.getInstance(Launcher.getLauncher()).addNotchChangeListener(sInstance);
        }
        // Retries initialization when the launcher or its overlay view was missing on an earlier
        // call.
        if (!sInstance.isInit) {
            sInstance.init();
        }
        return sInstance;
    }

    /**
     * onMotionEventDown
     *
     * @param packageName package name
     * @param runningTaskList list of running task list
     */
    public void motionEventDown(String packageName, List<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskList) {
        // Per-gesture snapshot: package and tasks feed isSupportFloatSplitWindow, isSupportMidMode
        // and the middle reports later in the gesture.
        isDisplayLikePad = Utilities.isPadOrFullDisplay();
        mRunningTaskPackageName = packageName;
        mRunningTasks = runningTaskList;
        mRunningTaskPackages = getRunningMidTaskPackageList(runningTaskList);
        // Evaluated once per touch down and cached; move and up handlers test the field rather
        // than calling the method again.
        isSupportMidMode = isSupportMidMode();
        Logger.info(TAG, "isSupportMidMode:" + isSupportMidMode);
        if (!isInit) {
            Logger.err(TAG, "motionEventDown: Not initialized.");
            return;
        }
        // Only logged; the gesture continues so middle mode can still work when floating and split
        // are off.
        if (!isSupportFloatSplitWindow()) {
            Logger.info(TAG, "motionEventDown: current task does not support free form.");
        }

        if (Launcher.getLauncher() == null) {
            Logger.warn(TAG, "motionEventDown: Launcher.getLauncher() == null");
            return;
        }
        WindowManager mWindowManager = Launcher.getLauncher().getWindowManager();
        if (mWindowManager == null) {
            Logger.warn(TAG, "motionEventDown: mWindowManager == null");
            return;
        }

        // Rotation is read from the default display here, while readyToShow takes it from the
        // recents orientation handler.
        int newRotation = DefaultDisplay.INSTANCE.get(Launcher.getLauncher())
            .getInfo()
            .getRotation();
        int newFoldDisplayMode = FoldDeviceManager.getCurrentDisPlayMode();
        boolean needRefreshHotRegion = isNeedRefreshHotRegion(newRotation);
        // Geometry is rebuilt when rotation or fold mode changed, or when the hot ellipse still
        // has the other orientation's shape; listeners are notified before the window is re-laid
        // out and hidden.
        if (mRotation != newRotation || mFoldDisplayMode != newFoldDisplayMode || needRefreshHotRegion) {
            mRotation = newRotation;
            mFoldDisplayMode = newFoldDisplayMode;
            notifyRotationListener(mRotation);
            updateWindow(mRotation, mWindowManager);
        }

        // Middle mode uses the portrait axes and skips the landscape and fold-mode cases of
        // setShapeHotXY; e.g. a 2000 x 1600 screen gives 1000 and 992.
        if (isSupportMidMode) {
            mShapeHotX = mScreenWidth * 0.5f;
            mShapeHotY = mScreenHeight * MID_MODE_SHAPE_HOT_Y_RATIO;
        } else {
            setShapeHotXY();
        }
    }

    /**
     * Builds the package string used only by the middle reports; returns empty when middle-ground
     * mode is off or the list is null or empty.
     */
    private String getRunningMidTaskPackageList(List<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskList) {
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled()) {
            return "";
        }

        if (CollectionUtil.isListEmpty(runningTaskList)) {
            return "";
        }
        List<String> pkgList = new ArrayList<>();
        for (ActivityManagerWrapperEx.RunningTaskInfo info : runningTaskList) {
            // Entries without a base activity or with an empty package are skipped; if all are
            // skipped the result is "[]", which is non-empty and still reported.
            if (info != null && info.baseActivity != null && !TextUtils.isEmpty(info.baseActivity.getPackageName())) {
                pkgList.add(info.baseActivity.getPackageName());
            }
        }
        return pkgList.toString();
    }

    /**
     * Detects a hot ellipse computed for the other orientation: portrait expects different axes,
     * landscape the equal ones from isPhoneLand. The initial zero axes force a refresh in
     * portrait, and on a pad at 90 or 270 the axes are never equal, so every touch down there
     * refreshes.
     */
    private boolean isNeedRefreshHotRegion(int rotation) {
        return ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
            && Float.compare(mShapeHotX, mShapeHotY) == 0)
            || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            && Float.compare(mShapeHotX, mShapeHotY) != 0);
    }

    /**
     * onMotionEventMove
     *
     * @param event event
     * @param rootView view
     */
    public void motionEventMove(MotionEvent event, View rootView) {
        // Events before initialization, or without a view, are dropped with a log.
        if (rootView == null || !isInit) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "motionEventMove view == null:%b,isInit:%b",
                rootView == null, isInit));
            return;
        }
        // Nothing to offer: neither floating, split nor middle is available for this task.
        if (!isSupportFloatSplitWindow() && !isSupportMidMode) {
            return;
        }
        float motionX = event.getX();
        float motionY = event.getY();
        // State first, so scaleIconFollowHand sees the state this move produced.
        changeState(motionX, motionY, false);
        scaleIconFollowHand(event);
    }

    /**
     * Maps a position to a state: hot regions win, then the height bands; isUp turns any non-hot
     * position into GONE.
     */
    private void changeState(float motionX, float motionY, boolean isUp) {
        OscarWindowState newState = OscarWindowState.GONE;
        int regionType = isInRegion(motionX, motionY);
        switch (regionType) {
            case NUM3:
                newState = OscarWindowState.IN_MID_HOT;
                break;
            case NUM2:
                newState = OscarWindowState.IN_SPILT_HOT;
                break;
            case FLOATING: // float
                newState = OscarWindowState.IN_FLOAT_HOT;
                break;
            default:
                // Outside hot regions: above the 0.9 line the backgrounds show, above the 0.8 line
                // the icons. With height 2400, y 2000 gives BG_VISIBLE, y 1500 gives ICON_VISIBLE
                // and y 2300 gives GONE.
                if (motionY < mShowBgHotY && !isUp) {
                    newState = motionY < mShowIconHotY ? OscarWindowState.ICON_VISIBLE : OscarWindowState.BG_VISIBLE;
                }
                break;
        }
        gotoState(newState);
    }

    /**
     * onMotionEventUp
     */
    public void motionEventUp(float upMotionX, float upMotionY) {
        if (!isInit) {
            Logger.err(TAG, "motionEventUp: Not initialized.");
            return;
        }

        Logger.info(TAG, "motionEventUp.....");
        // A lift outside hot regions goes to GONE; a lift inside one leaves the hot state in place
        // for setUpGone to finish.
        changeState(upMotionX, upMotionY, true);
        // Clearing the timer makes isOneStepWindow false until isInRegion sees a region change.
        mEnterHotStartMills = 0L;
    }

    /**
     * Follow-hand sizing only runs in the two visible states; hot states and GONE are driven by
     * their own animators.
     */
    private void scaleIconFollowHand(MotionEvent event) {
        if (mState == OscarWindowState.GONE || mState == OscarWindowState.IN_FLOAT_HOT
            || mState == OscarWindowState.IN_SPILT_HOT || mState == OscarWindowState.IN_MID_HOT) {
            return;
        }
        float currentX = event.getX();
        float currentY = event.getY();
        // Above the icon line, tiles return to their default margins and scale by distance to
        // their hot regions; between the two lines they slide and grow with the finger instead.
        if (currentY < mScaleHotY) {
            setFollowHandFloatingTrans(0);
            setFollowHandSplitTrans(0);
            setFollowHandMidTrans(0);
            scaleIconAndBg(currentX, currentY);
        } else if (currentY < mShowBgHotY) {
            setIconTranslation(currentY);
            scaleBg(currentY);
        }
    }

    private void setIconTranslation(float currentY) {
        // Ratio is 0 at the icon line and 1 at the bg line, eased by adjustScale; halfway gives
        // 0.5, so each tile is offset by half of its initMarginTop - defaultMarginTop.
        float ratio = adjustScale((currentY - mShowIconHotY) / (mShowBgHotY - mShowIconHotY));
        float floatTransY = ratio * (mFloatingView.getInitMarginTop() - mFloatingView.getDefaultMarginTop());
        setFollowHandFloatingTrans(floatTransY);
        float floatIncrement = mFloatingView.getInitMarginTop() - mFloatingView.getDefaultMarginTop();
        float splitIncrement = mSplitView.getInitMarginTop() - mSplitView.getDefaultMarginTop();
        // Only logs when the floating and split offsets differ; each tile still uses its own
        // offset below.
        if (Float.compare(floatIncrement, splitIncrement) != 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "setIconTranslation float init=%f default=%f, split init=%f default=%f",
                mFloatingView.getInitMarginTop(), mFloatingView.getDefaultMarginTop(),
                mSplitView.getInitMarginTop(), mSplitView.getDefaultMarginTop()));
        }
        float sliderTransY = ratio * (mSplitView.getInitMarginTop() - mSplitView.getDefaultMarginTop());
        setFollowHandSplitTrans(sliderTransY);

        if (isSupportMidMode) {
            float midTransY = ratio * (mMidView.getInitMarginTop() - mMidView.getDefaultMarginTop());
            setFollowHandMidTrans(midTransY);
        }
    }

    /**
     * Stores the target even while the shape-size animator runs, because that animator's frames
     * read mSplitTransY as their end point; the view is written directly only when it is idle.
     */
    private void setFollowHandSplitTrans(float sliderTransY) {
        this.mSplitTransY = sliderTransY;
        if (mSplitShapeSizeAnimator != null && mSplitShapeSizeAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mSplitView.getMarginTransY(), mSplitTransY) != 0) {
            mSplitView.setMarginTransY(mSplitTransY);
        }
    }

    /**
     * Middle counterpart of setFollowHandSplitTrans; does nothing unless middle mode is on.
     */
    private void setFollowHandMidTrans(float middleTransY) {
        if (!isSupportMidMode) {
            return;
        }
        this.mMidTransY = middleTransY;
        if (mMidShapeSizeAnimator != null && mMidShapeSizeAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mMidView.getMarginTransY(), mMidTransY) != 0) {
            mMidView.setMarginTransY(mMidTransY);
        }
    }

    /**
     * Floating counterpart of setFollowHandSplitTrans, with the same store-then-write rule.
     */
    private void setFollowHandFloatingTrans(float floatTransY) {
        this.mFloatingTransY = floatTransY;
        if (mFloatingShapeSizeAnimator != null && mFloatingShapeSizeAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mFloatingView.getMarginTransY(), mFloatingTransY) != 0) {
            mFloatingView.setMarginTransY(mFloatingTransY);
        }
    }

    /**
     * Eased bg scale from 0.6 at the bg line to 1.0 at the icon line; with height 2400, y 2040
     * gives size 0.5, eased 0.5, scale 0.8, applied to all three tiles.
     */
    private void scaleBg(float currentY) {
        float scaleBgSize = (mShowBgHotY - currentY) / (mShowBgHotY - mShowIconHotY);
        float scale = SCALE0 + (SCALE1 - SCALE0) * adjustScale(scaleBgSize);
        setFollowHandFloatingBgScale(scale);
        setFollowHandSplitBgScale(scale);
        setFollowHandMidBgScale(scale);
    }

    /**
     * The field is set first so a running scale animator, which reads it each frame, heads to the
     * new value; the view is written only when neither the shape nor the scale animator runs.
     * Scale type is refreshed on every call.
     */
    private void setFollowHandSplitBgScale(float newFolBgScale) {
        this.mSplitBgScale = newFolBgScale;
        setScaleType(mSplitView);
        if (mSplitShapeSizeAnimator != null && mSplitShapeSizeAnimator.isRunning()) {
            return;
        }

        if (mSplitScaleAnimator != null && mSplitScaleAnimator.isRunning()) {
            return;
        }

        if (Float.compare(mSplitView.getBgScale(), mSplitBgScale) != 0) {
            mSplitView.setBgScale(mSplitBgScale);
        }
    }

    /**
     * Same store-first rule for the split icon scale; no scale-type update is needed for icons.
     */
    private void setFollowHandSplitIconScale(float splitIconScale) {
        this.mSplitIconScale = splitIconScale;
        if (mSplitShapeSizeAnimator != null && mSplitShapeSizeAnimator.isRunning()) {
            return;
        }
        if (mSplitScaleAnimator != null && mSplitScaleAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mSplitView.getIconScale(), mSplitIconScale) != 0) {
            mSplitView.setIconScale(mSplitIconScale);
        }
    }

    /**
     * Middle counterpart of setFollowHandSplitBgScale; ignored unless middle mode is on.
     */
    private void setFollowHandMidBgScale(float midBgScale) {
        if (!isSupportMidMode) {
            return;
        }
        this.mMidBgScale = midBgScale;
        setScaleType(mMidView);
        if (mMidShapeSizeAnimator != null && mMidShapeSizeAnimator.isRunning()) {
            return;
        }

        if (mMidScaleAnimator != null && mMidScaleAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mMidView.getBgScale(), mMidBgScale) != 0) {
            mMidView.setBgScale(mMidBgScale);
        }
    }

    /**
     * Middle counterpart of setFollowHandSplitIconScale; ignored unless middle mode is on.
     */
    private void setFollowHandMidIconScale(float middleIconScale) {
        if (!isSupportMidMode) {
            return;
        }
        this.mMidIconScale = middleIconScale;
        if (mMidShapeSizeAnimator != null && mMidShapeSizeAnimator.isRunning()) {
            return;
        }
        if (mMidScaleAnimator != null && mMidScaleAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mMidView.getIconScale(), mMidIconScale) != 0) {
            mMidView.setIconScale(mMidIconScale);
        }
    }

    /**
     * Floating counterpart of setFollowHandSplitBgScale.
     */
    private void setFollowHandFloatingBgScale(float floatBgScale) {
        this.mFloatingBgScale = floatBgScale;
        setScaleType(mFloatingView);
        if (mFloatingShapeSizeAnimator != null && mFloatingShapeSizeAnimator.isRunning()) {
            return;
        }
        if (mFloatingScaleAnimator != null && mFloatingScaleAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mFloatingView.getBgScale(), mFloatingBgScale) != 0) {
            mFloatingView.setBgScale(mFloatingBgScale);
        }
    }

    /**
     * Floating counterpart of setFollowHandSplitIconScale.
     */
    private void setFollowHandFloatingIconScale(float floatIconScale) {
        this.mFloatingIconScale = floatIconScale;
        if (mFloatingShapeSizeAnimator != null && mFloatingShapeSizeAnimator.isRunning()) {
            return;
        }
        if (mFloatingScaleAnimator != null && mFloatingScaleAnimator.isRunning()) {
            return;
        }
        if (Float.compare(mFloatingView.getIconScale(), mFloatingIconScale) != 0) {
            mFloatingView.setIconScale(mFloatingIconScale);
        }
    }

    /**
     * Sizes each tile by an ellipse distance: (dx/shapeHotX)^2 + (y/shapeHotY)^2, measured from
     * the top-left corner for split, the top-right corner for floating and the top centre for
     * middle.
     */
    private void scaleIconAndBg(float currentX, float currentY) {
        // normal = (scaleHotY / shapeHotY)^2 + 1. A result above it gives ratio 0; a result of
        // exactly 1, the hot-ellipse edge, gives ratio 1; points inside give ratios above 1 that
        // the min clamps to 2.4. With scaleHotY 1920 and shapeHotY 1488, normal is about 2.665,
        // and (0, 1920) gives about 0.60.
        float normalRectXY1 = mScaleHotY * mScaleHotY / (mShapeHotY * mShapeHotY) + 1.0f;
        float result1 = currentX * currentX / (mShapeHotX * mShapeHotX) + currentY * currentY / (mShapeHotY
            * mShapeHotY);
        float scaleTime =
            Float.compare(result1, normalRectXY1) > 0 ? 0
                : (normalRectXY1 - result1) / (normalRectXY1 - 1);
        float scale = adjustScale(scaleTime);
        // Ratio 0.60 eases to about 0.64, so bg scale is 1 + 0.64 * 1.4, about 1.90, and icon
        // scale is 1 + 0.64 * 0.5 = 1.32; ratio 1 gives 2.4 and 1.5.
        float splitBgScale = Math.max(MIN_SCALE, Math.min(1.0f + scale * (MAX_SCALE - 1.0f), MAX_SCALE));
        // Passing false reverts any round-rect shape left from a hot region before follow-hand
        // scaling resumes; it is a no-op when the tile is already plain.
        startSplitShapeAnimator(false);
        setFollowHandSplitBgScale(splitBgScale);
        setFollowHandSplitIconScale(1.0f + scale * 0.5f);

        float normalRectXY = mScaleHotY * mScaleHotY / (mShapeHotY * mShapeHotY) + 1.0f;
        // Same formula with x measured from the right edge, so the floating tile grows toward the
        // top-right corner.
        float result = (currentX - mScreenWidth) * (currentX - mScreenWidth) / (mShapeHotX * mShapeHotX) + currentY * currentY / (mShapeHotY * mShapeHotY);
        float scaleRatio =
            Float.compare(result, normalRectXY) > 0 ? 0 : (normalRectXY - result)
                / (normalRectXY - 1);
        scale = adjustScale(scaleRatio);
        float floatBgScale = Math.max(MIN_SCALE, Math.min(1.0f + scale * (MAX_SCALE - 1.0f), MAX_SCALE));
        startFloatingShapeAnimator(false);
        setFollowHandFloatingBgScale(floatBgScale);
        setFollowHandFloatingIconScale(1.0f + scale * 0.5f);

        if (isSupportMidMode) {
            float midNormalRectXY = mScaleHotY * mScaleHotY / (mShapeHotY * mShapeHotY) + 1.0f;
            // Middle distance is measured from the top centre, x offset by half the screen width.
            float midResult = (float) (Math.pow(currentY / mShapeHotY, R_HALF)
                + Math.pow((currentX - mScreenWidth / 2.0f) / mShapeHotX, R_HALF));
            float scaleMidRatio = Float.compare(midResult, midNormalRectXY) > 0
                ? 0
                : (midNormalRectXY - midResult) / (midNormalRectXY - 1);
            scale = adjustScale(scaleMidRatio);
            float midBgScale = Math.max(MIN_SCALE, Math.min(1.0f + scale * (MAX_SCALE - 1.0f), MAX_SCALE));
            startMidShapeAnimator(false);
            setFollowHandMidBgScale(midBgScale);
            setFollowHandMidIconScale(1.0f + scale * 0.5f);
        }
    }

    /**
     * Eases a 0..1 ratio as 70% cosine ease-in-out plus 30% linear: 0 gives 0, 0.25 about 0.18,
     * 0.5 gives 0.5, 1 gives 1. Inputs are not clamped, so values outside [0, 1] map outside it
     * too.
     */
    private float adjustScale(float scale) {
        return ((float) (Math.cos((scale + 1.0) * Math.PI) / 2.0) + 0.5f) * 0.7f + scale * 0.3f;
    }

    /**
     * Animates the floating tile toward its round-rect size and offset, or back to plain size,
     * over 300 ms with the spring interpolator.
     */
    private void startFloatingSizeAndTransAnimator() {
        float floatBgScaleX = FLOAT_ICON_SHOW_SCALE_MAX;
        float floatBgScaleY = FLOAT_ICON_SHOW_SCALE_MAX;
        // Round-rect targets fix bg scale at 2.4 and icon scale at 1.5, then divide the size
        // targets by 2.4 so the product equals the floating size over the initial size.
        if (mChange2RoundRect) {
            mFloatingBgScale = MAX_SCALE;
            mFloatingIconScale = 1.5f;
            // Example: floating width 800 over initial bg width 100 gives 800 / 100 / 2.4, about
            // 3.33, which times 2.4 is 8.
            floatBgScaleX = mFloatingView.getFloatingWidth() / mFloatingView.getInitialBgWidth() / mFloatingBgScale;
            floatBgScaleY = mFloatingView.getFloatingHeight() / mFloatingView.getInitialBgHeight() / mFloatingBgScale;
            // Offsets are clamped so X is never positive and Y never negative.
            mFloatingTransX = Math.min(mFloatingView.getDefaultMarginHorizontal() - mFloatingView.getFloatingMargin(),
                FLOAT_ICON_TRANS_SCALE_DEFAULT);
            mFloatingTransY = Math.max(mFloatingView.getFloatingMargin() - mFloatingView.getDefaultMarginTop(),
                FLOAT_ICON_TRANS_SCALE_DEFAULT);
        } else {
            mFloatingTransX = FLOAT_ICON_TRANS_SCALE_DEFAULT;
            mFloatingTransY = FLOAT_ICON_TRANS_SCALE_DEFAULT;
        }
        // Start values are captured now, while the translation targets are read from fields on
        // every frame and can be moved by follow-hand setters.
        float defaultBgScaleX = mFloatingView.getBgScaleX();
        float defaultBgScaleY = mFloatingView.getBgScaleY();
        float defaultMarginTransX = mFloatingView.getMarginTransX();
        float defaultMarginTransY = mFloatingView.getMarginTransY();
        float finalBgScaleX = floatBgScaleX;
        float finalBgScaleY = floatBgScaleY;
        mFloatingShapeSizeAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mFloatingShapeSizeAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mFloatingView.setBgScaleX(defaultBgScaleX + (finalBgScaleX - defaultBgScaleX) * progress);
            mFloatingView.setBgScaleY(defaultBgScaleY + (finalBgScaleY - defaultBgScaleY) * progress);
            mFloatingView.setMarginTransX(defaultMarginTransX
                + (mFloatingTransX - defaultMarginTransX) * progress);
            mFloatingView.setMarginTransY(defaultMarginTransY
                + (mFloatingTransY - defaultMarginTransY) * progress);
            // Bg and icon scale also ease toward their targets within the same frame.
            adjustScaleType(mFloatingView, mFloatingBgScale, mFloatingIconScale, progress);
        });
        mFloatingShapeSizeAnimator.setInterpolator(new HwSpringInterpolator(1.0f));
        mFloatingShapeSizeAnimator.setDuration(FLOAT_ANIMATOR_DURATION);
        mFloatingShapeSizeAnimator.start();
    }

    /**
     * Split counterpart of the floating size animation, using 89% of the split size and the
     * friction curve.
     */
    private void startSplitSizeAndTransAnimator() {
        float splitBgScaleX = FLOAT_ICON_SHOW_SCALE_MAX;
        float splitBgScaleY = FLOAT_ICON_SHOW_SCALE_MAX;
        if (mSplitChange2RoundRect) {
            mSplitBgScale = MAX_SCALE;
            mSplitIconScale = 1.5f;
            // Example: split height 1200 over initial bg height 100 gives 1200 * 0.89 / 100 / 2.4
            // = 4.45.
            splitBgScaleY = mSplitView.getSplitHeight() * ROUND_RECT_MAX_TRANS_RATIO / mSplitView.getInitialBgHeight()
                / mSplitBgScale;
            splitBgScaleX = mSplitView.getSplitWidth() * ROUND_RECT_MAX_TRANS_RATIO / mSplitView.getInitialBgWidth()
                / mSplitBgScale;
            // Centres the 89% rect inside the space left by the 78% base: half the 0.11 difference
            // of the screen size, minus the tile's own margin.
            mSplitTransX = mScreenWidth * (ROUND_RECT_MAX_TRANS_RATIO - ROUND_RECT_BASE_TRANS_RATIO)
                / R_HALF - mSplitView.getDefaultMarginHorizontal();
            mSplitTransY = mScreenHeight * (ROUND_RECT_MAX_TRANS_RATIO - ROUND_RECT_BASE_TRANS_RATIO)
                / R_HALF - mSplitView.getAdjustMarginTop();
        } else {
            mSplitTransX = FLOAT_ICON_TRANS_SCALE_DEFAULT;
            mSplitTransY = FLOAT_ICON_TRANS_SCALE_DEFAULT;
        }
        float defaultSlideBgScaleX = mSplitView.getBgScaleX();
        float defaultSlideBgScaleY = mSplitView.getBgScaleY();
        float defaultSliderMarginTransX = mSplitView.getMarginTransX();
        float defaultSliderMarginTransY = mSplitView.getMarginTransY();
        float finalSplitBgScaleX = splitBgScaleX;
        float finalSplitBgScaleY = splitBgScaleY;
        mSplitShapeSizeAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mSplitShapeSizeAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mSplitView.setBgScaleX(defaultSlideBgScaleX + (finalSplitBgScaleX - defaultSlideBgScaleX) * progress);
            mSplitView.setBgScaleY(defaultSlideBgScaleY + (finalSplitBgScaleY - defaultSlideBgScaleY) * progress);
            mSplitView.setMarginTransX(defaultSliderMarginTransX
                + (mSplitTransX - defaultSliderMarginTransX) * progress);
            mSplitView.setMarginTransY(defaultSliderMarginTransY
                + (mSplitTransY - defaultSliderMarginTransY) * progress);
            adjustScaleType(mSplitView, mSplitBgScale, mSplitIconScale, progress);
        });
        mSplitShapeSizeAnimator.setInterpolator(Curves.FRICTION_CURVES);
        mSplitShapeSizeAnimator.setDuration(SPLIT_ANIMATOR_DURATION);
        mSplitShapeSizeAnimator.start();
    }

    /**
     * Middle counterpart; does nothing unless middle mode is on.
     */
    private void startMidSizeAndTransAnimator() {
        if (!isSupportMidMode) {
            return;
        }
        float splitBgScaleX = FLOAT_ICON_SHOW_SCALE_MAX;
        float splitBgScaleY = FLOAT_ICON_SHOW_SCALE_MAX;
        if (mMidChange2RoundRect) {
            mMidBgScale = MAX_SCALE;
            mMidIconScale = 1.5f;
            splitBgScaleY = mMidView.getMidHeight() * ROUND_RECT_MAX_TRANS_RATIO / mMidView.getInitialBgHeight()
                / mMidBgScale;
            splitBgScaleX = mMidView.getMidWidth() * ROUND_RECT_MAX_TRANS_RATIO
                / mMidView.getInitialBgWidth() / mMidBgScale;
            mMidTransX = mScreenWidth * (ROUND_RECT_MAX_TRANS_RATIO - ROUND_RECT_BASE_TRANS_RATIO) / R_HALF
                - mMidView.getDefaultMarginHorizontal();
            mMidTransY = mScreenHeight * (ROUND_RECT_MAX_TRANS_RATIO - ROUND_RECT_BASE_TRANS_RATIO) / R_HALF
                - mMidView.getAdjustMarginTop();
        } else {
            mMidTransX = FLOAT_ICON_TRANS_SCALE_DEFAULT;
            mMidTransY = FLOAT_ICON_TRANS_SCALE_DEFAULT;
        }

        float defaultSlideBgScaleX = mMidView.getBgScaleX();
        float defaultSlideBgScaleY = mMidView.getBgScaleY();
        float defaultSliderMarginTransX = mMidView.getMarginTransX();
        float defaultSliderMarginTransY = mMidView.getMarginTransY();
        float finalSplitBgScaleX = splitBgScaleX;
        float finalSplitBgScaleY = splitBgScaleY;
        mMidShapeSizeAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mMidShapeSizeAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mMidView.setBgScaleX(defaultSlideBgScaleX + (finalSplitBgScaleX - defaultSlideBgScaleX) * progress);
            mMidView.setBgScaleY(defaultSlideBgScaleY + (finalSplitBgScaleY - defaultSlideBgScaleY) * progress);
            mMidView.setMarginTransX(defaultSliderMarginTransX
                + (mMidTransX - defaultSliderMarginTransX) * progress);
            mMidView.setMarginTransY(defaultSliderMarginTransY
                + (mMidTransY - defaultSliderMarginTransY) * progress);
            adjustScaleType(mMidView, mMidBgScale, mMidIconScale, progress);
        });
        mMidShapeSizeAnimator.setInterpolator(Curves.FRICTION_CURVES);
        mMidShapeSizeAnimator.setDuration(MID_ANIMATOR_DURATION);
        mMidShapeSizeAnimator.start();
    }

    /**
     * Moves each scale a fraction of the remaining distance using the current value, so steps
     * compound: 1.0 toward 2.4 at progress 0.5 gives 1.7, then progress 0.6 gives 2.12, and
     * progress 1 lands on the target.
     */
    private void adjustScaleType(OscarIconView view, float bgScale, float iconScale, float progress) {
        if (view.getBgScale() != bgScale) {
            view.setBgScale(view.getBgScale() + (bgScale - view.getBgScale()) * progress);
        }
        setScaleType(view);
        if (view.getIconScale() != iconScale) {
            view.setIconScale(view.getIconScale() + (iconScale - view.getIconScale()) * progress);
        }
    }

    /**
     * A bg drawn at or above its layout size follows the layout; smaller ones are centred, e.g. bg
     * scale 0.6 with scale X 1 gives CENTER.
     */
    private void setScaleType(OscarIconView view) {
        if (view.getBgScale() * view.getBgScaleX() >= 1.0f) {
            view.setScaleType(OscarIconView.ScaleType.FOLLOW_LAYOUT);
        } else {
            view.setScaleType(OscarIconView.ScaleType.CENTER);
        }
    }

    /**
     * Switches the floating tile between plain and round-rect shape, restarting size, radius and
     * alpha animators only when the flag changes.
     */
    private void startFloatingShapeAnimator(boolean newStatus) {
        // start Animator only when status changed
        if (mChange2RoundRect == newStatus) {
            return;
        }
        mChange2RoundRect = newStatus;

        // need cancel scale animator first
        if (mChange2RoundRect && mFloatingScaleAnimator != null && mFloatingScaleAnimator.isRunning()) {
            mFloatingScaleAnimator.cancel();
        }
        cancelShapeAnimator(mFloatingShapeSizeAnimator, mFloatingShapeRadiusAnimator);
        startFloatingSizeAndTransAnimator();
        startFloatingRadiusAnimator();
        // Round rect fades to bg 0.5 and stroke 0.2; plain goes back to bg 0.2 and no stroke; the
        // icon is fully opaque either way.
        startFloatingAlphaAnimator(
            mChange2RoundRect ? BG_ALPHA_TRANS_TARGET : BG_ALPHA_TRANS,
            FLOAT_ICON_SHOW_SCALE_MAX,
            mChange2RoundRect ? STROKE_ALPHA_TRANS_TARGET : STROKE_ALPHA_TRANS,
            FLOAT_ANIMATOR_DURATION,
            new LinearInterpolator());
    }

    /**
     * Split counterpart of startFloatingShapeAnimator; its alpha fade uses 300 ms.
     */
    private void startSplitShapeAnimator(boolean newStatus) {
        // start Animator only when status changed
        if (mSplitChange2RoundRect == newStatus) {
            return;
        }
        mSplitChange2RoundRect = newStatus;

        // need cancel scale animator first
        if (mSplitChange2RoundRect && mSplitScaleAnimator != null && mSplitScaleAnimator.isRunning()) {
            mSplitScaleAnimator.cancel();
        }

        cancelShapeAnimator(mSplitShapeSizeAnimator, mSplitShapeRadiusAnimator);
        startSplitSizeAndTransAnimator();
        startSplitRadiusAnimator();
        startSplitAlphaAnimator(
            mSplitChange2RoundRect ? BG_ALPHA_TRANS_TARGET : BG_ALPHA_TRANS,
            FLOAT_ICON_SHOW_SCALE_MAX,
            mSplitChange2RoundRect ? STROKE_ALPHA_TRANS_TARGET : STROKE_ALPHA_TRANS,
            SPLIT_SHAPE_DURATION,
            new LinearInterpolator());
    }

    /**
     * Middle counterpart; ignored unless middle mode is on.
     */
    private void startMidShapeAnimator(boolean newStatus) {
        if (!isSupportMidMode) {
            return;
        }
        // start Animator only when status changed
        if (mMidChange2RoundRect == newStatus) {
            return;
        }
        mMidChange2RoundRect = newStatus;

        // need cancel scale animator first
        if (mMidChange2RoundRect && mMidScaleAnimator != null && mMidScaleAnimator.isRunning()) {
            mMidScaleAnimator.cancel();
        }

        cancelShapeAnimator(mMidShapeSizeAnimator, mMidShapeRadiusAnimator);
        startMidSizeAndTransAnimator();
        startMidRadiusAnimator();
        startMidAlphaAnimator(
            mMidChange2RoundRect ? BG_ALPHA_TRANS_TARGET : BG_ALPHA_TRANS,
            FLOAT_ICON_SHOW_SCALE_MAX,
            mMidChange2RoundRect ? STROKE_ALPHA_TRANS_TARGET : STROKE_ALPHA_TRANS,
            MID_SHAPE_DURATION,
            new LinearInterpolator());
    }

    /**
     * Either animator may be null before its first start.
     */
    private void cancelShapeAnimator(ValueAnimator sizeAnimator, ValueAnimator radiusAnimator) {
        if (sizeAnimator != null && sizeAnimator.isRunning()) {
            sizeAnimator.cancel();
        }

        if (radiusAnimator != null && radiusAnimator.isRunning()) {
            radiusAnimator.cancel();
        }
    }

    /**
     * Radius target for a round rect is final radius over initial radius over 2.4, e.g. 40 / 10 /
     * 2.4, about 1.67; the plain target is 1.
     */
    private void startFloatingRadiusAnimator() {
        float totalRadiusScale = FLOAT_ICON_SHOW_SCALE_MAX;
        if (mChange2RoundRect) {
            totalRadiusScale =
                mFloatingView.getFloatingBgFinalRadius() / mFloatingView.getBgInitialRadius() / MAX_SCALE;
        }
        // No interpolator is set, so the ValueAnimator default accelerate-decelerate curve
        // applies.
        mFloatingShapeRadiusAnimator = ValueAnimator.ofFloat(mFloatingView.getBgScaleRadius(), totalRadiusScale);
        mFloatingShapeRadiusAnimator.addUpdateListener(animation -> mFloatingView.setBgScaleRadius(
            (float) animation.getAnimatedValue()));
        mFloatingShapeRadiusAnimator.setDuration(FLOAT_SHAPE_DURATION);
        mFloatingShapeRadiusAnimator.start();
    }

    /**
     * Split counterpart of the radius animation, running 300 ms.
     */
    private void startSplitRadiusAnimator() {
        float totalRadiusScale = FLOAT_ICON_SHOW_SCALE_MAX;
        if (mSplitChange2RoundRect) {
            totalRadiusScale = mSplitView.getSplitBgFinalRadius() / mSplitView.getBgInitialRadius() / MAX_SCALE;
        }

        mSplitShapeRadiusAnimator = ValueAnimator.ofFloat(mSplitView.getBgScaleRadius(), totalRadiusScale);
        mSplitShapeRadiusAnimator.addUpdateListener(animation -> mSplitView.setBgScaleRadius(
            (float) animation.getAnimatedValue()));
        mSplitShapeRadiusAnimator.setDuration(SPLIT_SHAPE_DURATION);
        mSplitShapeRadiusAnimator.start();
    }

    /**
     * Middle counterpart; ignored unless middle mode is on.
     */
    private void startMidRadiusAnimator() {
        if (!isSupportMidMode) {
            return;
        }
        float totalRadiusScale = FLOAT_ICON_SHOW_SCALE_MAX;
        if (mMidChange2RoundRect) {
            totalRadiusScale = mMidView.getMidBgFinalRadius() / mMidView.getBgInitialRadius() / MAX_SCALE;
        }

        mMidShapeRadiusAnimator = ValueAnimator.ofFloat(mMidView.getBgScaleRadius(), totalRadiusScale);
        mMidShapeRadiusAnimator.addUpdateListener(animation -> mMidView.setBgScaleRadius(
            (float) animation.getAnimatedValue()));
        mMidShapeRadiusAnimator.setDuration(MID_SHAPE_DURATION);
        mMidShapeRadiusAnimator.start();
    }

    /**
     * Repeated states are ignored, so each transition triggers its animations and reports once.
     */
    private void gotoState(OscarWindowState newState) {
        if (newState == mState) {
            return;
        }

        OscarWindowState oldState = mState;
        mState = newState;

        Logger.info(TAG, String.format(Locale.ENGLISH,
            "gotoState: old state = %s, new state = %s", oldState, newState));

        // Leaving GONE lays out the overlay and resets the tiles before any show animation starts.
        if (oldState == OscarWindowState.GONE) { // from invisible to visible
            readyToShow();
        }
        // Clears the middle prompt text as soon as the middle hot state is left.
        if (oldState == OscarWindowState.IN_MID_HOT) {
            showMultiPrompt(false);
        }
        switch (mState) {
            case GONE:
                doGoToGoneState(oldState);
                break;
            case IN_FLOAT_HOT:
            case IN_SPILT_HOT:
            case IN_MID_HOT:
                startAnimatorWithHotArea(mState);
                break;
            case BG_VISIBLE:
                startFloatingShowAnimator();
                startSplitShowAnimator();
                startMidShowAnimator();
                break;
            case ICON_VISIBLE:
                // Refreshes the land or port split icon at each entry to ICON_VISIBLE in that
                // display mode.
                if (FoldDeviceManager.isGlobalFullDisplayMode()) {
                    updateHwOscarWindowIcon();
                }
                // The tile that was hot is skipped because scaleIconAndBg, run on the same move,
                // reverts its round shape; only the other tiles are re-shown.
                if (oldState == OscarWindowState.IN_FLOAT_HOT) {
                    startSplitShowAnimator();
                    startMidShowAnimator();
                } else if (oldState == OscarWindowState.IN_SPILT_HOT) {
                    startFloatingShowAnimator();
                    startMidShowAnimator();
                } else if (oldState == OscarWindowState.IN_MID_HOT) {
                    startFloatingShowAnimator();
                    startSplitShowAnimator();
                } else {
                    startFloatingShowAnimator();
                    startMidShowAnimator();
                    startSplitShowAnimator();
                }
                break;
            default:
                break;
        }
        // Reporting runs after the animations, with the old state for exit timing.
        reportData(oldState, mState);
    }

    /**
     * The hot tile turns into its round rect while the others hide; only the middle case shows the
     * prompt.
     */
    private void startAnimatorWithHotArea(OscarWindowState state) {
        switch (state) {
            case IN_FLOAT_HOT:
                startFloatingShapeAnimator(true);
                startSplitGoneAnimator();
                startMidGoneAnimator();
                break;
            case IN_SPILT_HOT:
                startSplitShapeAnimator(true);
                startFloatingGoneAnimator();
                startMidGoneAnimator();
                break;
            case IN_MID_HOT:
                startMidShapeAnimator(true);
                startFloatingGoneAnimator();
                startSplitGoneAnimator();
                showMultiPrompt(true);
                break;
            default:
                break;
        }
    }

    /**
     * A GONE reached from a hot state expands that tile toward its window size; otherwise all
     * tiles simply hide.
     */
    private void doGoToGoneState(OscarWindowState oldState) {
        if (oldState == OscarWindowState.IN_FLOAT_HOT) {
            // go to float
            startFloatingUpAnimator();
        } else if (oldState == OscarWindowState.IN_SPILT_HOT) {
            // go to split
            startSplitUpAnimator();
        } else if (oldState == OscarWindowState.IN_MID_HOT) {
            // go to middle
            startMidUpAnimator();
        } else {
            startFloatingGoneAnimator();
            startMidGoneAnimator();
            startSplitGoneAnimator();
        }
        // Clears the region so isActionUpInHot is false after the gesture ends.
        mOscarWindowType = DEFAULT;
    }

    /**
     * True once the finger has stayed in one region for over 120 ms; entered at t, it is false at
     * t + 100 and true at t + 130.
     */
    public boolean isOneStepWindow() {
        return mEnterHotStartMills != 0 && (System.currentTimeMillis() - mEnterHotStartMills) > MIN_RESPONDING_INTERVAL_TIME;
    }

    /**
     * Entering a region stamps its start and counts the entry; GONE sends completion reports; any
     * other state sends exit reports for the region just left.
     */
    private void reportData(OscarWindowState oldState, OscarWindowState newState) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        switch (newState) {
            case IN_FLOAT_HOT:
                mEnterFloatRegion = System.currentTimeMillis();
                // Floating and split share one counter, so it totals all entries to either during
                // the gesture.
                ++mTriggerTimes;
                break;
            case IN_SPILT_HOT:
                mEnterSplitRegion = System.currentTimeMillis();
                ++mTriggerTimes;
                break;
            case IN_MID_HOT:
                mEnterMidRegion = System.currentTimeMillis();
                ++mTriggerMidTimes;
                break;
            case GONE:
                reportDataWhenActionUp(launcher, oldState);
                break;
            default:
                reportDataWhenExitRegion(launcher, oldState);
                break;
        }
    }

    /**
     * Sends the dwell duration and entry count for the region the gesture ended in, each under its
     * own fixed report code.
     */
    private void reportDataWhenActionUp(Launcher launcher, OscarWindowState oldState) {
        if (oldState == OscarWindowState.IN_FLOAT_HOT) {
            mExitFloatRegion = System.currentTimeMillis();
            LauncherReporter.reportData(launcher, 963,
                "{\"packageName\":\"%s\", \"duration\":%d}",
                mRunningTaskPackageName, (mExitFloatRegion - mEnterFloatRegion));
            LauncherReporter.reportData(launcher, 964,
                "{\"packageName\":\"%s\", \"triggerTimes\":%d}",
                mRunningTaskPackageName, mTriggerTimes);
        } else if (oldState == OscarWindowState.IN_SPILT_HOT) {
            mExitSplitRegion = System.currentTimeMillis();
            LauncherReporter.reportData(launcher, 966,
                "{\"packageName\":\"%s\", \"duration\":%d}",
                mRunningTaskPackageName, (mExitSplitRegion - mEnterSplitRegion));
            LauncherReporter.reportData(launcher, 967,
                "{\"packageName\":\"%s\", \"triggerTimes\":%d}",
                mRunningTaskPackageName, mTriggerTimes);
        } else if (oldState == OscarWindowState.IN_MID_HOT) {
            mExitMidRegion = System.currentTimeMillis();
            if (!TextUtils.isEmpty(mRunningTaskPackages)) {
                LauncherReporter.reportData(launcher, 1160,
                    "{\"" + PACKAGE_NAME + "\":\"%s\", \"" + DURATION + "\":%d}",
                    mRunningTaskPackages, (mExitMidRegion - mEnterMidRegion));
                // Middle completion is reported with SUCCESS true; an exit without finishing
                // reports false.
                LauncherReporter.reportData(launcher, 1162,
                    "{\"" + PACKAGE_NAME + "\":\"%s\", \"" + TRIGGER_TIMES + "\":%d, \"" + SUCCESS + "\":\"%s\"}",
                    mRunningTaskPackages, mTriggerMidTimes, Boolean.TRUE.toString());
            }
        } else {
            Logger.info(TAG, "reportDataWhenActionUp() Invalid oldState.");
        }
        // Counters reset after every GONE, reported or not.
        mTriggerTimes = 0;
        mTriggerMidTimes = 0;
    }

    /**
     * Exit reports for leaving a hot region without finishing; counters are not reset here, so
     * re-entries keep adding up.
     */
    private void reportDataWhenExitRegion(Launcher launcher, OscarWindowState oldState) {
        // A floating exit is reported only when split is also available, and a split exit only
        // when floating is.
        if (oldState == OscarWindowState.IN_FLOAT_HOT && isSupportSplitScreen) {
            mExitFloatRegion = System.currentTimeMillis();
            LauncherReporter.reportData(launcher, 963,
                "{\"packageName\":\"%s\", \"duration\":%d}",
                mRunningTaskPackageName, (mExitFloatRegion - mEnterFloatRegion));
            LauncherReporter.reportData(launcher, 965,
                "{\"packageName\":\"%s\", \"triggerTimes\":%d}",
                mRunningTaskPackageName, mTriggerTimes);
        }
        if (oldState == OscarWindowState.IN_SPILT_HOT && isSupportFreeForm) {
            mExitSplitRegion = System.currentTimeMillis();
            LauncherReporter.reportData(launcher, 966,
                "{\"packageName\":\"%s\", \"duration\":%d}",
                mRunningTaskPackageName, (mExitSplitRegion - mEnterSplitRegion));
            LauncherReporter.reportData(launcher, 968,
                "{\"packageName\":\"%s\", \"triggerTimes\":%d}",
                mRunningTaskPackageName, mTriggerTimes);
        }
        // Middle exits are reported with SUCCESS false and only when the package list is
        // non-empty.
        if (oldState == OscarWindowState.IN_MID_HOT) {
            mExitMidRegion = System.currentTimeMillis();
            if (!TextUtils.isEmpty(mRunningTaskPackages)) {
                LauncherReporter.reportData(launcher, 1160,
                    "{\"" + PACKAGE_NAME + "\":\"%s\", \"" + DURATION + "\":%d}",
                    mRunningTaskPackages, (mExitMidRegion - mEnterMidRegion));
                LauncherReporter.reportData(launcher, 1162,
                    "{\"" + PACKAGE_NAME + "\":\"%s\", \"" + TRIGGER_TIMES + "\":%d, \"" + SUCCESS + "\":\"%s\"}",
                    mRunningTaskPackages, mTriggerMidTimes, Boolean.FALSE.toString());
            }
        }
    }

    /**
     * Floating is shown only when free form is supported and the device is not already in multi
     * window.
     */
    private void startFloatingShowAnimator() {
        if (!isSupportFreeForm || isMultiWindows) { // not support free form
            return;
        }
        startFloatingScaleAnimator(true);
        // In BG_VISIBLE the icon stays transparent; in ICON_VISIBLE it fades in.
        startFloatingAlphaAnimator(BG_ALPHA_TRANS,
            mState == OscarWindowState.BG_VISIBLE ? ICON_ALPHA_TRANS : FLOAT_ICON_SHOW_SCALE_MAX,
            STROKE_ALPHA_TRANS,
            FLOAT_SHAPE_DURATION,
            new LinearInterpolator());
    }

    /**
     * When no mode at all is supported the overlay is hidden at once; otherwise the final frame of
     * the floating alpha animator hides it, as that animator checks for GONE.
     */
    private void startFloatingGoneAnimator() {
        if (!isSupportFreeForm && !isSupportSplitScreen && !isSupportLandscapeFreeForm && !isSupportMidMode) {
            if (mHwOscarWindow != null) {
                mHwOscarWindow.setVisibility(View.GONE);
            }
            return;
        }
        startFloatingScaleAnimator(false);
        startFloatingAlphaAnimator(ICON_ALPHA_TRANS,
            ICON_ALPHA_TRANS,
            STROKE_ALPHA_TRANS,
            DELAY_200MS,
            new LinearInterpolator());
        // Marks the floating tile plain so the next hot entry restarts its shape animation.
        mChange2RoundRect = false;
    }

    /**
     * Split is shown only when supported and not already in multi window.
     */
    private void startSplitShowAnimator() {
        if (!isSupportSplitScreen || isMultiWindows) {
            return;
        }
        startSplitScaleAnimator(true);
        startSplitAlphaAnimator(BG_ALPHA_TRANS,
            mState == OscarWindowState.BG_VISIBLE ? ICON_ALPHA_TRANS : FLOAT_ICON_SHOW_SCALE_MAX,
            STROKE_ALPHA_TRANS,
            FLOAT_SHAPE_DURATION,
            new LinearInterpolator());
    }

    /**
     * Hides the split tile over 200 ms and marks it plain.
     */
    private void startSplitGoneAnimator() {
        if (!isSupportSplitScreen) {
            return;
        }
        startSplitScaleAnimator(false);
        startSplitAlphaAnimator(0, 0, 0, DELAY_200MS, new LinearInterpolator());
        mSplitChange2RoundRect = false;
    }

    /**
     * Middle is shown whenever middle mode is on, including during multi window.
     */
    private void startMidShowAnimator() {
        if (!isSupportMidMode) {
            return;
        }
        startMidScaleAnimator(true);
        startMidAlphaAnimator(BG_ALPHA_TRANS,
            mState == OscarWindowState.BG_VISIBLE ? ICON_ALPHA_TRANS : FLOAT_ICON_SHOW_SCALE_MAX,
            STROKE_ALPHA_TRANS,
            FLOAT_SHAPE_DURATION,
            new LinearInterpolator());
    }

    /**
     * Hides the middle tile over 200 ms and marks it plain.
     */
    private void startMidGoneAnimator() {
        if (!isSupportMidMode) {
            return;
        }
        startMidScaleAnimator(false);
        startMidAlphaAnimator(0, 0, 0, DELAY_200MS, new LinearInterpolator());
        mMidChange2RoundRect = false;
    }

    /**
     * Makes the overlay visible, sizes and rotates it for the current orientation, then resets
     * tile shapes.
     */
    private void readyToShow() {
        // begin show OscarWindowView
        mHwOscarWindow.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = mHwOscarWindow.getLayoutParams();
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
        Point landscapeSize = Utils.getScreenSizeByRotation(orientationHandler.getRotation());
        // Phone landscape: the view takes the landscape size, rotates, and is shifted by half the
        // size difference. With 2400 x 1080 it is offset -660 px in X (660 in a mirror language)
        // and 660 px in Y.
        if (!Utilities.isPad() && (orientationHandler.getRotation() == Surface.ROTATION_90
            || orientationHandler.getRotation() == Surface.ROTATION_270)) {
            Logger.info(TAG, "readyToShow rotation = " + orientationHandler.getRotation());
            layoutParams.height = landscapeSize.y;
            layoutParams.width = landscapeSize.x;
            mHwOscarWindow.setLayoutParams(layoutParams);
            mHwOscarWindow.setRotation(orientationHandler.getDegreesRotated());
            float diffX = RtlUtil.isMirrorLanguage(mHwOscarWindow)
                ? (landscapeSize.x - landscapeSize.y) / 2.0f
                : (landscapeSize.y - landscapeSize.x) / 2.0f;
            mHwOscarWindow.setTranslationX(diffX);
            mHwOscarWindow.setTranslationY((landscapeSize.x - landscapeSize.y) / 2.0f);
            mHwOscarWindow.forceLayout();
        } else {
            // Other cases fill the parent without offset; the rotation is still applied.
            Logger.info(TAG, "readyToShow in else");
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mHwOscarWindow.setTranslationX(0);
            mHwOscarWindow.setTranslationY(0);
            mHwOscarWindow.setRotation(orientationHandler.getDegreesRotated());
            mHwOscarWindow.setLayoutParams(layoutParams);
            mHwOscarWindow.forceLayout();
        }

        // Round flags reset here so the first hot entry of the gesture always starts its shape
        // animators.
        mChange2RoundRect = false;
        mSplitChange2RoundRect = false;
        if (isSupportFreeForm) {
            mFloatingView.initAnimationAttr();
        }
        if (isSupportSplitScreen) {
            mSplitView.initAnimationAttr();
        }
        if (isSupportMidMode) {
            mMidChange2RoundRect = false;
            mMidView.initAnimationAttr();
        }
    }

    /**
     * Finishes a split gesture: floating shrinks to 0, both fade, and the split tile moves to its
     * negative default margins while growing to split size and radius; the overlay is hidden when
     * done.
     */
    private void startSplitUpAnimator() {
        cancelShapeAnimator(mSplitShapeSizeAnimator, mSplitShapeRadiusAnimator);
        startFloatingAlphaAnimator(ICON_ALPHA_TRANS,
            ICON_ALPHA_TRANS,
            STROKE_ALPHA_TRANS,
            TRANS_UP_TIME,
            Curves.SHARP);
        startSplitAlphaAnimator(ICON_ALPHA_TRANS,
            ICON_ALPHA_TRANS,
            STROKE_ALPHA_TRANS,
            ALPHA_UP_TIME,
            Curves.SHARP);
        float fromFloatBgScale = mFloatingView.getBgScale();
        float fromFloatIconScale = mFloatingView.getIconScale();
        float fromTransX = mSplitView.getMarginTransX();
        float fromTransY = mSplitView.getMarginTransY();
        // Size target is split width over initial width over the current bg scale, e.g. 1000 / 100
        // / 2.4, about 4.17, so the product with bg scale equals the split size.
        float toBgScaleX = mSplitView.getSplitWidth()
            / mSplitView.getInitialBgWidth() / mSplitView.getBgScale();
        float toBgScaleY = mSplitView.getSplitHeight()
            / mSplitView.getInitialBgHeight() / mSplitView.getBgScale();
        float fromBgScaleX = mSplitView.getBgScaleX();
        float fromBgScaleY = mSplitView.getBgScaleY();
        float toBgRadiusScale = mSplitView.getSplitBgFinalRadius()
            / mSplitView.getBgInitialRadius() / mSplitView.getBgScale();
        float fromBgRadiusScale = mSplitView.getBgScaleRadius();
        ValueAnimator upAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        upAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mFloatingView.setBgScale(fromFloatBgScale + (0f - fromFloatBgScale) * progress);
            mFloatingView.setIconScale(fromFloatIconScale + (0f - fromFloatIconScale) * progress);
            mSplitView.setMarginTransX(fromTransX
                + (-mSplitView.getDefaultMarginHorizontal() - fromTransX) * progress);
            mSplitView.setMarginTransY(fromTransY
                + (-mSplitView.getAdjustMarginTop() - fromTransY) * progress);
            mSplitView.setBgScaleX(fromBgScaleX + (toBgScaleX - fromBgScaleX) * progress);
            mSplitView.setBgScaleY(fromBgScaleY + (toBgScaleY - fromBgScaleY) * progress);
            mSplitView.setBgScaleRadius(fromBgRadiusScale + (toBgRadiusScale - fromBgRadiusScale) * progress);
        });
        upAnimator.setInterpolator(Curves.SHARP);
        upAnimator.setDuration(ALPHA_UP_TIME);
        upAnimator.start();
        // Hides the overlay when the animation ends; added after start, it still runs at the end.
        upAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHwOscarWindow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finishes a middle gesture by fading the middle tile and growing it to middle size and
     * radius; floating and split are already hiding from the hot entry.
     */
    private void startMidUpAnimator() {
        if (!isSupportMidMode) {
            return;
        }
        cancelShapeAnimator(mMidShapeSizeAnimator, mMidShapeRadiusAnimator);
        startMidAlphaAnimator(ICON_ALPHA_TRANS,
            ICON_ALPHA_TRANS,
            STROKE_ALPHA_TRANS,
            TRANS_UP_TIME,
            Curves.SHARP);
        float fromTransY = mMidView.getMarginTransY();
        float fromBgScaleX = mMidView.getBgScaleX();
        float fromBgScaleY = mMidView.getBgScaleY();
        float toBgScaleX = mMidView.getMidWidth()
            / mMidView.getInitialBgWidth() / mMidView.getBgScale();
        float toBgScaleY = mMidView.getMidHeight()
            / mMidView.getInitialBgHeight() / mMidView.getBgScale();
        float fromBgRadiusScale = mMidView.getBgScaleRadius();
        float toBgRadiusScale = mMidView.getMidBgFinalRadius()
            / mMidView.getBgInitialRadius() / mMidView.getBgScale();
        ValueAnimator upAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        upAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mMidView.setMarginTransY(fromTransY + (-mMidView.getAdjustMarginTop() - fromTransY) * progress);
            mMidView.setBgScaleX(fromBgScaleX + (toBgScaleX - fromBgScaleX) * progress);
            mMidView.setBgScaleY(fromBgScaleY + (toBgScaleY - fromBgScaleY) * progress);
            mMidView.setBgScaleRadius(fromBgRadiusScale + (toBgRadiusScale - fromBgRadiusScale) * progress);
        });
        upAnimator.setInterpolator(Curves.SHARP);
        upAnimator.setDuration(ALPHA_UP_TIME);
        upAnimator.start();
        upAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHwOscarWindow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finishes a floating gesture: split shrinks to 0, both fade, and the floating tile returns to
     * zero offset while growing to its final floating size and radius.
     */
    private void startFloatingUpAnimator() {
        cancelShapeAnimator(mFloatingShapeSizeAnimator, mFloatingShapeRadiusAnimator);
        startFloatingAlphaAnimator(ICON_ALPHA_TRANS,
            ICON_ALPHA_TRANS,
            STROKE_ALPHA_TRANS,
            TRANS_UP_TIME,
            Curves.SHARP);
        startSplitAlphaAnimator(ICON_ALPHA_TRANS,
            ICON_ALPHA_TRANS,
            STROKE_ALPHA_TRANS,
            ALPHA_UP_TIME,
            Curves.SHARP);
        ValueAnimator upAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        float fromSplitBgScale = mSplitView.getBgScale();
        float fromSplitIconScale = mSplitView.getIconScale();
        float fromTransX = mFloatingView.getMarginTransX();
        float fromTransY = mFloatingView.getMarginTransY();
        float toBgScaleX = mFloatingView.getFinalFloatingWidth()
            / mFloatingView.getInitialBgWidth() / mFloatingView.getBgScale();
        float toBgScaleY = mFloatingView.getFinalFloatingHeight()
            / mFloatingView.getInitialBgHeight() / mFloatingView.getBgScale();
        float fromBgScaleX = mFloatingView.getBgScaleX();
        float fromBgScaleY = mFloatingView.getBgScaleY();
        float toBgRadiusScale = mFloatingView.getFloatingBgFinalRadius()
            / mFloatingView.getBgInitialRadius() / mFloatingView.getBgScale();
        float fromBgRadiusScale = mFloatingView.getBgScaleRadius();
        upAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mSplitView.setBgScale(fromSplitBgScale + (0f - fromSplitBgScale) * progress);
            mSplitView.setIconScale(fromSplitIconScale + (0f - fromSplitIconScale) * progress);
            // Floating margins go to 0 here, while split and middle move to negative default
            // margins.
            mFloatingView.setMarginTransX(fromTransX + (0f - fromTransX) * progress);
            mFloatingView.setMarginTransY(fromTransY + (0f - fromTransY) * progress);
            mFloatingView.setBgScaleX(fromBgScaleX + (toBgScaleX - fromBgScaleX) * progress);
            mFloatingView.setBgScaleY(fromBgScaleY + (toBgScaleY - fromBgScaleY) * progress);
            mFloatingView.setBgScaleRadius(fromBgRadiusScale + (toBgRadiusScale - fromBgRadiusScale) * progress);
        });
        upAnimator.setInterpolator(Curves.SHARP);
        upAnimator.setDuration(ALPHA_UP_TIME);
        upAnimator.start();
        upAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHwOscarWindow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows or hides the floating tile by scale. Show in BG_VISIBLE targets icon 0.2 and bg 0.6 to
     * meet scaleBg, other shows target 1 and 1, and hiding targets 0.2 and 0.2 and cancels the
     * shape animators.
     */
    private void startFloatingScaleAnimator(boolean toShow) {
        if (mFloatingScaleAnimator != null && mFloatingScaleAnimator.isRunning()) {
            mFloatingScaleAnimator.cancel();
        }
        if (toShow) {
            if (mState == OscarWindowState.BG_VISIBLE) {
                mFloatingIconScale = FLOAT_ICON_SHOW_SCALE_MIN;
                mFloatingBgScale = SCALE0;
            } else {
                mFloatingIconScale = FLOAT_ICON_SHOW_SCALE_MAX;
                mFloatingBgScale = FLOAT_ICON_SHOW_SCALE_MAX;
            }
        } else {
            mFloatingIconScale = FLOAT_ICON_SHOW_SCALE_MIN;
            mFloatingBgScale = FLOAT_ICON_SHOW_SCALE_MIN;
            cancelShapeAnimator(mFloatingShapeSizeAnimator, mFloatingShapeRadiusAnimator);
        }
        float startBgScale = mFloatingView.getBgScale();
        float startIconScale = mFloatingView.getIconScale();
        mFloatingScaleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        // Targets are read from fields each frame, so follow-hand setters that store new targets
        // while this runs change the end value.
        mFloatingScaleAnimator.addUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            mFloatingView.setBgScale(startBgScale + (mFloatingBgScale - startBgScale) * animatedValue);
            mFloatingView.setIconScale(startIconScale + (mFloatingIconScale - startIconScale) * animatedValue);
            // While GONE or another tile is hot, the floating shape is also pulled back to plain.
            if (mState == OscarWindowState.GONE || mState == OscarWindowState.IN_SPILT_HOT || mState == OscarWindowState.IN_MID_HOT) {
                recoveryShape(mFloatingView, animatedValue);
            }
        });
        if (toShow) {
            mFloatingView.setScaleType(OscarIconView.ScaleType.CENTER);
            mFloatingScaleAnimator.setDuration(FLOAT_ICON_TRANS_DURATION);
            // Showing uses a cubic curve whose first control point rises to 1.64, so the scale
            // overshoots before settling; hiding uses 200 ms on the sharp curve.
            mFloatingScaleAnimator.setInterpolator(PathInterpolatorCompat.create(0.27f, 1.64f, 0.55f, 1f));
        } else {
            mFloatingScaleAnimator.setDuration(DELAY_200MS);
            mFloatingScaleAnimator.setInterpolator(Curves.SHARP);
        }
        mFloatingScaleAnimator.start();
    }

    /**
     * Pulls bg scale X, Y and radius scale a fraction of the way back to 1 each frame, compounding
     * like adjustScaleType, then refreshes the scale type.
     */
    private void recoveryShape(OscarIconView view, float progress) {
        if (Float.compare(view.getBgScaleX(), FLOAT_ICON_SHOW_SCALE_MAX) != 0
            || Float.compare(view.getBgScaleY(), FLOAT_ICON_SHOW_SCALE_MAX) != 0) {
            view.setBgScaleX(view.getBgScaleX() + (FLOAT_ICON_SHOW_SCALE_MAX - view.getBgScaleX()) * progress);
            view.setBgScaleY(view.getBgScaleY() + (FLOAT_ICON_SHOW_SCALE_MAX - view.getBgScaleY()) * progress);
        }

        if (Float.compare(view.getBgScaleRadius(), FLOAT_ICON_SHOW_SCALE_MAX) != 0) {
            view.setBgScaleRadius(view.getBgScaleRadius()
                + (FLOAT_ICON_SHOW_SCALE_MAX - view.getBgScaleRadius()) * progress);
        }
        setScaleType(view);
    }

    /**
     * Split counterpart of startFloatingScaleAnimator, recovering its shape while GONE or while
     * floating or middle is hot.
     */
    private void startSplitScaleAnimator(boolean toShow) {
        if (mSplitScaleAnimator != null && mSplitScaleAnimator.isRunning()) {
            mSplitScaleAnimator.cancel();
        }
        if (toShow) {
            if (mState == OscarWindowState.BG_VISIBLE) {
                mSplitIconScale = FLOAT_ICON_SHOW_SCALE_MIN;
                mSplitBgScale = SCALE0;
            } else {
                mSplitIconScale = FLOAT_ICON_SHOW_SCALE_MAX;
                mSplitBgScale = FLOAT_ICON_SHOW_SCALE_MAX;
            }
        } else {
            mSplitIconScale = FLOAT_ICON_SHOW_SCALE_MIN;
            mSplitBgScale = FLOAT_ICON_SHOW_SCALE_MIN;
            cancelShapeAnimator(mSplitShapeSizeAnimator, mSplitShapeRadiusAnimator);
        }
        float startSplitBgScale = mSplitView.getBgScale();
        float startSlideIconScale = mSplitView.getIconScale();
        mSplitScaleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mSplitScaleAnimator.addUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            mSplitView.setBgScale(startSplitBgScale + (mSplitBgScale - startSplitBgScale) * animatedValue);
            mSplitView.setIconScale(startSlideIconScale + (mSplitIconScale - startSlideIconScale) * animatedValue);
            if (mState == OscarWindowState.GONE || mState == OscarWindowState.IN_FLOAT_HOT || mState == OscarWindowState.IN_MID_HOT) {
                recoveryShape(mSplitView, animatedValue);
            }
        });
        if (toShow) {
            mSplitView.setScaleType(OscarIconView.ScaleType.CENTER);
            mSplitScaleAnimator.setDuration(SPLIT_ICON_TRANS_DURATION);
            mSplitScaleAnimator.setInterpolator(PathInterpolatorCompat.create(0.27f, 1.64f, 0.55f, 1f));
        } else {
            mSplitScaleAnimator.setDuration(DELAY_200MS);
            mSplitScaleAnimator.setInterpolator(Curves.SHARP);
        }
        mSplitScaleAnimator.start();
    }

    /**
     * Middle counterpart; ignored unless middle mode is on.
     */
    private void startMidScaleAnimator(boolean toShow) {
        if (!isSupportMidMode) {
            return;
        }
        if (mMidScaleAnimator != null && mMidScaleAnimator.isRunning()) {
            mMidScaleAnimator.cancel();
        }
        if (toShow) {
            if (mState == OscarWindowState.BG_VISIBLE) {
                mMidIconScale = FLOAT_ICON_SHOW_SCALE_MIN;
                mMidBgScale = SCALE0;
            } else {
                mMidIconScale = FLOAT_ICON_SHOW_SCALE_MAX;
                mMidBgScale = FLOAT_ICON_SHOW_SCALE_MAX;
            }
        } else {
            mMidIconScale = FLOAT_ICON_SHOW_SCALE_MIN;
            mMidBgScale = FLOAT_ICON_SHOW_SCALE_MIN;
            cancelShapeAnimator(mMidShapeSizeAnimator, mMidShapeRadiusAnimator);
        }
        float startMidBgScale = mMidView.getBgScale();
        float startMidIconScale = mMidView.getIconScale();
        mMidScaleAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mMidScaleAnimator.addUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            mMidView.setBgScale(startMidBgScale + (mMidBgScale - startMidBgScale) * animatedValue);
            mMidView.setIconScale(startMidIconScale + (mMidIconScale - startMidIconScale) * animatedValue);
            if (mState == OscarWindowState.GONE || mState == OscarWindowState.IN_FLOAT_HOT || mState == OscarWindowState.IN_SPILT_HOT) {
                recoveryShape(mMidView, animatedValue);
            }
        });
        if (toShow) {
            mMidView.setScaleType(OscarIconView.ScaleType.CENTER);
            mMidScaleAnimator.setDuration(MIDDLE_ICON_TRANS_DURATION);
            mMidScaleAnimator.setInterpolator(PathInterpolatorCompat.create(0.27f, 1.64f, 0.55f, 1f));
        } else {
            mMidScaleAnimator.setDuration(DELAY_200MS);
            mMidScaleAnimator.setInterpolator(Curves.SHARP);
        }
        mMidScaleAnimator.start();
    }

    /**
     * Fades the floating bg, icon and stroke alpha from their current values to the given ones; a
     * running fade is cancelled first.
     */
    private void startFloatingAlphaAnimator(float finalBgAlpha, float finalIconAlpha, float finalStrokeAlpha,
        int duration, TimeInterpolator interpolator) {
        if (mFloatingAlphaAnimator != null && mFloatingAlphaAnimator.isRunning()) {
            mFloatingAlphaAnimator.cancel();
        }
        float defaultAlpha = mFloatingView.getBgPaintAlpha();
        float defaultIconAlpha = mFloatingView.getIconPaintAlpha();
        float defaultStrokeAlpha = mFloatingView.getBgStrokePaintAlpha();
        mFloatingAlphaAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mFloatingAlphaAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mFloatingView.setBgPaintAlpha(defaultAlpha + (finalBgAlpha - defaultAlpha) * progress);
            mFloatingView.setIconPaintAlpha(defaultIconAlpha + (finalIconAlpha - defaultIconAlpha) * progress);
            mFloatingView.setBgStrokePaintAlpha(defaultStrokeAlpha + (finalStrokeAlpha - defaultStrokeAlpha) * progress);
            // The overlay is hidden from this animator's last frame only when the state is still
            // GONE at that point.
            if (mState == OscarWindowState.GONE) {
                if (progress >= FLOAT_ICON_SHOW_SCALE_MAX) {
                    Logger.info(TAG, "alpha gone animator end.");
                    mHwOscarWindow.setVisibility(View.GONE);
                }
            }
        });
        mFloatingAlphaAnimator.setDuration(duration);
        mFloatingAlphaAnimator.setInterpolator(interpolator);
        mFloatingAlphaAnimator.start();
    }

    /**
     * Split counterpart of the alpha fade, without hiding the overlay.
     */
    private void startSplitAlphaAnimator(float finalBgAlpha, float finalIconAlpha, float finalStrokeAlpha,
        int duration, TimeInterpolator interpolator) {
        if (mSplitAlphaAnimator != null && mSplitAlphaAnimator.isRunning()) {
            mSplitAlphaAnimator.cancel();
        }
        float defaultAlpha = mSplitView.getBgPaintAlpha();
        float defaultIconAlpha = mSplitView.getIconPaintAlpha();
        float defaultStrokeAlpha = mSplitView.getBgStrokePaintAlpha();
        mSplitAlphaAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mSplitAlphaAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mSplitView.setBgPaintAlpha(defaultAlpha + (finalBgAlpha - defaultAlpha) * progress);
            mSplitView.setIconPaintAlpha(defaultIconAlpha + (finalIconAlpha - defaultIconAlpha) * progress);
            mSplitView.setBgStrokePaintAlpha(defaultStrokeAlpha + (finalStrokeAlpha - defaultStrokeAlpha) * progress);
        });
        mSplitAlphaAnimator.setDuration(duration);
        mSplitAlphaAnimator.setInterpolator(interpolator);
        mSplitAlphaAnimator.start();
    }

    /**
     * Middle counterpart; ignored unless middle mode is on.
     */
    private void startMidAlphaAnimator(float finalBgAlpha, float finalIconAlpha, float finalStrokeAlpha,
        int duration, TimeInterpolator interpolator) {
        if (!isSupportMidMode) {
            return;
        }
        if (mMidAlphaAnimator != null && mMidAlphaAnimator.isRunning()) {
            mMidAlphaAnimator.cancel();
        }
        float defaultAlpha = mMidView.getBgPaintAlpha();
        float defaultIconAlpha = mMidView.getIconPaintAlpha();
        float defaultStrokeAlpha = mMidView.getBgStrokePaintAlpha();
        mMidAlphaAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mMidAlphaAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            mMidView.setBgPaintAlpha(defaultAlpha + (finalBgAlpha - defaultAlpha) * progress);
            mMidView.setIconPaintAlpha(defaultIconAlpha + (finalIconAlpha - defaultIconAlpha) * progress);
            mMidView.setBgStrokePaintAlpha(defaultStrokeAlpha + (finalStrokeAlpha - defaultStrokeAlpha) * progress);
        });
        mMidAlphaAnimator.setDuration(duration);
        mMidAlphaAnimator.setInterpolator(interpolator);
        mMidAlphaAnimator.start();
    }

    /**
     * judge if is in hot region
     *
     * @param motionX x
     * @param motionY y
     * @return region type: 1 float, 2 split, 3 middle, 0 not in a hot region.
     */
    public int isInRegion(float motionX, float motionY) {
        // No hot region exists while the overlay is gone.
        if (mState == OscarWindowState.GONE) {
            Logger.dbg(TAG, "isInRegion: not in because state is gone.");
            return 0;
        }
        int regionType;
        // Middle is tested first, so its rectangle wins where it overlaps the corner ellipses;
        // floating beats split at their shared edge point.
        if (isSupportMidMode && isInMidHot(motionX, motionY)) {
            regionType = MIDDLE;
        } else if (isSupportFreeForm && isInFloatingHot(motionX, motionY) && !isMultiWindows) {
            regionType = FLOATING;
        } else if (isSupportSplitScreen && isInSplitHot(motionX, motionY) && !isMultiWindows) {
            regionType = SPLIT;
        } else {
            // Leaving every region resets the vibration flag and the region code.
            mIsInHot = false;
            mOscarWindowType = DEFAULT;
            return 0;
        }

        // A new region restarts the dwell timer, so moving between regions requires a fresh 120
        // ms.
        if (mOscarWindowType != regionType) {
            mEnterHotStartMills = System.currentTimeMillis();
        }
        mOscarWindowType = regionType;
        // Before the dwell time passes, the region is remembered in mOscarWindowType but reported
        // as none.
        if (!isOneStepWindow()) {
            mIsInHot = false;
            return 0;
        }

        // Vibrates once per entry, and only if 500 ms have passed since the last vibration; a
        // skipped vibration is not retried while the finger stays in.
        if (!mIsInHot && VibratorUtil.getTimeFromLastVibrate() >= MIN_VIBRATE_INTERVAL_TIME) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "isInRegion: vib ret=%b",
                VibratorUtil.doVibrateExAppDrag()));
            mIsInHot = true;
        }
        return regionType;
    }

    /**
     * Inclusive ellipse test centred at the top-right corner. With width 1080, semi-axes 540 and
     * 1488, the point (1080, 1000) gives about 0.45 and is hot, and (540, 0) gives exactly 1 and
     * is hot too.
     */
    private boolean isInFloatingHot(float motionX, float motionY) {
        return Float.compare(motionY * motionY / (mShapeHotY * mShapeHotY)
            + (motionX - mScreenWidth) * (motionX - mScreenWidth) / (mShapeHotX * mShapeHotX), FLOAT_ICON_SHOW_SCALE_MAX) <= 0;
    }

    /**
     * Rectangle test: with a 2000 x 1600 screen, x in (718, 1282] and y in (0, 1000].
     */
    private boolean isInMidHot(float motionX, float motionY) {
        return Float.compare(motionX / mScreenWidth, MID_HOT_AREA_LEFT_RATIO) > 0
            && Float.compare(motionX / mScreenWidth, MID_HOT_AREA_RIGHT_RATIO) <= 0
            && Float.compare(motionY, 0) > 0
            && Float.compare(motionY / mScreenHeight, MID_HOT_AREA_UP_RATIO) <= 0;
    }

    private void init() {
        initOscarWindow();
    }

    /**
     * Caches rotation, fold mode and the three tiles and prompt from the launcher's overlay;
     * isInit is set only when the overlay exists.
     */
    private void initOscarWindow() {
        if (Launcher.getLauncher() == null) {
            Logger.err(TAG, "initOscarWindow: Launcher.getLauncher() == null");
            return;
        }

        mRotation = DefaultDisplay.INSTANCE.get(Launcher.getLauncher())
            .getInfo()
            .getRotation();
        mFoldDisplayMode = FoldDeviceManager.getCurrentDisPlayMode();
        mHwOscarWindow = Launcher.getLauncher().getOscarView();

        if (mHwOscarWindow != null) {
            // init view
            mFloatingView = mHwOscarWindow.getFloatView();
            mSplitView = mHwOscarWindow.getSplitView();
            mMidView = mHwOscarWindow.getMidView();
            mMidWindowPrompt = mHwOscarWindow.getMidWindowPrompt();
            // The overlay starts hidden; gotoState shows it when leaving GONE.
            mHwOscarWindow.setVisibility(View.GONE);
            updateLayoutParams(mRotation);
            isInit = true;
        }
    }

    /**
     * Screen size for the rotation sets the thresholds, e.g. height 2400 gives a bg line at 2160
     * and an icon and scale line at 1920.
     */
    private void updateLayoutParams(int rotation) {
        Point size = Utils.getScreenSizeByRotation(rotation);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
        mShowBgHotY = mScreenHeight * SHOW_BG_HOT_Y_RATIO;
        mShowIconHotY = mScreenHeight * SCALE_HOT_Y_RATIO;
        mScaleHotY = mShowIconHotY;
        setShapeHotXY();

        // Tiles receive the current landscape support flags on every geometry update.
        if (mFloatingView != null) {
            mFloatingView.setLandscape(isSupportLandscapeFreeForm);
        }
        if (mSplitView != null) {
            mSplitView.setSplitScreenLandscape(isSupportsOneStepLandscapeHwSplitScreen);
        }
    }

    /**
     * Phone landscape uses a circle of radius half the height, e.g. 540 for height 1080; other
     * cases use half the width and 0.62 of the height.
     */
    private void setShapeHotXY() {
        if (isPhoneLand(mRotation)) {
            mShapeHotY = mShapeHotX = mScreenHeight * 0.5f;
        } else {
            mShapeHotX = mScreenWidth * 0.5f;
            mShapeHotY = mScreenHeight * MID_MODE_SHAPE_HOT_Y_RATIO;
            adjustShapeHotYIfNeeded();
        }
    }

    /**
     * On non-pad devices in fold mode 0 or 2 the vertical axis shrinks to 0.55 of the height, e.g.
     * 1320 instead of 1488 for height 2400.
     */
    private void adjustShapeHotYIfNeeded() {
        if (!Utilities.isPad()) {
            int foldDisplayMode = FoldDeviceManager.getCurrentDisPlayMode();
            if (foldDisplayMode == 0 || foldDisplayMode == 2) {
                mShapeHotY = mScreenHeight * 0.55f;
            }
        }
    }

    /**
     * Rotation 90 or 270 on a device that is not a pad.
     */
    private boolean isPhoneLand(int rotation) {
        return !Utilities.isPad() && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
    }

    /**
     * Uses the listener's current display rotation rather than the cached mRotation.
     */
    private boolean isPadLand() {
        if (!Utilities.isPad()) {
            return false;
        }
        int rotation = DisplayRotationListener.getCurrentDisplayRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * Recomputes geometry for the new rotation and hides the overlay so the next gesture shows it
     * freshly laid out.
     */
    private void updateWindow(int rotation, WindowManager windowManager) {
        if (mHwOscarWindow == null || windowManager == null) {
            Logger.warn(TAG, " update Oscar Window with invalid view or window manager.");
            return;
        }
        Logger.info(TAG, "updateWindow, rotation:" + rotation);
        updateLayoutParams(rotation);
        mHwOscarWindow.setVisibility(View.GONE);
    }

    /**
     * setUpGone
     */
    public void setUpGone() {
        // Ending the gesture this way runs the GONE transition, including the up animation when a
        // hot state was active.
        if (!isInit) {
            return;
        }
        Logger.info(TAG, "oscar window gesture up gone.");
        gotoState(OscarWindowState.GONE);
    }

    /**
     * setSupportFreeForm
     *
     * @param isSupportFreeform : is support free form or not
     */
    public void setSupportFreeForm(boolean isSupportFreeform) {
        // Free form is turned off while in middle-ground state, whatever the caller passes.
        isSupportFreeForm = isSupportFreeform && !MiddleGroundManager.getInstance().isInMiddleGroundState();
    }

    /**
     * set is support split screen or not
     * @param isSupportSplitSre is supporting split screen or not
     */
    public void setIsSupportSplitScreen(boolean isSupportSplitSre) {
        // On pad-like displays this reads the portrait and one-step landscape split flags at call
        // time, so their setters must run first for the result to reflect them.
        if (FoldDeviceManager.isDisplayLikePad()) {
            isSupportSplitScreen = isSupportSplitSre && (isSupportsPortraitHwSplitScreen
                || isSupportsOneStepLandscapeHwSplitScreen) && !MiddleGroundManager.getInstance().isInMiddleGroundState();
        } else {
            isSupportSplitScreen = isSupportSplitSre;
        }
    }

    /**
     * setSupportLandscapeFreeForm
     *
     * @param isSupportLandscapeFreeform : is support landscape free form or not
     */
    public void setSupportLandscapeFreeForm(boolean isSupportLandscapeFreeform) {
        isSupportLandscapeFreeForm = isSupportLandscapeFreeform;

        if (!isInit) {
            Logger.err(TAG, "setSupportLandscapeFreeForm: Not initialized.");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "setSupportLandscapeFreeForm = %b", isSupportLandscapeFreeform));

        if (mFloatingView != null) {
            mFloatingView.setLandscape(isSupportLandscapeFreeForm);
        }
    }

    /**
     * set is support one step landscape split screen or not
     *
     * @param isSupportLandscapeSplit : is supporting one step landscape split screen or not
     */
    public void setSupportsOneStepLandscapeHwSplitScreen(boolean isSupportLandscapeSplit) {
        // Holds only when fold display mode is 1 at the time of the call.
        isSupportsOneStepLandscapeHwSplitScreen = isSupportLandscapeSplit
            && FoldDeviceManager.getCurrentDisPlayMode() == 1;
        if (!isInit) {
            Logger.err(TAG, "setSupportOneStepLandscapeSplitScreen: Not initialized.");
            return;
        }

        Logger.info(TAG,
            String.format(Locale.ENGLISH, "setSupportLandscapeSplitScreen = %b", isSupportsOneStepLandscapeHwSplitScreen));
        if (mSplitView != null) {
            // The split icon is refreshed before the split view gets the new landscape flag.
            updateHwOscarWindowIcon();
            mSplitView.setSplitScreenLandscape(isSupportsOneStepLandscapeHwSplitScreen);
        }
    }

    /**
     * Picks the land or port split icon; nothing happens before the overlay exists.
     */
    private void updateHwOscarWindowIcon() {
        if (mHwOscarWindow != null) {
            if (isLandSplitView()) {
                mHwOscarWindow.setLandSplitView();
            } else {
                mHwOscarWindow.setPortSplitView();
            }
        }
    }

    /**
     * Land icon on displays that are neither pad-like nor pad landscape, whenever one-step
     * landscape split is on, or in portrait global full display.
     */
    private boolean isLandSplitView() {
        return (!FoldDeviceManager.isDisplayLikePad() && !isPadLand())
            || isSupportsOneStepLandscapeHwSplitScreen
            || FoldDeviceManager.isPortraitGlobalFullDisplay(Launcher.getLauncher());
    }

    /**
     * Passing null clears the prompt text.
     */
    private void showMultiPrompt(boolean show) {
        if (show) {
            mMidWindowPrompt.setText(R.string.oscar_window_in_mid_hot_toast);
        } else {
            mMidWindowPrompt.setText(null);
        }
    }

    /**
     * judge if is support free form or split screen
     *
     * @return result
     */
    public boolean isSupportFloatSplitWindow() {
        // Any waiting or existing multi-window state rules out both floating and split.
        if (isMultiWindows || MultiWindow.isInWaitingMultiWindowState()) {
            // Current state does not support split screen.
            return false;
        }

        // Fold mode 3 on a foldable device also rules them out.
        if (FoldDeviceManager.isFoldable() && isInSubFoldScaleMode()) {
            return false;
        }

        // A fixed package name is excluded from floating and split.
        if ("com.huawei.hsl".equals(mRunningTaskPackageName)) {
            return false;
        }

        // Whether current task supports free form or split screen.
        return Utils.isSupportOneStepMultiWindow() && (isSupportFreeForm || isSupportSplitScreen);
    }

    /**
     * register rotation listener
     *
     * @param listener rotation change listener
     */
    public void registerRotationListener(RotationChangeListener listener) {
        // Null and duplicate listeners are ignored, so each one is notified at most once per
        // change.
        if (listener == null || mRotationListeners.contains(listener)) {
            return;
        }
        mRotationListeners.add(listener);
    }

    /**
     * unregister rotation listener
     *
     * @param listener rotation change listener
     */
    public void unregisterRotationListener(RotationChangeListener listener) {
        // Unknown or null listeners are ignored.
        if (listener == null || !mRotationListeners.contains(listener)) {
            return;
        }
        mRotationListeners.remove(listener);
    }

    /**
     * is in split window hot
     *
     * @return true: in split window hot, otherwise, false.
     */
    public boolean isInSplitWindowHot() {
        // Requires current support as well as the state, so a hot state left from before support
        // changed does not count.
        return getInstance().isSupportFloatSplitWindow() && isSupportSplitScreen
            && getInstance().getState() == OscarWindowState.IN_SPILT_HOT;
    }

    /**
     * is in float window hot
     *
     * @return true: in float window hot, otherwise, false.
     */
    public boolean isInFloatWindowHot() {
        return getInstance().isSupportFloatSplitWindow() && isSupportFreeForm
            && getInstance().getState() == OscarWindowState.IN_FLOAT_HOT;
    }

    /**
     * is in middle window hot
     *
     * @return true: in middle window hot, otherwise, false.
     */
    public boolean isInMiddleWindowHot() {
        // Middle hot needs only middle mode on and the current state.
        return isSupportMidMode
            && getInstance().getState() == OscarWindowState.IN_MID_HOT;
    }

    /**
     * is in float or split window hot
     *
     * @return true: in float or split window hot, otherwise, false.
     */
    public boolean isInFloatOrSplitWindowHot() {
        return isInSplitWindowHot() || isInFloatWindowHot();
    }

    /**
     * is action up in hot
     *
     * @return true: yes, otherwise, false.
     */
    public boolean isActionUpInHot() {
        // Uses the last region code, which is set on entry before the 120 ms dwell, so a lift made
        // before the state turns hot can still return true; split is checked before middle and
        // floating.
        if (!isSupportFloatSplitWindow() && !isSupportMidMode) {
            return false;
        }

        if (isSupportSplitScreen && mOscarWindowType == SPLIT) {
            return true;
        }

        if (isSupportMidMode && mOscarWindowType == MIDDLE) {
            return true;
        }

        return isSupportFreeForm && mOscarWindowType == FLOATING;
    }

    /**
     * Called from motionEventDown before the window is re-laid out.
     */
    private void notifyRotationListener(int rotation) {
        for (RotationChangeListener listener : mRotationListeners) {
            listener.onRotationChange(rotation);
        }
    }

    /**
     * release
     */
    public static synchronized void release() {
        // Later calls to getInstance create and register a fresh instance.
        HwNotchUtils.getInstance(Launcher.getLauncher()).removeNotchChangeListener(sInstance);
        sInstance = null;
    }

    @Override
    public void onNotchSwitchChanged(boolean notchEnabled) {
        // Forwards notch changes to each created tile; the middle tile only while middle mode is
        // on.
        if (mFloatingView != null) {
            mFloatingView.onNotchSwitchChanged();
        }
        if (mSplitView != null) {
            mSplitView.onNotchSwitchChanged();
        }
        if (mMidView != null && isSupportMidMode) {
            mMidView.onNotchSwitchChanged();
        }
    }

    /**
     * is support middle mode or not
     *
     * @return isSupportMidMode
     */
    public boolean isSupportMidMode() {
        // Needs middle-ground mode enabled, a pad-like display, a visible task not excluded from
        // recents, and one of: single window with middle-ground support outside middle-ground
        // state, left-right multi window, or two middle-mode tasks.
        return MiddleGroundUtils.isMiddleGroundModeEnabled()
            && ((!isMultiWindows && isSupportsHwMiddleGround
            && !MiddleGroundManager.getInstance().isInMiddleGroundState())
            || isLeftRightMultiWindows() || isMidModeTwoWindow())
            && FoldDeviceManager.isDisplayLikePad() && !isExcludeFromRecents();
    }

    private boolean isMidModeTwoWindow() {
        if (CollectionUtil.isListEmpty(mRunningTasks)) {
            return false;
        }
        int taskCount = 0;
        for (ActivityManagerWrapperEx.RunningTaskInfo runningTaskInfo : mRunningTasks) {
            // Counts tasks with a valid id in window mode 110; exactly two are needed.
            if (runningTaskInfo != null && runningTaskInfo.id != -1 && runningTaskInfo.windowMode == 110) {
                taskCount++;
            }
        }
        return taskCount == 2;
    }

    /**
     * Only meaningful in multi window with an overlay view; reads the primary position from the
     * split stacks bundle.
     */
    private boolean isLeftRightMultiWindows() {
        boolean isLeftPrimary = false;
        if (!isMultiWindows || mHwOscarWindow == null) {
            return isLeftPrimary;
        }
        BaseBundle bundle = ActivityManagerEx.getSplitStacksPos(mHwOscarWindow.getContext(), 0);
        if (bundle == null) {
            Logger.warn(TAG, "isLeftRightMultiWindows, getSplitStacksPos bundle is null.");
            return false;
        }
        isLeftPrimary = bundle.getInt("primaryPosition") == R_TRUE;
        Logger.info(TAG, String.format(Locale.ENGLISH, "isLeftRightMultiWindows: %b", isLeftPrimary));
        return isLeftPrimary;
    }

    /**
     * Empty task lists count as excluded, which turns middle mode off.
     */
    private boolean isExcludeFromRecents() {
        List<ActivityManagerWrapperEx.RunningTaskInfo> amVisableTasks = getFilterVisibleInfos();
        if (amVisableTasks == null || amVisableTasks.isEmpty()) {
            Logger.warn(TAG, "isExcludeFromRecents, getFilterVisibleInfos is empty.");
            return true;
        }
        List<ActivityManager.RunningTaskInfo> amRunningTasksInfo = ActivityManagerEx.getVisibleTasks();
        if (amRunningTasksInfo == null || amRunningTasksInfo.isEmpty()) {
            Logger.warn(TAG, "isExcludeFromRecents, amVisableTasks is empty.");
            return true;
        }

        // The first filtered visible task is matched by id among the platform's visible tasks; no
        // match counts as excluded.
        boolean isExclude = isExcludeFromRecents(amRunningTasksInfo.stream().filter(
            runningTask -> runningTask.taskId == amVisableTasks.get(0).id).findFirst().orElse(null));

        // In multi window the second window is checked too: the first other task whose mode is not
        // 102.
        if (isMultiWindows && !isExclude) {
            isExclude = isExcludeFromRecents(amRunningTasksInfo.stream().filter(
                runningTask -> (runningTask.taskId != amVisableTasks.get(0).id)
                    && (TaskInfoEx.getWindowMode(runningTask) != 102))
                .findFirst().orElse(null));
            Logger.info(TAG, String.format(Locale.ENGLISH, "isExcludeFromRecents: %b", isExclude));
            return isExclude;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "isExcludeFromRecents, isMultiWindows = %b, isExclude: %b",
            isMultiWindows, isExclude));
        return isExclude;
    }

    /**
     * Single window keeps tasks in modes 1, 103 and 110; multi window keeps tasks combining
     * exactly one task id. Null or empty lists are returned unchanged.
     */
    private List<ActivityManagerWrapperEx.RunningTaskInfo> getFilterVisibleInfos() {
        List<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfos =
            ActivityManagerWrapperEx.getInstance().getVisibleTasks();
        if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
            Logger.warn(TAG, "isExcludeFromRecents, getVisibleTasks is empty.");
            return runningTaskInfos;
        }
        if (!isMultiWindows) {
            return runningTaskInfos.stream()
                .filter(it -> it.windowMode == 1
                    || it.windowMode == 103
                    || it.windowMode == 110)
                .collect(Collectors.toList());
        } else {
            return runningTaskInfos.stream()
                .filter(it -> it.combinedTaskIds != null && it.combinedTaskIds.length == 1)
                .collect(Collectors.toList());
        }
    }

    /**
     * Tasks without a base intent, or whose task does not support middle ground, count as
     * excluded; otherwise the intent's exclude-from-recents flag decides.
     */
    private boolean isExcludeFromRecents(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null || taskInfo.baseIntent == null) {
            Logger.warn(TAG, "isExcludeFromRecents, info or baseIntent is null.");
            return true;
        }

        if (!OscarWindowExUtils.isTaskSupportsHwMiddleGround(taskInfo)) {
            Logger.warn(TAG, "isTaskSupportsHwMiddleGround false:" + taskInfo.topActivity);
            return true;
        }

        return (taskInfo.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
    }

    /**
     * Inclusive ellipse test centred at the top-left corner, mirroring isInFloatingHot.
     */
    private boolean isInSplitHot(float motionX, float motionY) {
        return Float.compare(motionY * motionY / (mShapeHotY * mShapeHotY)
            + motionX * motionX / (mShapeHotX * mShapeHotX), FLOAT_ICON_SHOW_SCALE_MAX) <= 0;
    }

    /**
     * Fold display mode 3 as cached at the last geometry update.
     */
    private boolean isInSubFoldScaleMode() {
        return mFoldDisplayMode == 3;
    }

    public OscarWindowState getState() {
        return mState;
    }

    /**
     * Value captured at the last touch down, not queried live.
     */
    public boolean isDisplayLikePad() {
        return isDisplayLikePad;
    }

    public boolean isSupportsOneStepLandscapeHwSplitScreen() {
        return isSupportsOneStepLandscapeHwSplitScreen;
    }

    /**
     * set if in multi window state or not
     *
     * @param isMultiWindowByHws is in multi window state or not
     */
    public void setIsMultiWindows(boolean isMultiWindowByHws) {
        // Affects later support checks and region tests; it is not re-evaluated for a gesture
        // already in progress beyond the next call that reads it.
        isMultiWindows = isMultiWindowByHws;
    }

    /**
     * set if is supporting middle ground or not
     *
     * @param isSupportMiddleGround is supporting middle ground or not
     */
    public void setSupportsHwMiddleGround(boolean isSupportMiddleGround) {
        isSupportsHwMiddleGround = isSupportMiddleGround;
    }

    /**
     * set if is supporting portrait split screen or not
     *
     * @param isSupportPortraitSplitScreen is supporting portrait split screen or not
     */
    public void setSupportsPortraitHwSplitScreen(boolean isSupportPortraitSplitScreen) {
        isSupportsPortraitHwSplitScreen = isSupportPortraitSplitScreen;
    }
}
