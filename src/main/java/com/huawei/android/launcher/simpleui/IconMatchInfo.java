/*
 * Holds an intent plus an icon's package and resource names; setMatchInfo assigns all three
 * together, and the constructor only logs.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;

public class IconMatchInfo {
    public Intent intent;

    public String iconPackage;

    public String iconResource;

    public IconMatchInfo() {
        Logger.verbose("IconMatchInfo");
    }

    public void setMatchInfo(Intent shortcut, String iconPkg, String iconRes) {
        this.intent = shortcut;
        this.iconPackage = iconPkg;
        this.iconResource = iconRes;
    }
}
