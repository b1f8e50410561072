/*
 * Extends the launcher icon cache so that apps reported removable by RemovableIconManager get
 * their icon redrawn by LauncherIcons.addIconAsBadge before it reaches shortcuts, intents,
 * components or the Recents task header. Most overrides start from the parent cache or its cache
 * entry, then apply the badge decision from one of two shouldAddIconAsBadge checks: by package
 * name or by ShortcutInfo. getIconForTaskHeader instead walks an ordered chain of sources, from
 * the badged icon through the model's shortcut and the resolved activity down to a plain getIcon
 * call. Null inputs get an early return, an empty Optional or the user's default icon.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Class IconCacheAdapter for support add icon as a badge
 */
public class IconCacheAdapter extends IconCache {
    public IconCacheAdapter(Context context) {
        super(context);
    }

    @Override
    public void getTitleAndIcon(ShortcutInfo info, LauncherActivityInfoCompat launcherActivityInfo,
            Map<Object, CharSequence> labelCache, int flags) {
        // When either argument is null nothing is written, so the shortcut keeps its current title
        // and icon.
        if (launcherActivityInfo == null || info == null) {
            return;
        }
        // cacheLocked runs and both setters read its entry while S_ICON_CACHE_LOCK is held, so
        // title and icon come from the same entry.
        synchronized (IconCache.S_ICON_CACHE_LOCK) {
            BaseIconCache.CacheEntry entry = cacheLocked(launcherActivityInfo.getComponentName(),
                    launcherActivityInfo, labelCache, launcherActivityInfo.getUser());
            info.setTitle(entry.title);
            // Bit 0 of flags picks the test: when set, removability is judged by the package name
            // alone; when clear, by the whole ShortcutInfo. For example, flags 3 uses the package
            // check and flags 2 the ShortcutInfo check.
            if ((flags & 1) != 0
                    ? shouldAddIconAsBadge(info.getInfoPackageName())
                    : shouldAddIconAsBadge(info)) {
                info.setIcon(addIconAsBadge(entry.icon));
            } else {
                info.setIcon(entry.icon);
            }
        }
    }

    @Override
    public Bitmap getIcon(Intent intent, UserHandleCompat user) {
        if (intent == null || user == null) {
            // With no intent or no user there is nothing to resolve, so the user's default icon is
            // returned unbadged.
            return getDefaultIcon(user);
        }
        Bitmap icon = super.getIcon(intent, user);
        // Only an intent with an explicit component can be badged; an implicit intent keeps the
        // parent's icon.
        if (intent.getComponent() != null && shouldAddIconAsBadge(intent.getComponent().getPackageName())) {
            icon = addIconAsBadge(icon);
        }
        return icon;
    }

    @Override
    public Bitmap getIcon(ComponentName componentName,
            LauncherActivityInfoCompat info, Map<Object, CharSequence> labelCache) {
        if (info == null || componentName == null) {
            return null;
        }
        Bitmap icon = super.getIcon(componentName, info, labelCache);
        if (shouldAddIconAsBadge(componentName.getPackageName())) {
            icon = LauncherIcons.addIconAsBadge(mContext, icon);
        }

        return icon;
    }

