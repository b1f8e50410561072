/*
 * RecyclerView layout params for card grid children; every constructor only forwards to the
 * RecyclerView.LayoutParams one of the same shape, and CardGridLayoutManager.checkLayoutParams
 * accepts only this type.
 */
package com.huawei.android.launcher.common.ui.component.cardgridcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CardGridLayoutParams extends RecyclerView.LayoutParams {
    public CardGridLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardGridLayoutParams(int width, int height) {
        super(width, height);
    }

    public CardGridLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public CardGridLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
