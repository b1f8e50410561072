/*
 * Caches launcher activity titles and icons per component and user on top of BaseIconCache, and
 * adds lookups by intent, clone-app handling, a recent-task header icon path and a title and icon
 * override read from an stk content provider. Most lookups resolve an Intent to a
 * LauncherActivityInfoCompat through mLauncherApps, then call cacheLocked under the static
 * S_ICON_CACHE_LOCK. cacheLocked asks the base cache through a LauncherActivityCachingLogic and
 * then lays the stk title and icon over the entry it gets back. Clone-app lookups rewrite the
 * caller's Intent component for the duration of the call. The constructor registers the instance
 * as the static singleton returned by getInstace and computes mIconDpi before any icon is built.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.icons.cache.LauncherActivityCachingLogic;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.quickstep.util.InstantAppResolver;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.iconloader.icons.BaseIconFactory;
import com.huawei.launcher.iconloader.icons.BitmapInfo;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;
import com.huawei.launcher.iconloader.icons.cache.CachingLogic;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Instance methods marked synchronized lock on the instance, while the cacheLocked calls in
 * unsynchronized methods lock on S_ICON_CACHE_LOCK, so a caller must hold the monitor that its
 * path uses.
 */
public class IconCache extends BaseIconCache {

    /**
     * Static monitor shared by every instance; it guards the cacheLocked calls made from
     * unsynchronized methods and the get-or-create step in changeStkNameAndIcon.
     */
    protected static final Object S_ICON_CACHE_LOCK = new Object();
    /**
     * Queried by getStkNameAndIcon with a selection on the "classname" column; only the first
     * matching row is read.
     */
    private static final Uri STK_PROVIDER_URI = Uri.parse("content://com.android.stk.stkcontentprovider/status");
    /**
     * Set by the constructor, so it holds whichever instance was built last; reCreate leaves it
     * unchanged.
     */
    static IconCache sIconCache;

    /**
     * Caching logic passed to the base cache by cacheLocked, by the supplier-based getTitleAndIcon
     * and by updateIconsForPkg; refreshAllAppsIconCache builds its own instead of reusing this
     * one.
     */
    private CachingLogic<LauncherActivityInfoCompat> mLauncherActivityInfoCachingLogic;
    private UserManagerCompat mUserManager;

    private InstantAppResolver mInstantAppResolver;
    protected LauncherAppsCompat mLauncherApps;

    public IconCache(Context context) {
        // Opens the icon database "app_icons.db" and hands the base cache the model's worker
        // looper, which mWorkerHandler later posts to.
        super(context, "app_icons.db", LauncherModel.getWorkerLooper(), 0, true);
        // The singleton is registered before init runs, so the instance is published before its
        // collaborators and mIconDpi are set.
        IconCache.setIconCache(this);
        init(context);
    }

