package com.huawei.android.launcher.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.huawei.android.launcher.graphics.IconPalette;

import java.util.Locale;

/**
 * Draws the notification badge at the top corner of an icon: a filled circle in the palette's
 * colour with the notification count in it (a plain dot when there is no count), grown into a
 * pill for more digits. The badge is sized from the icon size it was made for.
 */
public class BadgeRenderer {
    private static final float SIZE_PERCENTAGE = 0.38f;
    private static final float TEXT_SIZE_PERCENTAGE = 0.6f;
    private static final int MAX_COUNT = 99;

    private final int mSize;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private final RectF mBadgeRect = new RectF();
    private float mBadgeScale = 1f;

    public BadgeRenderer(Context context, float iconSize) {
        mSize = (int) (SIZE_PERCENTAGE * iconSize);
        mTextPaint.setTextSize(mSize * TEXT_SIZE_PERCENTAGE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setBadgeScale(float badgeScale) {
        mBadgeScale = badgeScale;
    }

    /**
     * Draws the badge of the given parameters.
     *
     * @param canvas canvas of the target view
     * @param param palette, badge, icon bounds and the space the badge may move out of them
     */
    public void draw(Canvas canvas, BadgeRendererParam param) {
        if (canvas == null || param == null || param.mIconBounds == null || param.mPalette == null
                || Float.compare(mBadgeScale, 0f) <= 0) {
            return;
        }
        int count = param.mBadgeInfo == null ? 0 : param.mBadgeInfo.getNotificationCount();
        String text = count <= 0 ? "" : (count > MAX_COUNT ? MAX_COUNT + "+" : String.format(Locale.ROOT, "%d", count));
        float width = mSize;
        if (text.length() > 1) {
            mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
            width = Math.max(mSize, mTextBounds.width() + mSize * TEXT_SIZE_PERCENTAGE);
        }
        boolean isRtl = param.mTargetView != null && param.mTargetView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        Point offset = param.mSpaceForOffset == null ? new Point() : param.mSpaceForOffset;
        // The badge sits on the top corner of the icon and moves out of it by at most half its
        // size, as far as the view leaves room.
        float shiftX = Math.min(offset.x, mSize / 2f);
        float shiftY = Math.min(offset.y, mSize / 2f);
        float left = isRtl ? param.mIconBounds.left - shiftX : param.mIconBounds.right - width + shiftX;
        float top = param.mIconBounds.top - shiftY;
        mBadgeRect.set(left, top, left + width, top + mSize);

        canvas.save();
        canvas.scale(mBadgeScale, mBadgeScale, mBadgeRect.centerX(), mBadgeRect.centerY());
        mCirclePaint.setColor(param.mPalette.backgroundColor);
        float radius = mSize / 2f;
        canvas.drawRoundRect(mBadgeRect, radius, radius, mCirclePaint);
        if (!text.isEmpty()) {
            mTextPaint.setColor(param.mPalette.textColor);
            float baseline = mBadgeRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(text, mBadgeRect.centerX(), baseline, mTextPaint);
        }
        canvas.restore();
    }

    /**
     * What one badge is drawn from.
     */
    public static class BadgeRendererParam {
        private IconPalette mPalette;
        private BadgeInfo mBadgeInfo;
        private Rect mIconBounds;
        private Point mSpaceForOffset;
        private View mTargetView;

        public BadgeRendererParam setPalette(IconPalette palette) {
            mPalette = palette;
            return this;
        }

        public BadgeRendererParam setBadgeInfo(BadgeInfo badgeInfo) {
            mBadgeInfo = badgeInfo;
            return this;
        }

        public BadgeRendererParam setIconBounds(Rect iconBounds) {
            mIconBounds = iconBounds;
            return this;
        }

        public BadgeRendererParam setSpaceForOffset(Point spaceForOffset) {
            mSpaceForOffset = spaceForOffset;
            return this;
        }

        public BadgeRendererParam setTargetView(View targetView) {
            mTargetView = targetView;
            return this;
        }
    }
}
