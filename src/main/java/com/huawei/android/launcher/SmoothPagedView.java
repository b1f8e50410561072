package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The paged views whose pages follow the finger and settle with the launcher's page scroller
 * (the workspace and the folder pages); the hover and mouse-scroll rules of PagedView apply to them.
 */
public abstract class SmoothPagedView extends PagedView {
    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
