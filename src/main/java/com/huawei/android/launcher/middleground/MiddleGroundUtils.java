package com.huawei.android.launcher.middleground;

import android.app.ActivityManager;
import android.graphics.Rect;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * MiddleGroundUtils
 *
 */
public class MiddleGroundUtils {
    /**
     * Read once when the class loads. A later change to the property has no effect in this
     * process.
     */
    private static final boolean IS_SUPPORT_MIDDLE_GROUND_WINDOW =
        SystemPropertiesEx.getBoolean("hw_mc.multiwindow.middle_ground_window_enable", false);

    /**
     * Compared against both task key windowing modes and running task info window modes.
     */
    private static final int WINDOWING_MODE_MIDDLE_GROUND = 110;

    /**
     * Zero means not loaded yet, so the resource is read lazily.
     */
    private static float sMiddleWindowCornerRadius;

    /**
     * Only the horizontal extent is checked. A null rect or a missing launcher counts as on
     * screen. With width 1080, left 1081 is outside, while left 1080 or right 0 is still inside.
     */
    public static boolean isOutSideScreenWindow(Rect rect) {
        if (rect == null) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        int screenWidth = LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).x;

        return rect.right < 0 || rect.left > screenWidth;
    }

    /**
     * isMiddleGroundTask
     *
     * @param task task
     * @return is middleground task or not
     */
    public static boolean isMiddleGroundTask(Task task) {
        // All of these must hold: feature enabled, valid key, middle ground windowing mode,
        // non-null combined ids and full display mode.
        if (!isMiddleGroundModeEnabled() || !TaskUtils.isValidTaskKey(task)) {
            return false;
        }
        Task.TaskKey key = task.key;
        return key.windowingMode == WINDOWING_MODE_MIDDLE_GROUND
            && key.combinedTaskIds != null
            && FoldDeviceManager.isFullDisplayMode();
    }

    /**
     * findArrayIndex
     *
     * @param src src
     * @param target target
     * @return index of target, 0 if src is null, -1 if not found
     */
    public static int findArrayIndex(int[] src, int target) {
        // A null array returns 0, the same as a match at index 0. With duplicates, the first index
        // wins.
        if (src == null) {
            return 0;
        }
        for (int i = 0; i < src.length; i++) {
            if (src[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get middle window corner radius from resource.
     *
     * @return corner radius
     */
    public static float getMiddleWindowCornerRadius() {
        // Retried on every call while the radius is still 0. Once positive it is never reloaded,
        // even if resources change.
        if (sMiddleWindowCornerRadius <= 0 && Launcher.getLauncher() != null
                && MiddleGroundUtils.isMiddleGroundModeEnabled()) {
            sMiddleWindowCornerRadius = Launcher.getLauncher().getResources()
                    .getDimensionPixelSize(R.dimen.middle_ground_window_corner_radius);
        }
        return sMiddleWindowCornerRadius;
    }

    /**
     * Get middle window recent radius.
     *
     * @return recent radius
     */
    public static float getMiddleGroundRecentRadius() {
        // Scale the corner radius by the recent scale relative to 0.9
        return getMiddleWindowCornerRadius() * LayoutUtils.getRecentScale() / 0.9f;
    }

    /**
     * printMiddleGroundLogs
     *
     * @param info info
     * @param tag tag
     */
    public static void printMiddleGroundLogs(List<ActivityManager.RecentTaskInfo> info, String tag) {
        if (!isMiddleGroundModeEnabled()) {
            return;
        }
        // Logs nothing for an empty list. Only a disabled feature returns before the list is read.
        for (ActivityManager.RecentTaskInfo recentTaskInfo : info) {
            Task.TaskKey key = new Task.TaskKey(recentTaskInfo);
            Logger.dbg(tag, String.format(Locale.ENGLISH,
                "packageName: %s, key.id: %d, combinedIds: %s, windowMode: %d",
                key.getPackageName(), key.id, Arrays.toString(key.combinedTaskIds), key.windowingMode));
        }
    }

    /**
     * printMiddleGroundLog
     *
     * @param task task
     * @param tag tag
     */
    public static void printMiddleGroundLog(Task task, String tag) {
        if (!isMiddleGroundModeEnabled()) {
            return;
        }
        // A null task or key logs nothing.
        if (task != null && task.key != null) {
            Logger.dbg(tag, String.format(Locale.ENGLISH,
                "packageName: %s, key.id: %d, combinedIds: %s, windowMode: %d",
                task.key.getPackageName(), task.key.id, Arrays.toString(task.key.combinedTaskIds),
                task.key.windowingMode));
        }
    }

    /**
     * Judge taskView is open the middleground window or not
     *
     * @param taskView taskView in the target
     * @param targets middleground targets
     * @return is open or not
     */
    public static boolean isOpenMiddleGroundTaskView(TaskView taskView, RemoteAnimationTargetCompat[] targets) {
        if (taskView == null || targets == null) {
            Logger.warn("MiddleGroundUtils", "taskView or targets is null ");
            return false;
        }

        // Only the first target whose task id matches is looked at. No match, or no running info
        // for it, gives false.
        Optional<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfo = Optional.empty();
        int taskId = taskView.getTaskId();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target != null && target.taskId == taskId) {
                runningTaskInfo = ActivityManagerWrapperEx.getRunningTaskInfo(target.taskInfo);
                break;
            }
        }
        return runningTaskInfo.isPresent() && runningTaskInfo.get().windowMode == WINDOWING_MODE_MIDDLE_GROUND;
    }

    /**
     * Method to determine whether the device is in middle grond mode,
     *
     * @param windowingMode the value of the current stack windowing mode
     * @return true if running in MiddleGround mode, false otherwise.
     */
    public static boolean isMiddleGroundMode(int windowingMode) {
        // Unlike isMiddleGroundTask, this does not check whether the feature is enabled.
        return windowingMode == WINDOWING_MODE_MIDDLE_GROUND;
    }

    /**
     * Method to determine whether hw_mc supports middle ground
     *
     * @return whether middle ground mode is enable
     */
    public static boolean isMiddleGroundModeEnabled() {
        return IS_SUPPORT_MIDDLE_GROUND_WINDOW;
    }
}
