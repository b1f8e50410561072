/*
 * Turns on reverse wireless charging and reads the battery level through the platform
 * BatteryManager service. startWirelessCharging runs a fixed chain of steps: get the service from
 * the context, ask by reflection whether the feature is supported, read the current switch value,
 * and only then write a new one. Any failed step returns false. The three reflective helpers
 * return false or -1 when their method is missing or throws, so callers never see a reflection
 * exception. getBatteryService serves both public methods and returns null for a null context.
 */
package com.huawei.android.launcher.utils.system;

import android.content.Context;
import android.os.BatteryManager;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;

/**
 * the util class of battery status and energy
 *
 */
public class BatteryUtil {
    /**
     * Returns true only when the reflective switch call reports a non-negative result; every
     * earlier guard returns false, so false does not tell the caller which step stopped it.
     */
    public static boolean startWirelessCharging(Context context) {
        if (context == null) {
            Logger.warn("BatteryUtil ", "startWirelessCharging failed, cause context is null!");
            return false;
        }

        BatteryManager batteryManager = getBatteryService(context);
        if (batteryManager == null) {
            Logger.warn("BatteryUtil ", "startWirelessCharging failed, cause batteryManager is not valid!");
            return false;
        }

        if (!supportWirelessTxCharge(batteryManager)) {
            Logger.warn("BatteryUtil ", "startWirelessCharging failed, cause not support wireless charging!");
            return false;
        }

        // An odd switch value counts as already on, and the method returns false without writing.
        // A failed read gives -1, and -1 % 2 is -1 in Java, so that case also takes this exit.
        if (getWirelessTxSwitch(batteryManager) % 2 != 0) {
            Logger.info("BatteryUtil ", "no need startWirelessCharging, cause wireless charging is already on!");
            return false;
        }

        // start wireless charging
        int result = alterWirelessTxSwitch(batteryManager, 7);
        // The helper returns -1 when the method is missing or throws, so that case also lands here
        // and is logged as an unsuccessful result.
        if (result < 0) {
            Logger.warn("BatteryUtil ", "startWirelessCharging failed, batteryManager returned result not success!");
        }
        return result >= 0;
    }

    /**
     * The method is resolved by name at each call. A missing method, a thrown exception or error,
     * or a result that is not a Boolean all mean unsupported.
     */
    private static boolean supportWirelessTxCharge(BatteryManager batteryManager) {
        Method method = ReflectUtils.getMethod(BatteryManager.class, "supportWirelessTxCharge");
        if (method == null) {
            return false;
        }
        try {
            if (method.invoke(batteryManager) instanceof Boolean) {
                return (Boolean) method.invoke(batteryManager);
            }
        } catch (Exception | Error Error) {
            Logger.err("BatteryUtil ", "supportWirelessTxCharge Exception or Error");
        }
        return false;
    }

    /**
     * A missing method or any throw gives -1. A null result also ends here, because unboxing null
     * into the Integer cast throws and is caught.
     */
    private static int getWirelessTxSwitch(BatteryManager batteryManager) {
        Method method = ReflectUtils.getMethod(BatteryManager.class, "getWirelessTxSwitch");
        if (method != null) {
            try {
                return (Integer) method.invoke(batteryManager);
            } catch (Exception | Error Error) {
                Logger.err("BatteryUtil ", "getWirelessTxSwitch Exception or Error");
            }
        }
        return -1;
    }

    /**
     * The switch value is passed as the single int argument. Failures give -1, which
     * startWirelessCharging treats as not started because the value is below zero.
     */
    private static int alterWirelessTxSwitch(BatteryManager batteryManager, int switcher) {
        // batteryManager alterWirelessTxSwitch
        Method method = ReflectUtils.getMethod(BatteryManager.class, "alterWirelessTxSwitch", int.class);
        if (method != null) {
            try {
                return (Integer) method.invoke(batteryManager, switcher);
            } catch (Exception | Error Error) {
                Logger.err("BatteryUtil ", "getWirelessTxSwitch Exception or Error");
            }
        }

        return -1;
    }

    /**
     * the method for get battery level
     *
     * @param context launcher context
     * @return int the battery capacity value
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager batteryManager = getBatteryService(context);
        // A missing service gives 0, the same value as an empty battery, so callers cannot tell
        // the two apart from the return value alone.
        if (batteryManager == null) {
            Logger.warn("BatteryUtil ", "getBatteryLevel failed, cause batteryManager is not valid!");
            return 0;
        }

        // get battery level property
        int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Logger.info("BatteryUtil ", "getBatteryLevel:" + level);

        return level;
    }

    /**
     * The null check runs before getSystemService, so a null context yields null here. Both public
     * methods then log and return their failure value.
     */
    private static BatteryManager getBatteryService(Context context) {
        if (context == null) {
            Logger.warn("BatteryUtil ", "getBatteryService failed, cause context is null!");
            return null;
        }

        return (BatteryManager) context.getSystemService(BatteryManager.class);
    }
}
