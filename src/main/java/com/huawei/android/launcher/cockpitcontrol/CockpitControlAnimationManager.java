/*
 * Runs the scale, translation and width animations for the cockpit dock and its icons through one
 * lazily created shared instance. init stores the context and loads the friction interpolator that
 * every animation uses, and setIconNum sets how many icons the dock show and hide sequences visit.
 * Each public method builds ObjectAnimators and hands them to AnimatorSetBuilder, which plays them
 * together with one duration and interpolator. Showing grows the dock area from zero width and
 * scale while the icons slide in and pop up. Hiding reverses this and runs the caller's end
 * runnable when the area scale-down ends, and mCurrentHideAnimIconIndex stops repeated hide calls
 * during a drag from restarting the same icon.
 */
package com.huawei.android.launcher.cockpitcontrol;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.productivity.animation.ProductivityViewWrapper;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Animation Manager for CockpitControl.
 */
@SuppressLint({ "AnimatorKeep" })
public class CockpitControlAnimationManager {
    // Scale endpoints shared by every grow animation, from invisible (0) to full size (1).
    private final float[] mZeroToNormal = new float[]{0.0f, 1.0f};
    // Scale endpoints shared by every shrink animation, from full size (1) to invisible (0).
    private final float[] mNormalToZero = new float[]{1.0f, 0.0f};

    private Context mContext;

    // Index of the icon whose shrink-and-regrow pulse is in progress, or -1 when there is none; it
    // is set in doHideIconAnimWhileMoving and cleared when the regrow in resetIconSize ends.
    private int mCurrentHideAnimIconIndex = -1;

    // icon's num showed
    private int mIconNum = 0;

    // Loaded by init and passed to every animation set; it stays null until init succeeds.
    private Interpolator mFrictionCurveInterpolator;

    // Private, so the only instance is the one held by LazyHolder.
    private CockpitControlAnimationManager() {

    }

    // The instance is created when LazyHolder is first loaded, on the first call, and JVM class
    // initialization makes that creation happen once even across threads.
    public static CockpitControlAnimationManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * init CockpitControlAnimationManager.
     *
     * @param context context
     */
    public void init(Context context) {
        // A null context leaves any earlier context and interpolator in place.
        if (context == null) {
            return;
        }
        mContext = context;
        // friction curve interpolator resource
        mFrictionCurveInterpolator = AnimationUtils.loadInterpolator(
            context, com.huawei.android.launcher.R.interpolator.friction25);
    }

    /**
     * doShowIconAnimWhileMoving.
     *
     * @param cellLayout cellLayout
     * @param index index
     */
    public void doShowIconAnimWhileMoving(CellLayout cellLayout, int index) {
        // Because of the context check, this does nothing until init has run.
        if (!(cellLayout instanceof CockpitControlCellLayout) || mContext == null) {
            return;
        }
        Optional<ImageView> iconView =
            ((CockpitControlCellLayout) cellLayout).getIconViewByIndex(index);
        if (!iconView.isPresent()) {
            return;
        }

        // Pops the icon from scale 0 to 1 on both axes over 200 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView.get(), "scaleX", mZeroToNormal);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconView.get(), "scaleY", mZeroToNormal);

        new AnimatorSetBuilder().setDurationTime(200L)
            .addObjectAnimators(animatorX).addObjectAnimators(animatorY)
            .setInterpolator(mFrictionCurveInterpolator).build().start();
    }

