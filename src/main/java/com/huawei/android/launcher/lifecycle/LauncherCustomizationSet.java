/*
 * Holds the process-wide list of Lifecycle observers that the customization controller notifies.
 * The list is static and is seeded with the static observers when the class loads. Registrations
 * then append to it, replacing any observer of the same class. Readers get a copy, and the backing
 * list is a CopyOnWriteArrayList, so reading and changing it from different places does not throw
 * ConcurrentModificationException. Clearing the list drops everything and then seeds the static
 * observers again.
 */
package com.huawei.android.launcher.lifecycle;

import com.huawei.android.launcher.abilityform.composite.core.LauncherLifeConsumeCommand;
import com.huawei.android.launcher.abilityform.composite.datareporter.ExposeEventObserverManager;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.monitor.MemoryExceptionMonitor;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 容器含有的生命周期观察者
 */
public class LauncherCustomizationSet {

    /**
     * The state lives in the static list, so this instance only gives access to it.
     */
    private static final LauncherCustomizationSet INSTANCE = new LauncherCustomizationSet();

    private static List<Lifecycle> sCustomizers = new CopyOnWriteArrayList<>();

    static {
        // Runs once at class load, so the static observers are present before any read.
        addStaticObserver();
    }

    private LauncherCustomizationSet() {
    }

    /**
     * The order of these adds sets the order in which the observers are notified.
     */
    private static void addStaticObserver() {
        sCustomizers.add(NavigationEventObserverManager.getInstance());
        sCustomizers.add(LauncherLifeConsumeCommand.getInstance());
        sCustomizers.add(ExposeEventObserverManager.getInstance());
        sCustomizers.add(MemoryExceptionMonitor.getInstance());
    }

    public List<Lifecycle> getCustomizers() {
        // The copy is sized to the current list, which lets callers iterate while the set changes.
        List<Lifecycle> result = new ArrayList<>(sCustomizers.size());
        result.addAll(sCustomizers);
        return result;
    }

    /**
     * 添加生命周期观察者
     * @param lifecycle 生命周期观察者
     */
    public void addLifecycleObserver(final Lifecycle lifecycle) {
        // contains uses equals, so an observer that is already registered is ignored.
        if (lifecycle == null || sCustomizers.contains(lifecycle)) {
            return;
        }
        Logger.warn("LauncherCustomizationSet ",
                String.format(Locale.ROOT, "class %s add lifecycle observer", lifecycle.getClass().getName()));
        // 同一类的旧观察者被新的替换
        Lifecycle replaceLifecycle = null;
        // Matching uses the fully qualified class name, so a new instance of a registered class,
        // even one of the static observers, replaces the old one and moves to the end of the
        // notification order.
        for (Lifecycle customizer : sCustomizers) {
            if (customizer.getClass().getName().equals(lifecycle.getClass().getName())) {
                replaceLifecycle = customizer;
                break;
            }
        }
        if (replaceLifecycle != null) {
            sCustomizers.remove(replaceLifecycle);
        }
        sCustomizers.add(lifecycle);
    }

    /**
     * 清除所有生命周期观察者
     */
    public void clearAllLifecycleObservers() {
        Logger.info("LauncherCustomizationSet ", "clearAllLifecycleObservers");
        sCustomizers.clear();
        // Seeding again keeps the static observers registered after a destroy.
        addStaticObserver();
    }

    public static LauncherCustomizationSet getInstance() {
        return INSTANCE;
    }
}
