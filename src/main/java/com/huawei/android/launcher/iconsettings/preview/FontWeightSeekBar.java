/*
 * Draws a fixed circular mark on the track, under the normal seek bar drawing. onDraw paints the
 * mark first, so HwSeekBar paints its track and thumb on top. drawableStateChanged copies the
 * view's drawable state onto the mark drawable and requests a redraw. The mark is mirrored in RTL
 * layouts unless the default language is Urdu.
 */
package com.huawei.android.launcher.iconsettings.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.uikit.hwseekbar.widget.HwSeekBar;

import java.util.Locale;

public class FontWeightSeekBar extends HwSeekBar {
    private static final String TAG = "FontWeightSeekBar";

    /**
     * Fraction of the inset track where the mark is centred; mirroring turns 0.25 into 0.75.
     */
    private static final float MARK_POSITION = 0.25f;

    /**
     * Inset in dp taken off each end of the padded width before the fraction is applied.
     */
    private static final int MARK_EXTEND_DP = 10;

    private final Paint mPaintCircle;

    private final Drawable mCircleDrawable;

    public FontWeightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mCircleDrawable = ContextCompat.getDrawable(context, R.drawable.hwseekbar_circle_emui);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super so that the track and thumb cover the mark.
        drawCircle(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mCircleDrawable != null) {
            mCircleDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    private void drawCircle(Canvas canvas) {
        if (canvas == null || mCircleDrawable == null) {
            Log.e(TAG, "params null.");
            return;
        }
        int circleWidth = mCircleDrawable.getIntrinsicWidth();
        int circleHeight = mCircleDrawable.getIntrinsicHeight();
        float markPosition = MARK_POSITION;
        // mirror the mark in RTL layouts, except for Urdu
        if (RtlUtil.isLayoutRtl(this) && !"ur".equals(Locale.getDefault().getLanguage())) {
            markPosition = 1.0f - markPosition;
        }
        float drawWidth;

        int extend = (int) LayoutUtil.dpToPx(getContext(), MARK_EXTEND_DP);
        // Example: width 400 px, both paddings 20 px and extend 30 px give drawWidth 400-20-20-60
        // = 300, then markXCenter 20+30+300*0.25 = 125.
        drawWidth = getWidth() - getPaddingStart() - getPaddingEnd() - 2 * extend;
        float markXCenter = getPaddingLeft() + extend + drawWidth * (markPosition);
        // Despite the name, this value is the mark's top edge: the padded area's vertical centre
        // minus half the circle height, using integer division.
        float markYCenter = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 - circleHeight / 2;
        Bitmap circleBitmap = GraphicUtil.drawableToBitmap(mCircleDrawable);
        if (circleBitmap == null) {
            Log.e(TAG, "bitmap null.");
            return;
        }
        // Subtracting half the intrinsic width centres the bitmap on markXCenter.
        canvas.drawBitmap(circleBitmap, markXCenter - circleWidth / 2f, markYCenter, mPaintCircle);
    }
}
