package com.huawei.android.launcher.compat;

import android.os.Build;

/**
 * common compat
 *
 */
public class CommonCompat {
    /**
     * arraycopy
     *
     * @param src src array
     * @param srcPos src array start pos
     * @param dest dest array
     * @param destPos dest array start pos
     * @param length length
     */
    public static void arrayCopy(Object src, int srcPos, Object dest, int destPos, int length) {
        // Both branches make the same System.arraycopy call, so behaviour does not depend on SDK
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            System.arraycopy(src, srcPos, dest, destPos, length);
        } else {
            System.arraycopy(src, srcPos, dest, destPos, length);
        }
    }
}
