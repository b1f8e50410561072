package com.huawei.launcher.cust.startup;

import android.content.Context;

/**
 * startup helper
 */
public interface IStartupHelper {
    /**
     * start up.
     *
     * @param context context
     */
    void startUp(Context context);

    /**
     * do some clean up
     */
    void doCleanUp();

    /**
     * set next helper to start.
     *
     * @param helper start helper
     */
    void setNextStartHelper(IStartupHelper helper);

    /**
     * is startup helper can start.
     *
     * @param context application context
     * @return can start.
     */
    default boolean canStart(Context context) {
        // Defaults to false. An implementation that does not override this never starts and always
        // passes on to the next helper.
        return false;
    }
}
