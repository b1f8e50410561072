/*
 * Forwards each launcher lifecycle stage to every PcLifecycle observer registered in
 * PcLauncherCustomizationSet, giving each the context stored at construction. Every public method
 * takes a fresh copy of the observer list and hands each entry to a private notify method. That
 * method catches any Exception, logs it and moves on, so one failing observer does not keep the
 * rest from running. onDestroy also resets the registry once all observers have been notified.
 */
package com.huawei.android.launcher.productive.lifecycle;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * PcLauncherCustomizationController
 */
public class PcLauncherCustomizationController {
    /**
     * Passed unchanged to every callback that takes a context; it is never null-checked or
     * replaced after construction.
     */
    private Context mContext;

    public PcLauncherCustomizationController(Context context) {
        mContext = context;
    }

    /**
     * getCustomizers returns a copy made before the loop starts, so an observer registered during
     * this pass is first notified on the next call.
     */
    public void onPreCreate(Bundle savedInstanceState) {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPreCreate(savedInstanceState, customizer);
        });
    }

    /**
     * Only Exception is caught, so an Error still escapes and stops the loop; the log keeps the
     * observer's class name and the callback name, not the exception itself.
     */
    private void notifyPreCreate(Bundle savedInstanceState, PcLifecycle customizer) {
        try {
            customizer.onPreCreate(mContext, savedInstanceState);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPreCreate");
        }
    }

    /**
     * Runs on the same snapshot pattern as onPreCreate, with the same saved-state bundle for every
     * observer.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPostCreate(savedInstanceState, customizer);
        });
    }

    private void notifyPostCreate(Bundle savedInstanceState, PcLifecycle customizer) {
        try {
            customizer.onPostCreate(mContext, savedInstanceState);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPostCreate");
        }
    }

    /**
     * The start, resume, pause and stop stages pass only the context and no bundle.
     */
    public void onPreStart() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPreStart(customizer);
        });
    }

    private void notifyPreStart(PcLifecycle customizer) {
        try {
            customizer.onPreStart(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPreStart");
        }
    }

    public void onPostStart() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPostStart(customizer);
        });
    }

    private void notifyPostStart(PcLifecycle customizer) {
        try {
            customizer.onPostStart(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPostStart");
        }
    }

    /**
     * The binding stages pass no context, since the interface methods for them take no arguments.
     */
    public void onPreFinishBindingItems() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPreFinishBindingItems(customizer);
        });
    }

    /**
     * Guarded like the other notify methods, so an exception while finishing binding in one
     * observer is logged and the next observer still runs.
     */
    private void notifyPreFinishBindingItems(PcLifecycle customizer) {
        try {
            customizer.onPreFinishBindingItems();
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPreFinishBindingItems");
        }
    }

    public void onPostFinishBindingItems() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPostFinishBindingItems(customizer);
        });
    }

    private void notifyPostFinishBindingItems(PcLifecycle customizer) {
        try {
            customizer.onPostFinishBindingItems();
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPostFinishBindingItems");
        }
    }

    public void onPreResume() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPreResume(customizer);
        });
    }

    private void notifyPreResume(PcLifecycle customizer) {
        try {
            customizer.onPreResume(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPreResume");
        }
    }

    /**
     * For the built-in observer this stage may show the dock, so an exception there is logged here
     * and does not reach the caller.
     */
    public void onPostResume() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPostResume(customizer);
        });
    }

    private void notifyPostResume(PcLifecycle customizer) {
        try {
            customizer.onPostResume(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPostResume");
        }
    }

    public void onPrePause() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPrePause(customizer);
        });
    }

    private void notifyPrePause(PcLifecycle customizer) {
        try {
            customizer.onPrePause(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPrePause");
        }
    }

    public void onPostPause() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPostPause(customizer);
        });
    }

    private void notifyPostPause(PcLifecycle customizer) {
        try {
            customizer.onPostPause(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPostPause");
        }
    }

    public void onPreStop() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPreStop(customizer);
        });
    }

    private void notifyPreStop(PcLifecycle customizer) {
        try {
            customizer.onPreStop(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPreStop");
        }
    }

    /**
     * The last stage before destroy that uses the plain snapshot-and-notify pattern.
     */
    public void onPostStop() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyPostStop(customizer);
        });
    }

    private void notifyPostStop(PcLifecycle customizer) {
        try {
            customizer.onPostStop(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onPostStop");
        }
    }

    /**
     * Observers are notified before the registry is cleared; clearing first would leave only the
     * built-in observer to receive onDestroy.
     */
    public void onDestroy() {
        PcLauncherCustomizationSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            notifyDestroy(customizer);
        });
        // After this the registry holds only the built-in observer again, so observers added at
        // runtime must register again to get later callbacks.
        PcLauncherCustomizationSet.getInstance().clearAllLifecycleObservers();
    }

    private void notifyDestroy(PcLifecycle customizer) {
        try {
            customizer.onDestroy(mContext);
        } catch (Exception exception) {
            logException(customizer.getClass().getName(), "onDestroy");
        }
    }

    /**
     * Locale.ROOT keeps the message format the same whatever the device locale.
     */
    private void logException(String className, String methodName) {
        Logger.err("PcLauncherCustomizationController", String.format(Locale.ROOT,
            "class %s execute %s occurred exception", className, methodName));
    }
}
