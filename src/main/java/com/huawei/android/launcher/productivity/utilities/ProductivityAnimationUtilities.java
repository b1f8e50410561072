/*
 * Static helpers that report whether the launcher's workspace or drawer is mid-animation, and that
 * gate the productivity dock's hover animation and a negation flag. The two query methods read the
 * current Launcher singleton and answer false when it, or what they need from it, is absent. The
 * setters do nothing while the productivity dock setting is off, so the negation flag keeps its
 * last value, which starts as true.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;

/**
 * 启停动画工具类
 */
public class ProductivityAnimationUtilities {
    // 动画结束后负向移动到桌面的状态
    private static boolean sIsNegativeToLauncherAnimEnd = true;

    /**
     * 判断桌面是否正在进行动画
     *
     * getIsAnimating || PageMovingState || !isAnimationEnd || !isScrollFinished 任一成立即表示正在进行动画
     *
     * @return 其中有个动画在执行，则返回true
     */
    public static boolean isInAnimating() {
        Launcher launcher = Launcher.getLauncher();
        // No launcher or workspace means nothing can be animating, so callers see the desktop as
        // idle rather than getting an exception.
        if (launcher == null || launcher.getWorkspace() == null) {
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        // The four checks are OR-ed, so any one of them reports animation: launcher animating,
        // page moving, animation not ended or scroll not finished.
        return launcher.getIsAnimating()
                || workspace.getPageMovingState()
                || !workspace.isAnimationEnd()
                || !workspace.isScrollFinished();
    }

    /**
     * 判断是否正在过度动画
     *
     * @return true:正在过渡
     */
    public static boolean isAnimateToAllApps() {
        int launcherType = Settings.getLauncherType();
        // Only launcher type 4 is checked for drawer transitions; any other type answers false
        // without reading the launcher.
        if (launcherType != 4) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        // The instanceof test is false for a null launcher, so it also guards the later
        // getDragLayer calls.
        return launcher instanceof DrawerLauncher && launcher.getDragLayer() != null
                && (launcher.animatingToAllApps()
                || launcher.animatingToWorkspace()
                || launcher.getDragLayer().isAnimateViewToDrop());
    }

    /**
     * 设置是否可以移动到悬停状态
     *
     * @param view 触发视图
     * @param couldGoToHoverState 是否可以移动到悬停状态
     */
    public static void setCouldGoToHoverState(View view, boolean couldGoToHoverState) {
        if (view == null || !Settings.isProductivityDockEnable()) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        if (couldGoToHoverState) {
            // 延迟500毫秒后才允许悬停动画
            view.postDelayed(() -> {
                // The singleton is read again when the delayed task runs; if the launcher is gone
                // by then, the flag is not enabled.
                if (Launcher.getLauncher() != null) {
                    ProductivityFocusUtilities.setCouldToDoHoverAnim(true);
                }
            }, 500L);
            return;
        }
        // Disabling takes effect at once, and a visible hover is dismissed before the flag is
        // cleared, while enabling only happens after the delay.
        LauncherGenericMotionListener.getInstance().dismissHover();
        ProductivityFocusUtilities.setCouldToDoHoverAnim(false);
    }

    /**
     * 设置动画执行结束后的取反状态
     *
     * @param isNegation 是否是负向移动
     */
    public static void setNegationToLauncherAnimEnd(boolean isNegation) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        sIsNegativeToLauncherAnimEnd = isNegation;
    }

    /**
     * 获取动画结束后取反状态
     *
     * @return true 是否是负向移动
     */
    public static boolean isNegationToLauncherAnimEnd() {
        return sIsNegativeToLauncherAnimEnd;
    }
}
