/*
 * Stand-in for the vendor framework's Configuration extension (com.huawei.android.content.res.ConfigurationEx):
 * the vendor's extra configuration fields. Android's Configuration has neither the simple-UI mode
 * nor the extension flags (such as the fold / unfold flag of a configuration change): the simple-UI
 * mode reads as 0 (not set); the extension flags are those the host (a test playing the device's
 * framework) marks the configurations it hands out with, 0 until it sets some.
 */
package com.huawei.android.content.res;

import android.content.res.Configuration;

public class ConfigurationEx {
    private static final int UNSET = 0;
    private static volatile int sExtFlag = UNSET;

    public ConfigurationEx(Configuration configuration) {
    }

    public int getSimpleuiMode() {
        return UNSET;
    }

    public int getExtFlag() {
        return sExtFlag;
    }

    /**
     * The host's side: the extension flags of the configurations handed out from now on (a
     * foldable's framework marks a change that a fold or unfold brings with its flag, 4).
     */
    public static void setExtFlag(int extFlag) {
        sExtFlag = extFlag;
    }
}
