package com.huawei.android.launcher.dynamicicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderCellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Define a DynamicIconManager class to manage the dynamic icon updaters.
 *
 */
public class DynamicIconManager {
    private static final String TAG = "DynamicIconManager ";

    private static final int INITIAL_LIST_SIZE = 8;

    /**
     * Split limit that keeps a key to two parts, class and package.
     */
    private static final int ARRAY_SPLIT_MAX_NUM = 2;

    private static final String SPECIAL_CHARACTER = "#";

    /**
     * An empty value means the clock component key has not been resolved yet.
     */
    private static volatile String sClockMainActivity = "";

    /**
     * Keyed by "class#package"; every access must hold LOCK.
     */
    private static final Map<String, DynamicUpdater> DYNAMIC_UPDATER_MAP = new HashMap<String, DynamicUpdater>(INITIAL_LIST_SIZE);

    private static final Object LOCK = new Object();

    private static UpdateDynamicIconCallback sUpdateCallBack = null;

    private DynamicIconManager() {

    }

    /**
     * determine whether the clock dynamic icon uses the dial style
     *
     * @param context the launcher context
     * @return true when the clock updater exists and uses the dial style, else false
     */
    public static boolean isDialStyle(Context context) {
        ClockDynamicUpdater clockDynamicUpdater  = getClockDynamicUpdater(context);

        // False when there is no clock updater, for example when no updater class is mapped for
        // the clock component.
        return clockDynamicUpdater != null && clockDynamicUpdater.getIsDialStyle();
    }

    /**
     * Calling this method to turn on dynamic icon if the view is DynamicIcon.
     *
     * @param context the launcher context
     */
    public static void resumeUpdateDynamicIcon(Context context) {
        // Contexts other than Launcher are ignored without logging.
        if (context instanceof Launcher) {
            if (((Launcher) context).getWorkspace() != null) {
                // The workspace's current page is passed to the clock updater as the page id.
                resumeUpdateDynamicIcon(context, ((Launcher) context).getWorkspace().getCurrentPage());
            } else {
                Logger.warn(TAG, "context getWorkspace is null");
            }
        }
    }

    /**
     * Calling this method to turn on dynamic icon if the view is DynamicIcon.
     *
     * @param context the launcher context
     * @param id the current paged. Used to provide data for dynamic icon updates.
     */
    public static void resumeUpdateDynamicIcon(Context context, int id) {
        ClockDynamicUpdater clockDynamicUpdater  = getClockDynamicUpdater(context);
        if (clockDynamicUpdater != null) {
            clockDynamicUpdater.resumeUpdateSecondHand(context, id);
        }

    }

    /**
     * Enable the second hand in all apps.
     *
     * @param context the launcher context
     */
    public static void resumeUpdateSecondHandAllApps(Context context) {

        ClockDynamicUpdater clockDynamicUpdater  = getClockDynamicUpdater(context);
        if (clockDynamicUpdater != null) {
            clockDynamicUpdater.resumeUpdateSecondHandAllApps();
        }
    }

    /**
     * Stop the update action.
     *
     * @param context the launcher context
     */
    public static void stopUpdateSecondHand(Context context) {
        // Runs on the thread pool, so this returns before the second hand has stopped, and the
        // clock updater may be created on that worker thread.
        ThreadPoolManager.executeRunnable(() -> {
            ClockDynamicUpdater clockDynamicUpdater  = getClockDynamicUpdater(context);
            if (clockDynamicUpdater != null) {
                clockDynamicUpdater.stopUpdateSecondHand();
            }

        }, "DynamicIconManager.stopUpdateSecondHand");
    }

    /**
     * get ClockDynamicUpdater from  Dynamic Icon manager
     *
     * @param context the launcher context
     * @return the clock dynamic Updater
     */
    private static synchronized ClockDynamicUpdater getClockDynamicUpdater(Context context) {
        // Resolved once and cached for the process: the clock package is chosen by whether
        // com.huawei.deskclock is installed at the first call, and a later install or removal does
        // not change the key.
        if (TextUtils.isEmpty(sClockMainActivity)) {
            if (PackageManagerHelper.isApkInstalled(context, "com.huawei.deskclock")) {
                sClockMainActivity = "com.android.deskclock.AlarmsMainActivity" + SPECIAL_CHARACTER + "com.huawei.deskclock";
            } else {
                sClockMainActivity = "com.android.deskclock.AlarmsMainActivity" + SPECIAL_CHARACTER
                        + "com.android.deskclock";
            }
        }

        DynamicUpdater dynamicUpdater = getDynamicUpdater(sClockMainActivity, context);
        return dynamicUpdater instanceof ClockDynamicUpdater ? (ClockDynamicUpdater) dynamicUpdater : null;
    }

