/*
 * Base for animators that draw a ring around a card on a CellLayout. Callers chain the setters,
 * each returning this, and then call build(), which works out the card's pixel size and ring
 * drawable from the current span. mLauncher and mCellAndSpan must both be set before build(),
 * because initDrawableAndSize() reads them. Subclasses fill mInnerRingWidth and mInnerRingHeight,
 * and the getters return them to the ring drawing code.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.anim.RingAnimator;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.utils.Logger;

/**
 * Shared state lives in protected fields so that subclasses can set them directly in their
 * constructors instead of going through the chain.
 */
public abstract class AbsFormRingAnimator implements RingAnimator, RingAnimatorTypeChangeListener {
    // DropTarget 高亮显示Accept时的AnimatorSet
    protected AnimatorSet mAcceptAnimatorSet;

    protected AnimatorSet mNaturalAnimatorSet;
    // 所在田字格
    protected CellAndSpan mCellAndSpan;
    // 桌面
    protected Launcher mLauncher;
    protected float mInnerRingHeight;
    protected float mInnerRingWidth;
    protected DropTarget.DragObject mDragObject;
    protected View mOverView;
    protected CellLayout mCellLayout;
    protected Drawable mRingDrawable;
    protected int[] mFormSize;
    private boolean isAccept;
    private int mPreviewSize;

    public AbsFormRingAnimator setCellLayout(CellLayout cellLayout) {
        // When the layout is swapped for a different one, the old layout's container rings are
        // cleared and it is redrawn, so no stale ring is left behind. Setting the same layout
        // again, or setting the first one, does nothing here.
        if (mCellLayout != cellLayout && mCellLayout != null) {
            mCellLayout.clearContainerOuterRings();
            mCellLayout.invalidate();
        }
        mCellLayout = cellLayout;
        return this;
    }

    /**
     * The drag moved by this much while over a card stack. A ring that follows the drag overrides
     * this; a ring drawn on its cell, as the stack's, stays where it is.
     */
    public void onDragDeltaFromAddStack(float dx, float dy) {
        Logger.verbose("onDragDeltaFromAddStack");
    }

    public AbsFormRingAnimator setCellAndSpan(CellAndSpan cellAndSpan) {
        mCellAndSpan = cellAndSpan;
        return this;
    }

    @Override
    public CellAndSpan getCellAndSpan() {
        return mCellAndSpan;
    }

    public AbsFormRingAnimator setOverView(View view) {
        mOverView = view;
        return this;
    }

    public AbsFormRingAnimator setDragView(DropTarget.DragObject dragObject) {
        mDragObject = dragObject;
        return this;
    }

    public AbsFormRingAnimator build() {
        initDrawableAndSize();
        return this;
    }

    public void initDrawableAndSize(){
        // The size array holds width at index 0 and height at index 1, for the current span.
        mFormSize = AbilityFormCalculator.getSize(mLauncher, mCellAndSpan.getSpanX(), mCellAndSpan.getSpanY());
        // The preview size is the card's height.
        mPreviewSize  = mFormSize[1];
        // If the helper gives no drawable, this is null, and getInnerRingDrawable() then returns
        // null.
        mRingDrawable = FormGroupRingAnimatorHelper.getFormContainerRingDrawable(mLauncher, mFormSize).orElse(null);
    }

    public void animateToAcceptState() {
        // Requires setCellLayout() to have run first.
        mCellLayout.clearDragOutlines();
    }


    @Override
    public Drawable getInnerRingDrawable() {
        return mRingDrawable;
    }


    /**
     * Subclasses raise this flag once they enter the accept state.
     */
    public boolean getIsAccept() {
        return isAccept;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public void stop() {
        Logger.dbg("AbsFormRingAnimator", "stop");
    }

    @Override
    public int getPreviewSize() {
        return mPreviewSize;
    }

    @Override
    public int getRingHeight(int i) {
        // The argument is ignored, and the float is truncated toward zero, so 12.8 gives 12.
        return (int) mInnerRingHeight;
    }

    @Override
    public int getRingWidth(int i) {
        return (int) mInnerRingWidth;
    }

}
