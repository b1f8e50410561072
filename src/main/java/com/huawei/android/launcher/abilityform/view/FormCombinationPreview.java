/*
 * Shows a form combination's grid of items on the workspace as a FrameLayout whose only child is a
 * FormCombinationCellLayout, and passes grid, add, remove, blur and remove-icon calls on to that
 * inner layout. An animated template change runs in a fixed order: it snapshots the bare
 * background, each child and the visible area, then applies the change, and on the next pre-draw
 * of the cell layout plays every move, resize and ring animator together for 500 ms with a spring
 * interpolator. Touches record the raw ACTION_DOWN point in dispatchTouchEvent, and a click
 * anywhere on the preview is sent to the remove button under that point. mFormLayout is shared
 * state that drives the accessibility text, shortcut centering and the animation targets.
 */
package com.huawei.android.launcher.abilityform.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.core.view.OneShotPreDrawListener;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationMoveAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationWorkSpaceAnimController;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * FormCombinationPreview view of combination, which is added into workspace.
 */
public class FormCombinationPreview extends FrameLayout implements BlurBackground {
    private static final String TAG = "FormCombinationPreview ";

    /**
     * Created in the constructor and added as the only child; each grid, child and blur operation
     * of this view is carried out on it.
     */
    private final FormCombinationCellLayout mCellLayout;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN; dispatchTouchEvent overwrites the same
     * instance on every touch, and onClick reads it to find the tapped remove button.
     */
    private Point mDownRawPoint = new Point();

    /**
     * Layout type code of the form; it stays 0 until refreshGridSize or changeTemplate sets it,
     * and it feeds the content description, shortcut centering and the shortcut target positions.
     */
    private int mFormLayout;

    /**
     * Together with mPadLandSlideWidth, this margin is the extra width that getVisibleArea
     * subtracts or adds in pad landscape mode to shift the assumed centered position.
     */
    private int mPadLandMargin;

    private int mPadLandSlideWidth;

