package com.huawei.android.launcher.ability;

import android.content.Context;
import android.content.res.Configuration;

import com.huawei.android.launcher.utils.Logger;

/**
 * An interface define all activity follow up operation
 *
 */
public interface ActivityFollower {
    /**
     * Called on resume.
     */
    default void onResume() {
        // Lifecycle hooks default to a verbose log only, so implementers override just the ones
        // they need; onCreate and onDestroy have no default and must be implemented.
        Logger.verbose("ActivityFollower onResume");
    }

    /**
     * Called on pause.
     */
    default void onPause() {
        Logger.verbose("ActivityFollower onPause");
    }

    /**
     * Called on start.
     */
    default void onStart() {
        Logger.verbose("ActivityFollower onStart");
    }

    /**
     * Called on stop.
     */
    default void onStop() {
        Logger.verbose("ActivityFollower onStop");
    }

    /**
     * Called on destroy.
     *
     * @param launcher launcher
     */
    void onDestroy(Context launcher);

    /**
     * Called on create.
     *
     * @param launcher launcher
     */
    void onCreate(Context launcher);

    /**
     * Called on configuration changed.
     *
     * @param newConfiguration New configuration
     */
    default void onConfigurationChanged(Configuration newConfiguration) {
        Logger.verbose("ActivityFollower onConfigurationChanged");
    }
}
