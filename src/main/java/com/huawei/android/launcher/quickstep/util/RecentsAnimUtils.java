/*
 * Static helpers and tuning constants for the recents (overview) screen. Touch code uses them to
 * tell a dismiss swipe from a scroll, to size and time task animations, to decide whether quick
 * switch and horizontal switching apply, and to read or reset launcher state and blur backgrounds.
 * Process-wide static flags are shared by all callers. Some are filled lazily and cached: screen
 * pinning, lock-to-app and the animation-turbo property. Others are plain flags that callers set
 * while an animation runs, and RecentsEnterListener sets one on its own. Most launcher-facing
 * methods fetch Launcher.getLauncher() each time and return false or do nothing when it is null.
 */
package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * recent anim utils
 *
 */
public class RecentsAnimUtils {

    private static final String TAG = "RecentsAnimUtils ";

    /**
     * Spring parameters for the press-down scale in startClickAnim. The matching UP set feeds
     * getClickUpInterpolator, and the two sets hold equal values, so changing one side alone makes
     * press and release feel different.
     */
    private static final float DAMPING_CLICK_DOWN = 28f;

    private static final float DAMPING_CLICK_UP = 28f;

    private static final float STIFFNESS_CLICK_DWON = 240f;

    private static final float STIFFNESS_CLICK_UP = 240f;

    private static final float VELOCITY_CLICK_DOWN = 0.3f;

    private static final float VELOCITY_CLICK_UP = 0.3f;

    /**
     * Threshold handed to SpringInterpolator as the settle tolerance; a smaller value lengthens
     * the computed spring duration before the DURATION_MAX_CLICK_DOWN cap applies.
     */
    private static final float THRESHOLD_CLICK_DOWN = 0.003f;

    private static final float THRESHOLD_CLICK_UP = 0.003f;

    /**
     * Upper bound in milliseconds on the spring-derived duration in startClickAnim.
     */
    private static final int DURATION_MAX_CLICK_DOWN = 250;

    /**
     * Lower bound on the ratio (taskWidth - upDistance) / taskWidth in withinDistanceLimitMin.
     */
    private static final float DISTANCE_LIMIT_MIN = 0.1f;

    /**
     * Upper bounds on the same ratio in withinDistanceLimitMax: portrait uses 0.6 and landscape
     * 0.7, so landscape accepts a slightly shorter upward travel.
     */
    private static final float DISTANCE_LIMIT_MAX_PORT = 0.6f;

    private static final float DISTANCE_LIMIT_MAX_LAND = 0.7f;

    /**
     * Base limit for isWithinDistanceOfNewTask; DISTANCE_LIMIT_DIFF_NEW_TASK times the absolute
     * velocity is subtracted from it.
     */
    private static final float DISTANCE_LIMIT_MAX_NEW_TASK = 0.3f;

    private static final float DISTANCE_LIMIT_DIFF_NEW_TASK = 0.2f;

    private static final boolean OPEN_ANIMATION_TURBO = true;

    /**
     * Seeds sIsNeedCloseAnimationTurbo, so turbo is not force-closed until
     * closeAnimationTurboForSnapshotAnimation says so.
     */
    private static final boolean CLOSE_ANIMATION_TURBO = false;

    /**
     * Default passed to the property read in getAnimationSwitch; it matches neither switch value,
     * so an unset property leaves the switch uninitialised and the read is retried on the next
     * query.
     */
    private static final String NEED_INIT_SWITCH = "NeedInitSwitch";

    private static final String CLOSE_ANIMATION_SWITCH = "CloseAnimationSwitch";

    private static final String OPEN_ANIMATION_SWITCH = "OpenAnimationSwitch";

    private static final String GESTURE_NAV_HORIZONTALSWITCH = "secure_gesture_navigation_horizontalswitch";

    /**
     * Result of the turbo property. It stays false until getAnimationSwitch sees one of the two
     * recognised values.
     */
    private static AtomicBoolean sFeatureAnimationTurboSwitch = new AtomicBoolean(false);

    private static boolean sIsBackToRecentsAnimDoing = false;

    public static final int NEW_TASK_ADD_DURATION = 100;

    public static final float SHOW_EMPTY_MESSAGE_FRACTION = 0.7f;

    public static final float MIN_SCALE_CHANGE = 1.0e-5f;

    public static final long NEW_TASK_MIN_DURATION = 450L;

    public static final float TASK_BACKGROUND_SCALE = 1.04f;

    public static final float TASK_ANIMATION_CORNER_RATIO = 0.9f;

