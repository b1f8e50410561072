/*
 * Implements the productivity callbacks for the pc launcher. Each method first checks that
 * PcHomeLauncher exists and reports itself alive, and does nothing otherwise. Methods that return
 * a value hand back their input or false in that case. The methods cover several jobs: syncing the
 * workspace transition effect, moving focus from the casting display to a task on display 0,
 * forcing activity launches onto display 0, hiding drop screen for packages not shown on the pc,
 * and closing launcher windows.
 */
package com.huawei.android.launcher.productive;

import android.app.ActivityManager;
import android.app.ActivityOptions;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.EffectCustomizeContainer;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productive.remote.PcWindowSwitch;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.productivity.ProductiveCallback;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;
import java.util.Optional;

/**
 * ProductiveCallback implementation that acts only while the pc home launcher is alive.
 */
public class ProductiveCallbackImpl implements ProductiveCallback {
    @Override
    public void onEditModelChange() {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null || !pcHomeLauncher.getIsPcHomeLauncherAlive()) {
            return;
        }
        Logger.info("ProductiveCallbackImpl", "changeEditModelPanelExit");
        // The effect id from settings selects the transition type; a missing or null type stops
        // the update.
        Optional type = EffectCustomizeContainer.getTransitionEffectType(Settings.getEffectIdex());
        String transType = null;
        if (type.isPresent()) {
            transType = (String) type.get();
        }
        if (transType == null) {
            Logger.warn("ProductiveCallbackImpl", "changeEditModelPanelExit type is null");
            return;
        }
        PcHomeDialog pcHomeDialog = pcHomeLauncher.getPcHomeDialog();
        if (pcHomeDialog == null) {
            Logger.warn("ProductiveCallbackImpl", "changeEditModelPanelExit pcHomeDialog is null");
            return;
        }
        PcWorkspace workspace = pcHomeDialog.getWorkspace();
        if (workspace == null) {
            Logger.warn("ProductiveCallbackImpl", "changeEditModelPanelExit workspace is null");
            return;
        }
        if (workspace.getHwTransition() == null) {
            Logger.warn("ProductiveCallbackImpl", "changeEditModelPanelExit hwTransition is null");
            return;
        }
        // Work happens only when the type differs from the current one; the open dialog is
        // dismissed before the transition type is changed and the cell layout is reset.
        if (!transType.equals(workspace.getHwTransition().getTransitionType())) {
            if (pcHomeDialog.isShowing()) {
                pcHomeDialog.dismiss();
            }
            workspace.getHwTransition().setTransitionType(transType);
            workspace.resetCellLayout();
        }
    }

    @Override
    public void setFocusTask() {
        try {
            PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
            if (pcHomeLauncher == null || !pcHomeLauncher.getIsPcHomeLauncherAlive()) {
                return;
            }
            // The property defaults to -1, which is treated as no casting display, so nothing is
            // done.
            int castingDisplayId = SystemPropertiesEx.getInt("hw.pc.casting.displayid", -1);
            if (castingDisplayId == -1) {
                return;
            }

            ActivityManager.RunningTaskInfo runningTaskInfo = ActivityManagerWrapper.getInstance().getRunningTask();
            if (runningTaskInfo == null) {
                return;
            }
            // displayId is read by reflection; a missing or inaccessible field lands in the catch
            // below and is only logged.
            int displayId = runningTaskInfo.getClass().getField("displayId").getInt(runningTaskInfo);
            // Focus moves only when the current running task is on the casting display.
            if (displayId != castingDisplayId) {
                return;
            }

            List<ActivityManager.RunningTaskInfo> visibleList = ActivityManagerEx.getVisibleTasks();
            int taskId = 0;
            // The first visible task on display 0 is chosen. A task id of 0 is treated as none
            // found, so focus is left unchanged.
            for (ActivityManager.RunningTaskInfo visible : visibleList) {
                displayId = visible.getClass().getField("displayId").getInt(visible);
                if (displayId == 0) {
                    taskId = visible.taskId;
                    break;
                }
            }
            if (taskId != 0) {
                Logger.info("ProductiveCallbackImpl", "method setFocusedTask:" + taskId);
                ActivityManagerEx.setFocusedTask(taskId);
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Logger.err("ProductiveCallbackImpl", "PcGestureAop error");
        }
    }

    @Override
    public void dismissPcLauncherWindowByDropScreen() {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null || !pcHomeLauncher.getIsPcHomeLauncherAlive()) {
            return;
        }
        Logger.info("ProductiveCallbackImpl", "DropScreenCommand startActivity dismissPcLauncherWindow");
        // Only the right menu and global search windows are named here, while
        // dismissPcLauncherWindow below passes no window names.
        pcHomeLauncher.getPcWindowSwitch()
            .dismissPcLauncherWindow(PcWindowSwitch.WindowName.RIGHT_MENU,
                PcWindowSwitch.WindowName.GLOBAL_SEARCH);
    }

    @Override
    public ActivityOptions setRegisterAndStartActivityDisplayId(ActivityOptions options) {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        // A null options object, or an inactive launcher, returns the argument unchanged.
        if (pcHomeLauncher == null || !pcHomeLauncher.getIsPcHomeLauncherAlive() || options == null) {
            return options;
        }
        Logger.info("ProductiveCallbackImpl", "RemoteAnimationProvider toActivityOptions setLaunchDisplayId "
            + "DEFAULT_DISPLAY");
        // The given options object is changed in place and returned, so every launch through it
        // goes to display 0.
        options.setLaunchDisplayId(0);
        return options;
    }

    @Override
    public boolean isNotShowDropScreen(ShortcutInfo info) {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        // Any missing launcher, info, component or package name gives false, so drop screen stays
        // shown.
        if (pcHomeLauncher == null || !pcHomeLauncher.getIsPcHomeLauncherAlive() || info == null
            || info.getComponent() == null || info.getComponent().getPackageName() == null) {
            return false;
        }
        // True only when PcManagerExUtilities marks the package as not displayed on the pc.
        if (PcManagerExUtilities.itemNotDisplayInPc(info.getComponent().getPackageName())) {
            Logger.info("ProductiveCallbackImpl", "isShowDropScreen not show ");
            return true;
        }
        return false;
    }

    @Override
    public void dismissPcLauncherWindow() {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null || !pcHomeLauncher.getIsPcHomeLauncherAlive()) {
            return;
        }
        pcHomeLauncher.getPcWindowSwitch().dismissPcLauncherWindow();
    }
}
