/*
 * Builds the list of app shortcuts shown as suggestions, starting with the most recently used
 * tasks and filling any remaining slots from a fixed set of default apps. The constructor resolves
 * the default apps once, from a semicolon-separated setting, against the model's app data. Each
 * call to getRecentApps or getRecentAppsForSearch then clears and refills one shared list. Recent
 * tasks are gathered for every profile of the current user, sorted newest first, resolved to
 * activities and mapped back onto the model's ShortcutInfo entries, so only apps the model already
 * holds can appear.
 */
package com.huawei.android.launcher.utils.search;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class RescentAppsProvider {
    /**
     * Output list, returned by reference from both getters and rebuilt on every load, so a caller
     * holding it sees it change on the next call.
     */
    private List<ShortcutInfo> mRecentApps = new ArrayList<>(8);
    /**
     * Default apps, resolved once in the constructor in the order the setting lists them; later
     * model changes do not refresh it.
     */
    private List<ShortcutInfo> mDefaultSuggestionApps = new ArrayList<>(8);
    private Context mContext;
    private LauncherModel mModel;

    public RescentAppsProvider(Context context) {
        this.mContext = context;
        // Needs an active LauncherApplication with a model, and fixes the default apps from the
        // setting as it reads at this moment.
        this.mModel = LauncherApplication.getActiveInstance().getModel();
        initSuggestionApp(Settings.getSuggestionApp());
    }

    public List<ShortcutInfo> getRecentApps() {
        // On the non-search path the target count comes from the drawer hotseat size, so the 0
        // passed here is ignored.
        loadRecentApps(false, 0);
        Logger.info("RescentAppsProvider", String.format(Locale.ENGLISH, "getRecentApps mRecentApps.size: %d",
                mRecentApps.size()));
        return mRecentApps;
    }

    public List<ShortcutInfo> getRecentAppsForSearch(int suggestionAppCount) {
        // The search path uses the caller's count as the target size.
        loadRecentApps(true, suggestionAppCount);
        Logger.info("RescentAppsProvider", String.format(Locale.ENGLISH, "getRecentAppsForSearch mRecentApps.size: %d",
                mRecentApps.size()));
        return mRecentApps;
    }

    /**
     * For each semicolon-separated name, takes the first application item (type 0) whose flattened
     * component matches that name, ignoring case, and stops scanning for that name. Names that
     * match nothing add nothing, and a name listed twice adds the same item twice.
     */
    private void initSuggestionApp(String suggestionAppComponentName) {
        String[] componentNames = suggestionAppComponentName.split(";");
        List<ShortcutInfo> suggestionAppList = new ArrayList<>(8);
        // Copies the model's app data into a new list, so the scans run over a snapshot.
        suggestionAppList.addAll(LauncherApplication.getActiveInstance().getModel().getAllIdleAppsList().getAllAppData());

        for (int nameIndex = 0; nameIndex < componentNames.length; nameIndex++) {
            int suggestionAppListSize = suggestionAppList.size();
            for (int indexTemp = 0; indexTemp < suggestionAppListSize; indexTemp++) {
                // item type 0: application
                if (suggestionAppList.get(indexTemp).getItemType() == 0) {
                    Intent intent = suggestionAppList.get(indexTemp).getIntent();
                    if (intent != null && intent.getComponent().flattenToString().equalsIgnoreCase(componentNames[nameIndex])) {
                        mDefaultSuggestionApps.add(suggestionAppList.get(indexTemp));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears the list, adds recent apps newest first until the target count is reached, then fills
     * any shortfall from the defaults. The size check runs after each add, so a target of 0 or
     * less still keeps the first recent app. Example: a target of 4 with three distinct resolvable
     * recent apps gives those three plus the first default not already present.
     */
    @SuppressLint("PreferForInArrayList")
    private void loadRecentApps(boolean fromSearch, int suggestionAppCount) {
        mRecentApps.clear();
        if (!fromSearch) {
            suggestionAppCount = DeviceResource.getDrawerHotseatAppCount(mContext);
        }
        Logger.info("RescentAppsProvider", String.format(Locale.ENGLISH, "suggestionCount: %d", suggestionAppCount));
        PackageManager packageManager = mContext.getPackageManager();
        List<ActivityManager.RecentTaskInfo> taskInfos = getRecentTaskList();
        // A null task list ends the load with an empty list and adds no defaults.
        if (taskInfos == null) {
            return;
        }
        for (RecentTaskInfo rti : taskInfos) {
            ResolveInfo resolveInfo = getResolveInfo(packageManager, rti).orElse(null);
            // Skips tasks that resolve to no activity, and system UI tasks.
            if (resolveInfo == null || "com.android.systemui".equals(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            ShortcutInfo recentShortcutInfo = getRecentShortcutInfo(resolveInfo);
            // Drops tasks whose app has no model entry, and repeat tasks of an app already added
            // for the same user.
            if (recentShortcutInfo == null || isAppSuggestionDataInList(recentShortcutInfo, mRecentApps)) {
                continue;
            }
            Logger.info("RescentAppsProvider", String.format(Locale.ENGLISH, "shortcutInfo: %s", recentShortcutInfo.getIntent()));
            mRecentApps.add(recentShortcutInfo);
            if (mRecentApps.size() >= suggestionAppCount) {
                break;
            }
        }
        handleLeftSuggestionApps(suggestionAppCount);
    }

    /**
     * Walks the defaults in order and appends each one whose component and user are not already in
     * the list, until the target size is reached. Returns at once when the recent apps already
     * fill the target, for example with a target of 5 and five apps listed.
     */
    private void handleLeftSuggestionApps(int suggestionAppCount) {
        if (suggestionAppCount - mRecentApps.size() <= 0) {
            return;
        }
        Logger.info("RescentAppsProvider", String.format(Locale.ENGLISH, "mDefaultSuggestionApps.size: %d",
                mDefaultSuggestionApps.size()));
        for (ShortcutInfo defaultApp : mDefaultSuggestionApps) {
            if (defaultApp == null || defaultApp.getIntent() == null) {
                continue;
            }
            ComponentName componentName = defaultApp.getIntent().getComponent();
            UserHandleCompat userHandle = defaultApp.getUser();
            boolean findFlag = false;
            for (ShortcutInfo recentsApp : mRecentApps) {
                if (recentsApp != null && recentsApp.getIntent() != null
                        && PackageManagerHelper.isSameComponentName(componentName, recentsApp.getIntent().getComponent())) {
                    if (userHandle.equals(recentsApp.getUser())) {
                        findFlag = true;
                        break;
                    }
                }
            }

            if (!findFlag) {
                Logger
                        .info("RescentAppsProvider", String.format(Locale.ENGLISH, "add default shortcutInfo: %s", defaultApp.getIntent()));
                mRecentApps.add(defaultApp);
                if (mRecentApps.size() >= suggestionAppCount) {
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the task's launch intent and resolves it for the task's own user id, so tasks from
     * other profiles map to that profile's activity.
     */
    private Optional<ResolveInfo> getResolveInfo(PackageManager packageManager, ActivityManager.RecentTaskInfo rti) {
        if (rti == null) {
            return Optional.empty();
        }

        Intent intent = new Intent(rti.baseIntent);
        // When the original activity is recorded, it takes precedence over the base intent's
        // component.
        if (rti.origActivity != null) {
            intent.setComponent(rti.origActivity);
        }
        // setFlags replaces every flag with the copied flags minus RESET_TASK_IF_NEEDED plus
        // NEW_TASK; LAUNCHED_FROM_HISTORY is then added on top.
        intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Matches default-category activities whether or not they are direct-boot aware; an intent
        // that resolves to nothing gives an empty Optional.
        return Optional.ofNullable(PackageManagerEx.resolveActivityAsUser(packageManager, intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.MATCH_DIRECT_BOOT_AWARE
                        | PackageManager.MATCH_DIRECT_BOOT_UNAWARE,
                (int) ActivityManagerEx.getUserId(rti)));
    }

    /**
     * True when the list already holds an item with an equal component and an equal user; a null
     * item or a null list gives false.
     */
    private boolean isAppSuggestionDataInList(ShortcutInfo newItem,
            List<ShortcutInfo> addedShortcutsFinal) {
        if (newItem != null && addedShortcutsFinal != null) {
            for (ShortcutInfo addedItem : addedShortcutsFinal) {
                if (addedItem != null && addedItem.getComponent() != null
                        && addedItem.getComponent().equals(newItem.getComponent())) {
                    if (addedItem.getUser() != null && addedItem.getUser().equals(newItem.getUser())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps a resolved activity to the model's entry for the same user. An exact component match
     * wins; failing that, the first entry from the same package is used, such as for a task whose
     * activity differs from the app's listed component. Returns null when the app has no entry for
     * that user.
     */
    private ShortcutInfo getRecentShortcutInfo(ResolveInfo resolveInfo) {
        final ComponentName targetComponentName = PackageManagerHelper.getComponentNameFromResolveInfo(resolveInfo);
        // The user id is derived from the app's uid, which encodes its profile.
        final int targetUserId = UserHandleEx.getUserId(resolveInfo.activityInfo.applicationInfo.uid);
        final List<ShortcutInfo> allAppsList = mModel.getAllIdleAppsList().getAllAppData();

        for (ShortcutInfo curInfo : allAppsList) {
            if (curInfo != null && targetComponentName.equals(curInfo.getComponent())) {
                if (UserHandleEx.getIdentifier(curInfo.getUser().getUser()) == targetUserId) {
                    return curInfo;
                }
            }
        }

        for (ShortcutInfo curInfo : allAppsList) {
            if (curInfo != null && curInfo.getComponent() != null
                    && targetComponentName.getPackageName().equals(curInfo.getComponent().getPackageName())) {
                if (UserHandleEx.getIdentifier(curInfo.getUser().getUser()) == targetUserId) {
                    return curInfo;
                }
            }
        }
        return null;
    }

    /**
     * Collects up to 21 recent tasks for each profile of the current user and sorts them newest
     * first. When the profile list is null, it returns the platform's own recent-task list as is.
     */
    private List<RecentTaskInfo> getRecentTaskList() {
        List<RecentTaskInfo> recentTasks = new ArrayList<>(8);
        final ActivityManager activityManager = mContext.getSystemService(ActivityManager.class);
        final UserManager um = mContext.getSystemService(UserManager.class);
        final List<UserInfoEx> profiles = UserManagerEx.getProfiles(um, ContextEx.getUserId(mContext));

        if (profiles == null) {
            return activityManager.getRecentTasks(21, 2);
        }

        for (UserInfoEx profile : profiles) {
            if (profile == null) {
                continue;
            }

            recentTasks.addAll(ActivityManagerEx.getRecentTasksForUser(activityManager, 21, 2,
                    profile.getUserInfoId()));
        }
        // Sorting is needed because the per-profile lists are concatenated; without it, every task
        // of a later profile would trail those of the earlier profiles.
        Collections.sort(recentTasks, new RecentTaskInfoComparator());
        return recentTasks;
    }

    /**
     * Orders tasks by last active time, most recent first. Equal times compare as equal, so the
     * stable sort keeps their existing order.
     */
    private static class RecentTaskInfoComparator implements Comparator<RecentTaskInfo>, Serializable {
        @Override
        public int compare(RecentTaskInfo lhs, RecentTaskInfo rhs) {
            long lhsLastActiveTime = ActivityManagerEx.getLastActiveTime(lhs);
            long rhsLastActiveTime = ActivityManagerEx.getLastActiveTime(rhs);
            if (lhsLastActiveTime > rhsLastActiveTime) {
                return -1;
            } else if (lhsLastActiveTime == rhsLastActiveTime) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