    /**
     * doHideIconAnimWhileMoving.
     *
     * @param cellLayout cellLayout
     * @param index index
     */
    public void doHideIconAnimWhileMoving(CellLayout cellLayout, int index) {
        // A repeat call for the same index is ignored, so the icon does not restart shrinking on
        // every move event. The index stays recorded until the icon has grown back or a different
        // icon is hidden.
        if (mCurrentHideAnimIconIndex == index) {
            return;
        }

        if (!(cellLayout instanceof CockpitControlCellLayout)) {
            return;
        }
        Optional<ImageView> iconView =
            ((CockpitControlCellLayout) cellLayout).getIconViewByIndex(index);
        if (!iconView.isPresent()) {
            return;
        }

        // The index is recorded only after the icon was found, so a failed lookup does not block a
        // later call for the same index.
        mCurrentHideAnimIconIndex = index;
        ObjectAnimator animatorX =
            ObjectAnimator.ofFloat(iconView.get(), "scaleX", mNormalToZero);
        ObjectAnimator animatorY =
            ObjectAnimator.ofFloat(iconView.get(), "scaleY", mNormalToZero);

        // The regrow is chained to the X shrink alone. X and Y share one set and duration, so they
        // end together and the regrow starts once per pulse: 200 ms shrinking, then 200 ms
        // growing.
        animatorX.addListener(getAnimStartEndListener(null, () -> resetIconSize(iconView.get())));

        new AnimatorSetBuilder().setDurationTime(200L)
            .addObjectAnimators(animatorX).addObjectAnimators(animatorY)
            .setInterpolator(mFrictionCurveInterpolator).build().start();
    }

    private void resetIconSize(ImageView iconView) {
        // Captures the index when the regrow starts, so the end callback clears the guard only if
        // no other icon has been hidden since; for example, with 2 captured and index 5 hidden
        // meanwhile, the guard stays 5.
        int hiddenIndex = mCurrentHideAnimIconIndex;
        ObjectAnimator animatorSizeX = ObjectAnimator.ofFloat(iconView, "scaleX", mZeroToNormal);
        animatorSizeX.addListener(getAnimStartEndListener(null, () -> {
            if (mCurrentHideAnimIconIndex == hiddenIndex) {
                mCurrentHideAnimIconIndex = -1;
            }
        }));
        ObjectAnimator animatorSizeY = ObjectAnimator.ofFloat(iconView, "scaleY", mZeroToNormal);

        new AnimatorSetBuilder().setDurationTime(200L)
            .addObjectAnimators(animatorSizeX).addObjectAnimators(animatorSizeY)
            .setInterpolator(mFrictionCurveInterpolator).build().start();
    }

    /**
     * do dock change width anim.
     *
     * @param showedDock dock
     * @param width width
     * @param startRunnable runnable when start
     * @param endRunnable runnable when end
     */
    public void doChangeWidthAnim(CellLayout showedDock, int width, Runnable startRunnable,
        Runnable endRunnable) {
        // With no dock, or no change in width, there is nothing to animate, so both runnables run
        // at once, start before end, giving callers the same callbacks as the animated path.
        if (showedDock == null || showedDock.getWidth() == width) {
            if (startRunnable != null) {
                startRunnable.run();
            }
            if (endRunnable != null) {
                endRunnable.run();
            }
            return;
        }
        // Animates the wrapper's width property from the dock's current width to the target width.
        ObjectAnimator animator = ObjectAnimator.ofInt(new ProductivityViewWrapper(showedDock),
            "width", showedDock.getWidth(), width);
        // onAnimationEnd also fires after a cancel, so endRunnable runs whether or not the
        // animation completes.
        animator.addListener(getAnimStartEndListener(startRunnable, endRunnable));
        new AnimatorSetBuilder().setDurationTime(200L)
            .addObjectAnimators(animator).setInterpolator(mFrictionCurveInterpolator).build()
            .start();
    }

    /**
     * doShowDockAnim.
     *
     * @param cockpitDock cockpitDock
     * @param cockpitDockArea cockpitDockArea
     * @param dockWidth dockWidth
     */
    public void doShowDockAnim(CellLayout cockpitDock, FrameLayout cockpitDockArea, int dockWidth) {
        if (!(cockpitDock instanceof CockpitControlCellLayout) || cockpitDockArea == null) {
            return;
        }
        // The area animation and the icon animations start at the same moment; the dock grows from
        // width 0 to dockWidth.
        doDockAreaAnimWhenShowOrHide(cockpitDock, cockpitDockArea, dockWidth, true, null);
        doIconAnimWhenDockShow(cockpitDock);
    }

