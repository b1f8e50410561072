/*
 * Draws a composed ability form onto a canvas piece by piece instead of letting the host view draw
 * itself, so that one clicked child can be layered apart from its siblings. The controller reads
 * the host view and form info once at construction. Each draw call then paints layers in a fixed
 * order: an optional blurred backdrop, the background drawable, the scene layout, the unclicked
 * grid children, and last the clicked child. Each child is rendered to a bitmap and drawn at the
 * grid's offset within the content view.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Optional;

/**
 * the controller for composed ability form view
 *
 */
public class DrawComposedAbilityFormViewController {
    /**
     * Static, so every instance shares it and each constructor call overwrites it; a config value
     * of 80 gives 0.8.
     */
    private static float mEditScale = 0.f;

    private AbilityFormHostView mParentAbilityFormHostView;

    private LauncherAbilityFormInfo mParentAbilityFormInfo;

    /**
     * If the launcher or its resources are unavailable, it returns before assigning either field,
     * so both stay null.
     */
    public DrawComposedAbilityFormViewController(AbilityFormHostView parentFormHostView, LauncherAbilityFormInfo parentAbilityFormInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getResources() == null) {
            return;
        }
        Resources resources = launcher.getResources();
        mParentAbilityFormHostView = parentFormHostView;
        mParentAbilityFormInfo = parentAbilityFormInfo;
        mEditScale = resources.getInteger(R.integer.config_workspaceEditModeShrinkPercentage) / 100.0f;
    }

    /**
     * Draw the composed ability form on canvas
     *
     * @param canvas canvas to draw on
     */
    public void drawChildAbilityFormView(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // All three inputs are read on every call, so the view hierarchy can change between draws.
        View contentView = mParentAbilityFormHostView.getContentView();
        AbilityFormContentView abilityFormContentView = mParentAbilityFormHostView.getHostFormView();
        ComposedAbilitiesInfo composedAbilitiesInfo = mParentAbilityFormInfo.getComposedInfo();

        if (abilityFormContentView == null || contentView == null || composedAbilitiesInfo == null) {
            Logger.err("DrawComPosedAbilityFormViewController ", "drawChildAbilityFormView,  some elements is null, just return");
            return;
        }

        View clickChildView = composedAbilitiesInfo.getClickChildView();

        //获取原来的grid容器
        GridLayout abilityFormGridLayout = (GridLayout) abilityFormContentView.findViewById(R.id.ability_form_grid_layout);
        FrameLayout.LayoutParams gridLayoutParams;
        if (abilityFormGridLayout != null && abilityFormGridLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            gridLayoutParams = (FrameLayout.LayoutParams) abilityFormGridLayout.getLayoutParams();
        } else {
            gridLayoutParams = null;
        }

        // Without a grid that has FrameLayout parameters, the child offsets cannot be computed, so
        // the content view is drawn whole instead.
        if (abilityFormGridLayout == null || gridLayoutParams == null) {
            contentView.draw(canvas);
            return;
        }

        if(mParentAbilityFormInfo.isNeedBlurBackground()){
            drawBlurBackground(canvas, abilityFormContentView);
        }

        // find ability_form_background_layout
        View backgroundView = abilityFormContentView.findViewById(R.id.ability_form_background_layout);
        // A missing background view or drawable leaves background null, which skips both
        // background draw sites below.
        Drawable background = Optional.ofNullable(backgroundView).map(View::getBackground).orElse(null);
        // without a clicked child (or lite in stack), the background is drawn beneath all children
        if (clickChildView == null || isLiteInStack()) {
            // Drawn first here so it lies beneath every child; otherwise it is deferred until
            // after the unclicked children.
            if(background != null){
                background.draw(canvas);
            }
        }

        drawSceneLayout(abilityFormContentView, canvas);

        int childCount = abilityFormGridLayout.getChildCount();

        // Child positions from getX/getY are relative to the grid, so the grid's padding and
        // margin offset inside the content view is added, e.g. paddingLeft 12 plus leftMargin 8
        // shifts a child at x 100 to 120.
        int translateX = abilityFormContentView.getPaddingLeft() + gridLayoutParams.leftMargin;
        int translateY = abilityFormContentView.getPaddingTop() + gridLayoutParams.topMargin;

        for (int i = 0; i < childCount; i++) {
            View childView = abilityFormGridLayout.getChildAt(i);
            // The clicked child is skipped here so it can be drawn last, above the deferred
            // background.
            if (childView.equals(clickChildView)) {
                continue;
            }
            drawViewToCanvas(canvas, childView, translateX, translateY, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        if (clickChildView != null) {
            // Drawing the background between the two child passes covers the unclicked children
            // and leaves only the clicked one on top.
            if (!isLiteInStack() && background != null) {
                drawBackground(backgroundView, background, canvas);
            }
            drawViewToCanvas(canvas, clickChildView, translateX, translateY, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
    }

    private void drawBlurBackground(Canvas canvas, AbilityFormContentView abilityFormContentView) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        // Outside edit mode and its animation, the backdrop covers the content view's full size at
        // the current scale.
        if (!launcher.isInEditMode() && !launcher.getWorkspace().getIsEditAniRun()) {
            Rect bounds = new Rect(0, 0, abilityFormContentView.getWidth(), abilityFormContentView.getHeight());
            canvas.drawRect(bounds, abilityFormContentView.getBackgroundPaint());
        } else {
            // The canvas is enlarged by 1/scale and the rect shrunk by scale, so it covers the
            // same width and height in the caller's coordinates while the paint is applied in the
            // enlarged space; the following scale call undoes the enlargement.
            canvas.scale(1 / mEditScale, 1 / mEditScale);
            canvas.drawRect(0, 0, abilityFormContentView.getWidth() * mEditScale,
                    abilityFormContentView.getHeight() * mEditScale, abilityFormContentView.getBackgroundPaint());
            canvas.scale(mEditScale, mEditScale);
        }
    }

    private boolean isLiteInStack() {
        return RoPropConstant.IS_EMUI_LITE && mParentAbilityFormInfo.getContainerType() == -105;
    }

    /**
     * Drawn with no offset, unlike grid children, because its position is taken directly from
     * getX/getY.
     */
    private void drawSceneLayout(AbilityFormContentView abilityFormContentView, Canvas canvas) {
        View sceneLayout = abilityFormContentView.findViewById(R.id.ability_form_scene_layout);
        if (sceneLayout != null && sceneLayout.getVisibility() == View.VISIBLE) {
            drawViewToCanvas(canvas, sceneLayout, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
    }

    private void drawViewToCanvas(Canvas canvas, View childView, int translateX, int translateY, Paint paint) {
        if (canvas == null) {
            Logger.err("DrawComPosedAbilityFormViewController ", "drawViewToCanvas, canvas is null");
            return;
        }
        // if the childView is not visible, just return
        if (childView == null ||childView.getMeasuredHeight() <= 0
                || childView.getMeasuredWidth() <= 0
                || childView.getAlpha() == 0) {
            // Unmeasured or fully transparent views are skipped, which also avoids building an
            // empty bitmap.
            return;
        }
        float translationX = translateX + childView.getX();
        float translationY = translateY + childView.getY();
        // if the childView is bubbleTextView, need to add the position of its parent view
        if (childView instanceof BubbleTextViewWrapper && childView.getParent() instanceof LinearLayout) {
            // The LinearLayout's own position is added, since the wrapper's getX/getY are relative
            // to that layout rather than the grid.
            translationX += ((LinearLayout) childView.getParent()).getX();
            translationY += ((LinearLayout) childView.getParent()).getY();
        }
        // No bitmap means nothing is drawn for this child and no error is logged.
        Bitmap bitmap = IconBitmapUtils.getBitmapFromView(childView).orElse(null);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, translationX, translationY, paint);
    }

    private void drawBackground(View backgroundView, Drawable background, Canvas canvas) {
        // A drawable already made translucent is drawn as it is, with no temporary change.
        if (background.getAlpha() != 255) {
            background.draw(canvas);
            return;
        }
        if (backgroundView != null && backgroundView.getTag() instanceof RefreshComposedPortfolioInputInfo) {
            RefreshComposedPortfolioInputInfo apInfo = (RefreshComposedPortfolioInputInfo) backgroundView.getTag();
            if (apInfo != null) {
                // The alpha is lowered only for this draw and restored to 255 afterwards, because
                // the drawable belongs to the view and keeps any alpha set on it.
                background.setAlpha(154);
            }
            background.draw(canvas);
            if (apInfo != null) {
                background.setAlpha(255);
            }
        } else {
            background.draw(canvas);
        }
    }
}
