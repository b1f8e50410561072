/*
 * Builds the bitmaps that the floating drawable layers. The shadow is made by drawing the icon
 * shrunk into the center of a canvas of the same size and blurring it with RenderScript. The
 * blurred image is then stretched into a bitmap the icon's size (in the dock) or twice it, through
 * a paint that scales RGB to 40% and halves alpha. The highlight is a translucent white radial
 * gradient kept in one static instance. It is rebuilt only when a request exceeds the cached size,
 * so callers share a bitmap that may be larger than they asked for.
 */
package com.huawei.android.launcher.productive.hover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Utils class for creating floating shadow and light bitmap.
 *
 */
class FloatingViewUtils {
    /**
     * A quarter inset on each side leaves the icon drawn at half width and half height, giving the
     * blur room to spread.
     */
    private static final int DOWN_SAMPLE_DIVISOR = 4;
    /**
     * ScriptIntrinsicBlur accepts radii up to 25.
     */
    private static final float BLUR_RADIOUS = 18F;
    private static final float GRADIENT_RATIO = 0.6f;
    /**
     * Dividing by 2 yields both the gradient center and its radius.
     */
    private static final float CORE_RATIO = 2f;
    private static final int DEFAULT_OFFSET_X = 0;
    private static final int DEFAULT_OFFSET_Y = 0;
    private static final float ALPHA_SCALE_VALUE = 0.4f;
    /**
     * Shadow size multiplier outside the dock, matching the doubled drawable bounds.
     */
    private static final int DIMENSION_REVERT_VALUE = 2;
    private static final int TRANSLUCENT_FACTOR = 128;
    /**
     * Sole holder of the cached light bitmap.
     */
    private static final FloatingViewUtils INSTANCE = new FloatingViewUtils();

    private Bitmap mLightBitmap;

    /**
     * Example: with a 200x200 cache, a 100x100 request returns the 200x200 bitmap; a 240x200
     * request replaces it with a new 240x200 bitmap.
     */
    public static Bitmap createLightBitmap(int width, int height) {
        FloatingViewUtils instance = INSTANCE;
        if (instance.mLightBitmap == null || instance.mLightBitmap.getWidth() < width
                || instance.mLightBitmap.getHeight() < height) {
            instance.mLightBitmap = createLight(width, height);
        }
        return instance.mLightBitmap;
    }

    public static Optional<Bitmap> createShadowBitmap(Context context, Bitmap bitmap, View view) {
        if (bitmap == null) {
            Logger.warn("FloatingViewUtils ", "createShadowBitmap input param is null.");
            return Optional.empty();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Halves overall opacity, while the color matrix below darkens RGB to 40% and leaves alpha
        // as is.
        paint.setAlpha(TRANSLUCENT_FACTOR);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(ALPHA_SCALE_VALUE, ALPHA_SCALE_VALUE, ALPHA_SCALE_VALUE, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Bitmap shadowBitmap = createDownSampledShadow(context, bitmap).get();
        // Dock icons get a shadow the icon's own size; elsewhere it is doubled, e.g. 48x48 becomes
        // 96x96.
        int factor = PcDockUtils.isViewInDock(view) ? 1 : DIMENSION_REVERT_VALUE;
        Bitmap shadowImage32 = Bitmap.createBitmap(bitmap.getWidth() * factor, bitmap.getHeight() * factor,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowImage32);
        Rect rect = new Rect(DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y, shadowBitmap.getWidth(), shadowBitmap.getHeight());
        Rect destRect = new Rect(DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y, shadowImage32.getWidth(),
                shadowImage32.getHeight());
        // Stretches the whole blurred source over the whole destination, scaling it up when the
        // factor is 2.
        canvas.drawBitmap(shadowBitmap, rect, destRect, paint);
        return Optional.of(shadowImage32);
    }

    private static Optional<Bitmap> createDownSampledShadow(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            Logger.warn("FloatingViewUtils ", "createDownSampledShadow input param is null.");
            return Optional.empty();
        }

        /*
         * Draw the image shrunk into the middle of a bitmap of the same size
         */
        Bitmap smallBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas smallBitmapCanvas = new Canvas(smallBitmap);
        Rect srcRect = new Rect(DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y, bitmap.getWidth(), bitmap.getHeight());
        // Example: a 48-pixel side gives inset 12, so the icon is drawn into 12..36.
        int insetX = smallBitmap.getWidth() / DOWN_SAMPLE_DIVISOR;
        int insetY = smallBitmap.getHeight() / DOWN_SAMPLE_DIVISOR;
        Rect desRect = new Rect(insetX, insetY, smallBitmap.getWidth() - insetX,
                smallBitmap.getHeight() - insetY);
        smallBitmapCanvas.drawBitmap(bitmap, srcRect, desRect, null);

        // Output bitmap receiving the blurred result
        Bitmap outputBitmap = Bitmap.createBitmap(smallBitmap);
        RenderScript renderScript = RenderScript.create(context);
        if (renderScript == null) {
            Logger.warn("FloatingViewUtils ", "create RenderScript object fail, and rs is null.");
            return Optional.empty();
        }
        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
        blurScript.setRadius(BLUR_RADIOUS);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        // forEach writes into the allocation; copyTo moves the blurred pixels back into the
        // bitmap.
        outputAllocation.copyTo(outputBitmap);
        // Releases the native RenderScript resources; none are reused between calls.
        inputAllocation.destroy();
        outputAllocation.destroy();
        blurScript.destroy();
        renderScript.destroy();
        return Optional.of(outputBitmap);
    }

    private static Bitmap createLight(int width, int height) {
        Bitmap lightBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas lightCanvas = new Canvas(lightBitmap);
        // drawPaint fills the entire bitmap, so the gradient alone defines its content.
        lightCanvas.drawPaint(createBlurGradientPaint(width, height));
        return lightBitmap;
    }

    private static Paint createBlurGradientPaint(int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The radius is half the width, so height only shifts the center vertically.
        float centerPointX = width / CORE_RATIO;
        float centerPointY = height / CORE_RATIO;
        // Fades from translucent white at the center to transparent at 60% of the radius; CLAMP
        // keeps everything beyond transparent.
        RadialGradient radialGradient = new RadialGradient(centerPointX, centerPointY, centerPointX,
                new int[] {0x50FFFFFF, 0x00FFFFFF}, new float[] {0.0f, GRADIENT_RATIO}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        // Softens the gradient edge further with a normal blur of radius 50.
        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
        return paint;
    }
}
