/*
 * Builds the bitmaps shown while dragging launcher items: form containers and preview wrappers
 * allocate and draw their own preview, while BubbleTextViews get a square bitmap holding their
 * icon drawable. createDragOutline first calls createDragBitmap, which binds the caller's canvas
 * to a new bitmap, draws the view into it and unbinds it. It then optionally rescales the result
 * and blurs an outline onto it. The same canvas is reused for each step and left unbound after
 * each one. Whether isInCombinationEdit holds changes both the bitmap size and the draw offset for
 * BubbleTextViews.
 */
package com.huawei.android.launcher.abilityform.view.pagedview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.HolographicOutlineHelper;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.shortcuts.DeepShortcutTextView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * FormContainerDragHelper
 *
 */
public class FormContainerDragHelper {
    private static final String TAG = "FormContainerDragHelper";

    private static final HolographicOutlineHelper OUTLINE_HELPER = new HolographicOutlineHelper();

    /**
     * createDragOutline
     *
     * @param view view
     * @param canvas canvas
     * @param outlineColor outlineColor
     * @return Bitmap
     */
    public static Optional<Bitmap> createDragOutline(View view, Canvas canvas, int outlineColor) {
        // -1 means the bitmap keeps the size the view produced, with no rescale.
        return createDragOutline(view, canvas, outlineColor, -1);
    }

    /**
     * createDragOutline
     *
     * @param view view
     * @param canvas canvas
     * @param outlineColor outlineColor
     * @param iconBitmapSize iconBitmapSize
     * @return Bitmap
     */
    public static Optional<Bitmap> createDragOutline(View view, Canvas canvas, int outlineColor, int iconBitmapSize) {
        if (view == null || canvas == null) {
            return Optional.empty();
        }

        Bitmap dragBitmap = createDragBitmap(view, canvas, outlineColor).orElse(null);
        if (dragBitmap == null) {
            return Optional.empty();
        }

        if (iconBitmapSize != -1) {
            int[] targetOutlineSize = reCalculateOutlineSize(view, iconBitmapSize);
            // Scales only when reCalculateOutlineSize returns two positive sizes; e.g. a
            // BubbleTextView with a corrected icon size of 120 gives {120, 120}, while other view
            // types get an empty array and keep the original bitmap.
            if (targetOutlineSize.length == 2 && targetOutlineSize[0] > 0 && targetOutlineSize[1] > 0) {
                dragBitmap = Bitmap.createScaledBitmap(dragBitmap, targetOutlineSize[0], targetOutlineSize[1], false);
            }
        }

        // The blur uses the bitmap_outline_color resource for both colors; the outlineColor
        // argument only affects bitmap size and draw offset in the helpers below.
        int launchBottomAlphaColor = view.getContext().getResources().getColor(R.color.bitmap_outline_color);
        canvas.setBitmap(dragBitmap);
        OUTLINE_HELPER.applyMediumExpensiveOutlineWithBlur(dragBitmap, canvas, launchBottomAlphaColor,
                launchBottomAlphaColor);
        // Detaching leaves the caller's canvas unbound, so later draws on it don't touch the
        // returned bitmap.
        canvas.setBitmap(null);

        return Optional.of(dragBitmap);
    }

    private static int[] reCalculateOutlineSize(View view, int iconBitmapSize) {
        if (view instanceof IAbilityFormContainer && view.getTag() instanceof LauncherAbilityFormInfo) {
            return FormCombinationLayoutUtils.getAbilityFormSizeInCombination(view.getContext(), iconBitmapSize,
                    (LauncherAbilityFormInfo) view.getTag());
        } else if (view instanceof BubbleTextView) {
            int size = ShortcutListUtils.getCorrectedIconSize(view.getContext());
            return new int[]{size, size};
        } else {
            return new int[0];
        }
    }

