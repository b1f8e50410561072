/*
 * Describes an item waiting to be added, built from the span and intent of pending-add arguments.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;

public class PendingAddItemInfo extends ItemInfo {
    public ComponentName componentName;

    public PendingAddItemInfo() {
    }

    public PendingAddItemInfo(Launcher.PendingAddArguments args) {
        setSpanX(args.getSpanX());
        setSpanY(args.getSpanY());
        // Without an intent, componentName stays null.
        if (args.getIntent() != null) {
            componentName = args.getIntent().getComponent();
        }
    }
}
