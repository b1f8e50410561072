package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The grid of a card combination: its cards and shortcuts in cells, on a blurred rounded background
 * (a plain one where blur is not supported), in the group on the home screen and in its edit preview.
 */
public class FormCombinationCellLayout extends BlurBackgroundCellLayout {
    private static final long TEMPLATE_FADE_DURATION = 200L;

    public FormCombinationCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCombinationCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCellChildCnt() {
        return mCellViewContainer.getChildCount();
    }

    public View getChildAt(int cellX, int cellY) {
        return mCellViewContainer.getChildAt(cellX, cellY).orElse(null);
    }

    /**
     * Each child by the item it shows, in child order.
     */
    public Map<ItemInfo, View> getAllChildren() {
        Map<ItemInfo, View> children = new LinkedHashMap<>();
        for (int i = 0; i < mCellViewContainer.getChildCount(); i++) {
            View child = mCellViewContainer.getChildAt(i);
            Object tag = child instanceof PreviewItemWrapperView && !(child.getTag() instanceof ItemInfo)
                    ? ((PreviewItemWrapperView) child).getChild().getTag() : child.getTag();
            if (tag instanceof ItemInfo) {
                children.put((ItemInfo) tag, child);
            }
        }
        return children;
    }

    public Optional<View> getChildView(ItemInfo itemInfo) {
        return Optional.ofNullable(getAllChildren().get(itemInfo));
    }

    public Optional<AbilityFormHostView> getAbilityFormHostView(long formId) {
        for (int i = 0; i < mCellViewContainer.getChildCount(); i++) {
            View child = mCellViewContainer.getChildAt(i);
            if (child instanceof PreviewItemWrapperView) {
                child = ((PreviewItemWrapperView) child).getChild();
            }
            if (child instanceof AbilityFormHostView) {
                Optional<AbilityFormHostView> hostView = ((AbilityFormHostView) child).getHostViewById(formId);
                if (hostView.isPresent()) {
                    return hostView;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Whether the area lies in the grid and no other child holds any of its cells.
     */
    public boolean isItemLocationValid(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || spanX <= 0 || spanY <= 0 || cellX + spanX > mLayoutInfo.getCellNumX()
                || cellY + spanY > mLayoutInfo.getCellNumY()) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (mOccupyStatus.isOccupied(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The top left cell of the first free area of these spans; (-1, -1) where there is none.
     */
    public Point getVacantArea(Spans spans) {
        int[] cell = new int[2];
        if (!findCellForSpan(cell, spans.getSpanX(), spans.getSpanY())) {
            return new Point(-1, -1);
        }
        return new Point(cell[0], cell[1]);
    }

    /**
     * The cells the children take, as a rect in cell units.
     */
    public Rect getPreviewOccupiedRect() {
        Rect occupied = new Rect();
        for (int i = 0; i < mCellViewContainer.getChildCount(); i++) {
            if (mCellViewContainer.getChildAt(i).getLayoutParams() instanceof CellLayoutParams) {
                CellLayoutParams lp = (CellLayoutParams) mCellViewContainer.getChildAt(i).getLayoutParams();
                occupied.union(lp.getCellX(), lp.getCellY(), lp.getCellX() + lp.getHorizontalSpan(),
                        lp.getCellY() + lp.getVerticalSpan());
            }
        }
        return occupied;
    }

    /**
     * As large as its grid and paddings (BaseCellLayout's hook for the size the cards need): the editor's preview
     * then wraps it and stands centred in the room its margins leave.
     */
    @Override
    protected int[] modifyMeasureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[] {getWidthFromCellLayoutInfo(), getHeightFromCellLayoutInfo()};
    }

    public int getWidthFromCellLayoutInfo() {
        return mLayoutInfo.getWholeWidth() + getPaddingLeft() + getPaddingRight();
    }

    public int getHeightFromCellLayoutInfo() {
        return mLayoutInfo.getWholeHeight() + getPaddingTop() + getPaddingBottom();
    }

    /**
     * The form layout of the combination that holds this grid.
     */
    public int getCombinationFormLayout() {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof FormCombinationPreview) {
                return ((FormCombinationPreview) parent).getFormLayout();
            }
            if (((View) parent).getTag() instanceof FormCombinationInfo) {
                return ((FormCombinationInfo) ((View) parent).getTag()).getFormLayout();
            }
        }
        return 0;
    }

    /**
     * Takes the new grid, keeps the children in their cells, and with animation fades them in.
     */
    public void changeTemplate(CellLayoutInfo newCellLayoutInfo, boolean enableAnimation) {
        refreshGridSize(newCellLayoutInfo);
        for (int i = 0; i < mCellViewContainer.getChildCount(); i++) {
            View child = mCellViewContainer.getChildAt(i);
            markCellsAsOccupiedForView(child);
            if (enableAnimation) {
                child.setAlpha(0f);
                child.animate().alpha(1f).setDuration(TEMPLATE_FADE_DURATION).start();
            }
        }
    }

    /**
     * Frees the item's cells and removes its view, at once when it was dragged out, else animated;
     * then runs the callback.
     */
    public void onItemRemoved(ItemInfo itemInfo, boolean isDraggedOutside, Runnable callback) {
        View child = getAllChildren().get(itemInfo);
        if (child == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        removeViewWithAnimation(child, !isDraggedOutside, callback);
    }

    public void removeViewWithAnimation(View view, boolean isAnimation, Runnable endAction) {
        View child = view;
        while (child != null && child.getParent() != mCellViewContainer && child.getParent() instanceof View) {
            child = (View) child.getParent();
        }
        if (child == null || child.getParent() != mCellViewContainer) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        markCellsAsUnoccupiedForView(child);
        if (isAnimation) {
            mCellViewContainer.removeViewWithAnimation(child, endAction);
            return;
        }
        mCellViewContainer.removeView(child);
        if (endAction != null) {
            endAction.run();
        }
    }

    public void setRemoveIconVisibility(boolean isVisible) {
        for (int i = 0; i < mCellViewContainer.getChildCount(); i++) {
            if (mCellViewContainer.getChildAt(i) instanceof PreviewItemWrapperView) {
                ((PreviewItemWrapperView) mCellViewContainer.getChildAt(i))
                        .setRemoveIconVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void showOrHideRemoveIconWithAnimation(boolean isShow) {
        for (int i = 0; i < mCellViewContainer.getChildCount(); i++) {
            if (mCellViewContainer.getChildAt(i) instanceof PreviewItemWrapperView) {
                ((PreviewItemWrapperView) mCellViewContainer.getChildAt(i)).startRemoveIconAnimation(isShow);
            }
        }
    }

    /**
     * The rounded background over the blur.
     */
    public void setRoundRectBackground() {
        setBackground(createRoundRect(R.color.form_combination_background));
    }

    /**
     * Without blur: the rounded background alone, opaque enough to read the cards on.
     */
    public void setLiteFormStackBackground() {
        setNeedBlur(false, null);
        setBackground(createRoundRect(R.color.form_combination_lite_background));
    }

    private GradientDrawable createRoundRect(int colorId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.form_combination_background_radius));
        drawable.setColor(getContext().getColor(colorId));
        return drawable;
    }
}
