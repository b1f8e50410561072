package com.huawei.launcher.iconloader.icons.cache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.iconloader.icons.BaseIconFactory;
import com.huawei.launcher.iconloader.icons.BitmapInfo;
import com.huawei.launcher.iconloader.util.ComponentKey;
import com.huawei.launcher.iconloader.util.SQLiteCacheHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The app icons and labels, kept in memory and in a database ("icons" table) so that the home
 * screen shows them without asking the package manager again. An entry is made once, from the
 * activity through its caching logic, and dropped when its package changes.
 */
public abstract class BaseIconCache {
    private static final String TAG = "BaseIconCache";

    private static final int DB_VERSION = 2;

    static final String TABLE_NAME = "icons";

    static final String COLUMN_COMPONENT = "componentName";

    static final String COLUMN_USER = "profileId";

    static final String COLUMN_LAST_UPDATED = "lastUpdated";

    static final String COLUMN_ICON = "icon";

    static final String COLUMN_LABEL = "label";

    /** The languages and carrier (mcc, mnc) the label was read in: a label kept for others is made again. */
    static final String COLUMN_LOCALES = "locales";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_COMPONENT + " TEXT NOT NULL, "
            + COLUMN_USER + " INTEGER NOT NULL, "
            + COLUMN_LAST_UPDATED + " INTEGER NOT NULL DEFAULT 0, "
            + COLUMN_ICON + " BLOB, "
            + COLUMN_LABEL + " TEXT, "
            + COLUMN_LOCALES + " TEXT, "
            + "PRIMARY KEY (" + COLUMN_COMPONENT + ", " + COLUMN_USER + "))";

    /**
     * Main activities ("activity#package") whose icon is redrawn live, with the updater drawing it.
     */
    private static final Map<String, String> DYNAMIC_ICON_MAP = new HashMap<>(8);

    static {
        String updaters = "com.huawei.android.launcher.dynamicicon.";
        DYNAMIC_ICON_MAP.put("com.android.calendar.AllInOneActivity#com.huawei.calendar",
                updaters + "CalenderDynamicUpdater");
        DYNAMIC_ICON_MAP.put("com.android.calendar.AllInOneActivity#com.android.calendar",
                updaters + "CalenderDynamicUpdater");
        DYNAMIC_ICON_MAP.put("com.huawei.android.totemweather.WeatherHome#com.huawei.android.totemweather",
                updaters + "WeatherDynamicUpdater");
        DYNAMIC_ICON_MAP.put("com.android.deskclock.AlarmsMainActivity#com.huawei.deskclock",
                updaters + "ClockDynamicUpdater");
        DYNAMIC_ICON_MAP.put("com.android.deskclock.AlarmsMainActivity#com.android.deskclock",
                updaters + "ClockDynamicUpdater");
    }

    /**
     * An icon with its label.
     */
    public static class CacheEntry extends BitmapInfo {
        public CharSequence title = "";
    }

    protected final Context mContext;

    protected final PackageManager mPackageManager;

    protected final Handler mWorkerHandler;

    protected final Map<ComponentKey, CacheEntry> mCache = new ConcurrentHashMap<>();

    protected final Map<UserHandle, BitmapInfo> mDefaultIcons = new ConcurrentHashMap<>();

    protected int mIconDpi;

    private final boolean mIsInMemoryCache;

    private final SQLiteCacheHelper mIconDb;

    private final Set<ComponentKey> mNoCachedApps = ConcurrentHashMap.newKeySet();

