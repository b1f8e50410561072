/*
 * Builds the animator sets that carry a view across the launcher's drag layer into a
 * form-combination slot. Each set moves the view's top-left corner linearly from one rect to
 * another while scaling it about that corner by the ratio of the two rects' sizes. The static
 * getMoveAnimator path animates one view and swaps visibility with a destination view. The drop
 * path runs a position animator and a scale animator together; two frames in, it overlays a bitmap
 * snapshot of the destination that fades in beneath the fading drag view. A Result holder lets the
 * update listeners pick up that snapshot once it exists, so both views follow the same coordinates
 * and scale, and views placed in the drag layer for the animation are removed from it as the
 * animations finish.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.huawei.android.launcher.AnimationImageView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 转场移动动画
 */
public class FormCombinationMoveAnimation {
    private static final String TAG = "FormCombinationMoveAnimation";

    /**
     * Duration in milliseconds of the position and scale animators built for the drop path;
     * getMoveAnimator does not use it.
     */
    private int mDuration;

    /**
     * Total span from which playFormAnim subtracts its two-frame delay to time the snapshot
     * fade-in and the drag-view fade-out.
     */
    private int mAlphaDuration;

    public FormCombinationMoveAnimation(int duration, int alphaDuration) {
        mDuration = duration;
        mAlphaDuration = alphaDuration;
    }

    /**
     * Move Animation
     *
     * @param animateView animation View
     * @param dstView destination view
     * @param srcDstViewRect source rect & destination Rect
     * @param finish run when the animation ends
     * @return AnimatorSet
     */
    public static AnimatorSet getMoveAnimator(View animateView, View dstView, Pair<Rect, Rect> srcDstViewRect,
                                              Runnable finish) {
        // Any null argument yields null instead of an animator, so callers must check the result
        // before starting it.
        if (animateView == null || dstView == null || srcDstViewRect == null) {
            return null;
        }

        Rect from = srcDstViewRect.first;
        Rect to = srcDstViewRect.second;

        // Collects the X, Y and scale animators, which run in parallel; no duration or
        // interpolator is set on them here.
        final List<Animator> outAnims = new ArrayList<Animator>(8);

        addTransViewTransAnim(animateView, from, to, outAnims);

        addScaleInAnim(animateView, from, to, outAnims);

        AnimatorSet set = AnimationManager.createInterruptAnimSet(8, AnimationManager.InterruptType.END);
        set.playTogether(outAnims);

        // The listener hides dstView when the set starts. On end it removes animateView from the
        // drag layer and then shows dstView, so the moving copy and the real view are not both
        // visible while the set runs.
        set.addListener(getAnimatorListener(animateView, dstView, finish));

        return set;
    }

    /**
     * Builds, without starting, the drop animation for dropViews.first. Over mDuration it moves
     * the view from the top-left of from to the top-left of to and scales it by the size ratio of
     * the two rects. On end it removes any snapshot recorded in the shared Result and then runs
     * function. A task posted two frames later checks the set: if it is running, playFormAnim
     * cross-fades a snapshot under the drag view; otherwise the drag view is removed. The caller
     * must therefore start the set within those two frames for the cross-fade to happen. Returns
     * null if there is no launcher or if dropViews, from or to is null.
     */
    public AnimatorSet generateDropAbilityAnimation(Pair<View, AbilityFormHostView> dropViews, Rect from, Rect to,
                                                       int dIndex, Runnable function) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        if (dropViews == null || from == null || to == null) {
            return null;
        }

        // 通过一个AnimatorList 协同执行一组动画，并且在playTogether中立即执行
        final View dragView = dropViews.first;
        final AbilityFormHostView formCombinationView = dropViews.second;

        // Holds the snapshot created later by playFormAnim. It stays null until then, so at first
        // the position and scale listeners move only the drag view.
        Result<View> targetTmpViewResult = new Result<>();

        Logger.info(TAG, "dropAnimForAbility toRect:" + to + " fromRect:" + from + " destView:" + formCombinationView);
        // 把dragEntry移到对应的位置
        Animator position = getToPositionAnimator(dragView, formCombinationView, targetTmpViewResult,
                new int[]{from.left, from.top}, new int[]{to.left, to.top});

        // 缩放动画
        Animator scale = getToScaleAnimator(dragView, from, to, targetTmpViewResult);

