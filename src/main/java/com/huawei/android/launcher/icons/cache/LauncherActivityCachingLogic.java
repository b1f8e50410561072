/*
 * Adapts launcher activity entries to the icon cache's caching contract by reporting each entry's
 * component, user and label and by rendering its icon into a caller-supplied BitmapInfo. How the
 * icon is rendered depends on whether the package is a clone app, belongs to a managed profile, or
 * neither. Once the null check passes, the rendered bitmap is always run through the evil-app icon
 * substitution before it is kept.
 */
package com.huawei.android.launcher.icons.cache;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.launcher.iconloader.icons.BitmapInfo;
import com.huawei.launcher.iconloader.icons.cache.CachingLogic;
import com.huawei.launcher.iconloader.util.ComponentKey;

/**
 * Utility class to reuse IconCache logic for {@link LauncherActivityInfoCompat}.
 */
public class LauncherActivityCachingLogic implements CachingLogic<LauncherActivityInfoCompat> {

    /**
     * Launcher iconCache.
     */
    private final IconCache mCache;

    /**
     * construction
     *
     * @param iconCache the IconCache
     */
    public LauncherActivityCachingLogic(IconCache iconCache) {
        mCache = iconCache;
    }

    @Override
    public ComponentName getComponent(LauncherActivityInfoCompat info) {
        return info.getComponentName();
    }

    @Override
    public UserHandle getUser(LauncherActivityInfoCompat info) {
        // Unwraps the compat user handle into the platform UserHandle that CachingLogic expects.
        return info.getUser().getUser();
    }

    @Override
    public CharSequence getLabel(LauncherActivityInfoCompat info) {
        if (info == null) {
            // A null entry yields an empty label rather than null.
            return "";
        } else {
            return info.getLabel();
        }
    }

    @Override
    public void loadIcon(Context context, LauncherActivityInfoCompat info, BitmapInfo out) {
        // Returns without touching out when any argument is null, so out.icon keeps whatever it
        // held before.
        if ((info == null) || (out == null) || (context == null)) {
            return;
        }

        // Clone-app icons are rendered from the raw icon at the cache's density, with no platform
        // badge added.
        if (CloneAppManager.getInstance().isCloneAppByPkg(
                getComponent(info).getPackageName(), UserHandleCompat.fromUser(getUser(info)))) {
            out.icon = Utilities.createIconBitmap(info.getIcon(mCache.getIconDpi()), context);
        } else if (WorkUtilities.isManagedProfile(UserHandleCompat.fromUser(getUser(info)))
                && context.getPackageManager() != null) {
            // For a managed profile, the raw icon is flattened into a FastBitmapDrawable before
            // the package manager adds the user badge. A null PackageManager sends this case to
            // the last branch instead.
            Drawable originalDrawable = info.getIcon(mCache.getIconDpi());
            Drawable fastBitmapDrawable =
                    new FastBitmapDrawable(IconBitmapUtils.adaptiveIconToBitmap(originalDrawable));
            Drawable badgeDrawable = context.getPackageManager().getUserBadgedIcon(fastBitmapDrawable, getUser(info));
            out.icon = Utilities.createIconBitmap(badgeDrawable, context);
        } else {
            // Any other user gets the entry's own badged icon.
            out.icon = Utilities.createIconBitmap(info.getBadgedIcon(mCache.getIconDpi()), context);
        }
        // A null bitmap is only logged, and the substitution below still runs on it.
        if (out.icon == null) {
            Logger.warn("loadIcon: get bitmap is null " + getComponent(info).getPackageName());
        }
        out.icon = EvilAppHelper.getEvilComponentFixIconIfNeed(
                new ComponentKey(info.getComponentName(), info.getUser().getUser()), out.icon);
    }
}
