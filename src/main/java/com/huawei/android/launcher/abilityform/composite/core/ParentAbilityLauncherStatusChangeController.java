/*
 * Refreshes a composite parent card when the launcher's display state changes, reusing the parent
 * refresh controller's flow. isNeedRefreshView asks isLauncherStatusChanged, which compares the
 * display mode saved at the last detailed refresh with the current one and also answers yes on
 * pads or after a UI mode change. doDetailedRefresh rebuilds the grid and scene layouts in place,
 * or hands off to the parent's full refresh on a UI mode change or when no GridLayout is found.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.animation.CompositeFormRefreshAnimation;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * Launcher状态变化触发的卡片刷新
 *
 */
public class ParentAbilityLauncherStatusChangeController extends ParentAbilityRefreshController {

    /**
     * Set by doDetailedRefresh. It is -1 until then, which is also what getDisplayMode returns
     * without a launcher, so the two compare equal in that case.
     */
    private int mLastDisplayMode = -1;

    /**
     * If the host view field is null after the parent constructor, no controller is registered.
     */
    public ParentAbilityLauncherStatusChangeController(Context context, Command command) {
        super(context, command);
        // 设置 parentAbilityHostView LauncherStatusChangeController
        AbilityFormHostView parentAbilityHostView = mParentAbilityHostView;
        if (parentAbilityHostView != null) {
            parentAbilityHostView.setStatusChangeController(this);
        }
    }

    /**
     * A null command leaves the command, composed info and animation unchanged.
     */
    public void updateData(Command command) {
        if (command == null) {
            return;
        }
        mCommand = command;
        mComposedInfo = command.getData();
        mCompositeFormRefreshAnimation = new CompositeFormRefreshAnimation(mContext, command);
    }

    private static int getDisplayMode() {
        int displayMode = -1;
        if (Launcher.getLauncher() != null) {
            displayMode = Launcher.getLauncher().getLastDisplayModeWhenAutoConfig();
        }
        return displayMode;
    }

    /**
     * When nothing changed, refreshOldComposedInfo runs before returning false.
     */
    @Override
    protected boolean isNeedRefreshView() {
        if (isLauncherStatusChanged()) {
            return true;
        } else {
            Logger.info("ParentAbilityLauncherStatusChangeController", "isNeedRefreshView false");
            refreshOldComposedInfo();
            return false;
        }
    }

    /**
     * Example: the last refresh saved mode 1 and the launcher now reports 1, so the result is true
     * only on a pad or after a UI mode change.
     */
    public boolean isLauncherStatusChanged() {
        if (mLastDisplayMode != getDisplayMode()) {
            Logger.info("ParentAbilityLauncherStatusChangeController", "isLauncherStatusChanged displayMode changed");
            return true;
        }

        if (Utilities.isPad()) {
            Logger.info("ParentAbilityLauncherStatusChangeController", "isLauncherStatusChanged isPad");
            return true;
        }
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isUiModeChanged()) {
            Logger.info("ParentAbilityLauncherStatusChangeController",
                "isLauncherStatusChanged ui mode change need refresh");
            return true;
        }
        return false;
    }

    @Override
    public void doDetailedRefresh() {
        if (mComposedInfo == null) {
            Logger.warn("ParentAbilityLauncherStatusChangeController", "doDetailedRefresh mComposedInfo is null !");
            return;
        }
        // Saved before any branch, so both the in-place rebuild and the parent refresh record the
        // mode that isLauncherStatusChanged compares against next.
        mLastDisplayMode = getDisplayMode();
        // 界面模式变化时走父类的完整刷新
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isUiModeChanged()) {
            super.doDetailedRefresh();
            return;
        }
        Logger.info("ParentAbilityLauncherStatusChangeController", "doDetailedRefresh");
        View abilityFormView = mParentAbilityHostView.getHostFormView();
        View abilityFormGridLayout = abilityFormView.findViewById(R.id.ability_form_grid_layout);
        if (abilityFormGridLayout instanceof GridLayout) {
            // 每次刷新生成新的子卡片刷新观察者
            ChildAbilityRefreshObserver childAbilityRefreshObserver = null;
            if (!CollectionUtil.isListEmpty(mComposedInfo.getChildAbilityList())) {
                childAbilityRefreshObserver = new ChildAbilityRefreshObserver(mContext, mCommand);
            }
            GridLayout gridLayout = (GridLayout) abilityFormGridLayout;
            // Old child views are cleared first so the builder does not add children on top of the
            // previous layout.
            gridLayout.removeAllViews();
            mComposedInfo.setParentAbilityType();
            final GridLayoutBuilder gridLayoutBuilder = new GridLayoutBuilder(mContext, gridLayout);
            if (childAbilityRefreshObserver != null) {
                gridLayoutBuilder.setChildAbilityRefreshObserver(childAbilityRefreshObserver);
            }
            gridLayoutBuilder.setComposedInfo(mComposedInfo).build();

            RefreshComposedPortfolioInputInfo sceneInfo = mComposedInfo.getSceneInfo();
            // The scene layout is rebuilt for any scene display mode except 2, and skipped when
            // there is no scene info.
            if (sceneInfo != null && sceneInfo.getDisplayMode() != 2) {
                View sceneFormGridLayout = abilityFormView.findViewById(R.id.ability_form_scene_layout);
                new SceneLayoutBuilder(mContext, sceneFormGridLayout).setComposedInfo(mComposedInfo).build();
            }
            setChildAbilityFormClickListener(mComposedInfo);
            // Only this in-place path marks the command finished here, letting the manager go on
            // with queued commands for this parent form.
            ParentAbilityRefreshManager.getInstance().finishCurrentCommandAndContinueConsume(mParentAbilityFormId,
                mCommand);
        } else {
            super.doDetailedRefresh();
        }
    }

    /**
     * Empty override, so the parent's release of child ability resources does nothing for this
     * controller.
     */
    @Override
    protected void releaseChildAbilitiesResource(ComposedAbilitiesInfo composedAbilitiesInfo) {
    }
}
