package com.huawei.android.launcher.middleground;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.MultiValueUpdateListener;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A multi value update listener to animate all middleground window during recent animation
 *
 */
public class MidGroundRecentsUpdateListener extends MultiValueUpdateListener {
    /**
     * Besides shaping the curve, this spring's getDuration() sets how long the non-focused window
     * progress runs, so changing the spring also changes that timing.
     */
    private static final SpringInterpolator WINDOW_ALPHA_INTERPOLATOR = new SpringInterpolator(110f, 21f);

    // Transform params for the middle ground window of the taskview
    private ClipAnimationHelper.TransformParams mParams;

    // Animation progress for the non-focused targets
    private final MultiValueUpdateListener.FloatProp mNonFocusWindowAnimProp;

    // Animation progress for the focused target
    private MultiValueUpdateListener.FloatProp mFocusedWindowAnimProp;

    private final RemoteAnimationTargetSet mTargetSet;

    private final TaskView mTaskView;

    // Targets in the target mode that are not outside the screen
    private List<RemoteAnimationTargetCompat> mFilteredTargets;

    private final ClipAnimationHelper mInOutHelper;

    /**
     * Sets up the helper from the task view before the targets are filtered. The first app is
     * passed as the focused target, or null when the set has no apps.
     */
    public MidGroundRecentsUpdateListener(ClipAnimationHelper helper, RemoteAnimationTargetSet set, TaskView taskView) {
        // from 0 to 1, delayed by 150
        mNonFocusWindowAnimProp = new MultiValueUpdateListener.FloatProp(0f, 1f, 150f,
            WINDOW_ALPHA_INTERPOLATOR.getDuration(), WINDOW_ALPHA_INTERPOLATOR);
        mInOutHelper = helper;
        mTargetSet = set;
        mTaskView = taskView;
        mInOutHelper.fromTaskThumbnailView(taskView,
            taskView.getParent() instanceof RecentsView ? (RecentsView) taskView.getParent() : null,
            set.getApps().length != 0 ? set.getApps()[0] : null);

        // This animation is only used in the middleground state
        mInOutHelper.setIsInMiddleGroundMode(true);

        // Set the middle ground window target rects
        if (mTaskView.getThumbnail() != null) {
            mInOutHelper.setTargetMiddleAppRect(mTaskView.getThumbnail().getMidGridViewsRectMap());
        }

        // Keeps only targets in the set's target mode whose source bounds are not entirely left or
        // right of the screen. A target with null bounds is kept.
        mFilteredTargets = Arrays.stream(mTargetSet.getUnfilteredApps())
            .filter(app -> app.mode == mTargetSet.getTargetMode())
            .filter(app -> !MiddleGroundUtils.isOutSideScreenWindow(app.sourceContainerBounds))
            .collect(Collectors.toList());

        Logger.info("MidGroundRecentsUpdateListener", "filtered target length is " + mFilteredTargets.size());
    }

    /**
     * Must be called before the first onUpdate. Until then mParams and mFocusedWindowAnimProp are
     * null and onUpdate throws a NullPointerException.
     */
    public void setAnimParams(ClipAnimationHelper.TransformParams params, SpringInterpolator winSpring) {
        mParams = params;
        // Focused target progress goes from 1 to 0
        mFocusedWindowAnimProp = new MultiValueUpdateListener.FloatProp(0f, 1f, 0f, winSpring.getDuration(), winSpring);
    }

    @Override
    public void onUpdate(float percent) {
        // The focused prop runs from 0 to 1 with no delay, and this inversion turns it into the
        // 1-to-0 progress. For example, a prop value of 0.25 gives a progress of 0.75.
        float focusedProgress = 1 - mFocusedWindowAnimProp.getValue();
        mParams.setProgress(focusedProgress);
        // The non-focused windows take their own delayed progress rather than the focused one, so
        // they animate on a separate timeline.
        mInOutHelper.applyTransformForMidGroundRecentsWinAim(mTaskView, mTargetSet, mFilteredTargets, mParams,
            mNonFocusWindowAnimProp.getValue());
    }
}
