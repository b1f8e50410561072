/*
 * Stand-in for Huawei's com.huawei.android.vrsystem.IVRSystemServiceManagerEx, the VR system
 * service's client. VR mode is read from Android's UI mode: on while the device runs as a VR
 * headset.
 */
package com.huawei.android.vrsystem;

import android.content.Context;
import android.content.res.Configuration;

public class IVRSystemServiceManagerEx {
    private final Context mContext;

    private IVRSystemServiceManagerEx(Context context) {
        mContext = context;
    }

    public static IVRSystemServiceManagerEx create(Context context) {
        return context == null ? null : new IVRSystemServiceManagerEx(context);
    }

    public boolean isVRMode() {
        int uiMode = mContext.getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_VR_HEADSET;
    }
}
