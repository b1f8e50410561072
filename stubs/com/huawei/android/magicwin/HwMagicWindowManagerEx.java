/*
 * Stand-in for Huawei's com.huawei.android.magicwin.HwMagicWindowManagerEx: whether an app opens in
 * the vendor's "magic window" (two panes side by side on a large screen), a per-app switch held by
 * the vendor's window manager service. That service does not run here: no app has it on.
 */
package com.huawei.android.magicwin;

import android.os.RemoteException;

public class HwMagicWindowManagerEx {
    public static boolean getHwMagicWinEnabled(String packageName) throws RemoteException {
        return false;
    }
}
