/*
 * Builds icon images in two ways. createBitmap stacks named layer drawables from a resource
 * package onto a bitmap sized by the first layer, each at its own offset. drawIconWithText renders
 * calendar-style text from two entries: a 1-based date index and a 1-based week index, where a
 * week index below 1 means a date-only icon. The strings come from resource arrays, are shrunk to
 * fit, and are centred horizontally and vertically on a canvas the size of the given drawable.
 * That drawable supplies only its size and, through Themes, the colours; it is not drawn. Most
 * dimensions are scaled by width/64, and the date text size by width/70.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.Themes;
import com.huawei.android.launcher.utils.system.LocaleUtil;

import java.util.Locale;

/**
 * Draws dynamic icon layers and calendar icon text.
 */
public class DynamicIconDrawer {

    /**
     * count of date and week entries.
     */
    private static final int DATA_LENGTH = 2;
    /**
     * CONST_INT_TWO halves or doubles in integer arithmetic, and CONST_FLOAT_TWO divides in float.
     */
    private static final int CONST_INT_TWO = 2;
    private static final float CONST_FLOAT_TWO = 2.0f;
    /**
     * DEFAULT_CALEANDAR_BACKGROUND_SIZE.
     */
    private static final int DEFAULT_CALEANDAR_BACKGROUND_SIZE = 64;
    private static final String TAG = "DynamicIconDrawer ";
    /**
     * Reference width for the date text only; a 128-px icon scales the date size by 128/70≈1.83
     * but everything else by 128/64=2.0.
     */
    private static final int DEFAULT_CALEANDAR_DATE_SIZE = 70;

    /**
     * Only static helpers, so instances are not created.
     */
    private DynamicIconDrawer() {
    }

