/*
 * Animates the recents strip in and out of a per-package multi-task mode, where only the task
 * cards that share one package stay visible. Entering snapshots every task card into mAllViews,
 * fades and queues for removal the cards of other packages, flies the header icon into the shared
 * app icon, and slides the remaining cards together around an anchor card. Exiting first pushes
 * the anchor's direct neighbours apart when needed, then re-inserts the snapshotted cards and
 * slides every card back to its full-list place. The start and end listeners on each set keep
 * mIsAnimating, mToRemoveViews and the current page in step. Layout changes always happen relative
 * to mBaseTaskView, so the anchor stays put on screen.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.HwAppTaskIcon;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppMultiTaskAnimController {
    private static final String TAG = "AppMultiTaskAnimController ";

    /**
     * Durations below are milliseconds. This one is shared by the card slides and the app icon's
     * move and scale.
     */
    private static final int MODE_ANIM_LASTING = 400;

    private static final int MODE_NEW_ADD_LASTING = 300;

    private static final int MODE_ANIM_START_DELAY_ONE = 50;

    private static final int MODE_ANIM_START_DELAY_TWO = 100;

    private static final int EXIT_PRE_ANIM_LASTING = 200;

    private static final float ONE_FLOAT = 1.0F;

    private static final float ZERO_FLOAT = 0.0F;

    /**
     * Fraction of a card slide after which a card near the anchor is told its task list is
     * visible. It is checked on each frame.
     */
    private static final float ANIM_HEADER_ALPHA_LAST = 0.2F;

    protected RecentsView mRecentsView;

    /**
     * Anchor card for all offset maths. It is set by refreshBaseView from the target task or the
     * current page, and may be null or detached, which getBaseIndex absorbs.
     */
    protected View mBaseTaskView;

    /**
     * The mode set that is running now. It is replaced by every mode change, and abortAnimation
     * and endAnimation walk it.
     */
    protected AnimatorSet mAnimatingSets;

    /**
     * Raised by the start listeners and cleared by the end handlers. It therefore also clears when
     * a set is cancelled, because a cancelled started set still notifies its end listeners.
     */
    protected boolean mIsAnimating;

    /**
     * Every task card in child order, taken when entering app mode. Exiting uses it to re-insert
     * cards at their old indices, then clears it.
     */
    protected List<TaskView> mAllViews = new ArrayList<>(8);

    /**
     * Cards to detach from the recents view when the current enter or exit set ends.
     * handleRemoveViews drains it.
     */
    protected List<TaskView> mToRemoveViews = new ArrayList<>(8);

    private HwAppTaskIcon mAppTaskIcon;

    /**
     * Icon hide set kept apart from mAnimatingSets, so it runs beside the exit pre-slide and the
     * card exit and can be cancelled on its own.
     */
    private AnimatorSet mAnimateExitAppIcon;

    private Interpolator mFrictionCurve;

    private Interpolator mIosCurve;

    private Interpolator mSharpCurve;

    private Animator mOtherTaskHideAnimator;

    private Animator mOtherTaskShowAnimator;

    private Animator mOtherTaskExitShowAnimator;

    private Animator mTaskHeaderHideAnimator;

    private Animator mTaskHeaderShowAnimator;

    private Animator mAppIconHideAnimator;

    private Animator mAppLableShowAnimator;

    private Launcher mContext;

    private OverviewContainer mContainer;

    /**
     * Layout transition the recents view had before animateNewTask swapped in its own. It is
     * restored by resetLayoutTransition.
     */
    private LayoutTransition mDefaultLayoutTransition;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that built
     * this controller. That thread must have one.
     */
    private Handler mHandler;

    /**
     * Enter set hooks: the start hides the anchor's header icon behind the flying app icon, and
     * the end applies the layout change.
     */
    private AnimatorListenerAdapter mEnterAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            onEnterAnimateStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onEnterAnimateEnd();
        }
    };

    private AnimatorListenerAdapter mExitAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            onExitAnimateStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onExitAnimateEnd();
        }
    };

    /**
     * Keeps the shared app icon visible while it hides. Afterwards it leaves the icon invisible
     * with its scale at 1, so the next enter starts from a clean scale.
     */
    private AnimatorListenerAdapter mAppIconExitAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            mAppTaskIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            mAppTaskIcon.setVisibility(View.INVISIBLE);
            resetViewScale(mAppTaskIcon);
        }
    };

    /**
     * Unlike the exit listener, this one only restores scale and leaves visibility to the hide
     * animator itself.
     */
    private AnimatorListenerAdapter mFadeOutAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            resetViewScale(mAppTaskIcon);
        }
    };

    /**
     * The container must hold a view with id app_multi_view, and interpolators and animator
     * templates are loaded once here.
     */
    public AppMultiTaskAnimController(OverviewContainer container) {
        mContainer = container;
        mRecentsView = mContainer.getContentArea();
        mAppTaskIcon = (HwAppTaskIcon) mContainer.findViewById(R.id.app_multi_view);
        mContext = Launcher.getLauncher();
        mHandler = new Handler();
        initAnimInterpolator();
    }

    private void initAnimInterpolator() {
        mFrictionCurve = AnimationUtils.loadInterpolator(mContext, com.huawei.android.launcher.R.interpolator.friction25);
        mIosCurve = AnimationUtils.loadInterpolator(mContext, android.R.interpolator.fast_out_slow_in);
        mSharpCurve =
                AnimationUtils.loadInterpolator(mContext, com.huawei.android.launcher.R.interpolator.sharp_curve);
        // These inflated animators serve only as templates. Every use clones one before setTarget,
        // because retargeting a shared instance would pull it off any card still animating.
        mOtherTaskHideAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_other_task_hide);
        mOtherTaskShowAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_other_task_show);
        mOtherTaskExitShowAnimator =
                AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_other_task_show_when_exit);
        mTaskHeaderHideAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_taskheader_hide);
        mTaskHeaderShowAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_taskheader_show);
        mAppIconHideAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_icon_hide);
        mAppLableShowAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.app_multi_lable_show);
    }

    /**
     * change from single mode to app mode
     *
     * @param task : target task.
     */
    public void animateModeEnter(Task task) {
        TaskViewUtils.changeDeviceListViewVisible(View.GONE);
        // Aborting first lets the old set's end handlers run and drain mToRemoveViews before the
        // new snapshot is taken.
        abortAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        Logger.info(TAG, "animateModeEnter");
        // The icon flight is added before animateEnterAppView refreshes the base view, so it reads
        // the target header's position before any snap moves it.
        animateShowAppIcon(task, animatorSet);
        animateEnterAppView(task, animatorSet);
        animatorSet.addListener(mEnterAnimListener);
        animatorSet.start();
        mAnimatingSets = animatorSet;
    }

    /**
     * change from app mode to single mode
     */
    public void animateModeExit() {
        Logger.info(TAG, "animateModeExit");
        TaskViewUtils.changeDeviceListViewVisible(View.VISIBLE);
        abortAnimation();
        // Starts right away and runs beside the pre-slide and the card exit, not inside
        // mAnimatingSets.
        mAnimateExitAppIcon = animateExitAppIcon();
        // A null set means no neighbour needs pushing aside, so the card exit starts at once.
        // Otherwise it starts from the pre-slide's end listener, which also runs when that set is
        // cancelled.
        AnimatorSet animatorSet = getExitPreAnimatorSet();
        if (animatorSet == null) {
            animateModeExitCard();
        } else {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateModeExitCard();
                }
            });
            animatorSet.start();
            mAnimatingSets = animatorSet;
        }
    }

    protected void abortAnimation() {
        // Cancelling the exit pre-animation starts the card exit from its end listener, so the set
        // stored by that listener is cancelled as well.
        while (mAnimatingSets != null) {
            AnimatorSet animatingSet = mAnimatingSets;
            mAnimatingSets = null;
            animatingSet.cancel();
        }
        if (mAnimateExitAppIcon != null) {
            mAnimateExitAppIcon.cancel();
            mAnimateExitAppIcon = null;
        }
    }

    /**
     * Jumps to final values instead of cancelling, and ends the mode set only if it is still
     * running. Ending a set calls its end listeners synchronously, so the end handlers have done
     * their work by the time this returns.
     */
    protected void endAnimation() {
        if (mAnimatingSets != null && mAnimatingSets.isRunning()) {
            mAnimatingSets.end();
            mAnimatingSets = null;
        }
        if (mAnimateExitAppIcon != null) {
            mAnimateExitAppIcon.end();
            mAnimateExitAppIcon = null;
        }
    }

    /**
     * animate the app icon hidden
     *
     * @return the hidden animator set
     */
    protected AnimatorSet animateExitAppIcon() {
        AnimatorSet animatorSet = new AnimatorSet();
        animateHideAppIcon(animatorSet);
        animatorSet.addListener(mAppIconExitAnimListener);
        // Already started when returned, so callers only keep the handle for cancelling or ending
        // it.
        animatorSet.start();
        return animatorSet;
    }

    /**
     * add some animations before exit the app multi task mode
     *
     * @return the animator set
     */
    private AnimatorSet getExitPreAnimatorSet() {
        refreshBaseView(null);
        // The anchor must belong to the snapshot. A card found only in app mode, such as the
        // appended empty card, gives no pre-slide.
        int baseViewIndex = mAllViews.indexOf(mBaseTaskView);
        if (baseViewIndex < 0) {
            return null;
        }
        List<View> animView = new ArrayList<>(40);
        AnimatorSet aniExitSets = new AnimatorSet();
        int baseIndex = mRecentsView.indexOfChild(mBaseTaskView);
        // Only the two direct neighbours of the anchor are looked at, and out-of-range children
        // are skipped.
        for (int i = baseIndex - 1; i <= baseIndex + 1; i++) {
            if ((i == baseIndex) || (i < 0) || (i >= mRecentsView.getChildCount())) {
                continue;
            }
            View view = mRecentsView.getChildAt(i);
            int index = mAllViews.indexOf(view);
            // Gap between the neighbour's snapshot position and where its child position would put
            // it. Example: anchor is child 3 and snapshot 5, and the right neighbour is child 4
            // and snapshot 9, so 9 - 5 - 1 = 3. Cards will be re-inserted between them, so the
            // neighbour slides away. A result of 0 means it is already adjacent in the full list,
            // so it stays.
            int indexInList = index - baseViewIndex - (i - baseIndex);
            if ((index < 0) || (indexInList == 0)) {
                continue;
            }
            animView.add(view);
            if (view instanceof TaskView) {
                ((TaskView) view).onTaskListVisibilityChanged(true);
            }
            PagedOrientationHandler pagedHandler = RecentsAnimUtils.getRecentsOrientationHandler();
            int primWidth = pagedHandler.getPrimaryValue(view.getMeasuredWidth(), view.getMeasuredHeight());
            // One card extent along the paging axis, scaled by the orientation's rotation factor.
            // It is negated for a gap on the left or top, so the neighbour moves outward.
            int value = primWidth * pagedHandler.getTaskRotationFactor();
            if (indexInList < 0) {
                value = -value;
            }
            final ValueAnimator anim =
                    ObjectAnimator.ofFloat(view, pagedHandler.getPrimaryValue(View.TRANSLATION_X,
                            View.TRANSLATION_Y), new float[] {ZERO_FLOAT, value});
            anim.setInterpolator(mFrictionCurve);
            anim.setDuration(EXIT_PRE_ANIM_LASTING);
            aniExitSets.play(anim);
        }
        // play adds nothing when every neighbour was skipped, and returning null lets the caller
        // go straight to the card exit.
        if (animView.size() > 0) {
            return aniExitSets;
        } else {
            return null;
        }
    }

    private void animateModeExitCard() {
        AnimatorSet animatorSet = new AnimatorSet();
        Logger.info(TAG, "animateModeExitCard");
        // The anchor is recomputed here because the pre-slide or a snap may have changed the
        // current page since exit began.
        refreshBaseView(null);
        animateExitAppView(animatorSet);
        animatorSet.addListener(mExitAnimListener);
        animatorSet.start();
        mAnimatingSets = animatorSet;
    }

    public void animateNewTask(TaskView srcTaskView) {
        if (srcTaskView == null) {
            return;
        }
        Task curTask = srcTaskView.getTask();
        // Only packages that accept a new target get a new card. The -1 passed below is an
        // argument to AppMultiTask and is not explained here.
        String pkgName = AppMultiTask.getTaskPackageName(curTask);
        if (!AppMultiTask.getInstance().isSupportNewTarget(pkgName)) {
            return;
        }
        // The current transition must be saved before it is swapped, because the appearing
        // animator's end listener restores it.
        backUpLayoutTransition();
        TaskView newAddTaskView = createNewTaskView(AppMultiTask.getInstance().newEmptyTask(pkgName, -1));
        mRecentsView.setLayoutTransition(getNewTaskLayoutTransition(newAddTaskView, srcTaskView));
        // Inserting at the source card's index puts the new card in front of the source and pushes
        // the source and later cards one step, which the CHANGE_APPEARING type animates.
        addViewToRecentsView(newAddTaskView, mRecentsView.indexOfChild(srcTaskView));
    }

    /**
     * This set is not stored, so abortAnimation and endAnimation never reach it.
     */
    public void doBlurOutAnim() {
        Logger.info(TAG, "doBlurOutAnim");
        AnimatorSet animatorSet = new AnimatorSet();
        animateHideAppIcon(animatorSet);
        animatorSet.addListener(mFadeOutAnimListener);
        animatorSet.start();
    }

    /**
     * A card dropped from the snapshot is not re-inserted on exit.
     */
    public void removeCurrentView(TaskView taskView) {
        mAllViews.remove(taskView);
    }

    protected void onEnterAnimateStart() {
        mIsAnimating = true;
        // The anchor's header icon goes transparent while the shared app icon starts over its
        // position, so only one icon shows.
        animateTaskHeaderIcon(false);
        mAppTaskIcon.setVisibility(View.VISIBLE);
    }

    protected void onEnterAnimateEnd() {
        animateTaskHeaderIcon(true);
        mRecentsView.refreshHeaderAppMode(true);
        // This also runs when the enter set is cancelled, so an aborted enter still detaches the
        // other packages' cards.
        handleRemoveViews(true);
        mIsAnimating = false;
        Logger.info(TAG, "animateModeChange animateEnterAppView end");
    }

    /**
     * Uses the anchor's header icon, or else the header of AppMultiTask's filter task, and does
     * nothing if neither resolves.
     */
    private void animateTaskHeaderIcon(boolean show) {
        View imageView = null;
        if (mBaseTaskView instanceof TaskView) {
            View headerView = getTaskHeaderIcon(((TaskView) mBaseTaskView).getViewHeader());
            imageView = headerView;
        }
        if (imageView == null) {
            imageView = getTaskHeaderIcon(AppMultiTask.getInstance().getFilterTask());
        }
        if (imageView != null) {
            imageView.setAlpha(show ? ONE_FLOAT : ZERO_FLOAT);
        }
    }

    protected void onExitAnimateStart() {
        mIsAnimating = true;
    }

    protected void onExitAnimateEnd() {
        // Only the LauncherRecentsView subtype is told the card count changed.
        if (mRecentsView instanceof LauncherRecentsView) {
            ((LauncherRecentsView) mRecentsView).notifyCountChange();
        }
        mRecentsView.refreshHeaderAppMode(true);
        handleRemoveViews(false);
        // The snapshot is spent once the exit ends. A following enter builds a new one.
        mAllViews.clear();
        mIsAnimating = false;
        Logger.info(TAG, "animateModeChange animateExitAppView end");
    }

    private void resetViewScale(View view) {
        if (view == null) {
            return;
        }
        view.setScaleX(ONE_FLOAT);
        view.setScaleY(ONE_FLOAT);
    }

    private void handleRemoveViews(boolean removeOthers) {
        int origPage = mRecentsView.mCurrentPage;
        for (int i = 0; i < mToRemoveViews.size(); i++) {
            TaskView toRemove = mToRemoveViews.get(i);
            mRecentsView.removeView(toRemove);
            // The headers were made transparent on enter, so alpha is restored before a detached
            // card can be reused.
            toRemove.getViewHeader().setAlpha(ONE_FLOAT);
        }
        // Removals shift indices, so the anchor's index is read again after them. The current page
        // is set at once and then snapped, so scroll offsets are recomputed around the anchor.
        int basePos = getBaseIndex(mBaseTaskView);
        mRecentsView.setCurrentPage(basePos);
        mRecentsView.invalidate();
        mRecentsView.invalidateCachedOffsets();
        Logger.info(TAG, "handle remove " + mToRemoveViews.size() + "orign = " + origPage + ", snap from "
                + mRecentsView.getCurrentPage() + " to " + basePos);
        mRecentsView.snapToPage(basePos);
        mRecentsView.resetTaskVisuals();
        mToRemoveViews.clear();
    }

    /**
     * Overridable hook; the exit path uses it to re-insert snapshot cards at their old indices.
     */
    protected void addViewToRecentsView(TaskView taskView, int index) {
        mRecentsView.addView(taskView, index);
    }

    /**
     * Builds the enter set: cards of other packages fade out in place, and cards of the target
     * package, plus a new empty card if one is allowed, slide together around the anchor.
     */
    private void animateEnterAppView(Task targetTask, AnimatorSet target) {
        refreshBaseView(targetTask);
        // Both lists are rebuilt from the current children. Any leftovers from an earlier run
        // would be removed or re-inserted twice.
        mAllViews.clear();
        mToRemoveViews.clear();
        List<TaskView> targetViews = new ArrayList<>(40);
        List<TaskView> movingViews = new ArrayList<>(40);
        String tarPkgName = AppMultiTask.getTaskPackageName(targetTask);
        int count = mRecentsView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecentsView.getChildAt(i);
            if (child instanceof TaskView) {
                TaskView curView = (TaskView) child;
                mAllViews.add(curView);
                // A card counts as a target when any task it holds has the target package.
                if (isTargetTaskView(tarPkgName, curView)) {
                    targetViews.add(curView);
                } else {
                    mToRemoveViews.add(curView);
                    // Other packages' headers are hidden at once rather than animated, and
                    // handleRemoveViews restores them.
                    curView.getViewHeader().setAlpha(ZERO_FLOAT);
                    addCardScaleEnterAnimation(curView, target, false);
                }
                // Every card's label hides on enter, target cards included.
                addHeaderAnimation(curView, target, false);
            }
        }
        // These are the old layout's cards for the offset maths. The empty card is added to both
        // lists so it takes part in both layouts.
        movingViews.addAll(mAllViews);
        if (!TextUtils.isEmpty(tarPkgName) && AppMultiTask.getInstance().isSupportNewTarget(tarPkgName)) {
            // Appended after every existing child, so it sits at the right end of the app-mode
            // strip and fades in through the show template.
            TaskView newTaskView = createNewTaskView(AppMultiTask.newEmptyTask(tarPkgName, 0));
            addCardScaleEnterAnimation(newTaskView, target, true);
            mRecentsView.addView(newTaskView);
            addHeaderAnimation(newTaskView, target, false);
            targetViews.add(newTaskView);
            movingViews.add(newTaskView);
        }
        // For enter, only the target cards slide, and non-targets just fade where they are.
        addTaskTransAnimation(movingViews, targetViews, target, true);
    }

    /**
     * False for an empty package name or a null view. Otherwise every task bound to the card is
     * checked, which matters for cards holding more than one task.
     */
    protected boolean isTargetTaskView(String targetPkgName, TaskView taskView) {
        if (TextUtils.isEmpty(targetPkgName) || (taskView == null)) {
            return false;
        }
        List<Task> allTask = taskView.getAllTask();
        for (Task task : allTask) {
            String curPkgName = AppMultiTask.getTaskPackageName(task);
            if (targetPkgName.equals(curPkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the exit set: empty cards fade out and are queued for removal, snapshot cards that
     * were detached are re-inserted and faded in, and every card slides from the app-mode layout
     * to the full layout.
     */
    private void animateExitAppView(AnimatorSet target) {
        List<TaskView> currViews = new ArrayList<>(40);
        List<TaskView> movingViews = new ArrayList<>(40);
        int count = mRecentsView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecentsView.getChildAt(i);
            if (child instanceof TaskView) {
                TaskView childView = (TaskView) child;
                // Only empty cards are removed on exit, and the rest of the app-mode cards stay
                // attached.
                if (childView.isEmptyTaskView()) {
                    addCardScaleExitAnimation(childView, target, false);
                    mToRemoveViews.add(childView);
                    movingViews.add(childView);
                }
                // currViews lists the cards present before any re-insertion, which is the app-mode
                // layout the slide starts from.
                currViews.add(childView);
            }
        }
        // movingViews is the empty cards plus the whole snapshot, which gives the full layout the
        // cards slide to. Empty cards are included so their slots still count until they are
        // removed.
        movingViews.addAll(mAllViews);
        int size = mAllViews.size();
        for (int i = 0; i < size; i++) {
            TaskView toAdd = mAllViews.get(i);
            int index = mAllViews.indexOf(toAdd);
            int curIndex = mRecentsView.indexOfChild(toAdd);
            // A card is re-inserted only when it is detached (index -1) and its snapshot index is
            // at most the child count, so addView can place it. A snapshot index past the end is
            // skipped and only logged.
            if ((curIndex < 0) && (curIndex < index) && (index <= mRecentsView.getChildCount())) {
                addCardScaleExitAnimation(toAdd, target, true);
                // After each insert the page scrolls are recomputed and the current page set back
                // to the anchor, so a card inserted before the anchor doesn't shift the visible
                // page.
                mRecentsView.setNeedUpdateScrollOnlayout(true);
                addViewToRecentsView(toAdd, index);
                int basePos = getBaseIndex(mBaseTaskView);
                mRecentsView.refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                mRecentsView.setCurrentPage(basePos);
                // Only cards within two snapshot positions of the anchor get their task list
                // marked visible.
                if (Math.abs(mAllViews.indexOf(toAdd) - mAllViews.indexOf(mBaseTaskView)) <= 2) {
                    toAdd.onTaskListVisibilityChanged(true);
                }
            } else {
                Logger.dbg(TAG, "animateExitAppView no need to add. index = " + curIndex + ",indexInList=" + index
                        + ",childcount=" + mRecentsView.getChildCount());
            }
            // Every snapshot card's label is shown, whether or not it was re-inserted.
            addHeaderAnimation(toAdd, target, true);
        }
        // For exit, no update listener or start delay is attached, so these slides begin at once.
        addTaskTransAnimation(currViews, movingViews, target, false);
    }

    /**
     * With a task, the anchor is that task's card. Without one, it is the current page's card,
     * except an empty card on a page above 0, which gives way to the card before it, so the
     * appended empty card is never the anchor.
     */
    protected void refreshBaseView(Task targetTask) {
        int curPage = mRecentsView.getCurrentPage();
        if (targetTask != null) {
            mBaseTaskView = mRecentsView.getTaskView(targetTask.key.id);
        } else {
            View curChild = mRecentsView.getChildAt(curPage);
            if ((curChild instanceof TaskView) && ((TaskView) curChild).isEmptyTaskView() && (curPage > 0)) {
                int prePage = curPage - 1;
                curChild = mRecentsView.getChildAt(prePage);
            }
            mBaseTaskView = curChild;
        }
        // If the anchor isn't at the current page, a snap is started so the computed offsets line
        // up with what is shown.
        int basePos = mRecentsView.indexOfChild(mBaseTaskView);
        checkIfSnapPage(basePos);
    }

    private void checkIfSnapPage(int basePos) {
        int curPage = mRecentsView.getCurrentPage();
        if (basePos != curPage) {
            Logger.info(TAG, "checkIfSnapPage snap from " + curPage + " to " + basePos);
            mRecentsView.snapToPage(basePos);
        }
    }

    protected int getBaseIndex(View view) {
        int basePos = -1;
        if (view != null) {
            basePos = mRecentsView.indexOfChild(view);
        }
        // A null or detached view falls back to the last child. Example: with 5 children, it
        // returns 4.
        if (basePos < 0) {
            basePos = mRecentsView.getChildCount() - 1;
        }
        return basePos;
    }

    private void addCardScaleExitAnimation(TaskView view, AnimatorSet target, boolean show) {
        addTaskScaleAnimation(view, target, show, false);
    }

    private void addCardScaleEnterAnimation(TaskView view, AnimatorSet target, boolean show) {
        addTaskScaleAnimation(view, target, show, true);
    }

    private void addTaskScaleAnimation(TaskView view, AnimatorSet target, boolean show, boolean isEnter) {
        if (view == null) {
            return;
        }
        View toAnim = view;
        // Enter always animates the thumbnail. Exit animates the thumbnail of real cards but the
        // whole empty card, since an empty card's thumbnail is not what it shows.
        if (isEnter || !view.isEmptyTaskView()) {
            toAnim = view.getThumbnail();
        }
        // Alpha is zeroed before the show animator runs, so the view doesn't flash at full alpha
        // during any start delay.
        if (show) {
            toAnim.setAlpha(ZERO_FLOAT);
        }
        Animator animator;
        if (show) {
            animator = isEnter ? mOtherTaskShowAnimator : mOtherTaskExitShowAnimator;
            animator = animator.clone();
        } else {
            animator = mOtherTaskHideAnimator.clone();
        }
        animator.setTarget(toAnim);
        target.play(animator);
    }

    private void addHeaderAnimation(TaskView taskView, AnimatorSet animatorSet, boolean isShow) {
        if (taskView == null) {
            return;
        }
        Animator animator;
        if (isShow) {
            animator = mTaskHeaderShowAnimator;
        } else {
            animator = mTaskHeaderHideAnimator;
        }
        // A clone is needed because the same header templates are applied to many cards within one
        // set.
        animator = animator.clone();
        View applabel = taskView.findViewById(R.id.app_label);
        // Shown labels are made visible at alpha 0 first, so the animator fades them in from
        // nothing.
        if (isShow) {
            applabel.setAlpha(ZERO_FLOAT);
            applabel.setVisibility(View.VISIBLE);
        }
        animator.setTarget(applabel);
        animatorSet.play(animator);
    }

    /**
     * Slides a card along X from 0 to the given delta. With hasListener set, the slide starts
     * after a delay and may load the card's task list partway through.
     */
    private void addCardTransAnimation(final TaskView taskView, int width, AnimatorSet target, boolean hasListener,
            final boolean needLoad) {
        if (taskView == null) {
            return;
        }
        final ValueAnimator anim =
                ObjectAnimator.ofFloat(taskView, View.TRANSLATION_X, new float[] {ZERO_FLOAT, width});
        anim.setInterpolator(mIosCurve);
        anim.setDuration(MODE_ANIM_LASTING);
        // hasListener is true only for enter slides.
        if (hasListener) {
            addAnimationUpdateListener(taskView, needLoad, anim);
        }
        anim.setTarget(taskView);
        target.play(anim);
    }

    private void addAnimationUpdateListener(final TaskView taskView, final boolean needLoad,
            final ValueAnimator valueAnimatorTranX) {
        // Applies only to enter slides, so the slides begin after the fade-outs have started.
        valueAnimatorTranX.setStartDelay(MODE_ANIM_START_DELAY_TWO);
        valueAnimatorTranX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Runs once. Past 20% of the slide, cards near the anchor are marked visible, and
                // the listener then removes itself whether or not needLoad was set.
                if (fraction > ANIM_HEADER_ALPHA_LAST) {
                    if (needLoad) {
                        taskView.onTaskListVisibilityChanged(true);
                    }
                    valueAnimatorTranX.removeUpdateListener(this);
                }
            }
        });
    }

    /**
     * move and scale the app icon from the task header icon to its own place, and show its label
     *
     * @param targetTask the task whose header icon is the start position
     * @param target the animator set to add the animations to
     */
    protected void animateShowAppIcon(Task targetTask, AnimatorSet target) {
        // Nothing is added when the task, the set or the shared icon is missing, or when either
        // position can't be measured, so the enter set then has no icon flight.
        if ((targetTask == null) || (target == null) || (mAppTaskIcon == null)) {
            return;
        }
        View appIcon = mAppTaskIcon.findViewById(R.id.app_multi_icon);
        Rect headerIconLocation = getHeaderIconRect(targetTask);
        Rect targetIconIocation = getAppIconRect(mAppTaskIcon);
        if ((appIcon == null) || (headerIconLocation == null) || (targetIconIocation == null)) {
            return;
        }
        // Both offsets point from the header icon's centre to the shared icon's centre, and the
        // animators start at their negation so the icon first sits over the header. Example: a
        // centre 200 px to the right gives a start translation of -200 px, which animates to 0.
        int xOffset = targetIconIocation.centerX() - headerIconLocation.centerX();
        int yOffset = targetIconIocation.centerY() - headerIconLocation.centerY();
        PagedOrientationHandler pagedHandler = RecentsAnimUtils.getRecentsOrientationHandler();

        // first init the icon offset
        final ValueAnimator animX = ObjectAnimator.ofFloat(appIcon, View.TRANSLATION_X,
                pagedHandler.getTaskLayoutDirection(false)
                        * pagedHandler.getPrimaryValue(-xOffset, -yOffset), ZERO_FLOAT);
        animX.setInterpolator(mFrictionCurve);
        animX.setDuration(MODE_ANIM_LASTING);

        // The orientation handler maps the two screen offsets to primary and secondary axes and
        // signs them by layout direction, so the flight follows rotated or mirrored layouts.
        final ValueAnimator animY = ObjectAnimator.ofFloat(appIcon, View.TRANSLATION_Y,
                pagedHandler.getTaskLayoutDirection(true)
                        * pagedHandler.getSecondaryValue(-xOffset, -yOffset), ZERO_FLOAT);
        animY.setInterpolator(mIosCurve);
        animY.setDuration(MODE_ANIM_LASTING);

        // Both rects are squares sized by width. Example: a 48 px header icon and a 96 px shared
        // icon start the icon at scale 0.5.
        float startScale = headerIconLocation.width() * ONE_FLOAT / targetIconIocation.width();
        final ValueAnimator animXScale =
                ObjectAnimator.ofFloat(appIcon, View.SCALE_X, new float[] {startScale, ONE_FLOAT});
        animXScale.setInterpolator(mSharpCurve);
        animXScale.setDuration(MODE_ANIM_LASTING);

        final ValueAnimator animYScale =
                ObjectAnimator.ofFloat(appIcon, View.SCALE_Y, new float[] {startScale, ONE_FLOAT});
        animYScale.setInterpolator(mSharpCurve);
        animYScale.setDuration(MODE_ANIM_LASTING);
        // The X flight, the Y flight and the scale run together but with different curves, which
        // bends the icon's path.
        target.playTogether(animX, animY, animXScale, animYScale);
        View appLable = mAppTaskIcon.findViewById(R.id.app_multi_label);
        // The label starts transparent and fades in through its own cloned template.
        appLable.setAlpha(ZERO_FLOAT);
        final Animator appLabelAnim = mAppLableShowAnimator.clone();
        appLabelAnim.setTarget(appLable);
        target.play(appLabelAnim);
    }

    /**
     * Null guards make this add nothing, leaving the caller's set empty.
     */
    private void animateHideAppIcon(AnimatorSet target) {
        if ((mAppTaskIcon == null) || (target == null)) {
            return;
        }
        Animator anim = mAppIconHideAnimator.clone();
        anim.setTarget(mAppTaskIcon);
        target.play(anim);
    }

    private View getTaskViewHeader(Task targetTask) {
        if (targetTask == null) {
            return null;
        }
        if (targetTask.key == null) {
            return null;
        }
        TaskView taskView = mRecentsView.getTaskView(targetTask.key.id);
        if (taskView == null) {
            return null;
        } else {
            return taskView.getTaskViewHeader();
        }
    }

    /**
     * Returns the header icon's window position as a square. Example: if the icon is found at
     * (100, 40) and measured 48 px wide, the rect is (100, 40)-(148, 88).
     */
    private Rect getHeaderIconRect(Task targetTask) {
        View icon = getTaskHeaderIcon(targetTask);
        if (icon == null) {
            return null;
        }
        int[] location = new int[2];
        icon.getLocationInWindow(location);
        int width = icon.getMeasuredWidth();
        // An unmeasured icon reports width 0, so the dimension resource stands in for the size.
        if (width <= 0) {
            width = mContext.getResources().getDimensionPixelSize(R.dimen.recents_task_view_icon_width);
        }
        return new Rect(location[0], location[1], location[0] + width, location[1] + width);
    }

    private View getTaskHeaderIcon(Task targetTask) {
        View headerView = getTaskViewHeader(targetTask);
        return getTaskHeaderIcon(headerView);
    }

    /**
     * The icon is looked up by id within the header. A missing header gives null, and callers
     * treat that as "skip".
     */
    private View getTaskHeaderIcon(View headerView) {
        if (headerView == null) {
            return null;
        }
        return headerView.findViewById(R.id.icon);
    }

    /**
     * Same square rule as getHeaderIconRect, with the app icon size resource as the fallback
     * width.
     */
    private Rect getAppIconRect(View targetIconParent) {
        View targetIcon = targetIconParent.findViewById(R.id.app_multi_icon);
        if (targetIcon == null) {
            return null;
        }
        int[] location = new int[2];
        targetIcon.getLocationInWindow(location);
        int width = targetIcon.getMeasuredWidth();
        if (width <= 0) {
            width = mContext.getResources().getDimensionPixelSize(R.dimen.app_multi_icon_size);
        }
        return new Rect(location[0], location[1], location[0] + width, location[1] + width);
    }

    /**
     * Each card's delta is its offset from the anchor in the target layout minus its offset in the
     * original layout. The anchor's delta is always 0, so it stays still.
     */
    private void addTaskTransAnimation(final List<TaskView> movingViews, final List<TaskView> tarViews,
            AnimatorSet target, boolean enterAnim) {
        int indexInList;
        int basePos = getBaseIndex(mBaseTaskView);
        int viewCount = mRecentsView.getChildCount();
        // Sized by the child count at call time. That is why the exit path calls this only after
        // re-inserting cards.
        int[] oriOffsetPx = new int[viewCount];
        // The predicate picks the cards that take part in each layout. Example: with target A,
        // non-target B and anchor C, and page scrolls stepping W per included card, A moves from
        // -2W to -W relative to C, so it slides right by W.
        mRecentsView.getPageScrolls(oriOffsetPx, false, view -> movingViews.contains(view));
        int[] tarOffsetPx = new int[viewCount];
        mRecentsView.getPageScrolls(tarOffsetPx, false, view -> tarViews.contains(view));
        // Enter animates the target cards, and exit animates the full-list cards, which also
        // covers re-inserted and empty cards.
        List<TaskView> targetToAnim = enterAnim ? tarViews : movingViews;
        for (TaskView m : targetToAnim) {
            int index = mRecentsView.indexOfChild(m);
            int oriOffset = oriOffsetPx[index] - oriOffsetPx[basePos];
            int tarOffset = tarOffsetPx[index] - tarOffsetPx[basePos];
            int xDelta = tarOffset - oriOffset;
            // This is distance from the anchor within the animated list, not within the children.
            // Cards within two of the anchor get their task list loaded during the slide.
            indexInList = targetToAnim.indexOf(m) - targetToAnim.indexOf(mBaseTaskView);
            addCardTransAnimation(m, xDelta, target, enterAnim, Math.abs(indexInList) <= 2);
        }
    }

    /**
     * animate the new task added
     *
     * @param newView the new taskview added
     * @param srcTaskView the original task view
     * @return new LayoutTransition
     */
    private LayoutTransition getNewTaskLayoutTransition(final TaskView newView, final TaskView srcTaskView) {
        if (newView == null) {
            return null;
        }
        LayoutTransition transition = new LayoutTransition();
        // CHANGE_APPEARING moves the cards pushed aside by the insert, and APPEARING runs the
        // scale and alpha animator on the new card.
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.setInterpolator(LayoutTransition.CHANGE_APPEARING, mFrictionCurve);
        transition.enableTransitionType(LayoutTransition.APPEARING);

        final ObjectAnimator objectAnimator = getObjectAnimator(newView);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the appear finishes, the source card's press animations are cancelled and
                // the new card launches its task.
                if (srcTaskView != null) {
                    srcTaskView.cancelClickDownAnim();
                    srcTaskView.cancelClickUpAnim();
                }
                newView.launchNewTask();
                // The listener removes itself so the launch fires only once even if the animator
                // is reused.
                objectAnimator.removeListener(this);
                // The restore is posted so it runs after the transition's current callback
                // returns, not inside it.
                resetLayoutTransition();
            }
        });
        transition.setAnimator(LayoutTransition.APPEARING, objectAnimator);
        transition.setDuration(MODE_NEW_ADD_LASTING);
        return transition;
    }

    /**
     * get alpha and scale ObjectAnimator of the task view added
     *
     * @param taskView the task view to be added
     * @return the ObjectAnimator of the task view
     */
    protected ObjectAnimator getObjectAnimator(TaskView taskView) {
        // The new card grows from 80% to full size while fading in, starting shortly after it is
        // added.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8F, 1.0F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8F, 1.0F);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0F, 1.0F);
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofPropertyValuesHolder(taskView, scaleX, scaleY, alpha);
        objectAnimator.setInterpolator(Curves.ACCELERATION);
        objectAnimator.setDuration(250);
        objectAnimator.setStartDelay(MODE_ANIM_START_DELAY_ONE);
        return objectAnimator;
    }

    protected TaskView createNewTaskView(Task targetTask) {
        TaskView newTaskView = mRecentsView.inflateTaskView();
        List<Task> targetTasks = new ArrayList<>(40);
        // A null task binds an empty list, which still gives a bound card.
        if (targetTask != null) {
            targetTasks.add(targetTask);
        }
        newTaskView.bind(targetTasks);
        return newTaskView;
    }

    protected void backUpLayoutTransition() {
        mDefaultLayoutTransition = mRecentsView.getLayoutTransition();
    }

    protected void resetLayoutTransition() {
        // Restores whatever transition was saved, including null if the view had none.
        mHandler.post(() -> mRecentsView.setLayoutTransition(mDefaultLayoutTransition));
    }

    /**
     * get the animation status of the controller
     *
     * @return the status
     */
    public boolean isAnimating() {
        // True between a mode set's start and the end of its end handler, cancels included.
        return mIsAnimating;
    }
}
