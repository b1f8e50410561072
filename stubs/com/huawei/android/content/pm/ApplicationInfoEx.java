/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.pm.ApplicationInfoEx, which no
 * registry serves: reads Huawei's extra application flags. A framework without them (plain
 * Android) gives 0.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

public class ApplicationInfoEx {
    private final ApplicationInfo applicationInfo;

    public ApplicationInfoEx(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public int getHwFlags() {
        if (applicationInfo == null) {
            return 0;
        }
        try {
            Field field = ApplicationInfo.class.getField("hwFlags");
            return field.getInt(applicationInfo);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
