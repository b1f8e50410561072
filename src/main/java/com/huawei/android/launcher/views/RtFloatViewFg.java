/*
 * Foreground layer of an icon transition: a float view whose drawable is taken from the icon and
 * scaled up until it fits the screen while keeping its aspect ratio. getFloatingIconView fetches a
 * cached instance, detaches it, attaches an anti-aliasing draw filter and runs createViewContent.
 * createViewContent builds the drawable first, because getViewSize reads mContentDrawable for
 * ability cards. It then derives the scaled size, centers the view, records mInitPosition mirrored
 * for right-to-left layouts, and sets the pivot. recycle returns the view to the cache under its
 * own layout id.
 */
package com.huawei.android.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.shortcuts.DeepShortcutTextView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Optional;

/**
 * description: float view drawing the foreground of an icon.
 */
public class RtFloatViewFg extends RtFloatView {
    /**
     * Filter that adds anti-aliasing and bitmap filtering to every draw; it is set only in
     * getFloatingIconView and applied in onDraw.
     */
    private PaintFlagsDrawFilter filter;

    public RtFloatViewFg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * get floating icon view for transtition
     * @param launcher launcher for get root view
     * @param icon icon for get size and canvas for save or restore
     * @return RtFloatViewFg
     */
    public static Optional<RtFloatViewFg> getFloatingIconView(Launcher launcher, View icon) {
        // Unlike the background factory, this one checks for a missing launcher before reading the
        // drag layer.
        if (launcher == null) {
            Logger.err("RtFloatViewFg", "failed to getFloatingIconView, launcher is invalid");
            return Optional.empty();
        }
        View dragLayer = launcher.getDragLayer();
        if (dragLayer.getParent() instanceof ViewGroup) {
            ViewGroup dragLayerParent = (ViewGroup) dragLayer.getParent();
            RtFloatViewFg rtFloatViewFg =
                    (RtFloatViewFg) launcher.getViewCache().getView(R.layout.rt_float_view_fg, launcher,
                            dragLayerParent);
            // Detached so the caller receives a view with no parent.
            dragLayerParent.removeView(rtFloatViewFg);
            // The filter is assigned before createViewContent so it is already in place for the
            // first onDraw.
            rtFloatViewFg.filter = new PaintFlagsDrawFilter(
                    0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            rtFloatViewFg.createViewContent(icon);
            return Optional.of(rtFloatViewFg);
        }
        return Optional.empty();
    }

    private float[] getViewSize(View icon) {
        // Default size is a square with the cell's icon size; each branch below replaces it for
        // one kind of icon.
        float viewWidth = CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        float viewHeight = viewWidth;
        // For ability cards, the drawable's intrinsic size is used when one exists; this relies on
        // createForeground having already run.
        if (icon instanceof AbilityFormHostView) {
            viewWidth = mContentDrawable == null ? viewWidth : mContentDrawable.getIntrinsicWidth();
            viewHeight = mContentDrawable == null ? viewHeight : mContentDrawable.getIntrinsicHeight();
        } else if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.CARD_FOLDER) {
            // A CardFolderIcon uses its preview item width for both sides, which gives a square.
            if (icon instanceof CardFolderIcon) {
                viewWidth = ((CardFolderIcon) icon).getPreViewItemWidth();
                viewHeight = ((CardFolderIcon) icon).getPreViewItemWidth();
            } else {
                CardFolderCalculator calculator = CardFolderUtils.getCardFolderCalculatorByTextView(icon);
                if (calculator != null) {
                    // Card folder text views use the cell size less the horizontal and vertical
                    // padding on both sides; a null calculator keeps the default square.
                    viewWidth = calculator.getCardFolderCellWidth() - calculator.getTextViewPaddingHor() * 2;
                    viewHeight = calculator.getCardFolderCellHeight() - calculator.getTextViewPaddingVer() * 2;
                }
            }
        } else if (icon instanceof BubbleTextViewWrapper) {
            // mRecommendIconScale is a field, so a wrapper without RecommendAppInfo uses the value
            // stored by an earlier call, which starts at 1.
            if (icon.getTag() instanceof RecommendAppInfo) {
                mRecommendIconScale = ((RecommendAppInfo) icon.getTag()).getIconViewScale();
            }
            viewWidth = viewWidth * mRecommendIconScale;
            viewHeight = viewHeight * mRecommendIconScale;
        } else if (icon instanceof DeepShortcutTextView) {
            // Deep shortcut icons report their own square icon size.
            viewWidth = ((DeepShortcutTextView) icon).getIconSize();
            viewHeight = viewWidth;
        }
        return new float[]{viewWidth, viewHeight};
    }

