/*
 * Builds the animation that the system asks the launcher to run when an app window closes back to
 * the home screen. onCreateAnimation first decides through isNoAnim whether to answer with a null
 * animation; otherwise it takes either the capsule path or the home-icon path. Both paths put a
 * RoundImageView sized to the cached screen into the launcher root view, ask a ReturnToHomeAnim
 * controller for an AnimatorSet running from the closing window's rect to the target, and pass
 * that set to registerAnimToReturnHomeAnim. That method registers the set, starts the background
 * blur and hands the set to the AnimationResult. The ExitAppAnimationManager singleton supplies
 * the shared state: the current exit info, the capsule info and the capsule-support flag that the
 * listener reads again at end or cancel.
 */
package com.huawei.android.launcher.exitapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.exitapp.AbilityFormGesturesAnimController;
import com.huawei.android.launcher.abilityform.animation.exitapp.AbilityFormRoundImageView;
import com.huawei.android.launcher.abilityform.composite.core.animation.CeliaAbilityAnimController;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwMotionBlurHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.capsule.CapsuleGesturesAnimController;
import com.huawei.android.launcher.capsule.CapsuleInfoWrapper;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.LauncherAnimationRunner;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.hsl.HslAppManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

/**
 * Remote animation runner for the return-to-home transition; the system calls onCreateAnimation
 * once per transition with the current window targets.
 */
public class BackHomeRemoteAnimRunner extends LauncherAnimationRunner {
    private static final String TAG = "BackHomeRemoteAnimRunner";

    /**
     * Used as the id for the jank-scene and SurfaceFlinger start/end calls in the listener, so
     * each start and its end carry the same id.
     */
    private static final int MSG_WHAT_ANIM_COMMON_END = 57;

    /**
     * Beta trace label opened in onAnimationStart; both onAnimationEnd and onAnimationCancel close
     * the trace.
     */
    private static final String LONG_JUMP_TIME_LABEL = "backHomeAnim";

    /**
     * Despite its name, this divisor only halves the screen size to put the pivot of the window
     * image at the screen centre.
     */
    private static final float CORNER_RADIUS_DIVIDE = 2.0F;

    public BackHomeRemoteAnimRunner(Handler handler) {
        super(handler, true);
    }

    @Override
    public void onCreateAnimation(RemoteAnimationTargetCompat[] appTargets, AnimationResult result) {
        // Runs before the skip check, so floating views are dropped even when no animation
        // follows.
        RtFloatViewManager.getInstance().clearFloatViewDirect();
        // When skipping, the result still gets a null animation so the system is answered, and any
        // recent-blur attributes are cleared.
        if (isNoAnim()) {
            Logger.info(TAG, "onCreateAnimation not do anim");
            if (result != null) {
                result.setAnimation(null);
            }
            if (UnifiedBlurUtils.isSupportRecentBlur()) {
                UnifiedBlurUtils.cleanBlurAttr();
            }
            return;
        }
        // The blur spring starts only when the current blur progress is not exactly 0; a progress
        // of 0 needs no animation back.
        boolean isNeedDoSpringAnim = UnifiedBlurUtils.isSupportRecentBlur()
                && Float.compare(UnifiedBlurUtils.getCurrentBlurProgress(), 0.0F) != 0;
        if (isNeedDoSpringAnim) {
            UnifiedBlurAnimationHelper.startRtBlurSpringAnim(0.0F, 632.0F, 1.0F);
        }
        PerfTestUtils.traceOnceForBeta("createBackHomeAnim");
        Logger.info(TAG, "onCreateAnimation");
        // May be null when appTargets is null or holds no target with mode 1; the value is passed
        // on as is.
        ActivityManager.RunningTaskInfo runningTaskInfoTemp = getRunningTaskInfo(appTargets);
        ProviderCallUtils.prepareAppSwitch(runningTaskInfoTemp, false, null);
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        // The capsule-support flag is refreshed before it is read on the next line. The listener's
        // end and cancel callbacks read the same flag later.
        manager.setIsSupportExitToCapsuleAnim();
        boolean isSupportExitToCapsuleAnim = manager.isSupportExitToCapsuleAnim();
        if (isSupportExitToCapsuleAnim) {
            manager.setCapsuleInfoAdaptiveInternal(manager.getCapsuleInfo());
            backToCapsuleAnimation(appTargets, result, manager.getCapsuleInfo());
        } else {
            backToHomeAnimation(appTargets, result);
        }
    }

