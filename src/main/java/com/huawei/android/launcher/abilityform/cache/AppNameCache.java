/*
 * Caches display names of apps by package name in two concurrent maps: one for shortcut names
 * taken from GetOemName, and one for ability-form names resolved through the package manager.
 * Lookups return a cached name only when the package is not on the no-cache list and is not empty.
 * Otherwise the name is resolved again, and a non-empty result is stored. Empty results are
 * returned as "" and never cached. External callers can seed, refresh, remove or clear entries to
 * keep the maps in step with installed packages.
 */
package com.huawei.android.launcher.abilityform.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.InflateException;

import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppNameCache {
    private static final String TAG = "AppNameCache";

    private static final String APP_NAME_FORMAT = "getAppName %s = %s";

    private static final String APP_NAME_FORMAT_NOT_FOUND = "getAppName NameNotFoundException packageName=%s";

    private static final String APP_NAME_FORMAT_RES_NOT_FOUND = "getAppName ResNotFoundException packageName=%s";

    /**
     * Shortcut-name cache keyed by package name, filled by putItem and getSupportShortcutAppName.
     */
    private static Map<String, String> sPackageAppNameMap = new ConcurrentHashMap<>();

    /**
     * Ability-form name cache keyed by package name, filled by getSupportAbilityFormAppName and
     * rewritten only by updateFormAppName.
     */
    private static Map<String, String> sFormAppNameMap = new ConcurrentHashMap<>();

    // Packages whose names are always resolved again instead of being served from the cache
    private static Set<String> sNoCacheList = new HashSet<>(16);
    static {
        sNoCacheList.add("com.android.phone");
        sNoCacheList.add("com.huawei.phone");
        sNoCacheList.add("com.android.incallui");
        sNoCacheList.add("com.android.contacts");
        sNoCacheList.add("com.huawei.contacts");
        sNoCacheList.add("com.android.settings");
        sNoCacheList.add("com.android.mms");
    }

    /**
     * A null or empty package name counts as no-cache, so it never produces a cache hit.
     */
    private static boolean isNoCacheItem(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        return sNoCacheList.contains(packageName);
    }

    /**
     * Drops the package from both maps, so the next lookup of either kind resolves the name again.
     */
    public static void removeItem(String packageName) {
        if (sPackageAppNameMap.containsKey(packageName)) {
            sPackageAppNameMap.remove(packageName);
        }
        if (sFormAppNameMap.containsKey(packageName)) {
            sFormAppNameMap.remove(packageName);
        }
    }

    /**
     * Seeds the shortcut cache from outside. It ignores no-cache packages and empty names, and
     * replaces a cached name only when the new one differs.
     */
    public static void putItem(String packageName, String name) {
        if (isNoCacheItem(packageName)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (sPackageAppNameMap.containsKey(packageName)) {
            String oldName = sPackageAppNameMap.get(packageName);
            if (!name.equals(oldName)) {
                sPackageAppNameMap.put(packageName, name);
            }
        } else {
            sPackageAppNameMap.put(packageName, name);
        }
    }

    /**
     * A hit is served only for cacheable packages. On a miss the name is resolved and stored when
     * non-empty, even for a no-cache package; such a package still resolves again on every call
     * because the hit check skips it.
     */
    public static String getSupportAbilityFormAppName(String packName) {
        if (!isNoCacheItem(packName) && sFormAppNameMap.containsKey(packName)) {
            return sFormAppNameMap.get(packName);
        }

        // For a null or empty package name, getAppNameIn returns "", so this path ends in the
        // empty return below.
        String name = getAppNameIn(packName).toString();
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        sFormAppNameMap.put(packName, name);
        return name;
    }

    public static String getSupportShortcutAppName(String packageName, ShortcutInfoCompat shortcutInfo) {
        if (packageName == null || shortcutInfo == null) {
            Logger.warn(TAG, "packageName or shortcutInfo is null");
            return "";
        }

        // Same pattern as the form lookup, but it reads the shortcut map and resolves the name
        // from the shortcut's activity and user.
        if (!isNoCacheItem(packageName) && sPackageAppNameMap.containsKey(packageName)) {
            return sPackageAppNameMap.get(packageName);
        }

        String appName = getOemNameIn(shortcutInfo);
        if (TextUtils.isEmpty(appName)) {
            Logger.warn(TAG, "appName is null, packageName:" + packageName);
            return "";
        }

        sPackageAppNameMap.put(packageName, appName);
        return appName;
    }

    private static String getOemNameIn(ShortcutInfoCompat shortcutInfo) {
        if (shortcutInfo == null) {
            return "";
        }
        String oemName = GetOemName.getOemName(shortcutInfo.getActivity(), shortcutInfo.getUserHandle().getUser());
        if (oemName == null) {
            return "";
        }
        return oemName;
    }

    /**
     * Tries each source in turn and returns the first non-empty one: the "versatilecard" string
     * resource, the OEM name from the app's resources, the app's label resource, then loadLabel.
     * Any listed exception is logged and falls through to "", which callers treat as no name and
     * do not cache.
     */
    private static CharSequence getAppNameIn(String packageName) {
        Context context = LauncherApplication.getActiveInstance();
        String formatString;
        if (!TextUtils.isEmpty(packageName) && context != null) {
            if ("versatilecard".equals(packageName)) {
                return context.getString(R.string.variable_card);
            }
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                CharSequence oemName = GetOemName.getOemNameFromAppRes(applicationInfo, pm);
                if (!TextUtils.isEmpty(oemName)) {
                    formatString = String.format(Locale.ENGLISH, APP_NAME_FORMAT, "oemName", oemName);
                    Logger.info(TAG, formatString);
                    return oemName;
                }
                int labelResId = applicationInfo.labelRes;
                // The label resource id belongs to the target package, so it must be read through
                // a context created for that package, not the launcher's own resources.
                Context cont = context.createPackageContext(packageName, Context.MODE_PRIVATE);
                // A labelRes of 0 means the app declares no label resource, so getString is
                // skipped and loadLabel is tried next.
                String labelResName = labelResId != 0 ? cont.getString(labelResId) : null;
                if (!TextUtils.isEmpty(labelResName)) {
                    formatString = String.format(Locale.ENGLISH, APP_NAME_FORMAT, "labelResName", labelResName);
                    Logger.info(TAG, formatString);
                    return labelResName;
                }
                CharSequence loadLabel = applicationInfo.loadLabel(pm);
                if (!TextUtils.isEmpty(loadLabel)) {
                    formatString = String.format(Locale.ENGLISH, APP_NAME_FORMAT, "loadLabel", loadLabel);
                    Logger.info(TAG, formatString);
                    return loadLabel;
                }
            } catch (PackageManager.NameNotFoundException e) {
                String formatString1 = String.format(Locale.ENGLISH, APP_NAME_FORMAT_NOT_FOUND, packageName);
                Logger.warn(TAG, formatString1);
            } catch (Resources.NotFoundException e) {
                String formatString2 = String.format(Locale.ENGLISH, APP_NAME_FORMAT_RES_NOT_FOUND, packageName);
                Logger.warn(TAG, formatString2);
            } catch (InflateException e) {
                Logger.warn(TAG, "can not inflate the view");
            } catch (Exception e) {
                Logger.err(TAG, "unkown exception happened");
            }
        }
        return "";
    }

    /**
     * Clears only the form-name map; the shortcut-name map is untouched.
     */
    public static void releaseFormNameCache() {
        sFormAppNameMap.clear();
    }

    /**
     * Refreshes only packages already in the form cache, so a package never looked up stays
     * absent. An empty or unchanged resolved name leaves the cached value as it is.
     */
    public static void updateFormAppName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (!sFormAppNameMap.containsKey(packageName)) {
            return;
        }
        String appName = getAppNameIn(packageName).toString();
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        String cacheName = sFormAppNameMap.get(packageName);
        if (appName.equals(cacheName)) {
            return;
        }

        sFormAppNameMap.put(packageName, appName);
    }

    public static void removeFormNameCacheItem(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        sFormAppNameMap.remove(packageName);
    }
}
