package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;

/**
 * The children of a CellLayout: the icons and widgets, each placed in the cells its
 * CellLayout.LayoutParams name.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    private static final String TAG = "ShortcutAndWidgetContainer ";

    protected CellLayoutInfo mLayoutInfo = new CellLayoutInfo(0, 0);

    private int mMaxCellXCount;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    /**
     * Takes the cell size and gaps of the CellLayout that holds this container.
     */
    public void setCellDimensions(CellLayoutInfo layoutInfo) {
        if (layoutInfo == null) {
            return;
        }
        mLayoutInfo.setDims(layoutInfo.getCellWidth(), layoutInfo.getCellHeight(), layoutInfo.getWidthGap(),
                layoutInfo.getHeightGap());
        mLayoutInfo.setCellNumX(layoutInfo.getCellNumX());
        mLayoutInfo.setCellNumY(layoutInfo.getCellNumY());
        mMaxCellXCount = layoutInfo.getCellNumX();
    }

    public void setMaxCellXCount(int maxCellXCount) {
        mMaxCellXCount = maxCellXCount;
    }

    public int getMaxCellXCount() {
        return mMaxCellXCount > 0 ? mMaxCellXCount : mLayoutInfo.getCellNumX();
    }

    /**
     * The child whose cells cover (cellX, cellY), or null when the cell is empty.
     */
    public View getChildAt(int cellX, int cellY) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp.cellX <= cellX && cellX < lp.cellX + lp.cellHSpan
                    && lp.cellY <= cellY && cellY < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Sizes the child to its cells and works out its position.
     */
    public void measureChild(View child) {
        if (child == null) {
            Logger.warn(TAG, "measureChild. child is null.");
            return;
        }
        if (!(child.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        lp.setup(mLayoutInfo, 0, getMaxCellXCount());
        if ((getLayoutDirection() == LAYOUT_DIRECTION_RTL || lp.isRecentAdd) && lp.isLockedToGrid) {
            // Columns count from the right under RTL, as CellLayout.cellToPoint does. The dock's
            // recent apps stand newest first from its divider: those past the shown count (the
            // oldest, ProductivityDockUtilities.isHideInRecentLayout) fall beyond the area's end.
            int cellX = lp.useTmpCoords ? lp.tmpCellX : lp.cellX;
            lp.positionX = mLayoutInfo.getCellWidthWithGap() * (getMaxCellXCount() - cellX - lp.cellHSpan)
                    + lp.leftMargin;
        }
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(lp.width, 0), MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(lp.height, 0), MeasureSpec.EXACTLY);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                layoutChild(child);
            }
        }
    }

    private void layoutChild(View child) {
        if (!(child.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        child.layout(lp.positionX, lp.positionY, lp.positionX + lp.width, lp.positionY + lp.height);
    }

    /**
     * Measures and places a child at once, so that it stands in its cells before the next layout pass.
     */
    public void layoutChildInWorkspace(View child) {
        if (child == null) {
            return;
        }
        measureChild(child);
        layoutChild(child);
    }

    /**
     * Fades the child out and removes it; the runnable, if any, runs once it is gone.
     */
    public void removeViewWithAnimation(final View view, long delay, final Runnable postRunnable) {
        if (view == null) {
            return;
        }
        view.animate().alpha(0f).scaleX(0f).scaleY(0f).setStartDelay(Math.max(delay, 0))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        removeView(view);
                        view.setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        if (postRunnable != null) {
                            postRunnable.run();
                        }
                    }
                }).start();
    }

    /**
     * Removes the child, faded out when isAnimate; the runnable, if any, runs once it is gone.
     */
    public void removeViewWithAnimation(View view, Runnable postRunnable, boolean isAnimate) {
        if (isAnimate) {
            removeViewWithAnimation(view, 0, postRunnable);
            return;
        }
        removeView(view);
        if (postRunnable != null) {
            postRunnable.run();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayout.LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new CellLayout.LayoutParams(params);
    }

    /**
     * An item that is no touch target (a widget whose views take no touch) gets no CANCEL when the
     * pages take the swipe; its pending long press is cancelled here.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).cancelLongPress();
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }
}
