/*
 * Stand-in for Huawei's UI kit class com.huawei.uikit.hwrecyclerview.widget.HwDefaultItemAnimator (not
 * served by any registry): the kit list's item animator. Removed rows fade out, added rows fade in,
 * moved rows slide to their new place, changed rows cross-fade. Each animation's timing comes from the
 * defineAnimate*Data hooks, which a subclass overrides; by default they use the get*Duration values.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class HwDefaultItemAnimator extends SimpleItemAnimator {
    private final List<ViewHolder> mPendingRemovals = new ArrayList<>();
    private final List<ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<MoveInfo> mPendingMoves = new ArrayList<>();
    private final List<ChangeInfo> mPendingChanges = new ArrayList<>();
    private final List<ViewHolder> mRunning = new ArrayList<>();

    private static final class MoveInfo {
        final ViewHolder holder;
        final int deltaX;
        final int deltaY;

        MoveInfo(ViewHolder holder, int deltaX, int deltaY) {
            this.holder = holder;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }
    }

    private static final class ChangeInfo {
        final ViewHolder oldHolder;
        final ViewHolder newHolder;

        ChangeInfo(ViewHolder oldHolder, ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }
    }

    /** Sets the timing of a row's fade-in. */
    protected void defineAnimateAddData(ViewPropertyAnimator animation) {
        animation.setDuration(getAddDuration());
    }

    /** Sets the timing of a row's slide by delta pixels (negative: towards the start). */
    protected void defineAnimateMoveData(int delta, ViewPropertyAnimator moveAnimation) {
        moveAnimation.setDuration(getMoveDuration());
    }

    /** Sets the timing of a row's fade-out. */
    protected void defineAnimateRemoveData(ViewPropertyAnimator animation) {
        animation.setDuration(getRemoveDuration());
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        holder.itemView.setAlpha(0f);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        int startX = fromX + (int) view.getTranslationX();
        int startY = fromY + (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        mPendingMoves.add(new MoveInfo(holder, deltaX, deltaY));
        return true;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromX, int fromY, int toX,
            int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        endAnimation(oldHolder);
        if (newHolder != null) {
            endAnimation(newHolder);
            newHolder.itemView.setAlpha(0f);
        }
        mPendingChanges.add(new ChangeInfo(oldHolder, newHolder));
        return true;
    }

    @Override
    public void runPendingAnimations() {
        for (ViewHolder holder : mPendingRemovals) {
            ViewPropertyAnimator animation = holder.itemView.animate().alpha(0f);
            defineAnimateRemoveData(animation);
            start(holder, animation, () -> dispatchRemoveStarting(holder), () -> {
                holder.itemView.setAlpha(1f);
                dispatchRemoveFinished(holder);
            });
        }
        for (MoveInfo move : mPendingMoves) {
            ViewPropertyAnimator animation = move.holder.itemView.animate().translationX(0f).translationY(0f);
            defineAnimateMoveData(move.deltaY != 0 ? move.deltaY : move.deltaX, animation);
            start(move.holder, animation, () -> dispatchMoveStarting(move.holder), () -> {
                move.holder.itemView.setTranslationX(0f);
                move.holder.itemView.setTranslationY(0f);
                dispatchMoveFinished(move.holder);
            });
        }
        for (ChangeInfo change : mPendingChanges) {
            if (change.oldHolder != null) {
                ViewPropertyAnimator animation = change.oldHolder.itemView.animate().alpha(0f);
                defineAnimateRemoveData(animation);
                start(change.oldHolder, animation, () -> dispatchChangeStarting(change.oldHolder, true), () -> {
                    change.oldHolder.itemView.setAlpha(1f);
                    dispatchChangeFinished(change.oldHolder, true);
                });
            }
            if (change.newHolder != null) {
                ViewPropertyAnimator animation = change.newHolder.itemView.animate().alpha(1f);
                defineAnimateAddData(animation);
                start(change.newHolder, animation, () -> dispatchChangeStarting(change.newHolder, false), () -> {
                    change.newHolder.itemView.setAlpha(1f);
                    dispatchChangeFinished(change.newHolder, false);
                });
            }
        }
        for (ViewHolder holder : mPendingAdditions) {
            ViewPropertyAnimator animation = holder.itemView.animate().alpha(1f);
            defineAnimateAddData(animation);
            start(holder, animation, () -> dispatchAddStarting(holder), () -> {
                holder.itemView.setAlpha(1f);
                dispatchAddFinished(holder);
            });
        }
        mPendingRemovals.clear();
        mPendingMoves.clear();
        mPendingChanges.clear();
        mPendingAdditions.clear();
    }

    /** Starts the animation; onEnd resets the row and reports it, whether it ended or was cancelled. */
    private void start(ViewHolder holder, ViewPropertyAnimator animation, Runnable onStart, Runnable onEnd) {
        mRunning.add(holder);
        animation.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                onStart.run();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                mRunning.remove(holder);
                onEnd.run();
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
    }

    @Override
    public void endAnimation(ViewHolder holder) {
        View view = holder.itemView;
        view.animate().cancel();
        if (mPendingRemovals.remove(holder)) {
            view.setAlpha(1f);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            view.setAlpha(1f);
            dispatchAddFinished(holder);
        }
        for (int i = mPendingMoves.size() - 1; i >= 0; i--) {
            if (mPendingMoves.get(i).holder == holder) {
                mPendingMoves.remove(i);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                dispatchMoveFinished(holder);
            }
        }
        for (int i = mPendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo change = mPendingChanges.get(i);
            if (change.oldHolder == holder || change.newHolder == holder) {
                mPendingChanges.remove(i);
                endChange(change);
            }
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private void endChange(ChangeInfo change) {
        if (change.oldHolder != null) {
            change.oldHolder.itemView.setAlpha(1f);
            dispatchChangeFinished(change.oldHolder, true);
        }
        if (change.newHolder != null) {
            change.newHolder.itemView.setAlpha(1f);
            dispatchChangeFinished(change.newHolder, false);
        }
    }

    @Override
    public void endAnimations() {
        List<ViewHolder> holders = new ArrayList<>(mPendingRemovals);
        holders.addAll(mPendingAdditions);
        for (MoveInfo move : mPendingMoves) {
            holders.add(move.holder);
        }
        for (ChangeInfo change : mPendingChanges) {
            holders.add(change.oldHolder != null ? change.oldHolder : change.newHolder);
        }
        holders.addAll(mRunning);
        for (ViewHolder holder : holders) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mPendingMoves.isEmpty()
                || !mPendingChanges.isEmpty() || !mRunning.isEmpty();
    }
}
