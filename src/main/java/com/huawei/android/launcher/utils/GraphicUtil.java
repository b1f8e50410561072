package com.huawei.android.launcher.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.Settings;
import com.huawei.launcher.iconloader.icons.GraphicsUtils;

import java.util.Locale;

/**
 * Graphic Util.
 */
public class GraphicUtil {

    private static final int COUNT_FOR_CENTERING = 2;

    private static final float BREVITY_SIZE_AXIS = 1.9f;

    private static final float BREVITY_SIZE_CENTER = 1.1f;

    private static final float LEFT_PERCENTAGE = 0.25f;

    private static final float RIGHT_PERCENTAGE = 0.75f;

    private static final int ARC_OFFSET = 1;

    private static final int ARC_POINT_NUM = 7;

    private static final int XY_OFFSET = 2;

    private static final int ALPHA_THRESHOLD = 50;

    private static final int LONG_COMPARE_RESULT_TAG = 0;

    /**
     * Deflates the specified rectangle by a specified set of insets.
     *
     * @param rect Rect
     * @param insets Rect
     */
    public static void insetRect(Rect rect, Rect insets) {
        // If null, no calculated result.
        if (rect == null || insets == null) {
            Logger.warn("GraphicUtil", "insetRect. Null params.");
            return;
        }
        // And then narrow the rect region.
        rect.left = DataProcessUtil.getMinValue(rect.right, rect.left + insets.left);
        rect.top = DataProcessUtil.getMinValue(rect.bottom, rect.top + insets.top);
        rect.right = DataProcessUtil.getMaxValue(rect.left, rect.right - insets.right);
        // Same clamp as right, written as a conditional.
        rect.bottom = rect.top <= rect.bottom - insets.bottom ? rect.bottom - insets.bottom : rect.top;
    }

    /**
     * Scale around top left.
     *
     * @param rect Rect
     * @param scale float
     */
    public static void scaleRect(Rect rect, float scale) {
        // If null, no calculated result.
        if (rect == null) {
            Logger.warn("GraphicUtil", "scaleRect. Null params.");
            return;
        }
        // Need not scale.
        if (Float.compare(scale, 1.0F) == 0) {
            return;
        }
        // Adding 0.5 before the cast rounds half up for positive values, e.g. 10 * 1.25 = 12.5,
        // which becomes 13. The cast truncates toward zero, so negative products round toward zero
        // instead, e.g. -2.6 becomes -2.
        rect.left = (int) (rect.left * scale + 0.5F);
        rect.top = (int) (rect.top * scale + 0.5F);
        rect.right = (int) (rect.right * scale + 0.5F);
        rect.bottom = (int) (rect.bottom * scale + 0.5F);
    }

    /**
     * Scale around center.
     *
     * @param rect Rect
     * @param scale float
     */
    public static void scaleRectAboutCenter(Rect rect, float scale) {
        // Need not scale.
        if (Float.compare(scale, 1.0F) == 0) {
            return;
        }
        if (rect != null) {
            // Centers are integer midpoints, so odd sizes lose half a pixel. The rect is moved so
            // the center sits at the origin, scaled there, then moved back.
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            rect.offset(-centerX, -centerY);
            scaleRect(rect, scale);
            rect.offset(centerX, centerY);
        }
    }

    /**
     * scaleRectForDirection.
     *
     * @param rect Rect
     * @param scale float
     * @param isScaleVertically boolean
     */
    public static void scaleRectForDirection(Rect rect, float scale, boolean isScaleVertically) {
        if (rect == null) {
            return;
        }
        // Scales only one axis about the center and truncates without rounding. For example, top 0
        // and bottom 100 with scale 0.5 give 25 and 75.
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        if (isScaleVertically) {
            rect.top = (int) (centerY - (centerY - rect.top) * scale);
            rect.bottom = (int) (centerY + (rect.bottom - centerY) * scale);
        } else {
            rect.left = (int) (centerX - (centerX - rect.left) * scale);
            rect.right = (int) (centerX + (rect.right - centerX) * scale);
        }
    }

    /**
     * Scale around center.
     *
     * @param rect RectF
     * @param scale float
     */
    public static void scaleRectAboutCenter(RectF rect, float scale) {
        if (Float.compare(scale, 1.0F) == 0) {
            return;
        }
        if (rect != null) {
            float centerX = rect.centerX();
            float centerY = rect.centerY();
            rect.offset(-centerX, -centerY);
            // Float version, with no rounding after scaling.
            rect.right *= scale;
            rect.left *= scale;
            rect.top *= scale;
            rect.bottom *= scale;
            rect.offset(centerX, centerY);
        }
    }