    @Override
    public void createViewContent(View icon) {
        TraceController.traceBegin("createViewContent.FG");
        // The superclass sets mScreenSize and the view type, which the steps below and getViewSize
        // read.
        super.createViewContent(icon);

        createForeground(icon);
        float centerX = mScreenSize.x / 2f;
        float centerY = mScreenSize.y / 2f;
        // Records the screen center; the layout below centers the drawn icon on this same point.
        mPivotPointF.set(centerX, centerY);

        float[] iconViewSize = getViewSize(icon);
        float transparentSize = RtFloatViewUtils.getInstance().getTransparentSize();
        // Transparent margins on every side are removed so only the visible icon is scaled.
        float drawnDrawableWidth = iconViewSize[0] - 2 * transparentSize;
        float drawnDrawableHeight = iconViewSize[1] - 2 * transparentSize;

        float wScaled = mScreenSize.x / drawnDrawableWidth;
        float hScaled = mScreenSize.y / drawnDrawableHeight;
        // The smaller ratio makes the icon fit the screen on both axes. Example: 144×144 visible
        // on a 1080×2340 screen gives ratios 7.5 and 16.25, so the scale is 7.5 and the size
        // becomes 1080×1080.
        mScaleValue = Math.min(wScaled, hScaled);
        drawnDrawableWidth *= mScaleValue;
        drawnDrawableHeight *= mScaleValue;
        // With the example above, left is 540 − 540 = 0 and top is 1170 − 540 = 630.
        int drawnDrawableLeft = (int) (centerX - drawnDrawableWidth / 2);
        int drawnDrawableTop = (int) (centerY - drawnDrawableHeight / 2);
        InsettableFrameLayout.LayoutParams viewLayoutParams =
                new InsettableFrameLayout.LayoutParams((int) drawnDrawableWidth, (int) drawnDrawableHeight);
        // A start margin makes the layout follow the layout direction; the immediate layout below
        // uses left-to-right coordinates.
        viewLayoutParams.setMarginStart(drawnDrawableLeft);
        viewLayoutParams.topMargin = drawnDrawableTop;

        setLayoutParams(viewLayoutParams);
        int intWidth = (int) drawnDrawableWidth;
        int intHeight = (int) drawnDrawableHeight;
        layout(drawnDrawableLeft, drawnDrawableTop,
                drawnDrawableLeft + intWidth, drawnDrawableTop + intHeight);
        if (RtlUtil.isRtl(getResources())) {
            // In right-to-left layouts the left edge is mirrored across the screen width, so
            // mInitPosition matches where the start margin places the view.
            mInitPosition.set(mScreenSize.x - drawnDrawableLeft - intWidth,
                    drawnDrawableTop,
                    mScreenSize.x - drawnDrawableLeft,
                    drawnDrawableTop + intHeight);
        } else {
            mInitPosition.set(drawnDrawableLeft,
                    drawnDrawableTop,
                    drawnDrawableLeft + intWidth,
                    drawnDrawableTop + intHeight);
        }

        if (mContentDrawable != null) {
            // Bounds are in view-local coordinates and cover the whole view; onDraw does not set
            // them again.
            mContentDrawable.setBounds(0, 0, intWidth, intHeight);
        }
        // The pivot uses the truncated int size, the same size used for layout.
        setPivot(intWidth, intHeight);
        TraceController.traceEnd();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No drawable (ability cards or a failed creation) leaves only the default ImageView
        // drawing.
        if (mContentDrawable == null) {
            return;
        }
        canvas.setDrawFilter(filter);
        mContentDrawable.draw(canvas);
    }

    private void createForeground(View icon) {
        // A null icon or launcher logs an error and keeps the previous mContentDrawable.
        if (icon == null || Launcher.getLauncher() == null) {
            Logger.err("RtFloatViewFg", "failed to createForeground");
            return;
        }
        // Ability cards get no foreground drawable, so getViewSize falls back to mContentDrawable
        // as it currently is.
        if (icon instanceof AbilityFormHostView) {
            Logger.info("RtFloatViewFg", "abilityCard do not need FloatView Fg, return");
            return;
        }
        // An empty result is stored as null, which onDraw checks before drawing.
        Drawable drawable = RtFloatViewUtils.getInstance().createForegroundDrawable(icon).orElse(null);
        mContentDrawable = drawable;
    }

    @Override
    protected void recycle() {
        super.recycle();
        BaseActivity activity = Launcher.getLauncher();
        // Without a launcher or a view cache the view is only reset and is not returned to the
        // cache.
        if (activity == null || activity.getViewCache() == null) {
            Logger.err("RtFloatViewFg", "failed to recycle RtFloatViewFg, launcher is invalid");
            return;
        }
        // Returned under rt_float_view_fg, the same layout id getFloatingIconView fetches.
        activity.getViewCache().recycleView(R.layout.rt_float_view_fg, this);
    }
}
