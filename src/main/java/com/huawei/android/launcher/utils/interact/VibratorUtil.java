/*
 * Plays named haptic types through the platform's extended vibrator, with the support result for
 * each type cached, an optional check of the user's haptic feedback setting, and a fallback to a
 * plain Vibrator in the asynchronous "smart" variants. The public scene methods pick the type
 * string and whether the system setting is checked, partly driven by the reserve property. A
 * successful extended vibration records its uptime, and a gesture flag is kept for callers to set
 * and read.
 */
package com.huawei.android.launcher.utils.interact;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.VibratorEx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * VibratorUtil
 */
public final class VibratorUtil {
    /**
     * One shared instance serves both support queries and playback.
     */
    private static volatile VibratorEx sVibratorEx = new VibratorEx();

    /**
     * Only set and read through setNeedDoGestureVibrate and needDoGestureVibrate.
     */
    private static boolean sNeedDoVibrate = false;

    /**
     * Uptime of the last extended vibration; it stays 0 until the first, so getTimeFromLastVibrate
     * returns uptime since boot until then.
     */
    private static volatile long sLastVibrateTime = 0;

    /**
     * 用户系统设置里的触控反馈是否开启
     *
     * @param context Context
     * @return true for enabled
     */
    public static boolean isSystemVibrateEnabled(Context context) {
        // A null context counts as disabled.
        if (context == null) {
            Logger.warn("VibratorUtil", " isSystemVibrateEnabled: context is null.");
            return false;
        }
        // A missing setting defaults to 1, which counts as enabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) !=
                0;
    }

    /**
     * VibratorExType
     */
    public static class VibratorExType {
        /**
         * Read once at class load; when true the long-press methods skip the system setting check
         * and doVibrateExPageEditClick is allowed to vibrate.
         */
        public static final boolean IS_VIBRATE_RESERVE =
                SystemPropertiesEx.getBoolean("hw_sc.vibrate.reserve", false);

        // 震动类型是否支持的缓存结果
        private static final Map<String, Boolean> sTypeSupportedCache =
                Collections.synchronizedMap(new HashMap<>(8));
    }

    /**
     * 检查系统震动开关后，进一步检测震动类型支持情况
     *
     * @param type VibratorExType
     * @param checkSystem whether to check the system's global switch for vibration
     * @return boolean
     */
    public static boolean isVibrateExEnabled(String type, boolean checkSystem) {
        // 需要检查系统震动开关且系统设置关闭震动，直接返回
        if (checkSystem &&
                !isSystemVibrateEnabled(LauncherApplication.getActiveInstance().getApplicationContext())) {
            return false;
        }
        // The first query for a type asks VibratorEx and stores the answer; later calls use the
        // cache. get and put are separate, so two threads may both query and store the same type.
        Boolean typeSupportedFromCache = VibratorExType.sTypeSupportedCache.get(type);
        boolean typeSupported = typeSupportedFromCache == null ?
                sVibratorEx.isSupportHwVibrator(type) : typeSupportedFromCache;
        if (typeSupportedFromCache == null) {
            VibratorExType.sTypeSupportedCache.put(type, typeSupported);
        }
        return typeSupported;
    }

    /**
     * 从VibratorEx的定义，确定某种震动类型的实际执行效果，并执行
     *
     * @param type VibratorExType
     * @param checkSystem whether to check the system's global switch for vibration
     * @return boolean
     */
    private static boolean doVibrateEx(String type, boolean checkSystem) {
        // Returns true only when the extended vibration was played, and only then updates the last
        // vibrate time.
        boolean error = false;
        if (isVibrateExEnabled(type, checkSystem)) {
            sVibratorEx.setHwVibrator(type);
            setLastVibrateTime();
            error = true;
            Logger.info("VibratorUtil", "Invoke vibrate ex, type: " + type);
        }
        return error;
    }

