/*
 * Draws one item of a card folder preview, with two paths chosen by comparing the item's index
 * with the folder's item count. Items inside the preview draw as a plain image view, and a
 * download-progress bitmap can take the place of the icon. Items past the count are painted by
 * hand during open and close animations: an empty-card background, a scaled content bitmap and a
 * black mask, with alphas taken from the progress given to setAnimProgress. onDraw runs the
 * animation, download and restricted-app mask steps in that order, then the default image drawing
 * unless the download step replaced it.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cardfolder.FolderResCache;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * Image in card folder
 *
 */
public class CardFolderImage extends AppCompatImageView {
    private static final String TAG = "CardFolderImage";

    /**
     * Only scene values 0 and 1 are handled by drawForOpenOrCloseAnim; the default of -1 makes
     * that step draw nothing.
     */
    private int mScenesType = -1;

    private int mPreViewIconSize;

    private int mViewIndexInCardFolder;

    private int mCardFolderItemCount;

    /**
     * Starting mask alpha for items past the preview, set once in the constructor from how far
     * past the item count this item sits.
     */
    private int mInitMaskAlpha;

    private Drawable mTargetDrawable;

    private Bitmap mContentBitmap;

    private Paint mMaskPaint = new Paint();

    private Bitmap mHealthBitmap;

    private ShortcutInfo mTargetShortcut;

    private String mTargetPackageName = "";

    private FolderIcon mFolderIcon;

    private BubbleTextView mBubbleTextView;

    private Paint mImageDrawPaint = new Paint();

    private Bitmap mDownLoadBitmap;

    private Bitmap mPauseBitmap;

    /**
     * Cleared while a download bitmap is drawn. Set back to true at the start of each download
     * draw pass.
     */
    private boolean mIsNeedDrawSelf = true;

    private float mAnimProgress;

    private Matrix mContentMatrix = new Matrix();

    private Paint mContentPaint = new Paint();

    // add for health mode
    private DisplayMetrics mMetric = new DisplayMetrics();

    public CardFolderImage(Context context) {
        super(context);
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        mContentPaint.setAntiAlias(true);
        mContentPaint.setFilterBitmap(true);
    }

