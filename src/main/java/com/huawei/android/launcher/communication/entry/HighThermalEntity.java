/*
 * Carries a single flag, serialized as isUltraHot, for the device's near-over-temperature state;
 * it defaults to false.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

/**
 * 高温状态实体
 *
 */
public class HighThermalEntity {
    /**
     * 近超温的状态
     */
    @SerializedName("isUltraHot")
    private boolean isUltraHot;

    public boolean isUltraHot() {
        return isUltraHot;
    }

    public void setUltraHot(boolean ultraHot) {
        isUltraHot = ultraHot;
    }
}