    /**
     * Wires the collaborators from mContext and picks mIconDpi; reCreate calls it again, so every
     * field it sets must be safe to overwrite.
     */
    private void init(Context context) {
        mLauncherActivityInfoCachingLogic = new LauncherActivityCachingLogic(this);
        mUserManager = UserManagerCompat.getInstance(mContext);
        mInstantAppResolver = InstantAppResolver.newInstance(mContext);
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // On a large screen the icon density is raised one step: 120 gives 160, 160 gives 240 and
        // 240 gives 320, while 320 and 213 keep their value. For example, a large screen at 160
        // dpi loads icons at 240 dpi; any other density, or a screen that is not large, uses the
        // display density as is.
        if (LauncherApplication.isScreenLarge()) {
            if (density == 120) {
                mIconDpi = 160;
            } else if (density == 160) {
                mIconDpi = 240;
            } else if (density == 240) {
                mIconDpi = 320;
            } else if (density == 320) {
                mIconDpi = 320;
            } else if (density == 213) {
                mIconDpi = 213;
            } else {
                mIconDpi = context.getResources().getDisplayMetrics().densityDpi;
            }
        } else {
            mIconDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        // A system property can override the computed density; when the property is not set,
        // getInt returns the computed value, so nothing changes.
        mIconDpi = SystemPropertiesEx.getInt("ro.huawei.launcher_icon_res", mIconDpi);
    }

    /**
     * Clears the in-memory cache first and then reruns init, so the icon density is recomputed
     * from the new context's display metrics.
     */
    public void reCreate(Context context) {
        initMemCache(true);
        init(context);
    }

    /**
     * Returns null for a null user instead of a bitmap, and unwraps the base BitmapInfo to its
     * Bitmap.
     */
    public Bitmap getDefaultIcon(UserHandleCompat user) {
        if (user == null) {
            return null;
        }
        BitmapInfo icon = super.getDefaultIcon(user.getUser());
        Logger.info("Launcher.IconCache ", "getDefaultIcon");
        return icon != null ? icon.icon : null;
    }

    /**
     * The density chosen in init drives the resolution of the fallback drawable.
     */
    public Drawable getFullResDefaultActivityIcon() {
        return BaseIconFactory.getFullResDefaultActivityIcon(mIconDpi);
    }

    /**
     * Hook for the base cache; the serial number is looked up through UserInfoCache instead of the
     * user manager directly.
     */
    protected long getSerialNumberForUser(UserHandle user) {
        return UserInfoCache.getInstance().getUserSerialNumber(mUserManager, UserHandleCompat.fromUser(user));
    }

    protected boolean isInstantApp(ApplicationInfo applicationInfo) {
        return mInstantAppResolver.isInstantApp(applicationInfo);
    }

    protected BaseIconFactory getIconFactory() {
        return LauncherIcons.obtain(mContext);
    }

    /**
     * Falls back to the default activity icon when the package's resources cannot be loaded or the
     * activity declares no icon resource (id 0).
     */
    private Drawable getFullResIcon(ResolveInfo resolveInfo) {
        Resources resources = null;
        try {
            resources = mPackageManager.getResourcesForApplication(resolveInfo.activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            /// M: catch not found exception
        }
        if (resources != null) {
            int iconId = resolveInfo.activityInfo.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    /**
     * The drawable from the overload above is badged for the given user by the package manager.
     */
    public Drawable getFullResIcon(ResolveInfo resolveInfo, UserHandle user) {
        Drawable dr = getFullResIcon(resolveInfo);
        return mPackageManager.getUserBadgedIcon(dr, user);
    }

    /**
     * Builds the per-user default icon: the full-resolution default drawable is badged for the
     * user, then rasterized with Utilities.createIconBitmap against the active application.
     */
    protected BitmapInfo makeDefaultIcon(UserHandle user) {
        Drawable unbadged = getFullResDefaultActivityIcon();
        return BitmapInfo.fromBitmap(Utilities.createIconBitmap(mUserManager.getBadgedDrawableForUser(unbadged,
            UserHandleCompat.fromUser(user)), LauncherApplication.getActiveInstance(), 1));
    }

    /**
     * A null user is ignored, so nothing is removed.
     */
    public void remove(ComponentName componentName, UserHandleCompat user) {
        Optional.ofNullable(user)
                .ifPresent(u -> remove(componentName, user.getUser()));
    }

    /**
     * Clears only the two in-memory maps, the entry cache and the per-user default icons; it holds
     * the instance monitor, not S_ICON_CACHE_LOCK.
     */
    public synchronized void flush() {
        mCache.clear();
        mDefaultIcons.clear();
    }

    public void getTitleAndIcon(ShortcutInfo shortcutInfo, LauncherActivityInfoCompat info,
                                Map<Object, CharSequence> labelCache) {
        // Delegates with flags 0, so no subclass flag behaviour is requested.
        getTitleAndIcon(shortcutInfo, info, labelCache, 0);
    }

    /**
     * The flags are for subclasses: IconCacheAdapter checks removability by package name when flag 1 is set.
     */
    public void getTitleAndIcon(ShortcutInfo shortcutInfo, LauncherActivityInfoCompat info,
                                Map<Object, CharSequence> labelCache, int flags) {
        // Missing input returns silently and leaves the shortcut untouched.
        if (info == null || shortcutInfo == null) {
            return;
        }
        CacheEntry cacheEntry;
        synchronized (S_ICON_CACHE_LOCK) {
            // Fetches the entry, loading and caching it on a miss, with the stk overlay applied by
            // the cacheLocked override below.
            cacheEntry = cacheLocked(info.getComponentName(),
                    info, labelCache, info.getUser());
        }
        shortcutInfo.setTitle(cacheEntry.title);
        shortcutInfo.setIcon(cacheEntry.icon);
    }

    /**
     * Works the other way round from getTitleAndIcon: the shortcut's current title and icon are
     * written into the in-memory entry, so later cache hits return them.
     */
    public void refreshTitleAndIcon(ShortcutInfo shortcutInfo, LauncherActivityInfoCompat info,
                                Map<Object, CharSequence> labelCache) {
        if (info == null || shortcutInfo == null) {
            return;
        }
        CacheEntry cacheEntry;
        synchronized (S_ICON_CACHE_LOCK) {
            // The entry must exist before it is overwritten, so cacheLocked creates it on a miss
            // first.
            cacheEntry = cacheLocked(info.getComponentName(),
                    info, labelCache, info.getUser());
        }
        cacheEntry.title = shortcutInfo.getTitle();
        cacheEntry.icon = shortcutInfo.mIcon;
    }

    /**
     * Loads title and icon on the worker thread; a shortcut without target component gets the default icon.
     */
    public synchronized void getTitleAndIcon(ShortcutInfo info, boolean useLowResIcon) {
        // Returns at once on null input.
        if (info == null) {
            /// M: invalid target info is null.
            return;
        }

        // Without a target component there is nothing to resolve, so the default icon and an empty
        // title are applied right away on the calling thread.
        if (info.getTargetComponent() == null) {
            info.applyFromBitmapInfo(getDefaultIcon(info.mUser.getUser()));
            info.setTitle("");
        } else {
            Logger.dbg("Launcher.IconCache ", "getTitleAndIcon");
            // The lookup runs later on the worker thread, so the caller returns before the
            // shortcut has its title and icon.
            mWorkerHandler.post(new TaskWrapper(() -> {
                // The intent is read when the task runs, not when it is posted.
                final Intent intent = info.getIntent();
                getTitleAndIcon(info, () -> {
                    // The supplier resolves the activity afresh each time get() is called, and
                    // this path calls get() a second time for the stk overlay.
                    return mLauncherApps.resolveActivity(intent, info.mUser);
                }, useLowResIcon);
            }, "IconCache.getTitleAndIcon"));
        }
    }

    private synchronized void getTitleAndIcon(ShortcutInfo info, Supplier<LauncherActivityInfoCompat> activityInfo,
                                              boolean useLowResIcon) {
        // Shortcuts without a user are skipped because the cache key needs one.
        if (info.mUser == null) {
            return;
        }
        // Looks the component up in the base cache with the launcher-activity caching logic;
        // useLowResIcon is passed through to choose the icon quality.
        CacheEntry entry = cacheLocked(info.getTargetComponent(), info.mUser.getUser(), activityInfo,
            mLauncherActivityInfoCachingLogic, true, useLowResIcon);
        ///M: Change stk name and icon
        changeStkNameAndIcon(mContext, info.getTargetComponent(), info, activityInfo.get(),
            new HashMap<>(1), info.mUser);
        // Applied last, so the shortcut ends up with the title and icon held by the entry,
        // trimmed, or with the default icon when the entry has no icon.
        applyCacheEntry(entry, info);
    }

    public CharSequence getTitle(Intent intent, UserHandleCompat user) {
        if ((null == intent) || (user == null)) {
            return "";
        }
        ComponentName cn = intent.getComponent();
        ComponentName originalCn = cn;
        boolean isCloneApp = false;

        // For clone apps the real class is put into the intent so the activity resolves. The
        // caller's intent is changed during the call and restored before it returns.
        if (CloneAppManager.isCloneFlag(intent)) {
            isCloneApp = true;
            cn = CloneAppManager.replaceRealClassInComponent(cn);
        }
        // Also runs for non-clone intents, where it sets the same component again.
        intent.setComponent(cn);
        LauncherActivityInfoCompat info = mLauncherApps.resolveActivity(intent, user);
        // An unresolvable intent or a null component gives an empty title rather than null.
        if (info == null || cn == null) {
            if (isCloneApp) {
                intent.setComponent(originalCn);
            }
            return "";
        }
        CacheEntry entry;
        synchronized (S_ICON_CACHE_LOCK) {
            // No label cache is passed, so the stk overlay updates only the entry.
            entry = cacheLocked(cn, info, null, user);
        }
        // EvilAppHelper may swap the cached title; for clone apps the rewritten component is the
        // one it checks.
        CharSequence sequence = EvilAppHelper.getFixTitleIfNeed(intent.getComponent(), entry.title);
        if (isCloneApp) {
            intent.setComponent(originalCn);
        }
        return sequence;
    }

    public Bitmap getIcon(Intent intent, UserHandleCompat user) {
        // With a null user getDefaultIcon returns null, so this path can return null.
        if ((null == intent) || (user == null)) {
            Logger.warn("Launcher.IconCache ", "get DefaultIcon by intent or user is null !");
            return getDefaultIcon(user);
        }
        ComponentName cn = intent.getComponent();
        ComponentName originalCn = cn;
        boolean isCloneApp = false;
        CacheEntry entry;
        // Clone apps are detected here by component through the CloneAppManager instance, not by
        // the intent flag that getTitle checks.
        if (CloneAppManager.getInstance().isCloneApp(cn)) {
            isCloneApp = true;
            cn = CloneAppManager.replaceRealClassInComponent(cn);
            intent.setComponent(cn);
        }
        synchronized (S_ICON_CACHE_LOCK) {
            // A cache-only lookup comes first, so a cached entry avoids resolving the activity.
            entry = getEntryCache(intent.getComponent(), user.getUser(), false);
        }
        if (entry != null) {
            // A cached entry still gets the stk overlay, with no label cache to update.
            changeStkNameAndIcon(mContext, intent.getComponent(), entry, null);
        } else {
            LauncherActivityInfoCompat launcherActInfo = mLauncherApps.resolveActivity(intent, user);
            // The rewritten component is restored before the default icon is returned, the same as
            // on the success path.
            if (launcherActInfo == null || intent.getComponent() == null) {
                Logger.warn("Launcher.IconCache ", "get DefaultIcon by launcherActInfo or component is null !");
                if (isCloneApp) {
                    intent.setComponent(originalCn);
                }
                return getDefaultIcon(user);
            }
            synchronized (S_ICON_CACHE_LOCK) {
                entry = cacheLocked(intent.getComponent(), launcherActInfo, null, user);
            }
        }
        // EvilAppHelper may replace the cached icon before it is returned.
        Bitmap bitmap = EvilAppHelper.getFixIconIfNeed(intent.getComponent(), entry.icon);
        if (isCloneApp) {
            intent.setComponent(originalCn);
        }
        return bitmap;
    }

    public Bitmap getIcon(ComponentName componentName, LauncherActivityInfoCompat info,
                          Map<Object, CharSequence> labelCache) {
        // The null checks run inside the lock; the entry is keyed by the given component but
        // loaded for info's user.
        synchronized (S_ICON_CACHE_LOCK) {
            if (info == null || componentName == null) {
                return null;
            }
            CacheEntry entry = cacheLocked(componentName, info, labelCache, info.getUser());
            return entry.icon;
        }
    }

    private Bitmap getIconWithNoDefaultIcon(Intent intent, UserHandleCompat user,
                                          LauncherActivityInfoCompat launcherActInfo) {
        // Unlike getIcon, there is no default-icon fallback and no resolving here: the caller's
        // resolved activity info is used, and a null icon in the entry comes back as null.
        if ((null == intent) || (launcherActInfo == null)) {
            return null;
        }
        BitmapInfo entry;
        ComponentName cn = intent.getComponent();
        ComponentName originalCn = cn;
        boolean isCloneApp = false;
        if (CloneAppManager.getInstance().isCloneApp(cn)) {
            isCloneApp = true;
            cn = CloneAppManager.replaceRealClassInComponent(cn);
            intent.setComponent(cn);
        }
        synchronized (S_ICON_CACHE_LOCK) {
            entry = cacheLocked(intent.getComponent(), launcherActInfo, null, user);
        }
        if (isCloneApp) {
            intent.setComponent(originalCn);
        }
        return entry.icon;
    }

    /**
     * Tries four sources in order, going on only while GraphicUtil.isBitmapLegal rejects the
     * current result: the cache through the resolved activity info, icons already on the desktop,
     * a fresh bitmap from the package manager, and finally the current user's default icon.
     */
    public Bitmap getXiaoYiIcon(RecommendAppInfo info) {
        if (info == null ||
            info.mIntent == null) {
            /// M: invalid target info is null.
            Logger.warn("Launcher.IconCache ", "getXiaoYiIcon failed, info or intent is null");
            return null;
        }
        Intent intent = info.mIntent;
        Bitmap icon = getIconWithNoDefaultIcon(intent, UserHandleCompat.myUserHandle(),
            info.getResolveActivityInfo());
        if (!GraphicUtil.isBitmapLegal(icon)) {
            icon = getAppIconFromIconOnDesktop(intent);
        }
        if (!GraphicUtil.isBitmapLegal(icon)) {
            Logger.info("Launcher.IconCache ", "getXiaoYiIcon failed from desktop, get Icon from pms");
            icon = getAppIconFromPms(intent);
        }
        if (!GraphicUtil.isBitmapLegal(icon)) {
            // Only the log message depends on the component; both branches fall back to the
            // default icon.
            if (intent.getComponent() == null) {
                Logger.info("Launcher.IconCache ", String.format("getXiaoYiIcon failed from pms component is null, "
                    + "get Icon from default"));
            } else {
                Logger.info("Launcher.IconCache ",
                    String.format("getXiaoYiIcon failed from pms, get Icon from default %s %s",
                    intent.getComponent().getPackageName(), intent.getComponent().getClassName()));
            }
            icon = getDefaultIcon(UserHandleCompat.myUserHandle());
        }
        return icon;
    }

    private Bitmap getAppIconFromIconOnDesktop(Intent intent) {
        if (intent == null ||
            intent.getComponent() == null) {
            return null;
        }
        // Returns null whenever the launcher, its model or the idle-app list is not available yet.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null ||
            launcher.getModel() == null ||
            launcher.getModel().getAllIdleAppsList() == null) {
            return null;
        }
        List<ShortcutInfo> shortcutInfoList = launcher.getModel().getAllIdleAppsList().getAllAppData();
        // The first shortcut whose target component equals the intent's component wins; null
        // entries are skipped.
        for (Object item : shortcutInfoList) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) item;
            if (shortcutInfo == null) {
                continue;
            }
            if (intent.getComponent().equals(shortcutInfo.getTargetComponent())) {
                return shortcutInfo.getIcon();
            }
        }
        return null;
    }

    /**
     * Builds a new bitmap from the activity's badged icon at this cache's icon density without
     * reading or writing the cache, always for the current user.
     */
    public Bitmap getAppIconFromPms(Intent intent) {
        if (intent == null ||
            LauncherApplication.getActiveInstance() == null) {
            return null;
        }
        Bitmap drawOnIcon = null;
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        LauncherActivityInfoCompat launcherActInfo = LauncherAppsCompat.getInstance(launcherApplication)
            .resolveActivity(intent, UserHandleCompat.myUserHandle());
        if (launcherActInfo != null) {
            // Without an icon cache on the application there is no density to ask for, so null is
            // returned.
            if (launcherApplication.getIconCache() != null) {
                Drawable launcherIcon = launcherActInfo.getBadgedIcon(launcherApplication.getIconCache().getIconDpi());
                drawOnIcon = Utilities.createIconBitmap(launcherIcon, launcherApplication);
            }
        }
        return drawOnIcon;
    }

    /**
     * Returns the icon for a recent task header, with a bottom mark for clone and protected apps.
     */
    public Optional<Bitmap> getIconForTaskHeader(Intent intent, Task task) {
        // Returns empty only for a missing task or task key; every other path wraps a possibly
        // null bitmap.
        if (task == null ||
            task.key == null) {
            return Optional.empty();
        }

        // The user comes from the task's user id, not from the intent.
        UserHandleCompat user = UserHandleCompat.fromUser(UserInfoCache.getInstance()
            .getUserHandle(task.key.userId));
        if (intent == null) {
            return Optional.ofNullable(getDefaultIcon(user));
        }

        ComponentName component = intent.getComponent();
        LauncherModel launcherModel = LauncherApplication.getActiveInstance().getModel();

        // A shortcut already in the model is preferred, because it carries the clone and protected
        // flags that decide the bottom mark.
        ShortcutInfo shortcutInfo = launcherModel != null ? launcherModel.getShortcutInfoForTaskHeader
            (component, user, false).orElse(null) : null;

        String packageName = component == null ? null : component.getPackageName();
        if (shortcutInfo != null) {
            // Any one of the four conditions draws the icon with a bottom mark; otherwise the
            // shortcut's icon is taken from the icon cache first.
            if (shortcutInfo.isTrustSpaceApp ||
                shortcutInfo.isCloneApp ||
                TrustSpaceAppManager.isIntentProtectedApp(packageName) ||
                shortcutInfo.isApplicationIconForDandelion()) {
                return Optional.ofNullable(BadgeUtils.getIconWithBottomMark(shortcutInfo, false));
            }
            return Optional.ofNullable(IconBitmapUtils.getIconFromIconCacheFirst(shortcutInfo));
        }
        IconCache iconCache = LauncherApplication.getActiveInstance() == null
            ? null : LauncherApplication.getActiveInstance().getIconCache();
        // With no shortcut in the model, a clone or protected package gets a temporary
        // ShortcutInfo so that the mark can be drawn on the task's own icon.
        if (iconCache != null
            && isNeedAddBottomMark(user, packageName)) {
            LauncherActivityInfoCompat info = mLauncherApps.resolveActivity(intent, user);
            if (info != null) {
                shortcutInfo = new ShortcutInfo(info, user, iconCache, null);
                shortcutInfo.isTrustSpaceApp = TrustSpaceAppManager.isIntentProtectedApp(packageName);
                return Optional.ofNullable(BadgeUtils.getIconWithBottomMark(shortcutInfo,
                    task.icon, Launcher.getLauncher(), false));
            }
        }
        // Without a mark the plain intent lookup is used, including its default-icon fallback.
        Logger.info("Launcher.IconCache ", String.format(Locale.ENGLISH,
            "getIconForTaskHeader packageName=%s", packageName));
        return Optional.ofNullable(getIcon(intent, user));
    }

    /**
     * A null package never needs a mark; otherwise a clone package for that user or a protected
     * package does.
     */
    protected boolean isNeedAddBottomMark(UserHandleCompat user, String packageName) {
        return packageName != null &&
            (CloneAppManager.getInstance().isCloneAppByPkg(packageName, user)
                || TrustSpaceAppManager.isIntentProtectedApp(packageName));
    }

    public boolean isDefaultIcon(Bitmap icon, UserHandleCompat user) {
        // A null user gives false rather than comparing against a default icon.
        if (user == null) {
            return false;
        }

        return super.isDefaultIcon(icon, user.getUser());
    }

    /**
     * M: Huawei change function: change stk name and icon if sim applications.
     */
    protected CacheEntry cacheLocked(ComponentName componentName, LauncherActivityInfoCompat info,
                                     Map<Object, CharSequence> labelCache,
                                     UserHandleCompat user) {
        // A null user falls back to the current user. The base lookup always asks for the
        // full-resolution icon, and the supplier only hands over the activity info the caller
        // already resolved.
        if (user == null) {
            user = UserHandleCompat.myUserHandle();
        }
        CacheEntry entry = super.cacheLocked(componentName, user.getUser(), () -> info,
                mLauncherActivityInfoCachingLogic, true, false);

        ///M: Change stk name and icon
        changeStkNameAndIcon(mContext, componentName, entry, labelCache);
        return entry;
    }

    /**
     * Changes only the in-memory entry for this component and user; nothing is written to the icon
     * database here.
     */
    public void updateIcon(Intent intent, Bitmap icon, UserHandleCompat user) {
        if (intent == null ||
            icon == null ||
            user == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        ComponentKey key = new ComponentKey(component, user.getUser());
        CacheEntry entry = mCache.get(key);
        if (entry != null) {
            entry.icon = icon;
        } else {
            // On a miss, an entry is created only when the activity resolves and has a label, so
            // an unresolvable intent leaves the cache unchanged.
            LauncherActivityInfoCompat launcherActInfo = mLauncherApps.resolveActivity(intent, user);
            if (launcherActInfo != null && launcherActInfo.getLabel() != null) {
                entry = new CacheEntry();
                entry.icon = icon;
                entry.title = launcherActInfo.getLabel().toString();
                mCache.put(key, entry);
            }
        }
    }

    /**
     * Removes only the in-memory entry; the next lookup rebuilds it through the caching logic.
     */
    public void clearIcon(Intent intent, UserHandleCompat user) {
        if (intent == null || user == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        ComponentKey key = new ComponentKey(component, user.getUser());
        mCache.remove(key);
    }

    /**
     * M: Huawei change function: change stk name and icon.
     */
    public void changeStkNameAndIcon(Context context, ComponentName componentName,
                                     ShortcutInfo shortcutInfo, LauncherActivityInfoCompat information,
                                     Map<Object, CharSequence> labelCache, UserHandleCompat user) {
        // Every argument must be non-null, including the label cache; then the overlay runs only
        // when SIM data reading is enabled and the package is com.android.stk.
        if (componentName == null || shortcutInfo == null || information == null || labelCache == null ||
            context == null || user == null) {
            return;
        }
        /**
         Show stk name and bitmap
          */
        if (!LauncherApplication.getActiveInstance().isReadDataFromSim()) {
            Logger.dbg("Launcher.IconCache ", " ro.config.hw_showSimName is false");
            return;
        }
        if (!"com.android.stk".equals(componentName.getPackageName())) {
            return;
        }
        CacheEntry entry;
        // Get-or-create runs under the static lock, but the provider query afterwards runs outside
        // it.
        synchronized (S_ICON_CACHE_LOCK) {
            ComponentKey key = new ComponentKey(componentName, user.getUser());
            entry = mCache.get(key);
            if (entry == null) {
                entry = cacheLocked(componentName, information, labelCache, user);
            }
        }
        getStkNameAndIcon(context, componentName, entry, labelCache);
        // The stk values are copied to the shortcut even when the provider had no row, in which
        // case the plain cached title and icon are applied.
        shortcutInfo.setTitle(entry.title);
        shortcutInfo.setIcon(entry.icon);
    }

    private void changeStkNameAndIcon(Context context, ComponentName componentName,
                                      CacheEntry cacheEntry, Map<Object, CharSequence> labelCache) {
        // Unlike the public overload, a null label cache is allowed here; only the stk title is
        // then not recorded.
        if (context == null || componentName == null || cacheEntry == null) {
            return;
        }
        /**
         Show stk name and bitmap
         */
        if (!LauncherApplication.getActiveInstance().isReadDataFromSim()) {
            Logger.dbg("Launcher.IconCache ", " ro.config.hw_showSimName is false");
            return;
        }
        if (!"com.android.stk".equals(componentName.getPackageName())) {
            return;
        }
        getStkNameAndIcon(context, componentName, cacheEntry, labelCache);
    }

    /**
     * Reads the stk title and icon for the component's class from the provider and writes them
     * into the entry. An unstable client is acquired so that a dead provider surfaces as an
     * exception instead of taking the caller down.
     */
    private void getStkNameAndIcon(Context context, ComponentName componentName,
                                   CacheEntry cacheEntry, Map<Object, CharSequence> labelCache) {
        Cursor cursor = null;
        Bitmap bitmap = null;
        String stkTitle = null;
        ContentProviderClient contentProviderClient = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            try {
                contentProviderClient = resolver.acquireUnstableContentProviderClient(STK_PROVIDER_URI);
                if (contentProviderClient != null) {
                    cursor = contentProviderClient.query(STK_PROVIDER_URI, null, "classname =?",
                        new String[] { componentName.getClassName() }, null);
                }
                // No provider, no cursor or no rows returns early; the finally block still closes
                // the resources, but the custom-icon flag and the entry are left as they were.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                if (cursor.moveToNext()) {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("bitmap"));
                    if (bytes != null) {
                        // BitmapFactory returns null for bytes it cannot decode, and the icon is
                        // then left unchanged.
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    stkTitle = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (SQLException ex) {
                // Failures are only logged; execution continues with whatever was read before the
                // exception.
                Logger.info("Launcher.IconCache ", ", getStkIcon failed.");
            } catch (IllegalStateException ex) {
                Logger.info("Launcher.IconCache ", ", getStkIcon IllegalStateException: " + ex.getMessage());
            } catch (DeadObjectException ex) {
                Logger.err("Launcher.IconCache ", "getStkNameAndIcon stk has died");
            } catch (RemoteException ex) {
                Logger.info("Launcher.IconCache ", "getStkIcon RemoteException.");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }

        // Records whether the provider supplied an icon, and only after a row was actually found.
        CustUtils.setExistStkCustomIcon(bitmap != null);
        setStkNameIcon(componentName, cacheEntry, labelCache, bitmap, stkTitle);
    }

    /**
     * Replaces the icon and title only with values that are present: a null bitmap keeps the
     * cached icon and an empty title keeps the cached title.
     */
    private void setStkNameIcon(ComponentName componentName, CacheEntry cacheEntry,
                                Map<Object, CharSequence> labelCache, Bitmap bitmap,
                                String stkTitle) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int dimension = (int) CellNumCalculator.getInstance(LauncherApplication.getActiveInstance())
                    .getIconSize(false);
            // Only the width is compared with the launcher icon size; for example, a
            // 144-pixel-wide bitmap with an icon size of 120 is scaled to 120 by 120, while one
            // already 120 wide is used as is.
            if (w != dimension) {
                cacheEntry.icon = Utilities.createScaledIconBitmap(bitmap, dimension, dimension);
            } else {
                cacheEntry.icon = bitmap;
            }
        }
        if (!TextUtils.isEmpty(stkTitle)) {
            cacheEntry.title = stkTitle;
            if (labelCache != null) {
                // The label cache is keyed by ComponentName, so later label lookups for this
                // component see the stk title.
                labelCache.put(componentName, stkTitle);
            }
        }
    }

    /**
     * Missing entry, shortcut or user leaves the shortcut untouched.
     */
    protected void applyCacheEntry(CacheEntry entry, ShortcutInfo info) {
        if (entry == null || info == null || info.mUser == null) {
            return;
        }

        info.setTitle(DataProcessUtil.trim(entry.title));
        // An entry without an icon gets the user's default icon instead of a null bitmap.
        info.applyFromBitmapInfo(entry.icon == null ? getDefaultIcon(info.mUser.getUser()) : entry);
    }

    /**
     * Drops every cached icon for the package and user, then re-adds one row per launcher activity
     * to both the database and the memory cache. Package info is fetched with
     * GET_UNINSTALLED_PACKAGES and may still be absent, in which case null is passed on.
     */
    public synchronized void updateIconsForPkg(String pkgName, UserHandleCompat user, boolean useLowResIcon) {
        if (user == null) {
            return;
        }
        removeIconsForPkg(pkgName, user.getUser());
        Optional<PackageInfo> pkgInfo = PackageManagerHelper.getPackageInfo(mPackageManager,
            pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        long userSerial = UserInfoCache.getInstance().getUserSerialNumber(mUserManager, user);
        List<LauncherActivityInfoCompat> infoList = mLauncherApps.getActivityList(pkgName, user);
        for (LauncherActivityInfoCompat info : infoList) {
            addIconToDBAndMemCache(info, mLauncherActivityInfoCachingLogic, pkgInfo.orElse(null),
                userSerial, useLowResIcon);
        }
    }

    public void updateIconsForPkg(String pkgName, UserHandleCompat user) {
        // Defaults to full-resolution icons.
        updateIconsForPkg(pkgName, user, false);
    }

    /**
     * Clears the framework resources icon cache for the package, not this class's caches; clone
     * apps are skipped.
     */
    public void removeResourceIconCache(Context context, UserAppPackage userAppPackage) {
        if (context == null || userAppPackage == null
                || TextUtils.isEmpty(userAppPackage.getPackageName())) {
            return;
        }
        Resources res = context.getResources();
        if (res == null) {
            return;
        }
        if (userAppPackage.isCloneApp()) {
            return;
        }
        Logger.info("Launcher.IconCache ", String.format(Locale.ENGLISH,
                "remove Resource IconCache, userAppPackage: %s", userAppPackage));
        ResourcesEx.removeIconCache(res, userAppPackage.getPackageName());
    }

    public void refreshAllAppsIconCache(LauncherApplication launcherApplication, IconCache iconCache) {
        if (iconCache == null) {
            Logger.info("Launcher.IconCache ", "refreshAllAppsIconCache error, iconCache is null");
            return;
        }
        // Each user profile is refreshed in turn through the base update handler with a new
        // caching logic.
        List<UserHandleCompat> users = UserManagerCompat.getInstance(launcherApplication).getUserProfiles();
        for (UserHandleCompat userId : users) {
            // the clone user is skipped unless the old clone app list is empty
            if (userId == null
                    || (CloneAppManager.getInstance().isCloneUser(userId)
                    && !CloneAppManager.getInstance().isOldCloneAppListEmpty())) {
                continue;
            }
            // A null package asks for every launcher activity of that user, and empty lists are
            // skipped.
            List activityList = LauncherAppsCompat.getInstance(launcherApplication).getActivityList(null, userId);
            if (CollectionUtil.isListEmpty(activityList)) {
                continue;
            }
            iconCache.getUpdateHandler().updateIcons(activityList,
                    new LauncherActivityCachingLogic(iconCache), null);
        }
    }

    /**
     * Like refreshTitleAndIcon it copies the shortcut's title and icon into the entry, and then
     * also persists them to the database. userAppPackage and the shortcut's title must be non-null
     * here because both are dereferenced.
     */
    public void handleOnComponentChanged(ShortcutInfo shortcutInfo,
            LauncherActivityInfoCompat information,
            Map<Object, CharSequence> labelCache, UserAppPackage userAppPackage) {
        if (information != null && shortcutInfo != null) {
            CacheEntry cacheEntry;
            synchronized (S_ICON_CACHE_LOCK) {
                cacheEntry = cacheLocked(information.getComponentName(),
                        information, labelCache, information.getUser());
            }
            cacheEntry.title = shortcutInfo.getTitle();
            cacheEntry.icon = shortcutInfo.mIcon;
            String packageName = information.getComponentName().getPackageName();
            Optional<PackageInfo> pi = PackageManagerHelper.getPackageInfo(mPackageManager, packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            UserHandleCompat user = userAppPackage.getUser();
            // The database row is keyed by the shortcut's componentName, while the entry above was
            // fetched by the resolved activity's component.
            addEvilAppIconAndTitleToDb(cacheEntry, cacheEntry.title.toString(), shortcutInfo.componentName,
                    pi.orElse(null), user.getUser());
        }
    }

    /**
     * Returns the instance registered by the latest constructor, or null before any IconCache has
     * been built.
     */
    public static IconCache getInstace() {
        return sIconCache;
    }

    private static void setIconCache(IconCache iconCache) {
        sIconCache = iconCache;
    }

    /**
     * Reflects the large-screen mapping and property override from init, and is used by
     * getAppIconFromPms when it asks for badged icons.
     */
    public int getIconDpi() {
        return mIconDpi;
    }
}