    /**
     * Scale around top left
     *
     * @param rect RectF
     * @param scale float
     */
    public static void scaleRectAboutLeftTop(RectF rect, float scale) {
        if (Float.compare(scale, 1.0F) == 0) {
            return;
        }
        if (rect != null) {
            // Keeps left/top fixed. For example, (10,10,30,30) with scale 2 gives (10,10,50,50).
            float left = rect.left;
            float top = rect.top;
            rect.offset(-left, -top);
            rect.right *= scale;
            rect.left *= scale;
            rect.top *= scale;
            rect.bottom *= scale;
            rect.offset(left, top);
        }
    }

    /**
     * drawG2Round
     *
     * @param canvas Canvas
     * @param paint Paint
     * @param width int
     * @param height int
     * @param radius float
     */
    public static void drawG2Round(Canvas canvas, Paint paint, int width, int height, float radius) {
        try {
            if (canvas == null || paint == null) {
                return;
            }
            // When G2 is disabled or the device is a lite device, a plain rounded rect is drawn
            // instead of the curved path.
            if (isG2Disable()) {
                canvas.drawRoundRect(0, 0, width, height, radius, radius, paint);
                return;
            }
            Path path = new Path();
            path.reset();
            // The path starts at the canvas origin, covering (0,0) to (width,height).
            createFirstCurve(width, height, path, radius);
            canvas.drawPath(path, paint);
        } catch (IllegalArgumentException e) {
            Logger.warn("GraphicUtil", "drawG2Round IllegalArgumentException, Software rendering doesn't support hardware bitmaps");
        } catch (Exception e) {
            Logger.warn("GraphicUtil", "drawG2Round exception");
        }
    }

    /**
     * drawG2Round
     *
     * @param canvas Canvas
     * @param paint Paint
     * @param rect RectF
     * @param radius float
     */
    public static void drawG2Round(Canvas canvas, Paint paint, RectF rect, float radius) {
        try {
            if (canvas == null || rect == null || paint == null) {
                return;
            }
            if (isG2Disable()) {
                canvas.drawRoundRect(rect, radius, radius, paint);
                return;
            }
            Path path = new Path();
            path.reset();
            createFirstCurve(rect.width(), rect.height(), path, radius);

            // The path is always built at the origin, then moved to the rect's left/top.
            Matrix matrix = new Matrix();
            matrix.preTranslate(rect.left, rect.top);
            path.transform(matrix);
            canvas.drawPath(path, paint);
        } catch (IllegalArgumentException e) {
            Logger.warn("GraphicUtil", "drawG2Round IllegalArgumentException, Software rendering doesn't support hardware bitmaps.");
        } catch (Exception e) {
            Logger.warn("GraphicUtil", "drawG2Round exception.");
        }
    }

    /**
     * Judge the bitmap can be used.
     *
     * @param bitmap Bitmap
     * @return true, use it to implement the sequential operation
     */
    public static boolean isBitmapLegal(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * flattenBitmap flatten the bitmap to byte array.
     *
     * @param bitmap bitmap
     * @return flattened bytes of the bitmap
     */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        return GraphicsUtils.flattenBitmap(bitmap);
    }

