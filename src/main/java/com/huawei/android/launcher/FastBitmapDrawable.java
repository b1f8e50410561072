/*
 * Draws a bitmap scaled into the drawable's bounds through one shared Paint, whose colour filter
 * shows the current state: a desaturating matrix for disabled, an even RGB scale for pressed, and
 * no filter for normal. Alpha and the filtering flags go to the same Paint, so setColorFilter and
 * setState overwrite each other's filter. The bounds are reset to the bitmap's size whenever a
 * non-null bitmap is given. A badge palette is built lazily from the mean opaque colour and cached
 * until setBitmap clears it.
 */
package com.huawei.android.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.graphics.IconPalette;

/**
 * Draws an icon bitmap straight into its bounds, in a state: normal, pressed (darker) or
 * disabled (grey).
 */
public class FastBitmapDrawable extends Drawable {
    /**
     * How the icon shows.
     */
    public enum State {
        NORMAL, PRESSED, DISABLED
    }

    /**
     * Factor on red, green and blue in the pressed state; a channel of 200 becomes 170.
     */
    private static final float PRESSED_BRIGHTNESS = 0.85f;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;

    private State mState = State.NORMAL;

    private IconPalette mIconPalette;

    /**
     * getAlpha returns this copy of the last value set; 255 is fully opaque.
     */
    private int mAlpha = 255;

    public FastBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        setFilterBitmap(true);
        if (bitmap != null) {
            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing a recycled bitmap would fail, so nothing is drawn then or when there is no
        // bitmap.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        // A null source rect takes the whole bitmap, scaled to fill the bounds.
        canvas.drawBitmap(mBitmap, null, bounds, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean isFilter) {
        mPaint.setFilterBitmap(isFilter);
        // Anti-aliasing follows the filter flag, so one call switches both.
        mPaint.setAntiAlias(isFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        // Minimum size follows the current bounds, not the bitmap.
        return getBounds().width();
    }

    @Override
    public int getMinimumHeight() {
        return getBounds().height();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The cached palette came from the old bitmap; clearing it makes getIconPalette recompute.
        mIconPalette = null;
        if (bitmap != null) {
            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidateSelf();
    }

    /**
     * Sets how the icon shows: pressed darkens it, disabled turns it grey.
     */
    public boolean setState(State state) {
        // Returns false without touching the filter for a null or unchanged state, and true once
        // the new filter is set and a redraw is asked for.
        if (state == null || mState == state) {
            return false;
        }
        mState = state;
        if (state == State.DISABLED) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns each pixel grey.
            matrix.setSaturation(0f);
            mPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else if (state == State.PRESSED) {
            ColorMatrix matrix = new ColorMatrix();
            // The alpha factor of 1 keeps transparency as it is.
            matrix.setScale(PRESSED_BRIGHTNESS, PRESSED_BRIGHTNESS, PRESSED_BRIGHTNESS, 1f);
            mPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            mPaint.setColorFilter(null);
        }
        invalidateSelf();
        return true;
    }

    public void setIsDisabled(boolean isDisabled) {
        setState(isDisabled ? State.DISABLED : State.NORMAL);
    }

    /**
     * The palette of a badge in the icon's mean colour.
     */
    public IconPalette getIconPalette() {
        if (mIconPalette == null) {
            // Worked out once per bitmap; a missing or recycled bitmap gives a palette built from
            // grey.
            mIconPalette = IconPalette.fromDominantColor(meanColor(mBitmap));
        }
        return mIconPalette;
    }

    private static int meanColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.GRAY;
        }
        long red = 0;
        long green = 0;
        long blue = 0;
        long count = 0;
        // Samples about a 16 by 16 grid: a 96x64 bitmap gets step 64/16 = 4, so 24 by 16 samples;
        // sides under 32 pixels give step 1, so every pixel is read.
        int step = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 16);
        for (int x = 0; x < bitmap.getWidth(); x += step) {
            for (int y = 0; y < bitmap.getHeight(); y += step) {
                int pixel = bitmap.getPixel(x, y);
                // Pixels under half alpha are skipped, so transparent margins don't pull the mean
                // toward black.
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        // Every sampled pixel was too transparent, so grey is used.
        if (count == 0) {
            return Color.GRAY;
        }
        // Sums are longs so many samples can't overflow; integer division truncates each channel.
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }
}
