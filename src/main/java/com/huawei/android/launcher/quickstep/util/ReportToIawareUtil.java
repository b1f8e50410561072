/*
 * Reports a process event to a system resource manager that is reached only through reflection.
 * reportData packs the pid, event type, default display id and package name into a Bundle.
 * useReflectionToReportData wraps that bundle, a fixed type value and the current time in a
 * CollectData instance. It then passes the instance to reportData on the manager obtained from its
 * static getInstance. Every exception is caught and only logged, so a failed report never reaches
 * the caller.
 */
package com.huawei.android.launcher.quickstep.util;

import android.os.Bundle;
import android.view.Display;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ReportToIawareUtil
 *
 */
public class ReportToIawareUtil {
    private static final String TAG = "ApplyForRtgUtil";
    /**
     * Event type sent by the no-argument reportData.
     */
    private static final int TYPE_ANIMATION_START = 0;
    // animation end
    public static final int TYPE_ANIMATION_QUIT = 7;
    public static final int TYPE_APP_START = 4;
    private static final String METHOD_GET_INSTANCE = "getInstance";
    private static final String METHOD_REPORT_DATA = "reportData";
    private static final String COLLECT_DATA_CLASS_NAME = "android.rms.iaware.CollectData";
    private static final String HW_SYS_RES_MANAGER_CLASS_NAME = "android.rms.HwSysResManager";

    /**
     * Reports animation start for the current process under the launcher's package name.
     */
    public static void reportData() {
        reportData(android.os.Process.myPid(), "com.huawei.android.launcher", TYPE_ANIMATION_START);
    }

    /**
     * reportData to iAware
     *
     * @param pidValue ProcessId
     * @param pkgValue packageName
     * @param type report data type
     */
    public static void reportData(int pidValue, String pkgValue, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("pid", pidValue);
        bundle.putInt("type", type);
        bundle.putInt("displayId", Display.DEFAULT_DISPLAY);
        bundle.putString("pkg", pkgValue);
        // This value goes to the CollectData constructor and is separate from the event type
        // stored in the bundle.
        int typeValue = 22;
        useReflectionToReportData(bundle, typeValue);
    }

    private static void useReflectionToReportData(Bundle bundle, int typeValue) {
        try {
            Object[] objInstanceObjects = new Object[1];
            Class<?> collectDataClass = ReflectUtils.getClass(COLLECT_DATA_CLASS_NAME);
            // The constructor is looked up by the exact signature (int, long, Bundle), and the
            // long is the current wall-clock time in milliseconds.
            objInstanceObjects[0] = collectDataClass.getConstructor(
                    new Class<?>[] { int.class, long.class, Bundle.class }).newInstance(typeValue,
                    System.currentTimeMillis(), bundle);
            Class<?> hwSysResManagerClass = ReflectUtils.getClass(HW_SYS_RES_MANAGER_CLASS_NAME);
            Method getInstance = ReflectUtils.getMethod(hwSysResManagerClass, METHOD_GET_INSTANCE);
            Method reportData = ReflectUtils.getMethod(hwSysResManagerClass, METHOD_REPORT_DATA, collectDataClass);
            // getInstance is static, so it is invoked with a null receiver; reportData is then
            // called on the returned instance with the single CollectData argument.
            Object ret = getInstance.invoke(null);
            reportData.invoke(ret, objInstanceObjects);
        } catch (NullPointerException exception) {
            Logger.warn(TAG, "reportData " + " occur NullPointerException");
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InstantiationException
                | InvocationTargetException | SecurityException exception) {
            Logger.warn(TAG, "reportData " + "reflect exception");
        } catch (Exception e) {
            Logger.warn(TAG, "reportData error");
        }
    }
}
