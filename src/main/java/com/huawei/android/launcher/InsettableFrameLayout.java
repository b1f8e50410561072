package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that lays its children out around the window insets (status bar, navigation bar,
 * cutout): a child that is Insettable gets the insets, any other child has its margins moved by
 * them.
 */
public class InsettableFrameLayout extends FrameLayout implements Insettable {
    protected final Rect mInsets = new Rect();

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hands the insets to each Insettable child of a view group.
     *
     * @param parent the view group
     * @param insets the insets
     */
    public static void dispatchInsets(ViewGroup parent, Rect insets) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Insettable) {
                ((Insettable) child).setInsets(insets);
            }
        }
    }

    public Rect getInsets() {
        return mInsets;
    }

    @Override
    public void setInsets(Rect insets) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            setFrameLayoutChildInsets(getChildAt(i), insets, mInsets);
        }
        mInsets.set(insets);
    }

    private static void setFrameLayoutChildInsets(View child, Rect newInsets, Rect oldInsets) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof LayoutParams && ((LayoutParams) params).mIgnoreInsets) {
            return;
        }
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(newInsets);
            return;
        }
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
        lp.topMargin += newInsets.top - oldInsets.top;
        lp.leftMargin += newInsets.left - oldInsets.left;
        lp.rightMargin += newInsets.right - oldInsets.right;
        lp.bottomMargin += newInsets.bottom - oldInsets.bottom;
        child.setLayoutParams(lp);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isAttachedToWindow()) {
            setFrameLayoutChildInsets(child, mInsets, new Rect());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // As FrameLayout's: given gravity and margins stay (the edit-mode panels stand at the bottom).
        if (p instanceof FrameLayout.LayoutParams) {
            return new LayoutParams((FrameLayout.LayoutParams) p);
        }
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Layout params of a child of the frame.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        /** Whether the child is laid out over the insets (a floating icon placed at screen coordinates). */
        private boolean mIgnoreInsets;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        public void setIgnoreInsets(boolean isIgnoreInsets) {
            mIgnoreInsets = isIgnoreInsets;
        }
    }
}
