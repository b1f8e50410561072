/*
 * Stand-in for the vendor framework's Configuration extension (com.huawei.android.content.res.ConfigurationEx):
 * the vendor's extra configuration fields. Android's Configuration has neither the simple-UI mode
 * nor the extension flags (such as the fold / unfold flag of a configuration change), so both read
 * as 0 (not set), which callers treat as unknown.
 */
package com.huawei.android.content.res;

import android.content.res.Configuration;

public class ConfigurationEx {
    private static final int UNSET = 0;

    public ConfigurationEx(Configuration configuration) {
    }

    public int getSimpleuiMode() {
        return UNSET;
    }

    public int getExtFlag() {
        return UNSET;
    }
}
