/*
 * Animates a launcher icon (a BubbleTextView) across a display width change: it records the icon's
 * size and vertical centre before and after relayout, and builds an overlay snapshot that slides
 * from the old spot to the new one while fading out over 700 ms. getAnimationDrawable supplies
 * that snapshot, either plain or, while the app downloads, composited with a sector layer and an
 * optional pause glyph. initOverlayData must run before doOverlayAnimation, because each frame
 * interpolates from the start bounds and travel deltas it stores. The shared paint, display
 * metrics and download bitmaps live in fields that are reused across calls.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * app Icon动画
 */
public class IconAnimationHelper extends BasicAnimationHelper {
    /**
     * Full opacity on the 0 to 255 scale used by Drawable.setAlpha.
     */
    private static final int NO_ALPHA = 255;

    private static final String TAG = "IconAnimationHelper";

    /**
     * Speeds up the fade: the alpha curve is multiplied by this and capped at 1, so the snapshot
     * is fully transparent once the curve reaches 3/7, about 0.43.
     */
    private static final float BOX_EXPAND_TIMES = 2.3333333f;

    /**
     * Shared paint for compositing download layers; getAnimationDrawable and getDownLoadBitmap set
     * its xfermode to SRC_ATOP and getDownLoadBitmap resets it to null.
     */
    private final Paint mImageDrawPaint = new Paint();

    /**
     * Reused holder, refilled from the default display each time a download snapshot is built;
     * processDownloadBitmap reads its densityDpi.
     */
    private final DisplayMetrics mMetric = new DisplayMetrics();

    /**
     * Icon pixel size before (start) and after (end) relayout, read from the BubbleTextView.
     */
    private final BasicAnimationHelper.TransformValue mIconSize = new TransformValue();

    /**
     * Screen y of the icon's centre before and after relayout: view top plus top padding plus half
     * the icon size.
     */
    private final BasicAnimationHelper.TransformValue mIconyCenter = new TransformValue();

    /**
     * Pause glyph bitmap, created on the first call that sees a paused download and reused by
     * every later composite from this helper.
     */
    private Bitmap mPauseBitmap;

    /**
     * Download sector bitmap, created once per helper at the edit-scaled icon width of the first
     * call.
     */
    private Bitmap mDownLoadBitmap;

    /**
     * Overlay bounds at fraction 0, in screen pixels, shifted horizontally by mDeltaDispWidth.
     */
    private float mDrawableLeft;

    private float mDrawableRight;

    private float mDrawableTop;

    private float mDrawableBottom;

    /**
     * Horizontal distance the overlay travels from its shifted start to the new centre;
     * mDeltaWidgetPosY is the vertical counterpart.
     */
    private float mDeltaWidgetPosX;

    private float mDeltaWidgetPosY;

    /**
     * Bounds for the current frame: start bounds plus travel times the spring-interpolated
     * fraction.
     */
    private float mLeftUpdate;

    private float mRightUpdate;

    private float mTopUpdate;

    private float mBottomUpdate;

    public IconAnimationHelper(View target, int oldDisplayWidth, int newDisplayWidth) {
        super(target, oldDisplayWidth, newDisplayWidth);
        // mTarget is reassigned here only for a BubbleTextView; any other view keeps whatever the
        // base constructor left in mTarget.
        if (target instanceof BubbleTextView) {
            mTarget = target;
        }
    }

    @Override
    protected void initTransformValue() {
        super.initTransformValue();
        if (mTarget == null) {
            return;
        }
        // The icon size must be read before the centre, because the centre adds half of it; for a
        // non-BubbleTextView the size stays unchanged.
        if (mTarget instanceof BubbleTextView) {
            mIconSize.start = ((BubbleTextView) mTarget).getIconSize();
        }
        // Example: a view top at y 500 with padding 12 and a 120 px icon gives a centre of 500 +
        // 12 + 60 = 572.
        mIconyCenter.start = getViewPositionOnScreen(mTarget).y + mTarget.getPaddingTop()
                + mIconSize.start / 2.0f;
    }

    @Override
    protected void updateTransformValue() {
        super.updateTransformValue();
        if (mTarget == null) {
            return;
        }
        if (mTarget instanceof BubbleTextView) {
            mIconSize.end = ((BubbleTextView) mTarget).getIconSize();
        }
        // Same formula as the start value, but read after relayout, so it reflects the new
        // position and the new icon size.
        mIconyCenter.end = getViewPositionOnScreen(mTarget).y + mTarget.getPaddingTop()
                + mIconSize.end / 2.0f;
    }

