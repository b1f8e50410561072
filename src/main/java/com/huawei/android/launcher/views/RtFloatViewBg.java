/*
 * Full-screen float view that paints the background layer of an icon transition, either as a
 * drawable built from the icon or as bands and a gradient made from sampled colors.
 * getFloatingIconView takes an instance from the launcher's view cache, detaches it from the drag
 * layer's parent and runs createViewContent, which sizes the view to the screen and sets its
 * pivot. onDraw enlarges the painted area around the screen center and picks the color fill or the
 * stored drawable from flags kept by the shared RtFloatViewUtils singleton. recycle hands the view
 * back to the same cache entry it came from.
 */
package com.huawei.android.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class RtFloatViewBg extends RtFloatView {
    /**
     * Factor of about 1.414 that onDraw applies to both screen dimensions before painting, except
     * for the ABILITY_CARD view type.
     */
    private static final float SCALE_NUM = (float) Math.sqrt(2);

    public RtFloatViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * get floating icon view for transtition
     * @param launcher launcher for get root view
     * @param icon icon the content is created from
     * @return RtFloatViewBg
     */
    public static Optional<RtFloatViewBg> getFloatingIconView(Launcher launcher, View icon) {
        View dragLayer = launcher.getDragLayer();
        // When the drag layer has no ViewGroup parent, there is no parent to inflate against, so
        // no view is produced and the caller gets an empty Optional.
        if (dragLayer.getParent() instanceof ViewGroup) {
            ViewGroup dragLayerParent = (ViewGroup) dragLayer.getParent();
            RtFloatViewBg rtFloatViewBg =
                    (RtFloatViewBg) launcher.getViewCache().getView(R.layout.rt_float_view_bg, launcher,
                            dragLayerParent);
            // The cached view may come back attached to the drag layer's parent, so it is detached
            // here and returned unattached.
            dragLayerParent.removeView(rtFloatViewBg);
            rtFloatViewBg.createViewContent(icon);
            return Optional.of(rtFloatViewBg);
        }
        return Optional.empty();
    }

    @Override
    public void createViewContent(View icon) {
        TraceController.traceBegin("createViewContent.BG");
        // The superclass fills mScreenSize and sets the view type, so both must be ready before
        // the layout and pivot steps below read them.
        super.createViewContent(icon);
        createBackGroundContent(icon);
        // The view spans the whole screen: layout params for later layout passes, plus an
        // immediate layout so the size is valid before the first measure.
        setLayoutParams(new InsettableFrameLayout.LayoutParams(mScreenSize.x, mScreenSize.y));
        layout(0, 0, mScreenSize.x, mScreenSize.y);
        // In the OPEN animation stage the pivot is the top-left corner; in any other stage the
        // orientation handler converts the full-screen size into a pivot point.
        setPivot(mScreenSize.x, mScreenSize.y);
        TraceController.traceEnd();
    }

    private void createBackGroundContent(View icon) {
        // A null icon leaves mContentDrawable as it was; after recycle that value is null, so
        // onDraw draws no drawable.
        if (icon == null) {
            return;
        }
        // An empty Optional from the utility is stored as null, which onDraw checks before
        // drawing.
        mContentDrawable = RtFloatViewUtils.getInstance().createBackgroundDrawable(icon).orElse(null);
    }

    private void drawBackgroundWithColor(Canvas canvas,
                                         int initialDrawnDrawableWidth,
                                         int initialDrawnDrawableHeight) {
        int[] currentCenterPosColor = RtFloatViewUtils.getInstance().getSamplingColor();
        Paint backgroundPaint = new Paint();
        // This save is popped by the white-fill branch below or by the first restore inside either
        // gradient helper, which undoes the helper's translate.
        canvas.save();
        // When sampled entries 1 and 3 are both zero, no gradient is built and the whole enlarged
        // area is filled with white.
        if (currentCenterPosColor[1] == 0 && currentCenterPosColor[3] == 0) {
            backgroundPaint.setColor(Color.WHITE);
            Rect wholeBackRect = new Rect(
                    0,
                    0,
                    initialDrawnDrawableWidth,
                    initialDrawnDrawableHeight
            );
            canvas.drawRect(wholeBackRect, backgroundPaint);
            canvas.restore();
            return;
        }

        // The gradient runs along the longer side; a square area takes the top-to-bottom path.
        if (initialDrawnDrawableHeight >= initialDrawnDrawableWidth) {
            drawTopBottomGradientBg(canvas, backgroundPaint, currentCenterPosColor,
                    initialDrawnDrawableWidth, initialDrawnDrawableHeight);
        } else {
            drawLeftRightGradientBg(canvas, backgroundPaint, currentCenterPosColor,
                    initialDrawnDrawableWidth, initialDrawnDrawableHeight);
        }
    }

    private void drawTopBottomGradientBg(Canvas canvas,
                                         Paint backgroundPaint,
                                         int[] currentCenterPosColor,
                                         int initialDrawnDrawableWidth,
                                         int initialDrawnDrawableHeight) {
        float[] topBackHSVInitValue = FloatViewColorUtils.getHSVByType(currentCenterPosColor, 1);
        backgroundPaint.setColor(Color.HSVToColor(topBackHSVInitValue));
        // Height of each solid band at the top and bottom. Example: width 1000 and height 2000
        // give 500, so the bands cover 0–500 and 1500–2000 and the gradient square covers
        // 500–1500.
        int verticalMoveValue = (initialDrawnDrawableHeight - initialDrawnDrawableWidth) / 2;
        Rect topBackRect = new Rect(
                0,
                0,
                initialDrawnDrawableWidth,
                verticalMoveValue
        );
        canvas.drawRect(topBackRect, backgroundPaint);
        // Shifts the origin to the end of the top band so the gradient square starts where that
        // band stops.
        canvas.translate(0, verticalMoveValue);

        int type = 3;
        float[] bottomBackHSVInitValue = FloatViewColorUtils.getHSVByType(currentCenterPosColor, type);
        int colors[] = {Color.HSVToColor(topBackHSVInitValue), Color.HSVToColor(bottomBackHSVInitValue)};
        GradientDrawable midShadowGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // The gradient square uses the width for both sides, filling the middle between the two
        // bands.
        midShadowGradientDrawable.setBounds(0, 0, initialDrawnDrawableWidth, initialDrawnDrawableWidth);
        midShadowGradientDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        // Moves to the start of the bottom band and reuses topBackRect, which already has the
        // band's size, filled with the bottom color.
        canvas.translate(0, initialDrawnDrawableHeight - verticalMoveValue);
        backgroundPaint.setColor(Color.HSVToColor(bottomBackHSVInitValue));
        canvas.drawRect(topBackRect, backgroundPaint);
        canvas.restore();
    }

    private void drawLeftRightGradientBg(Canvas canvas,
                                         Paint backgroundPaint,
                                         int[] currentCenterPosColor,
                                         int initialDrawnDrawableWidth,
                                         int initialDrawnDrawableHeight) {
        float[] leftBackHSVInitValue = FloatViewColorUtils.getHSVByType(currentCenterPosColor, 0);
        backgroundPaint.setColor(Color.HSVToColor(leftBackHSVInitValue));
        // Width of each side band. Example: width 2000 and height 1000 give 500, so the left band
        // covers 0–500, the gradient 500–1500 and the right band 1500–2000.
        int horizontalMoveValue = (initialDrawnDrawableWidth - initialDrawnDrawableHeight) / 2;
        Rect leftBackRect = new Rect(
                0,
                0,
                horizontalMoveValue,
                initialDrawnDrawableHeight
        );
        canvas.drawRect(leftBackRect, backgroundPaint);
        canvas.translate(horizontalMoveValue, 0);

        int type = 2;
        float[] rightBackHSVInitValue = FloatViewColorUtils.getHSVByType(currentCenterPosColor, type);
        int colors[] = {Color.HSVToColor(leftBackHSVInitValue), Color.HSVToColor(rightBackHSVInitValue)};
        GradientDrawable midShadowGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // The gradient square uses the height for both sides so it fits between the left and right
        // bands.
        midShadowGradientDrawable.setBounds(0, 0, initialDrawnDrawableHeight, initialDrawnDrawableHeight);
        midShadowGradientDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        // Shifts to the right band's start and redraws leftBackRect's size in the right-hand
        // color.
        canvas.translate(initialDrawnDrawableWidth - horizontalMoveValue, 0);
        backgroundPaint.setColor(Color.HSVToColor(rightBackHSVInitValue));
        canvas.drawRect(leftBackRect, backgroundPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scaleNum = SCALE_NUM;
        // Ability cards are drawn at exactly screen size, so the offset below becomes zero.
        if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.ABILITY_CARD) {
            scaleNum = 1;
        }
        // Example: a 1080×2340 screen gives 1527×3309 after truncation to int.
        int initialDrawnDrawableWidth = (int) (mScreenSize.x * scaleNum);
        int initialDrawnDrawableHeight = (int) (mScreenSize.y * scaleNum);
        canvas.save();
        // Centers the enlarged area on the screen; with the example above the origin moves by
        // −223.5 and −484.5, so the overflow is split evenly on each side.
        canvas.translate(
                -(initialDrawnDrawableWidth - mScreenSize.x) / 2f,
                -(initialDrawnDrawableHeight - mScreenSize.y) / 2f
        );

        // The color fill takes priority over mContentDrawable; the return after restore balances
        // the save made in onDraw.
        if (RtFloatViewUtils.getInstance().isNeedDrawBackgroundWithColor()) {
            drawBackgroundWithColor(canvas, initialDrawnDrawableWidth, initialDrawnDrawableHeight);
            canvas.restore();
            return;
        }
        // Bounds are reset on every draw to the enlarged size, so the drawable is stretched over
        // the same area as the color fill.
        if (mContentDrawable != null) {
            mContentDrawable.setBounds(0, 0, initialDrawnDrawableWidth, initialDrawnDrawableHeight);
            mContentDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void recycle() {
        super.recycle();
        BaseActivity activity = Launcher.getLauncher();
        // Without a launcher or a view cache the view is reset but not returned to the cache, and
        // the failure is logged.
        if (activity == null || activity.getViewCache() == null) {
            Logger.err("RtFloatViewBg", "failed to recycle RtFloatViewBg, launcher is invalid");
            return;
        }
        // The view is returned under the same layout id that getFloatingIconView uses to fetch it,
        // so the next transition can reuse it.
        activity.getViewCache().recycleView(R.layout.rt_float_view_bg, this);
    }
}
