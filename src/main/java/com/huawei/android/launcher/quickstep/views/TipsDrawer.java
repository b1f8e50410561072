/*
 * Holds a note and a card size, and on each drawTips call paints the note centred in a band along
 * the bottom edge of that size. setTips and setSize may change either value between draws. Nothing
 * is drawn while the note is empty or either dimension is zero or negative.
 */
package com.huawei.android.launcher.quickstep.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.huawei.android.launcher.R;

/**
 * Draws a short note (e.g. where a task comes from) in a rounded band at the bottom of a card.
 */
public class TipsDrawer {
    private static final int BAND_COLOR = 0x99000000;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBandHeight;
    private String mTips;
    private int mWidth;
    private int mHeight;

    public TipsDrawer(Context context, int width, int height, String tips) {
        mBandHeight = context.getResources().getDimension(R.dimen.task_tips_height);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The text is half as tall as the band, so a line of it fits inside the band.
        mTextPaint.setTextSize(mBandHeight / 2);
        mBandPaint.setColor(BAND_COLOR);
        setSize(width, height);
        setTips(tips);
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean isNeedDrawTips() {
        return !TextUtils.isEmpty(mTips) && mWidth > 0 && mHeight > 0;
    }

    public void drawTips(Canvas canvas) {
        if (!isNeedDrawTips()) {
            return;
        }
        // The band spans the full width and ends at the bottom edge. For example, a height of 400
        // with a band of 40 gives a band from 360 to 400.
        RectF band = new RectF(0, mHeight - mBandHeight, mWidth, mHeight);
        // A corner radius of half the band height makes both short ends fully round.
        canvas.drawRoundRect(band, mBandHeight / 2, mBandHeight / 2, mBandPaint);
        // The ascent is negative and the descent positive, so taking half their sum off the band's
        // centre puts the glyphs' middle on that centre. For example, with ascent -30 and descent
        // 8 the baseline falls 11 below centerY.
        float baseline = band.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mTips, band.centerX(), baseline, mTextPaint);
    }
}
