package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Dispatch navigation events (back, home, recent, gesture)
 * to the Observers which add to Observer Cache. when Dispatch
 * navigation evnet, the first available observer in the cache
 * handles the event
 */
public class NavigationEventDispatcher {
    /**
     * Eager singleton with no state. Each dispatch reads the matching observer cache.
     */
    private static final NavigationEventDispatcher INSTANCE = new NavigationEventDispatcher();

    private NavigationEventDispatcher() {
    }

    /**
     * dispatch the navigation event to one of his cached obsevers when user perform
     * a BACK operation
     *
     * @param context current context
     * @return 0 or 1, if the result is 0, the message should continue to next level for process.
     * otherwise, the message should stop it's life cycle and no any action will be taken anymore.
     */
    public int dispatchBackEvent(Context context) {
        // Only the first available observer in the back cache handles the event. A result of 1
        // means it consumed the event; 0 lets the caller run its own back logic.
        try {
            NavigationEventObserverProxy avaiableProxy = BackEventObserversCache.getInstance().findAvaiableProxy(context);

            // Also reached for a null context, because the back cache returns null for it.
            if (avaiableProxy == null) {
                return 0;
            }

            // The handler runs before the continue flag is read, so the flag may reflect state the
            // handler changed.
            NavigationEventObserver observer = avaiableProxy.getObserver();
            Logger.info("NavigationEventDispatcher", String.format(Locale.ENGLISH,
                    "find avaiable back observer: %s", observer.getClass().getName()));

            // now, the observer which can handle the back event is found
            observer.handleBackEvent();

            // the observer lets the caller continue with its own back logic
            if (observer.isContinueToExecuteBackLogic()) {
                return 0;
            }

            // Reached only when an observer was found, handled the event and declined
            // continuation.
            return 1;
        } catch (Exception e) {
            // Any exception, whether from lookup, handler or continue check, leads to 0. A failing
            // observer never blocks the caller's own handling, even if its handler partly ran.
            Logger.info("NavigationEventDispatcher", "dispatchBackEvent occurred exception");
        }

        // when the call run here, it indicates the exception is occurred, so we still need
        // continue to handle the event
        return 0;
    }

    /**
     * dispatch the navigation event to one of his cached obsevers when user perform
     * a HOME key operation
     *
     * @param context current Context
     * @param intent Intent include parameters
     * @return 0 or 1, if the result is 0, the message should continue to next level for process.
     * otherwise, the message should stop it's life cycle and no any action will be taken anymore.
     */
    public int dispatchHomeEvent(Context context, Intent intent) {
        try {
            // Only observers registered outside gesture navigation can be found here.
            NavigationEventObserverProxy avaiableProxy = HomeEventObserversCache.getInstance().findAvaiableProxy(context, intent);

            if (avaiableProxy == null) {
                Logger.info("NavigationEventDispatcher", "no avaiable home observer is found");
                return 0;
            }

            NavigationEventObserver observer = avaiableProxy.getObserver();
            Logger.info("NavigationEventDispatcher", String.format(Locale.ENGLISH,
                    "find avaiable home observer: %s", observer.getClass().getName()));

            // now, the observer which can handle the home event is found
            observer.handleHomeEvent(context, intent);

            // the observer lets the caller continue with its own home logic
            if (observer.isContinueToExecuteHomeLogic()) {
                return 0;
            }

            return 1;
        } catch (Exception e) {
            Logger.info("NavigationEventDispatcher", "dispatchHomeEvent occurred exception");
        }

        // when the call run here, it indicates the exception is occurred, so we still need
        // continue to handle the event
        return 0;
    }

    /**
     * dispatch the navigation event to one of his cached obsevers when user perform
     * a Recent key operation
     *
     * @return 0 or 1, if the result is 0, the message should continue to next level for process.
     * otherwise, the message should stop it's life cycle and no any action will be taken anymore.
     */
    public int dispatchRecentEvent() {
        try {
            // The recent lookup takes no context or intent, so availability there cannot depend on
            // them.
            NavigationEventObserverProxy avaiableProxy = RecentEventObserversCache.getInstance().findAvaiableProxy();

            if (avaiableProxy == null) {
                Logger.info("NavigationEventDispatcher", "no avaiable recent observer is found");
                return 0;
            }

            NavigationEventObserver observer = avaiableProxy.getObserver();
            Logger.info("NavigationEventDispatcher", String.format(Locale.ENGLISH,
                    "find avaiable recent observer: %s", observer.getClass().getName()));

            // now, the observer which can handle the recent event is found
            observer.handleRecentEvent();

            // the observer lets the caller continue with its own recent logic
            if (observer.isContinueToExecuteRecentLogic()) {
                return 0;
            }

            return 1;
        } catch (Exception e) {
            Logger.info("NavigationEventDispatcher", "dispatchRecentEvent occurred exception");
        }

        // when the call run here, it indicates the exception is occurred, so we still need
        // continue to handle the event
        return 0;
    }

    /**
     * dispatch the navigation event to one of his cached obsevers when user perform
     * a gesture operation
     *
     * @return 0 or 1, if the result is 0, the message should continue to next level for process.
     * otherwise, the message should stop it's life cycle and no any action will be taken anymore.
     */
    public int dispatchGestureEvent() {
        try {
            // Only observers registered while gesture navigation was on can be found here.
            NavigationEventObserverProxy avaiableProxy = GestureEventObserversCache.getInstance().findAvaiableProxy();

            if (avaiableProxy == null) {
                return 0;
            }

            NavigationEventObserver observer = avaiableProxy.getObserver();
            Logger.info("NavigationEventDispatcher", String.format(Locale.ENGLISH,
                    "find avaiable gesture observer: %s", observer.getClass().getName()));

            // now, the observer which can handle the gesture event is found
            observer.handleGestureEvent();

            // the observer lets the caller continue with its own gesture logic
            if (observer.isContinueToExecuteGestureLogic()) {
                return 0;
            }

            return 1;
        } catch (Exception e) {
            Logger.info("NavigationEventDispatcher", "dispatchGestureEvent occurred exception");
        }

        // when the call run here, it indicates the exception is occurred, so we still need
        // continue to handle the event
        return 0;
    }

    /**
     * get the single instance of NavigationEventDispatcher
     *
     * @return NavigationEventDispatcher as a single instance
     */
    public static NavigationEventDispatcher getInstance() {
        return INSTANCE;
    }
}
