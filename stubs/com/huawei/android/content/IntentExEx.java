/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.IntentExEx. The vendor's extra
 * intent flags ride in the intent's extras here, as Android's Intent has no field for them.
 */
package com.huawei.android.content;

import android.content.Intent;

public class IntentExEx {
    private static final String EXTRA_HW_FLAGS = "com.huawei.android.content.extra.HW_FLAGS";

    public static int getHwFlags(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_HW_FLAGS, 0);
    }

    public static Intent setHwFlags(Intent intent, int flags) {
        if (intent != null) {
            intent.putExtra(EXTRA_HW_FLAGS, flags);
        }
        return intent;
    }

    public static Intent addHwFlags(Intent intent, int flags) {
        return setHwFlags(intent, getHwFlags(intent) | flags);
    }
}
