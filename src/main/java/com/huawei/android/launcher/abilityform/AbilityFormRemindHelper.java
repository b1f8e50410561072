/*
 * Draws a short, translucent white line with a dark shadow below the icon of a BubbleTextView.
 * initRemindLinePosition derives the line's length, start point and icon-to-title gap from the
 * icon bounds, icon size and device profile, and drawRemindLine then works out the final Y and
 * draws. The first draw of any instance paints the line straight onto the canvas and also renders
 * it into a static bitmap; later draws, from any instance, stretch that bitmap into a rectangle at
 * the current icon. The paint belongs to each instance and is set up again on every draw.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherAppState;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LayoutUtil;

/**
 * 卡片引导提醒线辅助绘制类
 *
 */
public class AbilityFormRemindHelper {
    /**
     * 直线黑色阴影的半径
     */
    private static final float RADIUS_BLACK_SHADOW = 1f;

    /**
     * 直线的半粗细
     */
    private static final float SIZE_HALF_LINE_STROKE_WIDTH = 1.5f;

    /**
     * 残影线绘制时使用的画笔
     */
    private final Paint mPaint = new Paint();

    /**
     * 提醒直线的长度
     */
    private float mRemindLineLength = 0.0F;

    /**
     * 残影出现时直线的起始X坐标
     */
    private float mLineStartX;

    /**
     * 残影出现时直线的起始Y坐标
     */
    private float mLineStartY;

    /**
     * 提醒线的Bitmap
     */
    private static Bitmap sLine;

    /**
     * 标题到图标的距离
     */
    private float mTitleToIcon;

    /**
     * 绘制残影直线
     *
     * @param bubbleTextView iconView
     * @param canvas 画线用的Canvas
     */
    public void drawRemindLine(BubbleTextView bubbleTextView, Canvas canvas) {
        if (canvas == null || bubbleTextView == null) {
            return;
        }
        Context context = bubbleTextView.getContext();
        if (context == null) {
            return;
        }
        initRemindLinePosition(bubbleTextView);
        float blackShadowRadius = LayoutUtil.dpToPx(context, RADIUS_BLACK_SHADOW);
        mPaint.setAntiAlias(true);
        // 直线的粗细
        mPaint.setStrokeWidth(LayoutUtil.dpToPx(context, SIZE_HALF_LINE_STROKE_WIDTH));
        // 残影黑色阴影的宽度
        mPaint.setShadowLayer(blackShadowRadius, 0,
            0, context.getResources().getColor(R.color.remind_line_shadow_color,
            null));
        // 绘制的线段两端为半圆
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(153);
        canvas.save();
        // Translating by the view's scroll makes the coordinates below relative to the view's own
        // top-left corner even when its content is scrolled.
        canvas.translate(bubbleTextView.getScrollX(), bubbleTextView.getScrollY());
        // The line sits halfway down the icon-to-title gap, measured from the start point near the
        // icon's bottom.
        float startY = mLineStartY + mTitleToIcon * 0.5f;
        float spacing = LayoutUtil.dpToPx(context, 2);
        // When the calculator reports no icon-to-title padding and half the gap is at least 4dp,
        // the line moves up by 2dp.
        if (Float.compare(CellNumCalculator.getInstance(
            context).getIconToTitlePadding(), 0) <= 0 && Float.compare(mTitleToIcon * 0.5f, spacing * 2) >= 0) {
            startY -= spacing;
        }
        // With dynamic layout, calcStartY replaces the Y worked out above.
        startY = DynamicLayoutUtil.isDynamicLayoutEnabled() ?
                calcStartY(context, bubbleTextView, startY) : startY;
        float endX = mLineStartX + mRemindLineLength;
        if (sLine == null) {
            // The bitmap is the line length plus a shadow radius on each side wide, and twice the
            // truncated half stroke high; for a 51px line, a 3px radius and a 4.5px half stroke it
            // is 57x8.
            float yPos = LayoutUtil.dpToPx(context, SIZE_HALF_LINE_STROKE_WIDTH);
            sLine = Bitmap.createBitmap((int) mRemindLineLength + ((int) blackShadowRadius * 2),
                ((int) yPos) * 2, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(sLine);
            canvas.drawLine(mLineStartX, startY, endX, startY, mPaint);
            bitmapCanvas.drawLine(blackShadowRadius, yPos,
                mRemindLineLength + blackShadowRadius,
                yPos, mPaint);
        } else {
            Rect src = new Rect(0, 0, sLine.getWidth(), sLine.getHeight());
            // Without dynamic layout the bitmap starts one shadow radius left of the line, so its
            // inner line lines up with mLineStartX.
            int horizontalStart = (int) (mLineStartX -
                    (DynamicLayoutUtil.isDynamicLayoutEnabled() ? 0 : blackShadowRadius));
            // dst is this icon's line length plus the shadow margins, as the bitmap is built, so
            // the line is not squeezed.
            int horizontalEnd = (int) mRemindLineLength + ((int) blackShadowRadius * 2) + horizontalStart;
            // The bitmap is centred vertically on startY.
            int verticalStart = (int) (startY - sLine.getHeight() / 2);
            int verticalEnd = verticalStart + sLine.getHeight();
            Rect dst = new Rect(horizontalStart, verticalStart, horizontalEnd,
                verticalEnd);
            canvas.drawBitmap(sLine, src, dst, mPaint);
        }
        canvas.restore();
    }

    /**
     * Places the line halfway through the gap under the icon's visible part; with top padding 10,
     * icon size 100, a transparent margin of 8 and drawable padding 12, the gap is 20 and Y is 10
     * + 100 - 8 + 10 + 0.5dp. The check passes whenever the drawable padding is not negative.
     */
    private float calcStartY(Context context, BubbleTextView bubbleTextView, float startY) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
        float hyalineSize = cellNumCalculator.getIconHyalineSize();
        float iconToTitle = bubbleTextView.getCompoundDrawablePadding() + hyalineSize;
        if (iconToTitle >= hyalineSize) {
            startY = bubbleTextView.getPaddingTop() + bubbleTextView.getIconSize() - hyalineSize
                    + iconToTitle / 2 + LayoutUtil.dpToPx(context, 0.5f);
        }
        return startY;
    }

