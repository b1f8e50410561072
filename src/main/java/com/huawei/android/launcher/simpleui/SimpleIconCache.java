/*
 * Caches a title and icon bitmap for each launcher activity, keyed by component name, and builds
 * them on first request from the package manager. getIcon, getTitle and getTitleAndIcon all go
 * through cacheLocked while holding the lock on the map. In cacheLocked, the title comes from a
 * caller label cache, a fixed string for the simple folder class, or the OEM name lookup. The icon
 * comes from the activity's full-resolution drawable at the screen density. For the SIM toolkit
 * package, when SIM data reading is enabled, a content provider row can replace both. Missing
 * intents, components or resources fall back to a lazily built default bitmap or an empty title.
 */
package com.huawei.android.launcher.simpleui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.HashMap;

public class SimpleIconCache {

    private static final Canvas CANVAS = new Canvas();

    private static final String TAG = "Launcher.IconCache";

    static {
        CANVAS.setDrawFilter(new PaintFlagsDrawFilter(4, 2));
    }

    private static class CacheEntry {

        public Bitmap icon;

        public String title;
    }

    /**
     * Holds one entry per component and doubles as the lock for every read and write of the cache
     * and of mDefaultIcon.
     */
    private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>(
            50);

    private final PackageManager mPackageManager;

    private final LauncherApplication mContext;

    /**
     * The screen density, used to pick icon resources in getFullResIcon.
     */
    private int mIconDpi;

    private static final Uri STK_PROVIDER_URI = Uri
            .parse("content://com.android.stk.stkcontentprovider/status");

    /**
     * Built once on first use by fetchDefaultIcon. After that, isDefaultIcon can compare by
     * identity.
     */
    private Bitmap mDefaultIcon;

    public SimpleIconCache(LauncherApplication context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        mIconDpi = mContext.getResources().getDisplayMetrics().densityDpi;
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Falls back to the system default app icon when the resources are null, the id is not found,
     * or no drawable is returned.
     */
    public Drawable getFullResIcon(Resources resources, int iconId) {
        if (resources == null) {
            return getFullResDefaultActivityIcon();
        }
        Drawable d = null;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
        }
        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        return getFullResIcon(info.activityInfo);
    }

