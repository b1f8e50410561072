package com.huawei.android.launcher.abilityform.model;

import android.content.Intent;

import com.huawei.android.launcher.ShortcutInfo;

/**
 * System switch info for Desktop
 *
 */
public class SystemSwitchInfo extends ShortcutInfo {
    /**
     * -1 means no type set yet. The no-argument constructor leaves it there and creates no intent.
     */
    private int mSystemSwitchType = -1;

    /**
     * Constructs a new System switch.
     */
    public SystemSwitchInfo() {
        mItemType = 13;
    }

    /**
     * Duplicate a new System switch info.
     *
     * @param info system switch info
     */
    public SystemSwitchInfo(SystemSwitchInfo info) {
        super(info);
        mItemType = 13;
        // Goes through the core setter so the copy's intent extra is rewritten to the copied type.
        setSystemSwitchTypeCore(info.mSystemSwitchType);
    }

    /**
     * Constructs a new System switch
     *
     * @param switchType the switchType of switch
     */
    public SystemSwitchInfo(int switchType) {
        super();
        mItemType = 13;
        setSystemSwitchTypeCore(switchType);
        // A switch built from a type always occupies exactly one grid cell.
        setMinSpanX(1).setMinSpanY(1).setSpanX(1).setSpanY(1);
    }

    /**
     * Set the system switch type of the switch
     *
     * @param switchType switch type value
     */
    public void setSystemSwitchType(int switchType) {
        setSystemSwitchTypeCore(switchType);
    }

    /**
     * Every type change passes through here, so the field and the "system_switch_type" intent
     * extra always match.
     */
    private void setSystemSwitchTypeCore(int switchType) {
        mSystemSwitchType = switchType;
        saveSwitchTypeToIntent();
    }

    private void saveSwitchTypeToIntent() {
        // Creates the intent on first use, so the extra can be stored even when no intent exists
        // yet.
        if (mIntent == null) {
            mIntent = new Intent();
        }
        mIntent.putExtra("system_switch_type", mSystemSwitchType);
    }

    @Override
    public String toString() {
        return "SystemSwitchInfo{"
                + "Id:" + mId
                + " mSystemSwitchType=" + mSystemSwitchType
                + ", mItemType=" + mItemType
                + ", mGridCell=" + mGridCell
                + '}';
    }

    public int getSystemSwitchType() {
        return mSystemSwitchType;
    }
}
