package com.huawei.android.launcher.quickstep.customize;

import android.graphics.Canvas;

import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Interface for RoundImageView
 */
public interface RoundImageViewObserver {
    /**
     * drawIcon
     *
     * @param canvas canvas
     */
    default void drawIcon(Canvas canvas) {
        Logger.verbose("drawIcon");
    }

    /**
     * set round image view
     *
     * @param roundImageView roundImageView
     */
    default void setRoundImageView(RoundImageView roundImageView) {
        Logger.verbose("setRoundImageView");
    }

    /**
     * Round image view call set radius
     *
     * @return radius
     */
    default Optional<Float> setRadius() {
        // Empty by default, meaning this observer supplies no radius.
        return Optional.empty();
    }

    /**
     * continue to draw icon
     *
     * @return boolean
     */
    default boolean isContinueToDrawIcon() {
        // True by default, so icon drawing goes on unless an implementation stops it.
        return true;
    }
}
