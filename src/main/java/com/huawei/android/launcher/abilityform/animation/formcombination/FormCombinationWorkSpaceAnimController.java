/*
 * Animates a snapshot of a shortcut or form view from its current screen position to its drop cell
 * inside a form combination preview that may be scaled. The constructor measures the added view,
 * works out start and end screen coordinates, renders the source into a bitmap, and adds an
 * ImageView of that bitmap to the drag layer. startItemAddAnim hides the source icon and the added
 * view, then runs a zoom, an X/Y translation and a fade-in of the source together. When the X
 * translation ends, the snapshot fades out, the added view appears and its remove button grows in.
 * Every later step reads the fields the constructor fills, so an early return there makes
 * startItemAddAnim do nothing.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.utils.FormCombinationGroupViewDrawHelper;
import com.huawei.android.launcher.abilityform.view.FormCombinationPreview;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormCombinationWorkSpaceAnimController {
    private static final String TAG = "FormCombinationWorkSpaceAnimController";

    /**
     * Tolerance used by initAnimParams: a preview scale within 0.01 of 1 counts as unscaled, and a
     * scale at or below 0.01 also turns scaling off.
     */
    private static final float MIN_SCALE_FACTOR = 0.01f;

    /**
     * Scene ids passed to handleNextScene; the translate scene runs first and its X animation
     * triggers the hide scene.
     */
    private static final int WHAT_TRANSLATE_START = 2;

    private static final int WHAT_PREVIEW_VIEW_HIDE = 3;

    // 插值器资源id
    private static final int FRICTION_INTERPOLATOR_ID = com.huawei.android.launcher.R.interpolator.sharp_curve;

    private DragLayer mDragLayer;

    /**
     * Snapshot ImageView that is added to the drag layer in the constructor and removed when its
     * fade-out ends.
     */
    private View mAnimatedView;

    /**
     * Source view whose icon, or whole alpha, is hidden at the start and restored by the fade-in.
     */
    private View mOriginalView;

    /**
     * View being placed in the preview; it stays INVISIBLE while the snapshot is moving.
     */
    private View mViewToAdd;

    /**
     * When true, onZoomInAnimEnd adds a scale-down to mScaleFactor after the zoom.
     */
    private boolean mNeedScale;

    private float mScaleFactor = 1.0f;

    // 最终位置
    private float mEndX = 0f;

    private float mEndY = 0f;

    // 起始位置
    private float mStartX = 0f;

    private float mStartY = 0f;

    /**
     * FormCombinationWorkSpaceAnimController
     *
     * @param preview FormCombinationPreview
     * @param shortcutView View
     * @param view View
     * @param params CellLayoutParams
     */
    public FormCombinationWorkSpaceAnimController(final FormCombinationPreview preview, final View shortcutView,
            final View view, final CellLayoutParams params) {
        // On invalid input the fields stay null, and startItemAddAnim's guard then turns the whole
        // animation into a no-op.
        if (preview == null || shortcutView == null || view == null || params == null) {
            Logger.warn(TAG, "add item anim params invalid");
            return;
        }
        // Measuring first lets initAnimParams and getBitmapFromView read the measured size the
        // view will have in its cell, even before layout.
        preview.getCellLayout().getCellViewContainer().measureChild(view);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "add item anim launcher is null");
            return;
        }
        mDragLayer = launcher.getDragLayer();

        // 移动过程需要展示的view
        this.mOriginalView = shortcutView;
        this.mViewToAdd = view;
        // Order matters: mOriginalView must be set before initAnimParams reads its width, and
        // mStartX/mStartY must exist before getAnimatedView places the snapshot.
        initAnimParams(preview, shortcutView, view, params);

        Bitmap viewBitmap = getBitmapFromView(shortcutView, view);
        mAnimatedView = getAnimatedView(viewBitmap);
    }

    /**
     * initAnimParams
     *
     * @param preview 放置区viewx
     * @param shortcutView 发起view
     * @param view 被添加view
     * @param params 数据
     */
    private void initAnimParams(FormCombinationPreview preview, View shortcutView, View view, CellLayoutParams params) {
        // mScaleFactor 和 1 的 差值 以及与接近0 通过0.01 来评判
        mScaleFactor = preview.getScaleX();
        // Example: a preview scale of 0.8 gives |0.8-1| = 0.2 > 0.01 and 0.8 > 0.01, so scaling is
        // on; a scale of 0.995 leaves it off.
        mNeedScale = Math.abs(mScaleFactor - 1.0f) > MIN_SCALE_FACTOR && mScaleFactor > MIN_SCALE_FACTOR;

        int[] location = new int[2];
        // Start and end are both screen coordinates, and they are later applied directly as X/Y of
        // a child of the drag layer.
        shortcutView.getLocationOnScreen(location);
        mStartX = location[0];
        mStartY = location[1];

        // 1. 获取drop的位置信息
        View hostContainer = preview.getCellLayout().getCellViewContainer();
        int[] parentLocation = new int[2];
        hostContainer.getLocationOnScreen(parentLocation);

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        // 快捷方式view与被添加view尺寸不同时的居中补偿
        int paddingBonus = 0;
        int paddingOffset = 0;
        // Only a BubbleTextView with a measured target size gets horizontal compensation. Example:
        // a target 200 wide and a shortcut 120 wide give (200-120)/2 = 40, shifting the end X
        // right by 40 so the snapshot lands centred.
        if (shortcutView instanceof BubbleTextView) {
            if (viewWidth > 0 && viewHeight > 0) {
                int shortcutWidth = mOriginalView.getWidth();
                if (shortcutWidth != viewWidth) {
                    paddingBonus = (viewWidth - shortcutWidth) / 2;
                }
            }
        }
        int paddingForCenter =
                FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(preview.getContext(),
                        preview.getFormLayout());
        if (shortcutView instanceof BubbleTextView) {
            // Vertical compensation is the padding the layout uses to centre a shortcut minus the
            // shortcut's own top padding, so the icon lines up with where the added view draws it.
            paddingOffset = paddingForCenter - shortcutView.getPaddingTop();
        }

        // With scaling, the cell-local offset is multiplied by the preview scale before the
        // container's screen position is added. Example: scale 0.8, params x 100, bonus 40,
        // container x 50 give 0.8*140+50 = 162.
        if (mNeedScale) {
            mEndX = mScaleFactor * (params.getX() + paddingBonus) + parentLocation[0];
            mEndY = mScaleFactor * (params.getY() + paddingOffset) + parentLocation[1];
        } else {
            mEndX = parentLocation[0] + params.getX() + paddingBonus;
            mEndY = parentLocation[1] + params.getY() + paddingOffset;
        }
        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "anim init trans from %f %f to %f %f, view size %d %d to %d %d, scale %f, compensation %d %d",
                        mStartX, mStartY, mEndX, mEndY, shortcutView.getWidth(), shortcutView.getHeight(),
                        view.getMeasuredWidth(), view.getMeasuredHeight(), mScaleFactor, paddingBonus, paddingOffset));
    }

    /**
     * Builds the snapshot: the bitmap sets its size, the source's current X scale is copied onto
     * both axes, and the view is placed at the start position. A null bitmap leaves an empty
     * ImageView with no layout params.
     */
    private View getAnimatedView(Bitmap bitmap) {
        ImageView imageView = new ImageView(Launcher.getLauncher());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            imageView.setLayoutParams(lp);
        }
        float scale = mOriginalView.getScaleX();
        imageView.setPivotX(imageView.getWidth() / 2.0f);
        imageView.setPivotY(imageView.getHeight() / 2.0f);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);

        imageView.setX(mStartX);
        imageView.setY(mStartY);
        // The snapshot is attached here, during construction, so it is already on the drag layer
        // before startItemAddAnim runs.
        mDragLayer.addView(imageView);
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "getAnimatedView %s, scale %s ", new Object[] {mOriginalView, scale}));
        return imageView;
    }

    /**
     * A BubbleTextView passes its top padding as the third argument to the draw helper, and other
     * views pass 0; an empty Optional becomes null.
     */
    private Bitmap getBitmapFromView(View view, View targetView) {
        // 创建bitmap
        float rotatableHeight = 0.0f;
        if (view instanceof BubbleTextView) {
            rotatableHeight = view.getPaddingTop();
        }
        Bitmap bitmap =
                FormCombinationGroupViewDrawHelper.getBitmapFromView(view, 0f, rotatableHeight).orElse(null);

        // Only an AbilityFormHostView is rescaled, and only when a positive measured target
        // dimension differs from the source's own.
        if (view instanceof AbilityFormHostView) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int targetHeight = targetView.getMeasuredHeight();
            int targetWidth = targetView.getMeasuredWidth();
            if ((targetHeight > 0 && targetHeight != height) || (targetWidth > 0 && targetWidth != width)) {
                bitmap = getScaledBitmap(bitmap, targetWidth, targetHeight);
            }
        }
        return bitmap;
    }

    /**
     * Returns the input bitmap unchanged when it is null, when either size is not positive, or
     * when the sizes already match.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        if (bmWidth <= 0 || bmHeight <= 0) {
            return bitmap;
        }
        if (bmWidth == width && bmHeight == height) {
            return bitmap;
        }
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "bitmap scale as size diff %d %d to %d %d ", bmWidth, bmHeight, width,
                        height));
        Matrix m = new Matrix();
        // Example: a 100x50 bitmap with a 200x100 target gives factors 2.0 and 2.0; createBitmap
        // then applies them with filtering enabled.
        m.postScale(width * 1.0f / bmWidth, height * 1.0f / bmHeight); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, m, true);
    }

    /**
     * startItemAddAnim
     */
    public void startItemAddAnim() {
        // Also reached when the constructor returned early or no snapshot was created.
        if (mAnimatedView == null || mOriginalView == null || mViewToAdd == null) {
            return;
        }
        onAnimStart();
        // 动画方案：
        // translate设置x,y值，zoomin， 可以合而为一，完成后zoompreview，位移也只能提出来，结束后隐藏preView
        handleNextScene(WHAT_TRANSLATE_START);
    }

    /**
     * Unknown scene ids are ignored.
     */
    private void handleNextScene(int what) {
        switch (what) {
            case WHAT_TRANSLATE_START:
                startTranslationAnim();
                break;
            case WHAT_PREVIEW_VIEW_HIDE:
                startAnimateViewHide();
                break;
            default:
                break;
        }
    }

    /**
     * A BubbleTextView only has its icon drawable hidden, so its label stays visible; any other
     * view is hidden entirely through alpha.
     */
    private void onAnimStart() {
        // 第一步，隐藏原始view的图标，并隐藏被添加的view
        if (mOriginalView instanceof BubbleTextView) {
            ((BubbleTextView) mOriginalView).getIcon().setAlpha(0);
        } else {
            mOriginalView.setAlpha(0.0f);
        }
        mViewToAdd.setVisibility(View.INVISIBLE);
    }

    /**
     * The added view turns visible at the moment the 100 ms fade of the snapshot begins, so the
     * two cross over rather than leaving a gap.
     */
    private void startAnimateViewHide() {
        animateViewFadeOut();
        mViewToAdd.setVisibility(View.VISIBLE);
        deleteBtnZoomIn();
    }

    private void animateViewFadeOut() {
        Property<View, Float> alphaProperty = View.ALPHA;
        AnimBuilder animBuilder = new AnimBuilder();
        ObjectAnimator animator =
                animBuilder.setTarget(mAnimatedView)
                        .setProperty(alphaProperty)
                        .setStartValue(1.0f)
                        .setEndValue(0.0f)
                        .setDuration(100L)
                        .setInterpolator(
                                LauncherAnimUtils.loadInterpolator(Launcher.getLauncher(),
                                        FRICTION_INTERPOLATOR_ID))
                        .setEndRunner(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the snapshot from the drag layer at the end of the fade
                                // is the only cleanup of the ImageView.
                                mDragLayer.removeView(mAnimatedView);
                            }
                        }).build();
        animator.start();
    }

    private void deleteBtnZoomIn() {
        // If the added view has no remove button, the hide scene is only the fade and the
        // visibility change.
        View formCombinationRemove = mViewToAdd.findViewById(R.id.form_combination_remove);
        if (formCombinationRemove != null) {
            AnimBuilder animBuilder = new AnimBuilder();
            ObjectAnimator zoomInDeleteBtnAnim =
                    animBuilder.setTarget(formCombinationRemove)
                            .setProperty(LauncherAnimUtils.SCALE_PROPERTY)
                            .setStartValue(0.0f)
                            .setEndValue(1.0f)
                            .setDuration(200L)
                            .setInterpolator(
                                    LauncherAnimUtils.loadInterpolator(Launcher.getLauncher(),
                                            FRICTION_INTERPOLATOR_ID))
                            .build();

            zoomInDeleteBtnAnim
                    .addListener(new AnimStatusListenerAdapter("FormCombinationWorkSpaceAnimController_deleteBtnZoomIn"));
            zoomInDeleteBtnAnim.start();
        }
    }

    /**
     * All animations start together. The 400 ms X translation is the longest, and its end moves on
     * to the hide scene; the list capacity is only a sizing hint.
     */
    private void startTranslationAnim() {
        List<Animator> animatorSet = new ArrayList<>(8);
        addTransViewZoomInAnim(animatorSet);
        addTransViewTransAnim(animatorSet);
        addOriginalViewFadingInAnim(animatorSet);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorSet);
        set.start();
    }

    /**
     * Zooms from the source's copied scale back to 1 in 150 ms. Its end starts onZoomInAnimEnd,
     * which can overlap the rest of the 400 ms translation.
     */
    private void addTransViewZoomInAnim(List<Animator> animatorSet) {
        AnimBuilder animBuilder = new AnimBuilder();
        ObjectAnimator zoomInAnim =
                animBuilder.setTarget(mAnimatedView)
                        .setProperty(LauncherAnimUtils.SCALE_PROPERTY)
                        .setStartValue(mAnimatedView.getScaleX())
                        .setEndValue(1.0f)
                        .setDuration(150L)
                        .setInterpolator(Curves.FRICTION_CURVES)
                        .setEndRunner(this::onZoomInAnimEnd)
                        .build();
        zoomInAnim.addListener(new AnimStatusListenerAdapter("FormCombinationWorkSpaceAnimController_zoomInAnim"));
        animatorSet.add(zoomInAnim);
    }

    private void addTransViewTransAnim(List<Animator> animatorSet) {
        AnimBuilder animBuilder = new AnimBuilder();
        ObjectAnimator transAnim =
                animBuilder.setTarget(mAnimatedView)
                        .setProperty(View.X)
                        .setStartValue(mStartX)
                        .setEndValue(mEndX)
                        .setDuration(400L)
                        .setInterpolator(Curves.FRICTION_CURVES)
                        .setEndRunner(() -> handleNextScene(WHAT_PREVIEW_VIEW_HIDE))
                        .build();

        animatorSet.add(transAnim);

        ObjectAnimator transAnimY =
                new AnimBuilder().setTarget(mAnimatedView)
                        .setProperty(View.Y)
                        .setStartValue(mStartY)
                        .setEndValue(mEndY)
                        .setDuration(400L)
                        .setInterpolator(Curves.FRICTION_CURVES)
                        .build();
        animatorSet.add(transAnimY);
    }

    /**
     * Fades the source back from 0 to 1 in 50 ms while the snapshot is still moving; the end
     * listener forces full opacity in case the last update did not reach 1.
     */
    private void addOriginalViewFadingInAnim(List<Animator> animatorSet) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(50L);
        valueAnimator.setInterpolator(
                LauncherAnimUtils.loadInterpolator(Launcher.getLauncher(), FRICTION_INTERPOLATOR_ID));
        // 执行清理工作
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the icon to full 255 alpha and redraws only the icon bounds, because
                // only the drawable's alpha changed.
                if (mOriginalView instanceof BubbleTextView) {
                    ((BubbleTextView) mOriginalView).getIcon()
                            .setAlpha(255);
                    Rect rect = new Rect();
                    ((BubbleTextView) mOriginalView).getIconBounds(rect);
                    mOriginalView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
                } else {
                    mOriginalView.setAlpha(1.0f);
                }
            }
        });
        valueAnimator.addUpdateListener(valueAnimation -> {
            Object obj = valueAnimation.getAnimatedValue();
            if (obj instanceof Float) {
                float value = (Float) obj;
                if (mOriginalView instanceof BubbleTextView) {
                    ((BubbleTextView) mOriginalView).getIcon()
                            .setAlpha((int) (value * 255.0f));
                    Rect rect = new Rect();
                    ((BubbleTextView) mOriginalView).getIconBounds(rect);
                    mOriginalView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
                } else {
                    mOriginalView.setAlpha(value);
                }
            }
        });
        animatorSet.add(valueAnimator);
    }

    /**
     * Moving the pivot to the top-left keeps that corner fixed while scaling, which fits
     * mEndX/mEndY because they are scaled top-left positions. The 250 ms scale-down runs on its
     * own, outside the AnimatorSet.
     */
    private void onZoomInAnimEnd() {
        if (mNeedScale) {
            mAnimatedView.setPivotX(0.f);
            mAnimatedView.setPivotY(0.f);
            Property<View, Float> scaleProperty = LauncherAnimUtils.SCALE_PROPERTY;
            AnimBuilder animBuilder = new AnimBuilder();
            ObjectAnimator scaleDownAnim =
                    animBuilder.setTarget(mAnimatedView)
                            .setProperty(scaleProperty)
                            .setStartValue(1.0f)
                            .setEndValue(mScaleFactor)
                            .setDuration(250L)
                            .setInterpolator(
                                    LauncherAnimUtils.loadInterpolator(Launcher.getLauncher(),
                                            FRICTION_INTERPOLATOR_ID))
                            .build();
            scaleDownAnim
                    .addListener(new AnimStatusListenerAdapter("FormCombinationWorkSpaceAnimController_onZoomInAnimEnd"));
            scaleDownAnim.start();
        }
    }

    /**
     * Fluent builder for a single-property float ObjectAnimator with optional callbacks that run
     * on start and on end.
     */
    private static class AnimBuilder {
        private View mTarget;

        private Property<View, Float> mProperty;

        private float mStartValue;

        private float mEndValue;

        private long mDuration;

        private TimeInterpolator mInterpolator;

        private Runnable mEndRunner;

        private Runnable mStartRunner;

        public AnimBuilder setTarget(View view) {
            this.mTarget = view;
            return this;
        }

        public AnimBuilder setProperty(Property<View, Float> property) {
            this.mProperty = property;
            return this;
        }

        public AnimBuilder setStartValue(float value) {
            this.mStartValue = value;
            return this;
        }

        public AnimBuilder setEndValue(float value) {
            this.mEndValue = value;
            return this;
        }

        public AnimBuilder setDuration(long duration) {
            this.mDuration = duration;
            return this;
        }

        public AnimBuilder setInterpolator(TimeInterpolator interpolator) {
            this.mInterpolator = interpolator;
            return this;
        }

        public AnimBuilder setEndRunner(Runnable runnable) {
            this.mEndRunner = runnable;
            return this;
        }

        /**
         * If the target, the property or a positive duration is missing, this returns a bare
         * ObjectAnimator with no listener, so the end runner never runs; for the X translation,
         * that means the hide scene is never reached.
         */
        public ObjectAnimator build() {
            if (!isValid()) {
                Logger.warn(TAG, "build anim with wrong params");
                return new ObjectAnimator();
            }

            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(mTarget, mProperty, new float[] {mStartValue, mEndValue});
            objectAnimator.setDuration(mDuration);

            if (mInterpolator != null) {
                objectAnimator.setInterpolator(mInterpolator);
            }

            // Android calls onAnimationEnd after a cancel as well, so the end runner also runs
            // when the animation is cancelled.
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    if (mStartRunner != null) {
                        mStartRunner.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (mEndRunner != null) {
                        mEndRunner.run();
                    }
                }
            });
            return objectAnimator;
        }

        private boolean isValid() {
            if (mTarget == null) {
                return false;
            }
            if (mProperty == null) {
                return false;
            }
            return mDuration > 0;
        }
    }
}