    public static final float RECENT_INIT_SIZE_PERCENT = 0.75f;

    public static final float RECENT_PIVOT_Y_PERCENT = 0.45f;

    public static final long RECENTS_ATTACH_DURATION = 300L;

    public static final long RECENTS_UN_ATTACH_TRANS_DURATION = 250L;

    public static final float RECENTS_ATTACH_TRANS_X_SPEED = 300f;

    public static final float RECENTS_ATTACH_TRANS_X_STIFFNESS = 300f;

    public static final float RECENTS_ATTACH_TRANS_X_DAMPING = 40f;

    public static final int BLUR_MASK_ALPHA = 51;

    public static final int UNIFIED_BLUR_MASK_ALPHA = 25;

    public static final int MATRIX_ARRAY_LENGTH = 9;

    public static final float SINGLE_MULTI_TASK_ENLARGE_RATIO = 0.05f;

    public static final float DAMPING_RATIO_LEVEL0 = 0.7f;

    public static final float DAMPING_RATIO_LEVEL1 = 0.75f;

    public static final float DAMPING_RATIO_LEVEL2 = 0.90f;

    public static final float DAMPING_RATIO_LEVEL3 = 1.0f;

    public static final float DAMPING_RATIO_LEVEL4 = 1.1f;

    public static final float STIFFNESS_LEVEL0 = 700f;

    public static final float STIFFNESS_LEVEL2 = 2000f;

    public static final float STIFFNESS_LEVEL4 = 10000f;

    public static final float STIFFNESS_LEVEL5 = 20000f;

    public static final float STIFFNESS_LEVEL6 = 70000f;

    public static final float STIFFNESS_LEVEL7 = 1000000f;

    public static final float STIFFNESS_LEVEL8 = 10000000000f;

    /**
     * Evaluated once when the class loads: the config value, defaulting to true unless the device
     * is a lite device.
     */
    public static final boolean IS_SUPPORT_HOME_OVERVIEW =  Settings.getBooleanConfig("hw_mc_support_home_overview",
            !Settings.isLiteDevice());

    public static final int ARGB_COLOR_MAX = 255;

    public static final float G2_RADIUS_MIN_SCALE = 10.0f;

    /**
     * Spring back animation damping
     */
    public static final float DAMPING_SPRING_BACK = 50f;

    /**
     * Spring back animation stiffness
     */
    public static final float STIFFNESS_SPRING_BACK = 300f;

    /**
     * Spring back animation threshold
     */
    public static final float THRESHOLD_SPRING_BACK = 2f;

    /**
     * If scroll out of bounds, max overScroll length = view width * HALF_SCREEN_SCALE
     */
    private static final float HALF_SCREEN_SCALE = 0.45f;

    public static final float DAMPING_SCROLL_X = 80f;

    public static final float STIFFNESS_SCROLL_X = 500f;

    public static final float FRICTION_SCROLL_X = 0.8f;

    public static final float DURATION_SCALE_SCROLL_X = 0.5f;

    public static final float VELOCITY_SCALE_SCROLL_X = 0.3f;

    public static final float MAX_START_SCALE_SCROLL_X = 0.95f;

    public static final float VELOCITY_MAX_SCROLL_X = 40000f;

    public static final float DISTANCE_LIMIT_FOR_VIBRATE = 0.05f;

    public static final float DISTANCE_LIMIT_FOR_FIRST_VIBRATE = 0.18f;

    public static final float DURATION_SCALE_SPRING_BACK = 1.0f;

    public static final float DURATION_MAX_SPRING_BACK = 400.0f;

    /**
     * Returned by getFlagOfQuickSwitch when quick switch is off; 0 means horizontal switch is
     * supported and 1 means quick switch without horizontal switch.
     */
    private static final int NOT_SUPPORT_QUICK_SWITCH = 2;

    /**
     * Stays true until the turbo property yields a recognised value; while true, each turbo query
     * re-reads the property.
     */
    private static boolean sIsNeedInitAnimationSwitch = true;

    /**
     * When true, isSupportAnimationTurbo and so getAnimationTurboSwitch report false.
     * getAnimationTurboSwitchNoHostView and getAnimationTurboProp ignore it.
     */
    private static boolean sIsNeedCloseAnimationTurbo = CLOSE_ANIMATION_TURBO;

    private static boolean sIsHomeGestureAnimDoing = false;

    private static boolean sIsShouldShowActionButton = true;

    private static boolean sIsRecentsEnterRunning = false;