    /**
     * notify the callback that a dynamic icon changed
     *
     * @param dynamicIconLabel dynamicIconLabel
     */
    public static void updateDeepIcon(UserAppPackage dynamicIconLabel) {
        // The change is dropped when no callback is registered or the label is null.
        if (sUpdateCallBack != null && dynamicIconLabel != null) {
            sUpdateCallBack.onDynamicIconChanged(dynamicIconLabel);
        }
    }

    /**
     * get or create DynamicUpdater
     *
     * @param componentName componentName
     * @param context supplies the launch context to resolve references
     * @return a DynamicUpdater
     */
    public static DynamicUpdater getDynamicUpdater(String componentName, Context context) {
        synchronized (LOCK) {
            if (componentName == null || context == null) {
                return null;
            }
            DynamicUpdater updater = DYNAMIC_UPDATER_MAP.get(componentName);
            if (updater == null) {
                Class<?> clazz = getClassByMainActivity(componentName);
                if (clazz == null) {
                    // there is no dynamic icon for this component name
                    return null;
                }
                try {
                    // The mapped class must extend DynamicUpdater and have a public constructor
                    // taking only a Context, because getConstructor sees only public constructors.
                    @SuppressWarnings("unchecked")
                    Constructor<DynamicUpdater> ct = (Constructor<DynamicUpdater>) clazz.getConstructor(Context.class);
                    updater = ct.newInstance(context);
                    // An updater is cached only when construction succeeds, so after a failure
                    // null is returned and construction is tried again on the next call. Once
                    // cached, the context passed by later calls is not used.
                    DYNAMIC_UPDATER_MAP.put(componentName, updater);
                } catch (IllegalArgumentException e) {
                    Logger.err(TAG, "get IllegalArgumentException:" + e.getMessage());
                } catch (InstantiationException e) {
                    Logger.err(TAG, "get InstantiationException:" + e.getMessage());
                } catch (IllegalAccessException e) {
                    Logger.err(TAG, "get IllegalAccessException:" + e.getMessage());
                } catch (InvocationTargetException e) {
                    Logger.err(TAG, "get InvocationTargetException:" + e.getMessage());
                } catch (NoSuchMethodException e) {
                    Logger.err(TAG, "get NoSuchMethodException:" + e.getMessage());
                }
            }

            return updater;
        }
    }

    /**
     * get DynamicUpdater by component name
     *
     * @param componentName componentName
     * @return a DynamicUpdater
     */
    public static DynamicUpdater getDynamicUpdater(String componentName) {
        synchronized (LOCK) {
            // Lookup only; unlike the two-argument overload, this never creates an updater.
            if (componentName != null) {
                return DYNAMIC_UPDATER_MAP.get(componentName);
            }
            return null;
        }
    }

    /**
     * This method can be used to clear all data
     * Please clear all resources such as Receiver and Handler
     * when the activity is onDestroy.
     */
    public static void clearUpdater() {
        synchronized (LOCK) {
            // For each updater, its icons are cleared before its receiver and handler are removed
            // and its bitmap is released; the map is emptied only after every updater has been
            // torn down.
            Collection<DynamicUpdater> icons = DYNAMIC_UPDATER_MAP.values();
            for (DynamicUpdater updater : icons) {
                if (updater == null) {
                    continue;
                }

                updater.clearAllDynamicIcon();
                updater.unregisterReceiver();
                updater.removeHander();
                updater.releaseBitmap();
            }
            DYNAMIC_UPDATER_MAP.clear();
        }
    }

    /**
     * Clear the dynamic icons of all updaters.
     */
    public static void clearAllDynamicIcon() {
        synchronized (LOCK) {
            // Unlike clearUpdater, this keeps the updaters and their receivers in the map.
            Collection<DynamicUpdater> icons = DYNAMIC_UPDATER_MAP.values();
            for (DynamicUpdater updater : icons) {
                if (updater != null) {
                    updater.clearAllDynamicIcon();
                }
            }
        }
    }

    /**
     * Check whether itemInfo is dynamic icon.
     *
     * @param mainActivity  main mainActivity
     * @return True or false.
     */
    public static boolean isDynamicIcon(String mainActivity) {
        if (mainActivity == null) {
            return false;
        }
        // Always false for a managed profile user, even when the component has a mapped updater
        // class.
        boolean result = getClassByMainActivity(mainActivity) != null
                && !WorkUtilities.isManagedProfileUser(LauncherApplication.getActiveInstance());
        return result;
    }

