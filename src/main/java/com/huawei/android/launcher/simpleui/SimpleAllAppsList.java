/*
 * Tracks the simple launcher's applications in mDataApps and records each change in delta lists
 * for added, removed and modified entries, plus package names removed with no matching entry.
 * addPackage and updatePackage ask the package manager for the package's MAIN/LAUNCHER activities
 * through findActivitiesForPackage and compare them with the stored entries, while removePackage
 * drops entries by package name. On update, an entry whose activity vanished is retargeted to a
 * new activity of the same package when one exists, otherwise removed, and changed titles are
 * written to the database. Stale icons are dropped from the shared SimpleIconCache along the way.
 */
package com.huawei.android.launcher.simpleui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SimpleAllAppsList {

    // The apps that the simple home screen holds.
    // The main data structure. All other structures listed here are updated when this
    // list is updated
    ArrayList<SimpleApplicationInfo> mDataApps;

    // The list of packages that have been added to the list of applications
    // and need to be added to the simple home screen cells.
    ArrayList<SimpleApplicationInfo> mAddedApps;

    // The list of packages that have been removed and need to be removed from the simple home screen's
    // cell layout data structures.
    ArrayList<SimpleApplicationInfo> mRemovedApps;

    // The list of packages that are installed on the SD and
    // have been removed and need to be removed from the simple home screen's cell layout
    // data structures.
    ArrayList<String> mUninstalledSdApps;

    // The list of packages that have been modified and may have to be cleared
    // from the data structures and repopulated
    ArrayList<SimpleApplicationInfo> mModifiedApps;

    private SimpleIconCache mIconCache;

    SimpleAllAppsList(SimpleIconCache iconCache) {
        // All five lists start with capacity 42; this only presizes them and sets no limit.
        mDataApps = new ArrayList<SimpleApplicationInfo>(42);
        mAddedApps = new ArrayList<SimpleApplicationInfo>(42);
        mRemovedApps = new ArrayList<SimpleApplicationInfo>(42);
        mUninstalledSdApps = new ArrayList<String>(42);
        mModifiedApps = new ArrayList<SimpleApplicationInfo>(42);
        mIconCache = iconCache;
    }

    private ArrayList<SimpleApplicationInfo> findAndUpdateInfoInDb(Context context,
               List<ResolveInfo> infos, String pkName) {
        // quotes are doubled so the package name stays inside the SQL literal
        List<ContentValues> cvs = LauncherProvider.queryBaseOnPackageName(
                context, SimpleLauncherSettings.SimpleFavorites.CONTENT_URI_NO_NOTIFICATION, null,
                "intent like '%" + pkName.replace("'", "''") + "%' and itemType =0",
                null, null);
        // The LIKE pattern matches the package name anywhere in the stored intent, so com.a also
        // matches rows for com.ab; updatePackage then keeps only exact package matches.
        ArrayList<SimpleApplicationInfo> dbInfos = SimpleApplicationInfo.copyFromContentValues(cvs);

        Logger.ii("SimpleAllAppsList", String.format(Locale.ENGLISH,
                  "findAndUpdateInfoInDB : " + "found=%d shortcutInfo for package[%s] in db",
                  dbInfos.size(), pkName));

        return dbInfos;
    }

    /**
     * Reconciles one changed package: if it still has launcher activities the private overload
     * does the work, otherwise every entry of the package not flagged isNormalHome leaves
     * mDataApps. Stale entries collected by the overload are removed last, after retargeting has
     * taken what it could reuse.
     */
    public void updatePackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }

        // Integer.SIZE (32) is just an initial capacity; the list gathers entries whose activity
        // no longer resolves.
        List<SimpleApplicationInfo> delShortcutInfo = new ArrayList<SimpleApplicationInfo>(Integer.SIZE);
        List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        Logger.ii("SimpleAllAppsList", " updatePackage : package[" + packageName
                    + "] matched activity's size is " + matches.size()
                    + " and data List size is " + mDataApps.size());

        if (matches.size() > 0) {
            updatePackage(context, packageName, delShortcutInfo, matches);
        } else {
            // Walking backwards keeps the remaining indexes valid while removing by position.
            for (int i = mDataApps.size() - 1; i >= 0; i--) {
                SimpleApplicationInfo infoInList = mDataApps.get(i);
                ComponentName component = infoInList.intent.getComponent();

                if (!infoInList.isNormalHome && packageName.equals(component.getPackageName())) {
                    mRemovedApps.add(infoInList);
                    mIconCache.remove(component);
                    mDataApps.remove(i);
                }
            }
        }

        // What is left here was not reused by refreshDelShortcut, so it is reported as removed and
        // dropped from the icon cache and the data list.
        if (delShortcutInfo.size() > 0) {
            int count = delShortcutInfo.size();
            for (int j = 0; j < count; j++) {
                SimpleApplicationInfo delInfo = delShortcutInfo.get(j);
                mRemovedApps.add(delInfo);
                mIconCache.remove(delInfo.getComponentName());
                mDataApps.remove(delInfo);
            }
        }

        dumpUpdateData();
    }

    /**
     * Works on a copy of mDataApps; when that is empty it loads the package's rows from the
     * database instead, and dbFlag stays true only if rows were found, which routes later writes
     * to updateShortcutTitleAndIntentToDb. Every matched entry lands in mModifiedApps whether or
     * not its title changed, and with database rows these are the loaded copies, not members of
     * mDataApps.
     */
    private void updatePackage(Context context, String packageName, List<SimpleApplicationInfo> delShortcutInfo, List<ResolveInfo> matches) {

        List<SimpleApplicationInfo> appsInfos = new ArrayList<SimpleApplicationInfo>(Integer.SIZE);
        appsInfos.addAll(mDataApps);

        boolean dbFlag = false;
        dbFlag =appsInfos.size() > 0 ? false : true;
        if (dbFlag) {
            appsInfos = findAndUpdateInfoInDb(context, matches, packageName);
            dbFlag = appsInfos.size() > 0 ? true : false;
        }

        // Marks entries of this package whose activity class is no longer resolved, e.g. an entry
        // for .OldMain when only .NewMain is returned.
        for (int i = appsInfos.size() - 1; i >= 0; i--) {
            SimpleApplicationInfo simInfo = appsInfos.get(i);
            // Rows without an intent or component cannot be matched and are left alone.
            if (simInfo == null ||
                simInfo.intent == null ||
                simInfo.intent.getComponent() == null ) {
                continue;
            }

            ComponentName component = simInfo.intent.getComponent();
            if (packageName.equals(component.getPackageName())) {
                if (!findActivity(matches, component)) {
                    delShortcutInfo.add(simInfo);
                }
            }

        }

        for (ResolveInfo infoData : matches) {
            ActivityInfo avactInfo = infoData.activityInfo;
            SimpleApplicationInfo matchedInfo = findApplicationInfoLocked(appsInfos,
                    avactInfo.applicationInfo.packageName,
                    avactInfo.name);
            // An activity with no entry either takes over a stale entry or becomes a new app.
            if (matchedInfo == null) {
                handleNotSimpleApplicationInfo(context, packageName, delShortcutInfo, dbFlag, infoData);
                continue;
            }
            mIconCache.remove(matchedInfo.componentName);
            String origTitle = null;
            if (matchedInfo.title != null) {
                origTitle = matchedInfo.title.toString();
            }
            mIconCache.getTitleAndIcon(matchedInfo, infoData, null);
            String mTitle = null;
            if (matchedInfo.title != null) {
                mTitle = matchedInfo.title.toString();
            }

            // The title is written only when both old and new titles exist and differ ignoring
            // case, e.g. "Mail" to "mail" is not written but "Mail" to "Email" is.
            if (origTitle != null && mTitle != null
                    && !origTitle.equalsIgnoreCase(mTitle)) {
                if (dbFlag) {
                    SimpleLauncherModel.updateShortcutTitleAndIntentToDb(context, matchedInfo);
                } else {
                    SimpleLauncherModel.updateItemInDatabaseHelper(context, new ContentValues(), matchedInfo);
                }
            }

            mModifiedApps.add(matchedInfo);
        }
    }

    /**
     * Hidden icons are skipped; otherwise the first stale entry is reused if any, or a new entry
     * is added only while the simple launcher is active.
     */
    private void handleNotSimpleApplicationInfo(Context context,
             String packageName, List<SimpleApplicationInfo> delShortcutInfo,
             boolean dbFlag, ResolveInfo infoData) {
        if (context == null || infoData == null) {
            return;
        }

        ComponentName mdCN = new ComponentName(packageName, infoData.activityInfo.name);
        if (HiddenIconsManager.getInstance().isHiddenIcon(mdCN)) {
            return;
        }

        // Reuse keeps the existing entry and its database item but points it at the new activity,
        // instead of deleting one item and adding another.
        if (!CollectionUtil.isListEmpty(delShortcutInfo)) {
            refreshDelShortcut(delShortcutInfo, packageName, infoData, context, dbFlag);
        } else if (LauncherApplication.isSimpleLauncher()) {
            add(new SimpleApplicationInfo(context.getPackageManager(), infoData, mIconCache, null));
        } else {
            Logger.ii("SimpleAllAppsList",
                String.format(Locale.ENGLISH,
                    "updatePackage do not add new " + "SimpleApplicationInfo,It's in normal now. package=%s",
                    packageName));
        }
    }

    /**
     * Logs the title of each added, modified and removed entry; nothing is changed.
     */
    public void dumpUpdateData() {
        int mLen = mAddedApps.size();
        int i;
        for (i = 0; i < mLen; i++) {
            SimpleApplicationInfo appAdded = mAddedApps.get(i);
            Logger.info("SimpleAllAppsList", "added simpleApplicationInfo.title " + appAdded.title);
        }

        mLen = mModifiedApps.size();
        i = 0;
        for (i = 0; i < mLen; i++) {
            SimpleApplicationInfo appModified = mModifiedApps.get(i);
            Logger.info("SimpleAllAppsList", "modified simpleApplicationInfo.title " + appModified.title);
        }

        mLen = mRemovedApps.size();
        i = 0;
        for (i = 0; i < mLen; i++) {
            SimpleApplicationInfo appRemoved = mRemovedApps.get(i);
            Logger.info("SimpleAllAppsList", "removed simpleApplicationInfo.title " + appRemoved.title);
        }
    }

    /**
     * Matches on activity class name alone; the package is not compared.
     */
    @SuppressLint("PreferForInList")
    public boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
        final String className = component.getClassName();
        for (ResolveInfo info : apps) {
            final ActivityInfo activityInfo = info.activityInfo;

            if (activityInfo.name.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose intent component has exactly this package and class, or null.
     */
    @SuppressLint("PreferForInArrayList")
    private SimpleApplicationInfo findApplicationInfoLocked(List<SimpleApplicationInfo> simpleAppslist,
            String packageName, String className) {
        for (SimpleApplicationInfo info : simpleAppslist) {
            final ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName()) && className.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Takes the first stale entry, points its component and launch intent at the new activity and
     * removes it from the stale list so updatePackage no longer deletes it. With in-memory data it
     * reloads title and icon, reports it as modified and writes the item; with database rows it
     * only writes the new title and intent.
     */
    private void refreshDelShortcut(List<SimpleApplicationInfo> delShortcutInfo, String packageName,
            ResolveInfo infoData, Context context, boolean dbFlag) {

        SimpleApplicationInfo delInfo = delShortcutInfo.get(0);
        delInfo.componentName = new ComponentName(packageName, infoData.activityInfo.name);
        delInfo.intent.setComponent(delInfo.componentName);
        // setFlags replaces any earlier flags with the same pair the SimpleApplicationInfo
        // constructor uses for launch intents.
        delInfo.intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        delShortcutInfo.remove(delInfo);
        if (!dbFlag) {
            mIconCache.remove(delInfo.componentName);
            mIconCache.getTitleAndIcon(delInfo, infoData, null);
            mModifiedApps.add(delInfo);
            SimpleLauncherModel.updateItemInDatabaseHelper(context, new ContentValues(), delInfo);
        } else {
            SimpleLauncherModel.updateShortcutTitleAndIntentToDb(context, delInfo);
        }
    }

    /**
     * Creates an entry for each launcher activity of a newly added package that is not hidden,
     * adding it unless its component is already listed.
     */
    public void addPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return;
        }

        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);

        if (matches.size() > 0) {
            for (int i = 0, n = matches.size(); i < n; i++) {
                final ResolveInfo info = matches.get(i);

                ComponentName origActName =
                    new ComponentName(packageName, info.activityInfo.name);
                if (HiddenIconsManager.getInstance().isHiddenIcon(origActName)) {
                    continue;
                }

                final PackageManager manager = context.getPackageManager();
                final SimpleApplicationInfo applicationInfo = new SimpleApplicationInfo(manager, info, mIconCache, null);
                // A component already in SimpleLauncherModel.sDownloadApps ends the whole call, so
                // activities after it in matches are not added either.
                if (findActivity(SimpleLauncherModel.sDownloadApps, applicationInfo.componentName)) {
                    return;
                }
                add(applicationInfo);
            }
        }
    }

    private void add(SimpleApplicationInfo applicationInfo) {
        // Skip components that are already in the list.
        boolean found = findActivity(mDataApps,applicationInfo.componentName);
        if (found) {
            return;
        }

        // Each new entry goes into both the data list and the added list, so callers see it as a
        // delta.
        mDataApps.add(applicationInfo);
        mAddedApps.add(applicationInfo);
    }

    /**
     * Remove the apps of the supplied package name; if none matched, the package
     * is remembered as an uninstalled SD app.
     * @param packageName
     */
    public void removePackage(String packageName) {
        // Null or empty names are ignored. Unlike updatePackage, this also removes entries flagged
        // isNormalHome and leaves the icon cache untouched.
        if (TextUtils.isEmpty(packageName)) return;
        final List<SimpleApplicationInfo> data = mDataApps;
        boolean matched = false;
        // Remove all the components associated with this package
        for (int i = data.size() - 1; i >= 0; i--) {
            final SimpleApplicationInfo info = data.get(i);
            final ComponentName component = info.intent.getComponent();

            if (packageName.equals(component.getPackageName())) {
                mRemovedApps.add(info);
                data.remove(i);
                matched = true;
            }
        }
        if (!matched) {
            Logger.info("SimpleAllAppsList", " add packageName into uninstalledSDApps");
            mUninstalledSdApps.add(packageName);
        }
    }

    /**
     * Query the package manager for MAIN/LAUNCHER activities in the supplied
     * package.
     */
    public static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        // A null context, an empty name or a null query result all yield an empty list, so callers
        // can call size() without a null check.
        if (context == null) {
            return new ArrayList<ResolveInfo>(0);
        }

        if (TextUtils.isEmpty(packageName)) {
            return new ArrayList<ResolveInfo>(0);
        }

        final PackageManager packageManager = context.getPackageManager();

        // MAIN plus LAUNCHER, limited by setPackage, selects only this package's launcher
        // activities; GET_META_DATA asks for their meta-data as well.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        List<ResolveInfo> apps = LauncherPackageManager.queryIntentActivities(mainIntent, packageManager,
                PackageManager.GET_META_DATA);
        return apps == null ? new ArrayList<ResolveInfo>() : apps;
    }


    /**
     * Unlike the ResolveInfo overload, this compares the whole ComponentName, package and class.
     */
    private boolean findActivity(ArrayList<SimpleApplicationInfo> apps, ComponentName component) {
        final int N = apps.size();
        for (int i = 0; i < N; i++) {
            final SimpleApplicationInfo info = apps.get(i);
            if (info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the data list and the added, removed and modified lists; mUninstalledSdApps keeps
     * its names.
     */
    public void clear() {
        mDataApps.clear();
        mAddedApps.clear();
        mRemovedApps.clear();
        mModifiedApps.clear();
    }
}