    /*
     * Create the bitmap from a drawable.
     *
     * @param drawable Drawable
     * @return bitmap abstracted from drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Opaque drawables get RGB_565, which has no alpha. All others get ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is drawn at its own size and keeps its bounds (an icon shown in a view keeps its size).
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        // Detaches the bitmap from the canvas before returning it.
        canvas.setBitmap(null);
        return bitmap;
    }

    /*
     * get drawable pixels
     *
     * @param drawable Drawable
     * @param width int
     * @param height int
     * @return pixel of drawable
     */
    public static int[] getDrawablePixels(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            Logger.warn("GraphicUtil", String.format(Locale.ENGLISH, "getDrawablePixels width = %d,height=%d", width, height));
            return new int[]{};
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return new int[]{};
        }
        // The bitmap has the drawable's intrinsic size, while pixels are read at width x height.
        // If the requested area exceeds the bitmap, getPixels throws and the result is an empty
        // array. Failures here never return null.
        int[] pixels = new int[width * height];
        try {
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        } catch (IllegalArgumentException e) {
            Logger.warn("GraphicUtil", "get drawable pixels throw illegal argument error");
            return new int[]{};
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.warn("GraphicUtil", "get drawable pixels array index out of bounds error");
            return new int[]{};
        } catch (IllegalStateException e) {
            Logger.warn("GraphicUtil", "get drawable pixels illegal state error");
            return new int[]{};
        }
        return pixels;
    }

    /*
     * Create a square bitmap from a drawable.
     *
     * @param drawable Drawable
     * @param size width and height of the bitmap
     * @return bitmap abstracted from drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int size) {
        if (drawable == null || size <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * renderDrawableOn start with a ARGB8888 bitmap and draw drawable on it.
     *
     * @param drawable drawable to be drawn
     * @param iconBitmap ARGB8888 bitmap to be drawn
     * @param scale scale, for example, 0.5f
     * @param rect rect, for example, (0,0,40,40)
     * @param color color multiplied over the result, -1 for none
     */
    public static void renderDrawableOnBitmap(Drawable drawable, Bitmap iconBitmap, float scale, Rect rect, int color) {
        if (iconBitmap == null || drawable == null || rect == null) {
            return;
        }
        Canvas canvas = new Canvas(iconBitmap);
        // The scale also applies to rect. For example, rect (0,0,40,40) at scale 0.5 covers 20x20
        // pixels.
        canvas.scale(scale, scale);

        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(rect);
        drawable.draw(canvas);
        // Restores the caller's bounds so the drawable is left unchanged.
        drawable.setBounds(oldBounds);
        // -1 is opaque white, whose MULTIPLY would leave the pixels unchanged anyway.
        if (color != -1) {
            canvas.drawColor(color, PorterDuff.Mode.MULTIPLY);
        }
        canvas.setBitmap(null);
    }

    /**
     * is G2 Disable, Whether G2 effect is forbidden.
     *
     * @return boolean is Disable ?
     */
    public static boolean isG2Disable() {
        return RoPropConstant.IS_G2_DISABLE || Settings.isLiteDevice();
    }

    /**
     * paramFloat1 is the width and paramFloat2 the height. arcPoints is the top-left corner: with
     * radius 19, arcParam1 is about 17.27, arcParam2 is 10 and arcParam3 is 5. The curve runs from
     * (0,19) through (5,5) to (19,0). The three matrices mirror this corner to the other corners
     * clockwise.
     */
    private static void createFirstCurve(float paramFloat1, float paramFloat2, Path path, float radius) {
        float arcParam1 = radius / BREVITY_SIZE_CENTER;
        float arcParam2 = radius / BREVITY_SIZE_AXIS;
        float arcParam3 = (0.0f + arcParam2) / XY_OFFSET;
        float[] arcPoints = new float[] {0.0f, radius, // start Point
            0.0f, arcParam1, // Control point 1
            0.0f, arcParam2, // Control point 2
            arcParam3, arcParam3, // End Point
            arcParam2, 0.0f, // Control point 3
            arcParam1, 0.0f, // Control point 4
            radius, 0.0f // start Point after first curve
        };
        Matrix points = new Matrix();
        drawG2Curve(arcPoints, 0, path);

        int matrixToRoundTopBottom = 2;
        int matrixToRoundBottomLeft = 3;
        points.reset();
        // Rotate 45, flip x, rotate -45 swaps x and y, which reverses the corner's direction. The
        // horizontal mirror about width/2 then maps (19,0) to (w-19,0) and (0,19) to (w,19). The
        // lineTo draws the top edge.
        points.setRotate(45.0f);
        points.postScale(-1.0f, 1.0f);
        points.postRotate(-45.0f);
        points.postTranslate(-paramFloat1 / COUNT_FOR_CENTERING, 0.0f);
        points.postScale(-1.0f, 1.0f);
        points.postTranslate(paramFloat1 / COUNT_FOR_CENTERING, 0.0f);
        float[] toRoundRight = new float[ARC_POINT_NUM * XY_OFFSET];
        points.mapPoints(toRoundRight, arcPoints);
        drawG2Curve(toRoundRight, ARC_OFFSET, path);

        // matrix to right bottom
        points.reset();
        // Mirrors about both center lines. The corner runs from (w,h-19) to (w-19,h), after a
        // lineTo along the right edge.
        points.postTranslate(-paramFloat1 / COUNT_FOR_CENTERING, 0.0f);
        points.postScale(-1.0f, 1.0f);
        points.postTranslate(paramFloat1 / COUNT_FOR_CENTERING, 0.0f);
        points.postTranslate(0.0f, -paramFloat2 / COUNT_FOR_CENTERING);
        points.postScale(1.0f, -1.0f);
        points.postTranslate(0.0f, paramFloat2 / COUNT_FOR_CENTERING);
        points.mapPoints(toRoundRight, arcPoints);
        drawG2Curve(toRoundRight, matrixToRoundTopBottom, path);

        // matrix to bottom left
        points.reset();
        // Swaps x and y, then mirrors vertically. The corner runs from (19,h) to (0,h-19), after
        // the bottom edge. close() draws the left edge back to (0,19).
        points.setRotate(45.0f);
        points.postScale(-1.0f, 1.0f);
        points.postRotate(-45.0f);
        points.postTranslate(0.0f, -paramFloat2 / COUNT_FOR_CENTERING);
        points.postScale(1.0f, -1.0f);
        points.postTranslate(0.0f, paramFloat2 / COUNT_FOR_CENTERING);
        points.mapPoints(toRoundRight, arcPoints);
        drawG2Curve(toRoundRight, matrixToRoundBottomLeft, path);
        path.close();
    }

    /**
     * Needs at least 14 floats. State 0 starts the path, and any other state joins the previous
     * corner with a straight line.
     */
    private static void drawG2Curve(float[] arcPoints, int state, Path path) {
        if (state == 0) {
            path.moveTo(arcPoints[0], arcPoints[1]);
        } else {
            path.lineTo(arcPoints[0], arcPoints[1]);
        }
        path.cubicTo(arcPoints[2], arcPoints[3], arcPoints[4], arcPoints[5], arcPoints[6], arcPoints[7]);
        path.cubicTo(arcPoints[8], arcPoints[9], arcPoints[10], arcPoints[11], arcPoints[12], arcPoints[13]);
    }

    /**
     * offsetPoints.
     *
     * @param points Point array out
     * @param offsetX offset x
     * @param offsetY offset y
     */
    public static void offsetPoints(float[] points, float offsetX, float offsetY) {
        if (points == null) {
            return;
        }
        // Pairs are (x,y). A trailing odd element is left untouched.
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] += offsetX;
            points[i + 1] += offsetY;
        }
    }

    /**
     * get Center Pixel From Drawable
     *
     * @param icon icon
     * @return icon center pixel if its alpha is above the threshold, else return Color.TRANSPARENT
     */
    public static int getCenterPixelFromDrawable(Drawable icon) {
        int iconColor = Color.TRANSPARENT;
        if (!(icon instanceof BitmapDrawable)) {
            return iconColor;
        }
        Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();
        if (!isBitmapLegal(iconBitmap)) {
            return iconColor;
        }
        // Alpha must be strictly above 50 of 255, otherwise the result is TRANSPARENT. Drawables
        // that are not BitmapDrawable also give TRANSPARENT.
        int centrePixel = iconBitmap.getPixel(iconBitmap.getWidth() / COUNT_FOR_CENTERING, iconBitmap.getHeight() / COUNT_FOR_CENTERING);
        if (Color.alpha(centrePixel) > ALPHA_THRESHOLD) {
            iconColor = centrePixel;
        }
        return iconColor;
    }

    /**
     * Judge if the input bitmap is transparent according to black or white
     *
     * @param bitmap bitmap
     * @return true : the bitmap is transparent, and false, the bitmap isn't transparent
     */
    public static boolean isBitmapTransparent(Bitmap bitmap) {
        // Mask 0xFFFFFF checks the color channels; these results are only logged.
        isBitmapException(bitmap, 0x00FFFFFF, LEFT_PERCENTAGE);
        isBitmapException(bitmap, 0x00FFFFFF, RIGHT_PERCENTAGE);

        // Mask 0xFF000000 checks the alpha channel.
        boolean isLeftTransparent = isBitmapException(bitmap, Color.BLACK, LEFT_PERCENTAGE);
        boolean isRightTransparent = isBitmapException(bitmap, Color.BLACK, RIGHT_PERCENTAGE);
        // True when either the column at 25% or the column at 75% of the width is fully
        // transparent top to bottom. For a width of 100, these are columns 25 and 75.
        return isLeftTransparent || isRightTransparent;
    }

    /**
     * A null bitmap, or a height of 0, counts as all masked bits zero and returns true.
     */
    private static boolean isBitmapException(Bitmap bitmap, int color, float percentage) {
        if (bitmap == null) {
            return true;
        }
        int columnIndex = (int) (percentage * bitmap.getWidth());
        for (int index = 0; index < bitmap.getHeight(); index++) {
            long result = bitmap.getPixel(columnIndex, index) & color;
            // 0 means it's transparent.
            if (result != LONG_COMPARE_RESULT_TAG) {
                return false;
            }
        }
        Logger.info("GraphicUtil", "bitmap exception： percentY=" + percentage + ", mask=" + Integer.toHexString(color));
        return true;
    }
}
