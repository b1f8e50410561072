/*
 * Keeps one lazily created dynamic-icon updater per launchable component, keyed by activity class
 * name, then "#", then package name. DYNAMIC_MAP fixes which keys have a dynamic icon and which
 * updater class serves each one. getDynamicUpdater turns a key into a cached instance by
 * reflection, and the clock helpers reach the clock updater through the same cache. Every read and
 * write of DYNAMIC_UPDATER_MAP happens under LOCK, so creation, lookup, copying and teardown do
 * not interleave. clearUpdater and removeByComponent release receivers and handlers before
 * dropping updaters, and the next lookup then builds a new instance.
 */
package com.huawei.android.launcher.productive.dynamicicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamicicon.DynamicUpdater;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productive.PcHomeDialog;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.work.WorkUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PcDynamicIconManager {
    private static final String TAG = "PcDynamicIconManager ";
    /**
     * Cache of built updaters, using the same keys as DYNAMIC_MAP. It holds only keys whose
     * updater has been built and not yet removed.
     */
    private static final Map<String, DynamicUpdater> DYNAMIC_UPDATER_MAP = new HashMap<>(8);
    /**
     * Maps each supported key to the fully qualified name of its updater class. Calendar and clock
     * appear twice so that either package with the same activity gets the same updater. Only the
     * static block writes it.
     */
    private static final Map<String, String> DYNAMIC_MAP = new HashMap<>(8);
    private static final String SPECIAL_CHARACTER = "#";
    private static final int INITIAL_LIST_SIZE = 8;
    private static final Object LOCK = new Object();

    /**
     * Single listener for updateDeepIcon. Each setDynamicCallBack call replaces it, and while it
     * is null updateDeepIcon only logs a warning.
     */
    private static UpdateDynamicIconCallback sUpdateCallBack = null;
    /**
     * Clock key chosen once by getClockDynamicUpdater; empty means it has not been chosen yet.
     */
    private static volatile String sClockMainActivity = "";

    static {
        DYNAMIC_MAP.clear();
        DYNAMIC_MAP.put("com.android.calendar.AllInOneActivity#com.huawei.calendar",
                "com.huawei.android.launcher.productive.dynamicicon.PcCalenderDynamicUpdater");
        DYNAMIC_MAP.put("com.android.calendar.AllInOneActivity#com.android.calendar",
                "com.huawei.android.launcher.productive.dynamicicon.PcCalenderDynamicUpdater");
        DYNAMIC_MAP.put("com.huawei.android.totemweather.WeatherHome#com.huawei.android.totemweather",
                "com.huawei.android.launcher.productive.dynamicicon.PcWeatherDynamicUpdater");
        DYNAMIC_MAP.put("com.android.deskclock.AlarmsMainActivity#com.huawei.deskclock",
                "com.huawei.android.launcher.productive.dynamicicon.PcClockDynamicUpdater");
        DYNAMIC_MAP.put("com.android.deskclock.AlarmsMainActivity#com.android.deskclock",
                "com.huawei.android.launcher.productive.dynamicicon.PcClockDynamicUpdater");
    }

    private PcDynamicIconManager() {
    }

    public interface UpdateDynamicIconCallback {
        void onDynamicIconChanged(UserAppPackage userAppPackage);
    }

    public static void setDynamicCallBack(UpdateDynamicIconCallback callBack) {
        sUpdateCallBack = callBack;
    }

    public static void updateDeepIcon(UserAppPackage item) {
        if (sUpdateCallBack == null || item == null) {
            Logger.warn(TAG, "sUpdateCallBack or userAppPackage is null.");
            return;
        }
        sUpdateCallBack.onDynamicIconChanged(item);
    }

    public static boolean isDialStyle(Context context) {
        if (context == null) {
            return false;
        }

        Optional<PcClockDynamicUpdater> updaterOptional = getClockDynamicUpdater(context);
        // False when no clock updater could be obtained, for example when building it by
        // reflection failed.
        return updaterOptional.isPresent() && updaterOptional.get().getIsDialStyle();
    }

    public static void resumeUpdateSecondHand(Context context) {
        if (context == null) {
            return;
        }
        // Only the PC home launcher has a workspace to read the current page from; other contexts
        // are ignored. The page index is passed on so the clock updater knows which screen is
        // showing.
        if (context instanceof PcHomeLauncher) {
            PcHomeDialog pcHomeDialog = ((PcHomeLauncher) context).getPcHomeDialog();
            if (pcHomeDialog == null || pcHomeDialog.getWorkspace() == null) {
                Logger.warn(TAG, "context getWorkspace is null");
                return;
            }
            int currentScreen = ((PagedView) pcHomeDialog.getWorkspace()).getCurrentPage();
            resumeUpdateSecondHand(context, currentScreen);
        }
    }

    public static void resumeUpdateSecondHand(Context context, int currentScreen) {
        if (context == null) {
            return;
        }
        Optional<PcClockDynamicUpdater> updaterOptional = getClockDynamicUpdater(context);
        if (updaterOptional.isPresent()) {
            updaterOptional.get().resumeUpdateSecondHand(context, currentScreen);
        }
    }

    public static void resumeUpdateSecondHandAllApps(Context context) {
        if (context == null) {
            return;
        }
        Optional<PcClockDynamicUpdater> updaterOptional = getClockDynamicUpdater(context);
        if (updaterOptional.isPresent()) {
            updaterOptional.get().resumeUpdateSecondHandAllApps();
        }
    }

    public static void stopUpdateSecondHand(Context context) {
        if (context == null) {
            return;
        }
        Optional<PcClockDynamicUpdater> updaterOptional = getClockDynamicUpdater(context);
        if (updaterOptional.isPresent()) {
            updaterOptional.get().stopUpdateSecondHand();
        }
    }

    private synchronized static Optional<PcClockDynamicUpdater> getClockDynamicUpdater(Context context) {
        if (TextUtils.isEmpty(sClockMainActivity)) {
            // Uses the com.huawei.deskclock key when that package is installed, otherwise the
            // com.android.deskclock key. Because the result is stored in a static field, the
            // choice is made once and is not revisited if packages change later.
            if (PackageManagerHelper.isApkInstalled(context, "com.huawei.deskclock")) {
                sClockMainActivity = "com.android.deskclock.AlarmsMainActivity#com.huawei.deskclock";
            } else {
                sClockMainActivity = "com.android.deskclock.AlarmsMainActivity#com.android.deskclock";
            }
        }
        Optional<DynamicUpdater> updaterOptional = getDynamicUpdater(sClockMainActivity, context);
        if (updaterOptional.isPresent()) {
            DynamicUpdater dynamicUpdater = updaterOptional.get();
            // An updater of another type under this key yields empty rather than a failed cast.
            if (dynamicUpdater instanceof PcClockDynamicUpdater) {
                return Optional.of((PcClockDynamicUpdater) dynamicUpdater);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the cached updater for key, or builds one. The class named in DYNAMIC_MAP must have
     * a public constructor taking a Context, and the new object is cached only if it is a
     * DynamicUpdater. The cached instance is built with the first caller's context, and later
     * callers get that same instance whatever context they pass.
     */
    public static Optional<DynamicUpdater> getDynamicUpdater(String key, Context context) {
        synchronized (LOCK) {
            if (key == null || context == null) {
                return Optional.empty();
            }
            DynamicUpdater dateDynamicUpdater = DYNAMIC_UPDATER_MAP.get(key);
            if (dateDynamicUpdater != null) {
                return Optional.of(dateDynamicUpdater);
            }

            Optional<Class<?>> clazzOp = getClassByMainActivity(key);
            if (!clazzOp.isPresent()) {
                return Optional.empty();
            }
            DynamicUpdater updater = null;
            try {
                // Any reflection failure below is logged and leaves updater null. The caller then
                // gets empty, nothing is cached, and the next call tries again.
                Constructor constructor = clazzOp.get().getConstructor(Context.class);
                Object object = constructor.newInstance(context);
                if (object instanceof  DynamicUpdater) {
                    updater = (DynamicUpdater) object;
                    DYNAMIC_UPDATER_MAP.put(key, updater);
                }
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
            if (updater == null) {
                return Optional.empty();
            }
            return Optional.of(updater);
        }
    }

    /**
     * Lookup only: returns null when no updater has been built for key, and never creates one.
     */
    public static DynamicUpdater getDynamicUpdater(String key) {
        synchronized (LOCK) {
            return DYNAMIC_UPDATER_MAP.get(key);
        }
    }

    /**
     * Full teardown of every cached updater: icons cleared, the receiver of each known updater
     * type unregistered, handler removed and bitmap released. The cache is then emptied, so later
     * lookups construct fresh updaters.
     */
    public static void clearUpdater() {
        synchronized (LOCK) {
            Collection<DynamicUpdater> updaters = DYNAMIC_UPDATER_MAP.values();
            for (DynamicUpdater updater : updaters) {
                updater.clearAllDynamicIcon();
                if (updater instanceof PcCalenderDynamicUpdater) {
                    ((PcCalenderDynamicUpdater) updater).unregisterReceiver();
                } else if (updater instanceof PcClockDynamicUpdater) {
                    ((PcClockDynamicUpdater) updater).unregisterReceiver();
                } else if (updater instanceof PcWeatherDynamicUpdater) {
                    ((PcWeatherDynamicUpdater) updater).unregisterReceiver();
                } else {
                    Logger.ii("do nothing");
                }
                updater.removeHander();
                updater.releaseBitmap();
            }
            DYNAMIC_UPDATER_MAP.clear();
        }
    }

    /**
     * Clears icons only; updaters, receivers and handlers stay in place and the cache keeps its
     * entries.
     */
    public static void clearAllDynamicIcon() {
        synchronized (LOCK) {
            Collection<DynamicUpdater> updaterList = DYNAMIC_UPDATER_MAP.values();

            for (DynamicUpdater updater : updaterList) {
                updater.clearAllDynamicIcon();
            }
        }
    }

    /**
     * A key counts as dynamic when DYNAMIC_MAP has it, except when the active launcher runs for a
     * managed profile user, where every key reports false.
     */
    public static boolean isDynamicIcon(String mainActivity) {
        if (mainActivity == null) {
            return false;
        }

        boolean isDynamicIcon = getClassByMainActivity(mainActivity).isPresent();
        if (isDynamicIcon
                && WorkUtilities.isManagedProfileUser(LauncherApplication.getActiveInstance())) {
            return false;
        }
        return isDynamicIcon;
    }

    public static boolean isDynamicIcon(ShortcutInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }

        ComponentName componentName = itemInfo.getComponent();
        if (componentName == null) {
            return false;
        }
        String packageName = componentName.getPackageName();
        // Builds the key as class name, "#", package. For example, the component
        // com.android.deskclock/com.android.deskclock.AlarmsMainActivity gives
        // "com.android.deskclock.AlarmsMainActivity#com.android.deskclock", which DYNAMIC_MAP maps
        // to the clock updater.
        String mainActivity = componentName.getClassName() + SPECIAL_CHARACTER + packageName;
        return isDynamicIcon(mainActivity);
    }

    public static Map<String, DynamicUpdater> getDynamicIconUpdater() {
        synchronized (LOCK) {
            // Returns a copy so callers can iterate without holding LOCK; the updater objects
            // inside are still the shared cached ones.
            Map<String, DynamicUpdater> dynamicUpdaterMap = new HashMap<>(INITIAL_LIST_SIZE);
            dynamicUpdaterMap.putAll(DYNAMIC_UPDATER_MAP);
            return dynamicUpdaterMap;
        }
    }

    /**
     * Removes one icon by its updaterKey and leaves the updater cached. The item must be a
     * ShortcutInfo, or the cast throws.
     */
    public static synchronized void removeById(ShortcutInfo itemInfo) {
        synchronized (LOCK) {
            if (itemInfo == null) {
                Logger.warn(TAG, "removeById input param item is null.");
                return;
            }

            // Unlike isDynamicIcon(ShortcutInfo), this method takes the key from the item's intent
            // component.
            Intent intent = itemInfo.getIntent();
            if (intent == null) {
                return;
            }

            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                return;
            }
            String packageName = componentName.getPackageName();
            String mainActivity = componentName.getClassName() + SPECIAL_CHARACTER + packageName;
            // For a managed profile user this is false, so no icon is removed even if an updater
            // is cached.
            boolean isDynamicIcon = isDynamicIcon(mainActivity);
            if (isDynamicIcon) {
                DynamicUpdater DynamicUpdater = DYNAMIC_UPDATER_MAP.get(mainActivity);
                if (DynamicUpdater != null) {
                    DynamicUpdater.removeDynamicIcon(itemInfo.updaterKey);
                }
            }
        }
    }

    /**
     * Tears down and uncaches the single updater for this component, as clearUpdater does for all
     * of them, but without releasing its bitmap. Nothing happens when the component has no mapping
     * or its updater was never built.
     */
    public static synchronized void removeByComponent(ComponentName componentName) {
        if (componentName == null) {
            Logger.warn(TAG, "removeByComponent input param componentName is null.");
            return;
        }

        synchronized (LOCK) {
            String packageName = componentName.getPackageName();
            String mainActivity = componentName.getClassName() + SPECIAL_CHARACTER + packageName;

            boolean isDynamicIcon = isDynamicIcon(mainActivity);
            if (isDynamicIcon) {
                DynamicUpdater DynamicUpdater = DYNAMIC_UPDATER_MAP.get(mainActivity);
                if (DynamicUpdater != null) {
                    DynamicUpdater.clearAllDynamicIcon();
                    if (DynamicUpdater instanceof PcCalenderDynamicUpdater) {
                        ((PcCalenderDynamicUpdater) DynamicUpdater).unregisterReceiver();
                    } else if (DynamicUpdater instanceof PcClockDynamicUpdater) {
                        ((PcClockDynamicUpdater) DynamicUpdater).unregisterReceiver();
                    } else if (DynamicUpdater instanceof PcWeatherDynamicUpdater) {
                        ((PcWeatherDynamicUpdater) DynamicUpdater).unregisterReceiver();
                    } else {
                        Logger.ii("do nothing");
                    }
                    DynamicUpdater.removeHander();
                    DYNAMIC_UPDATER_MAP.remove(mainActivity);
                }
            }
        }
    }

    /**
     * Only clears icons; cached updaters and their receivers survive.
     */
    public static synchronized void clearData() {
        clearAllDynamicIcon();
    }

    private static Map<String, String> getDynamicIconMap() {
        return DYNAMIC_MAP;
    }

    /**
     * Resolves the updater class named in DYNAMIC_MAP for mainActivity; empty means the key is not
     * mapped.
     */
    private static Optional<Class<?>> getClassByMainActivity(String mainActivity) {
        Map<String, String> dynamicMap = getDynamicIconMap();
        if (dynamicMap == null || dynamicMap.isEmpty()) {
            Logger.info(TAG, "dynamicMap is null");
            return Optional.empty();
        }

        String name = dynamicMap.get(mainActivity);
        if (name != null) {
            Class<?> cls = null;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException exp) {
                Logger.warn(TAG, " ClassNotFoundException mainActivity=" + mainActivity);
            }
            return Optional.of(cls);
        } else {
            return Optional.empty();
        }
    }
}
