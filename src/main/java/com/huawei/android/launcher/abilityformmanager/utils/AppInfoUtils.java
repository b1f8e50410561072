/*
 * Builds sorted lists of apps whose packages support FA cards, split by whether the bundle is
 * flagged entry-installation-free. getAllFreeAppMap collects the names of flagged bundles. The
 * main list from getAppListResource, with its flag set, drops those packages, while
 * getOtherCardListResource keeps only them. Both paths drop packages with no form wrappers, sort
 * by cached display name and wrap each package with its name from getAppName. The one-key-lock
 * package never enters the other list and is never dropped from the main list for being free.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.utils.AppCardListUtils;
import com.huawei.android.launcher.abilityform.utils.comparator.AppNameComparator;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.ohos.localability.BundleAdapter;
import com.huawei.ohos.localability.base.BundleInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * the utils of app info
 *
 */
public class AppInfoUtils {
    /**
     * Get the app's application name.
     *
     * @param context the context.
     * @param pkgName the pkg name.
     * @return string the app name of the package name.
     */
    public static String getAppName(Context context, String pkgName) {
        // Returns an empty string on a null context or empty package, before any cache lookup.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return "";
        }
        // The literal "otherPkgName" is a placeholder entry, not a real package; it gets the
        // localized other-apps label, while every other name comes from the ability-form name
        // cache.
        if (pkgName.equals("otherPkgName")) {
            return context.getResources().getString(R.string.other_apps);
        }
        return AppNameCache.getSupportAbilityFormAppName(pkgName);
    }

    /**
     * Keeps only packages whose bundle is flagged entry-installation-free and that have at least
     * one form wrapper, excluding the one-key-lock package, in input order. For example, [a, b,
     * lock] with only a flagged free and all three having forms yields [a].
     */
    private static List<String> filterEntryInstallationNotFree(List<String> resultList) {
        List<String> noEntryInstallationFreeList = new ArrayList<>();
        if (CollectionUtil.isListEmpty(resultList)) {
            return noEntryInstallationFreeList;
        }
        // The free set is rebuilt from the bundle list on every call, so the result follows the
        // bundles present at call time.
        Set<String> entryInstallationFreeList = getAllFreeAppMap();
        for (String item : resultList) {
            if (isOneKeyLockForPkg(item)) {
                continue;
            }
            List<FormInfoWrapper> formInfoWrapperList =
                    AppCardListUtils.getFormInfoWrapperListByPkgName(item);
            if (CollectionUtil.isListEmpty(formInfoWrapperList)) {
                continue;
            }
            if (entryInstallationFreeList.contains(item)) {
                noEntryInstallationFreeList.add(item);
            }
        }
        return noEntryInstallationFreeList;
    }

    /**
     * get all free app map
     *
     * @return Set<string> the free app map
     */
    public static Set<String> getAllFreeAppMap() {
        List<BundleInfo> bundleInfoList = BundleAdapter.getBundleInfos();
        HashSet<String> freeAppMap = new HashSet<>();
        // Null entries are skipped; the set holds bundle names, which both filters compare
        // directly against package names.
        for (BundleInfo bundleInfo : bundleInfoList) {
            if (bundleInfo == null) {
                continue;
            }
            if (bundleInfo.isEntryInstallationFree()) {
                freeAppMap.add(bundleInfo.getName());
            }
        }
        return freeAppMap;
    }

    /**
     * Drops packages flagged free unless it is the one-key-lock package, then also drops packages
     * with no cached app name or no form wrappers. With the same [a, b, lock] example and all
     * names present, the result is [b, lock].
     */
    private static List<String> filterEntryInstallationFree(List<String> resultList) {
        List<String> entryInstallationFreeList = new ArrayList<>();
        if (CollectionUtil.isListEmpty(resultList)) {
            return entryInstallationFreeList;
        }
        Set<String> allFreeAppMap = getAllFreeAppMap();
        for (String item : resultList) {
            if (allFreeAppMap.contains(item) && !isOneKeyLockForPkg(item)) {
                continue;
            }
            String name = AppNameCache.getSupportAbilityFormAppName(item);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            List<FormInfoWrapper> formInfoWrapperList =
                    AppCardListUtils.getFormInfoWrapperListByPkgName(item);
            if (CollectionUtil.isListEmpty(formInfoWrapperList)) {
                continue;
            }
            entryInstallationFreeList.add(item);
        }
        return entryInstallationFreeList;
    }

    private static boolean isOneKeyLockForPkg(String packageName) {
        return TextUtils.equals(packageName, "com.huawei.onekeylock.hmservice");
    }

    /**
     * Get card list.
     *
     * @param context the context.
     * @param limit the card count.limit 0 show all.
     * @param entryInstallationFree whether to leave out installation-free apps.
     * @return list the card list.
     */
    public static List<AppInfo> getAppListResource(Context context, int limit, boolean entryInstallationFree) {
        List<AppInfo> resultList = new ArrayList<>();
        if (context == null) {
            return resultList;
        }
        List<String> appPkgNames = AppCardListUtils.getAllAppPkgNameWhichSupportFaCard();
        if (entryInstallationFree) {
            appPkgNames = filterEntryInstallationFree(appPkgNames);
        }
        // Sorts in place by cached display name, so the limit below keeps the entries that come
        // first under AppNameComparator.
        appPkgNames.sort((pkg1, pkg2) -> new AppNameComparator()
            .compare(AppNameCache.getSupportAbilityFormAppName(pkg1), AppNameCache.getSupportAbilityFormAppName(pkg2)));
        List<String> createPkgNamesList = appPkgNames;
        // A limit of 0, or one not below the list size, keeps every package; limit 3 on 10
        // packages keeps the first 3 after sorting.
        if (limit != 0 && limit < createPkgNamesList.size()) {
            createPkgNamesList = createPkgNamesList.subList(0, limit);
        }
        for (String packageName : createPkgNamesList) {
            String appName = getAppName(context, packageName);
            AppInfo entry = new AppInfo(appName, packageName);
            resultList.add(entry);
        }
        return resultList;
    }

    /**
     * get the other pkg card model list.
     *
     * @param context the context
     * @return list
     */
    public static List<AppInfo> getOtherCardListResource(Context context) {
        List<AppInfo> resultList = new ArrayList<>();
        if (context == null) {
            return resultList;
        }
        // Only free-flagged packages with forms reach this list. There is no limit, and unlike the
        // main list the cached name is not checked before the entry is built.
        List<String> pkgNames = filterEntryInstallationNotFree(AppCardListUtils.getAllAppPkgNameWhichSupportFaCard());
        pkgNames.sort((pkg1, pkg2) -> new AppNameComparator()
            .compare(AppNameCache.getSupportAbilityFormAppName(pkg1), AppNameCache.getSupportAbilityFormAppName(pkg2)));
        for (String pkgName : pkgNames) {
            String appName = getAppName(context, pkgName);
            AppInfo entry = new AppInfo(appName, pkgName);
            resultList.add(entry);
        }
        return resultList;
    }
}