    /**
     * Uses the system default icon when the info is null, the application's resources cannot be
     * loaded, or the activity has no icon resource id.
     */
    public Drawable getFullResIcon(ActivityInfo info) {
        if (info == null) {
            Logger.warn(TAG, "getFullResIcon. Null info.");
            return getFullResDefaultActivityIcon();
        }

        Resources resources = null;
        try {
            resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "getFullResIcon getResourcesForApplication exception.");
        }

        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }

        return getFullResDefaultActivityIcon();
    }

    @SuppressLint( { "AvoidMax/Min" })
    private Bitmap makeDefaultIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        // Each side is at least 1 pixel, so a drawable with no intrinsic size still yields a valid
        // bitmap.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d
                .getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        // Detaches the bitmap from the temporary canvas before returning it.
        c.setBitmap(null);
        return b;
    }

    /**
     * Remove any records for the supplied ComponentName.
     */
    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            mCache.remove(componentName);
        }
    }

    public void flush() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Returns the default icon when the intent is null, does not resolve, or has no explicit
     * component. Otherwise it returns the cached or newly built icon.
     */
    public Bitmap getIcon(Intent intent) {
        if (intent == null) {
            return fetchDefaultIcon();
        }
        synchronized (mCache) {
            final ResolveInfo resolveInfo = LauncherPackageManager.resolveActivity(intent,
                    mPackageManager, PackageManager.GET_META_DATA);
            final ComponentName component = intent.getComponent();

            if (resolveInfo == null || component == null) {
                return fetchDefaultIcon();
            }

            CacheEntry entry = cacheLocked(component, resolveInfo, null);
            return entry.icon;
        }
    }

    private Bitmap fetchDefaultIcon() {
        synchronized (mCache) {
            if (mDefaultIcon == null) {
                mDefaultIcon = makeDefaultIcon();
            }
            return mDefaultIcon;
        }
    }

    /**
     * An identity check: only the exact bitmap from fetchDefaultIcon matches, not an equal-looking
     * copy.
     */
    public boolean isDefaultIcon(Bitmap icon) {
        return fetchDefaultIcon() == icon;
    }

    /**
     * Copies the cached title and icon into the given app info. The cache key is the app's
     * component name, not the one taken from the resolve info.
     */
    public void getTitleAndIcon(SimpleApplicationInfo application, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(application.componentName, info, labelCache);

            application.title = entry.title;
            application.mIcon = entry.icon;
        }
    }

    /**
     * Callers must hold the lock on mCache. An entry is built only once, and later calls return it
     * unchanged until remove or flush drops it.
     */
    private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();

            // The entry goes into the map before it is filled in. Because the caller holds the
            // lock, no other thread sees it half built.
            mCache.put(componentName, entry);

            // Label cache lookups use the component name derived from the resolve info, which can
            // differ from the key used for the map.
            final ComponentName componentNameByCloning = PackageManagerHelper
                    .getComponentNameFromResolveInfo(info);
            if (labelCache != null && labelCache.containsKey(componentNameByCloning)) {
                entry.title = labelCache.get(componentNameByCloning).toString();
            } else {
                if (SimpleFolder.CLASS_NAME.equals(componentNameByCloning.getClassName())) {
                    entry.title = mContext.getResources().getString(
                            R.string.home_mode_standard);
                } else {
                    entry.title = GetOemName.getOemName(info, mPackageManager);
                }

                // Stores the newly computed title, so later lookups with the same label cache skip
                // the OEM name lookup.
                if (labelCache != null) {
                    labelCache.put(componentNameByCloning, entry.title);
                }
            }
            final Drawable unbadgedIcon = getFullResIcon(info);
            entry.icon = SimpleUtilities.createIconBitmap(unbadgedIcon, mContext);
            // Runs after the default title and icon are set, so any SIM toolkit values override
            // them.
            changeSimpleStkNameAndIcon(mContext, componentNameByCloning, entry, labelCache);

        }
        return entry;
    }

    /**
     * Returns an empty title in the same cases where getIcon returns the default icon.
     */
    public CharSequence getTitle(Intent intent) {
        if (intent == null) {
            return "";
        }
        synchronized (mCache) {
            final ResolveInfo resolveInfo = LauncherPackageManager.resolveActivity(intent,
                    mPackageManager, PackageManager.GET_META_DATA);
            final ComponentName component = intent.getComponent();

            if (resolveInfo == null || component == null) {
                return "";
            }

            CacheEntry entry = cacheLocked(component, resolveInfo, null);
            return entry.title;
        }
    }

    private void changeSimpleStkNameAndIcon(Context context, ComponentName component,
            CacheEntry entry, HashMap<Object, CharSequence> labelCache) {
        // Only components in the SIM toolkit package, with SIM data reading enabled, go on to the
        // provider query.
        if (context == null || component == null || entry == null) {
            return;
        }
        if (!LauncherApplication.getActiveInstance().isReadDataFromSim()) {
            Logger.info("Launcher.IconCache", "ro.config.hw_showSimName is false");
            return;
        }
        if (!"com.android.stk".equals(component.getPackageName())) {
            return;
        }
        getStkNameAndIcon(context, component, entry, labelCache);
    }

    private void getStkNameAndIcon(Context context, ComponentName component, CacheEntry entry,
            HashMap<Object, CharSequence> labelCache) {

        ContentResolver resolver = context.getContentResolver();
        String classname = component.getClassName();
        Cursor cursor = null;
        String stkName = null;
        Bitmap stkIcon = null;
        ContentProviderClient client = null;
        try {

            // An unstable client is used so that a provider process that dies leads to an
            // exception here instead of affecting this process.
            client = resolver.acquireUnstableContentProviderClient(STK_PROVIDER_URI);
            if (client != null) {
                cursor = client.query(STK_PROVIDER_URI, null, "classname =?",
                        new String[] { classname }, null);
            }

            // Returning here still runs the finally block, which closes the resources, but it
            // skips the override, so the entry keeps its defaults.
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            // Only the first matching row is read: its "bitmap" blob becomes the icon and its
            // "value" column becomes the title.
            if (cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("bitmap"));
                if (bytes != null) {
                    stkIcon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                stkName = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (SQLException e) {
            Logger.info(TAG, ", getStkNameAndIcon Query failed.");
        } catch (IllegalStateException e) {
            Logger.info(TAG, ", getStkNameAndIcon IllegalStateException");
        } catch (DeadObjectException e) {
            Logger.err(TAG, "getStkNameAndIcon stk has died");
        } catch (RemoteException e) {
            Logger.info(TAG, "getStkNameAndIcon RemoteException.");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.close();
            }
        }
        // Reached after a read or a caught exception. In either case, null values leave the
        // corresponding entry field as it was.
        setStkNameIcon(component, entry, labelCache, stkIcon, stkName);
    }

    private void setStkNameIcon(ComponentName component, CacheEntry entry,
            HashMap<Object, CharSequence> labelCache, Bitmap stkIcon, String stkName) {

        if (stkIcon != null) {
            int iconWidth = stkIcon.getWidth();
            int iconSize = (int) CellNumCalculator.getInstance(
                    LauncherApplication.getActiveInstance()).getIconSize(false);

            // Only the width is compared with the launcher icon size. A mismatch rescales the
            // bitmap to a square of that size.
            if (iconWidth != iconSize) {
                entry.icon = Utilities.createScaledIconBitmap(stkIcon, iconSize, iconSize);
            } else {
                entry.icon = stkIcon;
            }
        }
        // An empty or null name keeps the existing title. A non-empty name also updates the label
        // cache under the component key.
        if (!TextUtils.isEmpty(stkName)) {
            entry.title = stkName;
            if (labelCache != null) {
                labelCache.put(component, stkName);
            }
        }
    }
}
