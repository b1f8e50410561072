/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.recents.model.IconLoader (not
 * served by any registry): loads the icon of a recent task, from its task description or else from its
 * activity, badged for the task's user, and caches it per task.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.LruCache;

import com.android.systemui.shared.system.PackageManagerWrapper;

public abstract class IconLoader {
    protected final Context mContext;
    protected final TaskKeyLruCache<Drawable> mIconCache;
    protected final LruCache<ComponentName, ActivityInfo> mActivityInfoCache;

    protected IconLoader(Context context, TaskKeyLruCache<Drawable> iconCache,
            LruCache<ComponentName, ActivityInfo> activityInfoCache) {
        mContext = context;
        mIconCache = iconCache;
        mActivityInfoCache = activityInfoCache;
    }

    /** The icon to show when the task's own one cannot be loaded. */
    public abstract Drawable getDefaultIcon(int userId);

    /**
     * The task's cached icon; when there is none (or the task changed) and loadIfNotCached is set,
     * the icon is loaded and cached. Null when nothing is cached and nothing is loaded.
     */
    public Drawable getAndInvalidateIfModified(Task.TaskKey taskKey, ActivityManager.TaskDescription td,
            boolean loadIfNotCached) {
        Drawable icon = mIconCache.getAndInvalidateIfModified(taskKey);
        if (icon != null || !loadIfNotCached) {
            return icon;
        }
        icon = createNewIconForTask(taskKey, td);
        mIconCache.put(taskKey, icon);
        return icon;
    }

    private Drawable createNewIconForTask(Task.TaskKey taskKey, ActivityManager.TaskDescription td) {
        int userId = taskKey.userId;
        Bitmap tdIcon = td == null ? null : td.getInMemoryIcon();
        if (tdIcon != null) {
            return badge(new BitmapDrawable(mContext.getResources(), tdIcon), userId);
        }
        ActivityInfo activityInfo = getAndUpdateActivityInfo(taskKey);
        if (activityInfo != null) {
            Drawable icon = activityInfo.loadIcon(mContext.getPackageManager());
            if (icon != null) {
                return badge(icon, userId);
            }
        }
        return getDefaultIcon(userId);
    }

    protected Drawable badge(Drawable icon, int userId) {
        return mContext.getPackageManager().getUserBadgedIcon(icon, UserHandle.of(userId));
    }

    /** The task's activity, from the cache or else from the package manager. */
    public ActivityInfo getAndUpdateActivityInfo(Task.TaskKey taskKey) {
        ComponentName component = taskKey.getComponent();
        if (component == null) {
            return null;
        }
        ActivityInfo activityInfo = mActivityInfoCache.get(component);
        if (activityInfo == null) {
            activityInfo = PackageManagerWrapper.getInstance().getActivityInfo(component, taskKey.userId);
            if (activityInfo != null) {
                mActivityInfoCache.put(component, activityInfo);
            }
        }
        return activityInfo;
    }

    /** Loads icons with the system's default application icon as the fallback. */
    public static class DefaultIconLoader extends IconLoader {
        public DefaultIconLoader(Context context, TaskKeyLruCache<Drawable> iconCache,
                LruCache<ComponentName, ActivityInfo> activityInfoCache) {
            super(context, iconCache, activityInfoCache);
        }

        @Override
        public Drawable getDefaultIcon(int userId) {
            return badge(mContext.getPackageManager().getDefaultActivityIcon(), userId);
        }
    }
}
