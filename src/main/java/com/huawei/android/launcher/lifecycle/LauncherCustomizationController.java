/*
 * Passes each Launcher lifecycle step to every observer in the LauncherCustomizationSet singleton,
 * along with the context given at construction. Each method takes a copy of the observer list and
 * calls the matching Pre or Post hook on each observer in list order. Each call sits inside its
 * own try block, so one failing observer does not stop the rest. The caller is expected to invoke
 * each method around the matching Launcher callback. onDestroy also resets the set to its static
 * observers once every observer has been notified.
 */
package com.huawei.android.launcher.lifecycle;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 轻量级定制控制器
 */
public class LauncherCustomizationController {
    /**
     * The same context is handed to every observer callback for the whole life of the controller.
     */
    private Context mContext;

    public LauncherCustomizationController(Context context) {
        mContext = context;
    }

    /**
     * Runs before Launcher onCreate; the bundle is passed unchanged and is null on a fresh start.
     */
    public void onPreCreate(Bundle savedInstanceState) {
        // getCustomizers returns a copy, so an observer registered during this loop is not called
        // until the next lifecycle step.
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPreCreate(mContext, savedInstanceState);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPreCreate");
            }
        });
    }

    /**
     * Runs after Launcher onCreate and receives the same saved-state bundle.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPostCreate(mContext, savedInstanceState);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPostCreate");
            }
        });
    }

    /**
     * The Start, Resume, Pause and Stop pairs below follow the same copy, call and catch pattern,
     * but without a bundle.
     */
    public void onPreStart() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPreStart(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPreStart");
            }
        });
    }

    public void onPostStart() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPostStart(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPostStart");
            }
        });
    }

    public void onPreResume() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPreResume(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPreResume");
            }
        });
    }

    public void onPostResume() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPostResume(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPostResume");
            }
        });
    }

    public void onPrePause() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPrePause(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPrePause");
            }
        });
    }

    public void onPostPause() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPostPause(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPostPause");
            }
        });
    }

    public void onPreStop() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPreStop(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPreStop");
            }
        });
    }

    public void onPostStop() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onPostStop(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onPostStop");
            }
        });
    }

    /**
     * Every observer gets onDestroy before the list is reset, including observers that were added
     * at run time.
     */
    public void onDestroy() {
        LauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.onDestroy(mContext);
            } catch (Exception ex) {
                logException(customizer.getClass().getName(), "onDestroy");
            }
        });
        // After this only the static observers remain, so any observer added at run time must
        // register again to be notified next time.
        LauncherCustomizationSet.getInstance().clearAllLifecycleObservers();
    }

    private void logException(String className, String lifecycleMethodName) {
        // Locale.ROOT keeps the log text independent of the device locale.
        Logger.err("LauncherCustomizationController",
                String.format(Locale.ROOT, "class %s execute %s occurred exception", className, lifecycleMethodName));
    }
}
