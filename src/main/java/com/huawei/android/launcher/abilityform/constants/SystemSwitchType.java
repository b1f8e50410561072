package com.huawei.android.launcher.abilityform.constants;

import java.util.HashMap;
import java.util.Map;

public class SystemSwitchType {
    /**
     * 存放系统开关的可用性，使用开关前需要先查看该开关是否可用
     */
    private static final Map<Integer, Boolean> SYSTEM_SWITCH_AVAILABILITY = new HashMap<>(8);

    /**
     * 系统开关是否可用
     *
     * @param systemSwitchType 系统开关类型
     * @return 是否可用
     */
    public static boolean isSystemSwitchAvailable(int systemSwitchType) {
        // setSystemSwitchAvailability must have run for this type first. An unknown type gives
        // null, which is reported as unavailable.
        return Boolean.TRUE.equals(SYSTEM_SWITCH_AVAILABILITY.get(systemSwitchType));
    }

    /**
     * 设置系统开关可用性信息
     *
     * @param systemSwitchType 系统开关类型
     * @param isAvailable 可用性
     */
    public static void setSystemSwitchAvailability(int systemSwitchType, boolean isAvailable) {
        SYSTEM_SWITCH_AVAILABILITY.put(systemSwitchType, isAvailable);
    }
}
