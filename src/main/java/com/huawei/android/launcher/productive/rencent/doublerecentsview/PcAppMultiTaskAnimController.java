/*
 * Animates a paged strip of recents task cards between showing every card and showing only the
 * cards of one app package. On enter it records every card in order in mAllViews, scales out cards
 * holding no task of the chosen package, slides the rest together, and may append an empty
 * new-task card. It also flies the floating app icon from the base card's header into place.
 * Non-matching cards are removed when the set ends. On exit it fades the icon, may first slide the
 * base card's neighbours aside, then re-inserts the recorded cards, drops empty cards and slides
 * cards back. abortAnimation and endAnimation cancel or finish the tracked sets, and
 * animateNewTask inserts an empty card whose appearing transition launches a new task.
 */
package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.views.PcHwAppTaskIcon;
import com.huawei.android.launcher.productive.rencent.views.PcLauncherRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcOverviewContainer;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PcAppMultiTaskAnimController {
    private PcOverviewContainer mPcContainer;

    private PcHomeLauncher mPcContext;

    /**
     * Content area of the container; it is also cast to PagedView for page scrolls, snapping and
     * current-page reads.
     */
    protected PcRecentsView mRecentsView;

    /**
     * Floating app icon overlay found in the container; it is shown over the cards during enter
     * and faded out on exit or blur.
     */
    private PcHwAppTaskIcon mAppTaskIcon;

    private Interpolator mFrictionCurve;

    private Interpolator mIosCurve;

    private Interpolator mSharpCurve;

    /**
     * True from the start callback to the end callback of an enter or exit card set; the exit
     * pre-slide and icon sets do not touch it.
     */
    protected boolean mIsAnimating;

    /**
     * Every card in strip order, captured on enter; exit uses these positions to re-insert removed
     * cards and to find the base card's neighbours.
     */
    protected List<PcTaskView> mAllViews = new ArrayList<>(8);

    /**
     * Cards removed from the strip by handleRemoveViews when an enter or exit set ends:
     * non-matching cards on enter, empty cards on exit.
     */
    protected List<PcTaskView> mToRemoveViews = new ArrayList<>(8);

    /**
     * Template animators inflated once; each use clones one and sets its own target, so concurrent
     * cards never share an animator instance.
     */
    private Animator mOtherTaskHideAnimator;

    private Animator mOtherTaskShowAnimator;

    private Animator mOtherTaskExitShowAnimator;

    private Animator mTaskHeaderHideAnimator;

    private Animator mTaskHeaderShowAnimator;

    private Animator mAppIconHideAnimator;

    private Animator mAppLableShowAnimator;

    /**
     * Current main set (enter, exit pre-slide or exit cards); cleared before cancel or end so the
     * loops in abortAnimation and endAnimation terminate.
     */
    protected AnimatorSet mAnimatingSets;

    /**
     * Icon fade started by animateModeExit; tracked apart from mAnimatingSets because it runs
     * beside the whole exit sequence.
     */
    private AnimatorSet mPcAnimateExitAppIcon;

    /**
     * Card the animation is anchored on; page scroll offsets and the final snapped page are
     * measured relative to it.
     */
    protected View mBaseTaskView;

    private Handler mHandler;

    /**
     * Strip's layout transition saved before animateNewTask replaces it, restored by
     * resetLayoutTransition.
     */
    private LayoutTransition mDefaultLayoutTransition;

    public PcAppMultiTaskAnimController(PcOverviewContainer appRecentsLayout) {
        mPcContainer = appRecentsLayout;
        mRecentsView = appRecentsLayout.getContentArea();
        // The container is cast to FrameLayout to look the icon up, so it must be one or
        // construction throws ClassCastException.
        mAppTaskIcon = (PcHwAppTaskIcon) ((FrameLayout) mPcContainer).findViewById(R.id.task_app_icon);
        mPcContext = PcHomeLauncher.getLauncher();
        // A no-argument Handler binds to the constructing thread's looper; it is used only to post
        // the layout-transition restore.
        mHandler = new Handler();
        initAnimInterpolator();
    }

    private void initAnimInterpolator() {
        mFrictionCurve = AnimationUtils.loadInterpolator(mPcContext, R.interpolator.friction25);
        mIosCurve = AnimationUtils.loadInterpolator(mPcContext, R.interpolator.fast_out_slow_in);
        mSharpCurve = AnimationUtils.loadInterpolator(mPcContext, R.interpolator.sharp_curve);
        mOtherTaskHideAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_other_scale_out);
        mOtherTaskShowAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_other_scale_in);
        mOtherTaskExitShowAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_other_scale_in_exit);
        mTaskHeaderHideAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_header_fadeout);
        mTaskHeaderShowAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_header_fadein);
        mAppIconHideAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_appicon_fadeout);
        mAppLableShowAnimator = AnimatorInflater.loadAnimator(mPcContext, R.animator.pc_recents_applabel_fadein);
    }

    /**
     * start animation of card-expanding.
     *
     * @param cur task of the current card.
     */
    public void animateModeEnter(Task cur) {
        // Cancelling first runs the previous set's end listener, which settles mToRemoveViews and
        // mAllViews before animateEnterAppView clears and refills them.
        abortAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        Logger.info("PcAppMultiTaskAnimController ", "animateModeEnter");
        // The icon's start rect is read from the base card header now, before any card in this set
        // has moved.
        animateShowAppIcon(cur, animatorSet);
        animateEnterAppView(cur, animatorSet);
        animatorSet.addListener(mEnterAnimListener);
        animatorSet.start();
        mAnimatingSets = animatorSet;
    }

    /**
     * start animation of card-shrinkage.
     */
    public void animateModeExit() {
        Logger.info("PcAppMultiTaskAnimController ", "animateModeExit");
        abortAnimation();
        // The icon fade starts at once and runs beside the pre-slide and card exit, which are
        // chained after one another.
        mPcAnimateExitAppIcon = animateExitAppIcon();
        AnimatorSet animatorSet = getExitPreAnimatorSet();
        // Null when the base card is not in the recorded list or neither neighbour is out of
        // place, so the card exit starts directly.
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
            // Stored so abort or end can reach the pre-slide; the card exit started from its end
            // listener overwrites this field.
            mAnimatingSets = animatorSet;
        }
    }

    protected void abortAnimation() {
        // Cancelling the exit pre-slide starts the card exit from its end listener, so the set
        // stored by that listener is cancelled as well.
        while (mAnimatingSets != null) {
            AnimatorSet animatingSet = mAnimatingSets;
            mAnimatingSets = null;
            animatingSet.cancel();
        }

        if (mPcAnimateExitAppIcon != null) {
            mPcAnimateExitAppIcon.cancel();
            mPcAnimateExitAppIcon = null;
        }
    }

    public void endAnimation() {
        // Ending the exit pre-slide starts the card exit from its end listener, so the set stored
        // by that listener is ended as well. The icon set is ended whatever its state.
        while (mAnimatingSets != null && mAnimatingSets.isRunning()) {
            AnimatorSet animatingSet = mAnimatingSets;
            mAnimatingSets = null;
            animatingSet.end();
        }

        if (mPcAnimateExitAppIcon != null) {
            mPcAnimateExitAppIcon.end();
            mPcAnimateExitAppIcon = null;
        }
    }

    /**
     * Started immediately and returned for tracking; its listener shows the icon at start and
     * hides it at end.
     */
    protected AnimatorSet animateExitAppIcon() {
        AnimatorSet animatorSet = new AnimatorSet();
        animateHideAppIcon(animatorSet);
        animatorSet.addListener(mAppIconExitAnimListener);
        animatorSet.start();
        return animatorSet;
    }

    // Slides the direct neighbours of the base card away when their position differs from the full list.
    private AnimatorSet getExitPreAnimatorSet() {
        // Base card re-read from the current page, stepping left off an empty card, and the strip
        // snaps to it if needed.
        refreshBaseView(null);
        List<View> preAnimViews = new ArrayList<>(40);
        AnimatorSet animatorSet = new AnimatorSet();
        // Position of the base card in the recorded full list, not in the current children.
        int baseViewIndex = mAllViews.indexOf(mBaseTaskView);
        if (baseViewIndex < 0) {
            return null;
        }
        int baseChildIndex = mRecentsView.indexOfChild(mBaseTaskView);
        // Only the children directly left and right of the base card are examined, so at most two
        // views slide.
        for (int i = baseChildIndex - 1; i <= baseChildIndex + 1; i++) {
            if (i == baseChildIndex || i < 0 || i >= mRecentsView.getChildCount()) {
                continue;
            }
            View curView = mRecentsView.getChildAt(i);
            int viewIndex = mAllViews.indexOf(curView);
            // Gap between list offset and child offset. Base at child 3 and list 5; right
            // neighbour at child 4 and list 9 gives 9-5-1 = 3, so it slides right; left neighbour
            // at child 2 and list 4 gives 4-5+1 = 0, so it stays.
            int index = viewIndex - baseViewIndex - (i - baseChildIndex);
            // Cards absent from the recorded list, such as the empty new-task card, and cards
            // already in their list place are skipped.
            if (viewIndex < 0 || index == 0) {
                continue;
            }
            preAnimViews.add(curView);
            // The neighbour is about to move, so it is told its task list is visible.
            if (curView instanceof PcTaskView) {
                ((PcTaskView) curView).onTaskListVisibilityChanged(true);
            }
            int interval = curView.getMeasuredWidth();
            // Slides one card width, left when the card sits earlier in the full list than its
            // child position implies, right otherwise.
            interval = index < 0 ? -interval : interval;
            ObjectAnimator transAnimator =
                    ObjectAnimator.ofFloat(curView, View.TRANSLATION_X, 0f, interval);
            transAnimator.setInterpolator(mFrictionCurve);
            transAnimator.setDuration(200);
            animatorSet.play(transAnimator);
        }
        return preAnimViews.size() > 0 ? animatorSet : null;
    }

    private void animateModeExitCard() {
        AnimatorSet animatorSet = new AnimatorSet();
        Logger.info("PcAppMultiTaskAnimController ", "animateModeExitCard");
        // Base re-read right before building, since the card exit's translations and the final
        // snap are both measured against it.
        refreshBaseView(null);
        animateExitAppView(animatorSet);
        animatorSet.addListener(mExitAnimListener);
        animatorSet.start();
        mAnimatingSets = animatorSet;
    }

    /**
     * Inserts an empty card for the source card's package in front of the source and launches a
     * new task once it has appeared; packages without new-target support return silently.
     */
    public void animateNewTask(PcTaskView srcTaskView) {
        if (srcTaskView == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "animateNewTask input param is null.");
            return;
        }
        String packageName = PcAppMultiTask.getTaskPackageName(srcTaskView.getTask());
        if (!PcAppMultiTask.getInstance().isSupportNewTarget(packageName)) {
            return;
        }
        // Saved before replacement so resetLayoutTransition can restore it after the appearing
        // animation ends.
        backUpLayoutTransition();
        Task task = PcAppMultiTask.newEmptyTask(packageName, -1);
        PcTaskView pcTaskView = createNewTaskView(task);
        LayoutTransition layoutTransition = getNewTaskLayoutTransition(pcTaskView, srcTaskView);
        mRecentsView.setLayoutTransition(layoutTransition);
        // Inserting at the source's index puts the new card in its place and pushes the source one
        // slot right; if the source is not a child, the index is -1 and addView appends.
        int baseIndex = mRecentsView.indexOfChild(srcTaskView);
        addViewToRecentsView(pcTaskView, baseIndex);
    }

    protected void backUpLayoutTransition() {
        mDefaultLayoutTransition = mRecentsView.getLayoutTransition();
    }

    protected PcTaskView createNewTaskView(Task task) {
        // A null task binds an empty list, giving a card with no tasks.
        PcTaskView pcTaskView = mRecentsView.inflateTaskView();
        List<Task> tasks = new ArrayList<>(40);
        if (task != null) {
            tasks.add(task);
        }
        pcTaskView.bind(tasks);
        return pcTaskView;
    }

    /**
     * Not stored in any field, so abortAnimation and endAnimation do not reach this fade.
     */
    public void doBlurOutAnim() {
        Logger.info("PcAppMultiTaskAnimController ", "doBlurOutAnim");
        AnimatorSet animatorSet = new AnimatorSet();
        animateHideAppIcon(animatorSet);
        animatorSet.addListener(mFadeOutAnimListener);
        animatorSet.start();
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }


    /**
     * Drops a card from the recorded list so exit does not re-insert it.
     */
    public void removeCurrentView(PcTaskView currentView) {
        mAllViews.remove(currentView);
    }

    /**
     * Cancelling a started set also delivers onAnimationEnd, so the end handling runs on abort
     * too.
     */
    private AnimatorListenerAdapter mEnterAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            onEnterAnimateStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onEnterAnimateEnd();

        }
    };

    protected void onEnterAnimateEnd() {
        // The real header icon reappears once the floating copy has landed over it.
        animateTaskHeaderIcon(true);
        mRecentsView.refreshHeaderAppMode(true);
        // Non-matching cards are detached here, after their scale-out has finished.
        handleRemoveViews(true);
        mIsAnimating = false;
        Logger.info("PcAppMultiTaskAnimController ", "animateModeChange animateEnterAppView end");
    }

    protected void onEnterAnimateStart() {
        mIsAnimating = true;
        // The base card's own header icon is hidden while the floating copy stands in for it.
        animateTaskHeaderIcon(false);
        mAppTaskIcon.setVisibility(View.VISIBLE);
    }

    private void animateTaskHeaderIcon(boolean bShow) {
        View headerIcon = null;
        if (mBaseTaskView instanceof PcTaskView) {
            headerIcon = getTaskHeaderIcon(((PcTaskView) mBaseTaskView).getViewHeader());
        }
        // Falls back to the header of the filter task's card when the base card has no header
        // icon.
        headerIcon = headerIcon != null ? headerIcon :
                getTaskHeaderIcon(PcAppMultiTask.getInstance().getFilterTask());
        if (headerIcon != null) {
            headerIcon.setAlpha(bShow ? 1 : 0);
        }
    }

    protected void onExitAnimateEnd() {
        // Count change is only reported by the launcher variant of the recents view.
        if (mRecentsView instanceof PcLauncherRecentsView) {
            ((PcLauncherRecentsView) mRecentsView).notifyCountChange();
        }
        mRecentsView.refreshHeaderAppMode(true);
        handleRemoveViews(false);
        // Cleared after exit, so a later exit finds no base card in the list and skips the
        // pre-slide.
        mAllViews.clear();
        mIsAnimating = false;
        Logger.info("PcAppMultiTaskAnimController ", "animateModeChange animateExitAppView end");
    }

    protected void onExitAnimateStart() {
        mIsAnimating = true;
    }

    private AnimatorListenerAdapter mExitAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            onExitAnimateStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onExitAnimateEnd();
        }
    };

    private AnimatorListenerAdapter mAppIconExitAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mAppTaskIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mAppTaskIcon.setVisibility(View.INVISIBLE);
            // Puts the container's scale back to 1 in case the fade-out animator changed it, so
            // the next enter starts from normal size.
            resetViewScale(mAppTaskIcon);
        }
    };

    private void resetViewScale(View scaleView) {
        if (scaleView == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "resetViewScale input param view is null.");
            return;
        }
        scaleView.setScaleX(1f);
        scaleView.setScaleY(1f);
    }

    private AnimatorListenerAdapter mFadeOutAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            resetViewScale(mAppTaskIcon);
        }
    };

    /**
     * Detaches the queued cards, then makes the base card the current page and snaps to it so the
     * strip rests on the base card.
     */
    private void handleRemoveViews(boolean isEnter) {
        // Read only for the log line below.
        int originPage = ((PagedView) mRecentsView).getCurrentPage();
        for (PcTaskView removeView : mToRemoveViews) {
            mRecentsView.removeView(removeView);
            // Header alpha is restored because enter zeroed it on cards later detached, and the
            // view may be shown again.
            removeView.getViewHeader().setAlpha(1f);
        }
        // Base card's child index after removal, or the last child if the base is gone.
        int snapPageIndex = getBaseIndex(mBaseTaskView);
        mRecentsView.setCurrentPage(snapPageIndex);
        mRecentsView.invalidate();
        mRecentsView.invalidateCachedOffsets();

        Logger.info("PcAppMultiTaskAnimController ", "handle remove "
                + mToRemoveViews.size() + "orign = " + originPage + ", snap from "
                + ((PagedView) mRecentsView).getCurrentPage() + " to " + snapPageIndex);
        mRecentsView.snapToPage(snapPageIndex);
        mRecentsView.resetTaskVisuals();
        // Cleared so the next enter or exit starts with an empty queue.
        mToRemoveViews.clear();
    }

    protected void addViewToRecentsView(PcTaskView taskView, int index) {
        if (mRecentsView != null) {
            mRecentsView.addView(taskView, index);
        }
    }

    /**
     * Builds the enter set: records all cards, splits them into matching and non-matching by
     * package, queues non-matching ones for removal, and computes slides that close the gaps.
     */
    private void animateEnterAppView(Task cur, AnimatorSet animatorSet) {
        refreshBaseView(cur);
        mAllViews.clear();
        mToRemoveViews.clear();
        List<PcTaskView> toTransViews = new ArrayList<>(40);
        List<PcTaskView> targetViews = new ArrayList<>(40);
        String pkg = PcAppMultiTask.getTaskPackageName(cur);
        final int childCount = mRecentsView.getChildCount();
        // Non-card children are skipped and never recorded.
        for (int i = 0; i < childCount; i++) {
            View curView = mRecentsView.getChildAt(i);
            if (!(curView instanceof PcTaskView)) {
                continue;
            }
            final PcTaskView taskView = (PcTaskView) curView;
            mAllViews.add(taskView);
            if (isTargetTaskView(pkg, taskView)) {
                targetViews.add(taskView);
            } else {
                mToRemoveViews.add(taskView);
                // Header of a non-matching card is hidden at once rather than faded, since the
                // card is leaving.
                taskView.getViewHeader().setAlpha(0);
                addCardScaleEnterAnimation(taskView, animatorSet, false);
            }
            // Every card's header fades out, matching ones included.
            addHeaderAnimation(taskView, animatorSet, false);
        }
        toTransViews.addAll(mAllViews);
        final PcAppMultiTask pcMultiTask = PcAppMultiTask.getInstance();
        if (!TextUtils.isEmpty(pkg) && pcMultiTask.isSupportNewTarget(pkg)) {
            // Empty card with task id 0 for launching another task of the package; it is added
            // after the loop, so it is never recorded in mAllViews.
            PcTaskView newTaskView = createNewTaskView(PcAppMultiTask.newEmptyTask(pkg, 0));
            addCardScaleEnterAnimation(newTaskView, animatorSet, true);
            // addView without an index appends it after every existing card.
            mRecentsView.addView(newTaskView);
            addHeaderAnimation(newTaskView, animatorSet, false);
            targetViews.add(newTaskView);
            toTransViews.add(newTaskView);
        }
        // Only matching cards, the new card included, get slide animators; each slides from its
        // place among all cards to its place among matching cards.
        addTaskTransAnimation(toTransViews, targetViews, animatorSet, true);
    }

    /**
     * True when any task bound to the card has the given package; an empty package or null card
     * gives false.
     */
    protected boolean isTargetTaskView(String filterPkg, PcTaskView pcTaskView) {
        if (TextUtils.isEmpty(filterPkg) || pcTaskView == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "isTargetTaskView input filterPkg is empty"
                    + " or taskView is null.");
            return false;
        }
        List<Task> allTasks = pcTaskView.getAllTask();
        for (Task task : allTasks) {
            if (filterPkg.equals(PcAppMultiTask.getTaskPackageName(task))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the exit card set: queues empty cards for removal with a whole-card scale-out,
     * re-inserts recorded cards missing from the strip, fades all recorded headers back in, and
     * slides the cards that were shown.
     */
    private void animateExitAppView(AnimatorSet animatorSet) {
        List<PcTaskView> transTaskViews = new ArrayList<>(40);
        List<PcTaskView> animTaskViews = new ArrayList<>(40);
        final int childCount = mRecentsView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View curView = mRecentsView.getChildAt(i);
            if (!(curView instanceof PcTaskView)) {
                continue;
            }
            PcTaskView taskView = (PcTaskView) curView;
            // Empty cards scale out as whole views and count in the target layout until
            // handleRemoveViews detaches them.
            if (taskView.isEmptyTaskView()) {
                addCardScaleExitAnimation(taskView, animatorSet, false);
                mToRemoveViews.add(taskView);
                animTaskViews.add(taskView);
            }
            // Every card present before re-insertion defines the source layout of the slide.
            transTaskViews.add(taskView);
        }
        // Target layout is the empty cards plus the full recorded list.
        animTaskViews.addAll(mAllViews);
        int listSize = mAllViews.size();
        for (int i = 0; i < listSize; i++) {
            PcTaskView taskView = mAllViews.get(i);
            // indexOf returns the first occurrence, which equals i when the list holds each card
            // once.
            int indexInList = mAllViews.indexOf(taskView);
            int index = mRecentsView.indexOfChild(taskView);
            // Re-inserts a card absent from the strip whose recorded position is a valid insert
            // index. Going in list order restores earlier cards first: recorded A,B,C,D with
            // children B,D,E inserts A at 0 giving A,B,D,E, then C at 2 giving A,B,C,D,E.
            if (index < 0 && index < indexInList && indexInList <= mRecentsView.getChildCount()) {
                addCardScaleExitAnimation(taskView, animatorSet, true);
                ((PagedView) mRecentsView).setNeedUpdateScrollOnlayout(true);
                addViewToRecentsView(taskView, indexInList);
                int snapPageIndex = getBaseIndex(mBaseTaskView);
                ((PagedView) mRecentsView).refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
                mRecentsView.setCurrentPage(snapPageIndex);
                int distance = Math.abs(mAllViews.indexOf(taskView) - mAllViews.indexOf(mBaseTaskView));
                // Cards within two recorded places of the base load their task list now.
                if (distance <= 2) {
                    taskView.onTaskListVisibilityChanged(true);
                }
            } else {
                Logger.dbg("PcAppMultiTaskAnimController ", "animateExitAppView no need to add. index = " + index
                        + ",indexInList=" + indexInList + ",childcount=" + mRecentsView.getChildCount());
            }
            // Recorded cards' headers start transparent and fade back in.
            addHeaderAnimation(taskView, animatorSet, true);
        }
        addTaskTransAnimation(transTaskViews, animTaskViews, animatorSet, false);
    }

    /**
     * Snaps only when the target differs from the current page, avoiding a redundant scroll.
     */
    private void checkIfSnapPage(int toPageIndex) {
        int curPageIndex = ((PagedView) mRecentsView).getCurrentPage();
        if (toPageIndex != curPageIndex) {
            Logger.info("PcAppMultiTaskAnimController ", "checkIfSnapPage snap from " + curPageIndex + " to "
                    + toPageIndex);
            mRecentsView.snapToPage(toPageIndex);
        }
    }

    /**
     * With a task, the base is the card for its id; without one, the card on the current page, or
     * the one left of it when that is an empty card not at page 0.
     */
    protected void refreshBaseView(Task curTask) {
        int curIndex = ((PagedView) mRecentsView).getCurrentPage();
        if (curTask != null) {
            mBaseTaskView = mRecentsView.getTaskView(curTask.key.id);
        } else {
            mBaseTaskView = mRecentsView.getChildAt(curIndex);
            if (mBaseTaskView instanceof PcTaskView && ((PcTaskView) mBaseTaskView).isEmptyTaskView() && curIndex > 0) {
                mBaseTaskView = mRecentsView.getChildAt(curIndex - 1);
            }
        }
        int baseIndex = mRecentsView.indexOfChild(mBaseTaskView);
        checkIfSnapPage(baseIndex);
    }

    /**
     * Child index of the view, or the last child's index when the view is null or not a child;
     * with no children this gives -1.
     */
    protected int getBaseIndex(View baseView) {
        int baseIndex = baseView != null ? mRecentsView.indexOfChild(baseView) : -1;
        if (baseIndex < 0) {
            return mRecentsView.getChildCount() - 1;
        }
        return baseIndex;
    }

    private void addCardScaleExitAnimation(PcTaskView pcTaskView, AnimatorSet animatorSet,
                                           boolean bNeedResetCurrentframe) {
        addTaskScaleAnimation(pcTaskView, animatorSet, bNeedResetCurrentframe, false);
    }

    private void addCardScaleEnterAnimation(PcTaskView pcTaskView, AnimatorSet animatorSet,
                                            boolean bNeedResetCurrentframe) {
        addTaskScaleAnimation(pcTaskView, animatorSet, bNeedResetCurrentframe, true);
    }

    /**
     * Picks the card's thumbnail, or the whole card for an exiting empty card, and adds a cloned
     * scale animator: shown (enter or exit variant) when resetting the frame, hidden otherwise.
     */
    private void addTaskScaleAnimation(PcTaskView pcTaskView, AnimatorSet animatorSet,
                                       boolean bNeedResetCurrentframe, boolean isEnter) {
        if (pcTaskView == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "addTaskScaleAnimation input param pcTaskView is null");
            return;
        }
        View animTargetView = pcTaskView.getThumbnail();
        if (!isEnter && pcTaskView.isEmptyTaskView()) {
            animTargetView = pcTaskView;
        }
        if (bNeedResetCurrentframe) {
            // Alpha zero first so the card stays invisible until the show animator drives it.
            animTargetView.setAlpha(0);
        }
        Animator target;
        if (bNeedResetCurrentframe) {
            target = isEnter ? mOtherTaskShowAnimator.clone() : mOtherTaskExitShowAnimator.clone();
        } else {
            target = mOtherTaskHideAnimator.clone();
        }
        target.setTarget(animTargetView);
        animatorSet.play(target);
    }

    /**
     * Adds a header fade on the card's appandtask_layout view; the show variant first makes the
     * header visible at alpha 0 so the fade starts from transparent.
     */
    private void addHeaderAnimation(PcTaskView pcTaskView, AnimatorSet animatorSet,
                                    boolean bNeedResetCurrentframe) {
        if (pcTaskView == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "addHeaderAnimation input param pcTaskView is null");
            return;
        }
        Animator target =
                bNeedResetCurrentframe ? mTaskHeaderShowAnimator.clone() : mTaskHeaderHideAnimator
                        .clone();
        View headerView = pcTaskView.findViewById(R.id.appandtask_layout);
        if (bNeedResetCurrentframe) {
            headerView.setAlpha(0f);
            headerView.setVisibility(View.VISIBLE);
        }
        target.setTarget(headerView);
        animatorSet.play(target);
    }

    /**
     * Translates the card from 0 to the given offset over 400 ms; on enter it starts after 100 ms
     * and may load the card's task list partway through.
     */
    private void addCardTransAnimation(final PcTaskView pcTaskView, int interval,
                                       AnimatorSet animatorSet, boolean isEnter, final boolean isNeedLoad) {
        if (pcTaskView == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "addCardTransAnimation input param pcTaskView is null");
            return;
        }
        final ObjectAnimator transAnimator =
                ObjectAnimator.ofFloat(pcTaskView, View.TRANSLATION_X, 0f, interval);
        transAnimator.setInterpolator(mIosCurve);
        transAnimator.setDuration(400);
        if (isEnter) {
            transAnimator.setStartDelay(100);
            transAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null) {
                        Logger.warn("PcAppMultiTaskAnimController ", "onAnimationUpdate input param is null.");
                        return;
                    }
                    // Once past 20% of the slide the card may load its task list; the listener
                    // then removes itself, so this runs at most once per animator.
                    if (animation.getAnimatedFraction() > 0.2f) {
                        if (isNeedLoad) {
                            pcTaskView.onTaskListVisibilityChanged(true);
                        }
                        transAnimator.removeUpdateListener(this);
                    }
                }
            });
        }
        transAnimator.setTarget(pcTaskView);
        animatorSet.play(transAnimator);
    }

    /**
     * Flies the overlay icon from the card header icon to its own spot: it starts offset by the
     * centre gap and scaled to the header icon's width, then returns to zero offset and scale 1
     * while its label fades in.
     */
    protected void animateShowAppIcon(Task cur, AnimatorSet animatorSet) {
        if (cur == null || animatorSet == null || mAppTaskIcon == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "animateShowAppIcon input param cur,"
                    + " animSet or mAppTaskIcon is null");
            return;
        }
        View appIconView = mAppTaskIcon.findViewById(R.id.task_demo_header_icon);
        Rect headerIconRect = getHeaderIconRect(cur);
        Rect appIconRect = getAppIconRect(mAppTaskIcon);
        if (appIconView != null && headerIconRect != null && appIconRect != null) {
            // Both rects come from getLocationInWindow, so the gaps are in one coordinate space.
            int xInterval = appIconRect.centerX() - headerIconRect.centerX();
            int yInterval = appIconRect.centerY() - headerIconRect.centerY();
            // A start at the negative gap places the icon over the header icon before it moves
            // home.
            ObjectAnimator xAnimator =
                    ObjectAnimator.ofFloat(appIconView, View.TRANSLATION_X, -xInterval, 0);
            xAnimator.setInterpolator(mFrictionCurve);
            xAnimator.setDuration(400);
            ObjectAnimator yAnimator =
                    ObjectAnimator.ofFloat(appIconView, View.TRANSLATION_Y, -yInterval, 0);
            yAnimator.setInterpolator(mIosCurve);
            yAnimator.setDuration(400);
            // Width ratio; a 48 px header icon and a 96 px overlay icon give a start scale of 0.5.
            float scale = headerIconRect.width() * 1f / appIconRect.width();
            ObjectAnimator xScaleAnimator =
                    ObjectAnimator.ofFloat(appIconView, View.SCALE_X, scale, 1);
            xScaleAnimator.setInterpolator(mSharpCurve);
            xScaleAnimator.setDuration(400);
            ObjectAnimator yScaleAnimator =
                    ObjectAnimator.ofFloat(appIconView, View.SCALE_Y, scale, 1);
            yScaleAnimator.setInterpolator(mSharpCurve);
            yScaleAnimator.setDuration(400);
            animatorSet.playTogether(xAnimator, yAnimator, xScaleAnimator, yScaleAnimator);
            View labelView = mAppTaskIcon.findViewById(R.id.task_demo_header_title);
            labelView.setAlpha(0f);
            Animator animator = mAppLableShowAnimator.clone();
            animator.setTarget(labelView);
            animatorSet.play(animator);
        }
    }

    /**
     * Adds a cloned fade-out targeting the whole overlay container.
     */
    private void animateHideAppIcon(AnimatorSet animatorSet) {
        if (mAppTaskIcon == null || animatorSet == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "getTaskViewHeader warn, appIconView or animSet is null.");
            return;
        }
        Animator animator = mAppIconHideAnimator.clone();
        animator.setTarget(mAppTaskIcon);
        animatorSet.play(animator);

    }

    /**
     * Null when the task or its key is null, or when no card shows that task id.
     */
    private View getTaskViewHeader(Task cur) {
        if (cur == null || cur.key == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "getTaskViewHeader input param task or"
                    + " its key is null.");
            return null;
        }
        PcTaskView pcTaskView = mRecentsView.getTaskView(cur.key.id);
        if (pcTaskView == null) {
            return null;
        }
        return pcTaskView.getTaskViewHeader();

    }

    /**
     * Square rect at the header icon's window position, sized by its measured width.
     */
    private Rect getHeaderIconRect(Task cur) {
        View headerIcon = getTaskHeaderIcon(cur);
        if (headerIcon == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "getHeaderIconRect warn, headerIcon is null.");
            return null;
        }
        int[] headerIconLoc = new int[2];
        headerIcon.getLocationInWindow(headerIconLoc);
        int headerIconSize = headerIcon.getMeasuredWidth();
        // An unmeasured icon has width 0, so a dimension resource supplies the size.
        if (headerIconSize <= 0) {
            headerIconSize =
                    ((Activity) mPcContext).getResources().getDimensionPixelSize(R.dimen.multitask_app_header_icon_size);
        }
        return new Rect(headerIconLoc[0], headerIconLoc[1], headerIconLoc[0] + headerIconSize,
                headerIconLoc[1] + headerIconSize);

    }

    private View getTaskHeaderIcon(Task cur) {
        return getTaskHeaderIcon(getTaskViewHeader(cur));
    }

    private View getTaskHeaderIcon(View viewHeader) {
        if (viewHeader == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "getTaskHeaderIcon input param header is null.");
            return null;
        }
        return viewHeader.findViewById(R.id.icon);
    }

    /**
     * Same square-rect scheme for the overlay icon, with its own fallback dimension.
     */
    private Rect getAppIconRect(View appView) {
        View appIcon = appView.findViewById(R.id.task_demo_header_icon);
        if (appIcon == null) {
            Logger.warn("PcAppMultiTaskAnimController ", "getAppIconRect warn, iconView is null.");
            return null;
        }
        int[] appIconLoc = new int[2];
        appIcon.getLocationInWindow(appIconLoc);
        int appIconSize = appIcon.getMeasuredWidth();
        if (appIconSize <= 0) {
            appIconSize =
                    ((Activity) mPcContext).getResources().getDimensionPixelSize(R.dimen.pc_launcher_multitask_xy);
        }
        return new Rect(appIconLoc[0], appIconLoc[1], appIconLoc[0] + appIconSize,
                appIconLoc[1] + appIconSize);
    }

    /**
     * Gives each moving card a slide equal to its offset from the base card in the target layout
     * minus that offset in the source layout; the layouts are page scrolls computed with
     * predicates over the two lists.
     */
    private void addTaskTransAnimation(List<PcTaskView> taskViews, List<PcTaskView> list,
                                       AnimatorSet animatorSet, boolean isEnter) {
        int baseIndex = getBaseIndex(mBaseTaskView);
        int childCount = mRecentsView.getChildCount();

        // Arrays are sized to the child count and indexed by child index.
        int[] pageScroller = new int[childCount];
        ((PagedView) mRecentsView).getPageScrolls(pageScroller, false, view -> taskViews.contains(view));

        int[] targetpageScroller = new int[childCount];
        ((PagedView) mRecentsView).getPageScrolls(targetpageScroller, false, view -> list.contains(view));

        List<PcTaskView> tasks = isEnter ? list : taskViews;
        for (PcTaskView taskView : tasks) {
            int index = mRecentsView.indexOfChild(taskView);
            // If a card sits 200 px right of the base in the source layout and 100 px right in the
            // target layout, move = 100 - 200 = -100, so it slides 100 px left.
            int move = (targetpageScroller[index] - targetpageScroller[baseIndex])
                    - (pageScroller[index] - pageScroller[baseIndex]);
            // Cards within two list places of the base may load their task list during the slide.
            addCardTransAnimation(taskView, move, animatorSet, isEnter,
                    Math.abs(tasks.indexOf(taskView) - tasks.indexOf(mBaseTaskView)) <= 2);
        }
    }

    /**
     * Builds a transition in which the other cards shift aside with the friction curve while the
     * new card scales from 0.8 and fades in, then launches the new card's task.
     */
    private LayoutTransition getNewTaskLayoutTransition(
            final PcTaskView pcTaskView, PcTaskView srcPcTaskView) {

        if (pcTaskView == null) {
            return null;
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, mFrictionCurve);
        layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
        PropertyValuesHolder scaleXAni = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f);
        PropertyValuesHolder scaleYAni = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f);
        PropertyValuesHolder alphaAni = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(pcTaskView,
                scaleXAni, scaleYAni, alphaAni);
        objectAnimator.setInterpolator(Curves.ACCELERATION);
        objectAnimator.setDuration(250);
        objectAnimator.setStartDelay(50);

        // At the end the source card's press animations are cancelled, the new task launched, this
        // listener dropped, and the saved transition restored.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (srcPcTaskView != null) {
                    srcPcTaskView.cancelClickDownAnim();
                    srcPcTaskView.cancelClickUpAnim();
                }
                pcTaskView.launchNewTask();
                objectAnimator.removeListener(this);
                resetLayoutTransition();
            }
        });
        layoutTransition.setAnimator(LayoutTransition.APPEARING, objectAnimator);
        layoutTransition.setDuration(300);

        return layoutTransition;
    }

    /**
     * Posted so the restore runs later on the handler's looper rather than inside the appearing
     * animator's end callback.
     */
    protected void resetLayoutTransition() {
        mHandler.post(() -> mRecentsView.setLayoutTransition(mDefaultLayoutTransition));
    }
}
