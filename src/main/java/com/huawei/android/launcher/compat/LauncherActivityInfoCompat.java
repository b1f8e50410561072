package com.huawei.android.launcher.compat;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.utils.Logger;

/**
 * The compatible of AppInfo.
 *
 */
public abstract class LauncherActivityInfoCompat {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    LauncherActivityInfoCompat() {
        Logger.verbose("LauncherActivityInfoCompat");
    }

    /**
     * Get the component name of this activity.
     *
     * @return ComponentName Returns the ComponentName of the activity.
     */
    public abstract ComponentName getComponentName();

    /**
     * Get the user for this activity.
     *
     * @return UserHandle Returns the UserHandle of the activity.
     */
    public abstract UserHandleCompat getUser();

    /**
     * Returns the application Label.
     *
     * @return the package's label, Its label assigns null.
     */
    public abstract CharSequence getLabel();

    /**
     * Retrieve the icon of the activity.
     *
     * @param density density The desired resolution for the icon, 0 to use the default application icon
     * @return Drawable Returns a Drawable containing the activities icon.
     */
    public abstract Drawable getIcon(int density);

    /**
     * Get the application associated with this activity.
     *
     * @return ApplicationInfo Returns the ApplicationInfo for the application to which this activity belongs.
     */
    public abstract ApplicationInfo getApplicationInfo();

    /**
     * Retrieve the icon of the activity or by user to be badged.
     *
     * @param density density The desired resolution for the icon, 0 to use the default application icon
     * @return Drawable Returns a Drawable containing the activities icon.
     */
    public abstract Drawable getBadgedIcon(int density);
}
