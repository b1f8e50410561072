/*
 * Keeps one process-wide, thread-safe list of PcLifecycle observers in a static field, seeded with
 * the built-in PcLauncherLifecle when the class loads. Callers read it through copies, add
 * observers with one-per-class replacement, and clearing puts the built-in observer straight back.
 */
package com.huawei.android.launcher.productive.lifecycle;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PcLauncherCustomizationSet
 */
public class PcLauncherCustomizationSet {
    private static final PcLauncherCustomizationSet INSTANCE = new PcLauncherCustomizationSet();

    private static List<PcLifecycle> sCustomizers = new CopyOnWriteArrayList<>();

    private PcLauncherCustomizationSet() {
    }

    public static PcLauncherCustomizationSet getInstance() {
        return INSTANCE;
    }

    static {
        // This block sits after the sCustomizers initializer, so the list already exists; moving
        // it above that field would call add on a null list.
        addStaticObserver();
    }

    private static void addStaticObserver() {
        sCustomizers.add(PcLauncherLifecle.getInstance());
    }

    /**
     * Changes to the returned list do not affect the registry, and later registry changes do not
     * show up in it.
     */
    public List<PcLifecycle> getCustomizers() {
        List<PcLifecycle> result = new ArrayList<>(sCustomizers.size());
        result.addAll(sCustomizers);
        return result;
    }

    /**
     * Null and an observer already present by equals are ignored. Otherwise any entry whose class
     * name matches is removed, and the new observer is appended at the end.
     */
    public void addLifecycleObserver(PcLifecycle lifecycle) {
        if (lifecycle != null && !sCustomizers.contains(lifecycle)) {
            Logger.warn("PcLauncherCustomizationSet ",
                    String.format(Locale.ROOT, "class %s add lifecycle pcLifecycle",
                            lifecycle.getClass().getName()));
            PcLifecycle target = null;
            for (PcLifecycle curObj : sCustomizers) {
                if (curObj.getClass().getName().equals(lifecycle.getClass().getName())) {
                    target = curObj;
                    break;
                }
            }
            if (target != null) {
                sCustomizers.remove(target);
            }
            sCustomizers.add(lifecycle);
        }
    }

    /**
     * The built-in observer is re-added, so this call never leaves the list empty.
     */
    public void clearAllLifecycleObservers() {
        Logger.info("PcLauncherCustomizationSet ", "clearAllLifecycleObservers");
        sCustomizers.clear();
        addStaticObserver();
    }
}