    /**
     * doHideDockAnim.
     *
     * @param cockpitDock cockpitDock
     * @param cockpitDockArea cockpitDockArea
     * @param endRunnable runnable when anim end
     */
    public void doHideDockAnim(CellLayout cockpitDock, FrameLayout cockpitDockArea, Runnable endRunnable) {
        if (!(cockpitDock instanceof CockpitControlCellLayout) || cockpitDockArea == null) {
            return;
        }
        // The icons start shrinking first, then the area collapses from the dock's current width
        // to 0; only the area animation carries endRunnable.
        doIconAnimWhenDockHide(cockpitDock);
        doDockAreaAnimWhenShowOrHide(cockpitDock, cockpitDockArea, cockpitDock.getWidth(),
            false, endRunnable);
    }


    private void doIconAnimWhenDockShow(CellLayout cockpitDock) {
        if (!(cockpitDock instanceof CockpitControlCellLayout)) {
            return;
        }
        // delayTime is used as each icon's pop-in duration, not as a start delay, so all icons
        // start together.
        long delayTime = 200L;
        // Walks from the last icon to the first, so with mIconNum 3 the durations are 200 ms for
        // index 2, 400 ms for index 1 and 600 ms for index 0. A missing icon is skipped without
        // advancing the duration.
        for (int index = mIconNum - 1; index >= 0; index--) {
            Optional<ImageView> iconView =
                ((CockpitControlCellLayout) cockpitDock).getIconViewByIndex(index);
            if (!iconView.isPresent()) {
                continue;
            }
            // Each cell slides in from the left by the full icon row and returns to 0 over 600 ms;
            // for example, 3 icons of cell width 100 start at -300.
            ObjectAnimator shortcutsAndWidgetTranAnima = ObjectAnimator.ofFloat(
                cockpitDock.getShortcutsAndWidgets().getChildAt(index), "translationX",
                new float[] { -mIconNum * ProductivityDockData.getDockCockpitCellWidth(), 0 });
            shortcutsAndWidgetTranAnima.setInterpolator(mFrictionCurveInterpolator);
            shortcutsAndWidgetTranAnima.setDuration(600L);
            shortcutsAndWidgetTranAnima.start();

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView.get(), "scaleX", mZeroToNormal);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconView.get(), "scaleY", mZeroToNormal);

