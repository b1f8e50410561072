/*
 * Builds the catalogue for the launcher's widget picker: a singleton that lists placeable widget
 * providers and shortcut-creating activities, orders them, and holds lookup state for the picker
 * container. doUpdatePackages runs the pipeline. Installed providers are gathered per user
 * profile, and workspace widgets whose provider is gone are removed. The list is then filtered
 * against hidden and unsupported entries, joined with the shortcut activities, and sorted by name
 * with the preset workspace widgets moved to the front. The hidden-component set is static and is
 * filled on the singleton's first creation, and init supplies the container that
 * addWidgetToDesktop passes on.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.PagedViewWidget;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.launcher.cust.CustUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * management of widget in all apps
 *
 */
public class WidgetCustomizeManager {
    /**
     * Class names of widget providers and shortcut activities to keep out of the picker. It is
     * static, so both isHiddenWidget overloads and every caller read the same set.
     */
    private static final Set<String> HIDDEN_WIDGETS = new HashSet<>(16);
    private static volatile WidgetCustomizeManager sInstance;

    /**
     * Copy of the preset workspace widgets last given to bindAppWidget; its order decides which
     * entries sortWidgets moves to the front.
     */
    private List<LauncherAppWidgetInfo> mPresetAppWidgets = new ArrayList<>(32);

    /**
     * Picker entries grouped by WidgetKey. It is a ConcurrentHashMap, so concurrent reads, writes
     * and clears need no outside locking; init and clearWidgetInfos empty it.
     */
    private Map<WidgetKey, List<Object>> mClassifiedWidgets = new ConcurrentHashMap<>(32);

    private WidgetCustomizeContainer mWidgetCustomizeContainer;

    private WidgetCustomizeManager() {
    }

