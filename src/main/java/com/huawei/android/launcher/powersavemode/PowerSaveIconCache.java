/*
 * Caches one icon bitmap and one label per ComponentName for power-save items, filling each entry
 * from the package manager on its first lookup. getIcon and getTitleAndIcon both go through
 * cacheLocked while holding the map's lock. cacheLocked creates an entry only on a miss and
 * otherwise returns the stored one until remove or flush drops it. Icons load at the display
 * density read at construction, with failures falling back to the system default app icon.
 * Unresolvable intents get a shared default bitmap built on first need.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.HashMap;
import java.util.Map;

public class PowerSaveIconCache {
    private static final String TAG = "PowerSaveIconCache";

    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;
    /**
     * Icon resources are fetched for this density.
     */
    private int mIconDpi;
    private final LauncherApplication mContext;
    private final PackageManager mPackageManager;
    /**
     * Every method that touches the map synchronizes on the map itself.
     */
    private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>(
            INITIAL_ICON_CACHE_CAPACITY);
    /**
     * Built lazily; isDefaultIcon compares against this exact instance.
     */
    private Bitmap mDefaultIcon;

    public PowerSaveIconCache(LauncherApplication app) {
        mContext = app;
        mPackageManager = app.getPackageManager();
        mIconDpi = app.getResources().getDisplayMetrics().densityDpi;
    }

    private Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * A missing resource and a null drawable both fall back to the system default icon.
     */
    private Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable drawable = null;

        try {
            drawable = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            drawable = null; // NOPMD
        }

        return (drawable != null) ? drawable : getFullResDefaultActivityIcon();
    }

    private Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    private Drawable getFullResIcon(ActivityInfo info) {
        Resources resources = null;

        try {
            // If the app's resources cannot be loaded, or the activity has no icon resource (id
            // 0), the system default icon is used.
            resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "getFullResIcon exception.");
        }

        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }

        return getFullResDefaultActivityIcon();
    }

    private Bitmap makeDefaultIcon() {
        Drawable drawable = getFullResDefaultActivityIcon();
        // Intrinsic sizes are -1 for drawables without a size, so each side is clamped to at least
        // one pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        drawable.draw(canvas);
        return icon;
    }

    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            mCache.remove(componentName);
        }
    }

    /**
     * A null intent, an intent that does not resolve, or one without an explicit component all
     * return the shared default bitmap.
     */
    public Bitmap getIcon(Intent intent) {
        if (intent == null) {
            if (mDefaultIcon == null) {
                mDefaultIcon = makeDefaultIcon();
            }
            return mDefaultIcon;
        }

        synchronized (mCache) {
            final ResolveInfo resolveInfo = LauncherPackageManager.resolveActivity(intent, mPackageManager,
                    PackageManager.GET_META_DATA);
            final ComponentName component = intent.getComponent();

            if (resolveInfo == null || component == null) {
                if (mDefaultIcon == null) {
                    mDefaultIcon = makeDefaultIcon();
                }
                return mDefaultIcon;
            }

            // The cache key is the intent's component, while the icon and label come from the
            // resolved activity.
            CacheEntry entry = cacheLocked(component, resolveInfo, null);
            return entry.icon;
        }
    }

    public boolean isDefaultIcon(Bitmap icon) {
        // Building the default here keeps the identity check aligned with the instance getIcon
        // returns.
        if (mDefaultIcon == null) {
            mDefaultIcon = makeDefaultIcon();
        }
        // Reference equality: only the shared default bitmap matches, not another bitmap drawn
        // from the same icon.
        return mDefaultIcon == icon;
    }

    /**
     * labelCache may be null, in which case labels are always read from the package manager on a
     * miss.
     */
    public void getTitleAndIcon(PowerSaveItemInfo item, ResolveInfo resolveInfo,
            Map<Object, CharSequence> labelCache) {
        if (item == null) {
            return;
        }

        synchronized (mCache) {
            CacheEntry entry = cacheLocked(item.componentName, resolveInfo, labelCache);
            item.setIcon(entry.icon);
            item.setTitle(entry.title);
        }
    }

    private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info,
            Map<Object, CharSequence> labelCache) {
        // Callers hold mCache for the whole call, so no other thread sees an entry that is stored
        // but not yet filled.
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            mCache.put(componentName, entry);

            // The label cache is keyed by the resolved activity's component, which may differ from
            // the map key. A hit skips the label lookup, and a miss stores the new label for later
            // calls.
            ComponentName key = PackageManagerHelper.getComponentNameFromResolveInfo(info);
            if (labelCache != null && labelCache.containsKey(key)) {
                entry.title = labelCache.get(key).toString();
            } else {
                entry.title = GetOemName.getOemName(info, mPackageManager);
                if (labelCache != null) {
                    labelCache.put(key, entry.title);
                }
            }

            // A cached entry keeps this icon even if later calls pass a different ResolveInfo;
            // only remove or flush reloads it.
            Drawable fulldrawable = getFullResIcon(info);
            entry.icon = Utilities.createIconBitmap(fulldrawable, mContext);
        }
        return entry;
    }

    /**
     * Drops every entry, so each component's next lookup reloads its label and icon; the default
     * icon is kept.
     */
    public void flush() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Holder returned by cacheLocked; both fields are filled once, when the entry is created.
     */
    public static class CacheEntry {
        public Bitmap icon;
        public String title;
    }
}
