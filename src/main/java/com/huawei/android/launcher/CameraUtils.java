/*
 * Decides which camera to warm up when the launcher starts the camera app, and asks the camera to
 * pre-launch it. Camera broadcasts go through handleCameraAction, which stores the current and
 * default camera ids, a recovery window and an exit time in static fields and in one private
 * SharedPreferences file. preLaunchIfIsHwCamera checks that the intent targets the camera
 * component, then moves to a pool thread. There it may start wireless charging, asks
 * getPreLauncherCameraId for an id and passes that id to preLaunch through reflection. Throughout,
 * -1 means the camera id is unknown.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.launcher.monitor.TimeMonitor;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.BatteryUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.camera.HwCameraUtil;

import java.lang.reflect.InvocationTargetException;

public final class CameraUtils {
    /**
     * Read once when the class loads. It gates the charging step together with the RoPropConstant
     * flag and a live check of the case.
     */
    private static final boolean IS_SUPPORT_LIGHT_POWER_SYNC = SystemPropertiesEx
            .getBoolean("hw_mc.accessory.ringflash_power_sync", false);

    private static final Uri CAMERA_URI = Uri.parse("content://com.huawei.camera.preferenceprovider/quickcamera");

    /**
     * In-memory cache of the current camera id, with -1 meaning not known yet. It is filled lazily
     * from preferences in getPreLauncherCameraId and overwritten by broadcasts and by
     * resetCurrentCameraId.
     */
    private static int sCurrentCameraId = -1;

    /**
     * Holds the default id from the last preference-change broadcast. While it is -1,
     * resetCurrentCameraId falls back to the stored value.
     */
    private static int sDefaultCameraId = -1;

    /**
     * Recovery window in minutes, as converted in getPreLauncherCameraId. That method reads the
     * copy kept in preferences, not this field.
     */
    private static int sCameraRecoveryTime = 0;

    /**
     * receive camera broadcast
     * @param context is the ui context
     * @param intent is the the receive message
     * @return true if the action was handled, otherwise return false
     */
    public static boolean handleCameraAction(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (context == null || TextUtils.isEmpty(action)) {
            return false;
        }
        // Persists both ids and clears the recovery time and exit time to 0. Because a recovery
        // time of 0 fails the recoveryTime > 0 test, the current id is used until the next exit
        // broadcast.
        if ("com.huawei.camera.action.PREFERENCE_CHANGED".equals(action)) {
            sCurrentCameraId = IntentUtils.getIntentIntExtra(intent, "current_id", -1);
            sDefaultCameraId = IntentUtils.getIntentIntExtra(intent, "default_id", -1);
            saveCurrentCameraId(context, sCurrentCameraId);
            saveDefaultCameraId(context, sDefaultCameraId);
            sCameraRecoveryTime = 0;
            saveCameraRecoveryTime(context, sCameraRecoveryTime);
            saveCameraExitTime(context, 0);
            return true;
        }
        if ("com.huawei.camera.action.CAMERA_EXIT".equals(action)) {
            // A missing extra gives -1, which, like 0, turns off the fall-back to the default id.
            // The exit time uses uptimeMillis, the same clock that getPreLauncherCameraId
            // subtracts from, so both values must stay on that clock.
            sCameraRecoveryTime = IntentUtils.getIntentIntExtra(intent, "recovery_time", -1);
            Logger.info("CameraUtils ", "handleCameraAction sCameraRecoveryTime = " + sCameraRecoveryTime);
            saveCameraRecoveryTime(context, sCameraRecoveryTime);
            saveCameraExitTime(context, SystemClock.uptimeMillis());
            return true;
        }
        if ("com.huawei.android.launcher.reset_camera_id".equals(action)) {
            resetCurrentCameraId(context);
            return true;
        }
        return false;
    }

    /**
     * Changes only the in-memory current id and leaves current_camera_id in preferences as it is.
     * If both sources of a default give -1, the current id is kept unchanged.
     */
    private static void resetCurrentCameraId(Context context) {
        int defaultCameraId = sDefaultCameraId;
        if (defaultCameraId == -1) {
            defaultCameraId = getDefaultCameraId(context);
        }
        if (defaultCameraId != -1) {
            sCurrentCameraId = defaultCameraId;
        }
        Logger.info("CameraUtils ", "resetCurrentCameraId defaultCameraId = " + defaultCameraId);
    }

    /**
     * preLaunch camera
     * @param context is the ui context
     * @param intent is the intent
     */
    public static void preLaunchIfIsHwCamera(final Context context, final Intent intent) {
        if (RestrictedAppUtilities.checkIsRestricted("com.huawei.camera")) {
            return;
        }
        if (intent == null || context == null)  {
            return;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return;
        }
        // Both the package name and the class name must equal the camera string. Any other
        // component returns without doing any work.
        boolean isMatch = "com.huawei.camera".equals(componentName.getPackageName())
                && "com.huawei.camera".equals(componentName.getClassName());
        if (!isMatch) {
            return;
        }
        // The charging call and the reflective pre-launch run on a pool thread, not on the
        // caller's thread.
        ThreadPoolManager.executeRunnable(() -> {
            if (RoPropConstant.IS_SUPPORT_LIGHT_STRAP_CASE && IS_SUPPORT_LIGHT_POWER_SYNC
                    && isLightStrapCaseOn()) {
                TimeMonitor.start("startWirelessCharging");
                BatteryUtil.startWirelessCharging(context);
                TimeMonitor.end("startWirelessCharging");
            }
            // The id is -1 when nothing has been stored yet, and then no pre-launch is attempted.
            final int cameraId = getPreLauncherCameraId(context);
            if (cameraId != -1) {
                preLaunchCamera(cameraId);
            }
        }, "CameraUtils.preLaunchIfIsHwCamera");
    }

    /**
     * Every Exception or Error from the case query, including a SecurityException, is logged and
     * treated as the case being off.
     */
    private static boolean isLightStrapCaseOn() {
        try {
            TimeMonitor.start("isLightStrapCaseOn");
            boolean lightStrapCaseOn = HwCameraUtil.isLightStrapCaseOn();
            TimeMonitor.end("isLightStrapCaseOn");
            return lightStrapCaseOn;
        } catch (SecurityException e) {
            Logger.err("CameraUtils ", "isLightStrapCaseOn SecurityException!");
        } catch (Exception | Error e) {
            Logger.err("CameraUtils ", "isLightStrapCaseOn Exception or Error");
        }
        return false;
    }

    /**
     * Example: recovery_time is 5 and the exit was at uptime 1,000,000 ms. At 1,300,000 ms,
     * 300,000 ms have passed, which is >= 5*60*1000, so the default id is returned. At 1,299,999
     * ms the current id is used instead. Returning the default does not update sCurrentCameraId.
     */
    private static int getPreLauncherCameraId(Context context) {
        final int recoveryTime = getCameraRecoveryTime(context);
        if (recoveryTime > 0) {
            final long exitTime = getCameraExitTime(context);
            final long passedTime = SystemClock.uptimeMillis() - exitTime;
            Logger.info("CameraUtils ", "getPreLauncherCameraId passedTime = " + passedTime);
            // The cast to long comes before the multiplication, so a large minute count cannot
            // overflow int.
            if (passedTime >= (long) recoveryTime * 60 * 1000) {
                return getDefaultCameraId(context);
            }
        }
        // Preferences are read at most until the cache holds an id other than -1. After that, only
        // broadcasts and resets change it.
        if (sCurrentCameraId == -1) {
            sCurrentCameraId = getCurrentCameraId(context);
        }
        return sCurrentCameraId;
    }

    private static void preLaunchCamera(int cameraId) {
        // Calls the camera preLaunch interface through reflection.
        try {
            // The class and method are looked up at run time. If either is absent, the
            // ClassNotFoundException or NoSuchMethodException is logged and nothing else happens.
            // invoke takes a null receiver because preLaunch is called as a static method.
            Class<?> cameraClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera");
            Object result = cameraClass.getMethod("preLaunch", int.class)
                    .invoke(null, cameraId);
            // Unboxing a null result throws NullPointerException, which the Exception branch
            // catches.
            if (!(boolean) result) {
                Logger.warn("CameraUtils ", "preLaunchCamera Error!!");
            }
            Logger.info("CameraUtils ", "preLaunchCamera " + cameraId + " Success !!");
        } catch (InvocationTargetException e) {
            Logger.err("CameraUtils ", " InvocationTargetException: not set preLaunchCamera");
        } catch (ClassNotFoundException e) {
            Logger.err("CameraUtils ", " ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.err("CameraUtils ", " NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.err("CameraUtils ", "IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            Logger.err("CameraUtils ", "Exception when preLaunchCamera");
        } catch (Error e) {
            Logger.err("CameraUtils ", "Error when preLaunchCamera");
        }
    }

    /**
     * Every getter and setter in this class shares this one private file, under the keys
     * camera_exit_time, default_id, current_camera_id and recovery_time.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
    }

    private static long getCameraExitTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getLong("camera_exit_time", 0);
    }

    private static void saveCameraExitTime(Context context, long time) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("camera_exit_time", time);
        // commit writes synchronously, so each save has finished before handleCameraAction moves
        // to the next step.
        editor.commit();
    }

    private static int getDefaultCameraId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // A default of -1 matches the unknown sentinel used by the static fields.
        return sp.getInt("default_id", -1);
    }

    private static int getCurrentCameraId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt("current_camera_id", -1);
    }

    private static void saveDefaultCameraId(Context context, int id) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("default_id", id);
        editor.commit();
    }

    private static void saveCurrentCameraId(Context context, int id) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("current_camera_id", id);
        editor.commit();
    }

    private static int getCameraRecoveryTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt("recovery_time", -1);
    }

    private static void saveCameraRecoveryTime(Context context, int time) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("recovery_time", time);
        editor.commit();
    }
}
