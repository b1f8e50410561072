/*
 * Configures the spring animations for leaving an app to home, swiping up, quick back and
 * launching from recents, and keeps the shared state those paths need. Each builder gets an
 * animation of a given type from HwSpringAnimationManager and makes a SpringAnimationArgs object.
 * It then calls the property setters (scale, translation, crop, corner radius, alpha) on that one
 * args object, changing its value or response between calls. Each setter reads the args when it is
 * called, so the order of the calls decides which response and range each property gets. The
 * singleton also holds state shared between calls: the launched package name, the freeform and
 * screen-casting packages, and task-view geometry that calculateLastTasksCenterX records and
 * calculateTaskViewTranslateX later reads.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TransactionCompat;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnToHomeAnim;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.android.launcher.views.RtFloatView;
import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * HwSpringAnimationUtils Utils for spring animation
 *
 */
public class HwSpringAnimationUtils {
    /**
     * Start to Recent animation flag
     */
    protected static boolean startRecentMarked = false;
    /**
     * Package name compared by isSameAppAnimation against the closing target's package. It is
     * written by setRecentsOpenPackageName and setLaunchAppName; while it is null, no spring back
     * animation is chosen.
     */
    private String mLaunchAppName;
    /**
     * Set to true each time calculateLastTasksCenterX runs, even when that method returns early
     * without recording any task geometry.
     */
    private boolean mIsLastTaskViewPositionMarked;
    private boolean mIsFolderOpen = false;
    /**
     * Pivot X of the recents view, recorded by calculateLastTasksCenterX;
     * calculateTaskViewTranslateX starts its computed center from this value.
     */
    private float mRecentViewPivot;
    /**
     * Defaults to true, so isInHwSpringAttachingState returns false until
     * setUsingRecentSpring(false) is called.
     */
    private boolean mIsUsing = true;
    /**
     * The lists at 87, 88 and 89 get one entry each per accepted task, in the same order. Position
     * i refers to the same task in all three only because they are always cleared and appended
     * together.
     */
    private final List<Float> mTaskDeltaXList = new ArrayList<>();
    /**
     * Distance from each task center to the recents pivot, divided by the recents scale, so it is
     * in unscaled units.
     */
    private final List<Float> mTasksCenterToRecentPivotXDist = new ArrayList<>();
    /**
     * Scaled center of each task; calculateTaskViewTranslateX subtracts its computed center from
     * this value.
     */
    private final List<Float> mTaskCenterXList = new ArrayList<>();
    /**
     * Stored by saveRemoveStartMessageRunnable and run at most once by doRemoveStartMessage, which
     * clears the field after running it.
     */
    private Runnable mRemoveStartAnimatorRunnable;
    /**
     * Stored by saveRemoveBackMessageRunnable and run at most once by doRemoveBackMessage, which
     * clears the field after running it.
     */
    private Runnable mRemoveBackMessageRunnable;
    private RectF mWindowRect;
    /**
     * Packages added when freeformWindowStateChange gets state 0 and removed on state 1; being a
     * set, a repeated add changes nothing.
     */
    private Set<String> activeFreeformPkgNameSet = new HashSet<>();
    /**
     * Packages added when freeformWindowStateChange gets state 2 and removed on state 3.
     */
    private Set<String> activeFreeformBallPkgSet = new HashSet<>();
    /**
     * Package last cast to a display other than the default one; it is empty when none is cast, so
     * isActiveScreenCasting then matches nothing.
     */
    private String mScreenCastingPkgName = "";
    /**
     * Default display id, refreshed on each displayChangedBundleConsumer call while a launcher
     * exists; 0 until then.
     */
    private int mDefaultDisplayId = 0;
    /**
     * Gate for isScreenCasting: while this is false, that method returns false without inspecting
     * the task.
     */
    private boolean mIsScreenCasting = false;

    /**
     * Private so the only instance is the one SingletonHolder creates, lazily, the first time
     * getInstance is called.
     */
    private HwSpringAnimationUtils() {
    }

    /**
     * Get the duration coefficient if Devices foldable 2
     *
     * @return duration coefficient, 1.0 by default
     */
    public static float getDurationCoefficientIfFoldDevice2() {
        //if not Devices foldable 2, return 1.0
        if (!FoldableState.isFoldDevice2()) {
            return 1.0f;
        }
        // The fold-device-2 full display check runs before the global full display check, so it
        // takes priority. In global full display mode, portrait gives 1.3 and landscape 1.2; every
        // other case gives 1.0.
        if (FoldDeviceManager.isFullDisplayModeWithFoldDevice2()) {
            return 1.1f;
        } else if (FoldDeviceManager.isGlobalFullDisplayMode()) {
            return DisplayRotationListener.isPortrait() ? 1.3f : 1.2f;
        } else {
            return 1.0f;
        }
    }

