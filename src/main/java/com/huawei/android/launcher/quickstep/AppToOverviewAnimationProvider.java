package com.huawei.android.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.QuickstepAppTransitionManagerImpl;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.TransformedRect;
import com.huawei.android.launcher.quickstep.views.RecentsView;

/**
 * Recents opened from an app (the recents key): once the activity is started it animates into
 * its overview, while the app's closing window shrinks into the card of its task.
 *
 * @param <T> the activity that shows recents
 */
public class AppToOverviewAnimationProvider<T extends BaseDraggingActivity> {
    private final Context mContext;
    private final ActivityControlHelper<T> mHelper;
    private final int mTargetTaskId;
    private AnimatorSet mActivityAnimation;

    public AppToOverviewAnimationProvider(Context context, ActivityControlHelper<T> helper, int targetTaskId) {
        mContext = context;
        mHelper = helper;
        mTargetTaskId = targetTaskId;
    }

    /** The activity is started: its animation to the overview is made. Heard once. */
    public boolean onActivityReady(T activity, Boolean wasVisible) {
        AnimatorPlaybackController controller = mHelper.createControllerForVisibleActivity(activity);
        mActivityAnimation = controller == null ? null : controller.getTarget();
        return false;
    }

    /** The activity's animation with the running task's window going into its card. */
    public AnimatorSet createWindowAnimation(RemoteAnimationTargetCompat[] targetCompats) {
        AnimatorSet anim = new AnimatorSet();
        if (mActivityAnimation != null) {
            anim.play(mActivityAnimation);
        }
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(targetCompats,
                RemoteAnimationTargetCompat.MODE_CLOSING);
        RemoteAnimationTargetCompat runningTask = targetSet.findTask(mTargetTaskId);
        if (runningTask != null) {
            ClipAnimationHelper clipHelper = new ClipAnimationHelper();
            TransformedRect targetRect = new TransformedRect();
            mHelper.getSwipeUpDestinationAndLength(mContext, targetRect);
            clipHelper.updateSource(runningTask.sourceContainerBounds, runningTask);
            clipHelper.updateTargetRect(targetRect.getRect());
            ValueAnimator windowAnim = ValueAnimator.ofFloat(0f, 1f);
            windowAnim.addUpdateListener(animation ->
                    clipHelper.applyTransform(targetSet, (float) animation.getAnimatedValue()));
            anim.play(windowAnim);
        }
        anim.setDuration(getRecentsLaunchDuration());
        // The running task's card, hidden while its window flies in, shows once the window is there.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Launcher.getLauncher() != null && Launcher.getLauncher().getRecentOverviewPanel() instanceof RecentsView) {
                    ((RecentsView<?>) Launcher.getLauncher().getRecentOverviewPanel()).setRunningTaskHidden(false);
                }
            }
        });
        return anim;
    }

    public long getRecentsLaunchDuration() {
        return QuickstepAppTransitionManagerImpl.RECENTS_LAUNCH_DURATION;
    }
}
