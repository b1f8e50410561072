/*
 * Wraps one content view, either a shortcut icon or a form host view, so it can be dragged and
 * reordered inside a form combination. The content is attached through refreshConstraintRelation,
 * and the drag methods then size and draw the drag image from that child: shortcuts use the
 * corrected icon size, form hosts use their measured size, and anything else uses this wrapper's
 * size. Reorder feedback moves and scales the wrapper itself, with the translation built from two
 * stored offsets. Blur calls are passed on to the child when it supports them, and the remove icon
 * is looked up by id whenever it is needed.
 */
package com.huawei.android.launcher.abilityform.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.draganddrop.IDraggable;
import com.huawei.android.launcher.abilityform.view.celllayout.draganddrop.Reorderable;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.Logger;

/**
 * View that wraps a single preview item for drag and drop.
 */
public class PreviewItemWrapperView extends RelativeLayout implements Reorderable, IDraggable, BlurBackground {
    private static final String TAG = "PreviewItemWrapperView ";

    /**
     * Offset set through setReorderBounceOffset; updateTranslation adds it to the preview offset
     * below.
     */
    private final PointF mTranslationForReorderBounce = new PointF(0, 0);

    /**
     * Second translation component, added to the bounce offset; while it stays at (0, 0) the
     * bounce offset alone sets the translation.
     */
    private final PointF mTranslationForReorderPreview = new PointF(0, 0);

    /**
     * Last scale passed to setReorderBounceScale and returned by getReorderBounceScale; 1 means
     * unscaled.
     */
    private float mScaleForReorderBounce = 1f;

    /**
     * Null until refreshConstraintRelation runs; the drag bitmap then falls back to this wrapper's
     * size and drawDragPreview draws nothing.
     */
    private View mChild; // only one child for this view now

