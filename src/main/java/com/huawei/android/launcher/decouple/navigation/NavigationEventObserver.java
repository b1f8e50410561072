package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;

/**
 * interface to the class which can handle navigation event, the implement class need to
 * implement the function. Implement class should be registered in
 * {@link BackEventObserversCache}, {@link HomeEventObserversCache},
 * {@link RecentEventObserversCache} or {@link GestureEventObserversCache}.
 */
public interface NavigationEventObserver {
    /**
     * Implement class can ony handle back event if this function returns true.
     *
     * @param context current context
     * @return true if implement class can handle back event, otherwise false
     */
    default boolean isAvailableForBackEvent(Context context) {
        // With these defaults an observer is never picked by any lookup. Override the matching
        // isAvailableFor method for each event it should receive.
        return false;
    }

    /**
     * Whether the caller should continue with its own back logic after this observer handled the event.
     *
     * @return true if the back logic should continue, otherwise false
     */
    default boolean isContinueToExecuteBackLogic() {
        // By default a handled event still lets the caller's own logic run, so the dispatcher
        // returns 0. Return false to consume the event.
        return true;
    }

    /**
     * Whether the caller should continue with its own gesture logic after this observer handled the event.
     *
     * @return true if the gesture logic should continue, otherwise false
     */
    default boolean isContinueToExecuteGestureLogic() {
        return true;
    }

    /**
     * Whether the caller should continue with its own home logic after this observer handled the event.
     *
     * @return true if the home logic should continue, otherwise false
     */
    default boolean isContinueToExecuteHomeLogic() {
        return true;
    }

    /**
     * Whether the caller should continue with its own recent logic after this observer handled the event.
     *
     * @return true if the recent logic should continue, otherwise false
     */
    default boolean isContinueToExecuteRecentLogic() {
        return true;
    }

    /**
     * Implement class can ony handle home event if this function returns true.
     * this function is used to pick the first available observer, so
     * all the logics in this function should not be time-consuming.
     *
     * @param context current context
     * @param intent intent which is started the activity
     * @return true if implement class can handle home event, otherwise false
     */
    default boolean isAvailableForHomeEvent(Context context, Intent intent) {
        // Called on every home event for each non-expired observer in turn, until one returns
        // true.
        return false;
    }

    /**
     * Implement class can ony handle gesture event if this function returns true.
     *
     * @return true if implement class can handle gesture event, otherwise false
     */
    default boolean isAvailableForGestureEvent() {
        // Gesture and recent lookups pass no context, so availability must come from the
        // observer's own state.
        return false;
    }

    /**
     * Implement class can ony handle recent event if this function returns true.
     *
     * @return true if implement class can handle recent event, otherwise false
     */
    default boolean isAvailableForRecentEvent() {
        return false;
    }

    /**
     * the method will be invoked when BACK key is operated
     */
    default void handleBackEvent() {
        // Each handler is called at most once per event, only on the single observer the lookup
        // picked, and before the continue flag is read. An exception thrown here is caught by the
        // dispatcher, which then returns 0.
        Logger.verbose("handleBackEvent");
    }

    /**
     * the method will be invoked when HOME key is operated
     *
     * @param context current context
     * @param intent intent which is started the activity
     */
    default void handleHomeEvent(Context context, Intent intent) {
        Logger.verbose("handleHomeEvent");
    }

    /**
     * the method will be invoked when RECENT key is operated
     */
    default void handleRecentEvent() {
        Logger.verbose("handleRecentEvent");
    }

    /**
     * the method will be invoked when gesture operation is performed
     */
    default void handleGestureEvent() {
        Logger.verbose("handleGestureEvent");
    }
}
