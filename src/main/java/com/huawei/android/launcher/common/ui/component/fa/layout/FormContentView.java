/*
 * Frame layout that holds a form's content; it adds no behavior, and its two-argument constructor
 * passes a default style attribute of 0.
 */
package com.huawei.android.launcher.common.ui.component.fa.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Form contents view class.
 */
public class FormContentView extends FrameLayout {
    public FormContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
