/*
 * Turns a raw thermal level into a control level from 0 to 5 and calls the matching method on
 * every registered action. Registration keeps at most one entry per action. The copy-on-write list
 * lets reports iterate while other threads register or unregister. onInit and onDeinit both empty
 * the list, so any action registered before onInit is dropped.
 */
package com.huawei.android.launcher.thermal;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThermalCtrlLevel {
    /**
     * Read once when the class loads. The default 0 takes the plain clamping path in
     * getThermalCtrlLevel.
     */
    private static final int BG_CTRL_TYPE = SystemPropertiesEx.getInt("hw_mc.thermal.bg_ctrl_type_for_photos", 0);
    /**
     * Copy-on-write, so registration can run alongside a report without breaking the iteration.
     */
    private List<IThermalCtrlAction> mThermalActions = new CopyOnWriteArrayList<>();

    public void onInit() {
        this.mThermalActions.clear();
    }

    public void onDeinit() {
        this.mThermalActions.clear();
    }

    public void registerThermalCtrlAction(IThermalCtrlAction thermalAction) {
        // The contains check keeps a repeated registration of the same action from adding a second
        // entry, which would fire its callbacks twice per report.
        if (!this.mThermalActions.contains(thermalAction)) {
            Logger.info("ThermalCtrlLevel", String.format(Locale.ENGLISH, "registerThermalCtrlAction:%s", new Object[]{thermalAction == null ? null : thermalAction.getClass()}));
            this.mThermalActions.add(thermalAction);
        }
    }

    public void unregisterThermalCtrlAction(IThermalCtrlAction thermalAction) {
        if (this.mThermalActions.contains(thermalAction)) {
            Logger.info("ThermalCtrlLevel", String.format(Locale.ENGLISH, "unregisterThermalCtrlAction:%s", new Object[]{thermalAction == null ? null : thermalAction.getClass()}));
            this.mThermalActions.remove(thermalAction);
        }
    }

    public void onReportThermalData(int level) {
        int ctrlLevel = getThermalCtrlLevel(level);
        Logger.info("ThermalCtrlLevel", "onReportThermalData callback level:" + level + " ctrl level:" + ctrlLevel);
        // Actions must not register or unregister from inside a callback. The loop walks a snapshot,
        // so list changes made during it only apply from the next report.
        for (IThermalCtrlAction itr : this.mThermalActions) {
            onThermalAction(ctrlLevel, itr);
        }
    }

    /**
     * Levels outside 0 to 5 are ignored, but getThermalCtrlLevel only returns values from 0 to 5.
     */
    private void onThermalAction(int level, IThermalCtrlAction thermalAction) {
        switch (level) {
            case 0:
                thermalAction.onNormal();
                return;
            case 1:
                thermalAction.onSightlyHot();
                return;
            case 2:
                thermalAction.onModerateHot();
                return;
            case 3:
                thermalAction.onSevereHot();
                return;
            case 4:
                thermalAction.onVeryHot();
                return;
            case 5:
                thermalAction.onUltraHot();
                return;
            default:
                return;
        }
    }

    /**
     * With control type 8, level 4 maps to table entry 2 and calls onModerateHot, and level 12
     * maps to 5. With any other type, level 7 is clamped to 5 and level 3 passes through as 3.
     */
    private static final int getThermalCtrlLevel(int level) {
        // Negative levels are treated as normal.
        if (level < 0) {
            return 0;
        }
        // With control type 8 the reported level (0..8) is mapped down to the 0..5 control range.
        if (BG_CTRL_TYPE == 8) {
            if (level > 8) {
                return 5;
            }
            return new int[]{0, 0, 0, 1, 2, 3, 4, 4, 5}[level];
        } else if (level > 5) {
            return 5;
        } else {
            return level;
        }
    }
}
