/*
 * Runs the two-phase card animations for the recents screen when a per-app multi-task mode is
 * entered or left. Each public entry point checks RecentsLayoutManager.isSceneSupportDouble() and
 * hands off to the superclass when that returns false. Entering fades and shrinks the whole
 * recents view, then fades the cards in one by one, adding an empty task card when the app
 * supports a new target. Exiting optionally fades out the visible cards first, puts the removed
 * views back, then fades the whole recents view in. mAllViews, mToRemoveViews, mBaseTaskView and
 * mIsAnimating are shared with the superclass, and the exit steps rely on what the enter step
 * stored in them.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.AppMultiTaskAnimController;
import com.huawei.android.launcher.OverviewContainer;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MultiRowAppMultiTaskAnimController extends AppMultiTaskAnimController {
    /**
     * Cards whose package matches the entered task, plus any empty task card appended when the
     * enter animation ends; cleared at the start of each enter.
     */
    private List<TaskView> mEnterMultiTasks = new ArrayList<>(40);
    /**
     * Task passed to the last enter call; the enter-end listener reads its package name to decide
     * whether to append an empty task card.
     */
    private Task mCurTask;
    /**
     * Set for the staggered card fade-in; abortAnimation cancels it and sets it to null, and only
     * addMultiTaskEnter assigns it again.
     */
    private AnimatorSet mAnimatorSetForDouble = new AnimatorSet();

    public MultiRowAppMultiTaskAnimController(OverviewContainer overviewContainer) {
        super(overviewContainer);
    }

    @Override
    protected void abortAnimation() {
        super.abortAnimation();
        // The null check is needed because an earlier abort may already have cleared the field
        // before any new fade-in set was created.
        if (mAnimatorSetForDouble != null) {
            mAnimatorSetForDouble.cancel();
            mAnimatorSetForDouble = null;
        }
    }

    /**
     * animate mode exit: fade the cards out and bring the whole recents view back
     */
    @Override
    public void animateModeExit() {
        if (!RecentsLayoutManager.isSceneSupportDouble()) {
            super.animateModeExit();
            return;
        }
        animateModeExitDouble();
    }

    private void animateModeExitDouble() {
        Logger.info("MultiRowAppMultiTaskAnimController ", "animateModeExitDouble");
        // The device list is shown and running sets are aborted before anything else, so old sets
        // cannot keep writing alpha or scale over the new exit animation.
        TaskViewUtils.changeDeviceListViewVisible(View.VISIBLE);
        abortAnimation();
        animateExitAppIcon();

        final AnimatorSet animatorSetForExit = new AnimatorSet();
        // When the base card is in the enter snapshot, the card fade-out runs first and the
        // recents-view exit is chained to its end; otherwise the same setup its listener would
        // have done runs inline and the exit starts at once.
        if (getExitPreAnimatorSetDouble(animatorSetForExit)) {
            animatorSetForExit.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateModeExitCardDouble();
                }
            });
            animatorSetForExit.start();
            mAnimatingSets = animatorSetForExit;
        } else {
            // Repeats, in the same order, the start and end work of
            // mExitPreAnimatorSetDoubleListener, because no pre-exit set is played on this branch.
            initRecentsViewForExitAnim();
            RecentsAnimUtils.setIsShouldShowActionButton(true);
            mRecentsView.updateCurveProperties();
            animateModeExitCardDouble();
        }
    }

    /**
     * animate mode enter: fade out the recents view, then show the cards of the task's app
     * @param task the straight card
     */
    @Override
    public void animateModeEnter(Task task) {
        if (!RecentsLayoutManager.isSceneSupportDouble()) {
            super.animateModeEnter(task);
            return;
        }
        animateModeEnterDouble(task);
    }

    private void animateModeEnterDouble(Task task) {
        // The device list is hidden for the whole multi-task mode and is shown again only by the
        // exit path.
        TaskViewUtils.changeDeviceListViewVisible(View.GONE);
        abortAnimation();
        mCurTask = task;
        AnimatorSet animatorSetForEnter = new AnimatorSet();
        Logger.info("MultiRowAppMultiTaskAnimController ", "animateModeEnter");
        animateShowAppIcon(task, animatorSetForEnter);
        animateEnterAppViewDouble(task, animatorSetForEnter);
        animatorSetForEnter.addListener(mEnterAnimListenerDouble);
        animatorSetForEnter.start();
        mAnimatingSets = animatorSetForEnter;
    }

    private void animateEnterAppViewDouble(Task task, AnimatorSet animatorSetForEnter) {
        // All three lists are rebuilt from the current children on each enter, so entries from an
        // earlier enter cannot leak into this one.
        mAllViews.clear();
        mToRemoveViews.clear();
        mEnterMultiTasks.clear();
        int curPageScrollToIndex = mRecentsView.getCurrentPage();
        // The base card is the given task's view, looked up by id. With no task it is the current
        // page, stepping back one page when that page is an empty task card and is not the first
        // page.
        if (task != null) {
            mBaseTaskView = mRecentsView.getTaskView(task.key.id);
        } else {
            View curPageTaskView = mRecentsView.getChildAt(curPageScrollToIndex);
            if (curPageTaskView instanceof TaskView && ((TaskView) curPageTaskView).isEmptyTaskView() && curPageScrollToIndex > 0) {
                curPageTaskView = mRecentsView.getChildAt(curPageScrollToIndex - 1);
            }
            mBaseTaskView = curPageTaskView;
        }
        String appPackageName = AppMultiTask.getTaskPackageName(task);
        int recentsViewChildCount = mRecentsView.getChildCount();
        for (int i = 0; i < recentsViewChildCount; i++) {
            View view = mRecentsView.getChildAt(i);
            if (view instanceof TaskView) {
                TaskView taskView = (TaskView) view;
                mAllViews.add(taskView);
                // Each TaskView child goes into mAllViews and into exactly one of the target list
                // or the removal list, depending on its package.
                if (isTargetTaskView(appPackageName, taskView)) {
                    mEnterMultiTasks.add(taskView);
                } else {
                    mToRemoveViews.add(taskView);
                }
            }
        }
        // The whole recents view is animated here, not single cards; the enter-end listener undoes
        // its scale and alpha.
        doAnimFortaskView(mRecentsView, animatorSetForEnter);
    }

    private void doAnimFortaskView(View taskView, AnimatorSet animatorSetForEnter) {
        // Scales the view from 1 to 0.8 while fading alpha from 1 to 0 over 400 ms.
        ObjectAnimator oa1 = LauncherAnimUtils.ofPropertyValuesHolder(taskView,
                PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, 1.0f, 0.8f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        oa1.addListener(new AnimStatusListenerAdapter("MultiRowAppMultiTaskAnimController _doAnimFortaskView"));
        oa1.setDuration(400L);
        animatorSetForEnter.play(oa1);
    }

    private AnimatorListenerAdapter mEnterAnimListenerDouble = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            onEnterAnimateStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onEnterAnimateEnd();
            // mIsAnimating is kept true during the second, staggered phase and is cleared only by
            // the listener that addMultiTaskEnter adds.
            mIsAnimating = true;
            // Undoes the shrink and fade left by doAnimFortaskView so the cards below can be faded
            // in on their own.
            mRecentsView.setAlpha(1f);
            mRecentsView.setScaleX(1f);
            mRecentsView.setScaleY(1f);
            String curPackageName = AppMultiTask.getTaskPackageName(mCurTask);
            if (!TextUtils.isEmpty(curPackageName)) {
                if (AppMultiTask.getInstance().isSupportNewTarget(curPackageName)) {
                    // The empty task card is appended after the existing children and counted as a
                    // target card. Scrolls are refreshed before the page is set, so the base
                    // card's index takes the added child into account.
                    Task newTask = AppMultiTask.newEmptyTask(curPackageName, 0);
                    TaskView newTaskView = createNewTaskView(newTask);
                    mRecentsView.addView(newTaskView);
                    mEnterMultiTasks.add(newTaskView);
                    mRecentsView.refreshPageScrolls(false,
                            PagedView.SIMPLE_SCROLL_LOGIC);
                    int currentIndex = getBaseIndex(mBaseTaskView);
                    mRecentsView.setCurrentPage(currentIndex);
                }
            }
            // A fresh set is used each time, because the finished enter set cannot be reused for
            // the staggered phase.
            addMultiTaskEnter(new AnimatorSet());
        }
    };

    private AnimatorListenerAdapter mExitAnimListenerDouble = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Ends and restarts the superclass exit state in this order, then restores every
            // card's alpha, scale and action button that the pre-exit fade left at zero.
            onExitAnimateEnd();
            onExitAnimateStart();
            for (int i = 0; i < mRecentsView.getChildCount(); i++) {
                TaskView taskView = mRecentsView.getPageAt(i);
                if (taskView != null) {
                    taskView.setAlpha(1f);
                    taskView.setScaleX(1f);
                    taskView.setScaleY(1f);
                    setActionButtonAlpha(taskView, 1f);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mIsAnimating = false;
        }
    };

    private void addMultiTaskEnter(AnimatorSet animatorSetForEnter) {
        // Receives the first and last page index of the window to animate.
        int[] animTaskViews = new int[2];
        getAnimTasksShowPages(animTaskViews, mRecentsView.getCurrentPage());
        int delayTime  = 0;
        // Walks the window from last to first, adding 100 ms of delay per card. For the window
        // 2..7, page 7 starts at 0 ms, page 6 at 100 ms and page 2 at 500 ms. Null pages are
        // skipped and take no delay slot.
        for (int i = animTaskViews[1]; i >= animTaskViews[0]; i--) {
            final TaskView taskView = mRecentsView.getPageAt(i);
            if (taskView != null) {
                // Alpha is zeroed before the set starts so delayed cards do not show at full
                // opacity while they wait.
                taskView.setAlpha(0f);
                ObjectAnimator oa1 = LauncherAnimUtils.ofPropertyValuesHolder(taskView,
                        PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, 0.8f, 1f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
                oa1.setDuration(400L);
                oa1.setStartDelay(delayTime * 100);
                oa1.addListener(new AnimStatusListenerAdapter("MultiRowAppMultiTaskAnimController _addMultiTaskEnter:"
                        + i) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Forcing alpha to 1 at the end also covers a cancel, since a cancelled
                        // ObjectAnimator still reports onAnimationEnd, so no card is left faded.
                        taskView.setAlpha(1f);
                    }
                });
                animatorSetForEnter.play(oa1);
                delayTime ++;
            }
        }
        mAnimatorSetForDouble = animatorSetForEnter;
        mAnimatorSetForDouble.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
            }
        });
        mAnimatorSetForDouble.start();
    }

    private boolean getExitPreAnimatorSetDouble(AnimatorSet animatorSetForExit) {
        // Returns false without adding anything when the base card is not in the enter snapshot;
        // the caller then skips the card fade-out.
        refreshBaseView(null);
        if (mAllViews.indexOf(mBaseTaskView) < 0) {
            return false;
        }
        int[] animTaskViews = new int[2];
        getAnimTasksShowPages(animTaskViews, mRecentsView.getCurrentPage());
        int delayTime = 0;
        // Runs first to last, the reverse of the enter order, with the same 100 ms step between
        // cards; action buttons are hidden at once rather than animated.
        for (int i = animTaskViews[0]; i <= animTaskViews[1]; i++) {
            TaskView taskView = mRecentsView.getPageAt(i);
            if (taskView != null) {
                setActionButtonAlpha(taskView, 0f);
                ObjectAnimator oa1 = LauncherAnimUtils.ofPropertyValuesHolder(taskView,
                        PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, 1f, 0.8f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
                oa1.setDuration(400L);
                oa1.setStartDelay(delayTime * 100);
                oa1.addListener(new AnimStatusListenerAdapter("MultiRowAppMultiTaskAnimController _getExitPreAnimatorSetDouble:"
                        + i));
                delayTime ++;
                animatorSetForExit.play(oa1);
            }
        }
        animatorSetForExit.addListener(mExitPreAnimatorSetDoubleListener);
        return true;
    }

    /**
     * At start the removed views are put back hidden; at end action buttons may show again and the
     * curve properties are refreshed.
     */
    private AnimatorListenerAdapter mExitPreAnimatorSetDoubleListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            initRecentsViewForExitAnim();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            RecentsAnimUtils.setIsShouldShowActionButton(true);
            mRecentsView.updateCurveProperties();
        }
    };

    private void animateModeExitCardDouble() {
        AnimatorSet animatorSetForExit = new AnimatorSet();
        Logger.info("MultiRowAppMultiTaskAnimController ", " return animateModeExitCardDouble");
        animateExitAppViewDouble(animatorSetForExit);
        animatorSetForExit.addListener(mExitAnimListenerDouble);
        animatorSetForExit.start();
        mAnimatingSets = animatorSetForExit;
    }

    private void animateExitAppViewDouble(AnimatorSet animatorSetForExit) {
        // Empty task cards, including one appended on enter, are queued in mToRemoveViews.
        int totalChild =  mRecentsView.getChildCount();
        for (int i = 0; i < totalChild; i++) {
            View mTaskView = mRecentsView.getChildAt(i);
            if (mTaskView instanceof TaskView) {
                TaskView view = (TaskView) mTaskView;
                if (view.isEmptyTaskView()) {
                    mToRemoveViews.add(view);
                }
            }
        }
        // Reverses doAnimFortaskView: the recents view grows from 0.8 to 1 and fades in from 0
        // over 400 ms.
        PropertyValuesHolder pvh_scale_xy = PropertyValuesHolder.ofFloat(
                LauncherAnimUtils.SCALE_PROPERTY, 0.8f, 1.0f);
        PropertyValuesHolder pvh_alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator exitAnim = LauncherAnimUtils.ofPropertyValuesHolder(mRecentsView, pvh_scale_xy, pvh_alpha);
        exitAnim.addListener(new AnimStatusListenerAdapter("MultiRowAppMultiTaskAnimController _animateExitAppViewDouble") {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Views put back by initRecentsViewForExitAnim are GONE with alpha 0, so every
                // snapshot view is made visible again before the fade-in.
                for (int i = 0; i < mAllViews.size(); i++) {
                    TaskView view = mAllViews.get(i);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(1f);
                    }
                }
                // The base index is read before scrolls are refreshed, and the page is set after,
                // so the screen stays on the base card.
                int pos = getBaseIndex(mBaseTaskView);
                if (FoldDeviceManager.isFoldable()) {
                    mRecentsView.updateChildHeader();
                }
                mRecentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                mRecentsView.setCurrentPage(pos);
            }
        });
        exitAnim.setDuration(400L);
        animatorSetForExit.play(exitAnim);
    }

    /**
     * called if one app support new target start new task
     * @param newTask task view
     */
    @Override
    public void animateNewTask(TaskView newTask) {
        if (!RecentsLayoutManager.isSceneSupportDouble()) {
            super.animateNewTask(newTask);
            return;
        }
        animateNewTaskDouble(newTask);
    }

    private void animateNewTaskDouble(final TaskView taskView) {
        // A null card or a package without new-target support returns before any layout change, so
        // no backup is left without its reset.
        if (taskView == null) {
            return;
        }
        final String packageName = AppMultiTask.getTaskPackageName(taskView.getTask());
        if (!AppMultiTask.getInstance().isSupportNewTarget(packageName)) {
            return;
        }
        // The layout transition is backed up here and restored only when animIn ends, after the
        // new empty task has been launched.
        backUpLayoutTransition();
        final TaskView newTaskView = createNewTaskView(AppMultiTask.newEmptyTask(packageName
                , -1));
        final ObjectAnimator animIn = getObjectAnimator(newTaskView);
        animIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the new card has animated in, the old card's press animations are cancelled
                // and the new card launches its task; the listener then removes itself.
                taskView.cancelClickDownAnim();
                taskView.cancelClickUpAnim();
                newTaskView.launchNewTask();
                animIn.removeListener(this);
                resetLayoutTransition();
            }
        });

        ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder(taskView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f,
                        LayoutUtils.getTaskWidth() + mRecentsView.getPageSpacing()));
        animOut.setInterpolator(Curves.ACCELERATION);
        animOut.setDuration(250);
        animOut.setStartDelay(50);
        animOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                taskView.setTranslationX(0.0f);
            }
        });

        AnimatorSet anims = new AnimatorSet();
        anims.play(animIn);

        // The old card's index is read before it is removed, so the new card takes its slot. The
        // new card stays at alpha 0 until animIn shows it.
        int index = mRecentsView.indexOfChild(taskView);
        addViewToRecentsView(newTaskView, index);
        newTaskView.setAlpha(0f);
        mRecentsView.removeView(taskView);
        anims.start();
    }

    // Fills animTaskViews with the first and last page index to animate around currentIndex.
    private void getAnimTasksShowPages(int[] animTaskViews, int currentIndex) {
        // Picks a window of up to six pages ending near currentIndex, starting 4 or 5 pages back
        // depending on whether currentIndex and the child count share parity. For 10 children and
        // page 6, it gives max(2, 0) = 2 to min(7, 9) = 7. For 3 children and page 1, it gives 0
        // to 2.
        int totalChild = mRecentsView.getChildCount();
        if (totalChild % 2 == currentIndex % 2) {
            animTaskViews[0] = DataProcessUtil.getMaxValue(currentIndex - 4, 0);
            animTaskViews[1] = DataProcessUtil.getMinValue(animTaskViews[0] + 5, totalChild - 1);
        } else {
            animTaskViews[0] = DataProcessUtil.getMaxValue(currentIndex - 5, 0);
            animTaskViews[1] = DataProcessUtil.getMinValue(animTaskViews[0] + 5, totalChild - 1);
        }
    }

    /**
     * Leaves the alpha as it is when the card has no action button.
     */
    private void setActionButtonAlpha(TaskView taskView, float alpha) {
        View actionButtonView = taskView.getActionButton();
        if (actionButtonView != null) {
            actionButtonView.setAlpha(alpha);
        }
    }

    /**
     * Puts every snapshot view that is no longer a child back at its snapshot index, hidden with
     * alpha 0, and keeps the current page on the card that was showing.
     */
    private void initRecentsViewForExitAnim() {
        mIsAnimating = true;
        // The card is captured before any insert, because inserts shift page indexes.
        TaskView baseTaskView = mRecentsView.getPageAt(mRecentsView.getCurrentPage());
        int taskViewSize = mAllViews.size();
        for (int i = 0; i < taskViewSize; i++) {
            TaskView view = mAllViews.get(i);
            if (view != null) {
                int allViewIndex = mAllViews.indexOf(view);
                int childIndex = mRecentsView.indexOfChild(view);
                // A view is put back only when it is missing and its snapshot index is at most the
                // child count. Walking in order makes earlier inserts raise the count: with
                // snapshot [A, B, C] and only B left, A goes in at 0, then C goes in at 2.
                if (childIndex < 0
                        && childIndex < allViewIndex
                        && allViewIndex <= mRecentsView.getChildCount()) {
                    mRecentsView.setNeedUpdateScrollOnlayout(true);
                    addViewToRecentsView(view, allViewIndex);
                    view.setVisibility(View.GONE);
                    int pos = getBaseIndex(baseTaskView);
                    mRecentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                    mRecentsView.setCurrentPage(pos);
                    view.setAlpha(0f);
                    View actionButtonView = view.getActionButton();
                    if (actionButtonView != null) {
                        actionButtonView.setAlpha(0f);
                    }
                    view.onTaskListVisibilityChanged(true);
                } else {
                    Logger.info("MultiRowAppMultiTaskAnimController ", "animateExitAppView no need to add.");
                }
            }
        }
        // Runs once more after the loop so the page is right even when nothing was put back.
        mRecentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
        mRecentsView.setCurrentPage(getBaseIndex(baseTaskView));
        // Action buttons stay hidden until the pre-exit listener, or the inline branch, turns them
        // on again.
        RecentsAnimUtils.setIsShouldShowActionButton(false);
    }
}
