/*
 * Reports whether a display id appears in the `hw.multi.window.cast.displays` property as "+id,".
 * For example, "+3,+5," matches 5. An unset property matches nothing.
 */
package com.huawei.android.launcher.superlauncher.activitycontroller;

import com.huawei.android.os.SystemPropertiesEx;

public class MovedWindowDisplays {
    public boolean isMovedWindowDisplayId(int displayId) {
        return getMovedWindowDisplayIds().contains("+" + Integer.toString(displayId) + ",");
    }

    private String getMovedWindowDisplayIds() {
        return SystemPropertiesEx.get("hw.multi.window.cast.displays", "");
    }
}