    protected BaseIconCache(Context context, String dbFileName, Looper bgLooper, int iconDpi, boolean inMemoryCache) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mWorkerHandler = new Handler(bgLooper);
        mIconDpi = iconDpi;
        mIsInMemoryCache = inMemoryCache;
        mIconDb = new SQLiteCacheHelper(context, dbFileName, DB_VERSION, TABLE_NAME, CREATE_TABLE);
    }

    public static Map<String, String> getDynamicIconMap() {
        return DYNAMIC_ICON_MAP;
    }

    protected abstract long getSerialNumberForUser(UserHandle user);

    protected abstract BitmapInfo makeDefaultIcon(UserHandle user);

    public SQLiteCacheHelper getIconDb() {
        return mIconDb;
    }

    public IconCacheUpdateHandler getUpdateHandler() {
        return new IconCacheUpdateHandler(this);
    }

    /**
     * Drops the icons kept in memory; with clear, the default icons too.
     */
    public synchronized void initMemCache(boolean clear) {
        mCache.clear();
        if (clear) {
            mDefaultIcons.clear();
        }
    }

    public BitmapInfo getDefaultIcon(UserHandle user) {
        return mDefaultIcons.computeIfAbsent(user, this::makeDefaultIcon);
    }

    public synchronized boolean isDefaultIcon(Bitmap icon, UserHandle user) {
        BitmapInfo defaultIcon = mDefaultIcons.get(user);
        return defaultIcon != null && defaultIcon.icon == icon;
    }

    /**
     * The icon resource of an app at the cache's density, or the system's default app icon.
     */
    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable drawable = null;
        try {
            drawable = resources.getDrawableForDensity(iconId, mIconDpi, null);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "icon not found: " + iconId);
        }
        return drawable != null ? drawable : BaseIconFactory.getFullResDefaultActivityIcon(mIconDpi);
    }

    /**
     * Forgets the component's icon, in memory and in the database.
     */
    public synchronized void remove(ComponentName componentName, UserHandle user) {
        mCache.remove(new ComponentKey(componentName, user));
        mIconDb.delete(COLUMN_COMPONENT + " = ? AND " + COLUMN_USER + " = ?",
                new String[]{componentName.flattenToString(), Long.toString(getSerialNumberForUser(user))});
    }

    /**
     * Forgets every icon of the package for the user.
     */
    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        Iterator<ComponentKey> keys = mCache.keySet().iterator();
        while (keys.hasNext()) {
            ComponentKey key = keys.next();
            if (key.getComponentName().getPackageName().equals(packageName) && key.getUser().equals(user)) {
                keys.remove();
            }
        }
        mIconDb.delete(COLUMN_COMPONENT + " LIKE ? AND " + COLUMN_USER + " = ?",
                new String[]{packageName + "/%", Long.toString(getSerialNumberForUser(user))});
    }

    /**
     * Notes a component whose icon is not to be kept in the database.
     */
    public synchronized void addNoCachedApp(ComponentName componentName, UserHandle user) {
        mNoCachedApps.add(new ComponentKey(componentName, user));
    }

    public synchronized void clearNoCachedApp() {
        mNoCachedApps.clear();
    }

    /**
     * The entry kept for the component (in memory, else in the database), or null: none is kept for an intent
     * that names no component (a switch tile's), for which IconCache.getIcon gives the default icon.
     */
    protected CacheEntry getEntryCache(ComponentName componentName, UserHandle user, boolean useLowResIcon) {
        if (componentName == null) {
            return null;
        }
        ComponentKey key = new ComponentKey(componentName, user);
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            if (!getEntryFromDb(key, entry)) {
                return null;
            }
            putInMemory(key, entry);
        }
        return entry;
    }

    /**
     * The icon kept for a component of this user, as it was cached before the app changed it; an
     * empty entry when none is kept.
     */
    public CacheEntry getEvilAppCacheEntry(ComponentName componentName) {
        CacheEntry entry = getEntryCache(componentName, Process.myUserHandle(), false);
        return entry != null ? entry : new CacheEntry();
    }

    /**
     * The component's entry: kept, or made from the activity that the provider gives, or, when
     * there is none, the default icon. The caller holds its lock (the cache, or IconCache's
     * S_ICON_CACHE_LOCK); this takes no monitor of its own, as a package's update holds the cache
     * while the label it reads asks for S_ICON_CACHE_LOCK.
     */
    protected <T> CacheEntry cacheLocked(ComponentName componentName, UserHandle user,
            Supplier<T> infoProvider, CachingLogic<T> cachingLogic, boolean usePackageIcon, boolean useLowResIcon) {
        ComponentKey key = new ComponentKey(componentName, user);
        CacheEntry entry = getEntryCache(componentName, user, useLowResIcon);
        if (entry != null) {
            return entry;
        }
        entry = new CacheEntry();
        // kept at once: reading the label (GetOemName) asks the cache for the same app again
        putInMemory(key, entry);
        T object = infoProvider.get();
        if (object != null) {
            cachingLogic.loadIcon(mContext, object, entry);
            entry.title = cachingLogic.getLabel(object);
            if (entry.icon == null) {
                mCache.remove(key);
                entry.icon = getDefaultIcon(user).icon;
                entry.title = entry.title == null ? "" : entry.title;
                return entry;
            }
            if (!mNoCachedApps.contains(key)) {
                addToDb(key, entry, lastUpdateTime(componentName.getPackageName()));
            }
        } else {
            if (usePackageIcon) {
                loadPackageIcon(componentName.getPackageName(), entry);
            }
            if (entry.icon == null) {
                entry.icon = getDefaultIcon(user).icon;
            }
        }
        if (entry.title == null) {
            entry.title = "";
        }
        putInMemory(key, entry);
        return entry;
    }

    /**
     * Makes the entry for the activity again and keeps it, in memory and in the database.
     */
    public synchronized <T> void addIconToDBAndMemCache(T object, CachingLogic<T> cachingLogic, PackageInfo info,
            long userSerial, boolean replaceExisting) {
        ComponentKey key = new ComponentKey(cachingLogic.getComponent(object), cachingLogic.getUser(object));
        if (!replaceExisting && mCache.containsKey(key)) {
            return;
        }
        CacheEntry entry = new CacheEntry();
        cachingLogic.loadIcon(mContext, object, entry);
        if (entry.icon == null) {
            return;
        }
        entry.title = cachingLogic.getLabel(object);
        putInMemory(key, entry);
        addToDb(key, entry, info == null ? 0L : info.lastUpdateTime);
    }

    /**
     * Keeps the icon and title an app showed before it changed them, in memory and in the
     * database, for the evil-app check to restore.
     */
    public synchronized void addEvilAppIconAndTitleToDb(CacheEntry entry, String title, ComponentName componentName,
            PackageInfo info, UserHandle user) {
        if (entry == null || componentName == null || user == null) {
            return;
        }
        entry.title = title;
        ComponentKey key = new ComponentKey(componentName, user);
        putInMemory(key, entry);
        addToDb(key, entry, info == null ? 0L : info.lastUpdateTime);
    }

    long lastUpdateTime(String packageName) {
        try {
            return mPackageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    long getLastUpdatedInDb(ComponentKey key) {
        try (Cursor c = mIconDb.query(new String[]{COLUMN_LAST_UPDATED},
                COLUMN_COMPONENT + " = ? AND " + COLUMN_USER + " = ?",
                new String[]{key.getComponentName().flattenToString(),
                    Long.toString(getSerialNumberForUser(key.getUser()))})) {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        } catch (SQLiteException e) {
            Logger.err(TAG, "read lastUpdated failed: " + e.getMessage());
            return -1L;
        }
    }

    private void putInMemory(ComponentKey key, CacheEntry entry) {
        if (mIsInMemoryCache) {
            mCache.put(key, entry);
        }
    }

    private void loadPackageIcon(String packageName, CacheEntry entry) {
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
            Drawable icon = getFullResIcon(mPackageManager.getResourcesForApplication(appInfo), appInfo.icon);
            entry.icon = GraphicUtil.drawableToBitmap(icon);
            entry.title = appInfo.loadLabel(mPackageManager);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "no package icon for " + packageName);
        }
    }

    private boolean getEntryFromDb(ComponentKey key, CacheEntry entry) {
        try (Cursor c = mIconDb.query(new String[]{COLUMN_ICON, COLUMN_LABEL},
                COLUMN_COMPONENT + " = ? AND " + COLUMN_USER + " = ? AND " + COLUMN_LOCALES + " = ?",
                new String[]{key.getComponentName().flattenToString(),
                    Long.toString(getSerialNumberForUser(key.getUser())), locales()})) {
            if (!c.moveToFirst()) {
                return false;
            }
            byte[] data = c.getBlob(0);
            entry.icon = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            entry.title = c.getString(1) == null ? "" : c.getString(1);
            return entry.icon != null;
        } catch (SQLiteException e) {
            Logger.err(TAG, "read icon failed: " + e.getMessage());
            return false;
        }
    }

    private void addToDb(ComponentKey key, CacheEntry entry, long lastUpdated) {
        if (entry.icon == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry.icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMPONENT, key.getComponentName().flattenToString());
        values.put(COLUMN_USER, getSerialNumberForUser(key.getUser()));
        values.put(COLUMN_LAST_UPDATED, lastUpdated);
        values.put(COLUMN_ICON, out.toByteArray());
        values.put(COLUMN_LABEL, TextUtils.isEmpty(entry.title) ? "" : entry.title.toString());
        values.put(COLUMN_LOCALES, locales());
        mIconDb.insertOrReplace(values);
    }

    private String locales() {
        Configuration config = mContext.getResources().getConfiguration();
        return config.getLocales().toLanguageTags() + "," + config.mcc + "," + config.mnc;
    }

    /**
     * Deletes the user's rows whose component is not in the set.
     */
    void removeStaleEntries(UserHandle user, Set<ComponentName> alive) {
        long serial = getSerialNumberForUser(user);
        Set<String> stale = new HashSet<>();
        try (Cursor c = mIconDb.query(new String[]{COLUMN_COMPONENT}, COLUMN_USER + " = ?",
                new String[]{Long.toString(serial)})) {
            while (c.moveToNext()) {
                ComponentName cn = ComponentName.unflattenFromString(c.getString(0));
                if (cn == null || !alive.contains(cn)) {
                    stale.add(c.getString(0));
                }
            }
        } catch (SQLiteException e) {
            Logger.err(TAG, "read icons failed: " + e.getMessage());
        }
        for (String component : stale) {
            mIconDb.delete(COLUMN_COMPONENT + " = ? AND " + COLUMN_USER + " = ?",
                    new String[]{component, Long.toString(serial)});
            ComponentName cn = ComponentName.unflattenFromString(component);
            if (cn != null) {
                synchronized (this) {
                    mCache.remove(new ComponentKey(cn, user));
                }
            }
        }
    }
}