    /**
     * 创建Drawable动画，动画过程中动态更新Drawable的参数
     */
    @Override
    protected void createOverlayFadAnimation() {
        // Without an overlay host or a snapshot drawable there is nothing to animate, and no
        // animator is added.
        if (mOverlay == null || mDrawable == null) {
            return;
        }
        mFadAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mFadAnimator.setDuration(700);
        // The drawable is added to the overlay and given its fraction-0 bounds and alpha before
        // the animator starts, so the first frame shows it at the old spot.
        mOverlay.add(mDrawable);
        initOverlayData();
        doOverlayAnimation(0.0f);
        mFadAnimator.addUpdateListener(fadAnimation -> {
            if (fadAnimation == null) {
                return;
            }
            doOverlayAnimation(fadAnimation.getAnimatedFraction());
        });
        mAnimatorList.add(mFadAnimator);
    }

    private void initOverlayData() {
        // Example: a start centre x of 300, width 200 and mDeltaDispWidth 550 give left 750 and
        // right 950; with an end centre of 900 the horizontal travel is 900 - 850 = 50.
        mDrawableLeft = mxCenterPosition.start + mDeltaDispWidth - mWidth.start / 2.0f;
        mDrawableRight = mxCenterPosition.start + mDeltaDispWidth + mWidth.start / 2.0f;
        mDeltaWidgetPosX =
                mxCenterPosition.end - (mxCenterPosition.start + mDeltaDispWidth);
        mDrawableTop = myCenterPosition.start - mHeight.start / 2.0f;
        mDrawableBottom = myCenterPosition.start + mHeight.start / 2.0f;
        // Vertical travel has no display shift, only the change in the view's centre.
        mDeltaWidgetPosY = myCenterPosition.end - myCenterPosition.start;
    }

    private void updateOverlayData(float currentVelocity) {
        // Every edge moves by the same amount, so the overlay keeps its start size for the whole
        // animation.
        mLeftUpdate = mDrawableLeft + mDeltaWidgetPosX * currentVelocity;
        mRightUpdate = mDrawableRight + mDeltaWidgetPosX * currentVelocity;
        mTopUpdate = mDrawableTop + mDeltaWidgetPosY * currentVelocity;
        mBottomUpdate = mDrawableBottom + mDeltaWidgetPosY * currentVelocity;
    }

    private void doOverlayAnimation(float velocity) {
        // Position and fade use separate curves of the same raw fraction: the spring curve for
        // bounds, the alpha curve for opacity.
        float currentVelocity = mSpringInterpolator.getInterpolation(velocity);
        updateOverlayData(currentVelocity);
        currentVelocity = mAlphaInterpolator.getInterpolation(velocity) * BOX_EXPAND_TIMES;
        currentVelocity = Float.compare(currentVelocity, 1f) >= 0 ? 1f : currentVelocity;
        // Example: an alpha-curve value of 0.3 scales to 0.7, giving alpha (int)(0.3 * 255) = 76;
        // any curve value from about 0.43 up gives 0.
        int alpha = (int) ((1 - currentVelocity) * NO_ALPHA);
        // Float bounds are truncated to whole pixels.
        mDrawable.setBounds(
                (int) mLeftUpdate, (int) mTopUpdate,
                (int) mRightUpdate, (int) mBottomUpdate);
        mDrawable.setAlpha(alpha);
    }

    /**
     * 动画执行完后透明度动画的创建
     */
    @Override
    protected void createAlphaAnimation() {
        // Skipped when the helper needs no snapshot drawable or has no target; otherwise the base
        // overload builds a 300 ms fade.
        if (!isNeedDrawable) {
            return;
        }
        if (mTarget == null) {
            Logger.err(TAG, "createAlphaAnimation the mIcon is null");
            return;
        }
        createAlphaAnimation(300);
    }