        final AnimatorSet set = AnimationManager.createInterruptAnimSet(2, AnimationManager.InterruptType.END);
        set.playTogether(position, scale);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the snapshot is removed here; the drag view leaves the drag layer through
                // its fade-out animator's end listener or through the delayed task's else branch.
                View view = targetTmpViewResult.getValue();
                if (view != null) {
                    Optional.ofNullable(Launcher.getLauncher())
                            .map(Launcher::getDragLayer)
                            .ifPresent(layer -> layer.removeView(view));
                    targetTmpViewResult.setValue(null);
                }
                if (function != null) {
                    function.run();
                }
            }
        });

        // Two display frames, for example 2 x 16 = 32 ms if getSingleFrameMs returns 16. The same
        // value is subtracted from the fade timing in playFormAnim.
        long delay = DefaultDisplay.getSingleFrameMs(launcher) * 2L;
        Handler handler = Executors.MAIN_EXECUTOR.getHandler();
        handler.postDelayed(()->{
                // 动画仍在执行时播放落位动效，否则直接移除拖拽图标
                if (set.isRunning()) {
                    // The snapshot is placed at from, not at the drag view's current position; the
                    // next position update moves both views to the same interpolated point.
                    View animView = playFormAnim(formCombinationView, dragView, from, dIndex, delay);
                    targetTmpViewResult.setValue(animView);
                } else {
                    Optional.ofNullable(Launcher.getLauncher())
                            .map(Launcher::getDragLayer)
                            .ifPresent(layer -> layer.removeView(dragView));
                }
            }, delay);

        return set;
    }

    /**
     * 落位动效
     *
     * @param formCombinationView 落位的FormCombination容器
     * @param dragView 拖拽的图标
     * @param from 拖拽图标初始位置(dragEntry的bitmap的左上角起始位置)
     * @param dIndex 最终放置的index
     * @param delay 延时delay
     * @return View
     */
    private View playFormAnim(AbilityFormHostView formCombinationView, View dragView, Rect from, int dIndex,
                                  long delay) {
        Launcher launcher = Launcher.getLauncher();
        // Passing dragView inserts the snapshot just below the drag view in the drag layer, so the
        // drag view stays on top while it fades out. If there is no bitmap the result is null, and
        // the helpers below then do nothing with it.
        View childAnimView = createChildAnimateView(launcher, formCombinationView, dIndex, dragView).orElse(null);
        setupAnimateView(from, childAnimView);
        AnimatorSet formAnimatorSet = AnimationManager.createInterruptAnimSet(2, AnimationManager.InterruptType.END);
        // Worked timing with mAlphaDuration 250 and delay 32: formAlphaStartDelay is 218. The drag
        // view waits 76 ms (218 x 0.35, truncated) and then fades out over 141 ms (218 x 0.65,
        // truncated), ending at 217 ms. The snapshot fades in over 218 ms.
        long formAlphaStartDelay = mAlphaDuration - delay;
        long dragViewAlphaDuration = (long) (formAlphaStartDelay * 0.65f);
        long childViewAlphaDuration = (long) (formAlphaStartDelay * 0.35f);
        Animator dragViewAlphaAnimator = getFadeOutAnimator(dragView, dragViewAlphaDuration, childViewAlphaDuration);
        formAnimatorSet.play(dragViewAlphaAnimator);
        // The two play calls add independent animators that start together. The snapshot reaches
        // full opacity at 35% of its run, about 76 ms in the example above, which is when the drag
        // view begins to fade.
        formAnimatorSet.play(getFadeInAnimator(childAnimView, formAlphaStartDelay));
        formAnimatorSet.start();
        return childAnimView;
    }

    /**
     * Places the snapshot at the start point, invisible, with pivots at its top-left so that
     * scaling keeps that corner at the animated X and Y, like the drag view. A null view is
     * ignored.
     */
    private static void setupAnimateView(Rect from, View childAnimView) {
        if (childAnimView == null) {
            return;
        }
        childAnimView.setX(from.left);
        childAnimView.setY(from.top);
        childAnimView.setAlpha(0f);
        childAnimView.setPivotX(0f);
        childAnimView.setPivotY(0f);
    }

    /**
     * Drives alpha from the animated fraction rather than the animated value. With a null view the
     * animator is returned unconfigured, so playing it changes nothing.
     */
    private static Animator getFadeInAnimator(View alphaView, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (alphaView == null) {
            return valueAnimator;
        }
        valueAnimator.setInterpolator(Curves.LINEAR);
        valueAnimator.setDuration(duration);
        final float alphaEnd = 0.35f;
        valueAnimator.addUpdateListener(animation -> {
            // Alpha reaches 1 at fraction 0.35 and holds there: fraction 0.1 gives about 0.29, and
            // fraction 0.5 gives min(1, 1.43) = 1.
            alphaView.setAlpha(Math.min(1f, animation.getAnimatedFraction() / alphaEnd));
        });
        return valueAnimator;
    }

    /**
     * 透明度渐变动画
     *
     * @param alphaView alphaView
     * @param duration duration
     * @param startDelay startDelay
     * @return ValueAnimator
     */
    private static Animator getFadeOutAnimator(View alphaView, long duration, long startDelay) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        if (alphaView == null) {
            return valueAnimator;
        }
        valueAnimator.setInterpolator(Curves.LINEAR);
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.addUpdateListener(animation -> alphaView.setAlpha((float) animation.getAnimatedValue()));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the faded view from the drag layer at the end is how the drag view
                // leaves it in the drop path.
                Launcher.getLauncher().getDragLayer().removeView(alphaView);
            }
        });
        return valueAnimator;
    }

    /**
     * Moves the drag view's top-left corner from formFrom to formTo over mDuration and keeps any
     * snapshot on the same coordinates. With a null view or container it returns an unconfigured
     * animator.
     */
    private Animator getToPositionAnimator(View dragView, View formCombinationView, Result<View> targetTmpViewResult,
                                           int[] formFrom, int[] formTo) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (dragView == null || formCombinationView == null) {
            return valueAnimator;
        }
        valueAnimator.setDuration(mDuration);
        valueAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            // Linear mix truncated toward zero: from (100, 200) to (300, 400) at value 0.5 gives
            // (200, 300).
            int newX = (int) ((1 - value) * formFrom[0] + value * formTo[0]);
            int newY = (int) ((1 - value) * formFrom[1] + value * formTo[1]);
            dragView.setX(newX);
            dragView.setY(newY);
            // 如果执行了playFormAnim，移动的过程中同步设置view坐标
            View tmpView = targetTmpViewResult.getValue();
            if (tmpView != null) {
                tmpView.setX(newX);
                tmpView.setY(newY);
            }
            // Invalidating the drag layer makes it redraw its children at their new positions on
            // each frame.
            if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
                Launcher.getLauncher().getDragLayer().invalidate();
            }
        });
        // 完全到位时，显示放置的目标view
        valueAnimator.addListener(new ToPositionAnimatorListenerAdapter(formCombinationView));
        return valueAnimator;
    }

    /**
     * Scales the drag view about its top-left corner over mDuration by the ratio of to to from.
     * For example, from 200 x 100 to 100 x 50 gives 0.5 on both axes, so a drag view at scale 1.2
     * shrinks to 0.6. The pivots are set at build time, so the view changes even if the animator
     * never starts.
     */
    private Animator getToScaleAnimator(View dragView, Rect from, Rect to, Result<View> targetTmpViewResult) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(mDuration);
        dragView.setPivotX(0f);
        dragView.setPivotY(0f);
        // to的大小 / from的大小
        final float[] scalePair = new float[]{(float) to.width() / from.width(), (float) to.height() / from.height()};
        // view开始和结束的缩放
        final float[] dragViewScaleStart = new float[2];
        final float[] dragViewScaleEnd = new float[2];
        // 根据scalePair算出dragView开始和结束的缩放
        initDragViewScale(dragViewScaleStart, dragViewScaleEnd, scalePair, dragView);
        // The snapshot's start and end scales stay zero until its first frame; zero in
        // tmpViewScaleStart[0] marks them as not yet computed.
        final float[] tmpViewScaleStart = new float[2];
        final float[] tmpViewScaleEnd = new float[2];
        FloatEvaluator floatEvaluator = new FloatEvaluator();
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // view按动画缩放
            dragView.setScaleX(floatEvaluator.evaluate(value, dragViewScaleStart[0], dragViewScaleEnd[0]));
            dragView.setScaleY(floatEvaluator.evaluate(value, dragViewScaleStart[1], dragViewScaleEnd[1]));
            // 如果执行了playFormAnim，移动的过程中同步设置viewScale
            View tempView = targetTmpViewResult.getValue();
            if (tempView != null) {
                // The snapshot's scales are computed only once, because later frames change the
                // snapshot's own scale, which would otherwise feed back into the calculation.
                if (tmpViewScaleStart[0] == 0) {
                    // 根据tmpViewScaleStart/tmpViewScaleEnd算出临时View开始和结束的缩放
                    initTempViewScale(tmpViewScaleStart, tmpViewScaleEnd, scalePair, tempView);
                }
                // tempView按动画缩放
                tempView.setScaleX(floatEvaluator.evaluate(value, tmpViewScaleStart[0], tmpViewScaleEnd[0]));
                // The snapshot is set straight to the value for the current progress, so it may
                // jump on its first frame: with start 2, end 1 and value 0.4 it gets 1.6.
                tempView.setScaleY(floatEvaluator.evaluate(value, tmpViewScaleStart[1], tmpViewScaleEnd[1]));
            }
        });
        return valueAnimator;
    }

    /**
     * 从view当前缩放到目标缩放
     *   scaleStart和scaleEnd即为view缩放的开始和结束缩放大小
     *
     * @param scaleStart 默认缩放开始
     * @param scaleEnd 默认缩放结束
     * @param scalePair scale对
     * @param view 生成Bitmap的view
     */
    private static void initDragViewScale(float[] scaleStart, float[] scaleEnd, float[] scalePair, View view) {
        // Start is the view's current scale and end is that scale times the ratio, so a view at
        // 1.2 with a ratio of 0.5 ends at 0.6.
        scaleStart[0] = view.getScaleX();
        scaleStart[1] = view.getScaleY();
        scaleEnd[0] = scalePair[0] * view.getScaleX();
        scaleEnd[1] = scalePair[1] * view.getScaleY();
    }

    /**
     * 从拖拽生成tempView缩放到系统默认view的缩放
     *   tmpScaleStart和tmpScaleEnd即为临时view缩放的开始和结束缩放大小
     *
     * @param scaleStart 默认缩放开始
     * @param scaleEnd 默认缩放结束
     * @param scalePair scale对
     * @param view 生成Bitmap的view
     */
    private static void initTempViewScale(float[] scaleStart, float[] scaleEnd, float[] scalePair, View view) {
        // The snapshot's current scale becomes the end value, and the start is that scale divided
        // by the ratio. With scale 1 and ratio 0.5 it animates from 2 down to 1 and finishes at
        // its own size.
        scaleStart[0] = view.getScaleX() / scalePair[0];
        scaleStart[1] = view.getScaleY() / scalePair[1];
        scaleEnd[0] = view.getScaleX();
        scaleEnd[1] = view.getScaleY();
    }

    /**
     * Animates the X and Y properties, which include translation, from the top-left of from to the
     * top-left of to.
     */
    private static void addTransViewTransAnim(View animateView, Rect from, Rect to, List<Animator> outAnims) {
        Animator animateViewX = ObjectAnimator.ofFloat(animateView, View.X, from.left, to.left);
        outAnims.add(animateViewX);
        Animator animateViewY = ObjectAnimator.ofFloat(animateView, View.Y, from.top, to.top);
        outAnims.add(animateViewY);
    }

    /**
     * 缩放的动画，这个动画按照从左上角进行缩放，因此在设置动画时应该把pivotX/pivotY设置为 0f
     *
     * @param animateView 执行动画的view
     * @param from 原始移动前的配置
     * @param to 移动到目标的配置
     * @param outAnims 待执行的动画
     */
    private static void addScaleInAnim(View animateView, Rect from, Rect to, List<Animator> outAnims) {
        // Zero pivots keep the top-left corner fixed, so the X and Y animators alone decide where
        // the scaled view sits.
        animateView.setPivotX(0f);
        animateView.setPivotY(0f);
        // Unlike initDragViewScale, the target scale here is the size ratio itself, not the ratio
        // times the current scale. Going from 200 wide to 100 wide ends at 0.5 whatever scale the
        // view started at.
        final float toScaleX = (float) to.width() / from.width();
        final float toScaleY = (float) to.height() / from.height();
        final float scaleFromX = animateView.getScaleX();
        final float scaleFromY = animateView.getScaleY();
        Logger.info(TAG, "addScaleInAnim: scale from=(" + scaleFromX + ", " + scaleFromY + "), to=(" + toScaleX + ", "
                + toScaleY + ")");

        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        scaleAnimator.addUpdateListener(valueAnimator -> {
            float scaleProgress = (Float) valueAnimator.getAnimatedValue();
            float currentScaleX = getCurrentValue(scaleProgress, scaleFromX, toScaleX);
            float currentScaleY = getCurrentValue(scaleProgress, scaleFromY, toScaleY);
            animateView.setScaleX(currentScaleX);
            animateView.setScaleY(currentScaleY);
            animateView.invalidate();
        });
        outAnims.add(scaleAnimator);
    }

    private static AnimatorListenerAdapter getAnimatorListener(View animateView, View dstView, Runnable finish) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // dstView set invisible when animation start
                dstView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the launcher or its drag layer is absent, the view is not removed, but
                // dstView is still shown and finish still runs.
                ViewGroup dragLayer = Optional.ofNullable(Launcher.getLauncher())
                        .map(Launcher::getDragLayer)
                        .orElse(null);
                if (dragLayer != null) {
                    dragLayer.removeView(animateView);
                }
                dstView.setVisibility(View.VISIBLE);
                if (finish != null) {
                    finish.run();
                }
            }
        };
    }

    /**
     * Snapshot variant without a drag view, so the new view is appended on top of the drag layer's
     * children.
     */
    public static Optional<View> createChildAnimateView(Context context, View view, int childIndex) {
        return createChildAnimateView(context, view, childIndex, null);
    }

    private static Optional<View> createChildAnimateView(Context context, View view, int childIndex, View dragView) {
        int[] location = new int[2];
        Optional<Bitmap> bitmap = Optional.empty();
        final int[] offset = new int[2];
        // scale is the factor returned by getLocationInDragLayer for view. It multiplies the
        // shortcut paddings below and becomes the snapshot's scale.
        float scale = Launcher.getLauncher().getDragLayer().getLocationInDragLayer(view, offset);

        // For a shortcut, the screen location is shifted by the horizontal and centering paddings
        // that FormCombinationLayoutUtils gives for childIndex, each multiplied by scale.
        if (view instanceof BubbleTextView) {
            BubbleTextView child = (BubbleTextView) view;
            bitmap = child.getViewBitmap();
            child.getLocationOnScreen(location);
            location[0] += FormCombinationLayoutUtils.calcShortcutViewPaddingForHorizontal(childIndex) * scale;
            location[1] += FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(context, childIndex) * scale;
        }
        // For a form host, the host's own bitmap is used, positioned at its content view's screen
        // location.
        if (view instanceof AbilityFormHostView) {
            AbilityFormHostView child = (AbilityFormHostView) view;
            bitmap = child.getViewBitmap();
            child.getContentView().getLocationOnScreen(location);
        }
        if (view instanceof ImageButton) {
            bitmap = Optional.ofNullable(Utilities.getViewBitmap(view));
            view.getLocationOnScreen(location);
        }

        // A view of any other type, or one that yields no bitmap, produces no snapshot.
        if (!bitmap.isPresent()) {
            return Optional.empty();
        }

        return createAnimView(context, location, bitmap.get(), scale, dragView);
    }

    /**
     * Wraps bitmap in an image view at location with the given scale and adds it to the drag
     * layer, sized to the bitmap. Returns empty for a null context or bitmap, a location that is
     * not two long, or no drag layer.
     */
    public static Optional<View> createAnimView(Context context, int[] location, Bitmap bitmap, float scale,
                                               View dragView) {
        if (context == null || location == null || location.length != 2 || bitmap == null) {
            return Optional.empty();
        }

        final BitmapDrawable d = new BitmapDrawable(bitmap);
        AnimationImageView animView = new AnimationImageView(Launcher.getLauncher());
        animView.setImageDrawable(d);
        // In RTL layouts X is taken modulo the display width; for example, 1500 with a 1080-pixel
        // width gives 420. In LTR it is used as is.
        animView.setX(RtlUtil.isRtl(context.getResources())
                ? location[0] % Launcher.getLauncher().getResources().getDisplayMetrics().widthPixels
                : location[0]);
        animView.setY(location[1]);
        animView.setScaleX(scale);
        animView.setScaleY(scale);

        ViewGroup parent = Optional.of(Launcher.getLauncher())
                .map(Launcher::getDragLayer)
                .orElse(null);

        if (parent == null) {
            return Optional.empty();
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // Inserting at the drag view's index puts the snapshot just below it in drawing order. An
        // index of -1, meaning no drag view or one not in the layer, appends the snapshot on top.
        int index = dragView != null ? parent.indexOfChild(dragView) : -1;
        parent.addView(animView, index, params);
        return Optional.of(animView);
    }

    /**
     * Linear interpolation: progress 0.25 from 1 to 0.5 gives 0.875.
     */
    private static float getCurrentValue(float progress, float from, float to) {
        return from + (to - from) * progress;
    }

    /**
     * 位移动画结束时恢复目标view的显示
     */
    private static class ToPositionAnimatorListenerAdapter extends AnimatorListenerAdapter {
        /**
         * View restored to full opacity and visibility when the position animator ends, whatever
         * state it had before.
         */
        private final View mCell;

        private ToPositionAnimatorListenerAdapter(View cell) {
            mCell = cell;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mCell.setAlpha(1f);
            mCell.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用于内部类和方法之间引用对象
     *
     * @param <T> T
     */
    static class Result<T> {
        /**
         * Written by the delayed drop task, cleared by the set's end listener and read by the
         * update listeners on every frame. A holder is needed because lambdas can capture only
         * effectively final locals.
         */
        private T value;

        private Result() {}

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
