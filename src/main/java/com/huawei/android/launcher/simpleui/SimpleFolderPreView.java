/*
 * Draws a folder preview of up to three app icons stacked in perspective, each one further back
 * being smaller, shifted and darker. setContent stores the app list, computes the shared geometry
 * from the launcher icon width and the default preview width, and invalidates the view.
 * dispatchDraw then works out per-slot parameters into one reused object and paints each icon over
 * the child views. The preview sizes are static fields that each constructor reloads from
 * resources. If setContent has not been called, the content list is null and only the children are
 * drawn.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class SimpleFolderPreView extends LinearLayout {

    /**
     * Number of stacked slots. The per-item math divides by this value minus one, so it must stay
     * above 1.
     */
    private static final int NUM_ITEMS_IN_PREVIEW = 3;

    /**
     * Shared by all instances and overwritten by every constructor. It stays -1 until the first
     * view is built.
     */
    static int sPreviewSize = -1;

    static int sPreviewPadding = -1;

    /**
     * Together with mIntrinsicIconSize, this records the inputs of the last geometry computation,
     * so that work is skipped when neither input changes.
     */
    private int mTotalWidth = -1;

    private int mDefaultWidth = -1;

    private int mBaselineIconSize;

    private float mBaselineIconScale;

    private float mMaxPerspectiveShift;

    private int mPreviewOffsetX;

    private int mPreviewOffsetY;

    /**
     * A single object reused for every slot and every frame, so drawing allocates no parameter
     * objects.
     */
    private PreviewItemDrawingParams mParams = new PreviewItemDrawingParams(0, 0, 0, 0);

    private int mIntrinsicIconSize;

    private int mAvailableSpaceInPreview;

    private ArrayList<SimpleApplicationInfo> mContentApps = null;

    private static class PreviewItemDrawingParams {
        Drawable drawable;

        Bitmap bitmap;

        float transX;

        float transY;

        float scale;

        int overlayAlpha;

        PreviewItemDrawingParams(float transX, float transY, float scale, int overlayAlpha) {
            this.transX = transX;
            this.transY = transY;
            this.scale = scale;
            this.overlayAlpha = overlayAlpha;
        }
    }

    public SimpleFolderPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        sPreviewSize = res.getDimensionPixelSize(R.dimen.simple_folder_preview_size);
        sPreviewPadding = res.getDimensionPixelSize(R.dimen.simple_folder_preview_padding);
        mDefaultWidth = res.getDimensionPixelSize(R.dimen.simple_folder_preview_width);
    }

    /**
     * Derives the shared geometry. Example: a preview size of 100 with padding 10 gives 80
     * available; adjusted to 72; an icon size of 100 makes the unscaled height 124, the scale
     * about 0.58, the baseline size 58 and the shift about 13.9; a total width of 120 gives an X
     * offset of 20.
     */
    private void computePreviewDrawingParams(int drawableSize, int totalSize) {
        Logger.info("SimpleFolderPreView ", "drawableSize = " + drawableSize
                + " drawableSize = " + drawableSize + " totalSize= " + totalSize
                + "sPreviewSize = " + sPreviewSize + " sPreviewPadding = " + sPreviewPadding);
        if (mIntrinsicIconSize != drawableSize || mTotalWidth != totalSize) {
            mIntrinsicIconSize = drawableSize;
            mTotalWidth = totalSize;

            final int previewSize = sPreviewSize;
            final int previewPadding = sPreviewPadding;

            int availableSpace = previewSize - previewPadding * 2;
            mAvailableSpaceInPreview = availableSpace;

            // Scale icons so that the stacked preview fits into the available space
            int adjustedAvailableSpace = (int) (availableSpace / 2.0f * 1.8f);
            int unscaledHeight = (int) (drawableSize * 1.24f);
            mBaselineIconScale = adjustedAvailableSpace * 1.0f / unscaledHeight;
            mBaselineIconSize = (int) (drawableSize * mBaselineIconScale);

            mMaxPerspectiveShift = mBaselineIconSize * 0.24f;

            // Centers the available square horizontally inside the total width, while the Y offset
            // is just the top padding.
            mPreviewOffsetX = (totalSize - availableSpace) / 2;
            mPreviewOffsetY = previewPadding;
        }
    }

    /**
     * Maps a slot index to its depth of 0, 0.5 or 1 for index 0, 1 or 2. The size factor is then
     * 1, 0.825 or 0.65, so index 0 is the full-size front icon.
     */
    private PreviewItemDrawingParams computePreviewItemDrawingParams(int index,
            PreviewItemDrawingParams params) {
        int totalSize = NUM_ITEMS_IN_PREVIEW;
        float discrepancy = 1.0f - (totalSize - index - 1) * 1.0f / (totalSize - 1);
        float iconAppearChange = 1 - 0.35f * discrepancy;

        float paramsScale = mBaselineIconScale * iconAppearChange;
        // The shift grows with depth, plus the width lost by shrinking. With the numbers above,
        // index 2 gets about 13.9 + 0.35 × 58 ≈ 34.2.
        float paramsTransX = mMaxPerspectiveShift * discrepancy + (1 - iconAppearChange)
        * mBaselineIconSize;
        // Places each icon so that its shift plus its scaled size fits the available space. Index
        // 0 lands at 80 − 58 = 22, and index 2 at about 80 − (34.2 + 37.7) ≈ 8.1, which is higher.
        float paramsTransY = mAvailableSpaceInPreview - (paramsTransX + iconAppearChange
        * mBaselineIconSize);

        // The darkening overlay is 0, 40 or 80 alpha from front to back.
        int paramsOverlayAlpha = (int) (80 * discrepancy);

        if (params == null) {
            params = new PreviewItemDrawingParams(paramsTransX, paramsTransY, paramsScale,
                    paramsOverlayAlpha);
        } else {
            params.transX = paramsTransX;
            params.transY = paramsTransY;
            params.scale = paramsScale;
            params.overlayAlpha = paramsOverlayAlpha;
        }
        return params;
    }

    private void drawPreviewItem(Canvas canvas, PreviewItemDrawingParams params) {
        canvas.save();

        canvas.translate(params.transX + mPreviewOffsetX, params.transY + mPreviewOffsetY);
        canvas.scale(params.scale, params.scale);

        Drawable dw = params.drawable;
        if (params.drawable != null) {
            Logger.info("SimpleFolderPreView ", String.format(Locale.ROOT, "drawPreviewItem,"
                    + "drawable :%s,params.scale :%f,params.transX :%f,"
                    + "mPreviewOffsetX :%d,params.transY :%f,mPreviewOffsetY :%d",
                    dw, params.scale, params.transX, mPreviewOffsetX, params.transY,
                    mPreviewOffsetY));
            Logger.info("SimpleFolderPreView ", String.format(Locale.ROOT,
                    "drawable.getIntrinsicWidth() :%d, drawable.getIntrinsicHeight() :%d",
                    dw.getIntrinsicWidth(), dw.getIntrinsicHeight()));
            // Bounds use the intrinsic icon size, and the earlier canvas scale shrinks the icon to
            // its slot size.
            dw.setBounds(0, 0, mIntrinsicIconSize, mIntrinsicIconSize);
            dw.setFilterBitmap(true);

            // SRC_ATOP tints only the icon's opaque pixels black at the slot alpha. The filter is
            // cleared afterward so the drawable keeps no tint.
            dw.setColorFilter(Color.argb(params.overlayAlpha, 0, 0, 0),
            PorterDuff.Mode.SRC_ATOP);
            dw.draw(canvas);
            dw.clearColorFilter();
            dw.setFilterBitmap(false);
        }
        canvas.restore();
        Logger.info("SimpleFolderPreView ",
                String.format(Locale.ROOT, "drawPreviewItem() bitmap :%s", params.bitmap));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the preview icons paint over them.
        super.dispatchDraw(canvas);

        if (mContentApps == null) {
            return;
        }
        int nItems = mContentApps.size();
        // Runs from back to front, so the full-size index 0 icon is drawn last and ends up on top.
        for (int i = NUM_ITEMS_IN_PREVIEW - 1; i >= 0; i--) {

            mParams = computePreviewItemDrawingParams(i, mParams);

            // With fewer than three apps, the parameters are still computed but the empty back
            // slots are not drawn.
            if (i < nItems) {
                mParams.bitmap = mContentApps.get(i).mIcon;
                mParams.drawable = new BitmapDrawable(mParams.bitmap);
                drawPreviewItem(canvas, mParams);
            }
        }
    }

    /**
     * This must be called before any icons appear. It keeps a reference to the list rather than a
     * copy.
     */
    public void setContent(ArrayList<SimpleApplicationInfo> commonents) {
        mContentApps = commonents;
        Context context = getContext();
        int drawableSize = SimpleUtilities.getIconWidth(context);
        computePreviewDrawingParams(drawableSize, mDefaultWidth);
        invalidate();
    }
}