    /**
     * On an early return the fields keep their values from the last call, or zero on the first.
     */
    private void initRemindLinePosition(BubbleTextView bubbleTextView) {
        Context context = bubbleTextView.getContext();
        if (context == null) {
            return;
        }
        int[] loc = new int[2];
        bubbleTextView.getLocationOnScreen(loc);
        Rect rect = new Rect();
        bubbleTextView.getIconBounds(rect);
        ShortcutInfo info = bubbleTextView.getInfo();
        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        if (calculator == null || info == null) {
            return;
        }

        float lineY = (float) rect.top;
        float iconSize = (float) bubbleTextView.getIconSize();
        // With a 120px icon and 3dp equal to 9px, the line is 51px long and starts 34.5px from the
        // icon's left edge, which centres it.
        mRemindLineLength = (iconSize / 2) - LayoutUtil.dpToPx(context, 3);
        // 设置X坐标为在图标的1/4位置
        mLineStartX = ((float) rect.left) + (iconSize - mRemindLineLength) / 2;
        // Y坐标在图标底部上方2dp位置
        float globaliconDistance = LayoutUtil.dpToPx(context, 2);
        mLineStartY = lineY + iconSize - globaliconDistance;
        LauncherAppState appState = LauncherAppState.getInstance(
            context);
        // 图标和标题的间距
        int iconToTitleDrawablePadding = appState.getInvariantDeviceProfile()
            .getDeviceProfile(context).getAppIconDrawablePadding();
        // 大屏、折叠屏使用当前配置的间距
        int tabletToTitleDrawablePadding = iconToTitleDrawablePadding;
        if (!Utilities.isPad() && !FoldDeviceManager.isFoldable()) {
            // 其他设备使用竖屏配置的间距
            tabletToTitleDrawablePadding = appState.getInvariantDeviceProfile()
                .getPortraitProfile().getAppIconDrawablePadding();
        }
        // drawRemindLine uses half of this gap to place the line below the icon.
        mTitleToIcon = tabletToTitleDrawablePadding + globaliconDistance;
    }
}
