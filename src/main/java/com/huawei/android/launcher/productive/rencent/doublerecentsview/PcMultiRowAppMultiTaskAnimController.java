/*
 * Animates entering and leaving a per-app multi-task view in the recents pager. A separate
 * "double" path runs when PcRecentsLayoutManager.isSceneSupportDouble() is true; otherwise the
 * inherited behaviour is used. Entering shrinks and fades the whole recents view and sorts each
 * task view into matching and non-matching lists. When that animation ends, the listener may
 * append an empty new-task page, restores the container and staggers a scale-in of the visible
 * pages. Exiting staggers a scale-out of the visible pages, puts detached views from mAllViews
 * back into the pager, and then scales the container back in. mIsAnimating is set to true during
 * these transitions and reset to false when the final set of each one ends.
 */
package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcProductivityUtilities;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.rencent.views.PcOverviewContainer;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PcMultiRowAppMultiTaskAnimController extends PcAppMultiTaskAnimController {
    /**
     * Holds the task passed to the last double entry. The entry end listener reads it after
     * animateModeEnterDouble has returned, to decide whether to append a new-task page.
     */
    private Task mCurTask;
    /**
     * Holds task views whose package matches the entered task, plus any new-task page added when
     * entry ends. It is cleared at the start of each double entry.
     */
    private List<PcTaskView> mEnterMultiTasks = new ArrayList<>(40);

    public PcMultiRowAppMultiTaskAnimController(PcOverviewContainer overviewContainer) {
        super(overviewContainer);
    }

    @Override
    public void animateModeExit() {
        if (!PcRecentsLayoutManager.isSceneSupportDouble()) {
            super.animateModeExit();
            return;
        }
        animateModeExitDouble();
    }

    @Override
    protected void abortAnimation() {
        super.abortAnimation();
        if (mAnimatorSetForDouble != null) {
            mAnimatorSetForDouble.cancel();
            mAnimatorSetForDouble = null;
        }
    }

    /**
     * Exits in two phases. If a pre-animation can be built, it runs first and the card exit is
     * chained from its end. If not, the pre-animation's start and end side effects run at once and
     * the card exit follows directly.
     */
    private void animateModeExitDouble() {
        Logger.info("PcMultiRowAppMultiTaskAnimController ", "animateModeExitDouble");
        // Aborting first stops an unfinished entry or exit from firing its end listeners over this
        // transition.
        abortAnimation();

        animateExitAppIcon();

        AnimatorSet animatorSet = new AnimatorSet();
        if (!getExitPreAnimatorSetDouble(animatorSet)) {
            // These three calls repeat what mExitPreAnimatorSetDoubleListener does on start and
            // end, so both branches leave the recents view in the same state before the card exit.
            initRecentsViewForExitAnim();
            PcRecentsAnimUtils.setIsShouldShowActionButton(true);
            mRecentsView.updateCurveProperties();
            animateModeExitCardDouble();
        } else {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateModeExitCardDouble();
                }
            });
            animatorSet.start();
            mAnimatingSets = animatorSet;
        }
    }

    @Override
    public void animateModeEnter(Task task) {
        if (!PcRecentsLayoutManager.isSceneSupportDouble()) {
            super.animateModeEnter(task);
            return;
        }
        animateModeEnterDouble(task);
    }

    private void animateModeEnterDouble(Task task) {
        abortAnimation();
        // Kept for mEnterAnimListenerDouble, which runs after this method has returned.
        mCurTask = task;
        AnimatorSet animatorSet = new AnimatorSet();

        Logger.info("PcMultiRowAppMultiTaskAnimController ", "animateModeEnter");
        animateShowAppIcon(task, animatorSet);
        animateEnterAppViewDouble(task, animatorSet);

        // When the set ends, this listener completes the entry: it may add a new-task page and
        // then starts the staggered page reveal.
        animatorSet.addListener(mEnterAnimListenerDouble);
        animatorSet.start();
        mAnimatingSets = animatorSet;
    }

    /**
     * Rebuilds all three view lists from scratch on each entry. Every PcTaskView child goes into
     * mAllViews and into exactly one of mEnterMultiTasks or mToRemoveViews.
     */
    private void animateEnterAppViewDouble(Task task, AnimatorSet animatorSet) {
        mAllViews.clear();
        mToRemoveViews.clear();
        mEnterMultiTasks.clear();
        int curPageIndex = mRecentsView.getCurrentPage();
        if (task != null && task.key != null) {
            // With a task, the base view is looked up by the task id. Without one, the view on the
            // current page is used.
            mBaseTaskView = mRecentsView.getTaskView(task.key.id);
        } else {
            View curView = mRecentsView.getChildAt(curPageIndex);
            // An empty task view on the current page falls back to the task before it
            if ((curView instanceof PcTaskView) && ((PcTaskView) curView).isEmptyTaskView()
                    && curPageIndex > 0) {
                curView = mRecentsView.getChildAt(curPageIndex - 1);
            }
            mBaseTaskView = curView;
        }

        String taskPackageName = PcAppMultiTask.getTaskPackageName(task);
        int childCount = mRecentsView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mRecentsView.getChildAt(i);
            if (!(child instanceof PcTaskView)) {
                continue;
            }
            PcTaskView taskView = (PcTaskView) child;
            mAllViews.add(taskView);
            if (isTargetTaskView(taskPackageName, taskView)) {
                mEnterMultiTasks.add(taskView);
            } else {
                mToRemoveViews.add(taskView);
            }
        }

        // The whole recents container is animated, not the individual task views.
        doAnimFortaskView(mRecentsView, animatorSet);
    }

    /**
     * Scales the given view from 1 to 0.8 and fades it to 0 over 400 ms. play() is called with no
     * ordering, so the animator starts together with anything else in the set, such as the app
     * icon animation.
     */
    private void doAnimFortaskView(View view, AnimatorSet animatorSet) {
        ValueAnimator closeAnimator = PcLauncherAnimUtils.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(PcLauncherAnimUtils.SCALE_PROPERTY, 1f, 0.8f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        closeAnimator.setDuration(400L);
        animatorSet.play(closeAnimator);
    }

    /**
     * Reveals the visible pages in a stagger, from the highest index down, with a 100 ms step. For
     * showPages {2, 9}, page 9 starts at 0 ms, page 8 at 100 ms, and page 2 at 700 ms. Null pages
     * are skipped without advancing the delay.
     */
    private void addMultiTaskEnter(AnimatorSet animatorSet) {
        int[] showPages = new int[2];
        int curIndex = mRecentsView.getCurrentPage();
        getAnimTasksShowPages(showPages, curIndex);

        int enterDelay = 0;
        for (int i = showPages[1]; i >= showPages[0]; i--) {
            PcTaskView child = mRecentsView.getPageAt(i);
            if (child == null) {
                continue;
            }
            // Each page is hidden first so that pages waiting on their start delay do not show at
            // full alpha.
            child.setAlpha(0f);
            ValueAnimator addViewAnimator = PcLauncherAnimUtils.ofPropertyValuesHolder(child,
                    PropertyValuesHolder.ofFloat(PcLauncherAnimUtils.SCALE_PROPERTY, 0.8f, 1f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
            addViewAnimator.setDuration(400);
            addViewAnimator.setStartDelay(enterDelay * 100L);
            addViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    child.setAlpha(1f);
                }
            });

            animatorSet.play(addViewAnimator);
            enterDelay++;
        }
        // The set is stored so abortAnimation can cancel it. Its end listener clears mIsAnimating,
        // which the entry end listener had set to true.
        mAnimatorSetForDouble = animatorSet;
        mAnimatorSetForDouble.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
            }
        });
        mAnimatorSetForDouble.start();
    }

    /**
     * Replaced by each addMultiTaskEnter call and set to null by abortAnimation.
     */
    private AnimatorSet mAnimatorSetForDouble = new AnimatorSet();

    private AnimatorListenerAdapter mEnterAnimListenerDouble = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onEnterAnimateEnd();
            // mIsAnimating stays true until the staggered reveal started below has ended.
            mIsAnimating = true;
            ((View) mRecentsView).setScaleX(1f);
            ((View) mRecentsView).setScaleY(1f);
            // Undoes the 0.8 scale and 0 alpha that doAnimFortaskView left on the container, so
            // the individual pages can animate inside it.
            mRecentsView.setAlpha(1f);
            String taskPackageName = PcAppMultiTask.getTaskPackageName(mCurTask);
            PcAppMultiTask instance = PcAppMultiTask.getInstance();
            // A blank task with id 0 is appended as the last child only when the package name is
            // non-empty and the app supports a new target.
            if (!TextUtils.isEmpty(taskPackageName) && instance.isSupportNewTarget(taskPackageName)) {
                Task newTask = PcAppMultiTask.newEmptyTask(taskPackageName, 0);
                FrameLayout newTaskView = createNewTaskView(newTask);
                newTaskView.setOnHoverListener(PcProductivityUtilities.CORNER_HOVER_LISTENER);
                ((ViewGroup) mRecentsView).addView(newTaskView);
                mEnterMultiTasks.add((PcTaskView) newTaskView);
                // default show base task
                ((PagedView) mRecentsView)
                        .refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                // Scroll positions are refreshed after the child is added, and the pager is then
                // moved back to the base task's page.
                int pageIndex = getBaseIndex(mBaseTaskView);
                mRecentsView.setCurrentPage(pageIndex);
            }
            // The staggered reveal runs whether or not a new-task page was added.
            addMultiTaskEnter(new AnimatorSet());
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            onEnterAnimateStart();
        }
    };

    private AnimatorListenerAdapter mExitAnimListenerDouble = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mIsAnimating = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // At start, every page is reset to full alpha, unit scale and a visible action button,
            // because the pre-animation left the visible pages at 0.8 scale and 0 alpha.
            onExitAnimateEnd();
            onExitAnimateStart();
            for (int i = 0; i < ((ViewGroup) mRecentsView).getChildCount(); i++) {
                PcTaskView child = mRecentsView.getPageAt(i);
                if (child != null) {
                    child.setAlpha(1f);
                    child.setScaleX(1f);
                    child.setScaleY(1f);
                    setActionButtonAlpha(child, 1f);
                }
            }
        }
    };

    /**
     * On start, detached views are restored and action buttons are suppressed. On end, action
     * buttons are allowed again and the curve properties are refreshed.
     */
    private AnimatorListenerAdapter mExitPreAnimatorSetDoubleListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            PcRecentsAnimUtils.setIsShouldShowActionButton(true);
            mRecentsView.updateCurveProperties();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            initRecentsViewForExitAnim();
        }
    };

    /**
     * Returns false, leaving the set empty, when the base view is not in mAllViews; the caller
     * then skips the pre-animation. The pages scale out in ascending order, the reverse of the
     * entry reveal.
     */
    private boolean getExitPreAnimatorSetDouble(AnimatorSet animatorSet) {
        refreshBaseView(null);
        if (mAllViews.indexOf(mBaseTaskView) < 0) {
            return false;
        }
        int[] showPages = new int[2];
        int curIndex = mRecentsView.getCurrentPage();
        getAnimTasksShowPages(showPages, curIndex);

        int enterDelay = 0;
        for (int i = showPages[0]; i <= showPages[1]; i++) {
            PcTaskView child = mRecentsView.getPageAt(i);
            if (child == null) {
                continue;
            }
            // Action buttons are hidden at once rather than faded with the card.
            setActionButtonAlpha(child, 0f);
            ValueAnimator scaleDownAnimator = PcLauncherAnimUtils.ofPropertyValuesHolder(child,
                    PropertyValuesHolder.ofFloat(PcLauncherAnimUtils.SCALE_PROPERTY, 1f, 0.8f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
            scaleDownAnimator.setDuration(400);
            scaleDownAnimator.setStartDelay(enterDelay * 100L);
            enterDelay++;
            animatorSet.play(scaleDownAnimator);
        }
        animatorSet.addListener(mExitPreAnimatorSetDoubleListener);
        return true;
    }

    private void animateModeExitCardDouble() {
        AnimatorSet animatorSet = new AnimatorSet();
        Logger.info("PcMultiRowAppMultiTaskAnimController ", " return animateModeExitCardDouble");
        animateExitAppViewDouble(animatorSet);
        animatorSet.addListener(mExitAnimListenerDouble);
        animatorSet.start();
        // Stores the running set in the same field the entry path writes to.
        mAnimatingSets = animatorSet;
    }

    /**
     * Empty task views, such as a new-task page added on entry, are queued in mToRemoveViews. The
     * container is then scaled from 0.8 to 1 and faded in over 400 ms.
     */
    private void animateExitAppViewDouble(AnimatorSet animatorSet) {
        int childCount = ((ViewGroup) mRecentsView).getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = ((ViewGroup) mRecentsView).getChildAt(i);
            if (!(view instanceof PcTaskView)) {
                continue;
            }
            PcTaskView child = (PcTaskView) view;
            if (child.isEmptyTaskView()) {
                mToRemoveViews.add(child);
            }
        }
        PropertyValuesHolder propertyValuesHolder1 =
                PropertyValuesHolder.ofFloat(PcLauncherAnimUtils.SCALE_PROPERTY, 0.8f, 1f);
        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ValueAnimator scaleUpAnimator = PcLauncherAnimUtils
                .ofPropertyValuesHolder(mRecentsView, propertyValuesHolder1, propertyValuesHolder2);
        scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At start, all original views become visible and opaque. The pager then moves to
                // the base view's page after the scrolls are refreshed.
                for (int i = 0; i < mAllViews.size(); i++) {
                    PcTaskView child = mAllViews.get(i);
                    if (child != null) {
                        child.setVisibility(View.VISIBLE);
                        child.setAlpha(1f);
                    }
                }
                int pageIndex = getBaseIndex(mBaseTaskView);
                ((PagedView) mRecentsView)
                        .refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                mRecentsView.setCurrentPage(pageIndex);
            }
        });
        scaleUpAnimator.setDuration(400);
        animatorSet.play(scaleUpAnimator);
    }

    @Override
    public void animateNewTask(PcTaskView taskView) {
        if (!PcRecentsLayoutManager.isSceneSupportDouble()) {
            super.animateNewTask(taskView);
            return;
        }
        animateNewTaskDouble(taskView);
    }

    /**
     * Replaces the tapped view with a new-task view in the same slot and grows it from 0.8 scale
     * and 0 alpha. When that ends, it launches the new task and restores the layout transition.
     */
    private void animateNewTaskDouble(final PcTaskView pcTaskView) {
        if (pcTaskView == null) {
            final String WARN_INFO = "animateNewTaskDouble input param pcTaskView is null.";
            Logger.warn("PcMultiRowAppMultiTaskAnimController ", WARN_INFO);
            return;
        }
        Task task = pcTaskView.getTask();
        String pkg = PcAppMultiTask.getTaskPackageName(task);
        // Determine whether the current application supports a new task

        PcAppMultiTask instance = PcAppMultiTask.getInstance();
        if (!instance.isSupportNewTarget(pkg)) {
            return;
        }

        // Paired with resetLayoutTransition in the end listener of overScaleAni.
        backUpLayoutTransition();

        int newTaskId = -1;
        Task newTask = PcAppMultiTask.newEmptyTask(pkg, newTaskId);
        final PcTaskView newTaskView = createNewTaskView(newTask);

        ObjectAnimator overScaleAni = ObjectAnimator.ofPropertyValuesHolder(newTaskView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        overScaleAni.setInterpolator(Curves.ACCELERATION);
        overScaleAni.setDuration(250);
        overScaleAni.setStartDelay(50);
        overScaleAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pcTaskView.cancelClickDownAnim();
                pcTaskView.cancelClickUpAnim();
                newTaskView.launchNewTask();
                // The listener removes itself after firing, so it runs only once per animator.
                overScaleAni.removeListener(this);
                resetLayoutTransition();
            }
        });

        ObjectAnimator nextAni = ObjectAnimator.ofPropertyValuesHolder(pcTaskView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f,
                        PcLayoutUtils.getTaskWidth() + mRecentsView.getPageSpacing()));
        nextAni.setInterpolator(Curves.ACCELERATION);
        nextAni.setDuration(250);
        nextAni.setStartDelay(50);
        nextAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pcTaskView.setTranslationX(0f);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(overScaleAni);

        // The index is read before any change. Inserting the new view at idx moves the tapped view
        // to idx + 1, and it is then removed.
        int idx = ((ViewGroup) mRecentsView).indexOfChild(pcTaskView);
        addViewToRecentsView(newTaskView, idx);
        // Alpha is set to 0 before the set starts, so the new view is not shown at full alpha
        // during the 50 ms start delay.
        newTaskView.setAlpha(0f);
        ((ViewGroup) mRecentsView).removeView(pcTaskView);

        animatorSet.start();
    }

    /**
     * Computes a window of up to eight pages. The start is curIndex − 6 when childCount and
     * curIndex have the same parity, else curIndex − 7, floored at 0, and the end is start + 7,
     * capped at the last child. Reading getMaxValue and getMinValue as max and min: childCount 10
     * with curIndex 8 gives {2, 9}, and childCount 10 with curIndex 3 gives {0, 7}.
     */
    private void getAnimTasksShowPages(int[] showPages, int curIndex) {
        int childCount = ((ViewGroup) mRecentsView).getChildCount();
        if (childCount % 2 == curIndex % 2) {
            showPages[0] = DataProcessUtil.getMaxValue(curIndex - 6, 0);
        } else {
            showPages[0] = DataProcessUtil.getMaxValue(curIndex - 7, 0);
        }
        showPages[1] = DataProcessUtil.getMinValue(showPages[0] + 7, childCount - 1);
    }

    private void setActionButtonAlpha(PcTaskView taskView, float alpha) {
        View actionButton = taskView.getActionButton();
        if (actionButton != null) {
            actionButton.setAlpha(alpha);
        }
    }

    /**
     * Puts back any view from mAllViews that is no longer a child, at its position in that list.
     * Each restored view starts GONE, at alpha 0, with its action button hidden. The pager is then
     * returned to the page it was showing.
     */
    private void initRecentsViewForExitAnim() {
        mIsAnimating = true;
        PcRecentsView recentsView = mRecentsView;
        // The current view is captured before any views are re-inserted, because re-insertion can
        // shift its index. The pager is then returned to the same task.
        PcTaskView curView = recentsView.getPageAt(((PagedView) recentsView).getCurrentPage());

        int size = mAllViews.size();
        for (int i = 0; i < size; i++) {
            PcTaskView taskView = mAllViews.get(i);
            if (taskView == null) {
                continue;
            }
            int indexInAllList = mAllViews.indexOf(taskView);
            int indexInParent = ((ViewGroup) mRecentsView).indexOfChild(taskView);
            // Re-insertion happens only when indexInAllList is within the current child count,
            // which is a valid insertion index for addView.
            if (indexInParent < 0 && indexInParent < indexInAllList
                    && indexInAllList <= ((ViewGroup) mRecentsView).getChildCount()) {
                ((PagedView) mRecentsView).setNeedUpdateScrollOnlayout(true);
                addViewToRecentsView(taskView, indexInAllList);
                taskView.setVisibility(View.GONE);

                int pageIndex = getBaseIndex(curView);
                ((PagedView) mRecentsView)
                        .refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                mRecentsView.setCurrentPage(pageIndex);
                taskView.setAlpha(0f);
                View actionButton = taskView.getActionButton();
                if (actionButton != null) {
                    actionButton.setAlpha(0f); // hide action button
                }
                taskView.onTaskListVisibilityChanged(true);
            } else {
                Logger.info("PcMultiRowAppMultiTaskAnimController ", "animateExitAppView no need to add.");
            }
        }
        ((PagedView) recentsView).refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
        mRecentsView.setCurrentPage(getBaseIndex(curView));
        // Set back to true when the pre-animation ends, or straight after this call on the path
        // without a pre-animation.
        PcRecentsAnimUtils.setIsShouldShowActionButton(false);
    }
}
