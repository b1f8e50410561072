package com.huawei.android.launcher.quickstep.customize;

import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Interface for gesture animation manager
 */
public interface OtherActivityInputObserver {
    /**
     * set WindowTransformSwipeHandlerObserver
     *
     * @param windowTransformSwipeHandlerObserver windowTransformSwipeHandlerObserver
     */
    default void setWindowTransformSwipeHandlerObserver(
        WindowTransformSwipeHandlerObserver windowTransformSwipeHandlerObserver) {
        // The default ignores the observer, so the matching getter stays empty unless an
        // implementation stores it.
        Logger.verbose("setWindowTransformSwipeHandlerObserver");
    }

    /**
     * get WindowTransformSwipeHandlerObserver
     *
     * @return windowTransformSwipeHandlerObserver
     */
    default Optional<WindowTransformSwipeHandlerObserver> getWindowTransformSwipeHandlerObserver() {
        // Empty by default. Callers must handle the absent case.
        return Optional.empty();
    }

    /**
     * set RoundImageViewObserver
     *
     * @param roundImageViewObserver roundImageViewObserver
     */
    default void setRoundImageViewObserver(RoundImageViewObserver roundImageViewObserver) {
        Logger.verbose("setRoundImageViewObserver");
    }

    /**
     * get RoundImageViewObserver
     *
     * @return roundImageViewObserver
     */
    default Optional<RoundImageViewObserver> getRoundImageViewObserver() {
        // Empty unless an implementation keeps the observer passed to the setter.
        return Optional.empty();
    }

    /**
     * post start home for low perf
     */
    default void postStartHomeForLowPerfAnim() {
        // The default does only logging.
        Logger.verbose("postStartHomeForLowPerfAnim");
    }
}
