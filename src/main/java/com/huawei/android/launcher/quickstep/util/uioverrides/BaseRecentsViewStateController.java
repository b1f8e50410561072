package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.util.FloatProperty;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.views.HwRecentsClearBox;
import com.huawei.android.launcher.quickstep.views.RecentsView;

/**
 * Brings the launcher's recents view to a state: its scale and offset from the state, and its
 * content (and the clear box's) shown in an overview state and hidden otherwise. Subclasses add
 * what their view needs.
 */
public abstract class BaseRecentsViewStateController<T extends RecentsView<?>>
        implements LauncherStateManager.StateHandler {
    protected final T mRecentsView;
    protected final Launcher mLauncher;

    public BaseRecentsViewStateController(Launcher launcher) {
        mLauncher = launcher;
        mRecentsView = launcher.getRecentOverviewPanel();
    }

    @Override
    public void setState(LauncherState state) {
        // At home the view keeps its scale and offset: it is hidden there.
        if (state != LauncherState.NORMAL) {
            LauncherState.ScaleAndTranslation scaleAndTranslation = state.getOverviewScaleAndTranslation(mLauncher);
            LauncherAnimUtils.SCALE_PROPERTY.set(mRecentsView, scaleAndTranslation.getScale());
            mRecentsView.setTranslationX(getTranslationX(scaleAndTranslation));
            mRecentsView.setTranslationY(scaleAndTranslation.getTranslationY());
        }
        getContentAlphaProperty().set(mRecentsView, state.isOverviewUi() ? 1f : 0f);
        HwRecentsClearBox.CONTENT_ALPHA.set((HwRecentsClearBox) mLauncher.getRecentClearView(),
                state.isOverviewUi() ? 1f : 0f);
    }

    /** Adds the animations of the scale, offset and content alpha of the state to the builder. */
    void setStateWithAnimationInternal(LauncherState toState, AnimatorSetBuilder builder,
            LauncherStateManager.AnimationConfig config) {
        PropertySetter setter = config.getProperSetter(builder);
        LauncherState.ScaleAndTranslation scaleAndTranslation = toState.getOverviewScaleAndTranslation(mLauncher);
        setter.setFloat(mRecentsView, LauncherAnimUtils.SCALE_PROPERTY, scaleAndTranslation.getScale(),
                Interpolators.LINEAR);
        setter.setFloat(mRecentsView, View.TRANSLATION_X, getTranslationX(scaleAndTranslation), Interpolators.LINEAR);
        setter.setFloat(mRecentsView, View.TRANSLATION_Y, scaleAndTranslation.getTranslationY(),
                Interpolators.LINEAR);
        setter.setFloat(mRecentsView, getContentAlphaProperty(), toState.isOverviewUi() ? 1f : 0f,
                Interpolators.LINEAR);
        setter.setFloat((HwRecentsClearBox) mLauncher.getRecentClearView(), HwRecentsClearBox.CONTENT_ALPHA,
                toState.isOverviewUi() ? 1f : 0f, Interpolators.LINEAR);
    }

    /** A right-to-left layout moves the other way on screen. */
    private float getTranslationX(LauncherState.ScaleAndTranslation scaleAndTranslation) {
        return mRecentsView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? -scaleAndTranslation.getTranslationX() : scaleAndTranslation.getTranslationX();
    }

    abstract FloatProperty<RecentsView> getContentAlphaProperty();
}
