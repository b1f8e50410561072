/*
 * Wraps platform multi-window calls for the launcher. Two methods forward gesture and split-screen
 * state directly to ActivityManagerEx. The rest read capability flags from a running task's info.
 * All flag readers go through one reflective helper that looks up a public field by name on
 * ActivityManager.RunningTaskInfo, so a flag the running platform lacks reads as false instead of
 * failing. The free-form and split-screen checks apply two gates before reading: the system
 * multi-window property and an excluded top-activity package.
 */
package com.huawei.android.launcher.oscarwindow;

import android.app.ActivityManager;
import android.os.Bundle;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.lang.reflect.Field;

/**
 * 执行方法的类
 *
 */
public class OscarWindowExUtils {
    /**
     * Log tag for every error message in the reflective helper.
     */
    private static final String TAG = "OscarWindowExUtils";
    /**
     * 设置一步式双窗滑动窗口手势状态
     * @param type 标识
     * @param bundle 手势相关参数
     */
    public static void setGestureOneStepWindowInfo(int type, Bundle bundle) {
        ActivityManagerEx.setGestureOneStepWindowInfo(type, bundle);
    }

    /**
     * 判断task是否支持小窗
     *
     * @param taskInfo taskInfo
     * @return 是否支持小窗
     */
    public static boolean isTaskSupportFreeForm(ActivityManager.RunningTaskInfo taskInfo) {
        // Checks the system multi-window property first, so no reflection runs on devices without
        // it.
        if (!RoPropConstant.IS_HW_MULTIWINDOW_SUPPORTED) {
            return false;
        }
        // A null task or one with no top activity reports false. A task whose top activity belongs
        // to this one named package is also refused, whatever its field says.
        if (taskInfo != null && taskInfo.topActivity != null
                && !"com.huawei.associateassistant".equals(taskInfo.topActivity.getPackageName())) {
            return getFieldOfRunningTaskInfo(taskInfo, "isSupportsHwFreeForm");
        }
        return false;
    }

    /**
     * 判断task是否支持分屏
     *
     * @param taskInfo taskInfo
     * @return 是否支持分屏
     */
    public static boolean isTaskSupportSplitScreen(ActivityManager.RunningTaskInfo taskInfo) {
        if (!RoPropConstant.IS_HW_MULTIWINDOW_SUPPORTED) {
            return false;
        }
        if (taskInfo != null && taskInfo.topActivity != null
                && !"com.huawei.associateassistant".equals(taskInfo.topActivity.getPackageName())) {
            return getFieldOfRunningTaskInfo(taskInfo, "supportsSplitScreenMultiWindow");
        }
        return false;
    }

    /**
     * is task support free form to landscape
     *
     * @param taskInfo task info
     * @return whether landscape free form is supported
     */
    public static boolean isTaskSupportLandscapeFreeForm(ActivityManager.RunningTaskInfo taskInfo) {
        // Unlike the free-form and split-screen checks, this reader and the next three skip the
        // multi-window property and package gates and depend only on the field.
        return getFieldOfRunningTaskInfo(taskInfo, "supportsLandscapeHwFreeForm");
    }

    /**
     * is task support one step landscape hw split screen
     *
     * @param taskInfo task info
     * @return whether one step landscape split screen is supported
     */
    public static boolean isTaskSupportOneStepLandscapeHwSplitScreen(ActivityManager.RunningTaskInfo taskInfo) {
        return getFieldOfRunningTaskInfo(taskInfo, "supportsOneStepLandscapeHwSplitScreen");
    }

    /**
     * is task support portrait hw split screen
     *
     * @param taskInfo task info
     * @return whether portrait split screen is supported
     */
    public static boolean isTaskSupportPortraitHwSplitScreen(ActivityManager.RunningTaskInfo taskInfo) {
        return getFieldOfRunningTaskInfo(taskInfo, "supportsPortraitHwSplitScreen");
    }

    public static boolean isTaskSupportsHwMiddleGround(ActivityManager.RunningTaskInfo taskInfo) {
        return getFieldOfRunningTaskInfo(taskInfo, "supportsHwMiddleGround");
    }

    /**
     * Reads a boolean public field from the task info by reflection; getField finds only public
     * fields, and a primitive boolean comes back boxed as Boolean. A null task, a missing or
     * inaccessible field, or a value of another type yields false, and each caught exception
     * writes a log line.
     */
    private static boolean getFieldOfRunningTaskInfo(ActivityManager.RunningTaskInfo taskInfo, String fieldName) {
        Object value = null;
        if (taskInfo == null) {
            return false;
        }
        try {
            Field field = Class.forName("android.app.ActivityManager$RunningTaskInfo").getField(fieldName);
            value = field.get(taskInfo);
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue();
            }
            return false;
        } catch (IllegalAccessException e) {
            Logger.err(TAG, "isTaskSupportFreeForm: IllegalAccessException");
        } catch (ClassNotFoundException e) {
            Logger.err(TAG, "isTaskSupportFreeForm: NotFoundException");
        } catch (SecurityException e) {
            Logger.err(TAG, "isTaskSupportFreeForm: SecurityException");
        } catch (NoSuchFieldException e) {
            Logger.err(TAG, "isTaskSupportFreeForm: NoSuchFieldException");
        }
        return false;
    }

    /**
     * Always passes stack id -1, so callers supply only the type.
     */
    public static void setSplitScreenState(int type) {
        setOneStepSplitScreenStackState(-1, type);
    }

    private static void setOneStepSplitScreenStackState(int stackId, int type) {
        ActivityManagerEx.setOneStepSplitScreenStackState(stackId, type);
    }
}
