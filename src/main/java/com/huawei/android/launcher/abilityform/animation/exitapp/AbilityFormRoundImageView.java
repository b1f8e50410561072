/*
 * Draws the ability-form snapshot into a RoundImageView during the exit animation and supplies
 * that view's corner radius. The image view must be injected through setRoundImageView before
 * drawIcon can draw anything. drawIcon scales the icon bitmap to fit inside the view's round
 * rectangle, centres it through the paint shader's matrix, and clips to the rectangle. setRadius
 * reads the form in the current exit info; a child form whose parent holds only that child takes
 * the parent's outline radius.
 */
package com.huawei.android.launcher.abilityform.animation.exitapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.quickstep.customize.RoundImageViewObserver;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * ability form color draw start.
 */
public class AbilityFormRoundImageView implements RoundImageViewObserver {
    private static final String TAG = "AbilityFormRoundImageView";

    private RoundImageView mImageView;

    /**
     * Default Constructor.
     */
    public AbilityFormRoundImageView() {
        Logger.verbose(TAG);
    }

    @Override
    public void drawIcon(Canvas canvas) {
        // Drawing is skipped when there is no view or when the bitmap is missing or recycled; the
        // radius array needs two entries because they are the x and y corner radii.
        if (mImageView == null || mImageView.getIconBitmap() == null
                || mImageView.getIconBitmap().isRecycled()) {
            Logger.warn(TAG, "mImageView or icon bitmap is null");
            return;
        }
        // outline wrap
        RectF roundRect = mImageView.getRoundRect();
        float iconHeight = mImageView.getIconHeight();
        float iconWidth = mImageView.getIconWidth();
        if (roundRect == null || Float.compare(iconHeight, 0.0f) <= 0
                || Float.compare(iconWidth, 0.0f) <= 0) {
            Logger.warn(TAG, "roundRect or icon size is error");
            return;
        }

        Paint iconPaint = mImageView.getIconPaint();
        // outline radius
        float[] radius = mImageView.getRadius();
        if (iconPaint == null || radius == null || radius.length < 2) {
            Logger.warn(TAG, "iconPaint or radius is error");
            return;
        }
        float targetWidth = roundRect.width();
        float targetHeight = roundRect.height();

        float scaleX = targetWidth / iconWidth;
        float scaleY = targetHeight / iconHeight;
        // The smaller scale fits the whole bitmap inside the rectangle: a 200x100 rectangle with a
        // 100x100 icon gives scale 1, limited by the height.
        float scaleBitmap = (scaleX > scaleY) ? scaleY : scaleX;

        // When the height limits the scale, the rectangle narrows to the scaled icon width and
        // stays centred: in the example, left moves in by (200 - 100) / 2 = 50 and the width
        // becomes 100.
        if (Float.compare(scaleBitmap, scaleY) == 0) {
            roundRect.left = roundRect.left + (targetWidth - iconWidth * scaleBitmap) / 2f;
            roundRect.right = roundRect.left + iconWidth * scaleBitmap;
        }

        // The view's image matrix is copied first, so its other entries survive and only the scale
        // and translation are overwritten.
        float[] values = new float[9];
        mImageView.getImageMatrix().getValues(values);
        values[Matrix.MSCALE_X] = scaleBitmap;
        values[Matrix.MSCALE_Y] = scaleBitmap;
        Bitmap iconBitmap = mImageView.getIconBitmap();
        // The translation uses the bitmap's pixel size rather than the icon width and height,
        // which centres the actual bitmap inside the narrowed rectangle.
        values[Matrix.MTRANS_X] = roundRect.left + (roundRect.width() - iconBitmap.getWidth() * scaleBitmap) / 2f;
        values[Matrix.MTRANS_Y] = roundRect.top + (targetHeight - iconBitmap.getHeight() * scaleBitmap) / 2f;
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        if (iconPaint.getShader() != null) {
            iconPaint.getShader().setLocalMatrix(matrix);
        }
        // The clip keeps the clamped shader edges from drawing outside the rectangle.
        canvas.clipRect(roundRect);
        canvas.drawRoundRect(roundRect, radius[0], radius[1], iconPaint);
    }

    @Override
    public Optional<Float> setRadius() {
        ExitAnimationInfo animationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (animationInfo == null
                || !(animationInfo.getView() instanceof AbilityFormHostView)) {
            return Optional.empty();
        }
        AbilityFormHostView view = (AbilityFormHostView) animationInfo.getView();
        // A child form (info type 2) uses its parent's radius only when the parent has exactly one
        // child ability, no child apps and info type 1; otherwise the form's own radius is used.
        if (isChildAbilityForm(view)) {
            AbilityFormHostView parentForm = getParentAbilityForm(view);
            if (isParentHasOnlyChild(parentForm)) {
                view = parentForm;
            }
        }
        return Optional.of(view.getOutlineRadius());
    }

    private boolean isParentHasOnlyChild(AbilityFormHostView parentForm) {
        if (parentForm == null
                || !(parentForm.getTag() instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) parentForm.getTag();
        ComposedAbilitiesInfo composedInfo = info.getComposedInfo();
        if (composedInfo == null) {
            return false;
        }
        return composedInfo.getChildAbilityList().size() == 1 && composedInfo.getChildApps().size() == 0
            && info.getInfoType() == 1;
    }

    private boolean isChildAbilityForm(AbilityFormHostView view) {
        return view != null && (view.getTag() instanceof LauncherAbilityFormInfo)
            && ((LauncherAbilityFormInfo) view.getTag()).getInfoType() == 2;
    }

    private AbilityFormHostView getParentAbilityForm(AbilityFormHostView view) {
        // The parent form is expected five view levels above the child; any null along the chain,
        // or a non-form at that level, yields null.
        ViewParent baseView = Optional.ofNullable(view)
            .map(View::getParent)
            .map(ViewParent::getParent)
            .map(ViewParent::getParent)
            .map(ViewParent::getParent)
            .map(ViewParent::getParent)
            .orElse(null);
        if (baseView instanceof AbilityFormHostView) {
            return (AbilityFormHostView) baseView;
        }
        return null;
    }

    @Override
    public boolean isContinueToDrawIcon() {
        // Always false, whatever the state of the image view.
        return false;
    }

    @Override
    public void setRoundImageView(RoundImageView imageView) {
        this.mImageView = imageView;
    }
}
