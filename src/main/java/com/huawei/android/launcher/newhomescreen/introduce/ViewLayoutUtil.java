/*
 * getResourceDimen reads a dimension and truncates it to int, so 12.7 becomes 12; a null Resources
 * or an unknown id (which is logged) yields 0.
 */
package com.huawei.android.launcher.newhomescreen.introduce;

import android.content.res.Resources;

import com.huawei.android.launcher.utils.Logger;

public class ViewLayoutUtil {
    public static int getResourceDimen(Resources res, int id) {
        if (res == null) {
            return 0;
        }
        int res_value = 0;
        try {
            res_value = (int) res.getDimension(id);
        } catch (Resources.NotFoundException e) {
            Logger.err("ViewLayoutUtil ", "getResourceDimen res id error");
        }
        return res_value;
    }
}
