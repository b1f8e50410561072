/*
 * Draws a folder icon background as a rounded rectangle of a given corner radius. When a
 * BlurFolderBackground is supplied, the drawing is handed to it, placed at the card workspace
 * location for a CardFolder or at the preview background location otherwise. Without one, the view
 * fills the rectangle with the bitmap through a shader. setScale sets the drawn size, and it must
 * run before a blur draw, because mPointF starts at (0, 0).
 */
package com.huawei.android.launcher.cardfolder.anim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.view.View;

import com.huawei.android.launcher.BlurFolderBackground;
import com.huawei.android.launcher.BubbleImageView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolder;

/**
 * foler icon round corner or circle background image
 *
 */
public class FolerIconRoundBgImage extends View {
    /**
     * Stays null when the constructor rejects its input, and onDraw then draws nothing.
     */
    private Bitmap mBitmap;

    private BitmapShader mBitmapShader;

    /**
     * Stored in screen pixels, then divided by the view scale at draw time so the visible corners
     * keep this radius. For example, radius 20 at scaleX 0.5 is drawn as 40 in local units.
     */
    private float mRadius;

    private Paint mPaint;

    private float mScale = 1.0f;

    private PointF mPointF = new PointF();

    private FolderIcon mFolderIcon;

    private BlurFolderBackground mBlurFolderBackground;

    public FolerIconRoundBgImage(Context context, Bitmap bitmpa, FolderIcon folderIcon, float radius,
                                 BlurFolderBackground blurFolderBackground) {
        super(context);
        // On null input the constructor returns early and leaves every field unset, so the view
        // stays blank instead of throwing.
        if (bitmpa ==null || folderIcon == null){
            return;
        }
        mBitmap = bitmpa;
        mFolderIcon = folderIcon;
        mBlurFolderBackground = blurFolderBackground;
        mPaint = new Paint();
        // CLAMP stretches the edge pixels of the bitmap if the rectangle grows past its bounds.
        mBitmapShader = new BitmapShader(bitmpa, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
        mPaint.setAntiAlias(true);
        mRadius = radius;
    }

    public void setScale(float scale) {
        mScale = scale;
        if (mBitmap != null) {
            // A 100x80 bitmap at scale 0.5 gives a 50x40 size. When the bitmap is null, the
            // previous mPointF is kept.
            mPointF = new PointF(mBitmap.getWidth() * mScale, mBitmap.getHeight() * mScale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFolderIcon == null || mBitmap == null) {
            return;
        }
        if (mBlurFolderBackground != null) {
            // A CardFolder takes its location from its workspace. Other icons use the preview
            // background and skip drawing when there is none.
            if (mFolderIcon instanceof CardFolder) {
                mBlurFolderBackground.draw(canvas, mFolderIcon.getCardFolderWorkspace().getLocation(), mPointF,
                    mRadius / getScaleX(), mRadius / getScaleY());
            } else {
                BubbleImageView previewBackground = mFolderIcon.getPreviewBackground();
                if (previewBackground == null) {
                    return;
                }
                mBlurFolderBackground.draw(canvas, previewBackground.getLocation(), mPointF, mRadius / getScaleX(),
                        mRadius / getScaleY());
            }
        } else {
            if (mPaint == null) {
                return;
            }
            // Skips drawing for a view that is not yet laid out, and for a zero scale, which would
            // make the corner radius infinite.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            if (Float.compare(getScaleX(), 0.0f) == 0 || Float.compare(getScaleY(), 0.0f) == 0) {
                return;
            }
            canvas.drawRoundRect(0, 0, mBitmap.getWidth() * mScale, mBitmap.getHeight() * mScale, mRadius / getScaleX(),
                    mRadius / getScaleY(), mPaint);
        }
    }
}