    public FormCombinationPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCombinationPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inner layout gets the same attrs and style as this view.
        mCellLayout = new FormCombinationCellLayout(context, attrs, defStyleAttr);
        addView(mCellLayout);
        // A click on the whole preview is never handled by itself; onClick sends it to a remove
        // button found at the stored down point.
        setOnClickListener(this::onClick);
        mPadLandMargin = getResources().getDimensionPixelSize(R.dimen.form_combination_landscape_drag_layout_margin);
        mPadLandSlideWidth = AbilityFormUtil.getPadLandFormCombinationSlideWidth(getContext());
    }

    /**
     * refresh the grid of FormCombinationCellLayout
     *
     * @param newInfo the grid of new size
     * @param layout new form layout type
     */
    void refreshGridSize(CellLayoutInfo newInfo, int layout) {
        // The layout is stored before setContentDes runs, because the description is read from
        // mFormLayout through getFormTypeDescription.
        mFormLayout = layout;
        addClickAnnounce();
        setContentDes();
        mCellLayout.refreshGridSize(newInfo);
    }

    /**
     * called when dragged view hover on the preview
     *
     * @param view child view
     * @param lp child layoutParams
     * @param isNeedAnima whether animation is required
     * @param lastParentView last parent of child view
     */
    boolean onItemAdd(View view, CellLayoutParams lp, boolean isNeedAnima, View lastParentView) {
        Logger.info(TAG, "onItemAdd view:" + view + " isNeedAnima:" + isNeedAnima + " layoutParams:" + lp);
        // The add animation only starts when both the caller asks for it and the cell layout
        // reports the view as added; the same flag is returned to the caller.
        boolean isAdded = mCellLayout.addViewToCellLayout(view, 0, -1, lp, true);
        if (isNeedAnima && isAdded) {
            // A new controller is built for each add and is given the view's previous parent, so
            // the animation can start from where the view was before.
            FormCombinationWorkSpaceAnimController workSpaceAnimController =
                new FormCombinationWorkSpaceAnimController(this, lastParentView, view, lp);
            workSpaceAnimController.startItemAddAnim();
        }
        return isAdded;
    }

    /**
     * remove a child item, with or without animation
     *
     * @param view child view of will be removed
     * @param dragItemInfo child item info
     * @param isAnimation need animation or not
     * @param endAction action end
     */
    public void onItemRemoved(View view, ItemInfo dragItemInfo, boolean isAnimation, Runnable endAction) {
        Logger.info(TAG, "onItemRemoved view:" + view + " isNeedAnima:" + isAnimation);
        mCellLayout.removeViewWithAnimation(view, isAnimation, endAction);
    }

    /**
     * get pre view occupied rect
     *
     * @return occupiedRect
     */
    Rect getPreviewOccupiedRect() {
        return mCellLayout.getPreviewOccupiedRect();
    }

    /**
     * change template based on the giving new CellLayoutInfo
     *
     * @param newCellLayoutInfo new CellLayoutInfo
     * @param enableAnimation whether enable change template animation
     * @param newLayout new layout type, like 1*2
     */
    void changeTemplate(CellLayoutInfo newCellLayoutInfo, boolean enableAnimation, int newLayout) {
        // The old layout is kept because the child snapshot views must be laid out the way they
        // looked before the change.
        int previousLayout = mFormLayout;
        // set the new layout before the content description is built from it
        mFormLayout = newLayout;
        setContentDes();

        if (enableAnimation) {
            // The real change is wrapped in a Runnable so that changeTemplateWithAnimation can
            // take its "before" snapshots first and run the change between them and the "after"
            // pass.
            changeTemplateWithAnimation(previousLayout,
                () -> doChangeTemplate(newCellLayoutInfo, true));
        } else {
            doChangeTemplate(newCellLayoutInfo, false);
        }
    }

    private void doChangeTemplate(CellLayoutInfo newCellLayoutInfo, boolean enableAnimation) {
        mCellLayout.changeTemplate(newCellLayoutInfo, enableAnimation);
        // Shortcut positions depend on mFormLayout, so they are centered again only after the cell
        // layout has taken the new grid.
        setViewCenterInCell();
    }

    /**
     * Draws a bitmap the size of this view that holds only the background (the blur layer, then
     * the drawable) and no children. It is empty when IconBitmapUtils gives no bitmap, for example
     * for a view with no size. With isUpdateBoundary the drawable's bounds are reset to the full
     * view before drawing, and this change stays on the drawable afterwards.
     */
    private Optional<Bitmap> getViewBitmapWithNoneContent(boolean isUpdateBoundary) {
        Bitmap bitmap = IconBitmapUtils.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888).orElse(null);
        if (bitmap == null) {
            return Optional.empty();
        }
        Canvas canvas = new Canvas(bitmap);
        Drawable background = mCellLayout.getBackground();
        if (background != null) {
            mCellLayout.drawBlurBackgroundIfNeeded(canvas);
            if (isUpdateBoundary) {
                background.setBounds(0, 0, getWidth(), getHeight());
            }
            Logger.info(TAG, "getViewBitmapWithNoneContent: " + background.getBounds());
            background.draw(canvas);
        }
        return Optional.of(bitmap);
    }

    private Optional<View> generateImageView(View parentLayer) {
        // A null parentLayer marks the "before" snapshot, drawn with the drawable's current
        // bounds; a non-null one marks the "after" snapshot, which resizes the bounds to the new
        // view size.
        Bitmap bitmap = getViewBitmapWithNoneContent(parentLayer != null).orElse(null);
        if (bitmap == null) {
            return Optional.empty();
        }
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // The snapshot is placed at this view's screen location with its current horizontal scale,
        // so it covers the real preview.
        return FormCombinationMoveAnimation.createAnimView(getContext(), location, bitmap, this.getScaleX(), parentLayer);
    }

    /**
     * Builds two cross-fading animators that both move from formRect to toRect. Each scale is
     * chosen so the drawn width and height match the other snapshot at the far end. Example:
     * formRect width 400 at scale 1 and toRect width 200 at scale 0.8 gives toScaleX = 200 * 0.8 /
     * 400 = 0.4 for the old view. The new view starts at 400 * 1 / 200 = 2 and ends at its own
     * 0.8.
     */
    private List<Animator> generateResizeAnimation(View fromImageView, View toImageView) {
        RectF formRect = getImageViewRect(fromImageView);
        RectF toRect = getImageViewRect(toImageView);
        float[] fromScale = new float[] { fromImageView.getScaleX(), fromImageView.getScaleY() };
        float[] toSourceScale = new float[] { toImageView.getScaleX(), toImageView.getScaleY() };

        float toScaleX = (toRect.width() * toSourceScale[0]) / formRect.width();
        float toScaleY = (toRect.height() * toSourceScale[1]) / formRect.height();
        float[] toScale = new float[] { toScaleX, toScaleY };

        // the duration of from form will occupy this ratio
        float fadeOutRatio = 0.4f;
        // the duration of to form will occupy the time behind this ratio
        float fadeInRatio = 0.6f;
        // The old snapshot shrinks or grows toward the new size while it fades out during the
        // first 40 percent of the progress.
        Animator formResize = getResizeAnimation(fromImageView, new Pair<>(formRect, toRect),
            new Pair<>(fromScale, toScale), getFadeOutFunction(fadeOutRatio));

        float fromScaleX = (formRect.width() * fromScale[0]) / toRect.width();
        float fromScaleY = (formRect.height() * fromScale[1]) / toRect.height();
        float[] fromScaleReverted = new float[] { fromScaleX, fromScaleY };
        // The new snapshot starts at a scale that makes it as large as the old one, and it fades
        // in during the last 40 percent.
        Animator toResize = getResizeAnimation(toImageView, new Pair<>(formRect, toRect),
            new Pair<>(fromScaleReverted, toSourceScale), getFadeInFunction(fadeInRatio));
        List<Animator> animators = new ArrayList<>(2);
        animators.add(formResize);
        animators.add(toResize);
        return animators;
    }

    /**
     * Alpha falls linearly from 1 at progress 0 to 0 at fadeOutRatio and stays 0 after that; with
     * ratio 0.4, progress 0.2 gives 1 - 0.2 / 0.4 = 0.5.
     */
    private Function<Float, Float> getFadeOutFunction(final float fadeOutRatio) {
        return (time) -> 1f - Math.min(time, fadeOutRatio) / fadeOutRatio;
    }

    /**
     * Alpha stays 0 until fadeInRatio, then rises linearly to 1 at progress 1; with ratio 0.6,
     * progress 0.8 gives (0.8 - 0.6) / 0.4 = 0.5.
     */
    private Function<Float, Float> getFadeInFunction(final float fadeInRatio) {
        return (time) -> (Math.max(time, fadeInRatio) - fadeInRatio) / (1 - fadeInRatio);
    }

    private Animator getResizeAnimation(final View imageView, Pair<RectF, RectF> rectInPair,
        Pair<float[], float[]> scalePair, final Function<Float, Float> alphaFunction) {
        // The pivot is set to the top-left corner so that scaling grows from the same corner that
        // setX and setY place, and the rect's origin stays fixed while the size changes.
        imageView.setPivotX(0f);
        imageView.setPivotY(0f);

        final RectF fromRect = rectInPair.first;
        final RectF toRect = rectInPair.second;

        final float[] fromScale = scalePair.first;
        final float[] toScale = scalePair.second;
        FloatEvaluator floatEvaluator = new FloatEvaluator();
        ValueAnimator resizeAnimation = ValueAnimator.ofFloat(0f, 1f);
        resizeAnimation.addUpdateListener((it) -> {
            float currentTime = (float) it.getAnimatedValue();
            // Position and scale are interpolated linearly with the animated value, which the
            // enclosing AnimatorSet's interpolator shapes.
            imageView.setX(floatEvaluator.evaluate(currentTime, fromRect.left, toRect.left));
            imageView.setY(floatEvaluator.evaluate(currentTime, fromRect.top, toRect.top));
            imageView.setScaleX(floatEvaluator.evaluate(currentTime, fromScale[0], toScale[0]));
            imageView.setScaleY(floatEvaluator.evaluate(currentTime, fromScale[1], toScale[1]));
            // update alpha by the given fade function
            if (WallpaperUtil.isUseRealtimeBlur()) {
                // With realtime blur the snapshots are kept fully transparent, so they move but
                // are never seen.
                imageView.setAlpha(0f);
            } else {
                imageView.setAlpha(alphaFunction.apply(currentTime));
            }
            // The drag layer is redrawn on every frame because the snapshot views are children of
            // it.
            Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getDragLayer).ifPresent(View::invalidate);
        });

        resizeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each snapshot removes itself from the drag layer at the end, so a snapshot
                // created for one animation does not outlive it.
                Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getDragLayer).ifPresent(dragLayer -> dragLayer.removeView(imageView));
            }
        });

        return resizeAnimation;
    }

    /**
     * The rect uses the layout-params size, not the measured size, and leaves out the view's
     * scale; the scale is handled separately through fromScale and toScale.
     */
    private RectF getImageViewRect(View imageView) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        float fromX = imageView.getX();
        float fromY = imageView.getY();
        return new RectF(fromX, fromY, fromX + lp.width, fromY + lp.height);
    }

    private void changeTemplateWithAnimation(int previousLayout, Runnable changeTemplate) {
        // 1. before change template, get the bitmap of parent layer
        Optional<View> beforeParentLayer = generateImageView(null);
        // 2. before change template, get all the children's representative view
        Map<ItemInfo, Pair<View, View>> viewPairInfo = getChildrenAnimateViews(previousLayout);
        // 3. before change template, get the visible area of preview
        Rect beforeVisibleArea = getVisibleArea();
        // execute change template
        changeTemplate.run();
        // 4. after change template, get the scaleX of preview view
        float afterScaleX = getScaleX();
        // 5. register a pre draw listener, to run animation after view is layout.
        OneShotPreDrawListener.add(
            mCellLayout, () -> {
                // This runs once, just before the cell layout's next draw, so the real children
                // already sit at their new positions when their targets are measured.
                List<Animator> animators = getChildrenAnimation(viewPairInfo);
                // The "after" snapshot is only created when a "before" one exists, so the two
                // resize animators always come as a pair.
                beforeParentLayer.flatMap(this::generateImageView).ifPresent(
                    viewAfter -> animators.addAll(generateResizeAnimation(beforeParentLayer.get(), viewAfter)));

                FormCombinationWorkspace formCombinationWorkspace = getFormWorkspace().orElse(null);
                if (formCombinationWorkspace != null) {
                    // The ring animation moves from the area the preview had before the change to
                    // its new area, and uses the scale before the pre-draw and the current scale
                    // to size the corner radius.
                    animators.add(generateResizeDrawingAnimation(formCombinationWorkspace, beforeVisibleArea,
                        getVisibleArea(), afterScaleX, getScaleX()));
                    animators.add(formCombinationWorkspace.getChangeTemplateAnimation(500));
                }

                AnimatorSet animatorSet = new AnimatorSet();
                // AnimatorSet.setDuration and setInterpolator apply to every child animator, so
                // each animator here runs for 500 ms with the same spring curve whatever it set on
                // its own.
                animatorSet.setDuration(500L);
                animatorSet.setInterpolator(new HwSpringInterpolator(1.3f, 1.5f));
                animatorSet.playTogether(animators);
                animatorSet.start();
            }
        );
    }

    private Optional<FormCombinationWorkspace> getFormWorkspace() {
        if (getParent() instanceof FormCombinationWorkspace) {
            return Optional.of((FormCombinationWorkspace) getParent());
        }
        return Optional.empty();
    }

    /**
     * Works out where the scaled preview is drawn in the workspace, assuming it is centered
     * horizontally; it is an empty Rect when the parent is not a FormCombinationWorkspace.
     * Example: workspace width 1000, no extra width, view width 800, scale 0.5 and inner left
     * padding 20 give left = (1000 - 400) / 2 - 20 * 0.5 = 290 and a width of 400.
     */
    private Rect getVisibleArea() {
        FormCombinationWorkspace workspace = getFormWorkspace().orElse(null);
        if (workspace == null) {
            return new Rect();
        }
        int extraWidth = 0;
        // In pad landscape mode the extra width moves the center by half of it, to the left in LTR
        // and to the right in RTL.
        if (AbilityFormUtil.isPadAndLandscape()) {
            extraWidth = mPadLandMargin + mPadLandSlideWidth;
        }
        float left;
        if (RtlUtil.isRtl(getResources())) {
            left = (workspace.getWidth() + extraWidth - getWidth() * getScaleX()) / 2
                - mCellLayout.getPaddingLeft() * (1 - getScaleX());
        } else {
            left = (workspace.getWidth() - extraWidth - getWidth() * getScaleX()) / 2
                - mCellLayout.getPaddingLeft() * (1 - getScaleX());
        }
        // The top is the unscaled layout top, while the width and height are multiplied by the
        // current scale.
        float top = getTop();
        float formWidth = getWidth() * getScaleX();
        float formHeight = getHeight() * getScaleY();
        return new Rect((int) left, (int) top, (int) (left + formWidth), (int) (top + formHeight));
    }

    /**
     * On each frame this interpolates the ring rect from src to dest and the corner radius from
     * originScale * radius to scale * radius. The background paint is sampled at the rect's
     * top-left corner and handed to the workspace ring drawing. The preview is hidden while it
     * runs, so the ring drawn by the workspace takes its place, and it is shown again and the ring
     * stopped at the end.
     */
    private Animator generateResizeDrawingAnimation(FormCombinationWorkspace formCombinationWorkspace, Rect src,
        Rect dest, float originScale, float scale) {
        Logger.info(TAG, "resizeAnimation: src=" + getRectInfo(src) + ", dest=" + getRectInfo(dest) +
            ", originScale=" + originScale + ", scale=" + scale);
        ValueAnimator resizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        resizeAnimator.setDuration(500L);
        RectEvaluator rectEvaluator = new RectEvaluator();
        FloatEvaluator floatEvaluator = new FloatEvaluator();
        float radius = getResources().getDimension(R.dimen.form_combination_background_radius);
        Paint paint = getPaint();
        // This array is reused on every frame and only carries the rect's top-left corner to
        // getBackgroundPaint.
        int[] location = new int[2];
        resizeAnimator.addUpdateListener((animation) -> {
            float time = animation.getAnimatedFraction();
            Rect changeAreaRect = rectEvaluator.evaluate(time, src, dest);
            location[0] = changeAreaRect.left;
            location[1] = changeAreaRect.top;
            Paint backgroundPaint = mCellLayout.getBackgroundPaint(location);
            formCombinationWorkspace.updateRingPaint(paint, backgroundPaint);
            formCombinationWorkspace.updateRingRect(changeAreaRect,
                floatEvaluator.evaluate(time, originScale, scale) * radius);
        });
        resizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(VISIBLE);
                super.onAnimationEnd(animation);
                formCombinationWorkspace.stopRingDrawing();
            }
        });
        return resizeAnimator;
    }

    /**
     * A filled paint with zero stroke width, whose color depends on whether realtime blur is in
     * use.
     */
    private Paint getPaint() {
        Paint paint = new Paint();
        if (WallpaperUtil.isUseRealtimeBlur()) {
            paint.setColor(getResources().getColor(R.color.form_combination_view_bg_blur_color));
        } else {
            paint.setColor(getResources().getColor(R.color.form_combination_view_bg_color));
        }
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Makes snapshot views of each wrapped child's content and of its remove button, laid out for
     * the given old layout and keyed by ItemInfo so that they can be matched to the real views
     * after the change. Children that are not PreviewItemWrapperView are skipped, and an entry is
     * kept only when both snapshots were created.
     */
    Map<ItemInfo, Pair<View, View>> getChildrenAnimateViews(int oldFormLayout) {
        Map<ItemInfo, View> childrenMap = mCellLayout.getAllChildren();
        Map<ItemInfo, Pair<View, View>> viewPairInfo = new HashMap<>(childrenMap.size());
        childrenMap.forEach((key, view) -> {
            if (!(view instanceof PreviewItemWrapperView)) {
                return;
            }
            PreviewItemWrapperView wrapperView = (PreviewItemWrapperView) view;
            View imageView = FormCombinationMoveAnimation.createChildAnimateView(getContext(),
                wrapperView.getChild(), oldFormLayout).orElse(null);
            View deleteImage = FormCombinationMoveAnimation.createChildAnimateView(getContext(),
                wrapperView.getRemoveButton(), oldFormLayout).orElse(null);
            if (imageView != null && deleteImage != null) {
                viewPairInfo.put(key, new Pair<>(imageView, deleteImage));
            }
        });
        return viewPairInfo;
    }

    /**
     * Matches each snapshot pair to the child that now holds the same ItemInfo, skipping keys
     * whose view is gone or whose view or params are of another type. The real view is hidden, and
     * the content animator shows it again when it ends. The list gets up to two animators per
     * entry: one for the content and one for the remove button.
     */
    private List<Animator> getChildrenAnimation(Map<ItemInfo, Pair<View, View>> viewPairInfo) {
        Map<ItemInfo, View> childrenMap = mCellLayout.getAllChildren();
        CellViewContainer cellViewContainer = mCellLayout.getCellViewContainer();
        List<Animator> list = new ArrayList<>(viewPairInfo.size() * 2);
        FormCombinationMoveAnimation animation = new FormCombinationMoveAnimation(500, 150);
        for (Map.Entry<ItemInfo, Pair<View, View>> entry : viewPairInfo.entrySet()) {
            ItemInfo key = entry.getKey();
            Pair<View, View> value = entry.getValue();
            View realView = childrenMap.get(key);
            if (realView == null) {
                continue;
            }
            ViewGroup.LayoutParams params = realView.getLayoutParams();
            if (!(params instanceof CellLayoutParams) || !(realView instanceof PreviewItemWrapperView)) {
                continue;
            }
            realView.setVisibility(INVISIBLE);
            // 1.move up the child first
            View animImageView = value.first;
            PreviewItemWrapperView wrapperView = (PreviewItemWrapperView) realView;
            View realChild = wrapperView.getChild();
            AnimatorSet childAnimator = null;
            if (realChild instanceof BubbleTextView) {
                // For a shortcut the start rect uses the snapshot's unscaled measured size.
                Rect animChildRect = new Rect((int) animImageView.getX(), (int) animImageView.getY(),
                    (int) (animImageView.getX() + animImageView.getMeasuredWidth()),
                    (int) (animImageView.getY() + animImageView.getMeasuredHeight()));
                // The target is worked out from the real shortcut's place in the drag layer, so it
                // already reflects the new template.
                Rect targetChildRect = getTargetRectForShortcut(animImageView, realChild);
                childAnimator = FormCombinationMoveAnimation.getMoveAnimator(animImageView,
                    realChild,
                    new Pair<>(animChildRect, targetChildRect),
                    () -> realView.setVisibility(VISIBLE));
            }

            if (realChild instanceof AbilityFormHostView) {
                // For an ability form the start rect includes the snapshot's own scale, because
                // that snapshot may be drawn scaled.
                Rect animAbilityRect = new Rect((int) animImageView.getX(), (int) animImageView.getY(),
                    (int) (animImageView.getX() + animImageView.getMeasuredWidth() * animImageView.getScaleX()),
                    (int) (animImageView.getY() + animImageView.getMeasuredHeight() * animImageView.getScaleY()));
                Rect targetRect = getTargetRectForAbility(cellViewContainer, realChild, (CellLayoutParams) params);
                childAnimator = animation.generateDropAbilityAnimation(new Pair<>(
                    animImageView, (AbilityFormHostView) realChild),
                    animAbilityRect,
                    targetRect, mFormLayout,
                    () -> realView.setVisibility(VISIBLE));
            }

            if (childAnimator != null) {
                list.add(childAnimator);
            }

            // 2. move the remove cross icon
            AnimatorSet removeDeleteAnimator = generateMoveAnimation(cellViewContainer, value.second,
                wrapperView.getRemoveButton(), (CellLayoutParams) params);
            list.add(removeDeleteAnimator);
        }
        return list;
    }

    /**
     * Moves the remove-button snapshot from its current measured rect to the real button's target
     * rect; no end action is needed because the wrapper is shown again by the content animator.
     */
    private AnimatorSet generateMoveAnimation(CellViewContainer cellViewContainer, View animImageView, View realView,
                                              CellLayoutParams params) {
        Rect deleteRect = new Rect((int) animImageView.getX(), (int) animImageView.getY(),
            (int) (animImageView.getX() + animImageView.getMeasuredWidth()),
            (int) (animImageView.getY() + animImageView.getMeasuredHeight()));
        Rect targetRect = getTargetRectForRemoveButton(cellViewContainer, realView, params);
        return FormCombinationMoveAnimation.getMoveAnimator(animImageView, realView,
            new Pair<>(deleteRect, targetRect), null);
    }

    /**
     * Formats a rect for the log with its size appended, for example "Rect(0, 0 - 100, 50)
     * size=100*50".
     */
    private static String getRectInfo(Rect r) {
        return r + " size=" + r.width() + "*" + r.height();
    }

    /**
     * The origin of pointerPadding starts at (0, 0) and is passed to the drag layer's
     * getDescendantCoordRelativeToSelf together with the shortcut view; the returned scale sizes
     * the rect and is also passed to calculateTargetPosition.
     */
    private Rect getTargetRectForShortcut(View animView, View shortcutView) {
        int[] pointerPadding = new int[2];
        Launcher launcher = Launcher.getLauncher();
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(shortcutView, pointerPadding);
        // 2. calculate padding plus view's left and top, then plus current preview's width and height.
        int[] toOffsetPair = calculateTargetPosition(pointerPadding, getFormLayout(), scale);
        float widthRight = animView.getMeasuredWidth() * scale;
        float heightBottom = animView.getMeasuredHeight() * scale;
        return new Rect(toOffsetPair[0], toOffsetPair[1], (int) (toOffsetPair[0] + widthRight),
            (int) (toOffsetPair[1] + heightBottom));
    }

    /**
     * Adds the layout's horizontal and vertical centering paddings, multiplied by scale, to the
     * given point and returns them in a new array. Example: point (100, 200), paddings 10 and 30,
     * scale 0.5 give (105, 215); each scaled padding is truncated to an int.
     */
    private static int[] calculateTargetPosition(int[] toPair, int oldFormLayout, float scale) {
        int[] padding = new int[2];
        int verticalCenterPadding = FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(
            Launcher.getLauncher(), oldFormLayout);
        int horizontalPadding = FormCombinationLayoutUtils.calcShortcutViewPaddingForHorizontal(
            oldFormLayout);
        padding[0] = toPair[0] + (int) (horizontalPadding * scale);
        padding[1] = toPair[1] + (int) (verticalCenterPadding * scale);
        return padding;
    }

    /**
     * The cell position, offset for the view's own scale, is given to the drag layer's
     * getDescendantCoordRelativeToSelf with the cell container, and the resulting toPair and scale
     * give the rect's origin and size.
     */
    private Rect getTargetRectForAbility(CellViewContainer cellViewContainer, View abilityView,
                                         CellLayoutParams cellLayoutParams) {
        // 1. calculate the starting position of the view in drop
        int[] toPair = getCoordinates(abilityView, cellLayoutParams, abilityView.getScaleX());
        // 2. calculate padding plus view's left and top, then plus current preview's width and height.
        Launcher launcher = Launcher.getLauncher();
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(cellViewContainer, toPair);
        float widthRight = abilityView.getMeasuredWidth() * scale;
        float heightBottom = abilityView.getMeasuredHeight() * scale;
        return new Rect(toPair[0], toPair[1], (int) (toPair[0] + widthRight), (int) (toPair[1] + heightBottom));
    }

    /**
     * Works like the ability target, but also adds the button's left and top inside its wrapper
     * before converting, so the rect lands on the button and not on the cell's corner.
     */
    private Rect getTargetRectForRemoveButton(CellViewContainer cellViewContainer, View removeButton,
        CellLayoutParams cellLayoutParams) {
        // 1. calculate the starting position of the view in drop
        int[] toPair = getCoordinates(removeButton, cellLayoutParams, removeButton.getScaleX());
        // 2. calculate padding plus view's left and top, then plus current preview's width and height.
        toPair[0] += removeButton.getLeft();
        toPair[1] += removeButton.getTop();
        Launcher launcher = Launcher.getLauncher();
        float scale = launcher.getDragLayer().getDescendantCoordRelativeToSelf(cellViewContainer, toPair);
        float widthRight = removeButton.getMeasuredWidth() * scale;
        float heightBottom = removeButton.getMeasuredHeight() * scale;
        return new Rect(toPair[0], toPair[1], (int) (toPair[0] + widthRight), (int) (toPair[1] + heightBottom));
    }

    /**
     * Moves the cell origin inward by half of the space that a scaled view leaves empty. Example:
     * width 100 at scale 0.8 adds 100 * 0.2 / 2 = 10, while scale 1 adds nothing.
     */
    private int[] getCoordinates(View view, CellLayoutParams cellLayoutParams, float scale) {
        int[] toPair = new int[2];
        // center horizontally in cell,move the x of dragView to the left side of the cell area.
        toPair[0] = cellLayoutParams.getX() + (int) (view.getMeasuredWidth() * (1 - scale) / 2f);
        // center vertically in cell,move the y of dragView to the top of the cell area.
        toPair[1] = cellLayoutParams.getY() + (int) (view.getMeasuredHeight() * (1 - scale) / 2f);
        return toPair;
    }

    /**
     * Only wrappers whose child is a BubbleTextView tagged with a ShortcutInfo are centered again;
     * the centering is applied to the wrapper using the current mFormLayout.
     */
    private void setViewCenterInCell() {
        ViewGroup cellViewContainer = mCellLayout.getCellViewContainer();
        int childCount = cellViewContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View shortcutView = cellViewContainer.getChildAt(index);
            if (!(shortcutView instanceof PreviewItemWrapperView)) {
                continue;
            }
            PreviewItemWrapperView realViewWrapper = (PreviewItemWrapperView) shortcutView;
            View realView = realViewWrapper.getChild();
            if (!(realView instanceof BubbleTextView)) {
                continue;
            }
            Object tag = ((BubbleTextView) realView).getTag();
            if (tag instanceof ShortcutInfo) {
                ItemInfo itemInfo = (ItemInfo) tag;
                FormCombinationLayoutUtils.setViewCenterInParentCell(getContext(), mFormLayout, itemInfo, shortcutView);
            }
        }
    }

    /**
     * provide height value of the cell layout info taking padding into consideration.
     *
     * @return height size
     */
    int getPreviewAreaHeight() {
        // The padding of this outer view is added to the size the cell layout computes from its
        // grid info.
        return mCellLayout.getHeightFromCellLayoutInfo() + getPaddingTop() + getPaddingBottom();
    }

    /**
     * provide width value of the cell layout info taking padding into consideration.
     *
     * @return width size
     */
    int getPreviewAreaWidth() {
        // Same as the height: the cell layout's width from its grid info plus this view's left and
        // right padding.
        return mCellLayout.getWidthFromCellLayoutInfo() + getPaddingLeft() + getPaddingRight();
    }

    /**
     * get the top left point, where the vacant area with a given vacantSpan exists
     *
     * @param vacantSpan vacantSpan which sepcifies the vacant area
     * @return the top left point
     */
    Point getVacantArea(Spans vacantSpan) {
        return mCellLayout.getVacantArea(vacantSpan);
    }

    /**
     * get the number of child in cellLayout
     *
     * @return the number of child
     */
    public int getChildCnt() {
        return mCellLayout.getCellChildCnt();
    }

    /**
     * Get app form type information
     *
     * @return Description of form type
     */
    public String getFormTypeDescription() {
        // The description depends on mFormLayout, so it is only right once a layout has been set.
        AbilityFormCalculator formCalculator = new AbilityFormCalculator(getContext(), mFormLayout);
        return AbilityFormUtil.getAppFormTypeDescription(getContext(), formCalculator);
    }

    /**
     * set accessibility of click announce
     */
    private void addClickAnnounce() {
        // Marks the accessibility node as clickable and gives it a click action.
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setClickable(true);
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        });
    }

    /**
     * set the content description to the view
     */
    private void setContentDes() {
        // Besides the click action, the node is reported as focusable and focused.
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setFocusable(true);
                info.setFocused(true);
                info.setClickable(true);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        String description = getContext().getString(R.string.accessibility_form_combination_group_view);
        // The form type description and the group string are joined with no separator in between.
        setContentDescription(getFormTypeDescription() + description);
    }

    /**
     * ShowOrHideRemoveIcon
     *
     * @param isEnterDeleteExit is or not enter delete exit
     */
    public void setRemoveIconVisibility(boolean isEnterDeleteExit) {
        mCellLayout.setRemoveIconVisibility(isEnterDeleteExit);
    }

    /**
     * ShowOrHideRemoveIconWidthAnimation
     *
     * @param isEnterDeleteExit is or not enter delete exit
     */
    public void showOrHideRemoveIconWidthAnimation(boolean isEnterDeleteExit) {
        mCellLayout.showOrHideRemoveIconWithAnimation(isEnterDeleteExit);
    }

    @Override
    public boolean isBackgroundTransparent() {
        // Always true, so removeTransparentBackground never returns early.
        return true;
    }

    @Override
    public void refreshBlurBackground() {
        mCellLayout.refreshBlurBackground();
    }

    @Override
    public void refreshBlurBackground(float alpha, int[] location) {
        if (mCellLayout != null) {
            // The alpha and the two location values are handed to the cell layout before the
            // refresh, which needs at least two entries in location.
            mCellLayout.setInEditSheetAlpha(alpha);
            mCellLayout.setInEditSheetLocation(location[0], location[1]);
            mCellLayout.refreshBlurBackground();
        }
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        mCellLayout.setIsInScaleAnimation(isInScaleAnimation);
    }

    @Override
    public void setBackgroundDirty(boolean isDirty) {
        mCellLayout.setBackgroundDirty(isDirty);
    }

    @Override
    public void setBackground(Drawable background) {
        // The same drawable is set on this view and on the inner cell layout.
        super.setBackground(background);
        mCellLayout.setBackground(background);
    }

    @Override
    public void removeTransparentBackground() {
        if (!isBackgroundTransparent()) {
            return;
        }
        // Only the inner layout loses its background and blur; the background of this outer view
        // stays as it is.
        mCellLayout.setBackground(null);
        mCellLayout.setNeedBlur(false, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down point is recorded before the event is dispatched, so it is already stored when
        // the click for that touch arrives; the event itself is never consumed here.
        if (ev != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownRawPoint.x = (int) ev.getRawX();
            mDownRawPoint.y = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onClick(View view) {
        // If no remove button is under the down point, the click does nothing.
        findClickedViewUnder(mDownRawPoint).ifPresent(View::performClick);
    }

    /**
     * Looks through the children in index order and returns the first remove button whose area
     * contains the point; it is empty when there is no container or no children.
     */
    private Optional<View> findClickedViewUnder(Point clickPoint) {
        if (mCellLayout == null || mCellLayout.getCellViewContainer() == null) {
            return Optional.empty();
        }
        ViewGroup cellViewContainer = mCellLayout.getCellViewContainer();
        int childCount = cellViewContainer.getChildCount();
        if (childCount <= 0) {
            return Optional.empty();
        } else {
            for (int index = 0; index < childCount; index++) {
                View removeView = cellViewContainer.getChildAt(index).findViewById(R.id.form_combination_remove);
                if (removeView != null && ViewUtils.isPointInsideView(removeView, clickPoint)) {
                    Logger.info(TAG, "find delete button in click point!");
                    return Optional.of(removeView);
                }
            }
        }
        return Optional.empty();
    }

    public FormCombinationCellLayout getCellLayout() {
        return mCellLayout;
    }

    public int getFormLayout() {
        return mFormLayout;
    }
}
