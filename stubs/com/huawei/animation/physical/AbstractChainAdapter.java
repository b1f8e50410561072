/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: which members of a spring chain are on screen. Members within the visible
 * range, widened by the most that can be seen at once, move by spring; the others, unseen, are put
 * straight at their place.
 */
package com.huawei.animation.physical;

import android.util.SparseArray;

public abstract class AbstractChainAdapter {
    private final int mSize;

    private final SpringChain mChain;

    private int mVisibleStart;

    private int mVisibleEnd;

    protected AbstractChainAdapter(int size, SpringChain chain) {
        mSize = size;
        mChain = chain;
        mVisibleEnd = size - 1;
    }

    /**
     * How many members can be seen at once.
     */
    protected abstract int getMaxVisibleCount();

    /**
     * The members from start to end (in either order) are on screen.
     */
    public AbstractChainAdapter setVisibleRange(int start, int end) {
        mVisibleStart = Math.min(start, end);
        mVisibleEnd = Math.max(start, end);
        return this;
    }

    /**
     * Whether a finger is down; it does not change which members move by spring here.
     */
    public AbstractChainAdapter setTouchDown(boolean isTouchDown) {
        return this;
    }

    /**
     * Whether the member moves by spring: within the visible range widened by the count that can
     * be seen at once.
     */
    public boolean isInVisibleRange(int index) {
        int margin = Math.max(0, getMaxVisibleCount());
        return index >= mVisibleStart - margin && index <= mVisibleEnd + margin && index >= 0 && index < mSize;
    }

    /**
     * Puts every member out of sight at the control's value, so that none is left behind.
     */
    public void recover() {
        HWSpringAnimation control = mChain.getControlSpring();
        if (control == null) {
            return;
        }
        float value = control.getValue();
        SparseArray<HWSpringAnimation> models = mChain.getModelList();
        for (int i = 0; i < models.size(); i++) {
            int index = models.keyAt(i);
            if (!isInVisibleRange(index)) {
                models.valueAt(i).setPropertyValue(value);
            }
        }
    }
}
