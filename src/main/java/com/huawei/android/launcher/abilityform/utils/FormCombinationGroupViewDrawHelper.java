/*
 * Draws the content of a combined-form group view onto a caller-supplied canvas by turning each
 * child of its cell layout into a bitmap. drawContent finds the cell layout, optionally paints its
 * blur and background, then hands every container child to drawViewToCanvas. drawViewToCanvas
 * skips children that have no measured size, places each one at its own x/y plus the layout
 * padding, and gets an offset pair from getTranslate, which reads the parent's tag.
 * getBitmapFromView turns only two view kinds into bitmaps: host views supply their own content
 * bitmap, and bubble text views draw their top drawable into a new bitmap shifted by that offset.
 * Any other view yields nothing and is left out of the drawing.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * 组合卡片布局View绘制工具
 *
 */
public class FormCombinationGroupViewDrawHelper {
    /**
     * Group whose content view and tag drive all drawing; fixed at construction.
     */
    private final FormCombinationGroupView mParentView;

    /**
     * When false, the cell layout's blur and background are never drawn, only the child content.
     */
    private final boolean mIsNeedBackground;

    public FormCombinationGroupViewDrawHelper(FormCombinationGroupView parentView, boolean isNeedBackground) {
        mParentView = parentView;
        mIsNeedBackground = isNeedBackground;
    }

    /**
     * 绘制内容信息
     *
     * @param canvas 画布
     */
    public void drawContent(Canvas canvas) {
        // The content view must be a FormCombinationCellLayout; anything else, null included, ends
        // drawing without touching the canvas.
        View child = mParentView.getContentView();
        if (!(child instanceof FormCombinationCellLayout)) {
            Logger.info(
                "FormCombinationGroupViewDrawHelper ", "child is null");
            return;
        }
        FormCombinationCellLayout cellLayout = (FormCombinationCellLayout) child;
        ViewGroup contentContainer = cellLayout.getCellViewContainer();
        // The blur pass runs first so the background drawable is painted over it; both are skipped
        // when the layout has no background.
        if (cellLayout.getBackground() != null && mIsNeedBackground) {
            cellLayout.drawBlurBackgroundIfNeeded(canvas);
            cellLayout.getBackground().draw(canvas);
        }
        // Child x/y are relative to the container, so the cell padding is added to place them,
        // e.g. child x 40 with left padding 12 is drawn at 52.
        int xPos = cellLayout.getPaddingLeft();
        int yPos = cellLayout.getPaddingTop();
        int count = contentContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            // Each child is drawn with its own new anti-aliased Paint.
            drawViewToCanvas(canvas, contentContainer.getChildAt(index),
                xPos, yPos, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
    }

    /**
     * 绘制View到画布上
     */
    private void drawViewToCanvas(Canvas canvas, View child, int xPos, int yPos, Paint paint) {
        if (canvas == null) {
            Logger.err(
                "FormCombinationGroupViewDrawHelper ", "drawViewToCanvas, canvas is null");
            return;
        }
        // View所占区域不存在，表示未布局
        if (child == null || child.getMeasuredHeight() <= 0 || child.getMeasuredWidth() <= 0) {
            return;
        }
        float xViewPos = child.getX() + xPos;
        float yViewPos = child.getY() + yPos;
        // The offset depends only on the parent's tag, so every child gets the same pair.
        float[] translate = getTranslate();
        Bitmap cacheBitmap = getBitmapFromView(child, translate[0], translate[1]).orElse(null);
        // Unsupported view types give an empty result and are not drawn at all.
        if (cacheBitmap == null) {
            return;
        }
        canvas.drawBitmap(cacheBitmap, xViewPos, yViewPos, paint);
    }

    /**
     * 获取View中包含的bitmap
     *
     * @param view View
     * @param transX transX
     * @param transY transY
     * @return result
     */
    public static Optional<Bitmap> getBitmapFromView(View view, float transX, float transY) {
        // Host views already own a rendered content bitmap, which is returned as is.
        if (view instanceof AbilityFormHostView) {
            AbilityFormHostView hostView = (AbilityFormHostView) view;
            return hostView.getHostViewContentBitmap();
        } else if (view instanceof BubbleTextView) {
            // The bitmap matches the view's measured width and height; if it cannot be created the
            // result is empty.
            Bitmap bitmap = IconBitmapUtils.createBitmap(
                view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888).orElse(null);
            if (bitmap == null) {
                return Optional.empty();
            }
            Canvas canvas = new Canvas(bitmap);
            // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top
            // drawable; with no top drawable the result is empty.
            Drawable drawable = ((BubbleTextView) view).getCompoundDrawables()[1];
            if (drawable == null) {
                return Optional.empty();
            }
            // The shift moves the drawable inside the bitmap, and anything pushed past the bitmap
            // edges is clipped.
            canvas.translate(transX, transY);
            drawable.draw(canvas);
            return Optional.of(bitmap);
        }
        return Optional.empty();
    }

    /**
     * Returns {horizontal, vertical} offsets; both stay 0 when the parent's tag is not a
     * FormCombinationInfo.
     */
    private float[] getTranslate() {
        float[] translate = new float[2];
        Object object = mParentView.getTag();

        if (object instanceof FormCombinationInfo) {
            int layoutId = ((FormCombinationInfo) object).getFormLayout();
            // Both offsets are derived from the layout id stored in the group's info, with the
            // vertical one also needing the context.
            translate[0] = FormCombinationLayoutUtils.calcShortcutViewPaddingForHorizontal(layoutId);
            translate[1] =
                FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(mParentView.getContext(), layoutId);
        }
        return translate;
    }
}
