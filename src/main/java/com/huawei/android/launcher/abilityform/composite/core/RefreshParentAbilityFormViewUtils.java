/*
 * Redraws the parent host view of a composite card after a refresh command has been dequeued.
 * refreshParentAbilityView validates its inputs, then checks the grid container's existing layout
 * size against the parent's content view. On a size mismatch it finishes the command, requeues a
 * fresh delivery, and leaves the views untouched. Otherwise it applies the configured padding as
 * margins, then either rebuilds the content view's children directly or hands off to the refresh
 * animation. In both cases it then links parent and children and records exposure. The remaining
 * helpers log child cards with inconsistent heights and detach opened-app info from an old grid
 * before it is discarded.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.animation.CompositeFormRefreshAnimation;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.Locale;

/**
 * 刷新父服务卡视图的工具类
 *
 */
public class RefreshParentAbilityFormViewUtils {

    /**
     * 刷新组合动态卡片父服务卡externalView
     *
     * @param sceneViews             子卡的管理类
     * @param gridLayout             组合卡片的容器
     * @param animation              组合卡片的动画
     * @param command                刷新父服务卡的指令
     */
    public static void refreshParentAbilityView(AbilityFormSceneViews sceneViews, GridLayout gridLayout,
                                                CompositeFormRefreshAnimation animation, Command command) {
        // 1.入参校验
        ComposedAbilitiesInfo composedInfo;
        // composedInfo is assigned inside the condition, so it is only non-null past this point.
        if (sceneViews == null || gridLayout == null || command == null ||
                (composedInfo = command.getData()) == null || composedInfo.getParentInfo() == null) {
            Logger.warn("RefreshParentAbilityFormViewUtils ",
                    (sceneViews == null || gridLayout == null || command == null)
                            ? "refreshParentAbilityView: context or composedInfo or gridLayout or command is null"
                            : "refreshParentAbilityView: composedInfo is null");
            return;
        }
        AbilityFormHostView parentAbilityHostView = composedInfo.getParentInfo().getAbilityFormHostView();
        // On a size mismatch the helper has already finished and requeued the command, so the
        // refresh just stops here.
        if (!checkParentAbilityFormViewSize(parentAbilityHostView, gridLayout, command)) {
            return;
        }

        // Built after the size check, which reads the grid's previous layout params. The padding
        // from the card config becomes the grid's margins inside the host.
        FrameLayout.LayoutParams gridLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        gridLayoutParams.setMargins(composedInfo.getConfig().getLeftPadding(),
                composedInfo.getConfig().getTopPadding(),
                composedInfo.getConfig().getRightPadding(),
                composedInfo.getConfig().getBottomPadding());
        gridLayout.setLayoutParams(gridLayoutParams);
        ViewGroup hostFormView;
        if (animation == null) {
            Logger.info("RefreshParentAbilityFormViewUtils ", "compositeFormRefreshAnimation is null");
            hostFormView = parentAbilityHostView.getHostFormView();

            // This runs before removeAllViews, so the opened-app entries tagged on the old grid's
            // children are released while they are still reachable.
            releaseXiaoYiOpenedApp(hostFormView);

            printChildFormViewSizeIfAbnormal(gridLayout);

            // The order sets drawing order: background first, then the optional scene layout, then
            // the grid on top. ViewGroup draws later children above earlier ones.
            hostFormView.removeAllViews();
            hostFormView.addView(sceneViews.getBackgroundLayout());

            if (sceneViews.getSceneLayout() != null) {
                hostFormView.addView(sceneViews.getSceneLayout());
            }

            // 添加gridLayout到HostFormView中
            hostFormView.addView(gridLayout);
        } else {
            Logger.info("RefreshParentAbilityFormViewUtils ", "start compositeFormRefreshAnimation");
            // In this branch the host's children are left as they are, and the animation is told
            // whether the parent card is on the current screen.
            animation.start(ViewUtils.isInCurrentScreen(composedInfo.getParentInfo()));
        }

        composedInfo.buildParentChildRelation();
        EventDataRecorder.getInstance().recordExposeStartOnRefresh(composedInfo);
    }