    @Override
    protected Drawable getAnimationDrawable(View target, float distance) {
        // With filtering off and SRC_ATOP set, later layers only paint over pixels the icon
        // already covers.
        mImageDrawPaint.setFilterBitmap(false);
        mImageDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Launcher launcher = Launcher.getLauncher();
        // Every early exit returns the existing mDrawable unchanged.
        if (launcher == null) {
            return mDrawable;
        }
        if (target == null) {
            return mDrawable;
        }
        int viewWidth = target.getWidth();
        int viewHeight = target.getHeight();
        if (target instanceof BubbleTextView && viewWidth > 0 && viewHeight > 0) {
            BubbleTextView targetTextView = (BubbleTextView) target;
            // Icons that are not downloading use a direct drawing-cache snapshot; the composite
            // below is built only for downloads.
            if (!targetTextView.isDownload()) {
                return getViewDrawable(targetTextView);
            }
            Optional<Bitmap> targetBitmapOptional;
            Optional<Bitmap> downloadBMapOptional;

            launcher.getWindowManager().getDefaultDisplay().getMetrics(mMetric);
            int viewDensityDpi = mMetric.densityDpi;
            int realDensityDpi = MoreDpiAdapter.getInstance().getRealDpi();
            // A zero real DPI would cause a division by zero in the scaling below, so the fallback
            // is returned.
            if (realDensityDpi == 0) {
                return mDrawable;
            }
            // Integer scaling by current DPI over real DPI, truncated: a 200 px view at 480 over
            // 560 gives 171 px.
            int width = viewWidth * viewDensityDpi / realDensityDpi;
            int height = viewHeight * viewDensityDpi / realDensityDpi;

            targetBitmapOptional = IconBitmapUtils.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            if (!targetBitmapOptional.isPresent()) {
                return mDrawable;
            }
            Bitmap targetBitmap = targetBitmapOptional.get();
            Canvas canvas = new Canvas(targetBitmap);
            // The returned drawable wraps targetBitmap, so everything later drawn through this
            // canvas shows up in it; its bounds are set to the full bitmap only for this draw and
            // then restored.
            Drawable targetIconDrawable = RoundedBitmapDrawableFactory.create(
                    targetTextView.getResources(), targetBitmap);
            Rect rect = targetIconDrawable.copyBounds();
            targetIconDrawable.setBounds(0, 0, width, height);
            targetIconDrawable.draw(canvas);
            targetIconDrawable.setBounds(rect);

            // getViewBitmap builds and destroys the drawing cache on each call, so this check and
            // the next line each take their own snapshot.
            if (!getViewBitmap(targetTextView).isPresent()) {
                return targetIconDrawable;
            }
            Bitmap iBitmap = getViewBitmap(targetTextView).get();
            // Layer order: the view snapshot first, then the download layer on top.
            canvas.drawBitmap(iBitmap, 0, 0, new Paint());
            // getDownLoadBitmap sets and then clears the paint's xfermode, so
            // processDownloadBitmap draws with a null xfermode.
            downloadBMapOptional = getDownLoadBitmap(targetTextView);
            if (!downloadBMapOptional.isPresent()) {
                return targetIconDrawable;
            }
            Bitmap downBitmap = downloadBMapOptional.get();
            processDownloadBitmap(targetTextView, viewDensityDpi, realDensityDpi, downBitmap,
                    canvas);
            mImageDrawPaint.setXfermode(null);
            return targetIconDrawable;
        } else {
            Logger.err(TAG, "view not instanceof BubbleTextView or error for width and height");
        }
        return mDrawable;
    }

    private Drawable getViewDrawable(BubbleTextView target) {
        if (target == null) {
            return mDrawable;
        }
        // The cache is enabled only long enough to read it, then disabled and destroyed on both
        // the success and the failure path.
        target.setDrawingCacheEnabled(true);
        Optional<Bitmap> targetBitmap = getCacheBitmap(target.getDrawingCache());
        if (!targetBitmap.isPresent()) {
            target.setDrawingCacheEnabled(false);
            target.destroyDrawingCache();
            return mDrawable;
        }
        Bitmap iBitmap = targetBitmap.get();
        target.setDrawingCacheEnabled(false);
        target.destroyDrawingCache();
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(target.getResources(), iBitmap);
        // A zero radius keeps the snapshot's corners square.
        drawable.setCornerRadius(0);
        return drawable;
    }

    private void processDownloadBitmap(BubbleTextView target, int viewDensityDpi, int realDensityDpi,
                                       Bitmap downBitmap, Canvas canvas) {
        // Guards the DPI divisions below, matching the caller's check.
        if (realDensityDpi == 0) {
            return;
        }
        // Scaled with filtering to a square of icon size times the DPI ratio.
        Bitmap tempBitmap = Bitmap.createScaledBitmap(downBitmap,
                target.getIconSize() * viewDensityDpi / realDensityDpi,
                target.getIconSize() * viewDensityDpi / realDensityDpi, true);
        // Centres the scaled icon within the scaled view width; the width term uses integer
        // division before the float subtraction. Example: width 200, icon 120, DPI 480 over 560
        // gives (171 - 102.86) / 2, about 34.07.
        float left = (target.getWidth() * viewDensityDpi / realDensityDpi
                - (float) target.getIconSize() * viewDensityDpi / realDensityDpi) / 2.0f;
        float top = target.getPaddingTop();
        // The top edge moves 3 px up when the display DPI is below the real DPI and 3 px down when
        // it is above; equal DPIs keep the padding.
        if (mMetric.densityDpi < realDensityDpi) {
            top = target.getPaddingTop() - 3.0f;
        }
        if (mMetric.densityDpi > realDensityDpi) {
            top = target.getPaddingTop() + 3.0f;
        }
        canvas.drawBitmap(tempBitmap, left, top, mImageDrawPaint);
    }

