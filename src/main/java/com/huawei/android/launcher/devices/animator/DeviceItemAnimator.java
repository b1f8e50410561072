/*
 * Animates a RecyclerView's item changes: removed items fade and shrink, added items fade in and
 * grow, moved and changed items slide to their new positions. RecyclerView first calls the
 * animateRemove/Add/Move/Change methods. These record each holder in a pending list and preset its
 * view's offset or alpha. runPendingAnimations then drains the pending lists. Removals start at
 * once, while changes, moves and adds are grouped into batches that may be posted with a short
 * delay. Every started animation is tracked per type until its listener ends it, and finished()
 * reports dispatchAnimationsFinished once isRunning finds all pending, batched and running lists
 * empty.
 */
package com.huawei.android.launcher.devices.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Item animator for the device list that scales and fades items in and out.
 */
public class DeviceItemAnimator extends SimpleItemAnimator {
    private static final String TAG = DeviceItemAnimator.class.getSimpleName();

    /**
     * Removals recorded by animateRemove and not yet started. runPendingAnimations empties this
     * list before anything else is scheduled.
     */
    private List<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<>(16);

    /**
     * Added holders waiting for runPendingAnimations. Their views are already at alpha 0.
     */
    private List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>(16);

    /**
     * Moves waiting for runPendingAnimations. Each view is already offset back to its old
     * on-screen spot.
     */
    private List<MoveInfo> mPendingMoves = new ArrayList<>(16);

    private List<ChangeInfo> mPendingChanges = new ArrayList<>(16);

    /**
     * Batches of adds copied out of mPendingAdds and posted but not yet run. A batch's Runnable
     * removes the batch once it has started the animations, so isRunning stays true across the
     * posting delay.
     */
    private List<ArrayList<RecyclerView.ViewHolder>> mAddList = new ArrayList<>(16);

    private List<ArrayList<MoveInfo>> mMoveList = new ArrayList<>(16);

    private List<ArrayList<ChangeInfo>> mChangeList = new ArrayList<>(16);

    /**
     * Holders whose appear animation has started. The end listener removes them, and endAnimation
     * and endAnimations also clear entries.
     */
    private List<RecyclerView.ViewHolder> mAddAnimationList = new ArrayList<>(16);

    private List<RecyclerView.ViewHolder> mMoveAnimationList = new ArrayList<>(16);

    private List<RecyclerView.ViewHolder> mRemoveAnimationList = new ArrayList<>(16);

    private List<RecyclerView.ViewHolder> mChangeAnimationList = new ArrayList<>(16);

    /**
     * AnimatorSet per holder, used only for add and remove animations. These run outside the
     * view's ViewPropertyAnimator, so cancelling that animator alone would not stop them.
     */
    private Map<RecyclerView.ViewHolder, Animator> mAnimatorSets = new HashMap<>(16);

    /**
     * Used by the scale parts of both the appear and disappear sets. The translation interpolator
     * below drives moves and changes.
     */
    private Interpolator mScaleInterpolator;

    private Interpolator mTranslationInterpolator;

    /**
     * Constructor
     *
     * @param context Context
     */
    public DeviceItemAnimator(Context context) {
        mScaleInterpolator = AnimationUtils.loadInterpolator(context, com.huawei.android.launcher.R.interpolator.friction25);
        mTranslationInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
    }

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !mPendingRemoves.isEmpty();
        boolean movesPending = !mPendingMoves.isEmpty();
        boolean addPending = !mPendingAdds.isEmpty();
        boolean changesPending = !mPendingChanges.isEmpty();
        if (!removalsPending && !movesPending && !addPending && !changesPending) {
            return;
        }

