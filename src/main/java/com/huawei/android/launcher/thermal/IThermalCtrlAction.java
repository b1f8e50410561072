/*
 * Callbacks for each thermal control level, from normal through ultra hot.
 */
package com.huawei.android.launcher.thermal;

public interface IThermalCtrlAction {
    void onModerateHot();

    void onNormal();

    void onSevereHot();

    void onSightlyHot();

    void onUltraHot();

    void onVeryHot();
}