    /**
     * used to draw layerDrawables to generate dynamic icon bitmap .
     *
     * @param context      context instance
     * @param resourcePath the dynamic drawable resource path
     * @param datas        the DynamicIconData for dynamic drawable drawing
     * @return the bitmap for dynamic drawable
     */
    public static Bitmap createBitmap(Context context, String resourcePath, DynamicIconData[] datas) {
        // Null is returned for empty data, a null context or path, a null first entry, or a
        // background that cannot be found.
        if (datas == null || datas.length <= 0) {
            return null;
        }
        if (context == null || resourcePath == null) {
            return null;
        }
        Resources res = context.getResources();
        if (datas[0] == null) {
            Logger.err(TAG, "datas[0] is null");
            return null;
        }
        // datas[0] is the background: its intrinsic size fixes the bitmap size, and the loop draws
        // it again as the bottom layer.
        Drawable backGround = DynamicIconData.getDrawable(res, resourcePath, datas[0].getDrawableName());
        Bitmap bitmap = null;
        if (backGround != null) {
            bitmap = Bitmap.createBitmap(backGround.getIntrinsicWidth(), backGround.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Layers are painted in array order, so each later entry covers earlier ones.
            for (DynamicIconData data : datas) {
                drawLayer(res, canvas, resourcePath, data);
            }
        }
        return bitmap;
    }

    /**
     * Each layer keeps its intrinsic size and is shifted by its offsets, so a 20x10 layer at (5,8)
     * gets bounds (5,8,25,18); a layer that cannot be found is skipped.
     */
    private static void drawLayer(Resources res, Canvas canvas, String pkgName, DynamicIconData data) {
        Drawable layerDrawable = DynamicIconData.getDrawable(res, pkgName, data.getDrawableName());
        if (layerDrawable == null) {
            return;
        }
        int width = layerDrawable.getIntrinsicWidth();
        int height = layerDrawable.getIntrinsicHeight();
        int left = data.getLeft();
        int top = data.getTop();
        layerDrawable.setBounds(left, top, width + left, height + top);
        layerDrawable.draw(canvas);
    }

    /**
     * Draw text icon.
     *
     * @param content the content of number text
     * @param drawable Drawable
     * @param context  the context
     * @return the drawn icon, or null on failure
     */
    public static Drawable drawIconWithText(DynamicIconData[] content, Drawable drawable, Context context) {
        // Exactly two entries are required: [0] carries the date index and [1] the week index.
        if (content == null || content.length != DATA_LENGTH || content[0] == null || content[1] == null) {
            Logger.err(TAG, " datas or one of datas is null");
            return null;
        }
        if (context == null) {
            Logger.err(TAG, " drawIconWithText context is null");
            return null;
        }
        // The date index is 1-based, so content 1 picks the first string of calendar_date.
        if (content[0].getContent() < 1) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                            " error when get the index datas[0].mContent:%d", content[0].getContent()));
            return null;
        }
        int scaledWidth = drawable.getIntrinsicWidth();
        int scaledHeight = drawable.getIntrinsicHeight();
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            Logger.err(TAG,
                    String.format(Locale.ENGLISH,
                            " drawIconWithText error, parms is illegal! scaledWidth:%d scaledHeight:%d",
                            scaledWidth, scaledHeight));
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawIconForeground(content, drawable, context, canvas);
        // The result holds only the drawn text on a transparent bitmap of the drawable's size.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static void drawIconForeground(DynamicIconData[] content, Drawable drawable,
                                            Context context, Canvas canvas) {
        // Width alone drives horizontal centring and scaling; height is read separately for
        // vertical placement.
        float size = (float) drawable.getIntrinsicWidth();
        float scaleX = size / DEFAULT_CALEANDAR_BACKGROUND_SIZE;
        Paint[] paints = new Paint[DATA_LENGTH];
        // With width 128 and a device date size of 40, the date size is 128/70*40≈73.1, while the
        // week size is 2.0 times its device size.
        float dateTextSize = (size / DEFAULT_CALEANDAR_DATE_SIZE)
                * DeviceResourceManager.getDeviceResource(context).getDateTextSizeForCalenderIcon();
        float weekTextSize = scaleX
                * DeviceResourceManager.getDeviceResource(context).getWeekTextSizeForCalenderIcon();
        initResource(context, paints, dateTextSize, weekTextSize, drawable);
        String[] dateStrings = context.getResources().getStringArray(R.array.calendar_date);
        for (int i = 0; i < dateStrings.length; i++) {
            // Each entry is parsed to an int and re-rendered with locale digits.
            dateStrings[i] = LocaleUtil.getLocaleNumber(DataProcessUtil.string2Int(dateStrings[i]));
        }
        // Precedence gives size minus (padding*2*scaleX): width 128, padding 4 and scaleX 2 leave
        // 128-16=112.
        float maxWidth = size - context.getResources()
                .getDimensionPixelSize(R.dimen.calendar_text_left_right_padding) * CONST_INT_TWO * scaleX;
        float minTextSize = context.getResources().getDimensionPixelSize(R.dimen.calendar_text_min_size) * scaleX;
        String date = dateStrings[content[0].getContent() - 1];
        // Text is shrunk only when it overflows; text that fits keeps its base size.
        if (paints[0].measureText(date) > maxWidth) {
            setSuitableTextSize(dateTextSize, minTextSize, maxWidth, paints[0], date);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "dateSize:%f date:%s", dateTextSize, date));
        Rect dateRect = new Rect();
        paints[0].getTextBounds(date, 0, date.length(), dateRect);
        int scaledHeight = drawable.getIntrinsicHeight();
        if (content[1].getContent() < 1) {
            // Centres the date's bounds on the middle using integer halves: height 128 with bounds
            // top -50 and bottom 0 gives 64+25-0=89, so the text spans 39..89 around 64.
            int dateY = (scaledHeight / CONST_INT_TWO) - dateRect.top / CONST_INT_TWO
                    - dateRect.bottom / CONST_INT_TWO;
            drawTextByPaint(canvas, date, size, dateY, paints[0]);
            Logger.info(TAG, String.format(Locale.ENGLISH, "dateBaseline:%d", dateY));
        } else {
            String[] weekStrings = context.getResources().getStringArray(R.array.calendar_week);
            // The week index is 1-based into calendar_week.
            String week = weekStrings[content[1].getContent() - 1];
            if (paints[1].measureText(week) > maxWidth) {
                setSuitableTextSize(weekTextSize, minTextSize, maxWidth, paints[1], week);
            }
            Rect weekRect = new Rect();
            paints[1].getTextBounds(week, 0, week.length(), weekRect);
            float contentPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.calendar_text_padding) * scaleX;
            // Equal blank space above the week and below the date: height 128, week 20, date 50
            // and padding 8 give (128-20-50-8)/2=25.
            int blankHeight = (int) (((float) scaledHeight - weekRect.height()
                    - dateRect.height() - contentPadding) / CONST_FLOAT_TWO);
            // A negative top such as -20 gives baseline 45, so the week's top sits 25 px from the
            // top edge.
            int weekY = blankHeight - weekRect.top;
            // The date's bottom sits blankHeight above the bottom edge (128-25-0=103), which puts
            // the week above the date.
            int dateY = scaledHeight - blankHeight - dateRect.bottom;
            drawTextByPaint(canvas, date, size, dateY, paints[0]);
            drawTextByPaint(canvas, week, size, weekY, paints[1]);
            Logger.info(TAG, String.format(Locale.ENGLISH, "week:%s weekBaseline:%d dateBaseline:%d",
                    week, weekY, dateY));
        }
        restDefaultTextSize(paints, weekTextSize, dateTextSize);
    }

    private static void drawTextByPaint(Canvas canvas, String text, float width, int baseLine, Paint paint) {
        // The paints are centre-aligned, so drawing at half the width centres the text
        // horizontally.
        float middle = width / CONST_FLOAT_TWO;
        canvas.drawText(text, middle, baseLine, paint);
    }

    private static void initResource(Context context, Paint[] paints,
                                      float dateTextSize, float weekTextSize, Drawable drawable) {
        int[] colorArray = Themes.getCalendarIconColors(context, drawable);
        // Colours are read as [0] shadow, [1] week and [2] date; with fewer than three, neither
        // paint slot is filled.
        if (colorArray.length < 3) {
            Logger.info(TAG, "initResource calendarIconColors size is less 3");
            return;
        }
        int shadowColor = colorArray[0];
        int weekColor = colorArray[1];
        int dateColor = colorArray[2];
        // The shadow offsets and radius use the same width/64 factor as the padding.
        float scaleX = drawable.getIntrinsicWidth() / (float) DEFAULT_CALEANDAR_BACKGROUND_SIZE;
        float shadowDX = context.getResources()
                .getDimensionPixelSize(R.dimen.calendar_text_shadow_dx) * scaleX;
        float shadowDY = context.getResources()
                .getDimensionPixelSize(R.dimen.calendar_text_shadow_dy) * scaleX;
        float shadowRadius = context.getResources()
                .getDimensionPixelSize(R.dimen.calendar_text_shadow_radius) * scaleX;
        // Both paints are bold with the same shadow, and differ only in colour and size.
        Paint paint = createPaint(dateColor, dateTextSize,
                Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL));
        setPaintShadowLayer(paint, shadowRadius, shadowDX, shadowDY, shadowColor);
        paints[0] = paint;
        Paint paint1 = createPaint(weekColor, weekTextSize,
                Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL));
        setPaintShadowLayer(paint1, shadowRadius, shadowDX, shadowDY, shadowColor);
        paints[1] = paint1;
    }

    private static Paint createPaint(int color, float textSize, Typeface typeface) {
        Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint;
    }

    private static void setSuitableTextSize(float textSize, float minTextSize,
                                             float maxWidth, Paint paint, String text) {
        float suitableTextSize = textSize;
        paint.setTextSize(textSize);
        // shrink one step at a time until the text fits, never below the minimum size
        while (textSize >= minTextSize && paint.measureText(text) > maxWidth) {
            textSize -= 1;
            // Reaching the minimum stops the shrinking even if the text still overflows; starting
            // at 40 with a minimum of 30 ends at 30 at most. A start already below the minimum
            // skips the loop and keeps the start size.
            if (textSize <= minTextSize) {
                suitableTextSize = minTextSize;
                break;
            }
            paint.setTextSize(textSize);
            suitableTextSize = textSize;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "setSuitableTextSize:%f", suitableTextSize));
        // Needed because the break path exits without setting the minimum on the paint.
        paint.setTextSize(suitableTextSize);
    }

    private static void restDefaultTextSize(Paint[] paints, float weekTextSize, float dateTextSize) {
        paints[0].setTextSize(dateTextSize);
        // Index CONST_INT_TWO - 1 is 1, the week paint.
        paints[CONST_INT_TWO - 1].setTextSize(weekTextSize);
    }

    private static void setPaintShadowLayer(Paint paint, float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }
}
