/*
 * Stand-in for Huawei's com.huawei.android.util.HwPCUtilsEx, which tells whether the phone casts a
 * PC-style desktop (to a monitor, or to a car through HiCar). Casting is done by the vendor's PC-mode
 * service, which does not run here: neither cast mode is on.
 */
package com.huawei.android.util;

public class HwPCUtilsEx {
    public static boolean isPcCastMode() {
        return false;
    }

    public static boolean isHiCarCastMode() {
        return false;
    }
}
