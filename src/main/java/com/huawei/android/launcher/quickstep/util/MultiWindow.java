/*
 * Sorts window modes into split, floating and magic, and uses them to filter the display's visible
 * task list. The helpers that take a task list let one getVisibleTasks result serve several
 * checks, and they treat a null list as empty. isSupport reads the initial application from
 * AppGlobals and returns false while there is none. The three setters at the end change nothing;
 * each only writes a log line.
 */
package com.huawei.android.launcher.quickstep.util;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.RectF;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The window modes of the tasks on screen: split screen (primary 100 / secondary 101), the vendor's
 * floating window (102, like Android's freeform 5) and magic window (103, the code's value). The
 * split bar, the floating windows' visibility and the override rect of a split window are vendor
 * window manager calls that Android does not offer; they are logged only.
 */
public final class MultiWindow {
    /**
     * These are compared directly with RunningTaskInfo.windowMode; isPriOrSecWindowMode pairs the
     * two split values.
     */
    public static final int WINDOWING_MODE_PRIMARY = 100;
    public static final int WINDOWING_MODE_SECONDARY = 101;
    public static final int WINDOWING_MODE_FREEDOM = 102;
    public static final int WINDOWING_MODE_MAGIC_WINDOW = 103;
    private static final String TAG = "MultiWindow";

    private MultiWindow() {
    }

    public static boolean isSupport() {
        Context context = AppGlobals.getInitialApplication();
        return context != null && ActivityTaskManager.supportsMultiWindow(context);
    }

    public static boolean isPriOrSecWindowMode(int windowMode) {
        return windowMode == WINDOWING_MODE_PRIMARY || windowMode == WINDOWING_MODE_SECONDARY;
    }

    public static boolean isFreedomWindowMode(int windowMode) {
        // The vendor floating mode and Android's freeform both count, so either kind is filtered
        // out and counted the same way.
        return windowMode == WINDOWING_MODE_FREEDOM || windowMode == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    public static boolean isMultiStackWindowMode(int windowMode) {
        // Android's generic multi-window mode counts as multi-stack together with the two split
        // modes; floating modes do not.
        return isPriOrSecWindowMode(windowMode) || windowMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;
    }

    public static int getRunningTaskWindowMode(ActivityManager.RunningTaskInfo taskInfo) {
        // isRunningTaskFreedom checks for null before calling this.
        return ActivityManagerWrapperEx.getTaskWindowMode(taskInfo);
    }

    public static boolean isRunningTaskFreedom(ActivityManager.RunningTaskInfo taskInfo) {
        return taskInfo != null && isFreedomWindowMode(getRunningTaskWindowMode(taskInfo));
    }

    /** The visible tasks of this display, floating windows left out. */
    public static List<ActivityManagerWrapperEx.RunningTaskInfo> getRunningTasks() {
        // Asks the wrapper for the visible tasks on every call, so the result reflects the moment
        // of the call.
        return getRunningTasks(ActivityManagerWrapperEx.getInstance().getVisibleTasks());
    }

    public static List<ActivityManagerWrapperEx.RunningTaskInfo> getRunningTasks(
            List<ActivityManagerWrapperEx.RunningTaskInfo> visibleTasks) {
        List<ActivityManagerWrapperEx.RunningTaskInfo> tasks = new ArrayList<>();
        if (visibleTasks != null) {
            for (ActivityManagerWrapperEx.RunningTaskInfo info : visibleTasks) {
                // Floating and pinned tasks are dropped, and the kept tasks stay in order. For
                // example, a list of primary, freeform and pinned keeps only the primary.
                if (!isFreedomWindowMode(info.windowMode) && info.windowMode != WindowConfiguration.WINDOWING_MODE_PINNED) {
                    tasks.add(info);
                }
            }
        }
        return tasks;
    }

    public static int getRunningTaskFreedomNum(List<ActivityManagerWrapperEx.RunningTaskInfo> visibleTasks) {
        int count = 0;
        if (visibleTasks != null) {
            for (ActivityManagerWrapperEx.RunningTaskInfo info : visibleTasks) {
                // Counts the floating modes that the filter above drops; pinned tasks are dropped
                // there but not counted here.
                count += isFreedomWindowMode(info.windowMode) ? 1 : 0;
            }
        }
        return count;
    }

    public static boolean isRunningTaskMultiWindow(List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks) {
        if (runningTasks != null) {
            for (ActivityManagerWrapperEx.RunningTaskInfo info : runningTasks) {
                // Returns true at the first split or multi-window task; a null or empty list gives
                // false.
                if (isMultiStackWindowMode(info.windowMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRunningTaskMagicWindow(List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks) {
        if (runningTasks != null) {
            for (ActivityManagerWrapperEx.RunningTaskInfo info : runningTasks) {
                // getRunningTasks keeps magic window tasks, so its filtered list can be checked
                // here.
                if (info.windowMode == WINDOWING_MODE_MAGIC_WINDOW) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A split screen waits for its second app while only its primary window is on screen. */
    public static boolean isInWaitingMultiWindowState() {
        boolean hasPrimary = false;
        // Runs over the filtered list, so floating windows never affect the answer.
        for (ActivityManagerWrapperEx.RunningTaskInfo info : getRunningTasks()) {
            if (info.windowMode == WINDOWING_MODE_SECONDARY) {
                // A secondary window means both halves are present, so the answer is false
                // whatever the order. For example, primary then secondary gives false, primary
                // alone gives true, and no split task gives false.
                return false;
            }
            hasPrimary |= info.windowMode == WINDOWING_MODE_PRIMARY;
        }
        return hasPrimary;
    }

    public static void setFreeformVisibility(boolean isVisible) {
        // Only logs; floating window visibility does not change.
        Logger.info(TAG, "setFreeformVisibility " + isVisible + ": no vendor window manager here");
    }

    public static void setSplitBarVisibility(boolean isVisible) {
        Logger.info(TAG, "setSplitBarVisibility " + isVisible + ": no vendor window manager here");
    }

    /**
     * Of the arguments, only rect appears in the log; the others are not used.
     */
    public static void setOverrideRect(boolean isTopBottom, boolean isTaskWin, RectF rect, float cornerRadius) {
        Logger.info(TAG, "setOverrideRect " + rect + ": no vendor window manager here");
    }
}
