/*
 * Handles the system's callback when an app exits back toward the launcher. call decides, from the
 * bundle and the launcher state, whether to prepare an app switch. It first may restore launcher
 * visibility. It then returns early for the listed window modes, the productive display type,
 * translucent windows of four fixed packages, a completed gesture-from-bottom, or a repeated call
 * under the spring animation. Otherwise it resets quick-switch states on the main executor, marks
 * the exit animation as a "back" animation, and calls ProviderCallUtils.prepareAppSwitch.
 */
package com.huawei.android.launcher.exitapp;

import android.os.Bundle;

import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.UserHandleEx;

import java.util.Objects;

public class HwActivityNotifierEx extends IHwActivityNotifierEx {
    private static final String TAG = "HwActivityNotifierEx ";

    /**
     * Fallback used when the bundle has no "userId". It matches no real user id, so the visibility
     * boost is then skipped.
     */
    private static final int DEFAULT_EXIT_APP_USER_ID = -1;

    private static final String DISPLAY_TYPE = "displayType";

    private static final String USER_KEY = "userId";

    private static final int TYPE_PRODUCTIVE_DISPLAY = 1;

    @Override
    public void call(Bundle bundle) {
        // A null bundle has no switch details, so the method only restores launcher visibility and
        // stops.
        if (bundle == null) {
            ViewUtils.setLauncherVisibleInFingerBoost(true);
            LauncherVisibleUtils.restoreVisibleForLauncherEx();
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        boolean isReady = launcher != null && launcher.isUnlock();
        int curUserId = UserHandleEx.myUserId();
        boolean isGestureNav = GestureUtil.isGestureNav();
        // True only under gesture navigation when the bottom-swipe return has already succeeded.
        boolean isFromBottom = isGestureNav && LauncherAnimUtils.getIsFromBottomSuccess();
        // The launcher is made visible early only when it is unlocked, this is not a completed
        // bottom swipe, and the event belongs to this process's user.
        if (!isFromBottom && isReady && bundle.getInt(USER_KEY, DEFAULT_EXIT_APP_USER_ID) == curUserId) {
            ViewUtils.setLauncherVisibleInFingerBoost(true);
        }
        Logger.info(TAG, "call(), curUserId = " + curUserId + ";" + isReady + "; isGesNavHomeUp = "
                + isFromBottom + "; bundle is " + bundle.toString());
        // The filters run in this order, so excluded window modes and display types return before
        // the bottom-swipe flag is cleared.
        if (checkWinModeAndDisplayType(bundle)) {
            return;
        }
        if (checkDialogOfLocalApps(bundle)) {
            Logger.warn(TAG, "call: skip for local apps.");
            return;
        }
        // The success flag is used up here, so the next exit event is handled normally.
        if (isFromBottom) {
            LauncherAnimUtils.setIsFromBottomSuccess(false);
            Logger.info(TAG, "success doesn't need prepare app switch.");
            return;
        }
        if (isGestureNav) {
            // Under gesture navigation, garbage collection is delayed (the value 10 is passed to
            // delayGcTask) before any launcher state reset.
            PerfUtil.delayGcTask(10);
            reset2NormalIfNeed(launcher);
        }

        // 弹性动画开启时，拦截重复调用
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            // The intercept flag covers only one call. It is cleared when honoured, so the
            // following call goes through.
            if (HwSpringAnimationManager.getInstance().isInterceptRepeatedCall()) {
                Logger.info(TAG, "intercept repeated calls to interface CALL.");
                HwSpringAnimationManager.getInstance().setIsInterceptRepeatedCall(false);
                return;
            }
        }

        // Back-home animation blocking is cleared, and the exit animation is flagged as a return,
        // before the app switch is prepared.
        LauncherAnimUtils.setIsBlockBackHomeAnim(false);
        ExitAppAnimationManager.getInstance().setIsBack(true);
        ProviderCallUtils.prepareAppSwitch(bundle, true);
        if (launcher != null) {
            // Needs a launcher instance. Without one, the stack-change ignore step is skipped, but
            // visibility is still restored.
            RecentsModel.INSTANCE.get(launcher).setIgnoreStackChanged();
        }
        LauncherVisibleUtils.restoreVisibleForLauncherEx();
    }

    /**
     * 需要快速切换时重置到正常态
     *
     * @param launcher launcher
     */
    private void reset2NormalIfNeed(Launcher launcher) {
        // Works only under quick-switch support. Both state changes are posted to MAIN_EXECUTOR
        // because call may run off the UI thread.
        if (launcher != null && RecentsAnimUtils.isNeedQuickSwitch()) {
            // Goes from BACKGROUND_APP to NORMAL only when no gesture or new-task change is in
            // progress, so a running transition is not cut short.
            if (!LauncherAnimUtils.isGestureMoving() && !LauncherAnimUtils.isNewTaskChanging()
                    && launcher.isInState(LauncherState.BACKGROUND_APP)) {
                Logger.info(TAG, "goto normal when background_app state. ");
                Executors.MAIN_EXECUTOR
                        .execute(
                                () -> launcher.getStateManager().goToState(LauncherState.NORMAL, false));
            } else if (launcher.getRecentOverviewPanel() instanceof RecentsView
                    && launcher.isInState(LauncherState.QUICK_SWITCH)) {
                // The blur animation and background are cleaned before leaving QUICK_SWITCH, so
                // they do not remain over the normal state.
                Executors.MAIN_EXECUTOR.execute(() -> {
                    RecentsAnimUtils.cleanBlurAnimAndBackground(launcher);
                    launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                });
            }
        }
    }

    /**
     * 窗口模式或显示类型不需要应用切换时返回true
     *
     * @param bundle bundle
     * @return 符合条件返回true
     */
    private boolean checkWinModeAndDisplayType(Bundle bundle) {
        // A missing "windowingMode" is read through IntentUtils.getInt, and the listed values 102,
        // 2 and 105 each skip the switch.
        int windowMode = IntentUtils.getInt(bundle, "windowingMode");
        if (windowMode == 102) {
            Logger.warn(TAG, "checkWinModeAndDisplayType window mode = " + windowMode + ", not need app switch");
            return true;
        }
        if (windowMode == 2 || windowMode == 105) {
            Logger.warn(TAG, "checkWinModeAndDisplayType window mode = " + windowMode + ", not need app switch");
            return true;
        }

        // A missing display type defaults to 0, which is not the productive type, so the switch
        // goes on.
        int type = IntentUtils.getInt(bundle, DISPLAY_TYPE, 0);
        if (type == TYPE_PRODUCTIVE_DISPLAY) {
            Logger.warn(TAG, "checkWinModeAndDisplayType displayType = " + type + ", not need app switch");
            return true;
        }
        return false;
    }

    /**
     * Returns true only for translucent windows whose "package" is one of four fixed names.
     * Objects.equals makes a missing package simply not match.
     */
    private boolean checkDialogOfLocalApps(Bundle bundle) {
        boolean isTransluent = IntentUtils.getBoolean(bundle, "isTransluent", false);
        if (!isTransluent) {
            return false;
        }

        String targetPackage = IntentUtils.getString(bundle, "package", null);
        return Objects.equals(targetPackage, "com.huawei.himovie.local")
                || Objects.equals(targetPackage, "com.huawei.music.local")
                || Objects.equals(targetPackage, "com.huawei.hwread.dz.local")
                || Objects.equals(targetPackage, "com.hicloud.android.clone");
    }
}
