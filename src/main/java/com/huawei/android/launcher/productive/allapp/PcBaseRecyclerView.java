package com.huawei.android.launcher.productive.allapp;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the PC desktop's app list: a recycler view drawn inside the padding of its
 * background, that closes the keyboard of the search when the list is scrolled and stops the
 * scroll that a fast scroll started once the fast scroll ends.
 */
public abstract class PcBaseRecyclerView extends RecyclerView {
    /** The padding of the list's background, inside which the items are drawn. */
    protected final Rect mBackgroundPadding = new Rect();

    public PcBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A fast scroll to a section ended: the list stops where it is. */
    public void onFastScrollCompleted() {
        stopScroll();
    }

    /** Closes the keyboard (of the search field) shown for this window. */
    protected void hideSoftInput() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