    public CardFolderImage(Launcher launcher, int scenesType, int previewIconSize,
            int viewIndexInCardFolder, FolderIcon cardFolder) {
        this(launcher);

        mScenesType = scenesType;
        mPreViewIconSize = previewIconSize;
        mViewIndexInCardFolder = viewIndexInCardFolder;

        // With a null folder the count stays 0, so every index counts as outside the preview.
        if (cardFolder != null) {
            // update the card folder item count
            mCardFolderItemCount = cardFolder.getCardFolderItemCount();
        }

        mFolderIcon = cardFolder;
        // Each index past the count adds 25.5 alpha: with count 9 and index 12 this is 3 * 25.5 =
        // 76.5, truncated to 76. The item at exactly the count gets 0, so no mask is drawn for it.
        mInitMaskAlpha = (int) ((mViewIndexInCardFolder - mCardFolderItemCount) * 25.5F);

        // items outside the visible preview are drawn on a software layer
        if (mViewIndexInCardFolder >= mCardFolderItemCount) {
            // These are the items drawn by drawForOpenOrCloseAnim, whose mask paint composites
            // with SRC_ATOP against what is already on this view's canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Set download info.
     *
     * @param view BubbleTextView
     */
    public void setDownLoadInfo(BubbleTextView view) {
        mBubbleTextView = view;
        // SRC_ATOP on this paint limits the download, pause and health bitmaps to pixels that
        // already hold content, so they keep the icon's shape.
        mImageDrawPaint.setFilterBitmap(false);
        mImageDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Set anim progress.
     *
     * @param progress anim progress
     */
    public void setAnimProgress(float progress) {
        mAnimProgress = progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn(TAG, "onDraw param is null");
            return;
        }
        // Balanced by the restore at the end, so the drawing steps below leave the canvas state
        // unchanged for the caller.
        canvas.save();

        drawForOpenOrCloseAnim(canvas);
        drawForDownload(canvas);
        // draw health mask bitmap
        drawHealthMaskBitmap(canvas);

        if (mIsNeedDrawSelf) {
            super.onDraw(canvas);
        }

        canvas.restore();
    }

    private void drawForOpenOrCloseAnim(Canvas canvas) {
        // Items inside the preview skip this step and draw through the image view.
        if (mViewIndexInCardFolder >= mCardFolderItemCount) {
            if (mScenesType == 0 || mScenesType == 1) {
                // The folder's add button draws nothing of its own during the animation.
                if (mBubbleTextView instanceof FolderAddButton) {
                    return;
                }

                int maskAlpha = 0;
                int bgAlpha = 255;
                // The background fades along the eased curve, but the mask uses the linear
                // progress.
                float easeOutProgress = Curves.FRICTION_CURVES.getInterpolation(mAnimProgress);

                // scene 0 fades the mask and background out, scene 1 fades them in
                if (mScenesType == 0) {
                    // Example: initial mask 76 at progress 0.5 gives (int)(76 * 0.5) = 38.
                    maskAlpha = (int) (mInitMaskAlpha * (1 - mAnimProgress));
                    bgAlpha = (int) ((1 - easeOutProgress) * 255);
                }

                if (mScenesType == 1) {
                    maskAlpha = (int) (mInitMaskAlpha * (mAnimProgress));
                    bgAlpha = (int) (easeOutProgress * 255);
                }

                // Order matters: the mask is drawn last so SRC_ATOP darkens only the background
                // and content already painted.
                drawBackground(canvas, bgAlpha);
                drawContent(canvas);
                drawMaskLayer(canvas, maskAlpha);

            }
        }
    }

    private void drawBackground(Canvas canvas, int alpha) {
        if (mFolderIcon == null) {
            return;
        }

        if (mBubbleTextView != null && (mBubbleTextView.getTag() instanceof CombinationShortcutInfo)) {
            Logger.warn(TAG, "the combination shortcut do not need to draw background");
            return;
        }
        Drawable backGround = FolderResCache.getEmptyPreviewDrawable();
        // A zero alpha, such as the end of a scene-0 fade, skips drawing the background.
        if (backGround != null && alpha > 0) {
            backGround.setAlpha(alpha);
            // Inset by 2 px on each side: with a preview size of 96 the bounds are 2..94.
            backGround.setBounds(2, 2, mPreViewIconSize - 2, mPreViewIconSize - 2);

            // if alpha > 0 need draw the empty card background
            backGround.draw(canvas);
        }
    }

    private void drawContent(Canvas canvas) {
        if (GraphicUtil.isBitmapLegal(mContentBitmap)) {
            canvas.drawBitmap(mContentBitmap, mContentMatrix, mContentPaint);
        }
    }

    private void drawMaskLayer(Canvas canvas, int alpha) {
        if (alpha > 0) {
            // mask card preview
            int color = Color.argb(alpha, 0, 0, 0);
            mMaskPaint.setColor(color);

            canvas.drawRect(0, 0, mPreViewIconSize, mPreViewIconSize, mMaskPaint);
        }
    }

    /**
     * Set icon drawable.
     *
     * @param drawable Drawable
     */
    public void setIconDrawable(Drawable drawable) {
        // Items inside the preview hand the drawable to the image view; the others keep only its
        // bitmap for drawContent.
        if (mViewIndexInCardFolder < mCardFolderItemCount) {
            setImageDrawable(drawable);
        } else {
            // Drawables of any other type are ignored, and any bitmap stored earlier stays.
            if (drawable instanceof FastBitmapDrawable) {
                mContentBitmap = ((FastBitmapDrawable) drawable).getBitmap();
                if (GraphicUtil.isBitmapLegal(mContentBitmap)) {
                    int width = mContentBitmap.getWidth();
                    int height = mContentBitmap.getHeight();
                    if (width > 0 && height > 0) {
                        // Scales the bitmap to fill the preview square: a 192 px bitmap in a 96 px
                        // preview gets a scale of 0.5, and a non-square bitmap is stretched on
                        // each axis separately.
                        float scaleX = (float) mPreViewIconSize / width;
                        float scaleY = (float) mPreViewIconSize / height;
                        mContentMatrix.setScale(scaleX, scaleY);
                    }
                }
            }
        }
    }

    private void drawForDownload(Canvas canvas) {
        mIsNeedDrawSelf = true;
        if (mBubbleTextView == null || !mBubbleTextView.isDownload()) {
            return;
        }

        // Only items inside the preview get the download overlay.
        if (mViewIndexInCardFolder < mCardFolderItemCount) {
            Bitmap bitmap = getDownLoadBitmap();
            if (bitmap != null) {
                mIsNeedDrawSelf = false;
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }

    }

    /**
     * Renders the view's current drawable into a new square bitmap sized to the folder's cell icon
     * size times the edit-mode scale, then paints the eclipse overlay and, while paused, the pause
     * icon over it. A new bitmap is allocated on every call, so on every download draw pass.
     */
    private Bitmap getDownLoadBitmap() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || mFolderIcon == null) {
            return null;
        }

        float cellIconSize = mFolderIcon instanceof CardFolder
                ? ((CardFolder) mFolderIcon).getCardFolderCalculator().getCardFolderCellIconSize()
                : mFolderIcon.getFolderCellIconSize();

        float scale = CardFolderUtils.getScaleIfEdit(launcher);
        cellIconSize = cellIconSize * scale;
        int width = (int) cellIconSize;
        int height = (int) cellIconSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable d = getDrawable();
        // The drawable's bounds are saved and put back so that resizing it for this bitmap does
        // not change how the image view later draws it.
        Rect oldBounds = d.copyBounds();
        d.setBounds(0, 0, width, height);
        d.draw(canvas);
        d.setBounds(oldBounds);
        // The eclipse bitmap is built on the first call at that call's icon size and reused
        // afterwards.
        if (mDownLoadBitmap == null) {
            mDownLoadBitmap = GraphicUtil.drawableToBitmap(mBubbleTextView.getEclipseDrawable(),
                    (int) cellIconSize);
        }

        // The pause bitmap is created only once a pause is first seen, and is drawn only while
        // paused.
        if (mBubbleTextView.isDownloadPaused() && mPauseBitmap == null) {
            Drawable pauseDrawable = getResources().getDrawable(R.drawable.market_download_pause);
            mPauseBitmap = GraphicUtil.drawableToBitmap(pauseDrawable, (int) cellIconSize);
        }

        if (mDownLoadBitmap != null) {
            canvas.drawBitmap(mDownLoadBitmap, 0, 0, mImageDrawPaint);
        }

        if (mPauseBitmap != null && mBubbleTextView.isDownloadPaused()) {
            canvas.drawBitmap(mPauseBitmap, 0, 0, mImageDrawPaint);
        }
        return bitmap;
    }

    /**
     * Draw health mask bitmap
     *
     * @param canvas Canvas
     */
    private void drawHealthMaskBitmap(Canvas canvas) {
        // Only items past the preview that have download info set get the restricted-app mask.
        if (canvas == null || mBubbleTextView == null
                || mViewIndexInCardFolder < mCardFolderItemCount) {
            return;
        }
        if (!(mBubbleTextView.getTag() instanceof ShortcutInfo)) {
            return;
        }
        mTargetShortcut = (ShortcutInfo) mBubbleTextView.getTag();
        mTargetPackageName = mTargetShortcut.getInfoPackageName();
        // The mask is drawn only when student mode is on and this shortcut's package is
        // restricted.
        if (RestrictedAppUtilities.getStudentMode()
                && RestrictedAppUtilities.checkIsRestricted(mTargetPackageName)) {
            // The tinted icon drawable is built once from the shortcut icon and cached.
            if (mTargetDrawable == null) {
                mTargetDrawable = new BitmapDrawable(getResources(), mTargetShortcut.mIcon);
                mTargetDrawable.setColorFilter(getResources().getColor(R.color.color_40_black),
                        PorterDuff.Mode.SRC_ATOP);
            }
            if (mHealthBitmap == null && Launcher.getLauncher() != null) {
                Launcher.getLauncher().getWindowManager().getDefaultDisplay().getMetrics(mMetric);
                int mainDensityDpi = MoreDpiAdapter.getInstance().getOriginDpi();
                // The bitmap size is scaled by current density over original density: a preview of
                // 96 at 480 dpi against an original of 320 dpi gives 96 * 480 / 320 = 144. An
                // original of 0 uses the preview size as is, which avoids dividing by zero.
                if (mainDensityDpi == 0) {
                    mHealthBitmap = GraphicUtil.drawableToBitmap(mTargetDrawable, mPreViewIconSize);
                } else {
                    mHealthBitmap = GraphicUtil.drawableToBitmap(mTargetDrawable,
                            mPreViewIconSize * mMetric.densityDpi / mainDensityDpi);
                }
            }
            if (mHealthBitmap != null) {
                canvas.drawBitmap(mHealthBitmap, 0, 0, mImageDrawPaint);
            }
        }
    }
}
