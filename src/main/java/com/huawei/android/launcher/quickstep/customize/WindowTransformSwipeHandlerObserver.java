package com.huawei.android.launcher.quickstep.customize;

import android.view.View;

import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Interface for WindowTransformSwipeHandler
 */
public interface WindowTransformSwipeHandlerObserver {
    /**
     * set winImageView bitmap
     *
     * @param runningTaskIconToView View
     * @param runningAnimationInfo  ExitAnimationInfo
     * @return View
     */
    default Optional<View> setWinImageViewIconBitmap(View runningTaskIconToView,
        ExitAnimationInfo runningAnimationInfo) {
        // Empty by default, meaning no replacement view. Both arguments are ignored.
        return Optional.empty();
    }

    /**
     * quick switch end operation
     */
    default void onQuickSwitchPostSuccess() {
        Logger.verbose("onQuickSwitchPostSuccess");
    }

    /**
     * set WindowTransformSwipeHandler
     *
     * @param windowTransformSwipeHandler WindowTransformSwipeHandler
     */
    default void setWindowTransformSwipeHandler(WindowTransformSwipeHandler windowTransformSwipeHandler) {
        // The default keeps no reference to the handler.
        Logger.verbose("setWindowTransformSwipeHandler");
    }

    /**
     * returnHome end operation
     */
    default void returnHomeAnimationPostEnd() {
        Logger.verbose("returnHomeAnimationPostEnd");
    }

    /**
     * get animation winImageView
     *
     * @param backAlpha backAlpha
     * @param isRtl     isRtl
     * @param winImage  winImageView
     * @return winImageView
     */
    default Optional<View> getAnimationWinView(int backAlpha, boolean isRtl, View winImage) {
        // Empty by default. The alpha, direction and view arguments go unused unless an
        // implementation overrides this method.
        return Optional.empty();
    }
}
