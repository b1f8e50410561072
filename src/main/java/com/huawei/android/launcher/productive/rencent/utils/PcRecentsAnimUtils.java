/*
 * Collects PC-mode recents animation helpers and the static flags that record which recents
 * animations are running. startClickAnim builds and starts a spring-driven scale animation on a
 * view. Other helpers read device and navigation settings to decide on quick switching, query or
 * reset state on the running PcHomeLauncher, and clear blur effects. The flags are plain static
 * fields set by callers or, for the enter animation, by RecentsEnterListener. They stay accurate
 * only while each start is matched by its end.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.views.ActivityContext;
import com.huawei.animation.physical.interpolator.PhysicalInterpolatorBase;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

/**
 * 电脑模式动画相关帮助类
 *
 */
public class PcRecentsAnimUtils {
    /**
     * Read once when the class loads; the default is true except on lite devices.
     */
    private static final boolean PC_RECENTS_HOME_OVERVIEW_ENABLED =
        Settings.getBooleanConfig("hw_mc_support_home_overview", !Settings.isLiteDevice());

    /**
     * Upper limit in milliseconds on the click animation, however long the spring would run.
     */
    private static final int MAX_DURATION = 250;

    private static boolean sIsBackToRecentsAnimDoing = false;

    private static boolean sIsSingleToDoubleAnimRunning = false;

    private static boolean sIsShouldShowActionButton = true;

    private static boolean sIsRecentsEnterRunning = false;

    public static boolean getBackToRecentsAnimStatus() {
        return sIsBackToRecentsAnimDoing;
    }

    public static float getRecentRadius() {
        // The corner radius follows the recents scale; with the default 0.3 it is 24.
        return PcLayoutUtils.getRecentScale() * 80.0f;
    }

    public static AnimatorSet startClickAnim(View view, float scaleFrom, float scaleTo,
                                             AnimatorListenerAdapter listener) {
        float diff = Math.abs(scaleFrom - scaleTo);
        // Equal start and end scales need no animation, so null is returned and the listener is
        // never attached.
        if (Float.compare(diff, 0) == 0) {
            return null;
        }

        AnimatorSet set = PcLauncherAnimUtils.createAnimatorSet();
        PhysicalInterpolatorBase pi = new SpringInterpolator(240, 28, diff, 0.3f, 0.003f);
        ObjectAnimator animator1 = ObjectAnimator
            .ofFloat(view, PcLauncherAnimUtils.SCALE_PROPERTY, scaleFrom, scaleTo);
        // The spring's computed duration is cut to MAX_DURATION, and the spring is set as the
        // interpolator of the whole set.
        long duration = (long) pi.getDuration();
        if (duration > MAX_DURATION) {
            duration = MAX_DURATION;
        }
        set.setInterpolator(pi);
        set.play(animator1);
        set.setDuration(duration);

        if (listener != null) {
            set.addListener(listener);
        }
        set.start();

        Logger.info("PcRecentsAnimUtils ", "fromScale:" + scaleFrom + " toScale:"
            + scaleTo + " duration:" + duration);
        return set;
    }

    public static int getMaxOverScroll(View view) {
        if (view == null) {
            return 0;
        }
        // Overscroll is limited to 45% of the measured width, so an unmeasured view gives 0.
        // Example: width 1000 gives 450.
        return (int) (view.getMeasuredWidth() * 0.45f);
    }

    public static boolean isPerformancePrefer() {
        return RoPropConstant.LOW_PERF_ANIM;
    }

    public static boolean isNeedQuickSwitch() {
        // All four must hold: the device flag, TouchInteractionService.isThirdHome returning
        // false, gesture navigation, and no low-performance animation.
        return isDeviceNeedQuickSwitch() && !TouchInteractionService.isThirdHome()
            && GestureUtil.isGestureNav() && !LowPerfAnimationHelper.needLowPerfAnimation();
    }

    public static boolean isDeviceNeedQuickSwitch() {
        return RoPropConstant.IS_QUICK_SWITCH_FORCE_ENABLE;
    }

    public static boolean isBackGroundAppState() {
        return false;
    }

    public static void clearOnScrollChangeListener() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return;
        }
        PcRecentsView recentsView = (PcRecentsView) launcher.getRecentOverviewPanel();
        if (recentsView == null) {
            return;
        }
        recentsView.setOnScrollChangeListener(null);
    }

    public static boolean isOverviewState() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.isInState(PcLauncherState.OVERVIEW);
    }

    /**
     * 取消雾化动画，置空雾化图片
     *
     * @param baseActivity activity基类
     */
    public static void cleanBlurAnimAndBackground(BaseActivity baseActivity) {
        if (baseActivity == null) {
            return;
        }

        PcRecentsView recentsView = (PcRecentsView) baseActivity.getRecentOverviewPanel();
        if (recentsView != null) {
            // The blur animation is cancelled before the drag layer's background is cleared.
            recentsView.cancelBlurAnim();
        }

        // Requires the activity to be an ActivityContext whose drag layer is a FrameLayout, or the
        // casts throw.
        FrameLayout dragLayer = (FrameLayout) ((ActivityContext) baseActivity).getDragLayer();
        if (dragLayer.getBackground() != null) {
            dragLayer.setBackground(null);
        }
    }

    public static void setIsSingleToDoubleAnimRunning(boolean singleToDoubleAnimRunning) {
        sIsSingleToDoubleAnimRunning = singleToDoubleAnimRunning;
    }

    public static boolean isSingleToDoubleAnimRunning() {
        return sIsSingleToDoubleAnimRunning;
    }

    public static void setIsShouldShowActionButton(boolean isShouldShowActionButton) {
        sIsShouldShowActionButton = isShouldShowActionButton;
    }

    public static boolean isShouldShowActionButton() {
        return sIsShouldShowActionButton;
    }

    public static boolean isRecentsEnterRunning() {
        return sIsRecentsEnterRunning;
    }

    /**
     * Attach to the recents enter animation so that isRecentsEnterRunning follows it. The flag
     * turns true on start and false on end, and a cancelled Animator also reaches onAnimationEnd,
     * which clears it.
     */
    public static class RecentsEnterListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            sIsRecentsEnterRunning = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            sIsRecentsEnterRunning = true;
        }
    }
}