    /**
     * get the icon for task(Recents UI) ui
     *
     * @param intent intent
     * @param task task
     * @return optional bitmap
     */
    @Override
    public Optional<Bitmap> getIconForTaskHeader(Intent intent, Task task) {
        if (task == null || task.key == null) {
            return Optional.empty();
        }

        // The task's userId is turned into a UserHandleCompat first because every later source,
        // including the default icon, is looked up per user.
        UserInfoCache userInfoCache = UserInfoCache.getInstance();
        UserHandleCompat userHandleCompat = UserHandleCompat.fromUser(
                userInfoCache.getUserHandle(task.key.userId));

        // No intent, fall back to the default icon
        if (intent == null) {
            return Optional.ofNullable(getDefaultIcon(userHandleCompat));
        }

        // 1. Get the shortcut info according to the component
        ComponentName component = intent.getComponent();
        // With no active launcher instance the model is null, the shortcut stays null and step 3
        // is skipped.
        LauncherModel model = LauncherApplication.getActiveInstance() == null ? null :
                LauncherApplication.getActiveInstance().getModel();
        ShortcutInfo shortcutInfo = null;
        if (model != null) {
            shortcutInfo = (ShortcutInfo)
                model.getShortcutInfoForTaskHeader(component, userHandleCompat, false).orElse(null);
        }

        // 2. Icon from the removable icon pack have badge, return it
        String pkg = component == null ? null : component.getPackageName();
        // A removable package is answered through getIcon(Intent, UserHandleCompat), which adds
        // the badge, so the shortcut fetched above is not used for it.
        if (shouldAddIconAsBadge(pkg)) {
            return Optional.ofNullable(getIcon(intent, userHandleCompat));
        }

        // 3. Get icon from shortcut memory cache
        if (shortcutInfo != null) {
            // Trust-space, clone or protected apps get the icon with a bottom mark; the rest take
            // what getIconFromIconCacheFirst returns for the shortcut.
            if (shortcutInfo.isTrustSpaceApp || shortcutInfo.isCloneApp
                    || TrustSpaceAppManager.isIntentProtectedApp(pkg)) {
                return Optional.ofNullable(
                        BadgeUtils.getIconWithBottomMark(shortcutInfo, false));
            } else {
                return Optional.ofNullable(
                        Utilities.getIconFromIconCacheFirst(shortcutInfo));
            }
        }

        // 4. Get icon from the system icon cache
        IconCache iconCache = LauncherApplication.getActiveInstance() == null ? null :
                LauncherApplication.getActiveInstance().getIconCache();
        // Reached only when the model gave no shortcut; a new ShortcutInfo is built from the
        // resolved activity so BadgeUtils can combine it with the task's own icon. If resolution
        // fails, control drops to the last step.
        if (iconCache != null && isNeedAddBottomMark(userHandleCompat, pkg)) {
            LauncherActivityInfoCompat launcherActivityInfoCompat =
                    mLauncherApps.resolveActivity(intent, userHandleCompat);
            if (launcherActivityInfoCompat != null) {
                shortcutInfo = new ShortcutInfo(launcherActivityInfoCompat, userHandleCompat,
                        iconCache, null);
                shortcutInfo.isTrustSpaceApp = TrustSpaceAppManager.isIntentProtectedApp(pkg);
                return Optional.ofNullable(
                        BadgeUtils.getIconWithBottomMark(shortcutInfo, task.icon,
                                Launcher.getLauncher(), false));
            }
        }

        // 5. If never find the icon
        Logger.info("IconCacheAdapter", String.format(Locale.ENGLISH,
                "getIconForTaskHeader packageName=%s", pkg));
        // Last resort after logging the package: the plain intent lookup, which also covers a null
        // component.
        return Optional.ofNullable(getIcon(intent, userHandleCompat));
    }

    @Override
    protected void applyCacheEntry(BaseIconCache.CacheEntry entry, ShortcutInfo info) {
        // A user is required because the default-icon branch below reads info.mUser.
        if (entry == null || info == null || info.mUser == null) {
            return;
        }
        info.setTitle(DataProcessUtil.trim(entry.title));
        if (entry.icon != null) {
            if (shouldAddIconAsBadge(info)) {
                info.setIcon(addIconAsBadge(entry.icon));
            } else {
                info.setIcon(entry.icon);
            }
        } else {
            // An entry without a bitmap falls back to the user's default icon, applied through
            // applyFromBitmapInfo rather than setIcon.
            info.applyFromBitmapInfo(getDefaultIcon(info.mUser.getUser()));
        }
    }

    private boolean shouldAddIconAsBadge(String pkg) {
        // A null or empty package is never removable; the check stops before RemovableIconManager
        // is consulted.
        return !TextUtils.isEmpty(pkg) && RemovableIconManager.getInstance(mContext).isRemovable(pkg, 0);
    }

    private boolean shouldAddIconAsBadge(ShortcutInfo info) {
        return info != null && RemovableIconManager.getInstance(mContext).isRemovable(info);
    }

    private Bitmap addIconAsBadge(Bitmap icon) {
        // A null bitmap comes back as null instead of being handed to LauncherIcons.
        return icon != null ? LauncherIcons.addIconAsBadge(mContext, icon) : icon;
    }
}
