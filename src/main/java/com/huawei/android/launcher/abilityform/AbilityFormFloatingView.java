/*
 * Animates an app icon into or out of an ability form by scaling a view that paints cropped icon
 * bitmaps. The constructor renders the BubbleTextView icon, and its adaptive background and
 * foreground layers when valid, into mIconSize bitmaps. It crops mIconHyaline pixels off every
 * side and wraps each crop in a clamped BitmapShader paint. setProcess interpolates the view scale
 * between {1,1} and the destination scales. draw then paints either the whole icon or the
 * background plus an aspect-corrected foreground.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Arrays;
import java.util.Locale;

/**
 * 服务卡片动画view，基于BubbleTextView icon绘制并按进度缩放 */
public class AbilityFormFloatingView extends ImageView {
    private static final String TAG = "AbilityFormFloatingView";

    private Paint mIconPaint = new Paint();

    /**
     * Null unless setAdaptiveIcon accepted a valid adaptive icon; a null foreground paint makes
     * draw fall back to mIconPaint.
     */
    private Paint mIconBackgroundPaint;

    private Paint mIconForegroundPaint;

    /**
     * Two-element {scaleX, scaleY} arrays: the full constructor fixes the source at {1,1} and
     * stores the caller's destination array itself, without copying it.
     */
    private float[] mSrcScales;
    private float[] mDstScales;

    private int mIconSize;
    /**
     * Side of the cropped bitmaps, i.e. mIconSize minus the transparent edge on both sides; e.g.
     * 144 − 2×12 = 120.
     */
    private int mIconSizeWithoutHyaline;
    private boolean mIsOpen;

    private boolean mIsAdaptiveIcon;
    private RectF mSrcRectF = new RectF();
    private BubbleTextView mOriginalIcon;

    private int mIconHyaline;

    /**
     * Evaluated once per view; when true, draw paints the whole icon with mIconPaint even if
     * adaptive layers exist.
     */
    private boolean mIsNeedAnimIsolate = Settings.isLiteDevice() || RoPropConstant.LOW_PERF_ANIM
            || !RoPropConstant.ENABLE_APP_LAUNCH_ANIMATION;

    public AbilityFormFloatingView(Context context) {
        super(context);
    }

    public AbilityFormFloatingView(Context context, BubbleTextView originalIcon, int iconSize, float[] dstScales,
                                   boolean isOpen) {
        super(context);
        mOriginalIcon = originalIcon;
        mIconSize = iconSize;
        mSrcScales = new float[]{1.0f, 1.0f};
        setDstScales(dstScales);
        mIsOpen = isOpen;

        // The edge width must be set before any paint is built, because getIconBitmap crops by it.
        mIconHyaline = LauncherAnimUtils.getIconHyalineWidth(mOriginalIcon.getInfo());
        mIconSizeWithoutHyaline = mIconSize - 2 * mIconHyaline;

        // 设置自适应的icon（如果是可适应的）
        ShortcutInfo info = mOriginalIcon.getInfo();
        if (info != null) {
            setAdaptiveIcon(info.getAdaptiveIcon());
        }
        setIconBitmap(mOriginalIcon.getIcon());

        // The draw rect matches the cropped bitmap, so the shaders map pixel for pixel from the
        // origin.
        mSrcRectF.set(0, 0, mIconSizeWithoutHyaline, mIconSizeWithoutHyaline);

        Logger.info(TAG, "iconSize:" + iconSize
                + ", srcScales:" + Arrays.toString(mSrcScales)
                + ", dstScales:" + Arrays.toString(mDstScales)
                + ", srcRectF:" + mSrcRectF
                + ", mIconHyaline:" + mIconHyaline
        );
    }

    private void setIconBitmap(Drawable icon) {
        mIconPaint = getPaint(icon);
    }

    private void setDstScales(float[] dstScales) {
        mDstScales = dstScales;
    }

