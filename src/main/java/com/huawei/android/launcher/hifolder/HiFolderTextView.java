/*
 * A TextView whose top compound drawable, the icon, is tinted while pressed, and which draws a
 * download mark over that icon. onTouchEvent applies the tint on down. It clears the tint on up,
 * cancel or outside, or when a move leaves the hot area widened by the touch slop. It always hands
 * the event to TextView afterwards. onDraw paints the cached download bitmap from HiFolderTools
 * after normal text drawing.
 */
package com.huawei.android.launcher.hifolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

/**
 * HiFolderTextView
 */
public class HiFolderTextView extends TextView {

    private PorterDuffColorFilter mPorterDuffColorFilter;

    private int mColorFilter;

    /**
     * Touch slop in pixels, read in onAttachedToWindow. It stays 0 until the view is attached.
     */
    private int mSlop;

    public HiFolderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiFolderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Resources res = getContext().getResources();
        mColorFilter = res.getColor(R.color.icon_color_filter);
        // SRC_ATOP paints the filter color only over the icon's opaque pixels, so the tint keeps
        // the icon's shape.
        mPorterDuffColorFilter = new PorterDuffColorFilter(mColorFilter, PorterDuff.Mode.SRC_ATOP);
        setFocusable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clickColorFilter();
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are view-relative; adding getLeft and getTop moves them into
                // the parent's space. For example, a touch at (10, 5) in a view at left 100, top
                // 40 becomes (110, 45).
                float x = event.getX() + getLeft();
                float y = event.getY() + getTop();
                if (!ViewUtils.isPointInHotArea(this, x, y, mSlop, event)) {
                    cancelColorFilter();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelColorFilter();
                break;
        default:
            break;
        }
        // Returning the superclass result keeps normal click and focus handling. The tint is
        // visual only.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewConfiguration appConfig = ViewConfiguration.get(getContext());
        mSlop = appConfig.getScaledTouchSlop();
    }

    void clickColorFilter() {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon. Views
        // without a top drawable are left untouched.
        if (drawables[1] != null) {
            drawables[1].setColorFilter(mPorterDuffColorFilter);
            invalidate();
        }
    }

    void cancelColorFilter() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[1] != null) {
            drawables[1].setColorFilter(null);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRecommendAppDownload(canvas);
    }

    private void drawRecommendAppDownload(Canvas canvas) {
        if (canvas == null) {
            Logger.err("HiFolderTextView", "drawRecommendAppDownload canvas is null");
            return;
        }
        Bitmap downloadIcon = HiFolderTools.getLiveFolderNoDownloadIcon();
        if (downloadIcon == null) {
            Logger.warn("HiFolderTextView", "draw more recommend app no download icon failed");
            return;
        }
        // Drawing a recycled bitmap throws, so a recycled cached icon is skipped.
        if (downloadIcon.isRecycled()) {
            return;
        }
        canvas.save();
        // Cancels the scroll translation that View applies before onDraw, so the mark is placed in
        // the view's own coordinates.
        canvas.translate(getScrollX(), getScrollY());
        // The mark is scaled against the HiFolder icon size with a factor of 1.0, matching the
        // icons built in HiFolderTools.
        BadgeUtils.drawMarkOnBottomWithScaleForView(canvas, this, downloadIcon,
                getContext().getResources().getDimensionPixelSize(R.dimen.hifolder_app_icon_size), 1.0f);
        canvas.restore();
    }
}
