package com.huawei.android.launcher.common.utils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * All Constants based system property that does not change
 *
 */
public interface RoPropConstants {

    /**
     * Whether the virtual navigation bar is used
     */
    boolean IS_VIRTUAL_NAVIGATION = SystemPropertiesEx.getBoolean("ro.config.hw_navigationbar", false);

    /**
     * The type of the current arc screen
     */
    String[] SIDE_DISPLAY = SystemPropertiesEx.get("ro.config.hw_curved_side_disp", "0").split(",");

    /**
     * Whether the remaining properties have been read
     */
    boolean INITIALIZED = initialize();

    /**
     * Manually initialize the attributes of the System property so that they are loaded in order.
     * @return true
     */
    static boolean initialize() {
        // Read only for the side effect of loading the property; the result is discarded.
        SystemPropertiesEx.getBoolean("hw_mc.launcher.g2_disable", false);

        // Always true; it marks that initialize ran when the interface fields were set up.
        return true;
    }
}