    /**
     * Check whether itemInfo is dynamic icon.
     *
     * @param info the ShortcutInfo item to check
     * @return True or false.
     */
    public static boolean isDynamicIcon(ShortcutInfo info) {
        if (info == null) {
            return false;
        }
        return isDynamicIcon(info.getComponent());
    }

    /**
     * Check whether componentName is dynamic icon.
     *
     * @param componentName to check
     * @return True or false.
     */
    public static boolean isDynamicIcon(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        String packageName = componentName.getPackageName();
        // Dynamic icon keys are always built as class name, '#', package name; the lookup misses
        // if this order changes.
        return isDynamicIcon(componentName.getClassName() + SPECIAL_CHARACTER + packageName);
    }

    /**
     * Get the dynamic icon set.
     *
     * @return A dynamic icon set.
     */
    public static Map<String, DynamicUpdater> getDynamicIconUpdater() {
        synchronized (LOCK) {
            // Returns a copy so callers can iterate without holding LOCK; the updater objects in
            // it are still shared.
            Map<String, DynamicUpdater> dynamicList = new HashMap<String, DynamicUpdater>(INITIAL_LIST_SIZE);
            dynamicList.putAll(DYNAMIC_UPDATER_MAP);
            return dynamicList;
        }
    }

    /**
     * Remove itemInfo from the dynamic icon set after itemInfo has been deleted.
     *
     * @param itemInfo to delete
     */
    public static synchronized void removeById(ShortcutInfo itemInfo) {
        synchronized (LOCK) {
            if (itemInfo == null) {
                return;
            }
            Intent intent = itemInfo.getIntent();
            if (intent == null) {
                return;
            }

            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                return;
            }
            String packageName = componentName.getPackageName();
            String shortCode = componentName.getClassName() + SPECIAL_CHARACTER + packageName;

            // Because isDynamicIcon is false for a managed profile user, nothing is removed in
            // that case even if an updater is cached.
            if (isDynamicIcon(shortCode)) {
                DynamicUpdater updater = DYNAMIC_UPDATER_MAP.get(shortCode);
                if (updater != null) {
                    updater.removeDynamicIcon(itemInfo.updaterKey);
                }
            }
        }
    }

    /**
     * Remove the updater of the component.
     *
     * @param cn componentName
     */
    public static synchronized void removeByComponent(ComponentName cn) {
        if (cn == null) {
            return;
        }

        synchronized (LOCK) {
            String packageName = cn.getPackageName();
            String shortCode = cn.getClassName() + SPECIAL_CHARACTER + packageName;
            // Same managed profile rule as in removeById. The updater's bitmap is not released
            // here, unlike in clearUpdater.
            if (isDynamicIcon(shortCode)) {
                DynamicUpdater updater = DYNAMIC_UPDATER_MAP.get(shortCode);
                if (updater != null) {
                    updater.clearAllDynamicIcon();
                    updater.unregisterReceiver();
                    updater.removeHander();
                    DYNAMIC_UPDATER_MAP.remove(shortCode);
                }
            }
        }
    }

    /**
     * Clear dynamicIconSet.
     */
    public static synchronized void clearData() {
        clearAllDynamicIcon();
    }

    /**
     * Returns null when the icon map is missing or empty, when the key has no mapping, or when the
     * mapped class cannot be loaded.
     */
    private static Class<?> getClassByMainActivity(String mainActivity) {
        Map<String, String> dynamicMap = BaseIconCache.getDynamicIconMap();
        if (dynamicMap == null || dynamicMap.isEmpty()) {
            Logger.info(TAG, "dynamicMap is null");
            return null;
        }

        String name = dynamicMap.get(mainActivity);
        Class<?> clazz = null;
        if (name != null) {
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
                Logger.warn(TAG, " ClassNotFoundException mainActivity=" + mainActivity);
            }

        }

        return clazz;
    }

    /**
     * isSupportDynamicIcon
     *
     * @param packageName   package name
     * @return boolean true:  app has supported dynamic icon
     */
    public static boolean isSupportDynamicIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Map<String, String> dynamicMap = BaseIconCache.getDynamicIconMap();
        if (dynamicMap == null || dynamicMap.isEmpty()) {
            return false;
        }
        for (String key : dynamicMap.keySet()) {
            // With a limit of 2, only the first '#' splits the key, so "Cls#pkg" gives class "Cls"
            // and package "pkg", and anything after a second '#' stays in the package part.
            String[] splitKey = key.split(SPECIAL_CHARACTER, ARRAY_SPLIT_MAX_NUM);
            if (splitKey != null && splitKey.length == ARRAY_SPLIT_MAX_NUM && packageName.equals(splitKey[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * isSupportDynamicIcon
     *
     * @param packageName package name
     * @return ComponentName if app has supported dynamic icon otherwise empty
     */
    public static Optional<ComponentName> getSupportDynamicIconComponentName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        Map<String, String> dynamicMap = BaseIconCache.getDynamicIconMap();
        if (dynamicMap == null || dynamicMap.isEmpty()) {
            return Optional.empty();
        }
        for (String key : dynamicMap.keySet()) {
            String[] splitKey = key.split(SPECIAL_CHARACTER, ARRAY_SPLIT_MAX_NUM);
            if (splitKey != null && splitKey.length == ARRAY_SPLIT_MAX_NUM && packageName.equals(splitKey[1])) {
                // ComponentName takes the package first, so the two parts swap places here. If
                // several keys share the package, the one returned depends on the map's iteration
                // order.
                return Optional.of(new ComponentName(splitKey[1], splitKey[0]));
            }
        }
        return Optional.empty();
    }

    /**
     * update dynamic icon.
     * @param itemInfo  ItemInfo
     */
    public static void updateDynamicIcon(ShortcutInfo itemInfo) {
        if (!isDynamicIcon(itemInfo)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        long screenIdForCell = itemInfo.getScreenId();
        int cellX = itemInfo.getCellX();
        int cellY = itemInfo.getCellY();

        if (itemInfo.getContainerType() > 0) {
            // If the itemInfo is inside a folder, locate the cell of the folder instead.
            ItemInfo folderInfo = LauncherModel.findFolderById(itemInfo.getContainer());
            // If the folder cannot be found, the item's own screen and cell are used.
            if (folderInfo != null) {
                screenIdForCell = folderInfo.getScreenId();
                cellX = folderInfo.getCellX();
                cellY = folderInfo.getCellY();
            }
        }

        CellLayout screenWithId = launcher.getWorkspace().getScreenById(screenIdForCell);
        if (screenWithId == null) {
            return;
        }
        View cellLayout = screenWithId.getChildAt(cellX, cellY);

        // If the cell holds a folder, look up the item's view inside the folder.
        if (cellLayout instanceof FolderIcon) {
            Optional<View> view = getViewByCellInFolder((FolderIcon) cellLayout, itemInfo);
            cellLayout = view.isPresent() ? view.get() : null;
        }

        // Also ends here when the cell is empty, holds another kind of view, or the folder lookup
        // found nothing.
        if (!(cellLayout instanceof DynamicIcon)) {
            return;
        }

        DynamicUpdater updater = ((DynamicIcon) cellLayout).getUpdater();
        if (updater != null) {
            updater.updateBitmap(launcher);
        }
    }

    private static Optional<View> getViewByCellInFolder(FolderIcon folderIcon, ShortcutInfo itemInfo) {
        if (itemInfo == null || folderIcon == null || folderIcon.getFolder() == null
                || folderIcon.getFolder().getFolderWorkspace() == null) {
            return Optional.empty();
        }
        // For an item in a folder, the screen id is used as the folder page index, and cellX and
        // cellY as the position on that page.
        View folderCellLayout = folderIcon.getFolder().getFolderWorkspace().getChildAt((int) itemInfo.getScreenId());
        if (!(folderCellLayout instanceof FolderCellLayout)) {
            return Optional.empty();
        }
        return Optional.ofNullable(((FolderCellLayout) folderCellLayout).getChildAt(itemInfo.getCellX(), itemInfo.getCellY()));
    }

    /**
     * setDynamicCallBack
     * @param certeria  UpdateDynamicIconCallback
     */
    public static void setDynamicCallBack(UpdateDynamicIconCallback certeria) {
        // Only one callback is kept: a new one replaces the old, and null stops notifications.
        sUpdateCallBack = certeria;
    }

    /**
     * Callback notified when a dynamic icon changes.
     */
    public interface UpdateDynamicIconCallback {
        /**
         * Called when a dynamic icon changes.
         * @param dynamicIconLabel UserAppPackage
         */
        void onDynamicIconChanged(UserAppPackage dynamicIconLabel);
    }

}
