package com.huawei.android.launcher.quickstep;

import android.animation.AnimatorSet;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.animation.Interpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.TransformedRect;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * What the recents gestures and commands need of the activity that shows the recent tasks: its
 * state before and after a swipe to recents, the animation of its recents view, and its start.
 *
 * @param <T> the activity
 */
public interface ActivityControlHelper<T extends BaseDraggingActivity> {
    /** The swipe distance to recents; the card rectangle of the running task goes to targetRect. */
    int getSwipeUpDestinationAndLength(Context context, TransformedRect targetRect);

    void onSwipeUpToRecentsComplete(T activity);

    void onTransitionCancelled(T activity, boolean activityVisible);

    /** Puts the activity in the state a swipe starts from; the factory makes its animation. */
    Optional<AnimationFactory> prepareRecentsUi(T activity, boolean activityVisible, boolean animateActivity,
            Consumer<AnimatorPlaybackController> onControllerReceivedCallback);

    AnimatorPlaybackController createControllerForVisibleActivity(T activity);

    boolean shouldMinimizeSplitScreen();

    boolean deferStartingActivity();

    /** Hears the activity once it is created or shown; onInitListener gets it and whether it was visible. */
    ActivityInitListener createActivityInitListener(BiPredicate<T, Boolean> onInitListener);

    T getCreatedActivity();

    /** The recents view when the activity shows it, else null. */
    RecentsView getVisibleRecentsView();

    /** Goes to the recents of the visible activity; false when it is not visible. */
    boolean switchToRecentsIfVisible(boolean fromRecentsButton, int taskId, ComponentName taskMgrPkgName);

    void onLaunchTaskSuccess(T activity);

    void setIsFromThreeKey(boolean isFromThreeKey);

    /** The animation of the activity during one swipe. */
    interface AnimationFactory {
        void createActivityController(long duration, boolean canLaunch);

        void adjustActivityControllerInterpolators();

        void onTransitionCancelled();

        void setRecentsAttachedToAppWindow(boolean attached, boolean animate, boolean shouldPlayAttachingAnim,
                float endVelocity);

        void setShelfState(ShelfAnimState shelfState, Interpolator interpolator, long duration);

        boolean isAttachedToWindow();

        boolean isHaveExecuted();
    }

    /** The states of the shelf under the recents view; nothing sets one here. */
    enum ShelfAnimState {
    }

    /** Registered while the activity is started for recents. */
    interface ActivityInitListener {
        /**
         * Starts the activity with intent; animationProvider makes the animation of the windows
         * (of duration ms, on handler) once the activity is shown.
         */
        void registerAndStartActivity(Intent intent,
                Function<RemoteAnimationTargetCompat[], AnimatorSet> animationProvider, Context context,
                Handler handler, long duration);

        void unregister();
    }
}