    private static boolean sIsSingleToDoubleAnimRunning = false;

    /**
     * Each cached value is paired with an init flag. The value is queried from
     * ActivityManagerWrapper only while its flag is false, and clearScreenPinningInit or
     * clearLockToAppActiveInit resets the flag to force a fresh query.
     */
    private static boolean sIsScreenPinningInit = false;

    private static boolean sIsScreenPinningEnabled = false;

    private static boolean sIsLockToAppActiveInit = false;

    private static boolean sIsLockToAppActive = false;

    /**
     * Set only through setGestureHorizontalSwitchOn; it is one of the three conditions in
     * isSupportHorizontalSwitch.
     */
    private static boolean sIsGestureHorizontalSwitchOn = false;

    /**
     * Private constructor: the class only carries static members.
     */
    private RecentsAnimUtils() {
    }

    /**
     * Check whether the user intends to dismiss the view as opposed to scroll left/right
     *
     * @param taskWidth  task width
     * @param upDistance up distance
     * @return boolean
     */
    public static boolean withinDistanceLimitMin(int taskWidth, float upDistance) {
        // The difference is not an absolute value; it turns negative when upDistance exceeds
        // taskWidth, which fails this check. Example: width 1000 and upDistance 850 give 150 /
        // 1000 = 0.15 ≥ 0.1, so true; upDistance 950 gives 0.05, so false.
        float absDeltaX = taskWidth - upDistance;
        return Float.compare(absDeltaX / taskWidth, DISTANCE_LIMIT_MIN) >= 0;
    }

    /**
     * Whether screen pinning is enabled, queried once and then cached
     *
     * @return boolean
     */
    public static boolean isScreenPinningEnabled() {
        if (!sIsScreenPinningInit) {
            // The first call asks the system and caches the answer; later calls return the cache
            // until clearScreenPinningInit runs.
            sIsScreenPinningEnabled = ActivityManagerWrapper.getInstance().isScreenPinningEnabled();
            sIsScreenPinningInit = true;
        }
        return sIsScreenPinningEnabled;
    }

    /**
     * Whether lock to app is active, queried once and then cached
     *
     * @return boolean
     */
    public static boolean isLockToAppActive() {
        if (!sIsLockToAppActiveInit) {
            // Same lazy caching as isScreenPinningEnabled, reset by clearLockToAppActiveInit.
            sIsLockToAppActive = ActivityManagerWrapper.getInstance().isLockToAppActive();
            sIsLockToAppActiveInit = true;
        }
        return sIsLockToAppActive;
    }

    /**
     * Check whether the user intends to dismiss the view as opposed to scroll left/right
     *
     * @param taskWidth  task width
     * @param upDistance up distance
     * @return boolean
     */
    public static boolean withinDistanceLimitMax(int taskWidth, float upDistance) {
        float absDeltaX = taskWidth - upDistance;
        // Example: width 1000 and upDistance 350 give a ratio of 0.65, which fails the portrait
        // cap of 0.6 but passes the landscape cap of 0.7. Equal to the cap still passes because
        // the comparison is ≤ 0.
        float ratiosMax = DISTANCE_LIMIT_MAX_PORT;
        if (DisplayRotationListener.isLandscape()) {
            ratiosMax = DISTANCE_LIMIT_MAX_LAND;
        }
        return Float.compare(absDeltaX / taskWidth, ratiosMax) <= 0;
    }

    /**
     * Check whether the user intends to dismiss the view as opposed to scroll left/right
     *
     * @param taskWidth  task width
     * @param upDistance up distance
     * @return boolean
     */
    public static boolean withinDistanceLimit(int taskWidth, float upDistance) {
        // True only inside the band: in portrait the ratio must lie between 0.1 and 0.6 inclusive,
        // in landscape between 0.1 and 0.7.
        return withinDistanceLimitMin(taskWidth, upDistance) && withinDistanceLimitMax(taskWidth, upDistance);
    }

    /**
     * Check whether the user intends to dismiss the view as opposed to scroll left/right
     *
     * @param taskWidth  task width
     * @param upDistance up distance
     * @param velocity   velocity
     * @return boolean
     */
    public static boolean isWithinDistanceOfNewTask(int taskWidth, float upDistance, float velocity) {
        // Faster swipes shrink the limit. Example: velocity 0.5 gives 0.3 - 0.1 = 0.2, and width
        // 1000 with upDistance 850 gives a ratio of 0.15 < 0.2, so true. At |velocity| ≥ 1.5 the
        // limit reaches zero or below, and only an upDistance beyond taskWidth (a negative ratio)
        // can pass.
        float limit = DISTANCE_LIMIT_MAX_NEW_TASK - Math.abs(velocity) * DISTANCE_LIMIT_DIFF_NEW_TASK;
        float absDeltaX = taskWidth - upDistance;
        return Float.compare(absDeltaX / taskWidth, limit) < 0;
    }