    private Optional<Bitmap> getViewBitmap(BubbleTextView target) {
        if (target == null) {
            return Optional.empty();
        }
        // buildDrawingCache is called explicitly before reading, and the cache is disabled and
        // destroyed on both exits.
        target.setDrawingCacheEnabled(true);
        target.buildDrawingCache();
        if (!getCacheBitmap(target.getDrawingCache()).isPresent()) {
            target.setDrawingCacheEnabled(false);
            target.destroyDrawingCache();
            return Optional.empty();
        }
        Bitmap iBitmap = getCacheBitmap(target.getDrawingCache()).get();
        target.setDrawingCacheEnabled(false);
        target.destroyDrawingCache();
        return Optional.of(iBitmap);
    }

    private Optional<Bitmap> getDownLoadBitmap(BubbleTextView target) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        mImageDrawPaint.setFilterBitmap(false);
        mImageDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        launcher.getWindowManager().getDefaultDisplay().getMetrics(mMetric);

        // Icon size times the edit scale, truncated, sets the square canvas that every layer is
        // drawn into.
        float iconScale = CardFolderUtils.getScaleIfEdit(launcher);
        int width = (int) (target.getIconSize() * iconScale);
        int height = (int) (target.getIconSize() * iconScale);
        Bitmap desktopBitmap;
        Bitmap targetBitmap;
        Bitmap iconMapBitmap;
        Optional<Bitmap> targetBitmapOptional = IconBitmapUtils.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        if (!targetBitmapOptional.isPresent()) {
            return Optional.empty();
        }
        targetBitmap = targetBitmapOptional.get();
        Canvas canvas = new Canvas(targetBitmap);
        Drawable targetIconDrawable = RoundedBitmapDrawableFactory.create(
                target.getResources(), targetBitmap);
        Rect rect = targetIconDrawable.copyBounds();
        targetIconDrawable.setBounds(0, 0, width, height);
        targetIconDrawable.draw(canvas);
        targetIconDrawable.setBounds(rect);

        // The sector and pause bitmaps are built lazily and cached in fields, so the first call
        // fixes their size.
        if (mDownLoadBitmap == null) {
            Drawable sectorDrawable = target.getEclipseDrawable();
            mDownLoadBitmap = GraphicUtil.drawableToBitmap(sectorDrawable, width);
        }

        // The pause bitmap is created only while the download is paused; the draw below tests only
        // that the field is set.
        if (target.isDownloadPaused() && mPauseBitmap == null) {
            Drawable pauseDrawable = target.getResources().getDrawable(
                    R.drawable.market_download_pause, null);
            mPauseBitmap = GraphicUtil.drawableToBitmap(pauseDrawable, width);
        }

        Drawable iconMapDrawable = target.getIcon();
        iconMapBitmap = GraphicUtil.drawableToBitmap(iconMapDrawable, width);
        // The icon goes down first with a plain paint as the base; the sector and pause layers
        // then use SRC_ATOP, so they appear only where the icon has pixels.
        if (iconMapBitmap != null) {
            canvas.drawBitmap(iconMapBitmap, 0, 0, new Paint());
        }

        if (mDownLoadBitmap != null) {
            desktopBitmap = mDownLoadBitmap;
            canvas.drawBitmap(desktopBitmap, 0, 0, mImageDrawPaint);
        }

        if (mPauseBitmap != null) {
            desktopBitmap = mPauseBitmap;
            canvas.drawBitmap(desktopBitmap, 0, 0, mImageDrawPaint);
        }
        mImageDrawPaint.setXfermode(null);
        return Optional.of(targetBitmap);
    }

    @Override
    protected void getTranslateDistance() {
        // Horizontal distance from the new centre back to the old one, shifted by the
        // display-width change.
        mTargetxDistance = mxCenterPosition.start + mDeltaDispWidth - mxCenterPosition.end;
        // Example: icon centres 572 and 560 with sizes 120 and 96 give 12 when mDeltaDispWidth is
        // negative, and 12 - 24 = -12 otherwise.
        if (mDeltaDispWidth < 0) {
            mTargetyDistance = mIconyCenter.start - mIconyCenter.end;
        } else {
            mTargetyDistance = mIconyCenter.start - mIconyCenter.end
                    - (mIconSize.start - mIconSize.end);
        }
    }
}
