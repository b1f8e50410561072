/*
 * Enables a customized pinching tip through a system property, and fills the given title and image
 * views with a fixed string and drawable.
 */
package com.huawei.android.launcher;

import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.os.SystemPropertiesEx;

public class HwCustClingImpl extends HwCustCling {
    private static final int NOT_SHOW_PICHING_TIP = -1;

    /**
     * return if support piching
     */
    @Override
    public boolean isShowCustomizePichingTip() {
        // An unset property falls back to -1 and gives false. Any other value, such as 0 or 1,
        // gives true.
        return SystemPropertiesEx.getInt("ro.config.hw_russia_pichingtip", NOT_SHOW_PICHING_TIP) != NOT_SHOW_PICHING_TIP;
    }

    /**
     * Set piching resources.
     * @param piching piching title.
     * @param image piching iamge.
     */
    @Override
    public void setPichingResource(TextView piching, ImageView image) {
        // If either view is null, neither one is changed.
        if (piching == null || image == null) {
            return;
        }

        image.setImageResource(R.drawable.russia_piching_tip);
        piching.setText(R.string.piching_tip_show_text);
    }
}