            new AnimatorSetBuilder().addObjectAnimators(animatorX).addObjectAnimators(animatorY)
                .setInterpolator(mFrictionCurveInterpolator).setDurationTime(delayTime).build().start();
            delayTime += 200L;
        }
    }

    private void doIconAnimWhenDockHide(CellLayout cockpitDock) {
        if (!(cockpitDock instanceof CockpitControlCellLayout)) {
            return;
        }
        // Hide durations start at 400 ms and grow by 400 ms per icon from index 0 up, so with 3
        // icons they are 400, 800 and 1200 ms, all starting together.
        long delayTime = 400L;
        for (int index = 0; index < mIconNum; index++) {
            Optional<ImageView> iconView =
                ((CockpitControlCellLayout) cockpitDock).getIconViewByIndex(index);
            if (!iconView.isPresent()) {
                continue;
            }
            // Given a single value, the animator starts from the cell's current translationX and
            // ends at minus the whole row width.
            ObjectAnimator shortcutsAndWidgetTranAnima = ObjectAnimator.ofFloat(
                cockpitDock.getShortcutsAndWidgets().getChildAt(index), "translationX",
                new float[] { -mIconNum * ProductivityDockData.getDockCockpitCellWidth() });
            shortcutsAndWidgetTranAnima.setInterpolator(mFrictionCurveInterpolator);
            shortcutsAndWidgetTranAnima.setDuration(600L);
            shortcutsAndWidgetTranAnima.start();

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView.get(), "scaleX", mNormalToZero);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconView.get(), "scaleY", mNormalToZero);

            new AnimatorSetBuilder().setDurationTime(delayTime).addObjectAnimators(animatorX)
                .addObjectAnimators(animatorY).setInterpolator(mFrictionCurveInterpolator).build().start();

            delayTime += 400L;
        }
    }

    private void doDockAreaAnimWhenShowOrHide(CellLayout cockpitDock, FrameLayout cockpitDockArea,
        int dockWidth, boolean isShow, Runnable endRunnable) {
        if (!(cockpitDock instanceof CockpitControlCellLayout)) {
            return;
        }

        // The show direction is built first, and all three animators are replaced below when
        // hiding.
        ObjectAnimator cockpitDockAnim = ObjectAnimator
            .ofInt(new ProductivityViewWrapper(cockpitDock), "width", 0, dockWidth);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cockpitDockArea, "scaleX", mZeroToNormal);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cockpitDockArea, "scaleY", mZeroToNormal);
        if (!isShow) {
            cockpitDockAnim = ObjectAnimator.ofInt(new ProductivityViewWrapper(cockpitDock),
                "width", dockWidth, 0);
            scaleX = ObjectAnimator.ofFloat(cockpitDockArea, "scaleX", mNormalToZero);
            scaleY = ObjectAnimator.ofFloat(cockpitDockArea, "scaleY", mNormalToZero);
        }

        // The listener sits on scaleX alone; all three animators share the 600 ms set, so
        // endRunnable runs once when the expansion or collapse ends.
        if (endRunnable != null) {
            scaleX.addListener(getAnimStartEndListener(null, endRunnable));
        }

        new AnimatorSetBuilder().setDurationTime(600L)
            .addObjectAnimators(cockpitDockAnim).addObjectAnimators(scaleX)
            .addObjectAnimators(scaleY).setInterpolator(mFrictionCurveInterpolator).build()
            .start();
    }

    // Wraps optional start and end runnables in one listener, skipping any runnable that is null.
    private AnimatorListenerAdapter getAnimStartEndListener(Runnable startRunnable,
        Runnable endRunnable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                if (startRunnable != null) {
                    startRunnable.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        };
    }

    // Sets how many indices, 0 to iconNum - 1, the dock show and hide sequences visit, and how far
    // the cells slide; call it before doShowDockAnim or doHideDockAnim. Indices with no icon are
    // skipped.
    public void setIconNum(int iconNum) {
        mIconNum = iconNum;
    }

    private static class LazyHolder {
        private static final CockpitControlAnimationManager INSTANCE =
            new CockpitControlAnimationManager();
    }

    // Collects animators and turns them into one AnimatorSet in which all of them start together.
    private static class AnimatorSetBuilder {
        private final List<Animator> animators = new ArrayList<>();
        private Interpolator interpolator;
        private long durationTime;
        private long startDelayTime;

        public AnimatorSetBuilder addObjectAnimators(Animator animator) {
            animators.add(animator);
            return this;
        }

        public AnimatorSet build() {
            AnimatorSet animatorSet = new AnimatorSet();
            // A duration set on an AnimatorSet overrides each child's own duration, so every
            // animator in the set runs for durationTime.
            animatorSet.setDuration(durationTime);
            animatorSet.setStartDelay(startDelayTime);
            animatorSet.setInterpolator(interpolator);
            // The first animator anchors the set and the rest start with it. build needs at least
            // one animator, because remove(0) on an empty list throws IndexOutOfBoundsException.
            AnimatorSet.Builder builder = animatorSet.play(animators.remove(0));
            animators.forEach(builder::with);

            return animatorSet;
        }

        public AnimatorSetBuilder setDurationTime(long durationTime) {
            this.durationTime = durationTime;
            return this;
        }

        public AnimatorSetBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }
    }
}