    public PreviewItemWrapperView(Context context, AttributeSet as) {
        super(context, as);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * add the given view as the only child, centered in this view
     */
    public void refreshConstraintRelation(View view) {
        // The child is stored before it is added, so later size, bounds and blur calls reach it;
        // index 0 puts it first in drawing order, beneath any children already present.
        mChild = view;
        Logger.info(TAG, "refreshConstraintRelation");
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mChild.setId(R.id.form_combination_preview_item_content);
        addView(mChild, 0, params);
    }

    @Override
    public void setReorderBounceOffset(float x, float y) {
        // The offset is stored and then the total translation is applied again, so the preview
        // offset is kept.
        mTranslationForReorderBounce.set(x, y);
        updateTranslation();
    }

    @Override
    public void getReorderBounceOffset(PointF offset) {
        if (offset == null) {
            Logger.warn(TAG, "getReorderBounceOffset offset is null");
            return;
        }
        // Copies the values into the caller's point, so the caller never holds this view's
        // internal PointF.
        offset.set(mTranslationForReorderBounce);
    }

    @Override
    public void setReorderBounceScale(float s) {
        mScaleForReorderBounce = s;
        // The same scale goes on both axes, so the wrapper keeps its aspect ratio while bouncing.
        super.setScaleX(s);
        super.setScaleY(s);
    }

    private void updateTranslation() {
        // Each axis is the sum of both offsets; for example, bounce (10, 0) plus preview (0, 5)
        // translates the wrapper by (10, 5).
        super.setTranslationX(mTranslationForReorderBounce.x + mTranslationForReorderPreview.x);
        super.setTranslationY(mTranslationForReorderBounce.y + mTranslationForReorderPreview.y);
    }

    /**
     * create drag bitmap
     */
    public Bitmap createDragBitmap(int extraPadding, int extraPadding1) {
        // Each padding is added to one dimension; for example, a shortcut with a corrected icon
        // size of 144 and paddings 8 and 8 gives a 152 by 152 bitmap. Null is returned when the
        // bitmap helper yields an empty Optional.
        if (mChild != null) {
            return IconBitmapUtils.createBitmap(
                    getWidthForChildView() + extraPadding,
                    getHeightForChildView() + extraPadding1,
                    Bitmap.Config.ARGB_8888).orElse(null);
        } else {
            return IconBitmapUtils.createBitmap(
                    getWidth() + extraPadding,
                    getHeight() + extraPadding1,
                    Bitmap.Config.ARGB_8888).orElse(null);
        }
    }

    private int getWidthForChildView() {
        // A shortcut uses the corrected icon size rather than its view width, so the drag bitmap
        // covers the icon and not the whole label area.
        if (mChild instanceof BubbleTextView) {
            return ShortcutListUtils.getCorrectedIconSize(Launcher.getLauncher());
        } else if (mChild instanceof AbilityFormHostView) {
            return mChild.getMeasuredWidth();
        }
        Logger.info(TAG, "unknown type of mChild");
        return getWidth();
    }

    /**
     * Same rules as the width, so a shortcut's bitmap is square.
     */
    private int getHeightForChildView() {
        if (mChild instanceof BubbleTextView) {
            return ShortcutListUtils.getCorrectedIconSize(Launcher.getLauncher());
        } else if (mChild instanceof AbilityFormHostView) {
            return mChild.getMeasuredHeight();
        }
        return getHeight();
    }

    public void drawDragPreview(Canvas canvas, int extraPadding, int extraPadding1,
                                  boolean show) {
        // With no canvas or no child there is nothing to draw, so the bitmap stays blank.
        if (canvas == null || mChild == null) {
            return;
        }
        if (mChild instanceof AbilityFormHostView) {
            AbilityFormHostView formHostView = (AbilityFormHostView) mChild;
            // A form host draws its own preview with the same paddings.
            formHostView.drawDragPreview(canvas, extraPadding, extraPadding1, show);
        } else if (mChild instanceof BubbleTextView) {
            // Index 1 of the compound drawables is the top drawable, which is the icon shown above
            // the label.
            Drawable drawable = ((BubbleTextView) mChild).getCompoundDrawables()[1];
            if (drawable == null) {
                return;
            }

            // Shifting by the paddings places the icon inside the larger bitmap from
            // createDragBitmap; the background is drawn before the icon so the icon stays on top.
            canvas.translate(extraPadding, extraPadding1);
            if (mChild.getBackground() != null) {
                mChild.getBackground().draw(canvas);
            }
            drawable.draw(canvas);
        } else {
            Logger.info(TAG, "unknown type of child");
        }
    }

    @Override
    public void getDestVisualDragBounds(Rect destRect) {
        // Bounds are in this wrapper's coordinates: child position plus the child's and wrapper's
        // top and left padding. A shortcut's size is the icon size times the child's scale; for
        // example, an icon of 120 at scale 0.5 gives a 60 by 60 rectangle.
        if (mChild instanceof BubbleTextView) {
            int adjustedIconSize = ShortcutListUtils.getCorrectedIconSize(mChild.getContext());
            int top = mChild.getTop() + mChild.getPaddingTop() + getPaddingTop();
            int left = mChild.getLeft() + mChild.getPaddingLeft() + getPaddingLeft();
            destRect.set(left, top,
                    left + (int) (adjustedIconSize * mChild.getScaleX()),
                    top + (int) (adjustedIconSize * mChild.getScaleY()));
        } else {
            // Other children use their full laid-out width and height, with no scale applied.
            int top = mChild.getTop() + mChild.getPaddingTop() + getPaddingTop();
            int left = mChild.getLeft() + mChild.getPaddingLeft() + getPaddingLeft();
            destRect.set(left, top,
                    left + mChild.getWidth(),
                    top + mChild.getHeight());
        }
    }

    /**
     * play the start remove icon animation
     */
    public void startRemoveIconAnimation(boolean isAppearing) {
        // The icon is made visible first so the animation can be seen. The values animate the
        // scale property, from 0 to 1 when appearing and from 1 to 0 otherwise; after a
        // disappearing run the icon stays visible at scale 0.
        View icon = findViewById(R.id.form_combination_remove);
        if (icon == null) {
            Logger.info(TAG, "remove icon is null");
            return;
        }
        icon.setVisibility(View.VISIBLE);
        float initialAlpha = isAppearing ? 0.0f : 1.0f;
        float finalAlpha = isAppearing ? 1.0f : 0.0f;
        final ObjectAnimator anim = LauncherAnimUtils.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, initialAlpha, finalAlpha));
        // system interpolator resource
        anim.setInterpolator(AnimationUtils.loadInterpolator(icon.getContext(), com.huawei.android.launcher.R.interpolator.sharp_curve));
        // The animation lasts 200 ms.
        anim.setDuration(200);
        anim.addListener(new AnimStatusListenerAdapter("PreviewItemWrapperView _startRemoveIconAnimation"));
        anim.start();
    }

    /**
     * set visibility of delete icon
     */
    public void setRemoveIconVisibility(int visibility) {
        // Does nothing when no remove icon exists in this hierarchy.
        View icon = findViewById(R.id.form_combination_remove);
        if (icon == null) {
            Logger.info(TAG, "setRemoveIconVisibility icon is null");
            return;
        }
        icon.setVisibility(visibility);
    }

    @Override
    public void refreshBlurBackground() {
        // Blur calls reach the child only when it implements BlurBackground; otherwise they are
        // ignored.
        if (mChild instanceof BlurBackground) {
            BlurBackground blurBackground = (BlurBackground) mChild;
            blurBackground.refreshBlurBackground();
        }
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        if (mChild instanceof BlurBackground) {
            BlurBackground blurBackground = (BlurBackground) mChild;
            blurBackground.setIsInScaleAnimation(isInScaleAnimation);
        }
    }

    @Override
    public void setBackgroundDirty(boolean isDirty) {
        if (mChild instanceof BlurBackground) {
            BlurBackground blurBackground = (BlurBackground) mChild;
            blurBackground.setBackgroundDirty(isDirty);
        }
    }

    /**
     * Returns null when no view with this id is present.
     */
    public View getRemoveButton() {
        return findViewById(R.id.form_combination_remove);
    }

    public View getChild() {
        return mChild;
    }

    @Override
    public float getReorderBounceScale() {
        return mScaleForReorderBounce;
    }

    @Override
    public View getView() {
        // Returns the wrapper, not the child, so reordering moves and scales the wrapper with its
        // content.
        return this;
    }
}