    /**
     * createDragBitmap
     *
     * @param view view
     * @param canvas canvas
     * @param outlineColor outlineColor
     * @return Bitmap
     */
    public static Optional<Bitmap> createDragBitmap(View view, Canvas canvas, int outlineColor) {
        if (view == null || canvas == null) {
            return Optional.empty();
        }

        Bitmap shadowBitmap = createDragBitmap(view, outlineColor);
        if (shadowBitmap == null) {
            return Optional.empty();
        }

        canvas.setBitmap(shadowBitmap);
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        drawDragView(view, canvas, outlineColor);

        canvas.setBitmap(null);
        return Optional.of(shadowBitmap);
    }

    private static Bitmap createDragBitmap(View view, int outlineColor) {
        if (view instanceof IAbilityFormContainer) {
            return ((IAbilityFormContainer)view).createDragBitmap(outlineColor, outlineColor);
        } else if (view instanceof PreviewItemWrapperView) {
            return ((PreviewItemWrapperView)view).createDragBitmap(outlineColor, outlineColor);
        }

        // For other views the bitmap is square: corrected icon size plus outlineColor, e.g. 120 +
        // 8 = 128 per side.
        int correctedIconSize = ShortcutListUtils.getCorrectedIconSize(Launcher.getLauncher()) + outlineColor;

        //convert bubbleTextView by the origin size of drawable
        if (!isInCombinationEdit()) {
            Drawable drawable = getBubbleTextViewDrawable(view);
            // Outside combination edit, the side becomes the drawable's intrinsic width with no
            // outlineColor padding; without a drawable, the padded size stays.
            correctedIconSize = drawable != null ? drawable.getIntrinsicWidth() : correctedIconSize;
        }
        // Null when IconBitmapUtils yields no bitmap, which the public createDragBitmap turns into
        // an empty Optional.
        return IconBitmapUtils.createBitmap(correctedIconSize, correctedIconSize, Bitmap.Config.ARGB_8888).orElse(null);
    }

    private static void drawDragView(View view, Canvas canvas, int outlineColor) {
        if (canvas == null) {
            return;
        }
        // Half of outlineColor centres content in a bitmap padded by the full amount, e.g. 8 gives
        // a 4-pixel shift on each axis.
        int offset = outlineColor / 2;
        if (view instanceof IAbilityFormContainer) {
            ((IAbilityFormContainer)view).drawDragPreview(canvas, offset, offset, false);
        } else if (view instanceof PreviewItemWrapperView) {
            PreviewItemWrapperView previewItemWrapperView = ((PreviewItemWrapperView)view);
            previewItemWrapperView.drawDragPreview(canvas, offset, offset, false);
        } else if (view instanceof BubbleTextView) {
            Drawable drawable = getBubbleTextViewDrawable(view);
            if (drawable == null) {
                return;
            }
            // The background is drawn first so the icon lands on top of it.
            if (view.getBackground() != null) {
                view.getBackground().draw(canvas);
            }

            // Shifts only in combination edit, where the bitmap carries the outlineColor padding;
            // otherwise it is sized to the drawable and needs no offset.
            if (isInCombinationEdit()) {
                canvas.translate(offset, offset);
            }
            drawable.draw(canvas);
        } else {
            // Unhandled view types leave the bitmap blank, and it is still returned.
            Logger.info(TAG, "unknown type of view");
        }
    }

    private static Drawable getBubbleTextViewDrawable(View view) {
        if (!(view instanceof BubbleTextView)) {
            return null;
        }
        // Deep shortcut views supply their icon through getIcon; other BubbleTextViews use the top
        // compound drawable, index 1 in left, top, right, bottom order.
        return view instanceof DeepShortcutTextView
                ? ((BubbleTextView)view).getIcon()
                : ((BubbleTextView)view).getCompoundDrawables()[1];
    }

    /**
     * isInCombinationEdit
     *
     * @return boolean
     */
    public static boolean isInCombinationEdit() {
        // True while Launcher reports an open floating view for type value 16.
        return AbstractFloatingView
            .getOpenView(Launcher.getLauncher(), 16) != null;
    }
}
