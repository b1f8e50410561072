/*
 * Stand-in for the power manager's battery statistics entry (com.huawei.systemmanager.power),
 * which no registry serves: it hands out the one client SDK.
 */
package com.huawei.systemmanager.power;

public final class HwBatteryStatsManager {
    private static final IHwPGSdk SDK = new IHwPGSdk();

    private HwBatteryStatsManager() {
    }

    public static IHwPGSdk getIHwPGSdk() {
        return SDK;
    }
}
