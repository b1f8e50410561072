/*
 * Claims every back, home, recent and gesture event and tells the dispatcher to stop further
 * handling. Its handle methods keep the interface defaults, which only log.
 */
package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;
import android.content.Intent;

/**
 * Default implement of NavigationEventObserver, ensure that
 * the implement class can receive the default navigation event
 */
public class DefaultNavigationEventObserver implements NavigationEventObserver {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailableForBackEvent(Context context) {
        // Always available, so in a cache's first-match search it wins unless an earlier entry
        // also qualifies.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailableForGestureEvent() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailableForHomeEvent(Context context, Intent intent) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailableForRecentEvent() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContinueToExecuteBackLogic() {
        // False makes the dispatcher return 1 and consume the event; the three methods below do
        // the same for their events.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContinueToExecuteGestureLogic() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContinueToExecuteHomeLogic() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContinueToExecuteRecentLogic() {
        return false;
    }
}
