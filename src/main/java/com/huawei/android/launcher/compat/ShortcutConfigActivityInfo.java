package com.huawei.android.launcher.compat;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.huawei.android.launcher.IconCache;

/**
 * An activity that creates a shortcut for the home screen (a shortcut configuration activity), of
 * a user.
 */
public abstract class ShortcutConfigActivityInfo {
    private static final int ITEM_TYPE_SHORTCUT = 1;

    private final ComponentName mComponent;
    private final UserHandle mUser;

    protected ShortcutConfigActivityInfo(ComponentName component, UserHandle user) {
        mComponent = component;
        mUser = user;
    }

    public ComponentName getComponent() {
        return mComponent;
    }

    public UserHandle getUser() {
        return mUser;
    }

    /**
     * The kind of home screen item the activity's result becomes: a shortcut.
     */
    public int getItemType() {
        return ITEM_TYPE_SHORTCUT;
    }

    public abstract Drawable getFullResIcon(IconCache cache);

    /**
     * A shortcut configuration activity found through the package manager (ACTION_CREATE_SHORTCUT).
     */
    public static class ShortcutConfigActivityInfoLollipop extends ShortcutConfigActivityInfo {
        private final ActivityInfo mInfo;

        public ShortcutConfigActivityInfoLollipop(ActivityInfo info, UserHandle user) {
            super(new ComponentName(info.packageName, info.name), user);
            mInfo = info;
        }

        /**
         * The activity's icon at full resolution, badged for its user.
         */
        @Override
        public Drawable getFullResIcon(IconCache cache) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = mInfo;
            return cache.getFullResIcon(resolveInfo, getUser());
        }
    }
}