    /**
     * Only logs, never changes layout. A child warns unless its content view and the content's
     * first child both match its height. For example, host 300, content 300 and form 280 warns. An
     * empty content view counts as form height 0.
     */
    public static void printChildFormViewSizeIfAbnormal(GridLayout gridLayout) {
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = gridLayout.getChildAt(i);
            if (childView instanceof AbilityFormHostView) {
                int hostViewHeight = childView.getHeight();
                AbilityFormContentView abilityFormContentView
                        = ((AbilityFormHostView) childView).getHostFormView();
                int contentHeight = abilityFormContentView.getHeight();
                int formHeight = 0;
                if (abilityFormContentView.getChildCount() > 0) {
                    formHeight = abilityFormContentView.getChildAt(0).getHeight();
                }
                if (!(contentHeight == hostViewHeight && formHeight == hostViewHeight)) {
                    Logger.warn("RefreshParentAbilityFormViewUtils ",
                            String.format(Locale.ENGLISH, "childFormView size is abnormal, " +
                                            "hostViewHeight=%d, contentHeight=%d, formHeight=%d",
                                    hostViewHeight, contentHeight, formHeight));
                }
            }
        }
    }

    /**
     * Returns true only when the grid's current params match the host content size, or when it has
     * no params at all. On a mismatch it frees the key, lets the queue continue, and immediately
     * delivers a new type-2 command with the same composedInfo.
     */
    private static boolean checkParentAbilityFormViewSize(AbilityFormHostView parentAbilityHostView,
                                                         GridLayout gridLayout, Command command) {
        if (parentAbilityHostView == null || gridLayout == null || command == null) {
            Logger.warn("RefreshParentAbilityFormViewUtils ",
                "checkParentAbilityFormViewSize: parentAbilityHostView or gridLayout or command is null");
            return false;
        }
        ComposedAbilitiesInfo composedInfo = command.getData();
        if (composedInfo == null) {
            Logger.warn("RefreshParentAbilityFormViewUtils ",
                "checkParentAbilityFormViewSize: composedInfo is null");
            return false;
        }

        View hostFormView = parentAbilityHostView.getHostFormView();
        if (hostFormView == null) {
            return false;
        }

        ViewGroup.LayoutParams layoutParams = gridLayout.getLayoutParams();
        // Missing layout params cannot be compared, so they are treated as matching.
        if (layoutParams == null ||
                layoutParams.width == hostFormView.getWidth() && layoutParams.height == hostFormView.getHeight()) {
            return true;
        }

        ParentAbilityRefreshManager.getInstance()
            .finishCurrentCommandAndContinueConsume(composedInfo.getParentAbilityFormId(), command);
        ParentAbilityRefreshManager.getInstance().deliverCmdImmediately(2,
                composedInfo);
        Logger.warn("RefreshParentAbilityFormViewUtils ", String.format(Locale.ENGLISH,
            "checkParentAbilityFormViewSize: gridLayout with error width or height " +
                "with formId: %d, gridlayout width:%d " +
                "height:%d, frameLayout width:%d height:%d", composedInfo.getParentAbilityFormId(),
            layoutParams.width, layoutParams.height, hostFormView.getWidth(), hostFormView.getHeight()));
        return false;
    }

    // 释放xiaoyi拉起的应用
    public static void releaseXiaoYiOpenedApp(View hostFormView) {
        // Only a content view that is itself a GridLayout is scanned; any other view is ignored.
        if (!(hostFormView instanceof GridLayout)) {
            return;
        }
        GridLayout oldGridLayout = (GridLayout) hostFormView;
        int count = oldGridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = oldGridLayout.getChildAt(i);
            Object tag = childView.getTag();
            // The RecommendAppInfo tag is removed from ExitAppAnimationManager and unlinked from
            // its parent ability info.
            if (tag instanceof RecommendAppInfo) {
                RecommendAppInfo openedInfo = (RecommendAppInfo) tag;
                ExitAppAnimationManager.removeOpenedAppInfo(openedInfo);
                openedInfo.setParentAbilityInfo(null);
            }
        }
    }
}
