/*
 * Records in a process-wide static flag that the observed content has changed; other code can poll
 * isNsdThemeChanged and reset the flag through the setter.
 */
package com.huawei.android.launcher.simpleui;

import android.database.ContentObserver;
import android.os.Handler;

import com.huawei.android.launcher.utils.Logger;

public class SimpleThemeChangeContentObserver extends ContentObserver {
    private static boolean sIsNsdThemeChanged = false;

    public SimpleThemeChangeContentObserver(SimpleUILauncher launcher,Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.dbg("NSD","ThemeChangeContentObser.java  onchange");
        // The flag stays set until some caller resets it, because onChange only ever sets it to
        // true.
        setIsisNsdThemeChanged(true);
    }

    public static boolean isNsdThemeChanged() {
        return sIsNsdThemeChanged;
    }

    public static void setIsisNsdThemeChanged(boolean isNsdThemeChanged) {
        SimpleThemeChangeContentObserver.sIsNsdThemeChanged = isNsdThemeChanged;
    }
}
