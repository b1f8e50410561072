/*
 * Renders icons into bitmaps and measures text heights, using static sizes and paints that are
 * filled in lazily. createIconBitmap and getIconWidth lock the shared canvas and take the icon
 * size from the cell calculator on first use. Every icon bitmap made after that has the same
 * square texture size. makeDefaultIcon and getMaskBitmap draw a drawable at its intrinsic size
 * into a new bitmap. getTextLayoutMaxHeight caches a two-line text height for each text size.
 */
package com.huawei.android.launcher.simpleui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;

/**
 * Various utilities shared amongst the Launcher's classes.
 */

final class SimpleUtilities {
    /**
     * A single canvas reused for all icon rendering; it is also the lock that guards the static
     * sizes and sOldBounds.
     */
    private static final Canvas CANVAS = new Canvas();
    private static Paint sBlurPaint = new Paint();
    private static Paint sDisabledPaint = new Paint();
    private static Rect sOldBounds = new Rect();
    /**
     * -1 marks the sizes as not yet initialized; initStatics replaces them on first use.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;
    private static int sIconTextureWidth = -1;
    private static int sIconTextureHeight = -1;
    /**
     * Keyed by text size; a stored height of 0 cannot be told apart from a missing entry.
     */
    private static SparseIntArray sTextLayoutHeightMap = new SparseIntArray();

    static {
        // dither and filter bitmaps drawn on the shared canvas
        CANVAS.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Returns a bitmap suitable for the all apps view.
     */
    static Bitmap createIconBitmap(Drawable icon, Context context) {
        // Holding the lock for the whole call stops concurrent callers from sharing the canvas
        // target and sOldBounds.
        synchronized (CANVAS) { // we share the statics :-(
            if (sIconWidth == -1) {
                initStatics(context);
            }
            int width = sIconWidth;
            int height = sIconHeight;
            // A PaintDrawable is given the target size as its intrinsic size before it is measured
            // below.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable)icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable)icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A bitmap with no density is retargeted to the display density, so its intrinsic
                // size below matches the screen.
                if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            if (sourceWidth > 0 && sourceHeight > 0) {
                // A source larger than the target in either direction is shrunk to fit, keeping
                // its aspect ratio: a 200x100 source and a 96x96 target give ratio 2 and height
                // 48. A square source keeps the full target size.
                if (width < sourceWidth || height < sourceHeight) {
                    float ratio = (float)sourceWidth / sourceHeight;
                    if (sourceWidth > sourceHeight) {
                        height = (int)(width / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        width = (int)(height * ratio);
                    }
                } else if (sourceWidth < width && sourceHeight < height) {
                    width = sourceWidth;
                    height = sourceHeight;
                }
            }
            int textureWidth = sIconTextureWidth;
            int textureHeight = sIconTextureHeight;
            final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                                                       Bitmap.Config.ARGB_8888);
            final Canvas canvas = CANVAS;
            canvas.setBitmap(bitmap);
            // Centres the icon in the texture; a 96 texture and a 48-high icon give top 24.
            int left = (textureWidth - width) / 2;
            int top = (textureHeight - height) / 2;

            // The icon's bounds are saved and restored, so the caller's drawable keeps its own
            // layout after rendering.
            sOldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(sOldBounds);
            // Detaching the bitmap keeps the shared canvas from holding a reference to the
            // returned bitmap.
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    private static void initStatics(Context context) {
        synchronized (CANVAS) {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            final float density = metrics.density;

            // Width, height and both texture sides all come from the same icon size, so icons
            // always render into a square texture.
            sIconWidth = (int)CellNumCalculator.getInstance(context).getIconSize(false);
            sIconHeight = (int)CellNumCalculator.getInstance(context).getIconSize(false);
            sIconTextureWidth = sIconWidth;
            sIconTextureHeight = sIconWidth;

            // The blur and disabled paints are also configured here: a blur radius of 5
            // density-scaled pixels, saturation cut to 0.2 and alpha 0x88.
            sBlurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.2f);
            sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
            sDisabledPaint.setAlpha(0x88);
        }
    }

    @SuppressLint("AvoidMax/Min")
    public static Bitmap makeDefaultIcon(Context context, int iconId) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        try {
            Drawable d;
            // An id of -1 falls back to the generic application icon.
            if (iconId != -1) {
                d = resources.getDrawable(iconId);
            } else {
                d = resources.getDrawable(R.drawable.ic_launcher_application);
            }
            // Drawables without an intrinsic size report -1, and clamping to 1 keeps createBitmap
            // from receiving a non-positive size.
            Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                    Math.max(d.getIntrinsicHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas lc = new Canvas(b);
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            d.draw(lc);
            lc.setBitmap(null);
            return b;
        } catch (Exception e) {
            // Any failure, such as a missing resource, is logged and null is returned.
            Logger.err("SimpleUtilities ", "makeDefaultIcon error");
        }
        return null;
    }

    /**
     * Returns the lazily initialized icon size, computing it from this context on the first call.
     */
    static int getIconWidth(Context context) {
        synchronized (CANVAS) {
            if (sIconWidth == -1) {
                initStatics(context);
            }
            return sIconWidth;
        }
    }

    /**
     * The mask is loaded through the active application's resources and drawn at its intrinsic
     * size.
     */
    static Bitmap getMaskBitmap(int id) {
        Drawable drawableMask = LauncherApplication.getActiveInstance().getResources().getDrawable(id);
        Bitmap bitmap = Bitmap.createBitmap(drawableMask.getIntrinsicWidth(),
                drawableMask.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas lc = new Canvas(bitmap);
        drawableMask.setBounds(0, 0, drawableMask.getIntrinsicWidth(), drawableMask.getIntrinsicHeight());
        drawableMask.draw(lc);
        return bitmap;
    }

    public static void setTextViewMaxLines(TextView textview, int maxLines) {
        if (textview == null) {
            return;
        }
        textview.setMaxLines(maxLines);
        // valueOf("END") resolves to TruncateAt.END, so text past maxLines ends with an ellipsis.
        textview.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    }

    /**
     * Two text lines plus the font's extra top and bottom padding: ascent -28, descent 7, top -30
     * and bottom 8 give textHeight 35, padding 3 and height 73.
     */
    public static int getTextLayoutMaxHeight(int textSize) {
        int height = sTextLayoutHeightMap.get(textSize);
        if (height != 0) {
            return height;
        }
        // Measure the layout height in pixels.
        final Paint paint = new Paint();
        paint.setTextSize(textSize);
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final int textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        final int textPadding = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top) - textHeight;
        height = textHeight * 2 + textPadding;
        sTextLayoutHeightMap.put(textSize, height);
        return height;
    }
}
