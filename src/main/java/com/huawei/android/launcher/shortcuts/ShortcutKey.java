/*
 * A ComponentKey whose ComponentName pairs the package with the shortcut id in place of a class
 * name. This lets shortcut keys compare and hash like component keys. The factories build a key
 * from a published shortcut, a stored intent, or a home item's intent and user.
 */
package com.huawei.android.launcher.shortcuts;

import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.launcher.iconloader.util.ComponentKey;

/**
 * A deep shortcut's key: its package and shortcut id (kept as the component's class name) and its user.
 */
public class ShortcutKey extends ComponentKey {
    public ShortcutKey(String packageName, UserHandleCompat user, String id) {
        // ComponentName throws NullPointerException when the package or id is null, so each
        // factory needs both present.
        super(new ComponentName(packageName, id), user.getUser());
    }

    public String getId() {
        return getComponentName().getClassName();
    }

    public static ShortcutKey fromInfo(ShortcutInfoCompat shortcutInfo) {
        return new ShortcutKey(shortcutInfo.getPackage(), shortcutInfo.getUserHandle(), shortcutInfo.getId());
    }

    public static ShortcutKey fromIntent(Intent intent, UserHandleCompat user) {
        String shortcutId = intent.getStringExtra(ShortcutInfoCompat.EXTRA_SHORTCUT_ID);
        // An explicit package on the intent wins. Otherwise the component's package is used, and
        // if the intent has neither, the package stays null.
        String packageName = intent.getPackage() != null || intent.getComponent() == null
                ? intent.getPackage() : intent.getComponent().getPackageName();
        return new ShortcutKey(packageName, user, shortcutId);
    }

    public static ShortcutKey fromItemInfo(ItemInfo info) {
        return fromIntent(info.getIntent(), info.getUser());
    }
}