    /**
     * Get recent radius
     *
     * @return recent radius
     */
    public static float getRecentRadius() {
        // Dividing by TASK_ANIMATION_CORNER_RATIO (0.9) makes the result about 11% larger than the
        // init radius scaled by the recent scale.
        return RoundImageView.getInitRadius() * LayoutUtils.getRecentScale() / TASK_ANIMATION_CORNER_RATIO;
    }

    /**
     * Get recent attach duration
     *
     * @param isNeedBezierEnter isNeedBezierEnter
     * @return duration
     */
    public static long getRecentAttachDuration(boolean isNeedBezierEnter) {
        // The interrupt switch wins over the bezier flag: 200 ms, otherwise 300 ms with bezier
        // entry and 250 ms without.
        if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return 200L;
        } else if (isNeedBezierEnter) {
            return 300L;
        } else {
            return 250L;
        }
    }

    /**
     * Get recent attach fading duration
     *
     * @param isNeedBezierEnter isNeedBezierEnter
     * @return duration
     */
    public static long getRecentAttachFadingDuration(boolean isNeedBezierEnter) {
        // Without bezier entry there is no fade at all (0), whatever the interrupt switch says.
        if (!isNeedBezierEnter) {
            return 0;
        } else if (HwSpringAnimationManager.isRecentInterruptSwitchOn()) {
            return 200L;
        } else {
            return 300L;
        }
    }

    /**
     * Get max overScroll
     *
     * @param mTaskView mTaskView
     * @return MaxOverScroll
     */
    public static int getMaxOverScroll(View mTaskView) {
        // A null view gives 0. Otherwise the measured width is scaled by HALF_SCREEN_SCALE and
        // truncated, e.g. 1080 px gives 486. A view not yet measured also gives 0.
        int maxOverScroll = 0;
        if (mTaskView != null) {
            maxOverScroll = (int) (mTaskView.getMeasuredWidth() * HALF_SCREEN_SCALE);
        }
        return maxOverScroll;
    }

    /**
     * start click ani
     *
     * @param taskView        taskView
     * @param fromScale       fromScale
     * @param toScale         toScale
     * @param animationResult animationResult
     * @return the started animator, or null if the scale does not change
     */
    public static ValueAnimator startClickAnim(View taskView, float fromScale, float toScale,
                                               AnimatorListenerAdapter animationResult) {
        // Equal scales return null before anything is built, so the caller's listener never gets
        // any callback; callers must handle the null result.
        float distance = Math.abs(fromScale - toScale);
        if (Float.compare(distance, 0) == 0) {
            return null;
        }
        // The scale distance is the spring's value span, so a bigger jump gives a longer computed
        // duration before the cap.
        SpringInterpolator springInterpolator = new SpringInterpolator(STIFFNESS_CLICK_DWON, DAMPING_CLICK_DOWN,
                distance, VELOCITY_CLICK_DOWN, THRESHOLD_CLICK_DOWN);
        ValueAnimator taskScaleAnim = ObjectAnimator.ofFloat(taskView, LauncherAnimUtils.SCALE_PROPERTY,
                fromScale, toScale);
        // The logging status listener is registered before the caller's listener.
        taskScaleAnim.addListener(new AnimStatusListenerAdapter("RecentsAnimUtils _startClickAnim"));
        long duration = (long) springInterpolator.getDuration();
        // Clamps the spring duration to 250 ms so a large scale jump cannot make the press feel
        // slow.
        if (duration > DURATION_MAX_CLICK_DOWN) {
            duration = DURATION_MAX_CLICK_DOWN;
        }
        taskScaleAnim.setInterpolator(springInterpolator);
        taskScaleAnim.setDuration(duration);
        if (animationResult != null) {
            taskScaleAnim.addListener(animationResult);
        }
        // Starts at once, so the view's scale begins changing right away; the animator is returned
        // so the caller can cancel or reverse it.
        taskScaleAnim.start();
        Logger.info(TAG, String.format(Locale.ENGLISH, " fromScale: %f  toScale: %f  duration: %s",
                fromScale, toScale, duration));
        return taskScaleAnim;
    }

    /**
     * getClickUpInterpolator
     *
     * @param taskView taskView
     * @return SpringInterpolator
     */
    public static SpringInterpolator getClickUpInterpolator(View taskView) {
        // Only builds the release interpolator; the caller runs the animation. The start is the
        // view's current scaleX, or 1.0 when the view is null.
        float fromScale = 1.0f;
        if (taskView != null) {
            fromScale = taskView.getScaleX();
        }
        // The target is the inverse of the recent scale. Example: a recent scale of 0.75 gives a
        // target of about 1.333, so from scaleX 1.0 the distance is about 0.333.
        float distance = Math.abs(fromScale - 1.0f / LayoutUtils.getRecentScale());
        return new SpringInterpolator(STIFFNESS_CLICK_UP, DAMPING_CLICK_UP, distance,
                VELOCITY_CLICK_UP, THRESHOLD_CLICK_UP);
    }

    /**
     * is performance prefer
     *
     * @return boolean
     */
    public static boolean isPerformancePrefer() {
        // A fixed constant, so the answer cannot change while the process runs.
        return RoPropConstant.LOW_PERF_ANIM;
    }

    /**
     * check is support quick switch
     *
     * @return boolean
     */
    public static boolean isNeedQuickSwitch() {
        // Checks run in order: the device flag and low-performance mode, then gesture navigation,
        // then a third-party home, each able to return false early.
        if (!isDeviceNeedQuickSwitch() || LowPerfAnimationHelper.needLowPerfAnimation()) {
            return false;
        }
        if (!GestureUtil.isGestureNav()) {
            return false;
        }
        if (TouchInteractionService.isThirdHome()) {
            return false;
        }

        // Outside the waiting multi-window state quick switch is on. Inside it, quick switch is on
        // only while the launcher has not been resumed.
        boolean isMagicWindow = MultiWindow.isInWaitingMultiWindowState();
        if (isMagicWindow && !hasBeenResumed()) {
            return true;
        }
        if (isMagicWindow) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * return launcher resume flag
     *
     * @return boolean
     */
    public static boolean hasBeenResumed() {
        // False when no launcher exists.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().hasBeenResumed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether support quick switch
     *
     * @return boolean
     */
    public static boolean isSupportHorizontalSwitch() {
        // All three are needed: the quick-switch gate, the externally set horizontal flag, and
        // launcher-side support.
        if (!isNeedQuickSwitch() || !sIsGestureHorizontalSwitchOn || !isLauncherSelfSupportQuickSwitch()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Is Launcher  self support quick switch
     *
     * @return boolean
     */
    public static boolean isLauncherSelfSupportQuickSwitch() {
        // False only when the display is not portrait and launcher rotation is off; portrait or a
        // rotatable launcher passes.
        if (!DisplayRotationListener.isPortrait() && !Settings.getLauncherRotate()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Is Device Need QuickSwitch
     *
     * @return boolean
     */
    public static boolean isDeviceNeedQuickSwitch() {
        return RoPropConstant.IS_QUICK_SWITCH_FORCE_ENABLE;
    }

    /**
     * Is Move Out HotArea
     *
     * @param xDistance xDistance
     * @param yDistance yDistance
     * @param threshold threshold
     * @return boolean
     */
    public static boolean isMoveOutHotArea(float xDistance, float yDistance, int threshold) {
        // Vertical travel past the threshold always counts. Diagonal travel counts only when
        // horizontal switch is supported, and it is compared squared to avoid a square root.
        // Example: threshold 50 with x = y = 40 fails the vertical test (40 ≤ 50) but 3200 > 2500,
        // so it is true only with horizontal switch.
        if (Math.abs(yDistance) > threshold
                || (isSupportHorizontalSwitch()
                && DataProcessUtil.squaredHypot(xDistance, yDistance) > threshold * threshold)) {
            return true;
        }
        return false;
    }

    /**
     * Is Move Out HotArea
     *
     * @param xDistance xDistance
     * @param yDistance yDistance
     * @param threshold threshold
     * @return boolean
     */
    public static boolean isMoveOutHotAreaForQuick(float xDistance, float yDistance, int threshold) {
        // Same test as isMoveOutHotArea without the horizontal-switch gate, so diagonal travel
        // past the threshold counts as well.
        if (Math.abs(yDistance) > threshold
                || DataProcessUtil.squaredHypot(xDistance, yDistance) > threshold * threshold) {
            return true;
        }
        return false;
    }

    /**
     * Get Flag Of QuickSwitch
     *
     * @return int
     */
    public static int getFlagOfQuickSwitch() {
        // Maps the two capability checks onto 0, 1 or NOT_SUPPORT_QUICK_SWITCH.
        if (isNeedQuickSwitch()) {
            if (isSupportHorizontalSwitch()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return NOT_SUPPORT_QUICK_SWITCH;
        }
    }

    /**
     * clear OnScrollChangeListener
     */
    public static void clearOnScrollChangeListener() {
        // Detaches the scroll listener from the recents panel; a missing launcher or panel makes
        // this a no-op.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        RecentsView recentsView = launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            return;
        }
        recentsView.setOnScrollChangeListener(null);
    }

    /**
     * isOverviewState
     *
     * @return boolean
     */
    public static boolean isOverviewState() {
        // Like the other state queries below, this reports false rather than failing when no
        // launcher exists.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.isInState(LauncherState.OVERVIEW);
    }

    /**
     * isHomeOverviewState
     *
     * @return boolean
     */
    public static boolean isHomeOverviewState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.isInState(LauncherState.HOME_OVERVIEW);
    }

    /**
     * isQuickSwitchState
     *
     * @return boolean
     */
    public static boolean isQuickSwitchState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        } else {
            return launcher.isInState(LauncherState.QUICK_SWITCH);
        }
    }

    /**
     * is BackGround App State
     *
     * @return boolean
     */
    public static boolean isBackGroundAppState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        } else {
            return launcher.isInState(LauncherState.BACKGROUND_APP);
        }
    }

    /**
     * isNormalState
     *
     * @return boolean
     */
    public static boolean isNormalState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.isInState(LauncherState.NORMAL);
    }

    /**
     * cancel Recents Fade Animation
     */
    public static void cancelRecentsFadeAnim() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // No-op when there is no launcher; the index passed picks which state element animation
        // the state manager cancels.
        launcher.getStateManager().cancelStateElementAnimation(1);
    }

    /**
     * end All StateElement Anim
     */
    public static void endAllStateElementAnim() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        launcher.getStateManager().endAllStateElementAnimation();
    }

    /**
     * cleanBlurAnimAndBackground
     *
     * @param baseActivity baseActivity
     */
    public static void cleanBlurAnimAndBackground(BaseActivity baseActivity) {
        // Null activity is ignored. The recents blur animation is cancelled even when the drag
        // layer is missing.
        if (baseActivity == null) {
            return;
        }

        RecentsView recentsView = baseActivity.getRecentOverviewPanel();
        if (recentsView != null) {
            recentsView.cancelBlurAnim();
        }
        if (baseActivity.getDragLayer() == null) {
            return;
        }
        if (baseActivity.getDragLayer().getBackground() != null) {
            // While overview blur is supported and its animation is running, the background is
            // kept so that animation keeps its surface.
            if (UnifiedBlurUtils.isSupportOverViewBlur() && UnifiedBlurAnimationHelper.isDoingOverViewAnim()) {
                return;
            }
            baseActivity.getDragLayer().setBackground(null);
        }
    }

    /**
     * cleanBlurAnim
     */
    public static void cleanBlurAnim() {
        // Logs and returns when there is no launcher.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "cleanBlurAnim launcher is null");
            return;
        }

        Logger.info(TAG, "cleanBlurAnim");
        if (launcher.getDragLayer() == null) {
            return;
        }
        // All resets below run only when a background is present. With no background, icon alpha
        // and the scales of the left cell layout, quick navi view and hotseat are left as they
        // are.
        if (launcher.getDragLayer().getBackground() != null) {
            launcher.getDragLayer().setBackground(null);
            // Icon alpha is restored only when no folder is open.
            if (!ViewUtils.isFolderOpen()) {
                UnifiedBlurUtils.setScreenIconAlpha(true);
            }
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                workspace.getLeftCellLayout().ifPresent(cellLayout -> {
                    cellLayout.setScaleX(1.0f);
                    cellLayout.setScaleY(1.0f);
                });
            }
            if (launcher.getQuickNaviView() != null) {
                launcher.getQuickNaviView().setScaleX(1.0f);
                launcher.getQuickNaviView().setScaleY(1.0f);
            }
            if (launcher.getHotseat() != null) {
                launcher.getHotseat().setScaleX(1.0f);
                launcher.getHotseat().setScaleY(1.0f);
            }
        }
    }

    /**
     * get Animation TurboSwitch
     *
     * @return boolean
     */
    public static boolean getAnimationTurboSwitch() {
        // Requires both device-level support and the property being switched on.
        return isSupportAnimationTurbo() && sFeatureAnimationTurboSwitch.get();
    }

    private static boolean isSupportAnimationTurboDevice() {
        // Phones are supported unconditionally; on a pad the spring manager's switch decides.
        if (!Utilities.isPad()) {
            // for phone, support
            return true;
        }
        return HwSpringAnimationManager.getIsSwitchOpen();
    }

    /**
     * if support animation turbo
     *
     * @return boolean
     */
    public static boolean isSupportAnimationTurbo() {
        // Reads the property lazily, then requires device support, no exit-app host view, and no
        // forced close for the snapshot animation.
        if (sIsNeedInitAnimationSwitch) {
            getAnimationSwitch();
        }
        return isSupportAnimationTurboDevice() && !ExitAppAnimationManager.getInstance().isHostView()
                && !sIsNeedCloseAnimationTurbo;
    }

    /**
     * get Animation TurboSwitch
     */
    private static void getAnimationSwitch() {
        // Once a recognised value is read it is cached for the process, and later property changes
        // are not seen. Any other value, including the default, leaves both the flag and the init
        // marker unchanged, so the next query reads again.
        String switchStatus = SystemPropertiesEx.get("debug.sys.animation_turbo", NEED_INIT_SWITCH);
        if (CLOSE_ANIMATION_SWITCH.equals(switchStatus)) {
            sFeatureAnimationTurboSwitch.set(false);
            sIsNeedInitAnimationSwitch = false;
        } else if (OPEN_ANIMATION_SWITCH.equals(switchStatus)) {
            sFeatureAnimationTurboSwitch.set(true);
            sIsNeedInitAnimationSwitch = false;
        } else {
            Logger.dbg(TAG, "launcher don't get animation turbo switch");
        }
    }

    /**
     * get Animation TurboSwitch without checking the exit app host view
     *
     * @return boolean
     */
    public static boolean getAnimationTurboSwitchNoHostView() {
        // Unlike isSupportAnimationTurbo, this skips the host-view and snapshot-close checks. It
        // needs a non-pad device, the property on, and display rotation 0.
        if (sIsNeedInitAnimationSwitch) {
            getAnimationSwitch();
        }
        return (!Utilities.isPad())
                && sFeatureAnimationTurboSwitch.get()
                && DisplayRotationListener.getCurrentDisplayRotation() == 0;
    }

    /**
     * get Animation TurboSwitch Prop
     *
     * @return boolean
     */
    public static boolean getAnimationTurboProp() {
        // Raw property result with no device, rotation or host-view conditions.
        if (sIsNeedInitAnimationSwitch) {
            getAnimationSwitch();
        }
        return sFeatureAnimationTurboSwitch.get();
    }

    /**
     * is TaskDismissAnim Running
     *
     * @return boolean
     */
    public static boolean isTaskDismissAnimRunning() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        // The panel is reached through the activity resolved from the launcher context; a null
        // panel counts as not running.
        RecentsView recentsView = BaseActivity.fromContext(launcher).getRecentOverviewPanel();
        if (recentsView != null && recentsView.getTaskDissmissAniming()) {
            return true;
        }
        return false;
    }

    /**
     * getRecentsOrientationHandler
     *
     * @return PagedOrientationHandler
     */
    public static PagedOrientationHandler getRecentsOrientationHandler() {
        // Starts from PORTRAIT, and a third-party home returns it without consulting the panel.
        // The instanceof test also guards against a null panel.
        PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;
        if (TouchInteractionService.isThirdHome()) {
            return mOrientationHandler;
        }
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getRecentOverviewPanel() instanceof RecentsView) {
            mOrientationHandler = ((RecentsView<?>) Launcher.getLauncher().getRecentOverviewPanel())
                    .getOrientationHandler();
        }
        return mOrientationHandler;
    }

    /**
     * isRecentsOriLandscape
     *
     * @return boolean
     */
    public static boolean isRecentsOriLandscape() {
        // False when the launcher is absent or its panel is not a RecentsView.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getRecentOverviewPanel() instanceof RecentsView) {
            return ((RecentsView<?>) launcher.getRecentOverviewPanel()).getOrientedState().isLandscape();
        }
        return false;
    }

    /**
     * clearLockToAppActiveInit
     */
    public static void clearLockToAppActiveInit() {
        // The next isLockToAppActive call queries the system again.
        sIsLockToAppActiveInit = false;
    }

    /**
     * clearScreenPinningInit
     */
    public static void clearScreenPinningInit() {
        // The next isScreenPinningEnabled call queries the system again.
        sIsScreenPinningInit = false;
    }

    /**
     * set whether animation turbo is closed for the snapshot animation
     *
     * @param isNeedCloseAnimationTurbo isNeedCloseAnimationTurbo
     */
    public static void closeAnimationTurboForSnapshotAnimation(boolean isNeedCloseAnimationTurbo) {
        // True makes isSupportAnimationTurbo and getAnimationTurboSwitch return false until this
        // is called again with false.
        sIsNeedCloseAnimationTurbo = isNeedCloseAnimationTurbo;
    }

    /**
     * Get getBackToRecentsAnimStatus
     *
     * @return boolean
     */
    public static boolean getBackToRecentsAnimStatus() {
        return sIsBackToRecentsAnimDoing;
    }

    /**
     * is HomeGestureAnimDoing
     *
     * @return boolean
     */
    public static boolean isHomeGestureAnimDoing() {
        return sIsHomeGestureAnimDoing;
    }

    /**
     * isRecentsEnterRunning
     *
     * @return boolean
     */
    public static boolean isRecentsEnterRunning() {
        return sIsRecentsEnterRunning;
    }

    /**
     * isShouldShowActionButton
     *
     * @return boolean
     */
    public static boolean isShouldShowActionButton() {
        return sIsShouldShowActionButton;
    }

    /**
     * isSingleToDoubleAnimRunning
     *
     * @return boolean
     */
    public static boolean isSingleToDoubleAnimRunning() {
        return sIsSingleToDoubleAnimRunning;
    }

    /**
     * setBackToRecentsAnimStatus
     *
     * @param backToRecentsAnimStatus backToRecentsAnimStatus
     */
    public static void setBackToRecentsAnimStatus(boolean backToRecentsAnimStatus) {
        sIsBackToRecentsAnimDoing = backToRecentsAnimStatus;
    }

    /**
     * setIsHomeGestureAnimDoing
     *
     * @param isHomeGestureAnimDoing isHomeGestureAnimDoing
     */
    public static void setIsHomeGestureAnimDoing(boolean isHomeGestureAnimDoing) {
        // PerfUtil.delayGcTask is called only when the flag turns on; clearing the flag does not
        // undo it.
        sIsHomeGestureAnimDoing = isHomeGestureAnimDoing;
        if (isHomeGestureAnimDoing) {
            PerfUtil.delayGcTask(4);
        }
    }

    /**
     * setGestureHorizontalSwitchOn
     *
     * @param isOn isOn
     */
    public static void setGestureHorizontalSwitchOn(boolean isOn) {
        sIsGestureHorizontalSwitchOn = isOn;
    }

    /**
     * setIsShouldShowActionButton
     *
     * @param isShouldShowActionButton isShouldShowActionButton
     */
    public static void setIsShouldShowActionButton(boolean isShouldShowActionButton) {
        sIsShouldShowActionButton = isShouldShowActionButton;
    }

    /**
     * setIsSingleToDoubleAnimRunning
     *
     * @param isSingleToDoubleAnimRunning isSingleToDoubleAnimRunning
     */
    public static void setIsSingleToDoubleAnimRunning(boolean isSingleToDoubleAnimRunning) {
        sIsSingleToDoubleAnimRunning = isSingleToDoubleAnimRunning;
    }

    /**
     * setScreenPinningEnabled
     *
     * @param isScreenPinningEnabled isScreenPinningEnabled
     */
    public static void setScreenPinningEnabled(boolean isScreenPinningEnabled) {
        // Writes the cached value without setting sIsScreenPinningInit. If the cache was never
        // filled, the next isScreenPinningEnabled call queries the system and overwrites this
        // value.
        sIsScreenPinningEnabled = isScreenPinningEnabled;
    }

    /**
     * animatorListenerAdapter
     */
    public static class RecentsEnterListener extends AnimatorListenerAdapter {
        /**
         * Marks the recents enter animation as running for isRecentsEnterRunning. With soft-light
         * animation support it also changes the visibility of the recents view's children.
         */
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            sIsRecentsEnterRunning = true;
            if (LauncherAnimUtils.isSupportSoftLightAnim()) {
                TaskViewUtils.changeRecentViewChildVisibility(true);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Clears the flag. A cancelled animation also ends here, because Animator calls
            // onAnimationEnd after onAnimationCancel.
            super.onAnimationEnd(animator);
            sIsRecentsEnterRunning = false;
        }
    }
}