        // Removals have no batch stage: each starts immediately and is tracked in
        // mRemoveAnimationList.
        for (RecyclerView.ViewHolder holder : mPendingRemoves) {
            animateRemoveImpl(holder);
        }
        mPendingRemoves.clear();
        if (changesPending) {
            changePending(removalsPending);
        }
        if (movesPending) {
            movePending(removalsPending);
        }
        if (addPending) {
            addPending(removalsPending, movesPending, changesPending);
        }
    }

    private void movePending(boolean removalsPending) {
        // The pending moves are copied into a batch so that new moves recorded before the Runnable
        // runs are kept apart. The batch sits in mMoveList until the Runnable empties and removes
        // it.
        ArrayList<MoveInfo> moves = new ArrayList<>(8);
        moves.addAll(mPendingMoves);
        mMoveList.add(moves);
        mPendingMoves.clear();
        Runnable mover = () -> {
            ArrayList<ViewPropertyAnimator> moveAnimations = new ArrayList<>();
            // All move animators are configured first and only then started together, so the batch
            // begins on the same frame.
            for (MoveInfo moveInfo : moves) {
                ViewPropertyAnimator moveAnimot = animateMoveImpl(moveInfo, removalsPending);
                moveAnimations.add(moveAnimot);
            }
            moveAnimations.forEach(ViewPropertyAnimator::start);
            moves.clear();
            mMoveList.remove(moves);
        };
        if (removalsPending) {
            // start moving shortly after the removals have begun
            View view = moves.get(0).mViewHolder.itemView;
            view.postDelayed(mover, 50);
        } else {
            mover.run();
        }
    }

    private void changePending(boolean removalsPending) {
        // Same batching as movePending. The batch lives in mChangeList until the Runnable runs,
        // and endChangeAnimation can still remove entries before then.
        ArrayList<ChangeInfo> changes = new ArrayList<>(8);
        changes.addAll(mPendingChanges);
        mChangeList.add(changes);
        mPendingChanges.clear();
        Runnable changer = () -> {
            for (ChangeInfo change : changes) {
                animateChangeImpl(change);
            }
            changes.clear();
            mChangeList.remove(changes);
        };
        if (removalsPending) {
            // Posted on the first change's old view, 50 ms after the removals begin.
            // mOldViewHolder is never null here, because animateChange dereferences it when
            // recording the change.
            View view = changes.get(0).mOldViewHolder.itemView;
            view.postOnAnimationDelayed(changer, 50);
        } else {
            changer.run();
        }
    }

    private void addPending(boolean removalsPending, boolean movesPending, boolean changesPending) {
        ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(8);
        additions.addAll(mPendingAdds);
        mAddList.add(additions);
        mPendingAdds.clear();
        Runnable adder = () -> {
            for (RecyclerView.ViewHolder holder : additions) {
                animateAddImpl(holder);
            }
            additions.clear();
            mAddList.remove(additions);
        };
        // Adds wait if any other kind of animation is pending, including changes or moves without
        // removals. Items then appear after the others have started.
        if (removalsPending || movesPending || changesPending) {
            // additions wait a fixed delay when other animations are pending
            View view = additions.get(0).itemView;
            view.postOnAnimationDelayed(adder, 100L);
        } else {
            adder.run();
        }
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // reset ends any animation already running or pending for this holder. The new fade-out
        // therefore starts from alpha 1 and scale 1, and the holder sits in only one list.
        reset(holder);
        mPendingRemoves.add(holder);
        return true;
    }

    /**
     * Runs alpha 1 to 0 over 150 ms alongside a scale from 1 to 0.8 on both axes over 300 ms. The
     * set therefore ends at 300 ms, with the view already invisible for the last half.
     */
    private AnimatorSet buildDisappearAnimator(View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0F, 0.0F);
        alpha.setDuration(150L);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                view, View.SCALE_X, 1.0F, 0.8F);
        scaleX.setInterpolator(mScaleInterpolator);
        scaleX.setDuration(300L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                view, View.SCALE_Y, 1.0F, 0.8F);
        scaleY.setInterpolator(mScaleInterpolator);
        scaleY.setDuration(300L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleX, scaleY);
        return animatorSet;
    }

    private void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewPropertyAnimator animation = view.animate();

        // Tracked before start so that isRunning counts this holder as soon as the animation
        // exists.
        mRemoveAnimationList.add(holder);

        AnimatorSet animatorSet = buildDisappearAnimator(view);
        mAnimatorSets.put(holder, animatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                animation.setUpdateListener(null);
                // Scale and alpha are put back before dispatchRemoveFinished, so a recycled view
                // does not reappear shrunk or transparent.
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                view.setAlpha(1.0f);
                dispatchRemoveFinished(holder);
                mRemoveAnimationList.remove(holder);
                // The two-argument remove deletes the entry only if it still maps to this
                // animator. A newer set stored for the same holder survives this callback.
                mAnimatorSets.remove(holder, animator);
                // Each ending animation calls finished(), so the last one to end triggers
                // dispatchAnimationsFinished.
                finished();
            }
        });
        animatorSet.start();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        reset(holder);
        // The view is hidden from now until its appear animation starts. With other animations
        // pending, that can be up to 100 ms later.
        holder.itemView.setAlpha(0.0f);
        mPendingAdds.add(holder);
        return true;
    }

    private AnimatorSet buildAppearAnimator(View view) {
        // The alpha reaches 1 after 100 ms, while the scale from 0.8 to 1 runs for the full 300
        // ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0F, 1.0F);
        alpha.setDuration(100L);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                view, View.SCALE_X, 0.8F, 1.0F);
        scaleX.setInterpolator(mScaleInterpolator);
        scaleX.setDuration(300L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                view, View.SCALE_Y, 0.8F, 1.0F);
        scaleY.setInterpolator(mScaleInterpolator);
        scaleY.setDuration(300L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleX, scaleY);
        return animatorSet;
    }

    private void animateAddImpl(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewPropertyAnimator animation = view.animate();

        mAddAnimationList.add(holder);

        AnimatorSet animatorSet = buildAppearAnimator(view);
        mAnimatorSets.put(holder, animatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancelling an Animator also calls onAnimationEnd afterwards. Only the alpha is
                // fixed here, and the end callback does the dispatch and untracking.
                view.setAlpha(1.0F);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimatorSets.remove(holder, animator);
                dispatchAddFinished(holder);
                mAddAnimationList.remove(holder);
                finished();
            }
        });
        animatorSet.start();
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The current translation is folded into the start position, so a view that was mid-move
        // continues from where it is drawn. Example: fromX 100 and translationX -20 give startX
        // 80. With toX 200, deltaX is 120.
        int startX = (int) (fromX + holder.itemView.getTranslationX());
        int startY = (int) (fromY + holder.itemView.getTranslationY());
        reset(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        // No visible distance to cover. The move is reported finished at once, and false tells
        // RecyclerView that no pending animation was queued for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        View view = holder.itemView;
        if (deltaX != 0) {
            // After layout the view sits at toX. A translation of -deltaX keeps it drawn at startX
            // until animateMoveImpl slides the translation back to 0. In the example above that is
            // -120.
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        mPendingMoves.add(new MoveInfo(holder, startX, startY, toX, toY));
        return true;
    }

    /**
     * Configures but does not start the move; movePending starts all returned animators together.
     * view.animate() returns the view's single ViewPropertyAnimator, so the translation targets
     * set below and the settings after them apply to the same animator.
     */
    ViewPropertyAnimator animateMoveImpl(MoveInfo moveInfo, boolean removalsPending) {
        RecyclerView.ViewHolder holder = moveInfo.mViewHolder;
        View view = holder.itemView;
        int deltaX = moveInfo.mToX - moveInfo.mFromX;
        int deltaY = moveInfo.mToY - moveInfo.mFromY;
        if (deltaX != 0) {
            view.animate().translationX(0);
        }
        if (deltaY != 0) {
            view.animate().translationY(0);
        }

        ViewPropertyAnimator animation = view.animate();
        mMoveAnimationList.add(holder);

        animation.setInterpolator(mTranslationInterpolator);
        animation.setDuration(400L);
        // The listener is set on the view's shared animator, and the end callback clears it. A
        // later animation on the same view therefore does not fire these callbacks again.
        animation.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel the view snaps to its laid-out position. onAnimationEnd follows and
                // does the dispatch.
                if (deltaX != 0) {
                    view.setTranslationX(0);
                }
                if (deltaY != 0) {
                    view.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                dispatchMoveFinished(holder);
                mMoveAnimationList.remove(holder);
                finished();
            }
        });
        return animation;
    }

    void animateChangeImpl(ChangeInfo changeInfo) {
        // Either holder may have been cleared to null by endChangeAnimationIfNecessary while the
        // batch waited. Only the sides that remain are animated.
        final View oldView = changeInfo.mOldViewHolder == null ? null : changeInfo.mOldViewHolder.itemView;
        final View newView = changeInfo.mNewViewHolder == null ? null : changeInfo.mNewViewHolder.itemView;
        if (oldView != null) {
            startOldViewAnim(oldView, changeInfo);
        }
        if (newView != null) {
            startNewViewAnim(newView, changeInfo);
        }
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX,
            int fromY, int toX, int toY) {
        // Identical holders, as when canReuseUpdatedViewHolder returns true for payload updates,
        // are animated as a plain move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        final float prevTranslationX = oldHolder.itemView.getTranslationX();
        final float prevTranslationY = oldHolder.itemView.getTranslationY();
        final float prevAlpha = oldHolder.itemView.getAlpha();
        // reset clears translation and alpha through endAnimation. The old view's values are saved
        // and restored so that it keeps drawing where it was.
        reset(oldHolder);
        oldHolder.itemView.setTranslationX(prevTranslationX);
        oldHolder.itemView.setTranslationY(prevTranslationY);
        oldHolder.itemView.setAlpha(prevAlpha);
        // This is the distance the new view still has to cover, minus what the old view already
        // moved. Example: fromX 0, toX 50 and an old translationX of 10 give deltaX 40, so the new
        // view starts at translationX -40.
        int deltaX = (int) ((toX - fromX) - prevTranslationX);
        int deltaY = (int) ((toY - fromY) - prevTranslationY);
        if (newHolder != null) {
            reset(newHolder);
            newHolder.itemView.setTranslationX(-deltaX);
            newHolder.itemView.setTranslationY(-deltaY);
            // The new view is not faded by startNewViewAnim. It stays at alpha 0 until that
            // animation's end callback sets it to 1.
            newHolder.itemView.setAlpha(0);
        }
        mPendingChanges.add(new ChangeInfo(oldHolder, newHolder).setFromX(fromX).setFromY(fromY).setToX(toX)
                .setToY(toY));
        return true;
    }

    private void startOldViewAnim(View view, final ChangeInfo changeInfo) {
        // The 400 ms set two lines below replaces getChangeDuration on the same animator.
        ViewPropertyAnimator oldViewAnim = view.animate().setDuration(getChangeDuration());
        mChangeAnimationList.add(changeInfo.mOldViewHolder);

        oldViewAnim.setInterpolator(mTranslationInterpolator);
        oldViewAnim.setDuration(400L);
        // The old view slides by the full layout distance, toX - fromX. It ends drawn where the
        // new view lies, then has its translation and alpha reset in the end callback.
        oldViewAnim.translationX(changeInfo.mToX - changeInfo.mFromX);
        oldViewAnim.translationY(changeInfo.mToY - changeInfo.mFromY);
        oldViewAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchChangeStarting(changeInfo.mOldViewHolder, true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                oldViewAnim.setListener(null);
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setAlpha(1.0F);
                dispatchChangeFinished(changeInfo.mOldViewHolder, true);
                mChangeAnimationList.remove(changeInfo.mOldViewHolder);
                finished();
            }
        });
        oldViewAnim.start();
    }

    private void startNewViewAnim(View view, final ChangeInfo changeInfo) {
        ViewPropertyAnimator newViewAnimation = view.animate();
        mChangeAnimationList.add(changeInfo.mNewViewHolder);

        newViewAnimation.setInterpolator(mTranslationInterpolator);
        newViewAnimation.translationX(0).translationY(0).setDuration(400L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchChangeStarting(changeInfo.mNewViewHolder, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        newViewAnimation.setListener(null);
                        view.setAlpha(1.0F);
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                        dispatchChangeFinished(changeInfo.mNewViewHolder, false);
                        mChangeAnimationList.remove(changeInfo.mNewViewHolder);
                        finished();
                    }
                }).start();
    }

    /**
     * Clears the given holder from every ChangeInfo in the list. An entry is removed only once
     * both of its holders are null, so a change whose other side still animates stays listed.
     */
    private void endChangeAnimation(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
        Iterator<ChangeInfo> iterator = infoList.iterator();
        while (iterator.hasNext()) {
            ChangeInfo changeInfo = iterator.next();
            if (endChangeAnimationIfNecessary(changeInfo, item)) {
                if (changeInfo.mOldViewHolder == null && changeInfo.mNewViewHolder == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Ends both sides of one change. Each call clears its holder field, resets its view and
     * dispatches a change finish.
     */
    private void endChangeAnimationIfNecessary(ChangeInfo changeInfo) {
        if (changeInfo.mOldViewHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.mOldViewHolder);
        }
        if (changeInfo.mNewViewHolder != null) {
            endChangeAnimationIfNecessary(changeInfo, changeInfo.mNewViewHolder);
        }
    }

    private boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem = false;
        // The new holder is checked first, and oldItem tells dispatchChangeFinished which side
        // ended: true for the old view.
        if (changeInfo.mNewViewHolder == item) {
            changeInfo.mNewViewHolder = null;
        } else if (changeInfo.mOldViewHolder == item) {
            changeInfo.mOldViewHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        // The holder's view is restored to rest, whether or not its animation ever began, before
        // the finish is dispatched.
        item.itemView.setAlpha(1.0F);
        item.itemView.setTranslationX(0);
        item.itemView.setTranslationY(0);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // cancel() stops the ViewPropertyAnimator-driven moves and changes and the AnimatorSet of an
        // add or remove; their listeners dispatch and untrack them.
        item.itemView.animate().cancel();
        Animator animatorSet = mAnimatorSets.get(item);
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // This step also scans mPendingChanges, mPendingRemoves and mPendingAdds, not only pending
        // moves.
        endMoveAndRemovalAnimation(item);
        endChangeAnimation(item);
        endMoveAnimation(item);
        endAddAnimation(item);
        mRemoveAnimationList.remove(item);
        mAddAnimationList.remove(item);
        mChangeAnimationList.remove(item);
        mMoveAnimationList.remove(item);
        // One holder ending may leave nothing else running. finished() then reports the whole
        // animator as finished.
        finished();
    }

    private void endMoveAndRemovalAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        Iterator<MoveInfo> iterator = mPendingMoves.iterator();
        while (iterator.hasNext()) {
            MoveInfo moveInfo = iterator.next();
            if (moveInfo.mViewHolder == item) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(item);
                iterator.remove();
            }
        }

        endChangeAnimation(mPendingChanges, item);
        // A pending removal never started, so its alpha is set back and the finish is dispatched
        // here instead of by a listener.
        if (mPendingRemoves.remove(item)) {
            view.setAlpha(1.0F);
            dispatchRemoveFinished(item);
        }
        if (mPendingAdds.remove(item)) {
            view.setAlpha(1.0F);
            dispatchAddFinished(item);
        }
    }

    private void endChangeAnimation(RecyclerView.ViewHolder item) {
        // Batches emptied by the per-item pass are dropped so that isRunning stops counting them.
        Iterator<ArrayList<ChangeInfo>> iterator = mChangeList.iterator();

        while (iterator.hasNext()) {
            List<ChangeInfo> infoList = iterator.next();
            endChangeAnimation(infoList, item);
            if (infoList.isEmpty()) {
                iterator.remove();
            }
        }
    }

    private void endMoveAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        // endMoveInfoList returns true only when removing this holder left the batch empty.
        // removeIf then discards the batch.
        mMoveList.removeIf(moves -> endMoveInfoList(moves, view, item));
    }

    @Override
    public boolean isRunning() {
        boolean result = !(mPendingAdds.isEmpty()
                && mAddList.isEmpty()
                && mAddAnimationList.isEmpty()) || !(mPendingChanges.isEmpty()
                && mChangeList.isEmpty()
                && mChangeAnimationList.isEmpty()) || !(mPendingMoves.isEmpty()
                && mMoveAnimationList.isEmpty()
                && mMoveList.isEmpty()) || !(mPendingRemoves.isEmpty()
                && mRemoveAnimationList.isEmpty());
        return result;
    }

    private boolean endMoveInfoList(List<MoveInfo> moveInfoList, View view, RecyclerView.ViewHolder item) {
        Iterator<MoveInfo> iterator = moveInfoList.iterator();
        while (iterator.hasNext()) {
            MoveInfo moveInfo = iterator.next();
            if (moveInfo.mViewHolder == item) {
                view.setTranslationX(0);
                view.setTranslationY(0);
                dispatchMoveFinished(item);
                iterator.remove();
                // At most one entry per holder is expected in a batch, so the scan stops at the
                // first match.
                return moveInfoList.isEmpty();
            }
        }
        return false;
    }

    private void endAddAnimation(RecyclerView.ViewHolder item) {
        View itemView = item.itemView;
        Iterator<ArrayList<RecyclerView.ViewHolder>> iterator = mAddList.iterator();
        while (iterator.hasNext()) {
            List<RecyclerView.ViewHolder> holderList = iterator.next();
            if (holderList.remove(item)) {
                itemView.setAlpha(1.0F);
                dispatchAddFinished(item);
                if (holderList.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    private void finished() {
        // Guards dispatchAnimationsFinished so that it is sent only when the last tracked
        // animation has ended.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private void reset(RecyclerView.ViewHolder holder) {
        // endAnimation cancels the view's ViewPropertyAnimator and any AnimatorSet stored for the
        // holder, and settles its pending entries.
        holder.itemView.animate();
        endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        Logger.info(TAG, "endAnimations");
        endMove();
        endRemoval();
        endAdd();
        endChange();
        if (!isRunning()) {
            return;
        }
        endMoveList();
        endAddList();
        endChangeList();
        // Cancel callbacks remove holders from these lists, so each is copied before iterating.
        // Iterating the live list would throw ConcurrentModificationException.
        List<RecyclerView.ViewHolder> removeList = new ArrayList<>(mRemoveAnimationList);
        cancelAll(removeList);
        List<RecyclerView.ViewHolder> moveList = new ArrayList<>(mMoveAnimationList);
        cancelAll(moveList);
        List<RecyclerView.ViewHolder> addList = new ArrayList<>(mAddAnimationList);
        cancelAll(addList);
        List<RecyclerView.ViewHolder> changeList = new ArrayList<>(mChangeAnimationList);
        cancelAll(changeList);
        // AnimatorSets for adds and removes are not stopped by animate().cancel(), so they are
        // cancelled separately, again from a copy of the map's values.
        new ArrayList<>(mAnimatorSets.values()).forEach(Animator::cancel);
        dispatchAnimationsFinished();
    }

    /**
     * Pending moves have their offset removed, so each view jumps to its final layout position.
     */
    private void endMove() {
        Iterator<MoveInfo> iterator = mPendingMoves.iterator();
        while (iterator.hasNext()) {
            MoveInfo moveInfo = iterator.next();
            View view = moveInfo.mViewHolder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(moveInfo.mViewHolder);
            iterator.remove();
        }
    }

    /**
     * A pending removal has not changed its view yet, so only the finish is dispatched.
     */
    private void endRemoval() {
        Iterator<RecyclerView.ViewHolder> iterator = mPendingRemoves.iterator();
        while (iterator.hasNext()) {
            RecyclerView.ViewHolder holder = iterator.next();
            dispatchRemoveFinished(holder);
            iterator.remove();
        }
    }

    /**
     * Posted move batches are ended the same way as pending moves. A batch is dropped once its
     * last entry is removed.
     */
    private void endMoveList() {
        Iterator<ArrayList<MoveInfo>> iterator = mMoveList.iterator();
        while (iterator.hasNext()) {
            List<MoveInfo> moveList = iterator.next();
            Iterator<MoveInfo> iterator1 = moveList.iterator();
            while (iterator1.hasNext()) {
                MoveInfo moveInfo = iterator1.next();
                View view = moveInfo.mViewHolder.itemView;
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(moveInfo.mViewHolder);
                iterator1.remove();
                if (moveList.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    private void endAddList() {
        Iterator<ArrayList<RecyclerView.ViewHolder>> iterator = mAddList.iterator();
        while (iterator.hasNext()) {
            List<RecyclerView.ViewHolder> holderList = iterator.next();
            Iterator<RecyclerView.ViewHolder> iterator1 = holderList.iterator();
            while (iterator1.hasNext()) {
                RecyclerView.ViewHolder holder = iterator1.next();
                View view = holder.itemView;
                view.setAlpha(1.0F);
                dispatchAddFinished(holder);
                iterator1.remove();
                if (holderList.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    private void endAdd() {
        Iterator<RecyclerView.ViewHolder> iterator = mPendingAdds.iterator();
        while (iterator.hasNext()) {
            RecyclerView.ViewHolder holder = iterator.next();
            View itemView = holder.itemView;
            itemView.setAlpha(1.0F);
            dispatchAddFinished(holder);
            iterator.remove();
        }
    }

    /**
     * Each change's old and new sides are cleared and reset. The batches themselves stay in
     * mChangeList, because this pass sets holder fields to null instead of removing entries.
     */
    private void endChangeList() {
        Iterator<ArrayList<ChangeInfo>> iterator = mChangeList.iterator();
        while (iterator.hasNext()) {
            List<ChangeInfo> changeList = iterator.next();
            for (ChangeInfo changeInfo : changeList) {
                endChangeAnimationIfNecessary(changeInfo);

                if (changeList.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    private void endChange() {
        // Both sides of every pending change are ended, then the whole list is cleared in one
        // step.
        for (int index = mPendingChanges.size() - 1; index >= 0; index--) {
            ChangeInfo changeInfo = mPendingChanges.get(index);
            endChangeAnimationIfNecessary(changeInfo);
        }
        mPendingChanges.clear();
    }

    private void cancelAll(List<RecyclerView.ViewHolder> infoList) {
        // Stops the view's ViewPropertyAnimator. Its cancel and end callbacks reset the view,
        // dispatch the finish and untrack the holder.
        infoList.forEach(holder -> holder.itemView.animate().cancel());
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        // Any non-empty payload keeps the same holder. animateChange then receives identical
        // holders and runs a move instead of a cross-view change.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    /**
     * One recorded move. From values already include any translation the view had when animateMove
     * was called.
     */
    private static class MoveInfo {
        private final RecyclerView.ViewHolder mViewHolder;

        private final int mFromX;

        private final int mFromY;

        private final int mToY;

        private final int mToX;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            mViewHolder = holder;
            mFromX = fromX;
            mFromY = fromY;
            mToY = toY;
            mToX = toX;
        }
    }

    /**
     * One recorded change. The holder fields stay mutable so that ending one side can set it to
     * null while the other side keeps running. The coordinates give the old view's slide distance
     * in startOldViewAnim.
     */
    private static class ChangeInfo {
        private RecyclerView.ViewHolder mOldViewHolder;

        private RecyclerView.ViewHolder mNewViewHolder;

        private int mFromX;

        private int mFromY;

        private int mToX;

        private int mToY;

        private ChangeInfo(RecyclerView.ViewHolder oldViewHolder, RecyclerView.ViewHolder newViewHolder) {
            mOldViewHolder = oldViewHolder;
            mNewViewHolder = newViewHolder;
        }

        /**
         * Setters return this, so animateChange can build a ChangeInfo in one chained expression.
         */
        private ChangeInfo setFromX(int fromX) {
            mFromX = fromX;
            return this;
        }

        private ChangeInfo setFromY(int fromY) {
            mFromY = fromY;
            return this;
        }

        private ChangeInfo setToX(int toX) {
            mToX = toX;
            return this;
        }

        private ChangeInfo setToY(int toY) {
            mToY = toY;
            return this;
        }
    }

}
