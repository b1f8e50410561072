/*
 * Paints a folder-style rounded background onto a caller's canvas in layers: a blurred wallpaper
 * sampled through a shader aligned to the view's screen location, optional edit-mode blur and mask
 * layers, and a solid mask color on top. draw first aligns the shaders through
 * getTargetBlurWallpaperArea, then shrinks the rectangle slightly, centers it, draws the layers
 * and undoes its translation. The hotseat flag and edit alpha are set from outside; they decide
 * which layers appear and how strongly the edit layers show. releaseResource frees the shared
 * bitmap-and-shader holder.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.ability.blurability.BlurBitmapAndShader;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

public class BlurFolderBackground implements BlurBackground {
    /**
     * The background is drawn at 99.5% of the requested size and centered, so 200 x 300 becomes
     * 199 x 298.5.
     */
    private static final float BLUR_MASK_WIDTH_SCALE = 0.995f;
    private static final float BLUR_MASK_HEIGHT_SCALE = 0.995f;
    private static final String TAG = "BlurFolderBackground";
    /**
     * Holds the normal and edit-mode blur bitmaps and their shaders; both blur paints below take
     * their shaders from it.
     */
    private final BlurBitmapAndShader mBlurBitmapAndShader = new BlurBitmapAndShader();
    private Matrix mMatrix = new Matrix();
    private Paint mBlurBackgroundPaint = new Paint();
    private Paint mEditBlurBackgroundPaint = new Paint();
    private Paint mMaskBackgroundPaint = new Paint();
    private float mEditAlpha = 1.0f;
    /**
     * Set by the owner. In the hotseat the edit layers are skipped, and on a two-panel workspace
     * the blur layer is skipped too.
     */
    private boolean mIsInHotSeat = false;

    public BlurFolderBackground() {
        initBlurWallpaper();
    }

    private void initBlurWallpaper() {
        Context context = Launcher.getLauncher();
        if (context == null) {
            Logger.warn(TAG, "mLauncher is null");
            return;
        }
        // Only the mask color comes from resources; the blur paints get their shaders on each
        // draw.
        mMaskBackgroundPaint.setColor(context.getResources().getColor(R.color.blur_folder_background_color));
    }

    public void refreshBlurBackground(String uri) {
        // Delegates to the two-argument form with this instance's holder; the EDIT_MODE argument
        // is used further down to rebuild the edit-mode blur.
        refreshBlurBackground(uri, mBlurBitmapAndShader);
    }

    private void getTargetBlurWallpaperArea(Launcher context, int[] imageLocation) {
        Bitmap blurBitmap = mBlurBitmapAndShader.getBlur();
        if (blurBitmap == null || blurBitmap.isRecycled()) {
            initBlurWallpaper();
        }

        Shader blurWallpaperShader = mBlurBitmapAndShader.getBlurShader();
        // Without a shader nothing is set up, and the paint keeps whatever shader it had before.
        if (blurWallpaperShader == null) {
            return;
        }
        mMatrix.reset();
        // The local matrix scales the blur up 20 times and shifts it by the view's screen
        // location, so the canvas origin samples the blur where the view sits on screen. With
        // imageLocation (300, 600), the origin reads blur pixel (15, 30).
        mMatrix.setScale(20.0f, 20.0f);
        mMatrix.postTranslate(-imageLocation[0], -imageLocation[1]);
        blurWallpaperShader.setLocalMatrix(mMatrix);
        mBlurBackgroundPaint.setShader(blurWallpaperShader);

        // The edit-mode blur is prepared whenever edit mode is on or its animation is still
        // running, using the same matrix so both layers line up.
        if (context.isInEditMode() || context.getWorkspace().getIsEditAniRun()) {
            Bitmap editBlur = mBlurBitmapAndShader.getEditBlur();
            if (editBlur == null || editBlur.isRecycled()) {
                refreshBlurBackground("EDIT_MODE");
            }

            Shader blurEditShader = mBlurBitmapAndShader.getEditShader();
            if (blurEditShader == null) {
                return;
            }

            blurEditShader.setLocalMatrix(mMatrix);
            mEditBlurBackgroundPaint.setShader(blurEditShader);
        }
    }

    public void draw(Canvas canvas, int[] imageLocation, float backgroundWidth, float backgroundHeight,
            float radius) {
        draw(canvas, imageLocation, new PointF(backgroundWidth, backgroundHeight), radius, radius);
    }

    public void draw(Canvas dragCanvas, int[] imageLocation, PointF point, float outbox, float innerbox) {
        Launcher context = Launcher.getLauncher();
        if (context == null || context.getWorkspace() == null) {
            return;
        }

        // imageLocation must hold exactly an x and a y screen position.
        if (point == null || dragCanvas == null || imageLocation == null || imageLocation.length != 2) {
            return;
        }

        float backgroundWidth = point.x;
        float backgroundHeight = point.y;
        getTargetBlurWallpaperArea(context, imageLocation);

        float width = backgroundWidth * BLUR_MASK_WIDTH_SCALE;
        float height = backgroundHeight * BLUR_MASK_HEIGHT_SCALE;
        // upMoveValue is the horizontal shrink and leftMoveValue the vertical one; translating by
        // half of each centers the reduced rectangle.
        float upMoveValue = backgroundWidth - width;
        float leftMoveValue = backgroundHeight - height;
        dragCanvas.translate(upMoveValue / 2, leftMoveValue / 2);

        // A stopped launcher skips only the blur layer; the edit layers and the mask are still
        // drawn.
        if (context.isStoped()) {
            Logger.info(TAG, "in wallpaper preview,no need blur background");
        } else if (mIsInHotSeat && context.getWorkspace().getPanelCount() == 2) {
            Logger.info(TAG, "is FoldDevice and in hotSeat,no need blur background");
        } else {
            // outbox and innerbox are the x and y corner radii; the five-argument draw passes one
            // radius as both.
            dragCanvas.drawRoundRect(0, 0, width, height, outbox, innerbox, mBlurBackgroundPaint);
        }

        if (!mIsInHotSeat && (context.isInEditMode() || context.getWorkspace().getIsEditAniRun())) {
            WallpaperUtil.drawEditModeBlurBackground(dragCanvas, new WallpaperUtil.BlurParameter(width, height, outbox),
                    mEditBlurBackgroundPaint, mEditAlpha);
            WallpaperUtil.drawEditMask(dragCanvas, width, height, outbox, mEditAlpha);
        }

        // The mask color is always painted last, over whichever layers were drawn.
        dragCanvas.drawRoundRect(0, 0, width, height, outbox, innerbox, mMaskBackgroundPaint);
        // Undoes the centering translation so the caller's canvas is left as it was.
        dragCanvas.translate(-upMoveValue / 2, -leftMoveValue / 2);
    }

    /**
     * Release all resources
     */
    public void releaseResource() {
        mBlurBitmapAndShader.release();
    }

    public void setEditAlpha(float editAlpha) {
        this.mEditAlpha = editAlpha;
    }

    public void setIsInHotseat(boolean isInHotseat) {
        this.mIsInHotSeat = isInHotseat;
    }
}
