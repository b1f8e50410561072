/*
 * Acts as the ability-form entry for gesture input, holding one round-image-view observer and one
 * swipe-handler observer that are injected through setters and handed out as Optionals. Each
 * Optional is empty until its setter has been called with a non-null value. When home starts in
 * low-performance mode, the cached ability form id is cleared so that the custom clip animation is
 * not used.
 */
package com.huawei.android.launcher.abilityform.animation.exitapp;

import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.quickstep.customize.OtherActivityInputObserver;
import com.huawei.android.launcher.quickstep.customize.RoundImageViewObserver;
import com.huawei.android.launcher.quickstep.customize.WindowTransformSwipeHandlerObserver;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * ability form animation controller.
 */
public class AbilityFormGesturesController implements OtherActivityInputObserver {
    private static final String TAG = "AbilityFormGesturesController";

    private RoundImageViewObserver mViewObserver;

    private WindowTransformSwipeHandlerObserver mHandlerObserver;

    /**
     * constructor.
     */
    public AbilityFormGesturesController() {
        Logger.verbose(TAG);
    }

    @Override
    public Optional<WindowTransformSwipeHandlerObserver> getWindowTransformSwipeHandlerObserver() {
        // The value is wrapped on each call, so it reflects the most recent setter call.
        return Optional.ofNullable(mHandlerObserver);
    }

    @Override
    public Optional<RoundImageViewObserver> getRoundImageViewObserver() {
        return Optional.ofNullable(mViewObserver);
    }

    @Override
    public void postStartHomeForLowPerfAnim() {
        // when low perf clear cache not use custom clip anim
        ExitAppAnimationManager.getInstance().clearAbilityFormId();
    }

    @Override
    public void setRoundImageViewObserver(RoundImageViewObserver observer) {
        this.mViewObserver = observer;
    }

    @Override
    public void setWindowTransformSwipeHandlerObserver(WindowTransformSwipeHandlerObserver observer) {
        this.mHandlerObserver = observer;
    }
}
