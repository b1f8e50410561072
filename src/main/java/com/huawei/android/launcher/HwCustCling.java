package com.huawei.android.launcher;

import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.launcher.utils.Logger;

/**
 * Default hooks: the tip is never shown and setting resources only logs. HwCustClingImpl overrides
 * both.
 */
public class HwCustCling {
    public boolean isShowCustomizePichingTip() {
        return false;
    }

    /**
     * Set piching resources.
     * @param piching piching title.
     * @param image piching iamge.
     */
    public void setPichingResource(TextView piching, ImageView image) {
        Logger.verbose("HwCustCling setPichingResource");
    }
}