    /**
     * Only the size changes; the draw rect is reset to the cropped bitmap size. The existing paints
     * and mIconSizeWithoutHyaline keep their values.
     */
    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
        mSrcRectF.set(0, 0, mIconSizeWithoutHyaline, mIconSizeWithoutHyaline);
    }

    /**
     * 根据百分比动态修改view缩放
     *
     * @param process process
     */
    public void setProcess(float process) {
        float scaleX;
        float scaleY;

        if (mIsOpen) {
            // Opening grows from the source toward the destination; e.g. src 1.0, dst 3.0 and
            // process 0.25 give 1.0 + 2.0×0.25 = 1.5.
            scaleX = mSrcScales[0] + (mDstScales[0] - mSrcScales[0]) * process;
            scaleY = mSrcScales[1] + (mDstScales[1] - mSrcScales[1]) * process;
        } else {
            // Closing runs the same path in reverse: at process 0 the view is at the destination
            // scale, and at 1 it is back at the source.
            scaleX = mDstScales[0] + (mSrcScales[0] - mDstScales[0]) * process;
            scaleY = mDstScales[1] + (mSrcScales[1] - mDstScales[1]) * process;
        }

        Logger.dbg(TAG, String.format(Locale.ENGLISH,
                "setProcess -> process:%.2f, scaleX:%.2f, scaleY:%.2f",
                process, scaleX, scaleY));

        setScaleX(scaleX);
        setScaleY(scaleY);

        invalidate();
        // The outline is invalidated along with the content so it is recomputed for the new scale.
        invalidateOutline();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mIsNeedAnimIsolate || mIconForegroundPaint == null) {
            // 低配机型或无自适应前景时直接绘制整个icon
            drawIconBackground(canvas, mIconPaint);
        } else {
            // 自适应图标分别绘制背景和保持比例的前景
            drawIconBackground(canvas, mIconBackgroundPaint);
            drawIconForeground(canvas);
        }
        // The icon is painted before super.draw, so anything ImageView draws lands on top of it.
        super.draw(canvas);
    }

    private void drawIconBackground(Canvas canvas, Paint iconPaint) {
        // A non-positive size or a missing paint draws nothing.
        if (mIconSize <= 0 || iconPaint == null) {
            return;
        }
        // Scaling by 1 leaves the canvas as is; the size change comes from the view's own scaleX
        // and scaleY.
        canvas.scale(1.0f, 1.0f);
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "drawIconBackground -> mSrcRectF:%s", mSrcRectF.toString()));
        canvas.drawRect(mSrcRectF, iconPaint);
    }

    private void drawIconForeground(Canvas canvas) {
        if (mIconSize <= 0 || mIconForegroundPaint == null) {
            return;
        }
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // Counter-scales the larger axis so the foreground keeps its aspect at the smaller scale,
        // pivoting on the centre of mIconSize. E.g. view scale 2.0×1.0 gives a canvas x scale of
        // 0.5, so the foreground ends up at 1.0×1.0.
        if (scaleX < scaleY) {
            canvas.scale(1.0f, scaleX / scaleY, mIconSize / 2.0f, mIconSize / 2.0f);
        } else {
            canvas.scale(scaleY / scaleX, 1.0f, mIconSize / 2.0f, mIconSize / 2.0f);
        }
        Logger.dbg(TAG, "drawIconForeground -> mSrcRectF:" + mSrcRectF + ", scaleX:" + scaleX + ", scaleY:" + scaleY);
        canvas.drawRect(mSrcRectF, mIconForegroundPaint);
    }

    /**
     * 设置adaptiveIcon的前景和背景画笔。
     * 图标不可用时标记为非自适应图标。
     *
     * @param adaptiveIconDrawable 自适应的Icon，非自适应图标时无数据
     */
    public void setAdaptiveIcon(AdaptiveIconDrawable adaptiveIconDrawable) {
        // An invalid icon clears the flag and the adaptive layer paints.
        if (!IconBitmapUtils.checkAdaptiveIconValid(adaptiveIconDrawable)) {
            Logger.warn(TAG, "Set adaptiveIcon failed, adaptiveIconDrawable is not valid.");
            mIsAdaptiveIcon = false;
            mIconForegroundPaint = null;
            mIconBackgroundPaint = null;
            return;
        }
        Drawable background = adaptiveIconDrawable.getBackground();
        Drawable foreground = adaptiveIconDrawable.getForeground();
        mIconForegroundPaint = getPaint(foreground);
        mIconBackgroundPaint = getPaint(background);
        mIsAdaptiveIcon = true;
        Logger.info(TAG, "Set adaptiveIcon success.");
    }

    private Paint getPaint(Drawable icon) {
        Bitmap bitmap = getIconBitmap(icon);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bitmapShader);
        return paint;
    }

    private Bitmap getIconBitmap(Drawable icon) {
        // Requires mIconSize and mIconSizeWithoutHyaline to be positive, since createBitmap
        // rejects non-positive sizes.
        Bitmap initialBitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        // The drawable's bounds are restored after drawing, so the icon keeps its layout in the
        // original BubbleTextView.
        Rect oldBounds = new Rect(icon.getBounds());
        icon.setBounds(0, 0, mIconSize, mIconSize);
        canvas.setBitmap(initialBitmap);
        icon.draw(canvas);
        icon.setBounds(oldBounds);

        // 裁掉icon四周的透明边
        Bitmap iconBitmap = Bitmap.createBitmap(mIconSizeWithoutHyaline, mIconSizeWithoutHyaline,
                Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(iconBitmap);
        // Copies the centre square starting at mIconHyaline; e.g. size 144 with edge 12 copies
        // 12..132 into a 120 square.
        resultCanvas.drawBitmap(initialBitmap, new Rect(mIconHyaline, mIconHyaline , mIconSizeWithoutHyaline + mIconHyaline,
                mIconSizeWithoutHyaline + mIconHyaline), new Rect(0, 0, mIconSizeWithoutHyaline, mIconSizeWithoutHyaline), null);
        return iconBitmap;
    }

    /**
     * 设置是否打开状态，true:打开
     *
     * @param isOpen isOpen
     */
    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    /**
     * 该icon是否为自适应的icon
     *
     * @return 是否为自适应图标，true：是；false：否
     */
    public boolean isAdaptiveIcon() {
        return mIsAdaptiveIcon;
    }

    /**
     * 根据原始BubbleTextView的icon重新生成绘制用的画笔
     */
    public void updateBubbleTextIcon() {
        if (mOriginalIcon == null) {
            Logger.err(TAG, "updateBubbleTextIcon with mOriginalIcon is null");
            return;
        }
        // The whole-icon paint is always rebuilt. The adaptive layer paints are rebuilt only when
        // info is non-null; otherwise they keep their previous values.
        setIconBitmap(mOriginalIcon.getIcon());
        // 更新自适应的icon（如果是可适应的）
        ShortcutInfo info = mOriginalIcon.getInfo();
        if (info != null) {
            setAdaptiveIcon(info.getAdaptiveIcon());
        }
    }

    /**
     * 释放资源
     */
    public void releaseResource() {
        // After release, drawIconBackground gets a null paint and returns, so the view draws no
        // icon, and updateBubbleTextIcon only logs.
        mIconPaint = null;
        mIconBackgroundPaint = null;
        mIconForegroundPaint = null;
        mOriginalIcon = null;
    }
}