    /**
     * Lazily creates the singleton under the class lock. The hidden set is loaded only on this
     * first creation, so if no Launcher exists at that moment the set stays empty for the life of
     * the process.
     */
    public static synchronized WidgetCustomizeManager getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetCustomizeManager();
            sInstance.loadHiddenWidgets();
        }
        return sInstance;
    }

    /**
     * init action of WidgetCustomizeManager
     *
     * @param widgetCustomizeContainer
     *            the view container
     */
    public void init(WidgetCustomizeContainer widgetCustomizeContainer) {
        // Drops groups built for any previous container before switching to the new one.
        mClassifiedWidgets.clear();
        mWidgetCustomizeContainer = widgetCustomizeContainer;
    }

    private void loadHiddenWidgets() {
        // Cleared first, so a null Launcher below leaves the set empty rather than stale.
        HIDDEN_WIDGETS.clear();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        String[] hiddenWidget = launcher.getResources()
                .getStringArray(R.array.hidden_widget_component_list);
        // Device-dependent entries go in first, then the resource list; the set absorbs any
        // duplicates.
        addHiddenWidgets();
        HIDDEN_WIDGETS.addAll(Arrays.asList(hiddenWidget));
    }

    private static void addHiddenWidgets() {
        // Two conditional entries: on a tablet without flashlight support the flashlight shortcut
        // is hidden, and on non-oversea builds the cell broadcast widget is hidden.
        if (Utilities.isPad() && !RoPropConstant.IS_PAD_SUPPORT_FLASHLIGHT) {
            Logger.info("WidgetCustomizeManager ",
                    "addHiddenWidgets it do not support flashlight");
            HIDDEN_WIDGETS.add("com.android.systemui.flashlight.FlashlightShortcutActivity");
        }
        if (!VersionUtil.isOversea()) {
            Logger.info("WidgetCustomizeManager ",
                    "addHiddenWidgets it do not support cell broadcast in china");
            HIDDEN_WIDGETS.add("com.android.cellbroadcastreceiver.widget.CBAppProvider");
        }
    }

    public boolean isHiddenWidget(String componetClassName) {
        return HIDDEN_WIDGETS.contains(componetClassName);
    }

    /**
     * Matches on class name only, so that class name under any package counts as hidden; a null
     * component is never hidden.
     */
    public boolean isHiddenWidget(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        return HIDDEN_WIDGETS.contains(componentName.getClassName());
    }

    /**
     * bind widget to container
     *
     * @param presetAppWidgets
     *            widget list
     */
    public void bindAppWidget(List<LauncherAppWidgetInfo> presetAppWidgets) {
        // Always clears first, so passing null empties the preset list rather than keeping the old
        // one.
        mPresetAppWidgets.clear();
        if (presetAppWidgets == null) {
            return;
        }
        mPresetAppWidgets.addAll(presetAppWidgets);
    }

    /**
     * get the same kind number of the input pagedwidget
     *
     * @param widget
     *            the input widget
     * @return the number
     */
    public int getSamePkgWidgetCount(PagedViewWidget widget) {
        // Returns 0 in three cases: nothing has been classified, the view carries no
        // PendingAddItemInfo tag, or its group is absent.
        if (mClassifiedWidgets.isEmpty()) {
            return 0;
        }
        WidgetKey key = getWidgetsKey(widget);
        if (key == null) {
            return 0;
        }
        List<Object> list = mClassifiedWidgets.get(key);
        return list != null ? list.size() : 0;
    }

    /**
     * Builds the grouping key from the view's tag. Item type 4 maps to key type 1 and every other
     * type to 2. The name part is the package, or package/class when CustUtils marks that
     * component for separate grouping. For example, an unmarked component
     * com.example/com.example.ClockProvider gives WidgetKey("com.example", 2).
     */
    public static WidgetKey getWidgetsKey(PagedViewWidget widget) {
        if (widget == null) {
            Logger.warn("WidgetCustomizeManager ",
                    "getWidgetsKey illegal param.");
            return null;
        }
        Object tag = widget.getTag();
        if (!(tag instanceof PendingAddItemInfo)) {
            return null;
        }
        PendingAddItemInfo addItemInfo = (PendingAddItemInfo) tag;
        int type = (addItemInfo.getItemType() == 4)
                ? 1 : 2;
        WidgetKey widgetKey;
        String packageName = addItemInfo.componentName.getPackageName();

        List<String> needSeparateWidgetList = CustUtils.getNeedSeparateWidgetInfos();
        if (CustUtils.isNeedSeparateWidget(packageName,
                addItemInfo.componentName.getClassName(), needSeparateWidgetList)) {
            widgetKey = new WidgetKey(packageName + "/"
                    + addItemInfo.componentName.getClassName(), type);
        } else {
            widgetKey = new WidgetKey(packageName, type);
        }
        return widgetKey;
    }

    /**
     * update packages
     *
     * @param context
     *            context
     */
    public void doUpdatePackages(Context context) {
        if (context == null) {
            Logger.warn("WidgetCustomizeManager ",
                "Null context when update packages.");
            return;
        }
        List<AppWidgetProviderInfo> allWidgets = getAllInstalledWidgets(context);
        List<ResolveInfoUserCompat> allShortcutWidgets = getAllShortcutsOfWidgets(context);
        // filterWidgets returns a new list, so appending shortcuts to it leaves allWidgets
        // unchanged.
        List<Object> widgetList = filterWidgets(context, allWidgets);
        widgetList.addAll(allShortcutWidgets);
        Logger.info("WidgetCustomizeManager ",
                "widgetList size :" + widgetList.size());
        // Sorting works in place on widgetList; the result is not stored in this class.
        sortWidgets(context, widgetList);
    }

    /**
     * @param context
     *            context
     * @return all widget
     */
    public List<AppWidgetProviderInfo> getAllInstalledWidgets(Context context) {
        if (context == null) {
            return new ArrayList<>(0);
        }
        List<AppWidgetProviderInfo> allWidgets = new ArrayList<>(32);
        // Set only when some profile query returns without throwing; it gates the workspace
        // cleanup below.
        boolean isAppWidgetUserReady = false;
        boolean isCurrentUserUnlocked = TranslateLauncherDatabases.isCurrentUserUnlock(context);
        UserManager um = context.getSystemService(UserManager.class);
        if (um == null) {
            return new ArrayList<>(0);
        }
        List<UserHandle> profiles = um.getUserProfiles();
        for (UserHandle user : profiles) {
            // A locked profile is skipped unless it is a managed profile and the current user is
            // unlocked.
            if (!um.isUserUnlocked(user)) {
                if (isCurrentUserUnlocked &&
                        WorkUtilities.isManagedProfile(UserHandleCompat.fromUser(user))) {
                    // a locked managed profile is still read while the current user is unlocked
                } else {
                    continue;
                }
            }
            try {
                allWidgets.addAll(AppWidgetManager.getInstance(context).getInstalledProvidersForProfile(user));
                // Records that at least one profile's query succeeded.
                isAppWidgetUserReady = true;
            } catch (IllegalStateException ise) {
                // A failure for one profile is logged and the loop moves on, so the result may
                // hold only the other profiles' providers.
                Logger.err("WidgetCustomizeManager ",
                        "getAllInstalledWidgets. Failed.");
            } catch (Exception e) {
                Logger.err("WidgetCustomizeManager ",
                        "getAllInstalledWidgets. Unknown error.");
            }
        }
        Logger.info("WidgetCustomizeManager ", "all widgets's size ="
                + allWidgets.size() + " isUserUnlocked:" + isAppWidgetUserReady);
        // Workspace cleanup runs only when some profile was read. An empty result from all-locked
        // or all-failed profiles must not remove every placed widget.
        if (isAppWidgetUserReady) {
            // Placed widgets are checked against this combined list, so a provider from any
            // profile that was read counts as installed.
            removeInvalidAppWidget(allWidgets);
        }
        return allWidgets;
    }

    public List<Object> filterWidgets(Context context, List<AppWidgetProviderInfo> allWidgets) {
        if ((context == null) || (allWidgets == null)) {
            return new ArrayList<>(0);
        }
        List<Object> widgetList = new ArrayList<>(8);
        PackageManager pm = context.getPackageManager();
        // Widgets from this package, and from packages the device-owner check hides, are dropped
        // before any other check.
        String[] hiddenApPkg = new String[]{ "com.huawei.android.toolbox" };
        for (AppWidgetProviderInfo pInfo : allWidgets) {
            // The package check runs only for a non-null provider. A null provider passes through
            // here and through isHiddenWidget, and is dropped by the dimension check below.
            if (pInfo.provider != null) {
                if (pInfo.provider.getPackageName().equals(hiddenApPkg[0])
                        || Utilities.isDeviceOwnerNotShowApp(pInfo.provider.getPackageName())) {
                    continue;
                }
            }

            if (isHiddenWidget(pInfo.provider)) {
                continue;
            }
            // Entries with a non-positive minimum width or height, or with no provider, are logged
            // and skipped.
            if (pInfo.minWidth <= 0 || pInfo.minHeight <= 0 || pInfo.provider == null) {
                Logger.err("WidgetCustomizeManager ", "Widget " + pInfo.provider
                        + " has invalid dimensions (" + pInfo.minWidth + ", "
                        + pInfo.minHeight + ")");

                continue;
            }

            // A provider whose package yields no ApplicationInfo, even with uninstalled packages
            // included, is skipped.
            ApplicationInfo info = PackageManagerHelper.getApplicationInfo(pm,
                    pInfo.provider.getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info == null) {
                continue;
            }
            // only allow com.huawei.android.launcher.widget.OneKeyCleanWidget
            // to be added when
            // com.huawei.systemmanager is installed;
            String className = "com.huawei.android.launcher.widget.OneKeyCleanWidget";
            // The class name is trimmed before comparing; the clean-up widget is kept only when
            // the system manager package is installed for the current user.
            if ((pInfo.provider.getClassName() != null)
                    && className.equals(pInfo.provider.getClassName().trim())) {
                UserAppPackage systemAppPkg = new UserAppPackage("com.huawei.systemmanager",
                        UserHandleCompat.myUserHandle());
                boolean isSystemManagerInstalled = PackageManagerHelper.isAppInstalled(context,
                        systemAppPkg);
                if (!isSystemManagerInstalled) {
                    Logger.warn("WidgetCustomizeManager "," while add "
                        + className + ",but com.huawei.systemmanager is not installed!");
                    continue;
                }
            }
            widgetList.add(pInfo);
        }
        return widgetList;
    }

    public void sortWidgets(Context context, List<Object> widgetList) {
        if ((context == null) || (widgetList == null)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // First pass: orders all entries by the comparator, which gets pm to resolve names.
        Collections.sort(widgetList, new WidgetAndShortcutNameComparator(pm));

        // sort widgets by the appwidgetinfo in the workspace
        int presetPos;
        List<LauncherAppWidgetInfo> presetAppWidgets = getPresetAppWidgets();
        presetPos = (presetAppWidgets != null) ? presetAppWidgets.size() : 0;

        // every item will be moved to the top of the list in the sortOneWidget
        // method,here,we should start
        // from the last item of the
        // preset list,and then we can make the first item of the preset
        // list come to the top
        for (int i = presetPos - 1; i >= 0; i--) {
            // Example of the reverse walk: presets [A, B] and list [x, A, y, B]. Handling B gives
            // [B, x, A, y], then A gives [A, B, x, y].
            LauncherAppWidgetInfo item = presetAppWidgets.get(i);
            sortOneWidget(item, widgetList);
        }
        Logger.info("WidgetCustomizeManager ", "sortWidgets :"
                + widgetList.size());
        // Customization ordering is applied last, after the preset moves.
        CustUtils.classifyCustWidgetsOrders(widgetList);
    }

    /**
     * Moves each entry whose class name matches the preset to index 0, comparing providers by
     * provider class and shortcuts by activity name. After the remove and the insert at 0, the
     * slot at pos holds an entry already visited and the size is unchanged. The forward scan
     * therefore neither skips nor revisits items.
     */
    private void sortOneWidget(LauncherAppWidgetInfo launcherWidget, List<Object> widgetList) {
        String presetClassName = launcherWidget.providerName.getClassName();
        int end = widgetList.size();
        for (int pos = 0; pos < end; pos++) {
            Object object = widgetList.get(pos);
            if (object instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo curWidget = (AppWidgetProviderInfo) object;
                if (presetClassName.equals(curWidget.provider.getClassName())) {
                    widgetList.remove(object);
                    widgetList.add(0, object);
                }
            } else if (object instanceof ResolveInfoUserCompat) {
                ResolveInfoUserCompat shortcut = (ResolveInfoUserCompat) object;
                if (presetClassName.equals(shortcut.mResolveInfo.activityInfo.name)) {
                    widgetList.remove(object);
                    widgetList.add(0, object);
                }
            }
        }
    }

    public List<ResolveInfoUserCompat> getAllShortcutsOfWidgets(Context context) {
        if (context == null) {
            return new ArrayList<>(0);
        }
        UserManager um = context.getSystemService(UserManager.class);
        PackageManager pm = context.getPackageManager();
        // Queries, with metadata, the activities that handle ACTION_CREATE_SHORTCUT.
        List<ResolveInfoUserCompat> list = LauncherPackageManager.queryAllUserIntentActivities(
                um, new Intent(Intent.ACTION_CREATE_SHORTCUT), pm, PackageManager.GET_META_DATA);
        // Drops those whose activity class name is in the hidden set.
        list.removeIf(res -> WidgetCustomizeManager.getInstance().isHiddenWidget(
                res.mResolveInfo.activityInfo.name));
        return list;
    }

    /**
     * Collects workspace widgets whose component is absent from allWidgets, skipping
     * DownloadAppWidgetInfo entries, then removes them from the workspace in one call. Nothing
     * happens when none are found or no Launcher or Workspace exists.
     */
    private void removeInvalidAppWidget(List<AppWidgetProviderInfo> allWidgets) {
        final List<LauncherAppWidgetInfo> internalAppWidgets = new ArrayList<>(8);
        for (LauncherAppWidgetInfo widgetInfo : LauncherModel.getAppWidget()) {
            if (isAppWidgetInstalled(widgetInfo, allWidgets)) {
                continue;
            }
            if (widgetInfo instanceof DownloadAppWidgetInfo) {
                continue;
            }
            internalAppWidgets.add(widgetInfo);
        }

        Launcher launcher = Launcher.getLauncher();
        if (internalAppWidgets.size() > 0 && launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                workspace.removeWidgetItems(internalAppWidgets);
            }
        }
    }

    /**
     * Linear scan comparing the widget's intent component with each provider; a widget with a null
     * intent never matches and is reported as not installed.
     */
    private boolean isAppWidgetInstalled(LauncherAppWidgetInfo widgetInfo,
            List<AppWidgetProviderInfo> allWidgets) {
        for (AppWidgetProviderInfo widget : allWidgets) {
            if (widgetInfo.intent != null && PackageManagerHelper
                    .isSameComponentName(widgetInfo.intent.getComponent(), widget.provider)) {
                return true;
            }
        }
        Logger.info("WidgetCustomizeManager ", "widgetinfo intent = "
                + widgetInfo.intent + " is not installed !remove it!");
        return false;
    }

    /**
     * add widget to desktop when the view is clicked
     *
     * @param launcher
     *            the Launcher
     * @param view
     *            the clicked view
     * @return true success
     */
    public boolean addWidgetToDesktop(Launcher launcher, View view) {
        // A fresh WidgetOperator per click, bound to the container last passed to init.
        return new WidgetOperator(mWidgetCustomizeContainer).addWidgetToDesktop(launcher, view);
    }

    /**
     * clear all widget info under the container
     */
    public void clearWidgetInfos() {
        mClassifiedWidgets.clear();
    }

    /**
     * Returns the live map itself, so callers' changes are what getSamePkgWidgetCount counts and
     * clearWidgetInfos empties.
     */
    public Map<WidgetKey, List<Object>> getClassifiedWidgets() {
        return mClassifiedWidgets;
    }

    /**
     * Returns the internal list itself, which sortWidgets reads directly.
     */
    public List<LauncherAppWidgetInfo> getPresetAppWidgets() {
        return mPresetAppWidgets;
    }
}