    /**
     * Pressed background animation method
     */
    public static void createBackViewAnimation() {
        // Without a launcher nothing is animated. Otherwise the drag layer's scale on both axes
        // springs from 0.88 back to 1.0, and no pivot is set here.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err("HwSpringAnimationUtils", "hwSpringAnimation createBackViewAnimation launcher == null");
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        // Response 0.5, second spring value 0.825 and the drag layer as the animated object; the
        // value range is added just before the scale setters.
        HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(0.5f, 0.825f,
                dragLayer);
        HwSpringAnimation backAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.VIEW);
        // The range is put on the args before the setters read them, and the same range is used
        // for both axes.
        args.setValue(0.88f, 1.0f);
        backAnimation.setScaleX(args);
        backAnimation.setScaleY(args);
    }

    /**
     * Create animation for surface.
     *
     * @param backSurfaceControl surface to animate on
     * @param anim               type of the spring animator
     * @param compareMode        whether to animate to the view of the current exit animation
     */
    public static void createBackSurfaceAnimation(SurfaceControl backSurfaceControl,
            HwSpringAnimationManager.HwAnimatorType anim, boolean compareMode) {
        // A null surface returns before any animation is fetched from the manager or changed.
        if (backSurfaceControl == null) {
            Logger.err("HwSpringAnimationUtils", "hwSpringAnimation createBackSurfaceAnimation "
                    + "backSurfaceControl == null");
            return;
        }

        Logger.info("HwSpringAnimationUtils", "hwSpringAnimation createBackSurfaceAnimation");

        // Pad devices and pad-like displays use 0.860 as the second spring value; other devices
        // use 0.825.
        float enhanceScale = (FoldDeviceManager.isDisplayLikePad() || Utilities.isPad()) ? 0.860F : 0.825F;
        HwSpringAnimation backAnimation = HwSpringAnimationManager.getInstance().getSpringAnimation(anim);

        //set the response of animation depend on fold device type
        float response = getResponseBackIfFoldDevice2();

        HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(response,
                enhanceScale, 0.0f, backSurfaceControl);
        // When exit-to-capsule is supported, compareMode is ignored and the geometry comes from
        // the capsule destination. Otherwise it comes from the current exit view or the default
        // home target.
        if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
            createBackAnimationWhenCapsuleExist(args, backAnimation);
        } else {
            createBackAnimationArgsSurface(args, backAnimation, compareMode);
        }
        // 0.15f has no impact on 1.0f for alpha
        args.setValue(1.0f, 1.0f);
        // The response is changed only after the geometry setters have read the args, so 0.15
        // affects alpha alone. The args are left holding that response and the 1..1 range.
        args.setResponse(0.15f);
        backAnimation.setAlpha(args);
    }

    /**
     * Get the response of back animation if Devices foldable 2
     *
     * @return response of back animation, 0.5f by default
     */
    public static float getResponseBackIfFoldDevice2() {
        // Same branching as getDurationCoefficientIfFoldDevice2. For example, global full display
        // mode in portrait gives 0.61 and in landscape 0.58.
        if (!FoldableState.isFoldDevice2()) {
            return 0.5f;
        }

        float response;
        if (FoldDeviceManager.isFullDisplayModeWithFoldDevice2()) {
            response = 0.55f;
        } else if (FoldDeviceManager.isGlobalFullDisplayMode()) {
            response = DisplayRotationListener.isPortrait() ? 0.61f : 0.58f;
        } else {
            response = 0.5f;
        }
        return response;
    }

    /**
     * create the foreground view of icon to animation hide
     */
    public static void createFloatFgBackAnimation() {
        // Nothing happens unless RtFloatViewManager reports that a float view is needed.
        if (!RtFloatViewManager.getInstance().isNeedFloatView()) {
            return;
        }
        RtFloatView floatViewFg = RtFloatViewManager.getInstance().getFloatViewFg();
        if (floatViewFg == null) {
            Logger.err("HwSpringAnimationUtils",
                    "hwSpringAnimation createIconBackSurfaceAnimation FloatViewFg == null");
            return;
        }
        Logger.info("HwSpringAnimationUtils", "hwSpringAnimation createFloatFgBackSurfaceAnimation");

        Matrix tempMatrix = new Matrix();
        float[] values = new float[9];
        // The end scale is the inverse of the view's animation scale, so the view returns to its
        // unscaled size; for example, an animation scale of 0.5 gives a matrix scale of 2. A zero
        // scale falls back to 1 so there is no division by zero.
        float scaleMatrix = floatViewFg.getAnimScaled() != 0 ? 1f / floatViewFg.getAnimScaled() : 1;
        // The orientation handler supplies the end translation for the current display rotation.
        PointF iconPoint = RecentsAnimUtils.getRecentsOrientationHandler().getFloatFgTransPoint(floatViewFg);
        values[Matrix.MTRANS_X] = iconPoint.x;
        values[Matrix.MTRANS_Y] = iconPoint.y;
        values[Matrix.MSCALE_X] = scaleMatrix;
        values[Matrix.MSCALE_Y] = scaleMatrix;
        // Only the translation and scale slots of the array are filled; every other slot keeps the
        // array's default value of 0.
        tempMatrix.setValues(values);

        //set the response of animation depend on fold device type
        float response = getResponseBackIfFoldDevice2();
        // 0.825f is scaled value for animation
        float scaleEnd = FoldDeviceManager.isDisplayLikePad() ? 0.860f : 0.825f;

        HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(response, scaleEnd,
                0.0f, floatViewFg);
        HwSpringAnimation icBackAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_FG);
        // Animates from the identity matrix to tempMatrix, using the response from
        // getResponseBackIfFoldDevice2.
        icBackAnimation.setTranslationAndScale(new Matrix(), tempMatrix, args);
        args.setValue(1.0f, 1.0f);
        // Alpha stays at 1; a very small response and a damping ratio of 1 are set only for this
        // channel.
        args.setResponse(0.01f);
        args.setDampingRatio(1f);
        icBackAnimation.setAlpha(args);
    }

    /**
     * Method get the current taskView in overview
     *
     * @param motionEvent motion event of gesture
     *
     * @return the current task view
     */
    public static TaskView getCurrentTaskView(MotionEvent motionEvent) {
        // Returns the first task view, in the order getAnimatorViews gives them, that the drag
        // layer's hit test places under the event. It returns null when the launcher, overview,
        // drag layer or view list is missing.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        RecentsView overview = (RecentsView)launcher.getRecentOverviewPanel();
        BaseDragLayer dragLayer = launcher.getDragLayer();
        if (overview != null && dragLayer != null) {
            List<View> taskViewList = overview.getAnimatorViews(3);
            if (taskViewList == null || taskViewList.isEmpty()) {
                return null;
            }
            // The raw event coordinates are passed unchanged to the drag layer's hit test.
            PointF eventPos = new PointF(motionEvent.getX(), motionEvent.getY());
            for (View view : taskViewList) {
                if (view instanceof TaskView && dragLayer.isEventOverView(view, eventPos)) {
                    return (TaskView)view;
                }
            }
        }
        return null;
    }

    /**
     * Create back animation for the background float view
     */
    public static void createFloatBgBackAnimation() {
        // Unlike createFloatFgBackAnimation, this method does not check isNeedFloatView; only a
        // null background view stops it.
        RtFloatView floatViewBg = RtFloatViewManager.getInstance().getFloatViewBg();
        if (floatViewBg == null) {
            Logger.err("HwSpringAnimationUtils",
                    "hwSpringAnimation createIconBackSurfaceAnimation FloatViewBg == null");
            return;
        }
        Logger.info("HwSpringAnimationUtils", "hwSpringAnimation createFloatBgBackAnimation");

        //set the response of animation depend on fold device type
        float response = getResponseBackIfFoldDevice2();

        // 0.825f is scaled value for animation
        float scaleEnd = FoldDeviceManager.isDisplayLikePad() ? 0.860f : 0.825f;
        HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(response, scaleEnd,
                0.0f, floatViewBg);
        HwSpringAnimation bgBackAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG);
        // isAnim is true, so the scale, crop and translation are taken from RtFloatViewUtils'
        // original position rather than the default home target.
        createBackAnimArgsFloatView(args, bgBackAnimation, true);
        // When alpha is applied, the background fades from 1 to 0 with response 0.25 and damping
        // ratio 1. Otherwise it stays opaque and keeps the response that createCornerRadius left
        // on the args, which is 0.2 or 0.285.
        if (RtFloatViewUtils.getInstance().isApplyAlpha()) {
            // 0.25f is the response of the alpha animation
            args.setValue(1.0f, 0f);
            args.setResponse(0.25f);
            args.setDampingRatio(1f);
        } else {
            args.setValue(1.0f, 1.0f);
        }
        bgBackAnimation.setAlpha(args);
    }

    /**
     * Method get the response of start animator in overview if Devices foldable 2
     *
     * @return float response of start animator or 0.2733f with default response
     */
    public static float getResponseStartIfFoldDevice2() {
        //if not Devices foldable 2, return default 0.2733f
        if (!FoldableState.isFoldDevice2()) {
            return 0.2733f;
        }

        // Same order of checks as the other fold-device-2 lookups: the fold full display mode
        // gives 0.3, global full display gives 0.33 in portrait and 0.31 in landscape, and all
        // other cases give the 0.2733 default.
        if (FoldDeviceManager.isFullDisplayModeWithFoldDevice2()) {
            return 0.3f;
        } else if (FoldDeviceManager.isGlobalFullDisplayMode()) {
            return DisplayRotationListener.isPortrait() ? 0.33f : 0.31f;
        } else {
            return 0.2733f;
        }
    }

    /**
     * HwSpringAnimationUtils Singleton
     *
     * @return HwSpringAnimationUtils The instance of HwSpringAnimationUtils
     */
    public static HwSpringAnimationUtils getInstance() {
        // The holder class is loaded on first use, so the instance is created lazily and only
        // once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Is split Screen
     *
     * @param targetCompats remoteAppTargets
     * @return true if exactly two opening apps are found, split bars excluded
     */
    public static boolean isSplitScreen(RemoteAnimationTargetCompat[] targetCompats) {
        // Counts opening targets whose taskId is not negative, because isSplitBar treats negative
        // ids as split bars. Two apps plus a bar with taskId -1 give a count of 2 and return true;
        // three opening apps return false.
        if (targetCompats == null) {
            Logger.info("HwSpringAnimationUtils", "the targetCompats is null");
            return false;
        }
        int appCount = 0;
        for (RemoteAnimationTargetCompat compat : targetCompats) {
            if (compat.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                appCount += isSplitBar(compat.taskId) ? 0 : 1;
            }
        }
        return (appCount == 2);
    }

    /**
     * Get surfaceControl by targetCompats
     *
     * @param targetCompats remote animation targetCompats
     *
     * @return SurfaceControl
     */
    public static Optional<SurfaceControl> getSurfaceControl(RemoteAnimationTargetCompat[] targetCompats) {
        // Uses the first closing target only; the result is empty when there is no closing target
        // or its leash is null.
        Optional<RemoteAnimationTargetCompat> compat = Arrays.stream(targetCompats)
                .filter(item -> item.mode == RemoteAnimationTargetCompat.MODE_CLOSING).findFirst();
        if (!compat.isPresent()) {
            Logger.err("HwSpringAnimationUtils", "hwSpringAnimation getSurfaceControl isPresent not");
            return Optional.empty();
        }
        SurfaceControlCompat leash = compat.get().leash;
        if (leash != null) {
            return Optional.ofNullable(leash.getSurfaceControl());
        }
        return Optional.empty();
    }

    /**
     * Create swipe animation for float view
     *
     * @param matrix tempMatrix renderThread animation.
     *
     * @param crop   windowCrop for animation renderThread animation.
     */
    public static void createSwipeFloatViewAnimation(Matrix matrix, RectF crop) {
        // The swipe event is recorded as the icon animation event before the three float-view
        // animations are built. Each builder silently skips when its view is missing.
        HwSpringAnimationManager.getInstance()
                .setIconAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_SWIPE_EVENT);
        swipeFloatViewBgAnim(matrix, crop, HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG);
        swipeFloatViewBgAnim(matrix, crop, HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW);
        swipeFloatViewFgAnim(matrix);
    }

    /**
     * Compose the Surface paramaters of RecentsAppStart for Chasing renderThread animator
     *
     * @param appTarget    RemoteAnimationTarget of opening animation
     * @param targetSet    RemoteAnimationTarget Compat of all open / close animations
     * @param clipAnimHelper Animation using to accquire animation Matrix
     * @param params       Animation using to accquire crop region
     * @param finishTransaction Transaction the initial surface params are applied to
     */
    private static void composeRecentsAppStartParams(RemoteAnimationTargetCompat appTarget,
                                                     RemoteAnimationTargetSet targetSet,
                                                     ClipAnimationHelper clipAnimHelper,
                                                     ClipAnimationHelper.TransformParams params,
                                                     TransactionCompat finishTransaction) {
        // When any input is null, finishTransaction stays empty, so the listener's
        // onAnimationStart then applies nothing.
        if (appTarget == null || targetSet == null || clipAnimHelper == null || params == null) {
            Logger.warn("HwSpringAnimationUtils",
                    "no opening mode target, Can not compose Recent AppStart Params.");
            return;
        }

        SurfaceControlCompat mLeash = appTarget.leash;
        // Fractions 0 and 1 give the window's start and end matrices, and the spring animates
        // between them.
        Matrix fromMatrix = clipAnimHelper.calculateWinMatrixByFraction(targetSet,
                appTarget, params, 0.0f);
        Matrix toMatrix = clipAnimHelper.calculateWinMatrixByFraction(targetSet,
                appTarget, params, 1.0f);
        HwSpringAnimation.ValueState<Float> cornerRadiusState = new HwSpringAnimation.ValueState<>();
        // The two calls, at fractions 0 and 1, fill the one state object whose getFrom and getTo
        // are read below.
        clipAnimHelper.calculateRadiusForHwSpring(0.0f, appTarget, params, cornerRadiusState);
        clipAnimHelper.calculateRadiusForHwSpring(1.0f, appTarget, params, cornerRadiusState);
        RectF initialCrop = clipAnimHelper.calculateRecentClipForHwSpring(
                appTarget, targetSet, 0);
        RectF finalCrop = clipAnimHelper.calculateRecentClipForHwSpring(
                appTarget, targetSet, 1);
        // Recents launch spring: response 0.210, second value 1.157, animating the opening
        // target's leash.
        HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(0.210f, 1.157f,
                mLeash.getSurfaceControl());
        HwSpringAnimation surfaceAnimation = HwSpringAnimationManager
                .getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);

        // The matrix and the crop use the args with no value set; the value is set only before the
        // corner radius and changed again before alpha.
        surfaceAnimation.setTranslationAndScale(fromMatrix, toMatrix, args);
        surfaceAnimation.setWindowCrop(initialCrop, finalCrop, args);
        args.setValue(cornerRadiusState.getFrom(), cornerRadiusState.getTo());
        surfaceAnimation.setRoundCornerRadius(args);

        args.setValue(1.0f, 1.0f);
        surfaceAnimation.setAlpha(args);

        // roundOut takes the smallest integer rect that contains the crop, so a partly covered
        // pixel is kept: a left of 10.4 becomes 10 and a right of 20.2 becomes 21.
        Rect initClip = new Rect();
        initialCrop.roundOut(initClip);
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder fromParamBuilder =
                new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(appTarget.leash)
                .withAlpha(1.0f)
                .withMatrix(fromMatrix)
                .withWindowCrop(initClip)
                .withCornerRadius(cornerRadiusState.getFrom());
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams params1 = fromParamBuilder.build();
        // The start state is only written into finishTransaction here. It is applied in
        // onAnimationStart, so the surface jumps to its start values at the same moment the
        // animation begins.
        SyncRtSurfaceTransactionApplierCompat.applyParams(finishTransaction, params1);
    }

    /**
     * Method using to construct floatViewFg animation
     *
     * @param floatFgStartMatrix the animation matrix of floatViewFg
     */
    private static void swipeFloatViewFgAnim(Matrix floatFgStartMatrix) {
        // Animates from the identity matrix to the given matrix, although the parameter is named
        // as a start matrix. The matrix is first copied, converted to portrait and offset for the
        // foreground. Alpha stays at 0 throughout.
        RtFloatView floatViewFg = RtFloatViewManager.getInstance().getFloatViewFg();
        if (floatViewFg == null) {
            return;
        }
        HwSpringAnimation.SpringAnimationArgs args = getSwipeAnimationArgs(floatViewFg);
        HwSpringAnimation floatFgSwipe = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_FG);
        Matrix transfromStartMatrix = new Matrix(floatFgStartMatrix);
        RecentsAnimUtils.getRecentsOrientationHandler().transitionMatrixToPortrait(transfromStartMatrix);
        modifyTransOffsetForFg(transfromStartMatrix, floatViewFg);
        floatFgStartMatrix = transfromStartMatrix;
        floatFgSwipe.setTranslationAndScale(new Matrix(), floatFgStartMatrix, args);


        args.setValue(0.0f, 0.0f);
        floatFgSwipe.setAlpha(args);
    }

    /**
     * Adds offsets from the orientation handler, computed from the matrix's current scale, to the
     * translation slots in place; the scale slots are left as they are.
     */
    private static void modifyTransOffsetForFg(Matrix floatFgStartMatrix, View view) {
        float[] matrix = new float[9];
        floatFgStartMatrix.getValues(matrix);
        float scaleX = matrix[Matrix.MSCALE_X];
        float floatTransX = RecentsAnimUtils
                .getRecentsOrientationHandler().getFloatFgDeltaTransX(view, scaleX);
        float scaleY = matrix[Matrix.MSCALE_Y];
        float floatTransY = RecentsAnimUtils
                .getRecentsOrientationHandler().getFloatFgDeltaTransY(view, scaleY);
        matrix[Matrix.MTRANS_X] += floatTransX;
        matrix[Matrix.MTRANS_Y] += floatTransY;
        floatFgStartMatrix.setValues(matrix);
    }

    /**
     * Method using to construct floatViewBg animation
     *
     * @param matrix a matrix for scale and transform a view element
     *
     * @param crop   a rect for crop a view
     *
     * @param animType type of the float view to animate
     */
    private static void swipeFloatViewBgAnim(Matrix matrix, RectF crop,
            HwSpringAnimationManager.HwAnimatorType animType) {
        // Only FLOAT_VIEW_BG and FLOAT_VIEW_STARTING_WINDOW select a view; any other type leaves
        // it null and the method returns.
        RtFloatView floatViewBg = null;
        if (animType == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG) {
            floatViewBg = RtFloatViewManager.getInstance().getFloatViewBg();
        } else if (animType == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW) {
            floatViewBg = RtFloatViewManager.getInstance().getFloatViewStartWindow();
        }
        if (matrix == null || crop == null || Launcher.getLauncher() == null
                || floatViewBg == null) {
            return;
        }

        HwSpringAnimation.SpringAnimationArgs args = getSwipeAnimationArgs(floatViewBg);

        HwSpringAnimation floatBgSwipe = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(animType);
        // Copies are made so the caller's matrix and crop are not changed. This matters because
        // createSwipeFloatViewAnimation passes the same objects for the background and for the
        // starting window.
        Matrix transfromMatrix = new Matrix(matrix);
        RectF transfromRect = new RectF(crop);
        Point portraitSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        RecentsAnimUtils.getRecentsOrientationHandler().transitionMatrixToPortrait(transfromMatrix);
        RecentsAnimUtils.getRecentsOrientationHandler().transitionRectF(transfromRect, portraitSize, true);
        matrix = transfromMatrix;
        crop = transfromRect;
        floatBgSwipe.setTranslationAndScale(new Matrix(), matrix, args);
        // The crop grows from an empty rect to the converted crop.
        floatBgSwipe.setWindowCrop(new RectF(), crop, args);
        // 0.2173913F is to calculate corner radius in swiping up state
        float cornerRadius = Launcher.getLauncher().getWindowWidth() * 0.2173913F;
        // In landscape the height-based value is used; for example, a window 1080 wide gives a
        // portrait radius of about 234.8.
        float cornerRadiusHeigth = Launcher.getLauncher().getWindowHeigth() * 0.2173913F;
        final float initRadius = RoundImageView.getInitRadius();
        cornerRadius = DisplayRotationListener.isLandscape() ? cornerRadiusHeigth : cornerRadius;
        // The radius shrinks from the large swipe value down to RoundImageView's initial radius.
        args.setValue(cornerRadius, initRadius);
        floatBgSwipe.setRoundCornerRadius(args);
        // alpha from 0F to 1.0F
        args.setValue(0F, 1.0F);
        // The float view fades in from fully transparent while the surface keeps its alpha at 1.
        floatBgSwipe.setAlpha(args);
    }

    /**
     * Method using to construct swipe RenderThread Animations
     *
     * @param matrix a matrix for scale and transform a view element
     *
     * @param transaction surface control to animate
     *
     * @param crop   a rect for crop a view
     */
    public static void createSwipeSurfaceAnimation(Matrix matrix, SurfaceControl transaction, RectF crop) {
        // Despite its name, the transaction parameter is the SurfaceControl being animated;
        // getSwipeAnimationArgs uses it as the target.
        if (matrix == null || crop == null) {
            Logger.err("HwSpringAnimationUtils", "hwSpringAnimation matrix is null or winCrop is null");
            return;
        }

        HwSpringAnimationManager animMngr = HwSpringAnimationManager.getInstance();
        // This path records the event with setAnimationEvent; the float-view swipe path records it
        // with setIconAnimationEvent instead.
        animMngr.setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_SWIPE_EVENT);

        HwSpringAnimation.SpringAnimationArgs args = getSwipeAnimationArgs(transaction);
        HwSpringAnimation swipeAnimation = animMngr.getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);
        swipeAnimation.setTranslationAndScale(new Matrix(), matrix, args);

        Point screenSize = getScreenSize();
        // The crop starts as the whole screen, with the size taken from getScreenSize, and ends at
        // the given crop.
        swipeAnimation.setWindowCrop(new RectF(0F, 0F, screenSize.x, screenSize.y), crop, args);

        // 0.2173913F is to calculate corner radius in swiping up state
        float cornerRadius = Launcher.getLauncher().getWindowWidth() * 0.2173913F;
        float cornerRadiusHeigth = Launcher.getLauncher().getWindowHeigth() * 0.2173913F;
        final float initRadius = RoundImageView.getInitRadius();
        cornerRadius = DisplayRotationListener.isLandscape() ? cornerRadiusHeigth : cornerRadius;
        args.setValue(cornerRadius, initRadius);
        swipeAnimation.setRoundCornerRadius(args);
        // The surface alpha is held at 1 while the other properties spring.
        args.setValue(1.0f, 1.0f);
        swipeAnimation.setAlpha(args);
    }

    /**
     * Method to get a SpringAnimationArgs object
     *
     * @param obj The SurfaceControl or View Instance
     *
     * @return spring animation args for the swipe animation
     */
    private static HwSpringAnimation.SpringAnimationArgs getSwipeAnimationArgs(Object obj) {
        // Every swipe animation gets response 0.15 with 0.86 and 0.25 as its other two values. A
        // new object is made on each call, so setValue calls made by one builder do not reach
        // another.
        HwSpringAnimation.SpringAnimationArgs args =
                new HwSpringAnimation.SpringAnimationArgs(0.15F, 0.86F, 0.25F, obj);
        return args;
    }

    /**
     * Get the screen current Point
     *
     * @return screen current Point
     */
    private static Point getScreenSize() {
        // Tries the launcher, then the active application, then the provider context for the
        // cached screen size.
        Context context;
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            return LayoutUtil.getCacheScreenSize(launcher);
        } else {
            context = LauncherApplication.getActiveInstance();
            if (context == null) {
                context = LauncherProvider.getProviderContext();
            }
            return LayoutUtil.getCacheScreenSize(context);
        }
    }

    /**
     * Check whether an app is being launched from the overview
     *
     * @return flag if true represent in the overview
     */
    public static boolean isAppLaunchFromRecent() {
        // True only when the recents interrupt switch is on, a launcher exists, the manager's
        // event is APP_RECENT_START (set by getRecentsWindowAnimatorForHwSpring) and the launcher
        // is in OVERVIEW.
        Launcher launcher = Launcher.getLauncher();
        return HwSpringAnimationManager.isRecentInterruptSwitchOn() && launcher != null
                && HwSpringAnimationManager.getInstance().getAnimationEvent()
                == HwSpringAnimationManager.AnimationEvent.APP_RECENT_START
                && launcher.isInState(LauncherState.OVERVIEW);
    }

    /**
     * Get rebuild spring scale animatorSet
     *
     * @param dragLayer      the dragLayer to be added animator
     * @param decelerate     the interpolator to be set
     * @param originDuration origin duration
     * @param SHADOW_COEFF   coefficient of shadow
     *
     * @return AnimationSet of rebuilding spring scale.
     */
    public static AnimatorSet getRebuildSpringScaleSet(DragLayer dragLayer, Interpolator decelerate,
            long originDuration, long SHADOW_COEFF) {
        // On bad input an empty set is returned, so the caller can still start it without a null
        // check.
        AnimatorSet animatorSet = new AnimatorSet();
        Launcher launcher = Launcher.getLauncher();
        if (dragLayer == null || decelerate == null || launcher == null) {
            Logger.err("HwSpringAnimationUtils", "Cannot rebuild spring scale animator set");
            return animatorSet;
        }

        // ObjectAnimator resolves the "ScaleX" name to the view's setScaleX, animating from 0.88
        // to 1.0.
        ObjectAnimator backScaleX = ObjectAnimator.ofFloat(dragLayer, "ScaleX", 0.88F, 1.0F);
        backScaleX.setInterpolator(decelerate);
        // 0.76f determine the percent of shadow
        long duration = originDuration + (long)(0.76f * SHADOW_COEFF);
        backScaleX.setDuration(duration);
        backScaleX.addListener(new AnimStatusListenerAdapter(
                "HwSpringAnimationUtilsgetRebuildSpringScaleSet_ScaleX"));

        ObjectAnimator backScaleY = ObjectAnimator.ofFloat(dragLayer, "ScaleY", 0.88F, 1.0F);
        backScaleY.setInterpolator(decelerate);
        backScaleY.setDuration(duration);
        backScaleY.addListener(new AnimStatusListenerAdapter(
                "HwSpringAnimationUtilsgetRebuildSpringScaleSet_ScaleY"));
        animatorSet.playTogether(backScaleX, backScaleY);
        return animatorSet;
    }

    /**
     * Get the recents window animator for the hw spring animation
     *
     * @param v              The view which be clicked in the overview
     * @param appTargets     The app targets of the remote animation
     * @param clipAnimHelper The clip animation helper of the remote animation
     *
     * @return ValueAnimator The animator of recent window for the hw spring animation
     */
    public static ValueAnimator getRecentsWindowAnimatorForHwSpring(TaskView v,
            RemoteAnimationTargetCompat[] appTargets, ClipAnimationHelper clipAnimHelper) {
        // Null input returns a plain 0-to-1 animator with no listeners and no surface setup.
        if (v == null || appTargets == null || clipAnimHelper == null) {
            Logger.warn("HwSpringAnimationUtils",
                    "The input parameter was NULL, Cannot compose RecentsWindowAnimator");
            return ValueAnimator.ofFloat(0.0f, 1.0f);
        }
        ValueAnimator appAnimator;

        // One applier, tied to the task view, is shared by the target set and the transform
        // params, so both apply surface changes through the same path.
        SyncRtSurfaceTransactionApplierCompat applier = new SyncRtSurfaceTransactionApplierCompat(v);
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(appTargets,
                RemoteAnimationTargetCompat.MODE_OPENING);
        targetSet.addDependentTransactionApplier(applier);
        // Prepared for opening before the thumbnail source is captured; when the target set has no
        // apps, null is passed as the app.
        clipAnimHelper.prepareAnimation(true /* isOpening */);
        if (v.getParent() instanceof RecentsView) {
            clipAnimHelper.fromTaskThumbnailView(v, (RecentsView)v.getParent(),
                    targetSet.getApps().length == 0 ? null : targetSet.getApps()[0]);
        }

        RemoteAnimationTargetCompat appTarget =
            Arrays.stream(appTargets).filter(item -> item.mode == RemoteAnimationTargetCompat.MODE_OPENING)
                .findFirst().orElse(null);
        // Without an opening target the package name is not recorded, and
        // composeRecentsAppStartParams returns early.
        if (appTarget != null) {
            getInstance().setRecentsOpenPackageName(v, appTargets);
        }

        HwSpringAnimationManager animManager = HwSpringAnimationManager.getInstance();
        // The event is set before the listener is built. onAnimationEnd switches the launcher to
        // NORMAL only if the event is still APP_RECENT_START, so an event set in the meantime
        // skips that switch.
        animManager.setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_RECENT_START);
        ClipAnimationHelper.TransformParams mParams = new ClipAnimationHelper.TransformParams()
                .setSyncTransactionApplier(applier);
        TransactionCompat finishTransaction = new TransactionCompat();
        composeRecentsAppStartParams(appTarget, targetSet, clipAnimHelper, mParams, finishTransaction);

        // The manager creates the animator only after composeRecentsAppStartParams has configured
        // the surface animation.
        appAnimator = animManager.createStartHwSpringAnimator();
        appAnimator.addListener(getRecentAppLaunchAnimListener(targetSet, v, finishTransaction));
        return appAnimator;
    }

    private static AnimatorListenerAdapter getRecentAppLaunchAnimListener(RemoteAnimationTargetSet targetSet,
            TaskView v, TransactionCompat transaction) {
        // The listener carries the launch through: on start it applies the initial transaction and
        // hides the task view, and on end it releases the targets and restores the launcher.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The target set is released on every end, including when another event has
                // replaced APP_RECENT_START. After that, the launcher goes to NORMAL without
                // animating, and the task view's alpha is restored.
                super.onAnimationEnd(animation);
                HwSpringAnimationManager animManager = HwSpringAnimationManager.getInstance();
                HwSpringAnimationManager.AnimationEvent cAnimEvent = animManager.getAnimationEvent();
                if (targetSet != null) {
                    targetSet.release();
                }
                if (cAnimEvent != HwSpringAnimationManager.AnimationEvent.APP_RECENT_START) {
                    return;
                }
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                }
                if (v != null) {
                    v.setAlpha(1.0f);
                }
                Logger.info("HwSpringAnimationUtils",
                        "RecentStart Anim is uninterrupted from GestureNavBottom, Sets Launcher -> NORMAL");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Applies the initial surface params first, then hides the task view, then starts
                // the manager's surface animation, so the surface is already placed when it starts
                // to move.
                super.onAnimationStart(animation);
                if (transaction != null) {
                    transaction.apply();
                }
                if (v != null) {
                    v.setAlpha(0.0f);
                }
                HwSpringAnimationManager.getInstance().startSurfaceAnimation();
            }
        };
    }

    /**
     * With isAnim set and an exit view, the window shrinks to the view's size: for a 1080x2340
     * screen and a 180x180 view, contentScale is min(6, 13) = 6 and the end scale is 1/6.
     * Otherwise the scale goes to 0 at the default target's left-top and the crop stays at full
     * screen.
     */
    private static void createBackAnimationArgsSurface(HwSpringAnimation.SpringAnimationArgs args,
            HwSpringAnimation backAnimation, boolean isAnim) {
        Point pixel = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        RectF winCrop;
        float scaleValue;
        float[] transitionValue;
        ExitAnimationInfo animInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (isAnim && animInfo != null) {
            View view = animInfo.getView();
            RtFloatViewUtils.getInstance().initViewParam(view);
            RectF fromRectF = new RectF(RtFloatViewUtils.getInstance().getOriginalPosition());
            RecentsAnimUtils.getRecentsOrientationHandler().transitionRectF(fromRectF, pixel, false);
            float paddingSize = RtFloatViewUtils.getInstance().getTransparentSizeActually();
            float contentScale = Math.min(pixel.x / fromRectF.width(), pixel.y / fromRectF.height());

            Pair<RectF, float[]> cropAndTransition = getBackAnimCropAndTransition(fromRectF, paddingSize);
            winCrop = cropAndTransition.first;
            transitionValue = cropAndTransition.second;
            scaleValue = 1.0f / contentScale;
        } else {
            RectF targetRectF = ReturnToHomeAnim.getDefaultToRectF(pixel);
            winCrop = new RectF(0f, 0f, pixel.x, pixel.y);
            transitionValue = new float[] {targetRectF.left, targetRectF.top};
            scaleValue = 0.0f;
        }

        // 1.0f is scaled value of begin
        args.setValue(1.0f, scaleValue);
        backAnimation.setScaleX(args);
        backAnimation.setScaleY(args);

        float transitionTranslationX = transitionValue[0];
        float transitionTranslationY = transitionValue[1];
        // The crop animates from the full screen to the crop computed above.
        backAnimation.setWindowCrop(new RectF(0f, 0f, pixel.x, pixel.y), winCrop, args);

        // 0F -> translationX
        args.setValue(0F, transitionTranslationX);
        backAnimation.setTranslationX(args);
        // 0F -> translationY
        args.setValue(0F, transitionTranslationY);
        backAnimation.setTranslationY(args);

        // The corner radius is set last because createCornerRadius changes the args' response,
        // which would otherwise reach the scale, crop and translation setters.
        createCornerRadius(args, backAnimation, isAnim);
    }

    /**
     * Update value finalValue
     */
    public static void updateBackAnimationArgsSurface() {
        // On a size change, only the end values of the surface's two translations are recomputed,
        // using the same geometry as createBackAnimationArgsSurface; the scale and crop keep their
        // ends.
        Point pixel = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        RectF winCrop;
        float[] transitionValue;
        ExitAnimationInfo animInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (animInfo != null) {
            View view = animInfo.getView();
            RtFloatViewUtils.getInstance().initViewParam(view);
            RectF fromRectF = new RectF(RtFloatViewUtils.getInstance().getOriginalPosition());
            RecentsAnimUtils.getRecentsOrientationHandler().transitionRectF(fromRectF, pixel, false);
            float paddingSize = RtFloatViewUtils.getInstance().getTransparentSizeActually();

            Pair<RectF, float[]> cropAndTransition = getBackAnimCropAndTransition(fromRectF, paddingSize);
            winCrop = cropAndTransition.first;
            transitionValue = cropAndTransition.second;
        } else {
            RectF targetRectF = ReturnToHomeAnim.getDefaultToRectF(pixel);
            winCrop = new RectF(0f, 0f, pixel.x, pixel.y);
            transitionValue = new float[] {targetRectF.left, targetRectF.top};
        }

        float transitionTranslationX = transitionValue[0];
        float transitionTranslationY = transitionValue[1];
        HwSpringAnimation backAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);
        backAnimation.updateFinalValueOnSizeChange(
                HwSpringAnimation.SurfaceProperty.SURFACE_TRANSLATION_X.ordinal(), transitionTranslationX);
        backAnimation.updateFinalValueOnSizeChange(
                HwSpringAnimation.SurfaceProperty.SURFACE_TRANSLATION_Y.ordinal(), transitionTranslationY);
    }

    /**
     * When the capsule destination is null, the method returns with no geometry set; the caller
     * still sets alpha afterwards.
     */
    private static void createBackAnimationWhenCapsuleExist(HwSpringAnimation.SpringAnimationArgs args,
            HwSpringAnimation backAnimation) {
        Point pixel = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        int left = pixel.x;
        int top = pixel.y;
        RectF capsuleHoverSize = ExitAppAnimationManager.getInstance().getCapsuleDestination();
        if (capsuleHoverSize == null) {
            return;
        }
        RectF startRectF = new RectF(0, 0, left, top);
        // Conversion to display area
        RectF endRectF = new RectF(0, 0, left, capsuleHoverSize.height() / (capsuleHoverSize.width() / left));
        backAnimation.setWindowCrop(startRectF, endRectF, args);

        // The destination is read a second time; the left and width below come from this read, and
        // the top comes from the first.
        RectF capsuleLatestSize = ExitAppAnimationManager.getInstance().getCapsuleDestination();
        // initialization X,Y,Scale
        args.setValue(0F, capsuleLatestSize.left);
        // animator from 0 - translationX, X
        backAnimation.setTranslationX(args);
        // animator from 0 - translationY, Y
        args.setValue(0F, capsuleHoverSize.top);
        backAnimation.setTranslationY(args);

        // animator 1f - capsuleLatestSize.width() / pixel.x
        args.setValue(1F, capsuleLatestSize.width() / pixel.x);
        backAnimation.setScaleX(args);
        backAnimation.setScaleY(args);
        createCornerRadius(args, backAnimation, true);
    }

    /**
     * With isAnim set, the geometry comes from RtFloatViewUtils' original position, with a scale
     * of 1/contentScale and the view's padding. Otherwise it uses the default home target with
     * scale 1 and padding 0. In both cases the crop and translation then pass through the
     * orientation conversions.
     */
    private static void createBackAnimArgsFloatView(HwSpringAnimation.SpringAnimationArgs args,
            HwSpringAnimation backAnimation, boolean isAnim) {
        Point pixel = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        float scaleValue = 1.0F;
        float paddingSize = 0.0F;
        RectF winCrop;
        if (isAnim) {
            // init
            RectF fromRectF = new RectF(RtFloatViewUtils.getInstance().getOriginalPosition());
            RecentsAnimUtils.getRecentsOrientationHandler().transitionRectF(fromRectF, pixel, false);
            paddingSize = RtFloatViewUtils.getInstance().getTransparentSizeActually();
            float contentScale = Math.min(pixel.x / fromRectF.width(), pixel.y / fromRectF.height());
            scaleValue = 1.0f / contentScale;
            winCrop = fromRectF;
        } else {
            winCrop = ReturnToHomeAnim.getDefaultToRectF(pixel);
        }
        Pair<RectF, float[]> cropAndTransition = getBackAnimCropAndTransition(winCrop, paddingSize);
        winCrop = cropAndTransition.first;
        float[] transitionValue = cropAndTransition.second;

        // animator 1f-scaleValue,scaleX,scaleY
        args.setValue(1F, scaleValue);
        backAnimation.setScaleX(args);
        backAnimation.setScaleY(args);

        // The crop is converted to display orientation only after getBackAnimCropAndTransition has
        // worked in portrait coordinates.
        winCrop = transitionPbDragRect(winCrop, pixel);
        backAnimation.setWindowCrop(new RectF(0f, 0f, pixel.x, pixel.y), winCrop, args);
        float rx = transitionValue[0];
        float ry = transitionValue[1];
        PointF pointF = new PointF(rx, ry);
        // The translation is converted with the orientation handler, matching the converted crop.
        pointF = RecentsAnimUtils.getRecentsOrientationHandler().transitionTransToPortrait(pointF);
        args.setValue(0F, pointF.x);
        // animator from 0 - translationX, X
        backAnimation.setTranslationX(args);
        // animator from 0 - translationY, Y
        args.setValue(0F, pointF.y);
        backAnimation.setTranslationY(args);

        createCornerRadius(args, backAnimation, isAnim);
    }

    /**
     * Rect.round rounds each edge to the nearest integer before the orientation handler converts
     * the rect; the result is returned as a new float rect.
     */
    private static RectF transitionPbDragRect(RectF winCrop, Point pixelSize) {
        Rect rect = new Rect();
        winCrop.round(rect);
        RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(rect, pixelSize, true);
        return new RectF(rect);
    }

    /**
     * Fits the source rect into the screen with the smaller scale, keeping its aspect ratio. For a
     * 1000x2000 screen, a 200x200 source at (100,300) and padding 10: scale 5, yMargin 500, crop
     * (50,550,950,1450), rx 100, and ry = 300 - (400-200)/2 = 200.
     */
    private static Pair<RectF, float[]> getBackAnimCropAndTransition(RectF portraitFromRectF, float paddingSize) {
        Point pixelSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        float endContentScaleX = pixelSize.x / portraitFromRectF.width();
        float endContentScaleY = pixelSize.y / portraitFromRectF.height();
        float endContentScale = Math.min(endContentScaleX, endContentScaleY);
        float screenAspectRatio = (float) pixelSize.y / pixelSize.x;
        RectF winCrop = new RectF();
        float finalPadding = paddingSize * endContentScale;
        float rx;
        float ry;
        // When the two scales are equal, the else branch runs and the margin is 0.
        if (endContentScaleX < endContentScaleY) { // use endContentScaleX
            float yMargin = (pixelSize.y - portraitFromRectF.height() * endContentScale) / 2;
            winCrop.set(finalPadding, yMargin + finalPadding, pixelSize.x - finalPadding,
                    pixelSize.y - yMargin - finalPadding);
            float scaledReHeight = screenAspectRatio * portraitFromRectF.width();
            rx = portraitFromRectF.left;
            ry = portraitFromRectF.top - ((scaledReHeight - portraitFromRectF.height()) / 2);
        } else { // use endContentScaleY
            float xMargin = (pixelSize.x - portraitFromRectF.width() * endContentScale) / 2;
            winCrop.set(xMargin + finalPadding, finalPadding, pixelSize.x - xMargin - finalPadding,
                    pixelSize.y - finalPadding);
            float scaledReWidth = portraitFromRectF.height() / screenAspectRatio;
            rx = portraitFromRectF.left - ((scaledReWidth - portraitFromRectF.width()) / 2);
            ry = portraitFromRectF.top;
        }
        return new Pair<>(winCrop, new float[] {rx, ry});
    }

    /**
     * Without an active application, no radius is set and the args' response is left as it was.
     */
    private static void createCornerRadius(HwSpringAnimation.SpringAnimationArgs args,
            HwSpringAnimation backAnimation, boolean isAnim) {
        if (LauncherApplication.getActiveInstance() == null) {
            return;
        }
        // 0.2173913F calculate corner radius when swipe up

        float cornerRadius = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance().getBaseContext()).x
                * 0.2173913F;
        float cornerRadiusHeigth = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance()
                .getBaseContext()).y * 0.2173913F;
        // With the ability card view type and isAnim set, the radius is the card's own radius
        // times the content scale, using CellNumCalculator's screen size.
        if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.ABILITY_CARD && isAnim) {
            Point pixel = CellNumCalculator.getScreenSize(Launcher.getLauncher());
            RectF fromRectF = RtFloatViewUtils.getInstance().getOriginalPosition();
            float contentScale = Math.min(pixel.x / fromRectF.width(), pixel.y / fromRectF.height());
            cornerRadius = RtFloatViewUtils.getInstance().getRadius() * contentScale;
            cornerRadiusHeigth = RtFloatViewUtils.getInstance().getRadius() * contentScale;
        }
        final float initRadius = RoundImageView.getInitRadius();
        cornerRadius = DisplayRotationListener.isLandscape() ? cornerRadiusHeigth : cornerRadius;

        // Pad-like displays go from 1.25 times the initial radius to the card radius with response
        // 0.285. Other displays go from 1.1 times to 1.05 times, with response 0.2; a 1080-wide
        // portrait screen ends near 246.5. The response stays on the args for later setters.
        float response = 0.2f;
        if (FoldDeviceManager.isDisplayLikePad()) {
            // initRadius * 1.25f corner radius of the appIcon
            // cornerRadius corner radius of the card when app begin animation
            args.setValue(initRadius * 1.25f, cornerRadius);
            response = 0.285f;
        } else {
            // initRadius * 1.1f corner radius of the appIcon
            // cornerRadius * 1.05f corner radius of the card when app begin animation
            args.setValue(initRadius * 1.1f, cornerRadius * 1.05f);
        }
        args.setResponse(response);
        backAnimation.setRoundCornerRadius(args);
    }

    /**
     * remove Start Animator message
     */
    public void doRemoveStartMessage() {
        // The runnable is cleared after it runs, so a second call does nothing until a new one is
        // saved.
        if (mRemoveStartAnimatorRunnable != null) {
            Logger.info("HwSpringAnimationUtils", "hwSpringAnimation doRemoveStartAnimator");
            mRemoveStartAnimatorRunnable.run();
            mRemoveStartAnimatorRunnable = null;
        }
    }

    /**
     * remove back animation message
     */
    public void doRemoveBackMessage() {
        if (mRemoveBackMessageRunnable != null) {
            Logger.info("HwSpringAnimationUtils", "hwSpringAnimation doRemoveBackMessage");
            mRemoveBackMessageRunnable.run();
            mRemoveBackMessageRunnable = null;
        }
    }

    /**
     * stop background start animation
     */
    public void stopBackgroundStartAnim() {
        // stop the launcher unfinished animator, then reset the pivot and scale of scaleX, scaleY
        HwSpringAnimationManager.getInstance().finishAllAnimations(HwSpringAnimationManager.HwAnimatorType.VIEW);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getDragLayer() != null) {
            // The reset runs only when scale X is below 1; scale Y is reset with it, without being
            // checked.
            if (Float.compare(launcher.getDragLayer().getScaleX(), 1.0f) < 0) {
                Logger.info("HwSpringAnimationUtils", "stopBackgroundStartAnim scaleX");
                View dragLayer = launcher.getDragLayer();
                dragLayer.resetPivot();
                dragLayer.setScaleX(1.0f);
                dragLayer.setScaleY(1.0f);
            }
        }
    }

    /**
     * judge whether support spring animation
     *
     * @param targets remote animation targets
     * @return true , can support; false, can not support
     */
    public boolean isNeedDoSpringAnimation(RemoteAnimationTargetCompat[] targets) {
        // All three checks must pass: a closing package exists, it matches the launched app, and
        // there is exactly one closing target.
        Optional<String> packageName = getPackageName(targets, RemoteAnimationTargetCompat.MODE_CLOSING);
        if (!packageName.isPresent()) {
            return false;
        }

        // check whether same App RT animation
        if (!isSameAppAnimation(packageName.get())) {
            return false;
        }
        if (!isSupportRtAnimation(targets)) {
            return false;
        }
        return true;
    }

    /**
     * support normal RtAnimation
     *
     * @param targets remote animation targets
     * @return true , can support; false, can not support
     */
    public boolean isSupportRtAnimation(RemoteAnimationTargetCompat[] targets) {
        // Exactly one closing target is required; zero or two closing targets return false.
        int closeAnimCount = 0;
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                closeAnimCount++;
            }
        }
        if (closeAnimCount != 1) {
            return false;
        }
        return true;
    }

    /**
     * check is same App animation, need RT animation
     *
     * @param packageName need check packageName
     * @return true, is same App Animation; false, is not same app animation
     */
    public boolean isSameAppAnimation(String packageName) {
        // A null on either side returns false instead of matching.
        if (mLaunchAppName == null || packageName == null) {
            return false;
        }
        return mLaunchAppName.equals(packageName);
    }

    /**
     * save the startPackageName when start recents animation.
     *
     * @param v           the clicked task view
     *
     * @param targetCompats remote animation targetCompats
     */
    public void setRecentsOpenPackageName(TaskView v, RemoteAnimationTargetCompat[] targetCompats) {
        if (v == null || targetCompats == null) {
            Logger.info("HwSpringAnimationUtils",
                "setRecentsOpenPackageName taskView or targets is null");
            return;
        }
        // Uses the first opening target's package name; when none is found, it falls back to the
        // task view's task name.
        String name = getInstance().getPackageName(targetCompats,
                RemoteAnimationTargetCompat.MODE_OPENING).orElseGet(() -> v.getTaskName());
        getInstance().setLaunchAppName(name);
    }

    /**
     * get packageName through targetCompats and targetMode
     *
     * @param targetCompats remote animation targetCompats
     *
     * @param targetMode    The mode identifying the RemoteAnimationTarget
     * @return package name of the first target in the given mode
     */
    private Optional<String> getPackageName(RemoteAnimationTargetCompat[] targetCompats, int targetMode) {
        // Uses the first target in the given mode. The result is empty when there is no such
        // target or when its taskInfo or baseActivity is null.
        Optional<RemoteAnimationTargetCompat> compat = Arrays.stream(targetCompats)
            .filter(item -> item.mode == targetMode).findFirst();
        if (!compat.isPresent()) {
            return Optional.empty();
        }
        if (compat.get().taskInfo != null && compat.get().taskInfo.baseActivity != null) {
            return Optional.ofNullable(compat.get().taskInfo.baseActivity.getPackageName());
        }
        return Optional.empty();
    }

    /**
     * get freeform window state through bundle.
     *
     * @param bundle freeform window info bundle
     */
    public void freeformBundleConsumer(Bundle bundle) {
        // One state applies to every package in the list. A bundle without "state" reads as 0 and
        // is treated as an add.
        int state = bundle.getInt("state");
        Logger.info("HwSpringAnimationUtils", "multiWindow get freeformBundleConsumer bundle = " + bundle);
        List<String> extraPackagesNameList = bundle.getStringArrayList("pkgNameList");
        extraPackagesNameList.forEach(packageName -> {
            freeformWindowStateChange(packageName, state);
        });
    }

    /**
     * get screen casting state through bundle.
     *
     * @param bundle screen casting extra info bundle
     */
    public void displayChangedBundleConsumer(Bundle bundle) {
        // The default display id is refreshed before the bundle null check, so a null bundle still
        // updates it.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            mDefaultDisplayId = DefaultDisplay.INSTANCE.get(launcher).getInfo().getId();
        }
        if (bundle == null) {
            return;
        }
        int toDisplayId = bundle.getInt("toDisplayId");
        String packageName = bundle.getString("package");
        Logger.info("HwSpringAnimationUtils", "multiWindow get displayChangedBundleConsumer mDefaultDisplayId = "
                + mDefaultDisplayId + ", bundle = " + bundle);
        // For example, with default id 0, toDisplayId 2 records the package and a later
        // toDisplayId of 0 clears it. A missing "toDisplayId" reads as 0.
        if (toDisplayId != mDefaultDisplayId) {
            mScreenCastingPkgName = packageName;
        } else {
            mScreenCastingPkgName = "";
        }
    }

    private void freeformWindowStateChange(String packageName, int state) {
        // States other than 0 to 3 are ignored.
        switch (state) {
            case 0:
                activeFreeformPkgNameSet.add(packageName);
                break;
            case 1:
                activeFreeformPkgNameSet.remove(packageName);
                break;
            case 2:
                activeFreeformBallPkgSet.add(packageName);
                break;
            case 3:
                activeFreeformBallPkgSet.remove(packageName);
                break;
            default:
                break;
        }
    }

    /**
     * determines whether the freeform package is started.
     *
     * @param startPackageName start package name
     * @return true if start package is freeform
     */
    public boolean isActiveFreeForm(final String startPackageName) {
        // An empty name returns false before the log line; the two sets are logged on every other
        // call.
        if (TextUtils.isEmpty(startPackageName)) {
            return false;
        }
        Logger.info("HwSpringAnimationUtils", "isActiveFreeForm activeFreeformBallPkgSet = "
                + activeFreeformBallPkgSet + ", activeFreeformPkgNameSet = " + activeFreeformPkgNameSet);
        if (activeFreeformBallPkgSet.isEmpty() && activeFreeformPkgNameSet.isEmpty()) {
            return false;
        }
        // A package counts as active freeform if it is in either set.
        return activeFreeformPkgNameSet.contains(startPackageName)
                || activeFreeformBallPkgSet.contains(startPackageName);
    }

    /**
     * determines whether the package is being cast to another display.
     *
     * @param launchPackageName start package name
     * @return true if start package is being cast
     */
    public boolean isActiveScreenCasting(final String launchPackageName) {
        // Empty input returns false first, so the empty "none cast" value never matches.
        if (TextUtils.isEmpty(launchPackageName)) {
            return false;
        }
        return launchPackageName.equals(mScreenCastingPkgName);
    }

    /**
     * determines whether the task is shown on a display other than the default one while casting.
     *
     * @param taskInfoOptional task info of the task
     * @return true if the task is being cast
     */
    public boolean isScreenCasting(Optional<ActivityManager.RunningTaskInfo> taskInfoOptional) {
        if (!mIsScreenCasting) {
            return false;
        }
        if (!taskInfoOptional.isPresent()) {
            return false;
        }
        // Reads TaskInfo's public displayId field by reflection. Any failure to find the class,
        // find the field or read it returns false.
        try {
            Class<?> taskInfo = Class.forName("android.app.TaskInfo");
            Field displayIdField = taskInfo.getField("displayId");
            int displayId = displayIdField.getInt(taskInfoOptional.get());
            // Only a display other than the recorded default one counts as casting.
            if (displayId != mDefaultDisplayId) {
                return true;
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            return false;
        }
        return false;
    }

    /**
     * quick back animation of SURFACE
     */
    public static void createSurfaceQuickBackAnimation() {
        // Sets the spring parameters on the surface animation and runs it in reverse. Pop-up
        // shortcut icons also animate translation and scale toward the default home target.
        Logger.info("HwSpringAnimationUtils", "hwSpringAnimation createSurfaceQuickBackAnimation");
        HwSpringAnimation quickBackAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);
        // 0.825f is to scaled value for quick back animation
        quickBackAnimation.setSpringParam(0.5f, 0.825f, 0.0f);
        // The spring parameters are set before the reverse, so the reverse uses them.
        quickBackAnimation.reverseAnimation();
        if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.POP_UP_SHORTCUT_ICON) {
            HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(0.5f, 1.0f,
                    0.0f, null);
            composeAnimationToCenter(quickBackAnimation, args);
        }
    }

    /**
     * quick back animation of bg
     *
     * @param animatorType type of the float view to animate
     */
    public static void createFloatBgQuickBackAnimation(HwSpringAnimationManager.HwAnimatorType animatorType) {
        // Selects the view the same way as swipeFloatViewBgAnim; any other type logs a null view
        // and returns.
        RtFloatView floatViewBg = null;
        if (animatorType == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG) {
            floatViewBg = RtFloatViewManager.getInstance().getFloatViewBg();
        } else if (animatorType == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW) {
            floatViewBg = RtFloatViewManager.getInstance().getFloatViewStartWindow();
        }
        Logger.info("HwSpringAnimationUtils",
                "hwSpringAnimation createFloatBgQuickBackAnimation: bg:" + floatViewBg);
        if (floatViewBg == null) {
            return;
        }
        HwSpringAnimation bgQuickBackAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(animatorType);
        bgQuickBackAnimation.setSpringParam(0.5f, 0.825f, 0.0f);
        bgQuickBackAnimation.reverseAnimation();
        if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.POP_UP_SHORTCUT_ICON) {
            HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(0.5f, 1.0f,
                    0.0f, floatViewBg);
            // Same pop-up shortcut handling as for the surface, but with the background view as
            // the target.
            composeAnimationToCenter(bgQuickBackAnimation, args);
        }
    }

    /**
     * quick back animation of fg
     */
    public static void createFloatFgQuickBackAnimation() {
        // Same steps as the surface quick back, but the pop-up shortcut path moves relative to the
        // foreground view's initial position.
        RtFloatView floatViewFg = RtFloatViewManager.getInstance().getFloatViewFg();
        if (floatViewFg == null) {
            Logger.err("HwSpringAnimationUtils",
                    "hwSpringAnimation createFloatFgQuickBackAnimation floatViewFg = null");
            return;
        }
        Logger.info("HwSpringAnimationUtils", "hwSpringAnimation createFloatFgQuickBackAnimation");
        HwSpringAnimation quickBackAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_FG);
        // 0.825f is to scaled value for quick back animation
        quickBackAnimation.setSpringParam(0.5f, 0.825f, 0.0f);
        quickBackAnimation.reverseAnimation();
        if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.POP_UP_SHORTCUT_ICON) {
            HwSpringAnimation.SpringAnimationArgs args = new HwSpringAnimation.SpringAnimationArgs(0.5f, 1.0f,
                    0.0f, floatViewFg);
            composeFloatViewFgToCenter(quickBackAnimation, args);
        }
    }

    /**
     * Get the attaching scale of recents view
     *
     * @return The scale of recents view
     */
    public static float getRecentAttachScale() {
        // Returns 0 without a launcher or an overview.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0.0f;
        }
        View overview = launcher.getRecentOverviewPanel();
        if (overview == null) {
            return 0.0f;
        }

        // Clamped to [0.8, 0.9] after multiplying by the portrait scale, then divided by it again.
        // With portrait scale 1, an overview scale of 0.7 gives 0.84, while 0.8 gives 0.96, which
        // is clamped to 0.9.
        float taskSpringScale = overview.getScaleX() * 1.2f * LayoutUtils.getPortraitScale();
        // keep the scale within [0.8f, 0.9f]
        float viewFromScale = 0.8f;
        float taskViewTo = 0.9f;
        if (Float.compare(taskSpringScale, viewFromScale) >= 0 && Float.compare(taskSpringScale, taskViewTo) <= 0) {
            return taskSpringScale / LayoutUtils.getPortraitScale();
        } else if (Float.compare(taskSpringScale, viewFromScale) < 0) {
            return viewFromScale / LayoutUtils.getPortraitScale();
        } else {
            return taskViewTo / LayoutUtils.getPortraitScale();
        }
    }

    /**
     * Method to get translationY of systemUIStateTransition using after click App
     *
     * @return translationY using in systemUIStateTransition
     */
    public float getRecentAttachFixedTransY() {
        // Returns 0 without a launcher or an overview.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0.0f;
        }
        View overview = launcher.getRecentOverviewPanel();
        if (overview == null) {
            return 0.0f;
        }
        // Distance from the screen's vertical middle to the overview pivot; for example, a screen
        // height of 2340 and a pivot of 1000 give 170.
        return getScreenSize().y / 2.0f - overview.getPivotY();
    }

    /**
     * Check whether the view is a bubble text view of a system app
     *
     * @param view the view to check
     * @return true if the view shows a shortcut of a system app
     */
    public boolean checkSystemApp(View view) {
        // Only a BubbleTextView whose tag is a ShortcutInfo is checked; the package name is read
        // from its info.
        if (!(view instanceof BubbleTextView) || view.getTag() == null
                || !(view.getTag() instanceof ShortcutInfo)) {
            return false;
        }
        String pkgName = ((BubbleTextView)view).getInfo().getInfoPackageName();
        return PackageManagerHelper.isSystemApp(view.getContext(), pkgName);
    }

    /**
     * While the return-home animation runs reversed (back into the app), fades the app surface in
     * again.
     */
    public void showIconWhenReverse() {
        // Only the end value of the surface alpha is changed; the animation keeps running toward
        // the new end.
        HwSpringAnimationManager.getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE)
                .updateFinalValue(HwSpringAnimation.SurfaceProperty.SURFACE_ALPHA.ordinal(), 1.0f);
    }

    /**
     * Sends the shrinking app surface to the centre of the given rect instead of the default one.
     *
     * @param toRectF target rect of the return-home animation
     */
    public void setScreenCenterTo(RectF toRectF) {
        // Uses the rect's center as the translation end, instead of the left-top used by the
        // default back path. Null is ignored.
        if (toRectF == null) {
            return;
        }
        HwSpringAnimation backAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);
        backAnimation.updateFinalValueOnSizeChange(
                HwSpringAnimation.SurfaceProperty.SURFACE_TRANSLATION_X.ordinal(), toRectF.centerX());
        backAnimation.updateFinalValueOnSizeChange(
                HwSpringAnimation.SurfaceProperty.SURFACE_TRANSLATION_Y.ordinal(), toRectF.centerY());
    }

    /**
     * Goes from the identity matrix to the default target's left-top with scale 0, so the object
     * shrinks to a point there.
     */
    private static void composeAnimationToCenter(HwSpringAnimation icBackAnimation,
            HwSpringAnimation.SpringAnimationArgs args) {
        Launcher launcher = Launcher.getLauncher();
        Point pixelSize = LayoutUtil.getCacheScreenSize(launcher);
        RectF targetRectF = ReturnToHomeAnim.getDefaultToRectF(pixelSize);
        Matrix fromMatrix = new Matrix();
        Matrix toMatrix = buildTranslationAndScaleMatrix(targetRectF.left, targetRectF.top, 0.0f, 0.0f);
        icBackAnimation.setTranslationAndScale(fromMatrix, toMatrix, args);
    }

    /**
     * compose icon scales to center
     *
     * @param icBackAnimation compose icon damping relationship of scales
     *
     * @param args the arguments of spring animation
     */
    private static void composeFloatViewFgToCenter(HwSpringAnimation icBackAnimation,
            HwSpringAnimation.SpringAnimationArgs args) {
        Launcher launcher = Launcher.getLauncher();
        Point pixelSize = LayoutUtil.getCacheScreenSize(launcher);
        RectF targetRectF = ReturnToHomeAnim.getDefaultToRectF(pixelSize);

        // The translation is relative to the foreground's initial position. For example, a target
        // left of 500 and an initial left of 100 give a translation X of 400.
        RectF initFloatFgPosition = RtFloatViewManager.getInstance().getFloatViewFg().getInitPosition();
        Matrix fromMatrix = new Matrix();
        Matrix toMatrix = buildTranslationAndScaleMatrix(targetRectF.left - initFloatFgPosition.left,
                targetRectF.top - initFloatFgPosition.top, 0.0f, 0.0f);
        icBackAnimation.setTranslationAndScale(fromMatrix, toMatrix, args);
    }

    /**
     * Only the four translation and scale slots are set; all other array slots stay at 0.
     */
    private static Matrix buildTranslationAndScaleMatrix(float transX, float transY, float scaleX, float scaleY) {
        float[] value = new float[9];
        value[Matrix.MTRANS_X] = transX;
        value[Matrix.MTRANS_Y] = transY;
        value[Matrix.MSCALE_X] = scaleX;
        value[Matrix.MSCALE_Y] = scaleY;
        Matrix matrix = new Matrix();
        matrix.setValues(value);
        return matrix;
    }

    /**
     * All three lists are cleared together so that their positions stay aligned.
     */
    private void clearLastTaskViewList() {
        mTaskDeltaXList.clear();
        mTasksCenterToRecentPivotXDist.clear();
        mTaskCenterXList.clear();
    }

    /**
     * Store the centerX of taskView here
     *
     * @param params alterTaskViewsParamsMap of recentsView
     *
     * @param scale  Scale of recentsView
     *
     * @param recentViewPivotX pivot x of recentsView
     */
    public void calculateLastTasksCenterX(Map<View, int[]> params, float scale, float recentViewPivotX) {
        // The lists are cleared and the mark is set before the checks. An early return therefore
        // leaves empty lists, and calculateTaskViewTranslateX then returns 0 for any position.
        clearLastTaskViewList();
        setLastTaskViewPositionMarked(true);
        if (params == null || params.isEmpty() || Float.compare(scale, 0.0f) <= 0) {
            return;
        }

        float halfScale = scale / 2.0f;
        float inverseScale = 1.0f / scale;
        for (Map.Entry<View, int[]> item : params.entrySet()) {
            View taskView = item.getKey();
            int[] paramsLeftTop = item.getValue();
            // Entries are taken only in landscape; in portrait every entry is skipped. They are
            // added in the map's iteration order.
            if (taskView == null || paramsLeftTop == null || paramsLeftTop.length != 2
                    || !DisplayRotationListener.isLandscape()) {
                continue;
            }
            mRecentViewPivot = recentViewPivotX;

            // For example, a value of 200, a height of 1000 and a scale of 0.5 give a center of
            // 450. With a pivot of 540, the distance is (450-540)/0.5 = -180 and the delta is -90
            // * (1-2) = 90, stored as -90.
            float curCenterX = paramsLeftTop[1] + taskView.getHeight() * halfScale;
            mTaskCenterXList.add(Float.valueOf(curCenterX));
            float curDistance = (curCenterX - recentViewPivotX) / scale;
            mTasksCenterToRecentPivotXDist.add(Float.valueOf(curDistance));

            float curDelta = (curCenterX - recentViewPivotX) * (1 - inverseScale);
            mTaskDeltaXList.add(Float.valueOf(-curDelta));
            Logger.info("HwSpringAnimationUtils", String.format(Locale.ENGLISH,
                    "calculateLastTasksCenterX curCenterX: %f, "
                            + "mTasksCenterToRecentPivotXDist: %f, curDelta: %f",
                    curCenterX, curDistance, curDelta));
        }
    }

    /**
     * Calculate the deltaX in the process of attaching or unattaching
     *
     * @param taskPosition taskPosition to judge it is in current task area or in chasing state
     *
     * @param flingDeltaX  movePos distance between start point and moved point
     *
     * @param scaledValue  the scale value
     *
     * @param to           the unattached value
     *
     * @param friction     progress passed to the spring interpolator
     *
     * @return the translationX of the task view
     */
    public float calculateTaskViewTranslateX(int taskPosition, float flingDeltaX, float scaledValue, float to,
            float friction) {
        // Returns 0 for a position missing from any list or for a scale of 0 or less. The progress
        // is first passed through the spring interpolator for that position.
        if (isOutOfBounds(taskPosition) || Float.compare(scaledValue, 0.0f) <= 0) {
            return 0.0f;
        }
        Interpolator attachInterpolator = LauncherAnimUtils.getSpringInterpolator(taskPosition, 0, 0);
        friction = attachInterpolator.getInterpolation(friction);

        float curCenterX = mRecentViewPivot;
        // ROTATION_270 flips the signs of both the offset and the delta. With the values recorded
        // in the example (distance -180, delta -90, center 450), flingDeltaX 0, to 0 and scale
        // 0.5, the other rotations give -180 times the interpolated progress.
        if (DisplayRotationListener.getCurrentDisplayRotation() == Surface.ROTATION_270) {
            float curDelta = friction * (flingDeltaX - mTaskDeltaXList.get(taskPosition));
            curCenterX += (mTasksCenterToRecentPivotXDist.get(taskPosition) - to) * scaledValue;
            curCenterX += curDelta;
        } else {
            float curDelta = friction * (flingDeltaX + mTaskDeltaXList.get(taskPosition));
            curCenterX += (mTasksCenterToRecentPivotXDist.get(taskPosition) + to) * scaledValue;
            curCenterX -= curDelta;
        }
        float realCenterX = mTaskCenterXList.get(taskPosition);

        return (realCenterX - curCenterX) / scaledValue;
    }

    /**
     * True if the position is outside any of the three lists.
     */
    private boolean isOutOfBounds(int taskPosition) {
        return CollectionUtil.isArrayIndexOutOfBounds(mTaskCenterXList, taskPosition)
                || CollectionUtil.isArrayIndexOutOfBounds(mTaskDeltaXList, taskPosition)
                || CollectionUtil.isArrayIndexOutOfBounds(mTasksCenterToRecentPivotXDist, taskPosition);
    }

    /**
     * if in hwSpring animation whose attaching state
     *
     * @return true if in hwSpring animation whose attaching state
     */
    public boolean isInHwSpringAttachingState() {
        // True only when the interrupt switch is on, the gesture end target is not RECENTS and the
        // recents spring is not marked as in use.
        boolean isHwSpringEnabled = HwSpringAnimationManager.isRecentInterruptSwitchOn();
        if (!isHwSpringEnabled) {
            return false;
        }
        GestureEndTarget endTarget = LauncherAnimUtils.getGestureEndTarget();
        return (endTarget != GestureEndTarget.RECENTS) && !isUsingRecentSpring();
    }

    /**
     * is overview UI
     *
     * @return isOverviewUi
     */
    public boolean isOverViewUi() {
        // False when the launcher, its state manager or its state is missing.
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null
                && launcher.getStateManager() != null
                && launcher.getStateManager().getState() != null) {
            return launcher.getStateManager().getState().isOverviewUi();
        }
        return false;
    }

    /**
     * Method to initialize header and thumbnail of recent animation
     */
    public void initRecentAnimationTaskViewHeaderState() {
        // Runs only on the last page and only with more than one task.
        RecentsView recentsView = Launcher.getRecentsView();
        if (recentsView == null || !recentsView.isLastPage()) {
            return;
        }
        List<View> runningTaskViews = recentsView.getAnimatorViews(3);
        int numTask = runningTaskViews.size();
        if (numTask <= 1) {
            return;
        }
        for (int i = 0; i < numTask; i++) {
            View view = runningTaskViews.get(i);
            if (!(view instanceof TaskView)) {
                continue;
            }
            TaskView taskView = (TaskView)view;
            View header = taskView.getViewHeader();
            // Hidden headers are made visible but fully transparent, so they can later fade in.
            if (header != null && header.getVisibility() != View.VISIBLE) {
                header.setVisibility(View.VISIBLE);
                header.setAlpha(0.0f);
            }
            View thumbnail = taskView.getThumbnail();
            // A fully transparent task view is made opaque, and its thumbnail is made transparent
            // instead; task views with an alpha above 0 are not changed.
            if (thumbnail == null || Float.compare(taskView.getAlpha(), 0.0f) > 0) {
                continue;
            }
            taskView.setAlpha(1.0f);
            thumbnail.setAlpha(0.0f);
        }
    }

    /**
     * Returns a new interpolator with the same fixed parameters on every call.
     */
    public HwSpringInterpolator getRecentAttachingInterpolator() {
        return new HwSpringInterpolator(1.8f, 1.35f);
    }

    /**
     * Returns a new cubic bezier interpolator with fixed control points on every call.
     */
    public HwCubicBezierInterpolator getRecentUnAttachingInterpolator() {
        return new HwCubicBezierInterpolator(0.4f, 0.0f, 0.36f, 0.71f);
    }

    /**
     * Gets current visible TaskView under touch point.
     *
     * @param touchPoint PointF
     * @return Found TaskView or null if not found
     */
    public static TaskView getCurrentTaskView(PointF touchPoint) {
        // Returns the first task view, in getAnimatorViews order, whose on-screen rect contains
        // the point; null if there is none.
        if (touchPoint == null) {
            return null;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        RecentsView overview = (RecentsView) launcher.getRecentOverviewPanel();
        if (overview == null) {
            return null;
        }
        List<View> taskViewList = overview.getAnimatorViews(3);
        if (taskViewList == null || taskViewList.isEmpty()) {
            return null;
        }
        for (View view : taskViewList) {
            if (!(view instanceof TaskView)) {
                continue;
            }
            TaskView taskView = (TaskView) view;
            int[] loc = new int[2];
            taskView.getLocationOnScreen(loc);
            float x = loc[0];
            float y = loc[1];
            int width = taskView.getWidth();
            int height = taskView.getHeight();
            float scaleX = taskView.getScaleX();
            float scaleY = taskView.getScaleY();
            // The rect's size is the view size times its own scale times the overview scale,
            // measured from the view's on-screen location.
            RectF taskPositionRect = new RectF(x,
                    y,
                    x + width * scaleX * overview.getScaleX(),
                    y + height * scaleY * overview.getScaleY());
            if (taskPositionRect.contains(touchPoint.x, touchPoint.y)) {
                return taskView;
            }
        }
        return null;
    }

    /**
     * Gets whether recents animation started.
     *
     * @return true if recents animation is staring
     */
    public static boolean isRecentStartMarked() {
        // Read from the static flag, which markRecentAnimationStart writes.
        return startRecentMarked;
    }

    private static boolean isSplitBar(int taskId) {
        // Negative task ids are treated as split bars, so isSplitScreen does not count them as
        // apps.
        return taskId < 0;
    }

    /**
     * Sets whether recents animation just started.
     *
     * @param isMarked True if recents animation just started start
     */
    public static void markRecentAnimationStart(boolean isMarked) {
        startRecentMarked = isMarked;
    }

    public void clearScreenCastingPkgName() {
        mScreenCastingPkgName = "";
    }

    public boolean getIsFolderOpen() {
        return mIsFolderOpen;
    }

    public String getLaunchAppName() {
        return mLaunchAppName;
    }

    public boolean isLastTaskViewPositionMarked() {
        return mIsLastTaskViewPositionMarked;
    }

    public boolean isUsingRecentSpring() {
        return mIsUsing;
    }

    public void saveRemoveBackMessageRunnable(Runnable remove) {
        mRemoveBackMessageRunnable = remove;
    }

    public void saveRemoveStartMessageRunnable(Runnable remove) {
        mRemoveStartAnimatorRunnable = remove;
    }

    public void setIsFolderOpen(boolean isFolderOpen) {
        mIsFolderOpen = isFolderOpen;
    }

    public void setIsScreenCasting(boolean isScreenCasting) {
        mIsScreenCasting = isScreenCasting;
    }

    public void setLastTaskViewPositionMarked(boolean isMarked) {
        mIsLastTaskViewPositionMarked = isMarked;
    }

    public void setLaunchAppName(String name) {
        mLaunchAppName = name;
    }

    public void setUsingRecentSpring(boolean isUsing) {
        mIsUsing = isUsing;
    }

    public void setWindowRect(RectF rect) {
        mWindowRect = rect;
    }

    /**
     * Holder class whose loading creates the single instance the first time getInstance runs.
     */
    private static class SingletonHolder {
        private static final HwSpringAnimationUtils INSTANCE = new HwSpringAnimationUtils();
    }
}