    /**
     * Returns the task info of the first non-null target whose mode is 1, or null when the array
     * is null or no target matches.
     */
    private static ActivityManager.RunningTaskInfo getRunningTaskInfo(RemoteAnimationTargetCompat[] targetCompats) {
        if (targetCompats == null) {
            Logger.err(TAG, "getRunningTaskInfo targetCompats is null");
            return null;
        }
        for (RemoteAnimationTargetCompat targetCompat : targetCompats) {
            if (targetCompat != null && targetCompat.mode == 1) {
                return targetCompat.taskInfo;
            }
        }
        return null;
    }

    /**
     * Each early return answers result with a null animation, so no animation runs in those cases.
     */
    private void backToCapsuleAnimation(RemoteAnimationTargetCompat[] appTargets, AnimationResult result,
            CapsuleInfoWrapper capsuleInfo) {
        if (Launcher.getLauncher() == null) {
            if (result != null) {
                result.setAnimation(null);
            }
            return;
        }
        ViewGroup rootView = Launcher.getLauncher().getRootView();
        // An empty capsule bound gives no destination rect, so the path answers with a null
        // animation instead of animating toward nothing.
        if (capsuleInfo == null || capsuleInfo.getCapsuleBound().isEmpty() || rootView == null) {
            if (result != null) {
                result.setAnimation(null);
            }
            return;
        }
        // Falls back to the provider context when no active application instance is available; the
        // view below is built with whichever context is found.
        Context contextTemp = LauncherApplication.getActiveInstance();
        if (contextTemp == null) {
            contextTemp = LauncherProvider.getProviderContext();
        }
        // The orientation is refreshed before the window rect and the view rotation are computed,
        // so both use the current orientation.
        if (Launcher.getLauncher() != null
                && Launcher.getLauncher().getRecentOverviewPanel() instanceof RecentsView) {
            ((RecentsView) Launcher.getLauncher().getRecentOverviewPanel()).refreshAndUpdateOrientation(false);
        }
        int iconSizeUsed = capsuleInfo.getIconHyalineWidth();
        float toWidth = capsuleInfo.getWidth();
        float toHeight = capsuleInfo.getHeight();
        ReturnToHomeAnim capsuleGesturesAnimController = new CapsuleGesturesAnimController();
        // The capsule controller gets the same return-home parameters that getReturnToHomeAnim
        // gives the home-path controllers.
        capsuleGesturesAnimController.setReturnHomeParams(0.0F, 0.0F, 0.0F, null, 150L);
        RoundImageView winImageView = new RoundImageView(contextTemp, iconSizeUsed, (int) toWidth,
                (int) toHeight, true);
        // The view's layout covers the whole cached screen at 0,0 with a custom position, so the
        // controller can move and scale the image inside it freely.
        Point layoutSize = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance());
        BaseDragLayer.LayoutParams layoutParams = new DragLayer.LayoutParams(layoutSize.x, layoutSize.y);
        layoutParams.setX(0);
        layoutParams.setY(0);
        layoutParams.setIsCustomPosition(true);
        winImageView.setLayoutParams(layoutParams);
        Bitmap capsuleBitmap = capsuleInfo.getCapsuleBitmap();
        RectF windowRect = new RectF(getWindowRect(appTargets));
        // The capsule bitmap is applied only when the view does not already hold a legal bitmap.
        if (!GraphicUtil.isBitmapLegal(winImageView.getIconBitmap())) {
            winImageView.setIconBitmap(capsuleBitmap);
        }
        winImageView.setScreenSize(layoutSize.x, layoutSize.y);
        winImageView.setSceneType("return_home");
        // A missing animator becomes null here; registerAnimToReturnHomeAnim still runs with it,
        // and the result then receives a null animation.
        AnimatorSet createAnim = (AnimatorSet) capsuleGesturesAnimController
                .createReturnToHomeAnim(winImageView, windowRect, capsuleInfo.getCapsuleBound(),
                        true, appTargets).orElse(null);
        // Removing the view first, then adding it only when it is detached, keeps at most one copy
        // of the view in the root.
        if (rootView.indexOfChild(winImageView) >= 0) {
            rootView.removeView(winImageView);
        }
        if (!winImageView.isAttachedToWindow()) {
            rootView.addView(winImageView);
        }
        registerAnimToReturnHomeAnim(result, capsuleGesturesAnimController, createAnim);
    }

    /**
     * The listener is added only to a non-null set. The EAS call runs in every case. Registration,
     * blur start and the result update happen only when result is non-null, and result may then
     * receive null.
     */
    private void registerAnimToReturnHomeAnim(AnimationResult result, ReturnToHomeAnim capsuleGesturesAnimController,
            AnimatorSet createAnim) {
        if (createAnim == null) {
            Logger.info(TAG, "backToHomeAnimation animSet is null");
        } else {
            createAnim.addListener(getLauncherHomeAnimatorListener());
        }
        Utilities.startEAS(4416);
        if (result != null) {
            AnimationManager.registerAnim("gesture_back_home_anim", createAnim, 4102,
                    AnimationManager.InterruptType.END);
            // start background blur animation
            UnifiedBlurUtils.startBackgroundBlurAnimation(false, "registerAnim APP_BACK_EVENT");
            capsuleGesturesAnimController.processBackgroundAnim();
            result.setAnimation(createAnim);
        }
    }

    /**
     * The checks are ordered. Landscape with fake recents rotation always animates. An internal
     * progress animation or the home overview state then skips. An app launched from recents
     * animates. After that, gesture movement, overview state or a running back-home animation
     * skips. For example, overview state with an app launched from recents gives false and
     * animates.
     */
    private boolean isNoAnim() {
        if (DisplayRotationListener.isLandscape()
                && RecentsOrientedState.isRecentsFakeRotateEnable()) {
            return false;
        }
        if (LauncherAnimUtils.isProgressInternalAnimDoing()
                || RecentsAnimUtils.isHomeOverviewState()) {
            return true;
        }
        if (HwSpringAnimationUtils.isAppLaunchFromRecent()) {
            return false;
        }
        return LauncherAnimUtils.isGestureMoving() || RecentsAnimUtils.isOverviewState()
                || LauncherAnimUtils.getBackHomeAnimatioStatus();
    }

    private void backToHomeAnimation(RemoteAnimationTargetCompat[] appTargets, AnimationResult result) {
        Context context = LauncherApplication.getActiveInstance();
        if (null == context) {
            context = LauncherProvider.getProviderContext();
        }
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        ExitAnimationInfo animationInfo = manager.getCurrentAnimationInfo();
        View icon = (animationInfo == null) ? null : animationInfo.getView();
        // The icon size comes from the exit view when it is a BubbleTextView; otherwise it comes
        // from the cell calculator's icon size.
        int iconSize;
        if (icon instanceof BubbleTextView) {
            iconSize = ((BubbleTextView) icon).getIconSize();
        } else {
            iconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        }
        int iconSizeUsed = ReturnToHomeAnim.getIconHyalineWidth(animationInfo, iconSize, iconSize);
        // The computed hyaline width is written back onto the shortcut, so later uses of that
        // shortcut see the same value.
        if (animationInfo != null && animationInfo.getShortcut() != null) {
            animationInfo.getShortcut().setIconHyalineWidth(iconSizeUsed);
        }
        if (Launcher.getLauncher() != null
                && Launcher.getLauncher().getRecentOverviewPanel() instanceof RecentsView) {
            ((RecentsView) Launcher.getLauncher().getRecentOverviewPanel()).refreshAndUpdateOrientation(false);
        }
        RectF windowRect = new RectF(getWindowRect(appTargets));
        // getWindowRect returns an empty rect when no target with mode 1 has bounds. In that case
        // isReturnToIcon is false and setWinImageParams does not attach the view.
        boolean isWindowAnim = !windowRect.isEmpty();
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "backToHomeAnimation isWindowAnim=%b", isWindowAnim));
        boolean isReturnToIcon = isWindowAnim && isReturnToIcon();
        // For HSL apps the icon target is kept only for a Linux-app exit; any other app keeps the
        // value computed on the previous line.
        isReturnToIcon = checkHslApp(animationInfo, isReturnToIcon);
        RoundImageView winImageView = new RoundImageView(context, iconSizeUsed, iconSize, iconSize, isReturnToIcon);
        ReturnToHomeAnim anim = getReturnToHomeAnim(animationInfo);
        // The third argument is evaluated before createReturnToHomeAnim runs, so the view's
        // bitmap, layout and attachment are already set when the controller builds the set.
        AnimatorSet createAnim = (AnimatorSet) anim.createReturnToHomeAnim(winImageView, windowRect,
                isSetWinImageViewParamSuccess(animationInfo, winImageView, anim, isReturnToIcon, isWindowAnim),
                appTargets)
                .orElse(null);

        // Motion blur is applied from the same targets before the set is registered.
        HwMotionBlurHelper.doMotionBlurWhenBackHome(appTargets);
        registerAnimToReturnHomeAnim(result, anim, createAnim);
    }

    /**
     * A new listener is built per transition. Its own hashCode is sent to APS at start and end, so
     * the begin and end notices match.
     */
    private AnimatorListenerAdapter getLauncherHomeAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 记录开始回掉帧时间戳
                AnimationFrameUtils.setJankSceneStart(MSG_WHAT_ANIM_COMMON_END);
                PerfTestUtils.beginTraceForBeta(LONG_JUMP_TIME_LABEL);
                // 通知APS回退动画开始
                String what = "APP_BACK_ANIMATION";
                ApsServiceHelper.notifyAnimationBegin(what, this.hashCode());
                // 通知SurfaceFlinger动画启动
                AnimationFrameUtils.notifySfAnimatorStart(MSG_WHAT_ANIM_COMMON_END);
            }

            // The parallel-manager reset happens only on a normal end; cancel skips it. The APS
            // end and jank end are skipped whenever the capsule flag is set, although the start
            // notices were sent in every case.
            @Override
            public void onAnimationEnd(Animator animation) {
                PerfTestUtils.endTraceForBeta();
                // 通知SurfaceFlinger动画结束
                AnimationFrameUtils.notifySfAnimatorEnd(MSG_WHAT_ANIM_COMMON_END);
                ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
                boolean isSupportExitToCapsuleAnim = manager.isSupportExitToCapsuleAnim();
                if (!isSupportExitToCapsuleAnim) {
                    // 通知APS回退动画结束
                    String what = "APP_BACK_ANIMATION";
                    ApsServiceHelper.notifyAnimationEnd(what, this.hashCode());
                    // 记录结束等待回调的帧时间戳
                    AnimationFrameUtils.setJankSceneEnd(MSG_WHAT_ANIM_COMMON_END);
                }
                ReturnHomeParallelManager.getInstance().reset();
            }

            // Mirrors onAnimationEnd except for the parallel-manager reset.
            @Override
            public void onAnimationCancel(Animator animation) {
                PerfTestUtils.endTraceForBeta();
                // 通知SurfaceFlinger动画结束
                AnimationFrameUtils.notifySfAnimatorEnd(MSG_WHAT_ANIM_COMMON_END);
                ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
                boolean isSupportExitToCapsuleAnim = manager.isSupportExitToCapsuleAnim();
                if (!isSupportExitToCapsuleAnim) {
                    // 通知APS回退动画结束
                    String what = "APP_BACK_ANIMATION";
                    ApsServiceHelper.notifyAnimationEnd(what, this.hashCode());
                    // 记录结束等待回调的帧时间戳
                    AnimationFrameUtils.setJankSceneEnd(MSG_WHAT_ANIM_COMMON_END);
                }
            }
        };
    }

    /**
     * For ability-form items, a BubbleTextView exit view gets CeliaAbilityAnimController and any
     * other view gets AbilityFormGesturesAnimController. All other items get a plain
     * ReturnToHomeAnim, marked as a card folder when the view is a CardFolderIcon.
     */
    private ReturnToHomeAnim getReturnToHomeAnim(ExitAnimationInfo animationInfo) {
        boolean isAbilityFormAnim = animationInfo != null
                && animationInfo.getInfo() instanceof LauncherAbilityFormInfo;
        if (isAbilityFormAnim) {
            ReturnToHomeAnim anim;
            if (animationInfo.getView() instanceof BubbleTextView) {
                anim = new CeliaAbilityAnimController();
            } else {
                anim = new AbilityFormGesturesAnimController();
            }
            anim.setReturnHomeParams(0.0F, 0.0F, 0.0F, null, 150L);
            return anim;
        }
        ReturnToHomeAnim anim = new ReturnToHomeAnim(0.0F, 0.0F, 0.0F, null, 150L);
        if (animationInfo != null && animationInfo.getView() instanceof CardFolderIcon) {
            anim.setCardFolderIcon(true);
        }
        return anim;
    }

    /**
     * Returns false when the exiting app matches the current widget app or the info needs the
     * screen centre. A BubbleTextViewWrapper returns to its icon only at bitmap rotation 0 or 180;
     * for example, rotation 90 gives false. Any other non-null view returns true, and a null view
     * gives false.
     */
    private boolean isReturnToIcon() {
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        ExitAnimationInfo animationInfo = manager.getCurrentAnimationInfo();
        boolean isExitAppEqualsCurrentWidgetApp = manager.isExitAppEqualsCurrentWidgetApp();
        if (isExitAppEqualsCurrentWidgetApp
                || ExitAppAnimationManager.getInstance().isNeedToScreenCenter(animationInfo)) {
            return false;
        }
        View view = (animationInfo == null) ? null : animationInfo.getView();
        if (view instanceof BubbleTextViewWrapper) {
            int rotate = manager.getBitmapRotation();
            if (rotate == 0 || rotate == 180) {
                return true;
            }
        } else if (view != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns isReturnToIcon downgraded to false when no icon bitmap can be found. The view is
     * configured in every case except a null view.
     */
    private boolean isSetWinImageViewParamSuccess(ExitAnimationInfo animationInfo, RoundImageView roundImageView,
            ReturnToHomeAnim animController, boolean isReturnToIcon, boolean isWindowAnim) {
        if (roundImageView == null) {
            Logger.info(TAG, "isSetWinImageViewParamSuccess roundImageView is null.");
            return false;
        }
        // Counts as a folder only when the FolderInfo actually has a folder icon, matching the
        // folder branch in getRoundIconBitmap.
        boolean isFolder = animationInfo != null && animationInfo.getInfo() instanceof FolderInfo
                && ((FolderInfo) animationInfo.getInfo()).getFolderIcon() != null;
        Bitmap iconBitmap = getRoundIconBitmap(animationInfo, roundImageView, animController,
                isReturnToIcon).orElse(null);
        if (iconBitmap == null) {
            Logger.info(TAG, "isSetWinImageViewParamSuccess bitmap is null.");
            isReturnToIcon = false;
        }
        setWinImageParams(roundImageView, isWindowAnim, isReturnToIcon, isFolder, iconBitmap);
        return isReturnToIcon;
    }

    /**
     * Configures the full-screen window image and attaches it to the root view only for a window
     * animation; without a launcher root view the view stays detached.
     */
    private void setWinImageParams(RoundImageView roundImageView, boolean isWindowAnim, boolean isReturnToIcon,
            boolean isFolder, Bitmap iconBitmap) {
        Point layoutSize = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance());
        BaseDragLayer.LayoutParams layoutParams = new DragLayer.LayoutParams(layoutSize.x, layoutSize.y);
        layoutParams.setX(0);
        layoutParams.setY(0);
        layoutParams.setIsCustomPosition(true);
        roundImageView.setLayoutParams(layoutParams);
        // An existing legal bitmap is kept, for example one already set by the ability-form
        // controller; otherwise the found bitmap, possibly null, is applied.
        if (!GraphicUtil.isBitmapLegal(roundImageView.getIconBitmap())) {
            roundImageView.setIconBitmap(iconBitmap);
        }
        roundImageView.setIsFolder(isFolder);
        roundImageView.setScreenSize(layoutSize.x, layoutSize.y);
        roundImageView.setSceneType("return_home");
        // Pivot at the screen centre: for a 1080 by 2340 cached size this is 540, 1170, so the
        // rotation on the line below turns the view around the centre.
        roundImageView.setPivotX(layoutSize.x / CORNER_RADIUS_DIVIDE);
        roundImageView.setPivotY(layoutSize.y / CORNER_RADIUS_DIVIDE);
        roundImageView.setRadius();
        roundImageView.setIsReturnToIcon(isReturnToIcon);
        roundImageView.setRotation(RecentsAnimUtils.getRecentsOrientationHandler().getDegreesRotated());
        Launcher launcher = Launcher.getLauncher();
        ViewGroup rootView = (launcher == null) ? null : launcher.getRootView();
        // Without a root view the method stops after configuring, so the view is never attached
        // and the animator runs on a detached view.
        if (rootView == null) {
            return;
        }
        if (rootView.indexOfChild(roundImageView) >= 0) {
            rootView.removeView(roundImageView);
        }
        if (isWindowAnim && !roundImageView.isAttachedToWindow()) {
            rootView.addView(roundImageView);
        }
    }

    /**
     * Non-HSL apps or a null info return the input unchanged. HSL apps return true only when the
     * input was true and isExitLinuxApp holds.
     */
    private boolean checkHslApp(ExitAnimationInfo animationInfo, boolean isReturnToIcon) {
        if (animationInfo != null && HslAppManager.isHslApp(animationInfo.getShortcut())) {
            return isReturnToIcon && HslAppManager.isExitLinuxApp(animationInfo.getShortcut());
        }
        return isReturnToIcon;
    }

    /**
     * Checked in order: shortcut info, folder info with an icon, then an ability-form controller.
     * Anything else yields empty, which makes the caller drop the icon target.
     */
    private Optional<Bitmap> getRoundIconBitmap(ExitAnimationInfo animationInfo, RoundImageView roundImageView,
            ReturnToHomeAnim anim, boolean isReturnToIcon) {
        if (animationInfo == null) {
            Logger.warn(TAG, "animationInfo is null.");
            return Optional.empty();
        }
        ItemInfo itemInfo = animationInfo.getInfo();
        if (itemInfo instanceof ShortcutInfo) {
            return getRoundIconBitmapOfShortcutInfo(
                    (ShortcutInfo) itemInfo, roundImageView, animationInfo);
        }
        if (itemInfo instanceof FolderInfo && ((FolderInfo) itemInfo).getFolderIcon() != null) {
            return getRoundIconBitmapOfFolderInfo((FolderInfo) itemInfo);
        }
        if (anim instanceof AbilityFormGesturesAnimController) {
            return getRoundIconBitmapOfAbilityForm(roundImageView, animationInfo,
                    (AbilityFormGesturesAnimController) anim, isReturnToIcon);
        }
        return Optional.empty();
    }

    /**
     * The adaptive icon is set on the view only outside animation isolation, for non-shortcut
     * items whose item type is not 14, and only when the icon is valid.
     */
    private Optional<Bitmap> getRoundIconBitmapOfShortcutInfo(ShortcutInfo shortcutInfo, RoundImageView ri,
            ExitAnimationInfo animationInfo) {
        AdaptiveIconDrawable adaptiveIcon = shortcutInfo.getAdaptiveIcon();
        if (!AnimationUtil.IS_ANIM_ISOLATE
                && !shortcutInfo.isShortcutType() && shortcutInfo.getItemType() != 14
                && IconBitmapUtils.checkAdaptiveIconValid(adaptiveIcon)) {
            ri.setAdaptiveIcon(adaptiveIcon);
        }
        // Static icons use the shortcut bitmap directly. Dynamic icons prefer the bitmap the
        // BubbleTextView is showing and fall back to the shortcut bitmap when the view has no
        // FastBitmapDrawable.
        Bitmap bitmap = shortcutInfo.getIcon();
        if (!DynamicIconManager.isDynamicIcon(shortcutInfo)) {
            if (bitmap == null) {
                Logger.warn(TAG, "bitmap of icon is null.");
            }
            return Optional.ofNullable(bitmap);
        }
        View view = animationInfo.getView();
        if (view instanceof BubbleTextView) {
            Drawable drawable = ((BubbleTextView) view).getIcon();
            if (drawable instanceof FastBitmapDrawable) {
                bitmap = ((FastBitmapDrawable) drawable).getBitmap();
            }
        }
        if (bitmap == null) {
            Logger.warn(TAG, "bitmap of DynamicIcon is null.");
        }
        return Optional.ofNullable(bitmap);
    }

    private Optional<Bitmap> getRoundIconBitmapOfFolderInfo(FolderInfo folderInfo) {
        Bitmap bitmap = folderInfo.getFolderIcon().getFolderPreviewIcon();
        if (bitmap == null) {
            Logger.warn(TAG, "bitmap of FolderIcon is null.");
        }
        return Optional.ofNullable(bitmap);
    }

    private Optional<Bitmap> getRoundIconBitmapOfAbilityForm(RoundImageView roundImageView,
            ExitAnimationInfo animationInfo, AbilityFormGesturesAnimController anim, boolean isReturnToIcon) {
        // Only a host view gets the mirror observer wired in both directions before the controller
        // takes the view. The icon bitmap is then set in every case and read back from the view.
        if (animationInfo.getView() instanceof AbilityFormHostView) {
            AbilityFormHostView abilityFormHostView = (AbilityFormHostView) animationInfo.getView();
            AbilityFormRoundImageView mirror = new AbilityFormRoundImageView();
            roundImageView.setRoundImageViewObserver(mirror);
            mirror.setRoundImageView(roundImageView);
            anim.setRoundImageView(isReturnToIcon, roundImageView, abilityFormHostView);
        }
        anim.setWinImageViewIconBitmap(roundImageView, animationInfo);
        Bitmap bitmap = roundImageView.getIconBitmap();
        if (bitmap == null) {
            Logger.warn(TAG, "bitmap of abilityForm is null.");
        }
        return Optional.ofNullable(bitmap);
    }

    /**
     * Picks the non-null target with mode 1 and non-null bounds whose sourceContainerBounds is
     * widest. Stream.max keeps the earlier target on equal widths, and no match gives an empty
     * rect.
     */
    private Rect getWindowRect(RemoteAnimationTargetCompat[] appTargets) {
        Rect rect = new Rect();
        if (appTargets == null || appTargets.length <= 0) {
            return rect;
        }
        // widest closing target
        return Arrays.stream(appTargets)
                .filter(appTarget -> appTarget != null && appTarget.mode == 1
                        && appTarget.sourceContainerBounds != null)
                .max(Comparator.comparingInt(appTarget -> appTarget.sourceContainerBounds.width()))
                .map(this::offsetPosition)
                .orElse(rect);
    }

    /**
     * Works on a copy of the bounds and shifts it right by position.x only when its left edge is
     * at or before 0; position.y is ignored. For example, bounds 0,0,1080,2340 with position
     * 200,50 become 200,0,1280,2340.
     */
    private Rect offsetPosition(RemoteAnimationTargetCompat appTarget) {
        Rect rect = new Rect(appTarget.sourceContainerBounds);
        Point position = appTarget.position;
        if (position != null && rect.left <= 0) {
            rect.offset(position.x, 0);
        }
        return rect;
    }

    /**
     * The runnable jumps to the front of the handler queue only when the front-of-queue flag is
     * set and no launcher_anim animation is running; otherwise it is posted as an async callback.
     */
    @Override
    protected void putRunnableToQueue(Runnable runnable) {
        if (mIsStartAtFrontOfQueue && !AnimationManager.isAnimationRunning("launcher_anim")) {
            com.android.systemui.shared.recents.utilities.Utilities.postAtFrontOfQueueAsynchronously(
                    mHandler, runnable);
        } else {
            UiUtil.postAsyncCallback(mHandler, runnable);
        }
    }
}