    /**
     * 如果已支持的震动类型，设置ex实现震动，否则，尝试使用传统方式执行
     * 异步执行
     *
     * @param type VibratorExType
     * @param duration vibration duration, 仅在传统震动方式时有效
     * @param vibrator 传统震动执行器，可传入局部变量vibrator，避免执行时已被释放
     * @param checkSystem whether to check the system's global switch for vibration
     */
    private static void doVibrateSmartly(String type, Vibrator vibrator, int duration,
                                                           boolean checkSystem) {
        // Runs on the thread pool so the caller is not blocked. The plain vibrator is used for
        // duration ms when the type is unsupported, or when checkSystem is true and the setting is
        // off.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            if (!doVibrateEx(type, checkSystem)) {
                vibrator.vibrate(duration);
            }
        }, "VibratorUtil.doVibrateSmartly"));
    }

    /**
     * 以下方法按具体的震动场景分类
     */
    public static boolean doVibrateExLongPress() {
        // With the reserve property set, the system haptic setting is ignored for this type.
        if (!VibratorUtil.VibratorExType.IS_VIBRATE_RESERVE) {
            return VibratorUtil.doVibrateEx("haptic.common.long_press3", true);
        } else {
            return VibratorUtil.doVibrateEx("haptic.common.long_press3", false);
        }
    }

    /**
     * call doVibrateEx
     */
    public static boolean doVibrateExLongPressMedium() {
        if (!VibratorExType.IS_VIBRATE_RESERVE) {
            return doVibrateEx("haptic.long_press_medium", true);
        } else {
            return doVibrateEx("haptic.long_press_medium", false);
        }
    }

    /**
     * 多指上滑
     *
     * @param vibrator vibrator
     * @param duration duration
     */
    public static void doVibrateExMutiUpSmartly(Vibrator vibrator, int duration) {
        // The system check runs here, on the caller's thread, so the async call passes false. The
        // property lets this scene vibrate even with the setting off.
        if (RoPropConstant.IS_MULTI_TOUCH_UPGLIDE_IGNORE_SWITCH
                || isSystemVibrateEnabled(LauncherApplication.getActiveInstance().getApplicationContext())) {
            doVibrateSmartly("haptic.common.upglide", vibrator, duration, false);
        }
    }

    /**
     * 多指上滑切换任务场景
     *
     * @param vibrator vibrator
     * @param duration duration
     */
    public static void doVibrateExMutiTask(Vibrator vibrator, int duration) {
        if (RoPropConstant.IS_MULTI_TOUCH_UPGLIDE_IGNORE_SWITCH
                || isSystemVibrateEnabled(LauncherApplication.getActiveInstance().getApplicationContext())) {
            doVibrateSmartly("haptic.upglide", vibrator, duration, false);
        }
    }

    /**
     * 前面板左上滑进入编辑态，需要设置里的触控反馈开启
     *
     * @param vibrator vibrator
     * @param duration duration
     */
    public static void doVibrateExFaSlide2EditSmartly(Vibrator vibrator, int duration) {
        if (isSystemVibrateEnabled(LauncherApplication.getActiveInstance().getApplicationContext())) {
            doVibrateSmartly("haptic.upglide", vibrator, duration, false);
        }
    }

    /**
     * drag dockline震动
     */
    public static void doVibrateExWhenDragDockLine(Vibrator vibrator) {
        // Needs the productivity dock enabled and a non-null vibrator; 35 is the fallback duration
        // in ms.
        if (com.huawei.android.launcher.Settings.isProductivityDockEnable() && vibrator != null) {
            doVibrateSmartly("haptic.common.upglide", vibrator, 35, false);
        }
    }

    /**
     * 桌面页签编辑态长按进入编辑
     */
    public static boolean doVibrateExPageLongPress() {
        return doVibrateEx("haptic.desktop.page_long_press", true);
    }

    /**
     * 在编辑态下滑动page页签，唤起panel
     */
    public static boolean doVibrateExPageEditClick() {
        // Without the reserve property this returns false and does not vibrate.
        if (!VibratorExType.IS_VIBRATE_RESERVE) {
            return false;
        }
        return doVibrateEx("haptic.desktop.page_edit_click", true);
    }

    /**
     * call doVibrateEx
     */
    public static boolean doVibrateExWidgetLongPress() {
        return doVibrateEx("haptic.common.long_press", true);
    }

    /**
     * call doVibrateEx
     */
    public static boolean doVibrateExAppDrag() {
        return doVibrateEx("haptic.drag", true);
    }

    /**
     * call doVibrateEx
     */
    public static boolean doVibrateExEnterEditMode() {
        return doVibrateEx("haptic.upglide", true);
    }

    /**
     * Uses uptime, matching setLastVibrateTime, so wall-clock changes do not affect the result.
     */
    public static long getTimeFromLastVibrate() {
        return SystemClock.uptimeMillis() - sLastVibrateTime;
    }

    private static void setLastVibrateTime() {
        sLastVibrateTime = SystemClock.uptimeMillis();
    }

    public static boolean needDoGestureVibrate() {
        return sNeedDoVibrate;
    }

    public static void setNeedDoGestureVibrate(boolean needDoVibrate) {
        sNeedDoVibrate = needDoVibrate;
    }

}
